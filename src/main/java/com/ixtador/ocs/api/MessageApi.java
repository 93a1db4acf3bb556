/*
 * Wraps each message and home-screen server call in one static method that returns the server's
 * ResponseBean. Every method follows the same order. First come the device fields from
 * buildDeviceParams under its own type, then its own fields and a yyyyMMddHHmmss timestamp, then
 * the token signed over the map so far. Last is the sortString, built from the prefix that
 * buildDeviceParams has just set. All calls go through sendRequestMillis with a 30-second timeout,
 * so a failure arrives as a status code rather than an exception.
 */
package com.ixtador.ocs.api;

import com.ixtador.ocs.OCSApplication;
import com.ixtador.ocs.bean.ResponseBean;
import com.ixtador.ocs.util.Encoder;
import com.ixtador.ocs.util.SystemUtils;

import java.util.LinkedHashMap;

public class MessageApi {

    /**
     * Sends no user fields; the type and method fields carry the same name.
     */
    public static ResponseBean fetchIndexRound() {
        LinkedHashMap<String, String> map = ApiClient.buildDeviceParams("indexRound");
        map.put("method", "indexRound");
        map.put("timespan", SystemUtils.formatCurrentTime("yyyyMMddHHmmss"));
        // signMap sees the device fields, method and timespan; token and sortString are added
        // after it.
        map.put("token", Encoder.signMap(map));
        // sortString is the prefix plus this call's keys. buildDeviceParams has just set that
        // prefix to the device key list. If getSortStringPrefix returns it, this reads
        // "o,v,h,w,d,m,type,method,timespan,token".
        map.put("sortString", OCSApplication.getSortStringPrefix() + "method,timespan,token");
        return ApiClient.sendRequestMillis(30 * 1000, map);
    }

    /**
     * Fetches one page of the current user's messages, so getCurrentUser must be non-null; page is
     * sent exactly as given.
     */
    public static ResponseBean fetchOsMessage(String page, String classification, String isRead) {
        LinkedHashMap<String, String> map = ApiClient.buildDeviceParams("osOsMessage");
        map.put("userid", OCSApplication.getCurrentUser().getUserid());
        map.put("username", OCSApplication.getCurrentUser().getUsername());
        map.put("userenter", OCSApplication.getCurrentUser().getCompanyname());
        map.put("timespan", SystemUtils.formatCurrentTime("yyyyMMddHHmmss"));
        map.put("page", page);
        // The filters, empty when unset: the type's label (the messages' Classification) and the
        // read state as isRead holds it.
        map.put("Classification", classification);
        map.put("isRead", isRead);
        // Signing comes after the filters are put, so page, Classification and isRead are all part
        // of the signature input.
        map.put("token", Encoder.signMap(map));
        map.put("sortString", OCSApplication.getSortStringPrefix() + "userid,username,userenter,timespan,token,page," +
                "Classification,isRead");
        return ApiClient.sendRequestMillis(30 * 1000, map);
    }

    public static ResponseBean fetchIndexBlock() {
        LinkedHashMap<String, String> map = ApiClient.buildDeviceParams("indexBlock");
        map.put("method", "indexBlock");
        map.put("timespan", SystemUtils.formatCurrentTime("yyyyMMddHHmmss"));
        map.put("token", Encoder.signMap(map));
        map.put("sortString", OCSApplication.getSortStringPrefix() + "method,timespan,token");
        return ApiClient.sendRequestMillis(30 * 1000, map);
    }

    /**
     * Removes the message with the given jobNo for the current user.
     */
    public static ResponseBean deleteMessage(String jobNo) {
        LinkedHashMap<String, String> map = ApiClient.buildDeviceParams("deleteMessage");
        map.put("userid", OCSApplication.getCurrentUser().getUserid());
        map.put("username", OCSApplication.getCurrentUser().getUsername());
        map.put("userenter", OCSApplication.getCurrentUser().getCompanyname());
        map.put("timespan", SystemUtils.formatCurrentTime("yyyyMMddHHmmss"));
        map.put("jobno", jobNo);
        map.put("token", Encoder.signMap(map));
        map.put("sortString", OCSApplication.getSortStringPrefix() + "userid,username,userenter,timespan," +
                "token,jobno");
        return ApiClient.sendRequestMillis(30 * 1000, map);
    }

