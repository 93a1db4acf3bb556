package com.a.a;

import android.animation.ObjectAnimator;

/**
 * Stand-in for an animation library's ObjectAnimator (shrunk name j), over
 * android.animation.ObjectAnimator.
 */
public class j extends a_2 {

    private j(ObjectAnimator animator) {
        super(animator);
    }

    /** ofFloat */
    public static j a(Object target, String propertyName, float[] values) {
        return new j(ObjectAnimator.ofFloat(target, propertyName, values));
    }
}
