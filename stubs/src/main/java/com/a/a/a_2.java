package com.a.a;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Stand-in for an animation library's Animator (shrunk name a_2), over android.animation.Animator.
 */
public class a_2 {

    final Animator animator;

    a_2(Animator animator) {
        this.animator = animator;
    }

    /** addListener */
    public void a(final a_3 listener) {
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.a(a_2.this);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.b(a_2.this);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                listener.c(a_2.this);
            }
        });
    }

    /** AnimatorListener: a on start, b on end, c on cancel. */
    public interface a_3 {
        void a(a_2 animation);

        void b(a_2 animation);

        void c(a_2 animation);
    }
}
