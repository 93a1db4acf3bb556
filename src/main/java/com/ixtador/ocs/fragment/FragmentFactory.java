/*
 * Returns one shared fragment per bottom position, creating it on first request and caching it in
 * a static sparse array keyed by position. Positions 0 to 3 map to the home, focus-plan, mine and
 * message fragments.
 */
package com.ixtador.ocs.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.util.SparseArrayCompat;

public class FragmentFactory {
    private static SparseArrayCompat<Fragment> fragments = new SparseArrayCompat<>();

    public static Fragment getFragment(int pos){
        Fragment fragment = fragments.get(pos);
        if (fragment == null) {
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
                    // Any other position caches and returns null, so later calls for it enter this
                    // switch again.
                    break;
            }
            fragments.put(pos,fragment);
        }
        return fragment;
    }
}
