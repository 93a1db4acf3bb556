/*
 * Drives the login screen by filling in the user and password fields and clicking the login
 * button, then checks the outcome against the server set up by AppTestBase. A good login must
 * start HostActivity, store the username and a password that is not kept as plain text, load the
 * user with its service lines and log analytics events. Empty or wrong input must leave the form
 * usable. Analytics events are read back from log entries tagged "Analytics".
 */
package com.ixtador.ocs.activity;

import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import com.ixtador.ocs.AppTestBase;
import com.ixtador.ocs.OCSApplication;
import com.ixtador.ocs.R;
import com.ixtador.ocs.bean.UserBean;
import com.ixtador.ocs.util.SystemUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestBase {
    private LoginActivity login;

    @Before
    public void openLogin() {
        // JUnit runs the superclass @Before first, so the base URL is already set when this
        // activity is built.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void submit(String user, String password) {
        ((EditText) login.findViewById(R.id.edt_user)).setText(user);
        ((EditText) login.findViewById(R.id.edt_pwd)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    private static List<String> analytics() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            events.add(item.msg);
        }
        return events;
    }

    @Test
    public void goodCredentialsOpenHost() {
        // Starts from an empty user, so the fields asserted below can only come from the login
        // response.
        OCSApplication.setCurrentUser(new UserBean());
        submit("demo", "123456");
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(HostActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("demo", SystemUtils.getStringPref(login, "username", ""));
        String kept = SystemUtils.getStringPref(login, "password", "");
        // The stored password must be non-empty and must not contain the plain text, either as
        // stored or after Base64 decoding.
        assertFalse(kept.isEmpty() || kept.contains("123456") || new String(Base64.decode(kept, Base64.DEFAULT)).contains("123456"));
        UserBean user = OCSApplication.getCurrentUser();
        assertEquals("1001", user.getUserid());
        // The four service lines, "客服热线" first, and the unread count "9" come from the server's
        // data for this user.
        assertEquals(4, user.getQq().size());
        assertEquals("客服热线", user.getQq().get(0).getName());
        assertEquals("9", OCSApplication.getNewMessageNum());
        assertTrue(analytics().contains("event login_succ"));
        assertTrue(analytics().contains("page 1001"));
    }

    @Test
    public void emptyFieldThenWrongPassword() {
        // An empty password is rejected before any request: the toast appears at once, and after
        // idling the progress bar is hidden and the user field is enabled again.
        submit("demo", "");
        assertEquals(login.getString(R.string.user_pwd_no_empty), ShadowToast.getTextOfLatestToast());
        shadowOf(login.getMainLooper()).idle();
        assertEquals(View.GONE, login.findViewById(R.id.pb_login).getVisibility());
        assertTrue(login.findViewById(R.id.edt_user).isEnabled());

        submit("demo", "wrong");
        // A wrong password needs a server round trip, so the test waits for the toast text.
        // Afterwards both fields are enabled, the failure event has an empty reason and no screen
        // was started.
        waitUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(login.findViewById(R.id.edt_user).isEnabled());
        assertTrue(login.findViewById(R.id.edt_pwd).isEnabled());
        assertEquals(View.GONE, login.findViewById(R.id.pb_login).getVisibility());
        assertTrue(analytics().contains("event login_fail {login_fail_resson=}"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
