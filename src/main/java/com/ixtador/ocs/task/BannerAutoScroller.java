/*
 * Advances a ViewPager by one page every 2000 ms by reposting itself through AppUtil.
 * startAutoScroll first runs stopAutoScroll and then schedules the first step. Each run moves one
 * page and schedules the next, so the loop continues until stopAutoScroll removes the pending
 * post.
 */
package com.ixtador.ocs.task;

import android.support.v4.view.ViewPager;

import com.ixtador.ocs.util.AppUtil;

public class BannerAutoScroller implements Runnable {
    private ViewPager viewPager;

    public BannerAutoScroller(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public void startAutoScroll() {
        // Clearing any pending post first keeps a second start call from adding a second chain of
        // steps, which would double the scroll speed.
        stopAutoScroll();
        AppUtil.postDelayed(this, 2000L);
    }

    public void stopAutoScroll() {
        AppUtil.removeFromMainThread(this);
    }

    @Override
    public void run() {
        // The index only grows, for example from 3 to 4; nothing here wraps it back to 0.
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        AppUtil.postDelayed(this, 2000L);
    }
}
