package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the push service SDK's JPushInterface. The service is not rebuilt: calls are
 * logged under the tag "JPush"; setTags keeps the tags and answers its callback with 0 (success)
 * on another thread, as the service does.
 */
public class JPushInterface {

    private static final String TAG = "JPush";
    private static Set<String> tags = new HashSet<String>();

    public static void setDebugMode(boolean debug) {
        Log.i(TAG, "setDebugMode " + debug);
    }

    public static void init(Context context) {
        Log.i(TAG, "init");
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause " + context.getClass().getSimpleName());
    }

    public static void onResume(Context context) {
        Log.i(TAG, "onResume " + context.getClass().getSimpleName());
    }

    /** Replaces this device's tags; callback may be null. */
    public static void setTags(Context context, final Set<String> newTags, final TagAliasCallback callback) {
        Log.i(TAG, "setTags " + newTags);
        tags = new HashSet<String>(newTags);
        // The callback always gets code 0 here and nothing reaches a server, unlike JPush, which
        // sends the tags and can report failure codes.
        if (callback != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(0, null, newTags);
                }
            }).start();
        }
    }
}