    public static ResponseBean fetchHeader() {
        LinkedHashMap<String, String> map = ApiClient.buildDeviceParams("getHeader");
        map.put("method", "getHeader");
        map.put("timespan", SystemUtils.formatCurrentTime("yyyyMMddHHmmss"));
        map.put("userid", OCSApplication.getCurrentUser().getUserid());
        map.put("token", Encoder.signMap(map));
        map.put("sortString", OCSApplication.getSortStringPrefix() + "method,timespan,userid");
        return ApiClient.sendRequestMillis(30 * 1000, map);
    }

    /**
     * Sends the same fields in the same order as deleteMessage; only the type passed to
     * buildDeviceParams differs.
     */
    public static ResponseBean updateMessage(String jobNo) {
        LinkedHashMap<String, String> map = ApiClient.buildDeviceParams("updateMessage");
        map.put("userid", OCSApplication.getCurrentUser().getUserid());
        map.put("username", OCSApplication.getCurrentUser().getUsername());
        map.put("userenter", OCSApplication.getCurrentUser().getCompanyname());
        map.put("timespan", SystemUtils.formatCurrentTime("yyyyMMddHHmmss"));
        map.put("jobno", jobNo);
        map.put("token", Encoder.signMap(map));
        map.put("sortString", OCSApplication.getSortStringPrefix() + "userid,username,userenter,timespan,token,jobno");
        return ApiClient.sendRequestMillis(30 * 1000, map);
    }

    /**
     * fetchNewMessage and fetchMessageType send identical fields; only the type passed to
     * buildDeviceParams tells them apart.
     */
    public static ResponseBean fetchNewMessage() {
        LinkedHashMap<String, String> map = ApiClient.buildDeviceParams("getNewMessage");
        map.put("userid", OCSApplication.getCurrentUser().getUserid());
        map.put("username", OCSApplication.getCurrentUser().getUsername());
        map.put("userenter", OCSApplication.getCurrentUser().getCompanyname());
        map.put("timespan", SystemUtils.formatCurrentTime("yyyyMMddHHmmss"));
        map.put("token", Encoder.signMap(map));
        map.put("sortString", OCSApplication.getSortStringPrefix() + "userid,username," +
                "userenter,timespan," +
                "token");
        return ApiClient.sendRequestMillis(30 * 1000, map);
    }

    public static ResponseBean fetchMessageType() {
        LinkedHashMap<String, String> map = ApiClient.buildDeviceParams("getMessageType");
        map.put("userid", OCSApplication.getCurrentUser().getUserid());
        map.put("username", OCSApplication.getCurrentUser().getUsername());
        map.put("userenter", OCSApplication.getCurrentUser().getCompanyname());
        map.put("timespan", SystemUtils.formatCurrentTime("yyyyMMddHHmmss"));
        map.put("token", Encoder.signMap(map));
        map.put("sortString", OCSApplication.getSortStringPrefix() + "userid,username," +
                "userenter,timespan," +
                "token");
        return ApiClient.sendRequestMillis(30 * 1000, map);
    }

    /**
     * page is fixed at 1, so only the first page is requested.
     */
    public static ResponseBean fetchQqKefu() {
        LinkedHashMap<String, String> map = ApiClient.buildDeviceParams("QQkefu");
        map.put("method", "QQkefu");
        map.put("timespan", SystemUtils.formatCurrentTime("yyyyMMddHHmmss"));
        map.put("page", "1");
        map.put("token", Encoder.signMap(map));
        map.put("sortString", OCSApplication.getSortStringPrefix() + "method,token,timespan,page");
        return ApiClient.sendRequestMillis(30 * 1000, map);
    }


}
