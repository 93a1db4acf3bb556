/*
 * Starts an activity from any thread. It builds the intent with optional extras and adds the
 * new-task flag for non-activity contexts. It then runs startActivity at once on the main thread,
 * or posts it there from any other thread.
 */
package com.ixtador.ocs.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

/**
 * 
 * 类描述: 界面跳转工具类，工作线程调用时转到主线程启动<br/>
 * 
 */
public class ActivityLauncher {

    public static void start(Context context, Class<?> cls) {
        start(context, cls, null);
    }

    public static void start(final Context context, Class<?> cls, Bundle bundle) {
        final Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // 非Activity的上下文需要新任务栈
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                context.startActivity(intent);
            }
        };
        // Comparing loopers detects the main thread; from a worker thread the activity starts
        // later, after start() has already returned.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            AppUtil.postToMainThread(task);
        }
    }
}
