/*
 * Turns raw bytes into single-line Base64 text; NO_WRAP leaves out line breaks.
 */
package com.ixtador.ocs.util;

import android.util.Base64;

/**
 * 
 * 类描述: 图片编码，上传头像用的Base64文本<br/>
 * 
 */
public class ImageEncoder {

    public String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
