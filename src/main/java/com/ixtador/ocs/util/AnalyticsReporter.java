/*
 * Forwards app events to com.b.a.b_2, each reporter passing a fixed event name and, where
 * relevant, a map of string parameters. Modify-time failures are reported as a numeric code that
 * mapErrorCode derives from the failure text, not as the text itself. getDeviceInfo and
 * hasPermission together build a JSON device identifier. It uses the telephony device id when the
 * phone-state permission is granted, otherwise the MAC address read from sysfs, otherwise
 * ANDROID_ID.
 */
package com.ixtador.ocs.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 
 * 类描述: 统计上报工具类<br/>
 * 
 */
public class AnalyticsReporter {

    public static void reportSessionStart() {
        com.b.a.b_2.a();
    }

    public static void reportLoginSuccess(Context context) {
        com.b.a.b_2.a(context, "login_succ");
    }

    public static void reportLoginFail(Context context, String cause) {
        HashMap<String,String> params = new HashMap<String,String>();
        // The cause text is sent exactly as given, unlike reportModifyTimeFail, which sends a code
        // instead.
        params.put("login_fail_resson", cause);
        com.b.a.b_2.a(context, "login_fail",params);
    }

    public static void reportModifyTimeSuccess(Context context, String name) {
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("user_name", name);
        com.b.a.b_2.a(context, "modify_time_succ",params);
    }

    public static void reportModifyTimeFail(Context context, String name, String cause) {
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("user_name", name);
        // The code is sent as a string; for example, a cause containing "请24小时之后再修改预约时间" is sent
        // as "17", and an unmatched cause is sent as "-1".
        params.put("change_time_fail_resson", ""+mapErrorCode(cause));
        com.b.a.b_2.a(context, "modify_time_fail",params);
    }
    public static void reportPageView(String pageName) {
        com.b.a.b_2.a(pageName);
    }

    /**
     * Checks run top to bottom and the first substring found wins, so a message containing several
     * phrases gets the earliest one's code. A null cause throws NullPointerException at the first
     * contains call.
     */
    private static int mapErrorCode(String cause) {
        if (cause.contains("请检查您的七位参数")) {
            return 1;
        }else if (cause.contains("参数ID不能为空")) {
            return 2;
        }else if (cause.contains("参数用户名不能为空")) {
            return 3;
        }else if (cause.contains("参数用户企业不能为空")) {
            return 4;
        }else if (cause.contains("参数箱号不能为空")) {
            return 5;
        }else if (cause.contains("参数时间段不能为空")) {
            return 6;
        }else if (cause.contains("参数时间不能为空")) {
            return 7;
        }else if (cause.contains("参数token不能为空")) {
            return 8;
        }else if (cause.contains("箱号长度不足11位")) {
            return 9;
        }else if (cause.contains("无法查询到预约记录")) {
            return 10;
        }else if (cause.contains("数据来源错误")) {
            return 11;
        }else if (cause.contains("请重新发送请求")) {
            return 12;
        }else if (cause.contains("请预约下一时间段")) {
            return 13;
        }else if (cause.contains("请选择下一时段")) {
            return 14;
        }else if (cause.contains("请选择其他有机力安排时间段")) {
            return 15;
        }else if (cause.contains("提交的要修改的时间段存在错误格式")) {
            return 16;
        }else if (cause.contains("请24小时之后再修改预约时间")) {
            return 17;
        }else if (cause.contains("删除之前的预约时失败")) {
            return 18;
        }else if (cause.contains("无法查询到预约记录")) {
            return 19;
        }else if (cause.contains("上传新的预约信息失败")) {
            return 20;
        }else if (cause.contains("解析失败")) {
            return 21;
        }else if (cause.contains("请求失败")) {
            return 23;
        }else if (cause.contains("返回数据为NULL")) {
            return 24;
        }else if (cause.contains("无网络")) {
            return 25;
        }else if (cause.contains("参数箱号不能为空")) {
            return 26;
        }
        return -1;
    }

    /**
     * Any exception inside, including failure to open either sysfs file, is caught, and the method
     * then returns null instead of JSON.
     */
    public static String getDeviceInfo(Context context) {
        try {
            JSONObject json = new JSONObject();
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String device_id = null;
            if (hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                device_id = tm.getDeviceId();
            }
            String mac = null;
            FileReader fstream = null;
            try {
                // Tries the Wi-Fi interface first and falls back to eth0 only when that file is
                // missing. If eth0 is missing too, the exception reaches the outer catch.
                fstream = new FileReader("/sys/class/net/wlan0/address");
            } catch (FileNotFoundException e) {
                fstream = new FileReader("/sys/class/net/eth0/address");
            }
            BufferedReader in = null;
            if (fstream != null) {
                try {
                    in = new BufferedReader(fstream, 1024);
                    // Only the first line of the file is taken as the MAC; a read error leaves mac
                    // null.
                    mac = in.readLine();
                } catch (IOException e) {
                } finally {
                    if (fstream != null) {
                        try {
                            fstream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            json.put("mac", mac);
            // Fallback order is device id, then MAC, then ANDROID_ID; each step runs only when the
            // value so far is null or empty.
            if (TextUtils.isEmpty(device_id)) {
                device_id = mac;
            }
            if (TextUtils.isEmpty(device_id)) {
                device_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            json.put("device_id", device_id);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean hasPermission(Context context, String permission) {
        // Before Android 6.0 permissions are granted at install time, so a package manager check
        // against this app's package name is enough.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        }

        try {
            // On 6.0 and later, checkSelfPermission is reached by reflection; any failure there,
            // such as the method not being found, falls through to false.
            Class<?> contextClass = Class.forName("android.content.Context");
            Method method = contextClass.getMethod("checkSelfPermission", String.class);
            int result = (Integer) method.invoke(context, permission);   // PackageManager.PERMISSION_GRANTED == 0, PackageManager.PERMISSION_DENIED == -1
            return result == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
        }
        return false;
    }

}
