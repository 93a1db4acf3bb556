/*
 * Drives the floating customer-service view that BaseActivity attaches to screens, with
 * AppointmentActivity as the host screen under Robolectric. startScreen logs in the demo user,
 * replaces their service lines with LINES, and starts the screen. The float's root view, a private
 * field read by reflection, holds the line list at child 0 and the toggle button at child 1. The
 * tests check the float's visibility across screen, keyguard and lifecycle events, which screen
 * answers a line click, and what each line's dialog or intent is, given the service hours and
 * whether QQ is installed.
 */
package com.ixtador.ocs.base;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtador.ocs.AppTestBase;
import com.ixtador.ocs.activity.AppointmentActivity;
import com.ixtador.ocs.activity.CarBindActivity;
import com.ixtador.ocs.activity.HostActivity;
import com.ixtador.ocs.bean.UserBean;
import com.ixtador.ocs.util.SystemUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

public class BaseActivityTest extends AppTestBase {
    /**
     * Eight lines. The flag 1 rows are phone lines whose wsystem picks the days: 3 means every
     * day, 1 weekdays, 2 Monday to Saturday, as the expected hour texts below show. Rows 0 to 2
     * are open all day, while rows 3 to 5 have an empty 12:00 to 12:00 window and are expected
     * closed. The flag 0 and flag 2 rows lead to QQ.
     */
    private static final String LINES = "[{name:'热线',qq:'4008001234',flag:'1',begintime:'00:00',endtime:'23:59',wsystem:'3'},"
            + "{name:'工作日',qq:'1',flag:'1',begintime:'00:00',endtime:'23:59',wsystem:'1'},"
            + "{name:'周一到周六',qq:'2',flag:'1',begintime:'00:00',endtime:'23:59',wsystem:'2'},"
            + "{name:'工作日已关',qq:'3',flag:'1',begintime:'12:00',endtime:'12:00',wsystem:'1'},"
            + "{name:'周六已关',qq:'4',flag:'1',begintime:'12:00',endtime:'12:00',wsystem:'2'},"
            + "{name:'每天已关',qq:'5',flag:'1',begintime:'12:00',endtime:'12:00',wsystem:'3'},"
            + "{name:'在线客服',qq:'800012345',flag:'0'},{name:'客户群',qq:'123456789',flag:'2'}]";
    private ActivityController<AppointmentActivity> controller;
    private AppointmentActivity screen;
    private ViewGroup root;
    private ListView lines;

