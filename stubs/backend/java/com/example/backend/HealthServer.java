/*
 * Stand-in for the app's health back end (".../healthdata/"), which can't be had. A small HTTP
 * server on 127.0.0.1 that keeps accounts, tokens, SMS codes and readings in memory and answers
 * the calls the app makes. Every request is a POST with one form field "json" holding the
 * AES-encrypted JSON text; replies are plain JSON. Accounts, reference ranges and the newest app
 * version are read from the resources beside this class.
 */
package com.example.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class HealthServer {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    /** The key and IV the app's AESOperator encrypts requests with. */
    private static final String KEY = "guardAesKey2024!", IV = "guardAesIv123456";

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Item> items = new HashMap<>();
    private int versionCode;
    private String versionName;
    private String versionUrl;

    private static class User {
        String account, password, userName, token, height, weight;
        Integer gender;
        Long birthday;
        final List<Reading> readings = new ArrayList<>();
    }

    private static class Reading {
        int deviceType, itemType;
        BigDecimal value;
        long time;
    }

    /** One line of the range table: a reference range (either end may be missing) and advice. */
    private static class Item {
        String name, advice;
        BigDecimal min, max;

        int compare(BigDecimal value) {
            if (max != null && value.compareTo(max) > 0) {
                return 1;
            }
            return min != null && value.compareTo(min) < 0 ? -1 : 0;
        }
    }

    /** A refused request; its message goes back as {success:false, message}. */
    private static class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    private HealthServer(int port) throws IOException {
        for (String[] f : table("accounts.txt", 3)) {
            User u = new User();
            u.account = f[0];
            u.password = f[1];
            u.userName = f[2];
            users.put(u.account, u);
        }
        for (String[] f : table("ranges.txt", 6)) {
            Item item = new Item();
            item.name = f[2];
            item.min = f[3].isEmpty() ? null : new BigDecimal(f[3]);
            item.max = f[4].isEmpty() ? null : new BigDecimal(f[4]);
            item.advice = f[5];
            items.put(f[0] + "/" + f[1], item);
        }
        Properties version = new Properties();
        try (InputStream in = HealthServer.class.getResourceAsStream("version.properties")) {
            version.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        setLatestVersion(Integer.parseInt(version.getProperty("versionCode").trim()),
                version.getProperty("versionName").trim(), version.getProperty("url").trim());
        server.createContext("/healthdata/", this::handle);
        server.start();
    }

    /** Reads a resource of comma-separated lines (# starts a comment line); the last field may hold commas. */
    private static List<String[]> table(String name, int fields) throws IOException {
        List<String[]> rows = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                HealthServer.class.getResourceAsStream(name), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) {
                    String[] f = line.split(",", fields);
                    for (int i = 0; i < f.length; i++) {
                        f[i] = f[i].trim();
                    }
                    rows.add(f);
                }
            }
        }
        return rows;
    }

    public static HealthServer start(int port) {
        try {
            return new HealthServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("HealthServer could not start", e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The newest version; a url starting with "/" is taken as a path on this server. */
    public synchronized void setLatestVersion(int code, String name, String url) {
        versionCode = code;
        versionName = name;
        versionUrl = url;
    }

    /** The SMS code last sent to this mobile and not yet used, or null. */
    public synchronized String lastCode(String mobile) {
        return codes.get(mobile);
    }

    /** What the stand-in holds of an account (userName, password, token, gender, birthday, height, weight), or null. */
    public synchronized JSONObject account(String account) {
        User u = users.get(account);
        if (u == null) {
            return null;
        }
        JSONObject o = userData(u);
        o.put("password", u.password);
        o.put("gender", u.gender);
        o.put("birthday", u.birthday);
        o.put("height", u.height);
        o.put("weight", u.weight);
        return o;
    }

    public synchronized void addReading(String account, int deviceType, int itemType, double value, long timeSeconds) {
        User u = users.get(account);
        if (u == null) {
            throw new IllegalArgumentException("no account " + account);
        }
        item(deviceType, itemType);
        u.readings.add(reading(deviceType, itemType, BigDecimal.valueOf(value), timeSeconds));
    }

    /** The readings stored for the account, oldest first, each as "deviceType/itemType=value". */
    public synchronized List<String> readings(String account) {
        List<String> out = new ArrayList<>();
        for (Reading r : users.get(account).readings) {
            out.add(r.deviceType + "/" + r.itemType + "=" + r.value.toPlainString());
        }
        return out;
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject reply;
        int status = 200;
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                status = 405;
                throw new Fail("POST only");
            }
            String path = exchange.getRequestURI().getPath().substring("/healthdata/".length());
            JSONObject q = request(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            synchronized (this) {
                reply = answer(path, q);
            }
            if (reply == null) {
                status = 404;
                throw new Fail("no such path: " + path);
            }
            reply.put("success", true);
        } catch (RuntimeException e) {
            reply = new JSONObject();
            reply.put("success", false);
            reply.put("message", e instanceof Fail ? e.getMessage() : e.toString());
        }
        byte[] body = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The JSON object in the form field "json", decrypted. */
    private static JSONObject request(String form) {
        for (String pair : form.split("&")) {
            if (pair.startsWith("json=")) {
                try {
                    JSONObject q = JSON.parseObject(decrypt(
                            URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8)));
                    if (q != null) {
                        return q;
                    }
                } catch (Exception e) {
                    throw new Fail("json can't be read: " + e);
                }
            }
        }
        throw new Fail("no json field");
    }

    /** AES/CBC/PKCS5Padding over Base64 text, as AESOperator.encrypt writes it. */
    private static String decrypt(String src) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
        return new String(cipher.doFinal(Base64.getDecoder().decode(src)), StandardCharsets.UTF_8);
    }

    /** The reply's fields besides success, or null for an unknown path. */
    private JSONObject answer(String path, JSONObject q) {
        JSONObject reply = new JSONObject();
        User u;
        switch (path) {
            case "user/login":
                if (q.getIntValue("loginType") == 2) {
                    u = tokens.get(q.getString("token"));
                    if (u == null) {
                        throw new Fail("token not valid");
                    }
                } else {
                    u = users.get(q.getString("account"));
                    if (u == null || !u.password.equals(q.getString("password"))) {
                        throw new Fail("wrong account or password");
                    }
                    tokens.remove(u.token);
                    u.token = String.format("%016x%016x", random.nextLong(), random.nextLong());
                    tokens.put(u.token, u);
                }
                reply.put("data", userData(u));
                return reply;
            case "sms/sendMessage": {
                String mobile = need(q, "mobile");
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(mobile, code);
                System.out.println("SMS to " + mobile + ": verification code " + code);
                return reply;
            }
            case "user/register": {
                String mobile = need(q, "mobile");
                String userName = need(q, "userName");
                String password = need(q, "passWord");
                if (users.containsKey(mobile)) {
                    throw new Fail("mobile already registered");
                }
                useCode(mobile, q.getString("captcha"));
                u = new User();
                u.account = mobile;
                u.password = password;
                u.userName = userName;
                users.put(mobile, u);
                reply.put("data", userData(u));
                return reply;
            }
            case "user/editPassword": {
                String mobile = need(q, "mobile");
                String password = need(q, "password");
                u = users.get(mobile);
                if (u == null) {
                    throw new Fail("mobile not registered");
                }
                if (!password.equals(q.getString("againPassword"))) {
                    throw new Fail("passwords differ");
                }
                useCode(mobile, q.getString("captcha"));
                u.password = password;
                return reply;
            }
            case "user/logout":
                u = user(q);
                tokens.remove(u.token);
                u.token = null;
                return reply;
            case "user/edit":
                u = user(q);
                u.gender = q.getInteger("gender");
                u.birthday = q.getLong("birthday");
                u.height = q.getString("height");
                u.weight = q.getString("weight");
                return reply;
            case "app/version":
                JSONObject data = new JSONObject();
                data.put("versionCode", versionCode);
                data.put("versionName", versionName);
                data.put("url", versionUrl.startsWith("/") ? url() + versionUrl : versionUrl);
                reply.put("data", data);
                return reply;
            case "itemDetail/saveItemData":
                reply.put("data", save(user(q), q.getJSONArray("data")));
                return reply;
            case "itemDetail/latestDataList":
                reply.put("data", latest(find(user(q), q), q.getBooleanValue("isGroup")));
                return reply;
            case "itemLimit/dataList":
                reply.put("data", wrap("itemLimitList", wrap("list", dayLimits(find(user(q), q)))));
                return reply;
            case "itemDetail/dataList":
                reply.put("data", wrap("list", list(find(user(q), q), q.getBooleanValue("isGroup"))));
                return reply;
            default:
                return null;
        }
    }

    private static String need(JSONObject q, String key) {
        String value = q.getString(key);
        if (value == null || value.isEmpty()) {
            throw new Fail(key + " missing");
        }
        return value;
    }

    private static JSONObject wrap(String key, Object value) {
        JSONObject o = new JSONObject();
        o.put(key, value);
        return o;
    }

    private static JSONObject userData(User u) {
        JSONObject data = new JSONObject();
        data.put("userName", u.userName);
        if (u.token != null) {
            data.put("token", u.token);
        }
        return data;
    }

    /** An SMS code is good once, for the mobile it was sent to. */
    private void useCode(String mobile, String code) {
        if (code == null || !code.equals(codes.get(mobile))) {
            throw new Fail("wrong verification code");
        }
        codes.remove(mobile);
    }

    /** The user the token belongs to; a mobile sent with it must be that user's. */
    private User user(JSONObject q) {
        User u = tokens.get(q.getString("token"));
        if (u == null) {
            throw new Fail("not logged in");
        }
        String mobile = q.getString("mobile");
        if (mobile != null && !mobile.equals(u.account)) {
            throw new Fail("token and mobile don't match");
        }
        return u;
    }

    private Item item(int deviceType, int itemType) {
        Item item = items.get(deviceType + "/" + itemType);
        if (item == null) {
            throw new Fail("unknown item deviceType " + deviceType + " itemType " + itemType);
        }
        return item;
    }

    private static Reading reading(int deviceType, int itemType, BigDecimal value, long time) {
        Reading r = new Reading();
        r.deviceType = deviceType;
        r.itemType = itemType;
        r.value = value;
        r.time = time;
        return r;
    }

    /** Stores each reading with the time it arrived; answers the reference range of each. */
    private JSONArray save(User u, JSONArray data) {
        if (data == null) {
            throw new Fail("data missing");
        }
        long now = System.currentTimeMillis() / 1000;
        List<Reading> readings = new ArrayList<>();
        JSONArray ranges = new JSONArray();
        for (int i = 0; i < data.size(); i++) {
            JSONObject d = data.getJSONObject(i);
            Integer deviceType = d.getInteger("deviceType");
            Integer itemType = d.getInteger("itemType");
            if (deviceType == null || itemType == null) {
                throw new Fail("deviceType or itemType missing");
            }
            Item item = item(deviceType, itemType);
            BigDecimal value;
            try {
                value = new BigDecimal(String.valueOf(d.get("value")).trim());
            } catch (NumberFormatException e) {
                throw new Fail("value is not a number: " + d.get("value"));
            }
            readings.add(reading(deviceType, itemType, value, now));
            JSONObject range = new JSONObject();
            range.put("deviceType", deviceType);
            range.put("itemType", itemType);
            range.put("minValue", item.min);
            range.put("maxValue", item.max);
            ranges.add(range);
        }
        u.readings.addAll(readings);
        return ranges;
    }

    /**
     * The user's readings that match the query's deviceType, itemType, beginTime, endTime and createTime, newest first;
     * of one item's readings in the same second, the one stored later counts as newer.
     */
    private static List<Reading> find(User u, JSONObject q) {
        Integer deviceType = q.getInteger("deviceType");
        Integer itemType = q.getInteger("itemType");
        Long begin = q.getLong("beginTime");
        Long end = q.getLong("endTime");
        Long at = q.getLong("createTime");
        List<Reading> found = new ArrayList<>();
        for (int i = u.readings.size() - 1; i >= 0; i--) {
            Reading r = u.readings.get(i);
            if ((deviceType == null || r.deviceType == deviceType) && (itemType == null || r.itemType == itemType)
                    && (begin == null || r.time >= begin) && (end == null || r.time <= end)
                    && (at == null || r.time == at)) {
                found.add(r);
            }
        }
        found.sort(Comparator.comparingLong((Reading r) -> -r.time).thenComparingInt(r -> r.itemType));
        return found;
    }

    private static String day(long time) {
        return DAY.format(Instant.ofEpochSecond(time).atZone(ZoneId.systemDefault()));
    }

    private JSONObject row(Reading r) {
        Item item = item(r.deviceType, r.itemType);
        int compare = item.compare(r.value);
        JSONObject o = new JSONObject();
        o.put("deviceType", r.deviceType);
        o.put("itemType", r.itemType);
        o.put("itemName", item.name);
        o.put("value", r.value);
        o.put("minValue", item.min);
        o.put("maxValue", item.max);
        o.put("isNormal", compare == 0);
        o.put("status", compare == 0 ? "正常" : compare > 0 ? "偏高" : "偏低");
        o.put("suggest", compare == 0 ? "" : item.advice);
        o.put("createTime", r.time);
        return o;
    }

    /**
     * Grouped: for each day, newest first, all readings of that day's newest moment. Otherwise
     * the newest reading of each deviceType and itemType, oldest first, so that the newest comes last.
     */
    private JSONArray latest(List<Reading> readings, boolean group) {
        List<Reading> picked = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        long moment = -1;
        for (Reading r : readings) {
            if (group) {
                if (r.time != moment) {
                    if (!seen.add(day(r.time))) {
                        continue;
                    }
                    moment = r.time;
                }
            } else if (!seen.add(r.deviceType + "/" + r.itemType)) {
                continue;
            }
            picked.add(r);
        }
        if (!group) {
            picked.sort(Comparator.comparingLong(r -> r.time));
        }
        JSONArray rows = new JSONArray();
        for (Reading r : picked) {
            rows.add(row(r));
        }
        return rows;
    }

    /** Per day (newest first) and item: that day's highest and lowest value, createTime "yyyyMMdd". */
    private JSONArray dayLimits(List<Reading> readings) {
        Map<String, JSONObject> rows = new LinkedHashMap<>();
        for (Reading r : readings) {
            String day = day(r.time);
            String key = day + "/" + r.deviceType + "/" + r.itemType;
            JSONObject o = rows.get(key);
            if (o == null) {
                o = new JSONObject();
                o.put("deviceType", r.deviceType);
                o.put("itemType", r.itemType);
                o.put("itemName", item(r.deviceType, r.itemType).name);
                o.put("createTime", day);
                o.put("maxValue", r.value);
                o.put("minValue", r.value);
                rows.put(key, o);
            } else if (r.value.compareTo(o.getBigDecimal("maxValue")) > 0) {
                o.put("maxValue", r.value);
            } else if (r.value.compareTo(o.getBigDecimal("minValue")) < 0) {
                o.put("minValue", r.value);
            }
        }
        return new JSONArray(new ArrayList<>(rows.values()));
    }

    /** Readings newest first; grouped: an array of arrays, one per moment. */
    private JSONArray list(List<Reading> readings, boolean group) {
        JSONArray rows = new JSONArray();
        JSONArray moment = null;
        long time = -1;
        for (Reading r : readings) {
            if (!group) {
                rows.add(row(r));
                continue;
            }
            if (moment == null || r.time != time) {
                moment = new JSONArray();
                rows.add(moment);
                time = r.time;
            }
            moment.add(row(r));
        }
        return rows;
    }

    public static void main(String[] args) {
        HealthServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("HealthServer listening on " + server.url());
    }
}
