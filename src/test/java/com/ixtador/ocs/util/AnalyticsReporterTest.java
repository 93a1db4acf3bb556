/*
 * Checks what AnalyticsReporter sends, read back from the log lines under the Analytics tag, and
 * how it builds device info. lastEvent takes the newest such line. modifyTimeFailCode reports one
 * failure with the given cause and extracts the numeric reason code the reporter chose for it.
 */
package com.ixtador.ocs.util;

import android.Manifest;
import android.app.Application;
import android.provider.Settings;

import com.ixtador.ocs.AppTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AnalyticsReporterTest extends AppTestBase {
    private static String lastEvent() {
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("Analytics");
        return items.get(items.size() - 1).msg;
    }

    private static String modifyTimeFailCode(String cause) {
        AnalyticsReporter.reportModifyTimeFail(RuntimeEnvironment.getApplication(), "demo", cause);
        // The code is read up to the next comma or closing brace, so it is found wherever it sits
        // among the event's fields; the -? lets the -1 of an unmatched cause through.
        Matcher m = Pattern.compile("^event modify_time_fail .*change_time_fail_resson=(-?\\d+)[,}]").matcher(lastEvent());
        assertTrue(lastEvent(), m.find());
        return m.group(1);
    }

    @Test
    public void eventsReachAnalyticsWithMappedCodes() {
        Application app = RuntimeEnvironment.getApplication();
        AnalyticsReporter.reportLoginSuccess(app);
        assertEquals("event login_succ", lastEvent());
        AnalyticsReporter.reportLoginFail(app, "超时");
        assertEquals("event login_fail {login_fail_resson=超时}", lastEvent());
        AnalyticsReporter.reportPageView("1001");
        assertEquals("page 1001", lastEvent());
        AnalyticsReporter.reportModifyTimeSuccess(app, "demo");
        assertEquals("event modify_time_succ {user_name=demo}", lastEvent());

        assertEquals("1", modifyTimeFailCode("请检查您的七位参数"));
        assertEquals("7", modifyTimeFailCode("参数时间不能为空"));
        assertEquals("6", modifyTimeFailCode("参数时间段不能为空"));
        // the phrase listed first wins, wherever it stands in the text
        assertEquals("2", modifyTimeFailCode("箱号长度不足11位；参数ID不能为空"));
        assertEquals("5", modifyTimeFailCode("参数箱号不能为空"));
        assertEquals("10", modifyTimeFailCode("无法查询到预约记录"));
        assertEquals("25", modifyTimeFailCode("无网络"));
        // A cause that matches none of the known phrases maps to -1.
        assertEquals("-1", modifyTimeFailCode("未知错误"));
    }

    @Test
    public void deviceInfoFallsBackWithoutPhonePermission() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Device info is taken once with every permission, then again without READ_PHONE_STATE.
        String granted = AnalyticsReporter.getDeviceInfo(app);
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        String denied = AnalyticsReporter.getDeviceInfo(app);
        // no /sys/class/net/{wlan0,eth0}/address on the host: null both ways (the code's rule)
        if (granted == null) {
            assertNull(denied);
            return;
        }
        assertEquals("860000000000001", new JSONObject(granted).getString("device_id"));
        JSONObject fallback = new JSONObject(denied);
        String mac = fallback.optString("mac");
        // Without the phone permission, device_id falls back to the MAC when one is found, then to
        // ANDROID_ID, and otherwise to an empty string, since optString gives "" for a missing
        // key; it must never repeat the phone's id.
        String expected = mac.isEmpty() ? Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID) : mac;
        assertEquals(expected == null ? "" : expected, fallback.optString("device_id"));
        assertNotEquals("860000000000001", fallback.optString("device_id"));
    }
}