    @Before
    public void startScreen() {
        UserBean user = loginDemo();
        user.setQq(new Gson().<ArrayList<UserBean.QQ>>fromJson(LINES, new TypeToken<ArrayList<UserBean.QQ>>() {
        }.getType()));
        // Emptied so that only screens started by this test are on the stack.
        BaseActivity.activityStack.clear();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppointmentActivity.class).putExtra("intent_title", "预约");
        controller = Robolectric.buildActivity(AppointmentActivity.class, intent).setup();
        screen = controller.get();
        // Runs the posted work that attaches the float before its root view is read.
        idle();
        root = ReflectionHelpers.getField(screen.floatView, "rootView");
        lines = (ListView) root.getChildAt(0);
    }

    /**
     * Broadcast receivers and float changes run on the main looper, so each step drains it before
     * asserting.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void broadcast(String action) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
        idle();
    }

    /**
     * The root must still be attached, only hidden or shown, and have the given visibility.
     */
    private void assertShown(int visibility) {
        assertNotNull(root.getParent());
        assertEquals(visibility, root.getVisibility());
    }

    @Test
    public void floatFollowsScreenAndListsLines() {
        assertShown(View.VISIBLE);
        View button = root.getChildAt(1);
        // The button toggles the list open and shut, and the list holds all 8 lines, closed ones
        // included.
        button.performClick();
        assertEquals(View.VISIBLE, lines.getVisibility());
        assertEquals(8, lines.getAdapter().getCount());
        button.performClick();
        assertEquals(View.GONE, lines.getVisibility());

        // Screen off hides the float and user present shows it. Screen on shows it only when the
        // keyguard is not in restricted input mode.
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertShown(View.GONE);
        broadcast(Intent.ACTION_USER_PRESENT);
        assertShown(View.VISIBLE);
        KeyguardManager keyguard = (KeyguardManager) screen.getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(keyguard).setinRestrictedInputMode(true);
        broadcast(Intent.ACTION_SCREEN_ON);
        assertShown(View.GONE);
        shadowOf(keyguard).setinRestrictedInputMode(false);
        broadcast(Intent.ACTION_SCREEN_ON);
        assertShown(View.VISIBLE);

        // Leaving hides the float. A user-present broadcast during the pause and stop does not
        // bring it back, and only restart and resume show it again.
        controller.userLeaving();
        assertShown(View.GONE);
        broadcast(Intent.ACTION_USER_PRESENT);
        controller.pause().stop();
        assertShown(View.GONE);
        controller.restart().resume();
        idle();
        assertShown(View.VISIBLE);
        controller.pause().stop();
        assertShown(View.GONE);
    }

    /**
     * A click collapses the list. The latest dialog is returned, which is null if none was ever
     * shown and may be an older dialog if this click opened none.
     */
    private Dialog clickLine(int row) {
        lines.getAdapter().getView(row, null, lines).performClick();
        idle();
        assertEquals(View.GONE, lines.getVisibility());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The dialog content's first group holds number or hours text, the dial button and the cancel
     * button. A hidden view reads as null.
     */
    private static String text(Dialog dialog, int child) {
        View view = ((ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(child);
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
    }

    @Test
    public void onlyTheFrontScreenAnswersAServiceClickAndAClosedPermissionDialogIsNoCrash() {
        // The appointment screen is paused, a second screen is started over it, and then the first
        // is stopped. A chat-line click must still start exactly one ACTION_VIEW intent, counted
        // by draining every intent started.
        controller.pause();
        Robolectric.buildActivity(CarBindActivity.class, new Intent(screen, CarBindActivity.class).putExtra("intent_title", "绑定")).setup();
        controller.stop();
        root.getChildAt(1).performClick();
        clickLine(6);
        int chats = 0;
        for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
            chats += Intent.ACTION_VIEW.equals(next.getAction()) ? 1 : 0;
        }
        assertEquals(1, chats);

        // A permission result with empty arrays, as when the request is dismissed, must toast the
        // denial text and not throw.
        screen.onRequestPermissionsResult(9001, new String[0], new int[0]);
        assertEquals("sd卡读写权限被禁止，该功能不可用！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void phoneLinesFollowServiceHoursAndQqNeedsTheApp() {
        // With no task info, and then with HostActivity as the top task, a phone line opens no
        // dialog. The line answers only once this screen is on top.
        root.getChildAt(1).performClick();
        assertNull(clickLine(0));
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(screen, HostActivity.class);
        ActivityManager manager = (ActivityManager) screen.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setTasks(Collections.singletonList(task));
        root.getChildAt(1).performClick();
        assertNull(clickLine(0));

        task.topActivity = new ComponentName(screen, AppointmentActivity.class);
        // Expected states use the same SystemUtils helpers on the real clock. A week value up to 5
        // counts as a weekday and up to 6 as Monday to Saturday, so on day 6 row 1 is closed and
        // row 2 open.
        long now = System.currentTimeMillis();
        int week = SystemUtils.getDayOfWeek(now);
        boolean allDay = SystemUtils.isTimeInRange(now, "00:00", "23:59");
        boolean[] open = {allDay, allDay && week <= 5, allDay && week <= 6, false, false, false};
        String[] numbers = {"4008001234", "1", "2"};
        String[] hours = {"服务时间为(00:00-23:59)", "服务时间为工作日(00:00-23:59)", "服务时间为星期一到星期六(00:00-23:59)",
                "服务时间为工作日(12:00-12:00)", "服务时间为星期一到星期六(12:00-12:00)", "服务时间为(12:00-12:00)"};
        // An open line shows its number and a visible dial button. A closed line shows its hours
        // text and hides the button. Cancel is always shown.
        for (int row = 0; row < 6; row++) {
            Dialog dialog = clickLine(row);
            assertEquals(open[row] ? numbers[row] : hours[row], text(dialog, 0));
            assertEquals(open[row] ? "立即拨打" : null, text(dialog, 1));
            assertEquals("取消", text(dialog, 2));
            dialog.dismiss();
        }

        // Only when row 0 is open can dialing be tried. It starts ACTION_DIAL with a tel: URI,
        // which leaves the call to the user.
        if (allDay) {
            Dialog dialog = clickLine(0);
            ((ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
            Intent dial = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:4008001234", dial.getDataString());
        }

        // The chat line opens a QQ chat URI. checkActivities(true) then makes starts with no
        // matching activity fail, which makes both QQ rows toast the install hint and show no new
        // dialog.
        clickLine(6);
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800012345", shadowOf(screen).getNextStartedActivity().getDataString());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Dialog last = ShadowDialog.getLatestDialog();
        clickLine(6);
        assertEquals("请先安装qq", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        clickLine(7);
        assertEquals("请先安装qq", ShadowToast.getTextOfLatestToast());
        assertSame(last, ShadowDialog.getLatestDialog());
    }
}
