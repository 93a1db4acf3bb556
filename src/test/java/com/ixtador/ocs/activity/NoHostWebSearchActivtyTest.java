/*
 * Tests the search screen. For the type given in intent_title_search it posts "search=<type>" to
 * html/search_1.php. When the JavaScript bridge reports a result as JSON, it opens the screen
 * mapped to that type and passes along the JSON's url, title and other fields. The helpers come
 * from WebScreensTest.
 */
package com.ixtador.ocs.activity;

import android.app.Activity;
import android.content.Intent;

import com.ixtador.ocs.AppTestBase;
import com.ixtador.ocs.OCSApplication;
import com.ixtador.ocs.R;
import com.ixtador.ocs.RecordingWebView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static com.ixtador.ocs.activity.WebScreensTest.bridge;
import static com.ixtador.ocs.activity.WebScreensTest.intent;
import static com.ixtador.ocs.activity.WebScreensTest.key;
import static com.ixtador.ocs.activity.WebScreensTest.next;
import static com.ixtador.ocs.activity.WebScreensTest.page;
import static com.ixtador.ocs.activity.WebScreensTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = RecordingWebView.class)
public class NoHostWebSearchActivtyTest extends AppTestBase {
    /**
     * A result with url, title and boxno: the opened screen posts to url and sends these fields,
     * followed by the search screen's own params.
     */
    private static final String QUERY = "{\"url\":\"http://h/pay.php\",\"title\":\"缴费\",\"boxno\":\"B1\"}";

    private static Activity search(String type) {
        return start(intent(NoHostWebSearchActivty.class, key(R.string.intent_title_search), type,
                key(R.string.intent_params), "userid=1001"));
    }

    @Test
    public void searchOpensTheScreenOfItsType() {
        loginDemo();
        Activity search = search("PayCheck");
        assertEquals(OCSApplication.getBaseUrl() + "html/search_1.php", page(search).postedUrl);
        assertEquals("search=PayCheck", page(search).postedText());
        bridge(search).search(QUERY);
        Intent pay = next(search, PayCheckActivity.class);
        assertEquals("缴费", pay.getStringExtra(key(R.string.intent_title)));
        Activity payCheck = start(pay);
        assertEquals("http://h/pay.php", page(payCheck).postedUrl);
        // Trace: url, title and boxno in the order they appear in QUERY, then "userid=1001" from
        // the search intent's params.
        assertEquals("url=http://h/pay.php&title=缴费&boxno=B1&userid=1001", page(payCheck).postedText());

        // A JSON array instead of an object gives the params-error toast and starts no screen.
        bridge(search).search("[]");
        assertEquals(key(R.string.intent_error_params_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());
        bridge(search).showErrorInfo("无结果");
        assertEquals("无结果", ShadowToast.getTextOfLatestToast());

        // Each type opens its own screen, with the result's url passed in intent_url; "foucsPlan"
        // and the unknown "other" both open AppointmentActivity.
        String[] types = {"Appointment", "BoxTicket", "Track", "carBind", "foucsPlan", "other"};
        Class<?>[] screens = {AppointmentActivity.class, TicketActivity.class, TrackingActivity.class,
                CarBindActivity.class, AppointmentActivity.class, AppointmentActivity.class};
        for (int i = 0; i < types.length; i++) {
            search = search(types[i]);
            bridge(search).search(QUERY);
            assertEquals("http://h/pay.php", next(search, screens[i]).getStringExtra(key(R.string.intent_url)));
        }
    }
}
