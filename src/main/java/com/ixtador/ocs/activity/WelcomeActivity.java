/*
 * Runs the startup screen. On creation it checks the overlay permission, starts app
 * initialisation, logs device info and, after a short pause on a background thread, opens
 * LoginActivity. The back key needs two presses within a second to end the process. JPush is told
 * about each pause and resume.
 */
package com.ixtador.ocs.activity;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import cn.jpush.android.api.JPushInterface;

import com.ixtador.ocs.R;
import com.ixtador.ocs.util.ActivityLauncher;
import com.ixtador.ocs.util.AnalyticsReporter;
import com.ixtador.ocs.util.AppUtil;
import com.ixtador.ocs.util.LogUtil;
import com.ixtador.ocs.util.SystemUtils;
import com.ixtador.ocs.util.ToastUtil;
import com.ixtador.ocs.task.AppInitializer;

import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends AppCompatActivity {
    /**
     * Set by the first back press and cleared by exitTimer one second later; a second press while
     * it is still set exits.
     */
    private boolean exitPressed = false;
    private Timer exitTimer = new Timer();

    protected void initApp() {
        boolean canDrawOverlays = SystemUtils.canDrawOverlays(this);
        LogUtil.log("应用浮动窗权限----"+canDrawOverlays);
        if (!canDrawOverlays){
            // The permission is only requested with a long toast; startup continues either way.
            ToastUtil.showLong(this, "请开启应用浮动窗权限，设置->权限管理->应用权限管理->示例应用->显示悬浮窗->允许");
        }
        new AppInitializer(this);
        LogUtil.log(AnalyticsReporter.getDeviceInfo(WelcomeActivity.this));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The 600 ms wait runs off the main thread so it does not block the UI;
                // LoginActivity is then started from that thread.
                SystemClock.sleep(600L);
                ActivityLauncher.start(WelcomeActivity.this,
                        LoginActivity.class);
            }
        }).start();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initApp();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (exitPressed) {
                finish();
                // System.exit ends the whole process, not just this activity.
                System.exit(0);
            } else {
                exitPressed = true;
                ToastUtil.showLong(WelcomeActivity.this, AppUtil.getString(R.string.exit_program));
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        exitPressed = false;
                    }
                };
                // For example, a back press at 0 ms shows the toast and one at 800 ms exits, but a
                // second press at 1200 ms only shows the toast again.
                exitTimer.schedule(timerTask, 1000);
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the timer thread and drops any pending reset of exitPressed.
        exitTimer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(WelcomeActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(WelcomeActivity.this);
    }
}
