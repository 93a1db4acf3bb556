/*
 * Sends form requests to the server's cardPass.php endpoint and turns each reply into a
 * ResponseBean. The API classes build their field maps with buildDeviceParams, which also sets the
 * shared sort-string prefix, then add their own fields and call one of the two send methods.
 * Neither send method throws the exceptions it catches; each such failure becomes a local status
 * code and message in the returned bean.
 */
package com.ixtador.ocs.api;

import android.os.Build;

import com.ixtador.ocs.OCSApplication;
import com.ixtador.ocs.R;
import com.ixtador.ocs.bean.ResponseBean;
import com.ixtador.ocs.util.AppUtil;
import com.ixtador.ocs.util.HttpUtils;
import com.ixtador.ocs.util.LogUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {
    /**
     * Posts through HttpUtils.postFormHttpUrl with a timeout in milliseconds. On success the bean
     * takes status, info and data from the JSON reply, where optInt gives 0 and optString gives an
     * empty string for a missing key.
     */
    protected static ResponseBean sendRequest(int timeoutMillis, LinkedHashMap<String, String> map) {
        ResponseBean responseBean = new ResponseBean();
        try {
            String response = HttpUtils.postFormHttpUrl(OCSApplication.getBaseUrl() + "cardPass.php", timeoutMillis, map);
            LogUtil.log("请求返回的json==>" + response);
            JSONObject jo = new JSONObject(response);
            responseBean.setStatus(jo.optInt("status"));
            responseBean.setInfo(jo.optString("info"));
            responseBean.setResult(jo.optString("data"));
        } catch (SocketTimeoutException e) {
            responseBean.setStatus(202);
            responseBean.setInfo(OCSApplication.getAppContext().getString(R.string
                    .local_time_out_exception));
            e.printStackTrace();
        } catch (IOException e) {
            responseBean.setStatus(201);
            responseBean.setInfo("网络不可用，请检查您的网络！");
            e.printStackTrace();
        } catch (TimeoutException e) {
            responseBean.setStatus(202);
            responseBean.setInfo(OCSApplication.getAppContext().getString(R.string
                    .local_time_out_exception));
            e.printStackTrace();
        } catch (JSONException e) {
            responseBean.setStatus(203);
            responseBean.setInfo("登录失败");
            e.printStackTrace();
        } catch (IllegalStateException e) {
            responseBean.setStatus(205);
            responseBean.setInfo("登录失败");
            e.printStackTrace();
        }
        return responseBean;
    }

    /**
     * Handles the reply the same way as sendRequest but posts through HttpUtils.postFormOkHttp,
     * and has only two failure codes: any IOException, including timeouts, gives 201, and
     * unparsable JSON gives 203.
     */
    protected static ResponseBean sendRequestMillis(long timeOut, LinkedHashMap<String, String> map) {
        ResponseBean responseBean = new ResponseBean();
        try {
            String response = HttpUtils.postFormOkHttp(OCSApplication.getBaseUrl() + "cardPass.php", timeOut, map);
            // Re-encodes the reply with the platform default charset and decodes it as UTF-8; an
            // UnsupportedEncodingException raised here would also land in the IOException branch.
            String s = new String(response.getBytes(), "utf-8");
            LogUtil.log("请求返回的数据==>" + s);
            JSONObject jo = new JSONObject(s);
            responseBean.setStatus(jo.optInt("status"));
            responseBean.setInfo(jo.optString("info"));
            responseBean.setResult(jo.optString("data"));
        } catch (IOException e) {
            responseBean.setStatus(201);
            responseBean.setInfo("网络不可用，请检查您的网络！");
            e.printStackTrace();
        } catch (JSONException e) {
            responseBean.setStatus(203);
            responseBean.setInfo("数据格式有误");
            e.printStackTrace();
        }
        return responseBean;
    }

    /**
     * Device fields go in first and in a fixed order. The sortString prefix set below lists the same keys
     * with a trailing comma, so callers can append their own list directly.
     */
    protected static LinkedHashMap<String, String> buildDeviceParams(String type) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("o", "android");
        map.put("v", Build.VERSION.RELEASE);
        map.put("h", "" + AppUtil.getScreenHeight());
        map.put("w", "" + AppUtil.getScreenWidth());
        map.put("d", OCSApplication.getTelephonyDeviceId());
        map.put("m", Build.MANUFACTURER + " " + Build.MODEL);
        map.put("type", type);
        // The prefix is shared application state that every call overwrites, so callers read
        // getSortStringPrefix after this returns.
        OCSApplication.setSortStringPrefix("o,v,h,w,d,m,type,");
        LogUtil.log("手机IMEI号：" + OCSApplication.getTelephonyDeviceId() +
                "手机品牌：" + Build.MANUFACTURER + " " + Build.MODEL);
        return map;
    }
}
