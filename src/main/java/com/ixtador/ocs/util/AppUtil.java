/*
 * Static helpers over the application context from OCSApplication: resource lookups, screen
 * metrics, and posting work to the shared main-thread handler.
 */
package com.ixtador.ocs.util;

import android.content.Context;
import android.content.res.Resources;

import com.ixtador.ocs.OCSApplication;

/**
 * 
 * 类描述: 应用工具类，取上下文、资源、屏幕尺寸，并在主线程执行任务<br/>
 * 
 */
public class AppUtil {

    public static Context getAppContext() {
        return OCSApplication.getAppContext();
    }

    public static Resources getResources() {
        return getAppContext().getResources();
    }

    public static String getString(int id) {
        return getResources().getString(id);
    }

    public static int getColor(int id) {
        return getResources().getColor(id);
    }

    // 屏幕宽度，单位px
    public static int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    // 屏幕高度，单位px
    public static int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    // 状态栏高度，单位px，取不到时为0
    public static int getStatusBarHeight(Context context) {
        // Looks up the platform status_bar_height dimen by name; getIdentifier returns 0 when
        // there is none, which gives a height of 0.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    public static int dpToPx(int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 is 4.5,
        // plus 0.5 gives 5px.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int pxToDp(int px) {
        // The same rounding in reverse: 5px at density 1.5 is 3.33, plus 0.5 truncates to 3dp.
        return (int) (px / getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void postToMainThread(Runnable task) {
        OCSApplication.getMainHandler().post(task);
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        // Uses the same handler as postToMainThread, so removeFromMainThread can cancel a task
        // posted by either method.
        OCSApplication.getMainHandler().postDelayed(task, delayMillis);
    }

    public static void removeFromMainThread(Runnable task) {
        OCSApplication.getMainHandler().removeCallbacks(task);
    }
}
