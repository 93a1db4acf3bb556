/*
 * Starts WelcomeActivity and waits on the looper until it launches LoginActivity. It then checks
 * that a first back press on either screen is consumed, shows the exit warning and leaves the
 * screen running.
 */
package com.ixtador.ocs.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.ixtador.ocs.AppTestBase;
import com.ixtador.ocs.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {
    @Test
    public void welcomeOpensLogin() {
        final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Built from the exact intent the welcome screen sent, so any extras it carries reach the
        // login screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // one back press only warns (a second would quit the process)
        for (Activity screen : new Activity[]{welcome, login}) {
            // Cleared so the toast read next can only come from this screen's press.
            ShadowToast.reset();
            assertTrue(screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            assertEquals(screen.getString(R.string.exit_program), ShadowToast.getTextOfLatestToast());
            assertFalse(screen.isFinishing());
        }
    }
}
