/*
 * Checks the main screen's tab behaviour. Every radio button must show the fragment cached in
 * FragmentFactory together with its title, the "new_message" broadcast must rewrite the message
 * tab's count, the plan broadcasts must switch tabs, and activity results must reach only the tab
 * currently shown. Each test launches the screen through HostTestBase.startHost with an unread
 * count.
 */
package com.ixtador.ocs.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.util.SparseArrayCompat;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixtador.ocs.R;
import com.ixtador.ocs.fragment.FocusPlanFragment;
import com.ixtador.ocs.fragment.FragmentFactory;
import com.ixtador.ocs.fragment.HomeFragment;
import com.ixtador.ocs.fragment.MessageFragment;
import com.ixtador.ocs.fragment.MineFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HostActivityTest extends HostTestBase {
    /**
     * Reads the text of the title view's second child, which is where these tests expect the tab
     * title.
     */
    private String title() {
        return ((TextView) host.getTitleView().getChildAt(1)).getText().toString();
    }

    private String messageTab() {
        return ((RadioButton) host.findViewById(R.id.rb_message)).getText().toString();
    }

    /**
     * sendBroadcast only queues delivery, so the looper is idled to run the receivers before the
     * caller asserts.
     */
    private void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void tabsCountAndBroadcasts() {
        startHost("9");
        waitUntil(() -> currentTab() instanceof HomeFragment);
        assertEquals(host.getString(R.string.app_name), title());
        // The "9" passed to startHost appears as the count in the message tab's label.
        assertEquals("消息(9)", messageTab());

        int[] radios = {R.id.rb_home, R.id.rb_plan, R.id.rb_mine, R.id.rb_message};
        Class<?>[] tabs = {HomeFragment.class, FocusPlanFragment.class, MineFragment.class, MessageFragment.class};
        String[] titles = {"OCS", "集港计划", "我的", "消息"};
        // Walks from the message tab down to home, so each tab is reached from a different one.
        // Index i pairs a radio, a fragment class and a title, and the fragment shown must be the
        // very instance FragmentFactory returns for i.
        for (int i = 3; i >= 0; i--) {
            assertSame(FragmentFactory.getFragment(i), showTab(radios[i]));
            assertTrue(tabs[i].isInstance(currentTab()));
            assertEquals(titles[i], title());
        }

        // Trace of the count: an extra of 4 shows "消息(4)"; an intent without the extra lowers it
        // by one to "消息(3)"; an extra of 0 drops the number from the label.
        broadcast(new Intent("new_message").putExtra(host.getString(R.string.intent_message), 4));
        assertEquals("消息(4)", messageTab());
        broadcast(new Intent("new_message"));
        assertEquals("消息(3)", messageTab());
        broadcast(new Intent("new_message").putExtra(host.getString(R.string.intent_message), 0));
        assertEquals("消息", messageTab());

        // cyplan_action switches to the plan tab; cyplan_back_action must check the home radio and
        // bring back the home fragment.
        broadcast(new Intent("cyplan_action"));
        assertTrue(currentTab() instanceof FocusPlanFragment);
        assertEquals("集港计划", title());
        broadcast(new Intent("cyplan_back_action"));
        assertEquals(R.id.rb_home, host.getRadioGroup().getCheckedRadioButtonId());
        assertTrue(currentTab() instanceof HomeFragment);
    }

    /**
     * Records the request code only for RESULT_OK and -1 otherwise. The field is static so the
     * test can read it without holding the instance it puts in the cache.
     */
    public static class ResultTab extends MineFragment {
        static int requestCode;

        @Override
        public void onHostResult(int requestCode, int resultCode, Intent data) {
            ResultTab.requestCode = resultCode == Activity.RESULT_OK ? requestCode : -1;
        }
    }

    @Test
    public void resultsReachTheShownTab() {
        startHost("0");
        // Takes the fresh cache that startHost installed and puts ResultTab at index 2, the mine
        // tab's slot in the order above, before that tab is first shown, so showTab displays this
        // instance.
        SparseArrayCompat<Fragment> cache = ReflectionHelpers.getStaticField(FragmentFactory.class, "fragments");
        cache.put(2, new ResultTab());
        showTab(R.id.rb_mine);
        host.onActivityResult(8003, Activity.RESULT_OK, new Intent());
        assertEquals(8003, ResultTab.requestCode);
        showTab(R.id.rb_home);
        // With home shown, the result for 8004 must not reach ResultTab, so the recorded value
        // stays 8003.
        host.onActivityResult(8004, Activity.RESULT_OK, null);
        assertEquals(8003, ResultTab.requestCode);
    }
}
