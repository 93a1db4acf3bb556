/*
 * Gives every Robolectric test a base URL for the app, a prepared device and a polling wait.
 * setUpApp runs before each test and starts an OcsServer only when the ocs.baseUrl property was
 * unset when the class loaded, then publishes that server's URL through the same property.
 * stopServer tears the server down after each test. Subclasses call loginDemo to put a user into
 * OCSApplication's static state, and waitUntil to drain the main looper while worker threads
 * finish.
 */
package com.ixtador.ocs;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.ixtador.ocs.bean.UserBean;
import com.ixtador.ocs.server.OcsServer;
import com.nineoldandroids.animation.ValueAnimator;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up: a fresh stand-in server on loopback for each test (unless -Docs.baseUrl points at
 * a running one), a device id, the permissions the screens ask for, and a wait that runs the main
 * looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Read once, when the class loads, so the property written in setUpApp never changes it; a run
     * without -Docs.baseUrl therefore starts a new server for every test instead of reusing the
     * first one's URL.
     */
    private static final String GIVEN_URL = System.getProperty("ocs.baseUrl");
    protected OcsServer server;

    @Before
    public void setUpApp() {
        if (GIVEN_URL == null) {
            // Port 0 lets the system choose a free port, so the actual port only reaches the app
            // through the property set on the next line.
            server = OcsServer.start(0);
            System.setProperty("ocs.baseUrl", server.getBaseUrl());
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Gives anything asking TelephonyManager for the device id a fixed, non-null value.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
        // the looper drops its queued frames between tests: animations left running would keep the next ones from starting
        ValueAnimator.clearAllAnimations();
    }

    /** Logs the seeded user in the way LoginActivity does: the user and its service lines. */
    protected static UserBean loginDemo() {
        UserBean user = new UserBean();
        user.setUserid("1001");
        user.setUsername("demo");
        user.setCompanyname("演示物流有限公司");
        user.setQq(new ArrayList<UserBean.QQ>());
        // Overwrites whatever user an earlier test left in the static application state, so tests
        // don't depend on their order.
        OCSApplication.setCurrentUser(user);
        return user;
    }

    /** Runs the main looper until the condition holds (worker threads post their results there). */
    protected static void waitUntil(BooleanSupplier condition) {
        // Ten seconds of wall time. Each pass first idles the main looper so results posted by
        // worker threads are handled, then checks, then sleeps 20 ms to let those threads run; a
        // condition met after about 150 ms of worker time is seen on roughly the eighth pass.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Rethrown unchecked because BooleanSupplier-based waiting leaves no room for a
                // checked exception.
                throw new RuntimeException(e);
            }
        }
        // fail throws AssertionError, so a timeout ends the test here.
        fail("condition not met within 10 s");
    }
}
