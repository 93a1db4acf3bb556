/*
 * Feeds EndlessScrollListener the scroll events of a real ListView to check when it asks for more
 * rows and when it reports being at the top. The 200 x 300 px list is measured and laid out after
 * every change, so the visible positions and child counts are real. scroll passes these to
 * onScroll before the state change. A single listener serves every list, so loads keeps adding up
 * through the test.
 */
package com.ixtador.ocs.listener;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EndlessScrollListenerTest {
    private int loads;
    private boolean top;
    /**
     * Records the callbacks: top holds the last reported value, and loads counts the requests.
     */
    private final EndlessScrollListener listener = new EndlessScrollListener() {
        @Override
        public void onTopChanged(boolean isTop) {
            top = isTop;
        }

        @Override
        public void onLoadMore() {
            loads++;
        }
    };

    private static ListView list(int rows) {
        String[] items = new String[rows];
        Arrays.fill(items, "row");
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        list.setAdapter(new ArrayAdapter<>(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1, items));
        layout(list);
        return list;
    }

    private static void layout(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 200, 300);
    }

    private void scroll(ListView list, int state) {
        listener.onScroll(list, list.getFirstVisiblePosition(), list.getChildCount(), list.getCount());
        listener.onScrollStateChanged(list, state);
    }

    @Test
    public void loadsMoreOnlyWhenIdleWithTheLastRowInside() {
        ListView list = list(20);
        scroll(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue(top);
        assertEquals(0, loads);

        // Moving the first row just 10 px above the edge is enough to leave the top.
        list.setSelectionFromTop(0, -10);
        // A new selection takes effect only on the next layout, so every move is followed by
        // layout.
        layout(list);
        scroll(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertFalse(top);

        list.setSelection(19);
        layout(list);
        // With the last row fully inside, touch scrolling and flinging still load nothing; only
        // the idle state does.
        scroll(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        scroll(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
        assertEquals(0, loads);
        scroll(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(1, loads);
        assertFalse(top);

        // last row visible but cut by the bottom edge
        list.setSelectionFromTop(19, 280);
        layout(list);
        assertEquals(19, list.getLastVisiblePosition());
        scroll(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(1, loads);

        // All three rows fit, so the last row is inside at once: one more load, and the list
        // counts as being at the top.
        scroll(list(3), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(2, loads);
        assertTrue(top);
        // An empty list never asks for more rows.
        scroll(list(0), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(2, loads);
    }
}
