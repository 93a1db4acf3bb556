package com.ixtador.ocs.fragment;

import android.support.v4.h.j;

public class FragmentFactory {
    /**
     * Fragments are cached by position, so each one is created at most once.
     */
    private static j<android.support.v4.b.j> fragments = new j<>();

    public static android.support.v4.b.j getFragment(int pos){
        android.support.v4.b.j fragment = fragments.a(pos);
        if (fragment == null) {
            // For an unknown position the fragment stays null. That null is stored in the cache
            // and returned every time.
            switch (pos) {
                case 0:
                    fragment = new HomeFragment();
                    break;
                case 1:
                    fragment = new FocusPlanFragment();
                    break;
                case 2:
                    fragment = new MineFragment();
                    break;
                case 3:
                    fragment = new MessageFragment();
                    break;
                default:
                    break;
            }
            fragments.b(pos,fragment);
        }
        return fragment;
    }
}
