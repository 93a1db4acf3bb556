/*
 * Produces lowercase hex digests: signMap makes a request token over ordered key-value pairs and
 * sha256Hex digests passwords, and both go through digestHex.
 */
package com.ixtador.ocs.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 
 * 类描述: 编码工具类，请求签名和密码摘要<br/>
 * 
 */
public class Encoder {

    /**
     * token: 按放入顺序拼成 k1=v1&k2=v2&... (null 值按空串)，取UTF-8字节的MD5，小写十六进制
     */
    public static String signMap(LinkedHashMap<String, String> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : map.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Keys and values are joined as they are, without escaping; for example, {a=1, b=null}
            // gives a=1&b=, and a different insertion order gives a different digest.
            sb.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
        }
        return digestHex("MD5", sb.toString());
    }

    /**
     * 密码只存单向摘要（SHA-256，小写十六进制），不可还原
     */
    public static String sha256Hex(String text) {
        return digestHex("SHA-256", text);
    }

    private static String digestHex(String algorithm, String text) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns the signed byte into a value from 0 to 255 with exactly
                // two hex digits: byte -1 becomes ff, and byte 10 becomes 0a.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
