package com.b.a;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

/**
 * Stand-in for the analytics service's SDK (shrunk name b_2). The service is not rebuilt: each
 * call is only logged under the tag "Analytics"; nothing is sent.
 */
public class b_2 {

    private static final String TAG = "Analytics";

    /** session start */
    public static void a() {
        Log.i(TAG, "session start");
    }

    /** event */
    public static void a(Context context, String eventId) {
        Log.i(TAG, "event " + eventId);
    }

    /** event with parameters */
    public static void a(Context context, String eventId, HashMap<String, String> params) {
        Log.i(TAG, "event " + eventId + " " + params);
    }

    /** page view */
    public static void a(String pageName) {
        Log.i(TAG, "page " + pageName);
    }

    /** activity paused */
    public static void a(Context context) {
        Log.i(TAG, "pause " + context.getClass().getSimpleName());
    }

    /** activity resumed */
    public static void b(Context context) {
        Log.i(TAG, "resume " + context.getClass().getSimpleName());
    }
}
