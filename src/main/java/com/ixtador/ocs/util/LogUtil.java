/*
 * Writes the text of any object at debug level under one shared tag.
 */
package com.ixtador.ocs.util;

import android.util.Log;

/**
 * 
 * 类描述: 日志工具类<br/>
 * 
 */
public class LogUtil {

    private static final String TAG = "OCS";

    public static void log(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
