/*
 * Drives the WebView screens with no real page. RecordingWebView captures what each screen posts,
 * and calling the bridge registered as "android" acts as the page's JavaScript would. Each screen
 * builds a form body from its intent params, adds the fields of each JSON callback, and passes the
 * result on in the intent of the next screen it opens; the title back control opens the search
 * screen with the same params. The last test drives the spinner, retry and page views through the
 * screen's WebViewClient and WebChromeClient.
 */
package com.ixtador.ocs.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixtador.ocs.AppTestBase;
import com.ixtador.ocs.OCSApplication;
import com.ixtador.ocs.R;
import com.ixtador.ocs.RecordingWebView;
import com.ixtador.ocs.base.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = RecordingWebView.class)
public class WebScreensTest extends AppTestBase {
    /**
     * The body a screen posts for the user set in login() when no params are given: userid,
     * username and company from loginDemo, joined with & in that order and not URL-encoded.
     */
    static final String USER = "userid=1001&username=demo&userenter=演示物流有限公司";

    @Before
    public void login() {
        loginDemo();
    }

    static String key(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Reads the varargs as key, value pairs; an odd count throws on the unpaired last key.
     */
    static Intent intent(Class<?> screen, String... keysAndValues) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        return intent;
    }

    @SuppressWarnings("unchecked")
    static Activity start(Intent intent) {
        try {
            // Uses the class named in the intent's component, so intents captured from
            // getNextStartedActivity can be started unchanged; setup takes the activity through
            // create, start and resume.
            return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Searches only the direct children of rlayout_container and returns the first WebView found.
     */
    static WebView web(Activity screen) {
        ViewGroup box = (ViewGroup) screen.findViewById(R.id.rlayout_container);
        for (int i = 0; i < box.getChildCount(); i++) {
            if (box.getChildAt(i) instanceof WebView) {
                return (WebView) box.getChildAt(i);
            }
        }
        throw new AssertionError("no WebView");
    }

    static RecordingWebView page(Activity screen) {
        return Shadow.extract(web(screen));
    }

    static WebActivity.JsBridge bridge(Activity screen) {
        // "android" is the name the bridge is registered under; the cast assumes every screen
        // tested here registers a WebActivity.JsBridge.
        return (WebActivity.JsBridge) page(screen).getJavascriptInterface("android");
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call consumes one started
     * screen.
     */
    static Intent next(Activity screen, Class<?> expected) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * The first child of the title view is the back control; clicking it is how these tests go
     * back.
     */
    private static void titleBack(Activity screen) {
        ((ViewGroup) screen.findViewById(R.id.tv_title)).getChildAt(0).performClick();
    }

    @Test
    public void screensPostDefaultsAndOpenTheirNextScreen() {
        String base = OCSApplication.getBaseUrl() + "html/";
        Class<?>[] screens = {TrackingActivity.class, TicketActivity.class, AppointmentActivity.class, CarBindActivity.class};
        String[] pages = {"Track.php", "BoxTicket.php", "Appointment.php", "notOpen.php"};
        Class<?>[] nexts = {TrackingDetailActivity.class, FinalDetailActivity.class, FinalDetailActivity.class, FinalDetailActivity.class};
        for (int i = 0; i < screens.length; i++) {
            // No intent_url is given, so each screen must post to its default page under base with
            // USER as the body.
            Activity screen = start(intent(screens[i], key(R.string.intent_title), "查询", key(R.string.intent_title_search), "S" + i));
            assertEquals(base + pages[i], page(screen).postedUrl);
            assertEquals(USER, page(screen).postedText());

            // The item's fields are appended to USER in JSON order, while url and title also
            // travel as separate extras.
            bridge(screen).onItemClick("{\"url\":\"http://h/d.php\",\"title\":\"详情\",\"boxno\":\"B1\"}");
            Intent next = next(screen, nexts[i]);
            assertEquals("http://h/d.php", next.getStringExtra(key(R.string.intent_url)));
            assertEquals("详情", next.getStringExtra(key(R.string.intent_title)));
            assertEquals(USER + "&url=http://h/d.php&title=详情&boxno=B1", next.getStringExtra(key(R.string.intent_params)));

            // Going back from a list screen opens the search screen with the original search type
            // and with USER alone, without the item's fields.
            titleBack(screen);
            Intent search = next(screen, NoHostWebSearchActivty.class);
            assertEquals("S" + i, search.getStringExtra(key(R.string.intent_title_search)));
            assertEquals(USER, search.getStringExtra(key(R.string.intent_params)));
        }
    }

    @Test
    public void trackingChainMergesParamsAndPayCheckTabs() {
        // When intent_url and intent_params are given, they replace the defaults: the screen posts
        // to that URL with exactly "p=1" and nothing from the user.
        Activity tracking = start(intent(TrackingActivity.class, key(R.string.intent_url), "http://h/t.php",
                key(R.string.intent_params), "p=1", key(R.string.intent_title_search), "Track"));
        assertEquals("http://h/t.php", page(tracking).postedUrl);
        assertEquals("p=1", page(tracking).postedText());
        // tabSelect merges the JSON's fields into the params sent to the search screen
        // ("p=1&tab=2"), but the item click below still builds on "p=1" alone.
        bridge(tracking).tabSelect("{\"tab\":\"2\"}");
        titleBack(tracking);
        assertEquals("p=1&tab=2", next(tracking, NoHostWebSearchActivty.class).getStringExtra(key(R.string.intent_params)));
        bridge(tracking).onItemClick("{\"url\":\"http://h/td.php\",\"box\":\"B\"}");
        Activity detail = start(next(tracking, TrackingDetailActivity.class));
        assertEquals("http://h/td.php", page(detail).postedUrl);
        assertEquals("p=1&url=http://h/td.php&box=B", page(detail).postedText());

        bridge(detail).onButtonClick("{\"url\":\"http://h/f.php\",\"title\":\"终\"}");
        Activity last = start(next(detail, FinalDetailActivity.class));
        assertEquals("http://h/f.php", page(last).postedUrl);
        // Each screen appends its callback's fields to the params it received, so url appears
        // twice: p=1, then the detail's url and box, then the final url and title.
        assertEquals("p=1&url=http://h/td.php&box=B&url=http://h/f.php&title=终", page(last).postedText());
        titleBack(last);
        // Going back from the final detail finishes that screen instead of opening the search
        // screen.
        assertTrue(last.isFinishing());
        // Text that is not JSON gives the params-error toast and starts nothing.
        bridge(detail).onButtonClick("oops");
        assertEquals(key(R.string.intent_error_params_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(detail).getNextStartedActivity());

        Activity pay = start(intent(PayCheckActivity.class, key(R.string.intent_url), "http://h/p.php",
                key(R.string.intent_params), "q=2", key(R.string.intent_title_search), "PayCheck"));
        assertEquals("http://h/p.php", page(pay).postedUrl);
        bridge(pay).onItemClick("{\"url\":\"http://h/pf.php\",\"no\":\"9\"}");
        assertEquals("q=2&url=http://h/pf.php&no=9", next(pay, FinalDetailActivity.class).getStringExtra(key(R.string.intent_params)));
        // The error toast from the detail screen is still the latest, so it is cleared to prove
        // that this bad click shows its own toast.
        ShadowToast.reset();
        bridge(pay).onItemClick("{url");
        assertEquals(key(R.string.intent_error_params_error), ShadowToast.getTextOfLatestToast());
        bridge(pay).tabSelect("{\"state\":\"paid\"}");
        titleBack(pay);
        Intent search = next(pay, NoHostWebSearchActivty.class);
        assertEquals("PayCheck", search.getStringExtra(key(R.string.intent_title_search)));
        assertEquals("q=2&state=paid", search.getStringExtra(key(R.string.intent_params)));
    }

    /** The visible parts: P spinner, R retry, W page. */
    private static String shown(Activity screen) {
        return (screen.findViewById(R.id.pb_loading).getVisibility() == View.VISIBLE ? "P" : "")
                + (screen.findViewById(R.id.btn_retry).getVisibility() == View.VISIBLE ? "R" : "")
                + (web(screen).getVisibility() == View.VISIBLE ? "W" : "");
    }

    @Test
    public void loadingRetryPageAndBack() {
        // With no intent_url the screen loads its default page and first shows only the spinner.
        Activity screen = start(intent(AppointmentActivity.class, key(R.string.intent_params), "a=1"));
        WebView web = web(screen);
        assertEquals("P", shown(screen));
        for (boolean mainFrame : new boolean[]{false, true}) {
            // A dynamic WebResourceRequest: getUrl gives an image URL, every boolean method
            // (isForMainFrame among them) answers mainFrame, and all others return null.
            WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("getUrl")
                            ? Uri.parse("http://h/a.png") : method.getReturnType() == boolean.class ? mainFrame : null);
            page(screen).getWebViewClient().onReceivedError(web, request, new WebResourceError() {
                public int getErrorCode() {
                    return WebViewClient.ERROR_HOST_LOOKUP;
                }

                public CharSequence getDescription() {
                    return "net::ERR_NAME_NOT_RESOLVED";
                }
            });
            shadowOf(getMainLooper()).idle();
            // A failed sub-resource (mainFrame false) leaves the spinner showing; a failed main
            // frame switches to the retry button only.
            assertEquals(mainFrame ? "R" : "P", shown(screen));
        }

        // Cleared so the next assertion proves that retry posts again.
        page(screen).postedUrl = null;
        screen.findViewById(R.id.btn_retry).performClick();
        shadowOf(getMainLooper()).idle();
        // Retry posts to the same default page with the same params and goes back to showing only
        // the spinner.
        assertEquals(OCSApplication.getBaseUrl() + "html/Appointment.php", page(screen).postedUrl);
        assertEquals("a=1", page(screen).postedText());
        assertEquals("P", shown(screen));
        // Progress 100 hides the spinner and shows the page.
        page(screen).getWebChromeClient().onProgressChanged(web, 100);
        shadowOf(getMainLooper()).idle();
        assertEquals("W", shown(screen));

        bridge(screen).showErrorInfo("没有数据");
        assertEquals("没有数据", ShadowToast.getTextOfLatestToast());
        // The back key is consumed and finishes the screen.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(screen.isFinishing());
    }
}
