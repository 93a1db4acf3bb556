/*
 * Exercises the message tab: paged loading into a SwipeMenuListView, pull-to-refresh, the type and
 * read filters, opening a message for its result, swipe-to-delete, and the periodic check that a
 * java.util.Timer runs. The test server holds 12 messages, served 10 per page. Loads finish off
 * the main thread, so steps wait with waitUntil on row counts and the refresh spinner. asUser
 * swaps the current user id to make requests fail. timerThreads tracks the check's Timer by the
 * "Timer-" prefix that java.util.Timer threads carry by default.
 */
package com.ixtador.ocs.fragment;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixtador.ocs.OCSApplication;
import com.ixtador.ocs.R;
import com.ixtador.ocs.activity.FinalDetailActivity;
import com.ixtador.ocs.activity.HostActivity;
import com.ixtador.ocs.activity.HostTestBase;
import com.ixtador.ocs.api.MessageApi;
import com.ixtador.ocs.view.swipelistview.SwipeMenuListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Constructor;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessageFragmentTest extends HostTestBase {
    private SwipeMenuListView list;
    private SwipeRefreshLayout refresh;

    /**
     * Also stores the list and refresh layout for the helpers below, and asserts that the message
     * radio button is checked.
     */
    private MessageFragment openTab() {
        startHost("0");
        MessageFragment tab = (MessageFragment) showTab(R.id.rb_message);
        assertTrue(((RadioButton) host.findViewById(R.id.rb_message)).isChecked());
        list = (SwipeMenuListView) host.findViewById(R.id.smlv_list);
        refresh = (SwipeRefreshLayout) host.findViewById(R.id.swipe_refresh_widget);
        return tab;
    }

    /** The rows the list has been told of (it learns of changes on the main thread). */
    private int rows() {
        return list.getCount();
    }

    /**
     * setSelection takes effect at layout, so this waits until the position lies in the visible
     * range.
     */
    private void scrollTo(int position) {
        list.setSelection(position);
        waitUntil(() -> list.getFirstVisiblePosition() <= position && list.getLastVisiblePosition() >= position);
    }

    /**
     * Down time 0, event time now, meta state 0.
     */
    private static MotionEvent touch(int action, float x, float y) {
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
    }

    /**
     * List children are only the visible rows, so a position is turned into a child index by
     * subtracting the first visible position.
     */
    private boolean dotShown(int row) {
        return list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.item_iv_isRead).getVisibility() == View.VISIBLE;
    }

    /** Scrolls to the end and stops there, as the list reports it to its scroll listener; waits for the answer. */
    private void scrollToEnd() {
        scrollTo(rows() - 1);
        // The list's scroll listener is a private field. Calling it with IDLE at the end triggers
        // load-more, whose end is marked by the spinner stopping.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitUntil(() -> !refresh.isRefreshing());
    }

    private void loadMore() {
        scrollToEnd();
        // The first page of 10 rows plus the second page of 2.
        assertEquals(12, rows());
    }

    /** Requests fail while the server knows no such user. */
    private static void asUser(String userid) {
        OCSApplication.getCurrentUser().setUserid(userid);
    }

    /**
     * Copies the live-thread set first, because removeIf then changes that copy.
     */
    private static Set<Thread> timerThreads() {
        Set<Thread> threads = new HashSet<>(Thread.getAllStackTraces().keySet());
        threads.removeIf(t -> !t.getName().startsWith("Timer-"));
        return threads;
    }

    @Test
    public void pagesRefreshAndFilters() {
        MessageFragment tab = openTab();
        // Waits for the first page and for its rows to be laid out.
        waitUntil(() -> rows() == 10 && list.getChildCount() > 0);
        asUser("1009");   // a failed load-more or refresh keeps the page count of the rows shown
        // Under the unknown user the load-more fails and 10 rows remain. Back as 1001, loadMore
        // gets 12, so the failure did not move the page on.
        scrollToEnd();
        asUser("1001");
        loadMore();
        asUser("1009");
        tab.onRefresh();
        waitUntil(() -> !refresh.isRefreshing());
        asUser("1001");
        // A failed refresh kept all 12 rows, and scrolling to the end again adds none.
        scrollToEnd();
        assertEquals(12, rows());
        // Refresh is disabled while the list is away from its top and enabled again at the top.
        assertFalse(refresh.isEnabled());
        scrollTo(0);
        assertTrue(refresh.isEnabled());
        // A 200 dp downward drag in two moves from y 10 starts the spinner when the finger lifts.
        float down = 10, pull = 200 * host.getResources().getDisplayMetrics().density;
        refresh.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, down));
        refresh.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, down + pull / 2));
        refresh.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, down + pull));
        refresh.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, down + pull));
        assertTrue(refresh.isRefreshing());
        // the layout calls its listener once the spinner's animation is drawn to its end; no frame is drawn here
        assertSame(tab, ReflectionHelpers.getField(refresh, "mListener"));
        // Called directly because no frame is drawn, and it reloads page 1, 10 rows.
        tab.onRefresh();
        waitUntil(() -> rows() == 10 && !refresh.isRefreshing());

        loadMore();
        // The type popup lists 4 entries. Picking the third closes it, reloads 4 rows and shows
        // that entry's label.
        TextView type = (TextView) host.findViewById(R.id.fragment_txt_condition1);
        type.performClick();
        PopupWindow types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView typeList = (ListView) types.getContentView().findViewById(R.id.list_classify);
        assertEquals(4, typeList.getAdapter().getCount());
        typeList.getAdapter().getView(2, null, typeList).performClick();
        assertFalse(types.isShowing());
        waitUntil(() -> rows() == 4 && !refresh.isRefreshing());
        assertEquals("缴费通知", type.getText().toString());

        // Choosing the not-read entry closes the popup and narrows the list to 3 rows.
        TextView read = (TextView) host.findViewById(R.id.fragment_txt_condition2);
        read.performClick();
        PopupWindow reads = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        reads.getContentView().findViewById(R.id.txt_not_read).performClick();
        assertFalse(reads.isShowing());
        waitUntil(() -> rows() == 3 && !refresh.isRefreshing());
        assertEquals("未读", read.getText().toString());
    }

    @Test
    public void openReadDeleteAndCheck() throws Exception {
        // Timer threads that exist before the tab opens, so later sets can leave them out.
        Set<Thread> others = timerThreads();
        MessageFragment tab = openTab();
        waitUntil(() -> rows() == 10 && list.getChildCount() > 0);
        assertTrue(dotShown(0));

        // Opening the unread first row starts the detail screen for a result, passing its job
        // number and a read flag of 0.
        list.performItemClick(list.getChildAt(0), 0, 0);
        ShadowActivity.IntentForResult opened = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(907, opened.requestCode & 0xffff);   // the support library puts the fragment's index above it
        assertEquals(FinalDetailActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals("JOB1001001", opened.intent.getStringExtra(host.getString(R.string.intent_jobno)));
        assertEquals("0", opened.intent.getStringExtra(host.getString(R.string.intent_read)));
        // The real detail screen marks the message read and returns RESULT_OK with position 0. Fed
        // back to the host, this hides row 0's dot, and the server then has isRead 1.
        FinalDetailActivity detail = Robolectric.buildActivity(FinalDetailActivity.class, opened.intent).setup().get();
        waitUntil(() -> shadowOf(detail).getResultCode() == Activity.RESULT_OK);
        assertEquals(0, shadowOf(detail).getResultIntent().getIntExtra(host.getString(R.string.intent_position), -1));
        shadowOf(host).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        waitUntil(() -> !dotShown(0));
        assertTrue(dotShown(1));
        assertEquals("1", onServer("JOB1001001").getString("isRead"));

        // Deleting row 1, JOB1001002, leaves 9 rows and removes it on the server.
        swipeLeftAndDelete(1);
        waitUntil(() -> rows() == 9);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertNull(onServer("JOB1001002"));

        // JOB1001003 is deleted behind the list's back, so the swipe-delete of row 1 fails on the
        // server, toasts the failure and keeps 9 rows.
        MessageApi.deleteMessage("JOB1001003");
        swipeLeftAndDelete(1);
        waitUntil(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(9, rows());

        // the 5-minute java.util.Timer is not waited for: its task runs here as the Timer would run it
        Constructor<?> check = Class.forName(MessageFragment.class.getName() + "$MessageCheckTask").getDeclaredConstructor(MessageFragment.class);
        check.setAccessible(true);
        ((Runnable) check.newInstance(tab)).run();
        waitUntil(() -> "消息(6)".equals(((RadioButton) host.findViewById(R.id.rb_message)).getText().toString()));
        waitUntil(() -> rows() == 10);

        // the check's Timer goes on while another tab shows, stops when the main screen closes
        // and starts anew when the cached tab comes back with the next main screen
        Set<Thread> checks = timerThreads();
        checks.removeAll(others);
        // Exactly one new Timer thread, and switching tabs away and back keeps that same thread.
        assertEquals(1, checks.size());
        showTab(R.id.rb_home);
        showTab(R.id.rb_message);
        Set<Thread> again = timerThreads();
        again.removeAll(others);
        assertEquals(checks, again);

        server.stop();   // a failed check is caught in its task, so the Timer's thread goes on
        ((Runnable) check.newInstance(tab)).run();
        // Destroying the host ends the Timer's thread. A new host showing the cached tab then has
        // exactly one new Timer.
        host.finish();
        controller.pause().stop().destroy();
        waitUntil(() -> !checks.iterator().next().isAlive());
        controller = Robolectric.buildActivity(HostActivity.class).setup();
        host = controller.get();
        showTab(R.id.rb_message);
        again = timerThreads();
        again.removeAll(others);
        assertEquals(1, again.size());
    }

    /**
     * Looks only at the first unfiltered page and returns null when the job is absent there.
     */
    private static JSONObject onServer(String jobno) throws Exception {
        JSONArray rows = new JSONObject(MessageApi.fetchOsMessage("1", "", "").getResult()).getJSONArray("infolist");
        for (int i = 0; i < rows.length(); i++) {
            if (jobno.equals(rows.getJSONObject(i).getString("jobno"))) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * Drags 200 px left from 20 px inside the right edge across the row's middle. The row's second
     * child, the menu, must then be visible before it is clicked.
     */
    private void swipeLeftAndDelete(int row) {
        View rowView = list.getChildAt(row - list.getFirstVisiblePosition());
        float y = rowView.getTop() + rowView.getHeight() / 2f, x = list.getWidth() - 20;
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x - 200, y));
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x - 200, y));
        View menu = ((ViewGroup) list.getChildAt(row - list.getFirstVisiblePosition())).getChildAt(1);
        assertEquals(View.VISIBLE, menu.getVisibility());
        menu.performClick();
    }
}
