/*
 * Exercises the API layer against the test server from AppTestBase: login, message queries and
 * changes, portrait upload, and the local status codes ApiClient gives when the network fails.
 * Every call returns a ResponseBean whose status 0 means success and whose result holds JSON. The
 * data and count helpers assert that status, passing the info text as the assertion message,
 * before they parse the result. Tests that read user data call loginDemo first.
 * failuresGiveLocalStatuses points the ocs.baseUrl system property at local sockets to produce
 * each kind of failure.
 */
package com.ixtador.ocs.api;

import com.ixtador.ocs.AppTestBase;
import com.ixtador.ocs.OCSApplication;
import com.ixtador.ocs.bean.ResponseBean;
import com.ixtador.ocs.util.HttpUtils;
import com.ixtador.ocs.util.ImageEncoder;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class ApiRequestTest extends AppTestBase {

    /**
     * Fails with the server's info text unless status is 0, then parses the result as a JSON
     * object.
     */
    private static JSONObject data(ResponseBean response) throws Exception {
        assertEquals(response.getInfo(), 0, response.getStatus());
        return new JSONObject(response.getResult());
    }

    /**
     * Same status check as data, but the result must be a JSON array and only its length is
     * returned.
     */
    private static int count(ResponseBean response) throws Exception {
        assertEquals(response.getInfo(), 0, response.getStatus());
        return new JSONArray(response.getResult()).length();
    }

    @Test
    public void loginChecksPasswordAndToken() throws Exception {
        // The right password with an empty token logs in user 1001, while a wrong one gives status
        // 1 and the refusal text.
        assertEquals("1001", data(LoginApi.login("demo", "123456", "20240601120000", "")).getString("userid"));
        ResponseBean refused = LoginApi.login("demo", "654321", "20240601120000", "");
        assertEquals(1, refused.getStatus());
        assertEquals("用户名或密码错误", refused.getInfo());

        // A raw form with correct credentials but a supplied token is still refused with status 1,
        // so the token is checked on its own.
        LinkedHashMap<String, String> form = ApiClient.buildDeviceParams("userLogin");
        form.put("username", "demo");
        form.put("password", "123456");
        form.put("token", "0123456789abcdef0123456789abcdef");
        String reply = HttpUtils.postFormOkHttp(OCSApplication.getBaseUrl() + "cardPass.php", 30000, form);
        assertEquals(1, new JSONObject(reply).getInt("status"));
    }

    @Test
    public void messageCallsWorkOnTheStore() throws Exception {
        loginDemo();
        assertEquals(3, count(MessageApi.fetchIndexRound()));
        assertEquals(7, count(MessageApi.fetchIndexBlock()));
        assertEquals(3, count(MessageApi.fetchMessageType()));
        assertEquals(4, count(MessageApi.fetchQqKefu()));
        // Pages 1 to 3 with empty filters split the 12 stored messages as 10, 2 and 0, so pages
        // hold 10 rows and a page past the end is empty rather than an error.
        int[] pages = new int[3];
        for (int page = 1; page <= 3; page++) {
            pages[page - 1] = data(MessageApi.fetchOsMessage("" + page, "", "")).getJSONArray("infolist").length();
        }
        assertEquals("[10, 2, 0]", Arrays.toString(pages));

        // Reading JOB1001001 lowers the unread count from 9 to 8, and deleting JOB1001002 lowers
        // it to 7. A second delete of the same job reports fail inside a successful response.
        assertEquals("9", data(MessageApi.fetchNewMessage()).getString("newMessageNum"));
        assertEquals("success", data(MessageApi.updateMessage("JOB1001001")).getString("isSuccess"));
        assertEquals("8", data(MessageApi.fetchNewMessage()).getString("newMessageNum"));
        assertEquals("success", data(MessageApi.deleteMessage("JOB1001002")).getString("isSuccess"));
        assertEquals("fail", data(MessageApi.deleteMessage("JOB1001002")).getString("isSuccess"));
        assertEquals("7", data(MessageApi.fetchNewMessage()).getString("newMessageNum"));
    }

    @Test
    public void uploadedPortraitBecomesHeader() throws Exception {
        loginDemo();
        // Arbitrary bytes are uploaded through ImageEncoder, and the returned URL must become the
        // header image and serve back exactly the same bytes.
        byte[] picture = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3};
        ResponseBean uploaded = ImageUploadApi.uploadImage(new ImageEncoder().encode(picture));
        assertEquals(uploaded.getInfo(), 0, uploaded.getStatus());
        String url = uploaded.getResult();
        assertEquals(url, data(MessageApi.fetchHeader()).getString("headimg"));
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(picture, in.readAllBytes());
        }
    }

    @Test
    public void failuresGiveLocalStatuses() throws Exception {
        LinkedHashMap<String, String> form = new LinkedHashMap<>();
        int closedPort;
        // Binds an ephemeral loopback port and closes it at once, leaving a port with no listener,
        // so connecting is refused and both send methods report 201.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("ocs.baseUrl", "http://127.0.0.1:" + closedPort + "/app/");
        assertEquals(201, ApiClient.sendRequest(30000, form).getStatus());
        assertEquals(201, ApiClient.sendRequestMillis(30000, form).getStatus());

        // A server that answers HTML instead of JSON makes both send methods report 203.
        HttpServer plain = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        plain.createContext("/", ex -> {
            ex.getRequestBody().readAllBytes();
            byte[] body = "<html>busy</html>".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        plain.start();
        try {
            System.setProperty("ocs.baseUrl", "http://127.0.0.1:" + plain.getAddress().getPort() + "/app/");
            assertEquals(203, ApiClient.sendRequest(30000, form).getStatus());
            assertEquals(203, ApiClient.sendRequestMillis(30000, form).getStatus());
        } finally {
            // Stopped in finally so the server does not outlive a failed assertion.
            plain.stop(0);
        }

        // accepts the connection (backlog) and never answers: a short timeout of sendRequest's own
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("ocs.baseUrl", "http://127.0.0.1:" + silent.getLocalPort() + "/app/");
            // With 300 ms the wait ends quickly, whereas the 30000 used elsewhere would stall the
            // test for half a minute.
            ResponseBean timedOut = ApiClient.sendRequest(300, form);
            assertEquals(202, timedOut.getStatus());
            assertEquals("请求超时，请稍后重试！", timedOut.getInfo());
        }
    }
}
