package android.support.v7.a;

import android.support.v4.b.k;

/**
 * Stand-in for the support library's AppCompatActivity (shrunk name d), over k and so over
 * android.app.Activity.
 */
public class d extends k {
}
