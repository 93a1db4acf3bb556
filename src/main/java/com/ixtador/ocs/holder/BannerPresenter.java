package com.ixtador.ocs.holder;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.BitmapUtils;
import com.ixtador.ocs.R;
import com.ixtador.ocs.base.ViewBinder;
import com.ixtador.ocs.bean.AdBannerBean;
import com.ixtador.ocs.task.BannerAutoScroller;
import com.ixtador.ocs.util.AppUtil;

import java.util.ArrayList;

/**
 * Endless banner pager with one dot indicator per banner and auto-scroll that pauses while the
 * pager is touched.
 */
public class BannerPresenter extends ViewBinder<ArrayList<AdBannerBean>> implements ViewPager.OnPageChangeListener {

    private LinearLayout indicatorLayout;
    private ViewPager pager;
    private BannerAutoScroller autoScroller;
    private ArrayList<AdBannerBean> banners;
    private BitmapUtils imageLoader;

    public BannerPresenter(LinearLayout indicatorLayout, ViewPager pager) {
        this.indicatorLayout = indicatorLayout;
        this.pager = pager;
    }

    @Override
    protected View createView() {
        imageLoader = new BitmapUtils(AppUtil.getAppContext());
        return null;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            ImageView iv = (ImageView) indicatorLayout.getChildAt(i);
            // The virtual position is reduced modulo the dot count to find the dot to highlight.
            if (position % indicatorLayout.getChildCount() == i) {
                iv.setImageResource(R.mipmap.page_indicator_focused);
            } else {
                iv.setImageResource(R.mipmap.page_indicator_unfocused);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void bindData(ArrayList<AdBannerBean> data) {
        this.banners = data;
        pager.setAdapter(new BannerPagerAdapter());

        indicatorLayout.removeAllViews();
        for (int i = 0; i < banners.size(); i++) {
            ImageView view = new ImageView(AppUtil.getAppContext());
            view.setImageResource(R.mipmap.page_indicator_unfocused);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The first dot starts focused, matching the aligned start position, and only the dots
            // after it get the 6 dp margins.
            if (0 == i) {
                view.setImageResource(R.mipmap.page_indicator_focused);
            } else {
                params.leftMargin = AppUtil.dpToPx(6);
                params.bottomMargin = AppUtil.dpToPx(6);
            }
            indicatorLayout.addView(view, params);
        }

        pager.setOnPageChangeListener(this);
        // Start in the middle of the virtually endless pager, aligned to the first banner
        int centerPos = Integer.MAX_VALUE / 2;
        // The list must be non-empty, since its size is a divisor here and in instantiateItem. For
        // example, with 4 banners, 1073741823 minus remainder 3 gives 1073741820, which maps to
        // banner 0.
        int pos = centerPos - centerPos % banners.size();
        pager.setCurrentItem(pos);

        // The scroller is created once and reused when data is bound again.
        if (null == autoScroller) {
            autoScroller = new BannerAutoScroller(pager);
        }
        autoScroller.startAutoScroll();

        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        autoScroller.stopAutoScroll();
                        break;

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        autoScroller.startAutoScroll();
                        break;
                }
                // Returning false lets the pager still handle the swipe; the listener only pauses
                // and resumes auto-scroll.
                return false;
            }
        });
    }

    private class BannerPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // The huge count lets the user swipe in either direction without reaching an end.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Virtual positions wrap onto the real list. A new ImageView is built each time and is
            // removed again in destroyItem.
            int target = position % banners.size();
            String url = banners.get(target).getImgurl();
            ImageView iv = new ImageView(AppUtil.getAppContext());
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            container.addView(iv);
            imageLoader.display(iv, url);
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
