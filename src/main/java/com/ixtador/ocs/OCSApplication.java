/*
 * Holds process-wide static state for the app: the application context, a main-thread Handler, the
 * current UserBean, a message count and a sort prefix. Most of these fields are filled in when
 * onCreate runs. Because the getters read static fields, getAppContext and getMainHandler return
 * null if called before onCreate. The instance also owns one FloatViewManager, which is created
 * lazily by the first activity that asks for it. onCreate also initializes Fresco and JPush.
 */
package com.ixtador.ocs;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import cn.jpush.android.api.JPushInterface;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ixtador.ocs.base.BaseActivity;
import com.ixtador.ocs.bean.UserBean;
import com.ixtador.ocs.view.floating.FloatViewManager;

/**
 * 全局Application
 */

public class OCSApplication extends Application {
    private static Context appContext;
    private static Handler  mainHandler;
    private static Thread   mainThread;
    private static long     mainThreadId;
    private static Looper   mainLooper;
    private static String   sortStringPrefix;

    private static UserBean currentUser;
    /**
     * Kept as a string and starts at "0" until setNewMessageNum replaces it.
     */
    private static String  newMessageNum  = "0";
    private static String  baseUrl     = "http://server.example:8018/app/";
    private        FloatViewManager floatManager;

    public static String getSortStringPrefix () {
        return sortStringPrefix;
    }

    public static void setCurrentUser ( UserBean currentUser ) {
        OCSApplication.currentUser = currentUser;
    }

    public static void setSortStringPrefix ( String sortStringPrefix ) {
        OCSApplication.sortStringPrefix = sortStringPrefix;
    }

    public static String getBaseUrl () {
        // A JVM system property named ocs.baseUrl, when set, overrides the default on every call;
        // the baseUrl field itself is never reassigned here.
        return System.getProperty ( "ocs.baseUrl", baseUrl );
    }


    public static void setNewMessageNum ( String theNewMessageNum ) {
        newMessageNum = theNewMessageNum;
    }


    public static Context getAppContext () {
        return appContext;
    }

    public static Handler getMainHandler () {
        return mainHandler;
    }

    public static UserBean getCurrentUser () {
        return currentUser;
    }

    public static String getNewMessageNum () {
        return newMessageNum;
    }

    //获取设备标识
    public static String getTelephonyDeviceId () {
        // Starts as an empty string, so callers get "" when reading the device id is denied with a
        // SecurityException.
        String deviceId = "";
        try {                                   //获取设备唯一标识
            deviceId = ( ( TelephonyManager ) OCSApplication.getAppContext ().getSystemService ( Context.TELEPHONY_SERVICE ) )
                    .getDeviceId ();
        } catch (SecurityException e) {
            e.printStackTrace ();
        }
        return deviceId;
    }

    public FloatViewManager getFloatManager ( BaseActivity context ) {
        // Only the first call creates the manager and attaches the activity passed in; later calls
        // return the existing manager and do not attach their activity, even though
        // BaseActivity.onCreate passes itself every time.
        if (floatManager == null) {
            floatManager = new FloatViewManager ( this );
            attachActivity ( context );
        }
        // This check runs on every call, so a manager that is not ready makes every lookup throw,
        // not only the first.
        if (!floatManager.isReady ()) {
            throw new IllegalArgumentException ( "MainContext can not null,when getting floatmanger instance" );
        }
        return floatManager;
    }

    public void attachActivity ( BaseActivity context ) {
        // Precondition: floatManager must already exist, because it is dereferenced directly
        // below; getFloatManager guarantees this on its first call.
        if (context == null) {
            throw new IllegalArgumentException ( "Argment can not null" );
        }
        floatManager.attach ( context );
    }

    @Override
    public void onCreate () {
        super.onCreate ();

        appContext = this;
        // A Handler built without a Looper binds to the current thread's looper, and onCreate runs
        // on the main thread, so mainHandler posts to the main thread.
        mainHandler = new Handler ();
        mainThread = Thread.currentThread ();
        mainThreadId = android.os.Process.myTid ();
        mainLooper = getMainLooper ();
        // Starts as an empty UserBean, so getCurrentUser is non-null after onCreate unless
        // setCurrentUser(null) is called.
        currentUser = new UserBean ();
        Fresco.initialize ( this ); //初始化Fresco图片加载框架
        // Debug mode is switched on before init.
        JPushInterface.setDebugMode ( true );
        JPushInterface.init ( this );

    }
}
