/*
 * Stand-in for the app's server (the host behind OCSApplication.getBaseUrl()), which can't be had.
 * A small working replacement, JDK only: it answers the form posts to <base>cardPass.php that
 * ApiClient sends (token checked as Encoder.signMap makes it, dispatch on type / method) over one
 * in-memory store seeded at start, and serves <base>img/<name>: uploaded pictures and, for seed
 * images, a small solid-colour PNG placeholder. The html/*.php pages are not served.
 *
 * Run: java stubs/server/com/ixtador/ocs/server/OcsServer.java [port]   (default 8018, 127.0.0.1)
 * Tests: OcsServer.start(0), getBaseUrl(), stop().
 */
package com.ixtador.ocs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class OcsServer {
    public static final int PAGE_SIZE = 10;
    private static final String[][] MESSAGE_TYPES = {{"1", "预约通知"}, {"2", "缴费通知"}, {"3", "放箱通知"}};
    /** Subscriptions a user may have: title, search type, image name. */
    private static final String[][] SUBSCRIBES = {{"我的预约", "Appointment", "sub_appoint.png"},
            {"我的小票", "BoxTicket", "sub_ticket.png"}, {"我的跟踪", "Track", "sub_track.png"}};

    private final HttpServer server;
    private final Map<String, User> users = new LinkedHashMap<>();       // by userid
    private final List<Map<String, Object>> serviceLines = new ArrayList<>();
    private final List<Map<String, Object>> messageTypes = new ArrayList<>();
    private final List<String> banners = new ArrayList<>();             // image names
    private final List<Map<String, Object>> functions = new ArrayList<>();
    private final Map<String, byte[]> images = new LinkedHashMap<>();   // by name
    private int uploadCount = 0;

    /** One account with its messages and its header. */
    private static class User {
        String userid, username, password, companyname, headimg, background, font;
        final List<Map<String, Object>> messages = new ArrayList<>();
        final List<Map<String, Object>> subscribes = new ArrayList<>();

        User(String userid, String username, String password, String companyname) {
            this.userid = userid;
            this.username = username;
            this.password = password;
            this.companyname = companyname;
            this.headimg = "head_" + userid + ".png";
            this.background = "bg_" + userid + ".png";
            this.font = companyname;
        }
    }

    /** A reply: status, info and data (a Map, List or String). */
    private static class Reply {
        final int status;
        final String info;
        final Object data;

        Reply(int status, String info, Object data) {
            this.status = status;
            this.info = info;
            this.data = data;
        }
    }

    private OcsServer(int port) throws IOException {
        seed();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/app/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "ocs-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static OcsServer start(int port) {
        try {
            return new OcsServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the server on port " + port, e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/app/";
    }

    public void stop() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    public static void main(String[] args) {
        OcsServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8018);
        System.out.println(s.getBaseUrl());
    }

    // ---- the store ----

    private void seed() {
        addUser(new User("1001", "demo", "123456", "演示物流有限公司"), 12, 4, 0, 1);
        addUser(new User("1002", "test", "654321", "测试货运有限公司"), 3, 0, 2);

        // flag 0 QQ, 1 phone, 2 QQ group; wsystem 1 Mon-Fri, 2 Mon-Sat, 3 every day
        addLine("客服热线", "4008001234", "1", "00:00", "23:59", "3");
        addLine("调度电话", "02161234567", "1", "08:00", "17:00", "1");
        addLine("在线客服", "800012345", "0", "08:00", "20:00", "2");
        addLine("客户交流群", "123456789", "2", "08:00", "20:00", "3");

        for (String[] t : MESSAGE_TYPES) {
            messageTypes.add(map("id", t[0], "newtype", t[1]));
        }

        for (int i = 1; i <= 3; i++) {
            banners.add("banner" + i + ".png");
        }
        // typename: 1 car bind, 2 pay check, 3 tracking, 4 ticket, 5 appointment, 6 focus plan
        addFunction("车辆绑定", "4A90D9", "1", "carBind", 1);
        addFunction("缴费查询", "F5A623", "2", "PayCheck", 1);
        addFunction("货物跟踪", "7ED321", "3", "Track", 1);
        addFunction("提箱小票", "9013FE", "4", "BoxTicket", 1);
        addFunction("预约提箱", "D0021B", "5", "Appointment", 1);
        addFunction("集港计划", "50E3C2", "6", "foucsPlan", 1);
        addFunction("在线支付", "8B572A", "7", "Appointment", 0);

        // seed images: a small solid PNG each, colours spread over the hue circle
        List<String> names = new ArrayList<>(banners);
        for (Map<String, Object> f : functions) {
            names.add((String) f.get("icon"));
        }
        for (User u : users.values()) {
            names.add(u.headimg);
            names.add(u.background);
            for (Map<String, Object> s : u.subscribes) {
                names.add((String) s.get("imgpath"));
            }
        }
        for (int i = 0; i < names.size(); i++) {
            images.put(names.get(i), solidPng(java.awt.Color.HSBtoRGB((float) i / names.size(), 0.6f, 0.85f)));
        }
    }

    private void addUser(User u, int messageCount, int readEvery, int... subscribes) {
        String[] wharfs = {"外高桥一期", "洋山四期"};
        // newest first; with readEvery n every n-th message is already read
        for (int i = 0; i < messageCount; i++) {
            String[] type = MESSAGE_TYPES[i % MESSAGE_TYPES.length];
            u.messages.add(map("jobno", "JOB" + u.userid + String.format("%03d", i + 1),
                    "type", type[0],
                    "Classification", type[1],
                    "list_title", type[1],
                    "title", "作业提醒" + (i + 1),
                    "content", "您的作业单 " + (i + 1) + " 状态已更新，请及时查看。",
                    "intime", String.format("2024-06-%02d %02d:%02d", 28 - i, 8 + i % 10, i * 7 % 60),
                    "isRead", readEvery > 0 && i % readEvery == readEvery - 1 ? "1" : "0",
                    "wharf", wharfs[i % 2],
                    "list_content", "作业单 " + (i + 1) + " 有新的进展"));
        }
        for (int i = 0; i < subscribes.length; i++) {
            String[] s = SUBSCRIBES[subscribes[i]];
            u.subscribes.add(map("title", s[0], "imgpath", s[2],
                    "linkurl", "html/Appointment.php", "sort", String.valueOf(i + 1), "search", s[1]));
        }
        users.put(u.userid, u);
    }

    private void addLine(String name, String number, String flag, String begin, String end, String wsystem) {
        serviceLines.add(map("name", name, "qq", number, "flag", flag,
                "begintime", begin, "endtime", end, "wsystem", wsystem));
    }

    private void addFunction(String title, String bgcolor, String typename, String search, int isOpen) {
        functions.add(map("title", title, "bgcolor", bgcolor, "icon", "fn" + (functions.size() + 1) + ".png",
                "typename", typename, "search", search, "isOpen", isOpen, "linkurl", ""));
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private static byte[] solidPng(int rgb) {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 32; y++) {
            for (int x = 0; x < 32; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/app/cardPass.php") && "POST".equals(ex.getRequestMethod())) {
                List<String[]> form = parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
                Reply reply;
                synchronized (this) {
                    reply = answer(form, imageBase(ex));
                }
                String body = toJson(map("status", reply.status, "info", reply.info,
                        "data", reply.data == null ? "" : reply.data));
                send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/app/img/") && "GET".equals(ex.getRequestMethod())) {
                byte[] bytes;
                synchronized (this) {
                    bytes = images.get(path.substring("/app/img/".length()));
                }
                if (bytes == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    boolean png = bytes.length > 1 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P';
                    send(ex, 200, png ? "image/png" : "image/jpeg", bytes);
                }
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    /** Absolute URL prefix of the images, from the request's Host header. */
    private String imageBase(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return (host == null || host.isEmpty() ? getBaseUrl() : "http://" + host + "/app/") + "img/";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Form fields in posted order, decoded as UTF-8; a value that is not valid %-encoding stays as sent. */
    private static List<String[]> parseForm(String body) {
        List<String[]> fields = new ArrayList<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.add(new String[]{decode(key), decode(value)});
        }
        return fields;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | IOException e) {
            return s;
        }
    }

    /** The token: MD5 (lowercase hex) of k1=v1&...&kn=vn over the fields before token. */
    private static boolean tokenValid(List<String[]> form) {
        StringBuilder signed = new StringBuilder();
        for (String[] field : form) {
            if (field[0].equals("token")) {
                return md5(signed.toString()).equals(field[1]);
            }
            if (signed.length() > 0) {
                signed.append('&');
            }
            signed.append(field[0]).append('=').append(field[1]);
        }
        return false;
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String field(List<String[]> form, String key) {
        for (String[] f : form) {
            if (f[0].equals(key)) {
                return f[1];
            }
        }
        return null;
    }

    // ---- the calls ----

    private Reply answer(List<String[]> form, String imgBase) {
        if (!tokenValid(form)) {
            return new Reply(1, "token校验失败", null);
        }
        String type = field(form, "type");
        if (type == null || type.isEmpty()) {
            type = field(form, "method");
        }
        if (type == null) {
            return new Reply(1, "缺少请求类型", null);
        }
        switch (type) {
            case "userLogin":
                return login(field(form, "username"), field(form, "password"));
            case "QQkefu":
                return new Reply(0, "成功", serviceLines);
            case "getMessageType":
                return new Reply(0, "成功", messageTypes);
            case "indexRound": {
                List<Object> list = new ArrayList<>();
                for (String name : banners) {
                    list.add(map("imgurl", imgBase + name));
                }
                return new Reply(0, "成功", list);
            }
            case "indexBlock": {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> f : functions) {
                    Map<String, Object> copy = new LinkedHashMap<>(f);
                    copy.put("icon", imgBase + f.get("icon"));
                    list.add(copy);
                }
                return new Reply(0, "成功", list);
            }
            default:
                break;
        }
        User user = users.get(field(form, "userid"));
        if (user == null) {
            return new Reply(1, "用户不存在", null);
        }
        switch (type) {
            case "getNewMessage":
                return new Reply(0, "成功", map("newMessageNum", String.valueOf(unread(user))));
            case "osOsMessage":
                return messagePage(user, field(form, "page"), field(form, "Classification"), field(form, "isRead"));
            case "deleteMessage":
            case "updateMessage": {
                boolean found = false;
                for (Iterator<Map<String, Object>> it = user.messages.iterator(); it.hasNext(); ) {
                    Map<String, Object> m = it.next();
                    if (m.get("jobno").equals(field(form, "jobno"))) {
                        found = true;
                        if (type.equals("deleteMessage")) {
                            it.remove();
                        } else {
                            m.put("isRead", "1");
                        }
                        break;
                    }
                }
                return new Reply(0, "成功", map("isSuccess", found ? "success" : "fail"));
            }
            case "getHeader": {
                String pageBase = imgBase.substring(0, imgBase.length() - "img/".length());
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> s : user.subscribes) {
                    Map<String, Object> copy = new LinkedHashMap<>(s);
                    copy.put("imgpath", imgBase + s.get("imgpath"));
                    copy.put("linkurl", pageBase + s.get("linkurl"));
                    list.add(copy);
                }
                return new Reply(0, "成功", map("headimg", imgBase + user.headimg,
                        "background", imgBase + user.background, "font", user.font, "list", list));
            }
            case "uploadimg":
                return upload(user, field(form, "content"), imgBase);
            default:
                return new Reply(1, "未知的请求类型: " + type, null);
        }
    }

    private Reply login(String username, String password) {
        for (User u : users.values()) {
            if (u.username.equals(username) && u.password.equals(password)) {
                return new Reply(0, "登录成功", map("userid", u.userid, "username", u.username,
                        "companyname", u.companyname));
            }
        }
        return new Reply(1, "用户名或密码错误", null);
    }

    private static int unread(User user) {
        int n = 0;
        for (Map<String, Object> m : user.messages) {
            if (!"1".equals(m.get("isRead"))) {
                n++;
            }
        }
        return n;
    }

    /**
     * Page numbers start at 1; a page past the end has an empty infolist. The filters match a
     * message's Classification and isRead; an empty or missing one lets all through.
     */
    private Reply messagePage(User user, String pageText, String classification, String isRead) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> m : user.messages) {
            if ((classification == null || classification.isEmpty() || classification.equals(m.get("Classification")))
                    && (isRead == null || isRead.isEmpty() || isRead.equals(m.get("isRead")))) {
                rows.add(m);
            }
        }
        int page;
        try {
            page = Math.max(1, Integer.parseInt(pageText));
        } catch (NumberFormatException e) {
            page = 1;
        }
        int from = Math.min((page - 1) * PAGE_SIZE, rows.size());
        int to = Math.min(from + PAGE_SIZE, rows.size());
        return new Reply(0, "成功", map("newMessageNum", String.valueOf(unread(user)),
                "infolist", new ArrayList<>(rows.subList(from, to))));
    }

    private Reply upload(User user, String content, String imgBase) {
        byte[] bytes;
        try {
            bytes = content == null ? new byte[0] : Base64.getMimeDecoder().decode(content);
        } catch (IllegalArgumentException e) {
            return new Reply(1, "图片数据有误", null);
        }
        if (bytes.length == 0) {
            return new Reply(1, "图片内容为空", null);
        }
        boolean png = bytes.length > 1 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P';
        String name = "up_" + user.userid + "_" + (++uploadCount) + (png ? ".png" : ".jpg");
        images.put(name, bytes);
        user.headimg = name;
        return new Reply(0, "上传成功", imgBase + name);
    }

    // ---- JSON ----

    private static String toJson(Object value) {
        StringBuilder sb = new StringBuilder();
        writeJson(sb, value);
        return sb.toString();
    }

    private static void writeJson(StringBuilder sb, Object value) {
        if (value == null) {
            sb.append("null");
        } else if (value instanceof Number || value instanceof Boolean) {
            sb.append(value);
        } else if (value instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                writeJson(sb, String.valueOf(e.getKey()));
                sb.append(':');
                writeJson(sb, e.getValue());
            }
            sb.append('}');
        } else if (value instanceof List) {
            sb.append('[');
            boolean first = true;
            for (Object item : (List<?>) value) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                writeJson(sb, item);
            }
            sb.append(']');
        } else {
            sb.append('"');
            for (char c : value.toString().toCharArray()) {
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20) {
                            sb.append(String.format("\\u%04x", (int) c));
                        } else {
                            sb.append(c);
                        }
                }
            }
            sb.append('"');
        }
    }
}
