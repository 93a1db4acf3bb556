/*
 * Launches HostActivity for the demo user after swapping FragmentFactory's static fragment cache
 * for an empty one, and undoes both after each test. showTab checks a radio button and then waits
 * on the looper until the fragment in fl_content has left its loading state.
 */
package com.ixtador.ocs.activity;

import android.support.v4.app.Fragment;
import android.support.v4.util.SparseArrayCompat;
import android.view.View;

import com.ixtador.ocs.AppTestBase;
import com.ixtador.ocs.OCSApplication;
import com.ixtador.ocs.R;
import com.ixtador.ocs.base.BaseFragment;
import com.ixtador.ocs.fragment.FragmentFactory;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Starts the main screen for the demo user; the tab cache is static, so each test gets a new one. */
public abstract class HostTestBase extends AppTestBase {
    protected ActivityController<HostActivity> controller;
    protected HostActivity host;

    protected HostActivity startHost(String newMessages) {
        // Cache, user and unread count are all set before setup() builds the activity, so the
        // activity is created against this test's state.
        newTabCache();
        loginDemo();
        OCSApplication.setNewMessageNum(newMessages);
        controller = Robolectric.buildActivity(HostActivity.class).setup();
        host = controller.get();
        return host;
    }

    /** Checks a tab and waits until its page has left the loading state. */
    protected Fragment showTab(int radioId) {
        host.getRadioGroup().check(radioId);
        waitUntil(() -> currentTab() != null && loaded(currentTab()));
        return currentTab();
    }

    protected Fragment currentTab() {
        return host.getSupportFragmentManager().findFragmentById(R.id.fl_content);
    }

    private static boolean loaded(Fragment tab) {
        // Fragments that aren't BaseFragment count as loaded at once. For a BaseFragment, loading
        // is taken as done when the first child of contentView is GONE.
        return !(tab instanceof BaseFragment) || ((BaseFragment) tab).contentView.getChildAt(0).getVisibility() == View.GONE;
    }

    private static void newTabCache() {
        ReflectionHelpers.setStaticField(FragmentFactory.class, "fragments", new SparseArrayCompat<>());
    }

    @After
    public void closeHost() {
        if (controller != null) {
            // Takes the activity through its teardown before the cache is replaced, so no fragment
            // from this test carries into the next.
            controller.pause().stop().destroy();
        }
        newTabCache();
    }
}
