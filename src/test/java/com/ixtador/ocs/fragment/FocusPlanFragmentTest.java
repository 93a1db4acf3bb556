/*
 * Opens the focus-plan tab and checks its WebView through the RecordingWebView shadow, which
 * records the posted URL and body. The page's JavaScript bridge, registered as "android", reports
 * the selected tab. The title bar's search button then starts NoHostWebSearchActivty with the
 * posted params plus that tab, and the title's back button returns to the home tab.
 */
package com.ixtador.ocs.fragment;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.ixtador.ocs.OCSApplication;
import com.ixtador.ocs.R;
import com.ixtador.ocs.RecordingWebView;
import com.ixtador.ocs.activity.HostTestBase;
import com.ixtador.ocs.activity.NoHostWebSearchActivty;
import com.ixtador.ocs.view.TitleView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = RecordingWebView.class)
public class FocusPlanFragmentTest extends HostTestBase {
    @Test
    public void postsParamsSearchesWithTabAndGoesBack() {
        startHost("0");
        FocusPlanFragment plan = (FocusPlanFragment) showTab(R.id.rb_plan);
        // The WebView is the third child of the fragment's root view.
        RecordingWebView web = Shadow.extract(((ViewGroup) plan.getView()).getChildAt(2));
        assertEquals(OCSApplication.getBaseUrl() + "html/focusPlan.php", web.postedUrl);
        String params = web.postedText();
        // The params start with the user's id, name, enterprise and platform. Only the prefix is
        // checked, since the version value follows.
        assertTrue(params, params.startsWith("userid=1001&username=demo&userenter=演示物流有限公司&o=android&v="));

        TitleView title = host.getTitleView();
        // Title child 2 is the search button, shown on this tab.
        assertEquals(View.VISIBLE, title.getChildAt(2).getVisibility());
        FocusPlanFragment.JsBridge bridge = (FocusPlanFragment.JsBridge) web.getJavascriptInterface("android");
        bridge.tabSelect("{\"tab\":\"2\"}");
        title.getChildAt(2).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(NoHostWebSearchActivty.class.getName(), next.getComponent().getClassName());
        assertEquals("foucsPlan", next.getStringExtra(host.getString(R.string.intent_title_search)));
        // The tab from the bridge is appended to the same params that were posted to the page.
        assertEquals(params + "&tab=2", next.getStringExtra(host.getString(R.string.intent_params)));
        bridge.tabSelect("{\"tab\":\"3\"}");   // a second search merges only the tab now selected
        title.getChildAt(2).performClick();
        assertEquals(params + "&tab=3", shadowOf(host).getNextStartedActivity().getStringExtra(host.getString(R.string.intent_params)));

        // Title child 0 returns home. The switch is waited for, and the radio group must then
        // follow it.
        title.getChildAt(0).performClick();
        waitUntil(() -> currentTab() instanceof HomeFragment);
        assertEquals(R.id.rb_home, host.getRadioGroup().getCheckedRadioButtonId());
    }
}
