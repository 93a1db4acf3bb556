package android.support.v4.b;

import android.app.Activity;

/**
 * Stand-in for the support library's FragmentActivity (shrunk name k), over android.app.Activity.
 * Fragments (j) are added with the framework's own getFragmentManager().
 */
public class k extends Activity {
}
