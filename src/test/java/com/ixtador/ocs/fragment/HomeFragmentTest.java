/*
 * Checks the home tab: the auto-scrolling banner pager with its indicator dots, the function
 * grid's scale animation, and where each grid cell leads. Time-driven behaviour is tested by
 * idling the main looper for fixed durations. A cell's typename chooses between a screen, the
 * focus-plan tab and a not-open toast.
 */
package com.ixtador.ocs.fragment;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.ixtador.ocs.OCSApplication;
import com.ixtador.ocs.R;
import com.ixtador.ocs.activity.AppointmentActivity;
import com.ixtador.ocs.activity.CarBindActivity;
import com.ixtador.ocs.activity.HostTestBase;
import com.ixtador.ocs.activity.PayCheckActivity;
import com.ixtador.ocs.activity.TicketActivity;
import com.ixtador.ocs.activity.TrackingActivity;
import com.ixtador.ocs.bean.FunctionBean;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeFragmentTest extends HostTestBase {
    /**
     * Returns the index of the first dot whose drawable came from page_indicator_focused, or -1 if
     * no dot is focused.
     */
    private int focusedDot(LinearLayout dots) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            if (shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.mipmap.page_indicator_focused) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void bannersGridAndFunctions() {
        startHost("0");
        showTab(R.id.rb_home);
        ViewPager pager = (ViewPager) host.findViewById(R.id.pager_ad);
        LinearLayout dots = (LinearLayout) host.findViewById(R.id.llayout_point);
        assertEquals(3, dots.getChildCount());
        // The pager may start at any multiple of 3, and the focused dot is the item modulo 3. For
        // example, 2 s later an item 0 or 3 has moved on by one and dot 1 is focused.
        int first = pager.getCurrentItem();
        assertEquals(0, first % 3);
        assertEquals(0, focusedDot(dots));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(first + 1, pager.getCurrentItem());
        assertEquals(1, focusedDot(dots));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(2, focusedDot(dots));

        GridView grid = (GridView) host.findViewById(R.id.asgv_function);
        ListAdapter cells = grid.getAdapter();
        assertEquals(7, cells.getCount());
        assertEquals(7, grid.getChildCount());
        // Resuming restarts the grid animation: every icon is at scale 0.8 at once, and 1100 ms
        // later the last cell, index 6, is back at 1.
        controller.pause().resume();
        for (int i = 0; i < 7; i++) {
            assertEquals(0.8f, grid.getChildAt(i).findViewById(R.id.img_icon).getScaleX(), 0.001f);
        }
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(1f, grid.getChildAt(6).findViewById(R.id.img_icon).getScaleX(), 0.001f);

        // Indexed by typename minus 1, so typename 3 opens TrackingActivity. Types 1 to 5 open a
        // screen with the user params and an html URL and toast the cell's title. Type 6 switches
        // to the focus-plan tab without an intent, and higher types toast function_not_open.
        String[] screens = {CarBindActivity.class.getName(), PayCheckActivity.class.getName(),
                TrackingActivity.class.getName(), TicketActivity.class.getName(), AppointmentActivity.class.getName()};
        for (int i = 0; i < cells.getCount(); i++) {
            FunctionBean function = (FunctionBean) cells.getItem(i);
            int type = Integer.parseInt(function.getTypename());
            grid.getChildAt(i).performClick();
            // Drains the looper so click work posted there has run before the started intent is
            // read.
            shadowOf(getMainLooper()).idle();
            Intent next = shadowOf(host).getNextStartedActivity();
            if (type <= 5) {
                assertEquals(screens[type - 1], next.getComponent().getClassName());
                assertTrue(next.getStringExtra(host.getString(R.string.intent_params))
                        .startsWith("userid=1001&username=demo&userenter="));
                assertTrue(next.getStringExtra(host.getString(R.string.intent_url)).startsWith(OCSApplication.getBaseUrl() + "html/"));
                assertEquals(function.getTitle(), ShadowToast.getTextOfLatestToast());
            } else if (type == 6) {
                assertNull(next);
                assertTrue(currentTab() instanceof FocusPlanFragment);
            } else {
                assertNull(next);
                assertEquals(host.getString(R.string.function_not_open), ShadowToast.getTextOfLatestToast());
            }
        }
    }
}
