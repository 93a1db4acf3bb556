/*
 * Uploads one Base64 image, signed together with the device fields, the upload time and the
 * current user's id, and waits up to 30 seconds for the reply.
 */
package com.ixtador.ocs.api;

import com.ixtador.ocs.OCSApplication;
import com.ixtador.ocs.bean.ResponseBean;
import com.ixtador.ocs.util.Encoder;
import com.ixtador.ocs.util.SystemUtils;

import java.util.LinkedHashMap;

public class ImageUploadApi {
    public static ResponseBean uploadImage(String base64) {
        LinkedHashMap<String, String> map = ApiClient.buildDeviceParams("uploadimg");
        map.put("content", base64);
        map.put("timespan", SystemUtils.formatCurrentTime("yyyyMMddHHmmss"));
        map.put("userid", OCSApplication.getCurrentUser().getUserid());
        // The map is signed before token and sortString are put, so neither of them is part of the
        // signature input.
        map.put("token", Encoder.signMap(map));
        map.put("sortString", OCSApplication.getSortStringPrefix() + "content,timespan,userid");
        return ApiClient.sendRequestMillis(30_000, map);
    }
}
