/*
 * Shows short or long toasts from any thread: on the main thread the toast shows at once;
 * otherwise it is posted to the main handler and shows later.
 */
package com.ixtador.ocs.util;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

/**
 * 
 * 类描述: 吐司工具类，工作线程调用时转到主线程显示<br/>
 * 
 */
public class ToastUtil {

    public static void showShort(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, String text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    private static void show(final Context context, final String text, final int duration) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // The runnable captures the context and text, so a posted toast holds the context
                // until it runs.
                Toast.makeText(context, text, duration).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            AppUtil.postToMainThread(task);
        }
    }
}
