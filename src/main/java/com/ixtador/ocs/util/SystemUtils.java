/*
 * Static helpers for date and time checks, SharedPreferences access, and deciding whether this app
 * may draw overlays. The preference helpers all go through getPrefs, which caches the "config"
 * preferences on first use. canDrawOverlays first consults hasSmartBar and isMiui, the latter
 * reading build.prop through BuildProperties, and only then calls checkAppOp.
 */
package com.ixtador.ocs.util;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;

import java.io.IOException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * 
 * 类描述: 系统化工具类<br/>
 * 
 */
public class SystemUtils {

    /**
     * Filled by getPrefs from the first context passed in; later contexts are not used to obtain
     * it again.
     */
    private static SharedPreferences prefs;

    // 获取指定时间是周几，周一为1，周日为7
    public static int getDayOfWeek(long datetime) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(datetime));
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        // Calendar numbers Sunday 1 to Saturday 7, so Sunday maps to 7 and the rest shift down:
        // Monday 2 becomes 1, Saturday 7 becomes 6. The default time zone applies here, unlike in
        // formatCurrentTime.
        dayOfWeek = dayOfWeek == Calendar.SUNDAY ? 7 : dayOfWeek - 1;
        return dayOfWeek;
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * 格式化当前时间 GMT+08
     */
    public static String formatCurrentTime(String format) {
        Date date = new Date(System.currentTimeMillis());
        // A new formatter is built on each call; an invalid pattern throws
        // IllegalArgumentException.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        String time = dateFormat.format(date);
        return time;
    }

    public static void putLong(Context context, String name, long value) {
        // commit writes synchronously, and its boolean result is ignored, as in the other put
        // helpers.
        getPrefs(context).edit().putLong(name, value).commit();
    }

    public static void putString(Context context, String name, String value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(name, value);
        editor.commit();
    }

    public static void putBoolean(Context context, String name, boolean value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean(name, value);
        editor.commit();
    }

    public static String getStringPref(Context context, String key, String defaultValue) {
        return (getPrefs(context)).getString(key, defaultValue);
    }

    /**
     * 判断指定时间（只比较时分）是否在指定时间段内，时间解析失败时返回 true
     */
    public static boolean isTimeInRange(long datetime, String startTime, String endTime) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        boolean bool = true;
        try {
            Calendar beginDate = Calendar.getInstance();
            beginDate.setTime(dateFormat.parse(startTime));
            Calendar finalDate = Calendar.getInstance();
            finalDate.setTime(dateFormat.parse(endTime));
            Calendar nowDate = Calendar.getInstance();
            // Formatting and then parsing reduces the time to hours and minutes on the same base
            // day as the bounds, so seconds and the date are dropped.
            nowDate.setTime(dateFormat.parse(dateFormat.format(new Date(datetime))));
            // Both ends are excluded: with 08:00 to 17:00, 12:30 gives true, but 08:00 and 17:00
            // give false. A range that wraps past midnight, such as 22:00 to 06:00, contains no
            // time, because its start is after its end.
            bool = (nowDate.after(beginDate) && nowDate.before(finalDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return bool;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean canDrawOverlays(Context context) {
        boolean result = true;
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        // Devices with neither a smart bar nor MIUI are treated as allowed, and below KitKat the
        // result stays true.
        if (!hasSmartBar() && !isMiui()) return true;
        if (currentapiVersion >= android.os.Build.VERSION_CODES.KITKAT) {
            if (currentapiVersion >= android.os.Build.VERSION_CODES.KITKAT) {
                // 24 为悬浮窗权限对应的 AppOps 操作码
                result = checkAppOp(context, 24);
            } else {
                if (isMiui()) {
                    result = (context.getApplicationInfo().flags & (1 << 27)) == (1 << 27);
                }
            }
        }
        return result;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean checkAppOp(Context context, int op) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                Class<?> clazz = manager.getClass();
                Method method = clazz.getDeclaredMethod("checkOp", int.class, int.class, String.class);
                // Outside a binder call, Binder.getCallingUid returns this process's own uid, so
                // the check applies to this app. Any reflection failure, or a pre-KitKat device,
                // gives false.
                return AppOpsManager.MODE_ALLOWED == (Integer) method.invoke(manager, op, Binder.getCallingUid(), context.getPackageName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns the class name of the top activity of the most recent task, or null when no task
     * list, or an empty one, comes back.
     */
    public static String getTopActivityName(Context context) {
        String className = null;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
        if (taskList != null && !taskList.isEmpty()) {
            ActivityManager.RunningTaskInfo taskInfo = taskList.get(0);
            className = taskInfo.topActivity.getClassName();
        }
        return className;
    }

    private static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            // Private mode under the name "config"; the instance is kept in the static field for
            // later calls.
            prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public static boolean hasSmartBar() {
        try {
            // Look up Build.hasSmartBar()
            Method method = Build.class.getMethod("hasSmartBar");
            // getMethod throws when Build has no hasSmartBar, and the catch then returns false, so
            // true only means the method exists.
            return (method != null);
        } catch (Exception e) {
        }
        return false;
    }
    public static boolean isMiui() {
        try {
            final BuildProperties prop = BuildProperties.getInstance();
            // Any one of the three MIUI keys is enough. build.prop is read afresh on each call,
            // and an unreadable file counts as not MIUI.
            return (prop.getProperty("ro.miui.ui.version.code", null) != null
                    || prop.getProperty("ro.miui.ui.version.name", null) != null
                    || prop.getProperty("ro.miui.internal.storage", null) != null);
        } catch (final IOException e) {
            return false;
        }
    }

}
