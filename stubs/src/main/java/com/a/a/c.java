package com.a.a;

import android.animation.Animator;
import android.animation.AnimatorSet;

/**
 * Stand-in for an animation library's AnimatorSet (shrunk name c), over
 * android.animation.AnimatorSet.
 */
public class c extends a_2 {

    public c() {
        super(new AnimatorSet());
    }

    /** playTogether */
    public void a(a_2... items) {
        Animator[] animators = new Animator[items.length];
        for (int i = 0; i < items.length; i++) {
            animators[i] = items[i].animator;
        }
        ((AnimatorSet) animator).playTogether(animators);
    }

    /** setDuration */
    public c b(long duration) {
        animator.setDuration(duration);
        return this;
    }

    /** start */
    public void a() {
        animator.start();
    }
}
