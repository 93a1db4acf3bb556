/*
 * Wraps the caller's adapter so that every row is a MenuRow: the row's own view plus a red delete
 * button on the right. onTouchEvent turns a mostly horizontal drag into a swipe that opens the
 * touched row's menu or closes all menus; openPosition holds the single row whose menu is showing.
 * Tapping the button closes the menu and reports the row position, the menu and index 0 to the
 * listener.
 */
package com.ixtador.ocs.view.swipelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * 可侧滑的ListView：一行左滑显示删除菜单（序号0），右滑收起
 */
public class SwipeMenuListView extends ListView {

    private OnMenuItemClickListener onMenuItemClickListener;
    private OnSwipeListener onSwipeListener;
    /**
     * Adapter position of the single row whose menu is visible, or INVALID_POSITION when none is;
     * opening another row closes the previous one.
     */
    private int openPosition = INVALID_POSITION;
    /**
     * Row under the finger at ACTION_DOWN; a touch between rows leaves it invalid, and then no
     * swipe can start.
     */
    private int touchPosition = INVALID_POSITION;
    private float downX;
    private float downY;
    private boolean swiping;

    public SwipeMenuListView(Context context) {
        super(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Every adapter is wrapped so that its rows can carry the menu, while null passes through
        // to clear the list.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
        this.onSwipeListener = onSwipeListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                touchPosition = pointToPosition((int) downX, (int) downY);
                swiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // For example, with a slop of 8px a drag of dx -30 and dy 10 starts a swipe,
                // because 30 > 16 and 30 > 10; a dx of 12 does not.
                if (!swiping && touchPosition != INVALID_POSITION && Math.abs(dx) > slop * 2
                        && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                    if (onSwipeListener != null) {
                        onSwipeListener.onSwipeStart(touchPosition);
                    }
                    // 取消列表自身的按下和点击
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    // The copied event is turned into a cancel so that ListView drops its pressed
                    // row and pending click; recycle then returns the obtained event.
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    // Consuming the later moves keeps the list from scrolling during a swipe.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (swiping) {
                    swiping = false;
                    // 左滑打开该行菜单，右滑收起
                    showMenu(ev.getX() < downX ? touchPosition : INVALID_POSITION);
                    if (onSwipeListener != null) {
                        onSwipeListener.onSwipeEnd(touchPosition);
                    }
                    // Returning without calling super means the list never sees the release as a
                    // click on the row.
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void showMenu(int position) {
        openPosition = position;
        // Only attached children are refreshed; rows scrolled out of view pick up openPosition
        // when MenuRow.bind runs for them again.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof MenuRow) {
                ((MenuRow) child).updateMenu();
            }
        }
    }

    /**
     * 一行：原来的行视图加右侧的菜单按钮
     */
    private class MenuRow extends LinearLayout {
        private View content;
        private TextView menuView;
        /**
         * Each row keeps its own one-item menu, which is passed to the listener so it can read the
         * title.
         */
        private SwipeMenu menu = new SwipeMenu();
        private int position;

        MenuRow(Context context) {
            super(context);
            menu.addMenuItem("删除");
            menuView = new TextView(context);
            menuView.setText(menu.getMenuItems().get(0));
            menuView.setTextColor(Color.WHITE);
            menuView.setBackgroundColor(Color.RED);
            menuView.setGravity(Gravity.CENTER);
            menuView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu closes before the listener is called, so the listener sees no open
                    // row.
                    showMenu(INVALID_POSITION);
                    if (onMenuItemClickListener != null) {
                        onMenuItemClickListener.onMenuItemClick(position, menu, 0);
                    }
                }
            });
            // 80dp wide, for example 160px at density 2, and as tall as the row.
            int width = (int) (80 * context.getResources().getDisplayMetrics().density);
            addView(menuView, new LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        void bind(View view, int position) {
            // A recycled row whose content is the same view skips the remove and re-add; a new
            // view replaces the old one at index 0 with weight 1, so the menu keeps its fixed
            // width.
            if (view != content) {
                if (content != null) {
                    removeView(content);
                }
                content = view;
                addView(content, 0, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            // The stored position decides both whether the menu shows and which index a menu tap
            // reports.
            this.position = position;
            updateMenu();
        }

        void updateMenu() {
            menuView.setVisibility(position == openPosition ? VISIBLE : GONE);
        }
    }

    /**
     * 把每一行包进MenuRow的适配器
     */
    private class MenuAdapter implements WrapperListAdapter {
        private ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Passing the row's current content as convertView lets the wrapped adapter recycle
            // its own view, and the row itself is passed as the parent.
            MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : new MenuRow(getContext());
            row.bind(adapter.getView(position, row.content, row), position);
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        /**
         * This and all the remaining methods forward to the wrapped adapter, so counts, ids, view
         * types and observers match it.
         */
        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }
}
