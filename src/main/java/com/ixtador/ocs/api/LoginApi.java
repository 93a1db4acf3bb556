/*
 * Builds the signed login request from the device fields, credentials and caller-supplied
 * timestamp, and sends it through ApiClient.sendRequest with a 30-second timeout.
 */
package com.ixtador.ocs.api;

import android.text.TextUtils;

import com.ixtador.ocs.OCSApplication;
import com.ixtador.ocs.bean.ResponseBean;
import com.ixtador.ocs.util.Encoder;

import java.util.LinkedHashMap;

public class LoginApi {
    public static ResponseBean login(String username, String password, String timespan, String
            autoLogin) {
        LinkedHashMap<String, String> map = ApiClient.buildDeviceParams("userLogin");//获取设备的信息
        map.put("username", username);
        map.put("password", password);
        map.put("timespan", timespan);
        map.put("token", Encoder.signMap(map));
        String sortString = OCSApplication.getSortStringPrefix() + "username,password,timespan" +
                ",token";
        // autoLogin is put after signing and is not listed in sortString; a null or empty value
        // leaves the key out entirely.
        if (!TextUtils.isEmpty(autoLogin)) {
            map.put("autoLogin", autoLogin);
        }
        map.put("sortString", sortString);
        return ApiClient.sendRequest(30 * 1000, map);
    }
}
