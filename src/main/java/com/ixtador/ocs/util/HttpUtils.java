/*
 * Sends form POST requests and converts JSON responses into key=value&key=value strings.
 * postFormHttpUrl uses HttpURLConnection: it writes the body from buildQueryString, then reads the
 * reply through readResponse, which closes the streams and the connection. postFormOkHttp does the
 * same job through a shared OkHttpClient. jsonToQuery chains parseJsonToMap into buildQueryString,
 * and SubscribeList also calls buildQueryString for link parameters.
 */
package com.ixtador.ocs.util;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {
    /**
     * Created on the first postFormOkHttp call and reused for every later call.
     */
    private static OkHttpClient okHttpClient;

    public static String postFormHttpUrl(String httpUrl, int timeout, LinkedHashMap<String, String> requestParams) throws IOException, java.util.concurrent.TimeoutException {
        URL url = new URL(httpUrl);
        HttpURLConnection httpConnection = (HttpURLConnection)url.openConnection();
        httpConnection.setDoOutput(true);
        httpConnection.setDoInput(true);
        httpConnection.setUseCaches(false);
        // The same timeout, in milliseconds, applies both to connecting and to each read.
        httpConnection.setConnectTimeout(timeout);
        httpConnection.setReadTimeout(timeout);
        httpConnection.setRequestMethod("POST");
        DataOutputStream dos = null;
        try {
            httpConnection.connect();
            dos = new DataOutputStream(httpConnection.getOutputStream());

            String queryString = buildQueryString(requestParams);
            LogUtil.log(queryString);
            // writeBytes writes one byte per char, the low eight bits, so the string goes out as
            // given with no URL encoding.
            dos.writeBytes(queryString);
            dos.flush();

            // On success readResponse closes the stream and connection; the catch below covers
            // failures before or during the read.
            return readResponse(httpConnection, dos);
        } catch (IOException e) {
            // Closes whatever is open, then rethrows so callers still see the original exception.
            closeAll(dos, null, httpConnection);
            throw e;
        }
    }

    public static String postFormOkHttp(String httpUrl, long timeout, LinkedHashMap<String, String> requestParams) throws IOException {
        // The connect timeout is set only when the client is built, so timeouts passed on later
        // calls are not applied.
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient();
            okHttpClient.setConnectTimeout(timeout, TimeUnit.MILLISECONDS);
        }

        Set<Map.Entry<String, String>> entry = requestParams.entrySet();
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        for (Map.Entry<String, String> e : entry) {
            String key = e.getKey();
            String val = e.getValue();
            // FormEncodingBuilder URL-encodes each pair, unlike the HttpURLConnection path.
            formEncodingBuilder.add(key, val);
        }
        RequestBody bodyParams = formEncodingBuilder.build();

        // 新建一个Request对象
        Request request = new Request.Builder().url(httpUrl).post(bodyParams).build();
        // 将Request封装为Call
        Call call = okHttpClient.newCall(request);
        // 执行call
        Response response = call.execute();
        // The body is returned whatever the status code; this path has no "error" marker.
        return response.body().string();
    }

    private static String readResponse(HttpURLConnection httpConnection, OutputStream dos) throws IOException {
        // Any status other than 200 OK, including other 2xx codes, yields the literal string
        // "error" rather than an exception, so callers must check for it.
        if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
            BufferedInputStream responseStream = new BufferedInputStream(httpConnection.getInputStream());
            ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(1024);
            // All bytes are collected before decoding, so a multi-byte UTF-8 character is never
            // split.
            for (int b; ((b = responseStream.read()) != -1);) {
                byteArrayBuffer.append(b);
            }
            String responseBody = EncodingUtils.getString(byteArrayBuffer.toByteArray(), "UTF-8");
            closeAll(dos, responseStream, httpConnection);
            return responseBody;
        }
        closeAll(dos, null, httpConnection);
        return "error";
    }

    //构建请求参数体
    public static String buildQueryString(LinkedHashMap<String, String> params) {
        String result;
        if (params == null) {
            result = "";
        } else {
            StringBuilder sb = new StringBuilder();
            Set<Map.Entry<String, String>> entry = params.entrySet();
            for (Map.Entry<String, String> e : entry) {
                sb.append(e.getKey()).append("=").append(e.getValue()).append("&");
            }
            // Drops the trailing "&": {userid=7, username=tom} becomes "userid=7&username=tom". A
            // null or empty map gives "", and a null value appears as "null".
            result = sb.length() == 0 ? "" : sb.toString().substring(0, sb.toString().length() - 1);
        }
        return result;
    }

    //把响应体json数据转换成map
    public static LinkedHashMap<String, String> parseJsonToMap(String result) throws JSONException {
        LinkedHashMap<String, String> queryParams = new LinkedHashMap<String, String>();
        JSONObject json = new JSONObject(result);
        Iterator<String> iterator = json.keys();
        // Only top-level keys are visited, in the order json.keys() returns them.
        while (iterator.hasNext()) {
            String key = String.valueOf(iterator.next());
            // Concatenation turns every value into text, so numbers, booleans and nested objects
            // or arrays become their JSON text, and JSON null becomes "null".
            String value = "" + json.get(key);
            queryParams.put(key, value);
        }
        return queryParams;
    }

    /**
     * Closes input, then output, then disconnects. Null arguments are skipped, and an IOException
     * from a close skips the remaining steps.
     */
    private static void closeAll(OutputStream output, InputStream input, HttpURLConnection connection) throws IOException {
        if (input != null) input.close();
        if (output != null) output.close();
        if (connection != null) connection.disconnect();
    }

    /**
     * For example, {"a":1,"b":"x"} becomes "a=1&b=x" when keys() yields a before b.
     */
    public static String jsonToQuery(String result) throws JSONException {
        return buildQueryString(parseJsonToMap(result));
    }

}
