package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's PagerAdapter: supplies ViewPager's pages.
 */
public abstract class PagerAdapter {

    public abstract int getCount();

    public abstract boolean isViewFromObject(View view, Object object);

    /** Adds the page for position to container and returns its key object. */
    public abstract Object instantiateItem(ViewGroup container, int position);

    /** Removes the page made by instantiateItem. */
    public abstract void destroyItem(ViewGroup container, int position, Object object);
}
