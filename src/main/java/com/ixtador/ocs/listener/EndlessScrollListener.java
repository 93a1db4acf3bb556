package com.ixtador.ocs.listener;

import android.widget.AbsListView;

/**
 *
 * 类描述: 滑动监听<br/>
 *
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
    /**最后一个可见Item的位置*/
    private int lastVisiblePosition;
    /**是否滚动到顶部*/
    private boolean atTop = false;
    /** Total number of items in the dataset */
    private int totalItemCount;

    /** The index of the first visible cell */
    private int firstVisibleItem;
    /** The number of visible cells */
    private int visibleItemCount;

    /**
     * Called when scrolled to last item.
     */
    public void onLoadMore() {
    }

    /**
     * Called on each scroll with whether the list is at its top.
     */
    public abstract void onTopChanged(boolean top);

    /**
     * Caches the counts for onScrollStateChanged, which gets none of its own. The list counts as
     * at top when position 0 is visible and its top edge is 0, or when no child is laid out yet.
     * onTopChanged fires on every scroll, not only on a change.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        try {
            this.visibleItemCount = visibleItemCount;
            this.totalItemCount = totalItemCount;
            this.firstVisibleItem = firstVisibleItem;
            this.lastVisiblePosition = view.getLastVisiblePosition();
            boolean firstItem = view.getFirstVisiblePosition() == 0;
            boolean firstItemTop = view.getChildAt(0) == null || view.getChildAt(0).getTop() == 0;
            atTop = firstItem && firstItemTop;
            onTopChanged(atTop);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        try {
            // Loads more only after scrolling stops, the last item is visible and the last child's
            // bottom fits inside the padded height. Any exception is printed and swallowed.
            if (visibleItemCount > 0 && scrollState == SCROLL_STATE_IDLE) {
                if (lastVisiblePosition >= totalItemCount - 1) {
                    if (view.getChildAt(visibleItemCount - 1).getBottom() <= view.getHeight() - view.getPaddingBottom())
                        onLoadMore();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
