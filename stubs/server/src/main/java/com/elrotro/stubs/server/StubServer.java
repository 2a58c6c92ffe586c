package com.elrotro.stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrotro.mgarden.utils.netutils.ServerSetting;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * A plain stand-in for the product's servers, not a copy of them: one HTTP server on the JDK's
 * com.sun.net.httpserver that answers every path the apps call (store catalogue and downloads, launch,
 * banner and popup ads, the garden's account, class, video and story lists, coupons, menus, prizes,
 * level, action and share reports, version checks, and the study-record, progress, coin and portrait
 * uploads). Answers come from what the request sends and the small catalogue data.json beside this
 * class; users (by phone, with SMS code and password), tokens, levels, uploads and the fields of the
 * last request to each path are kept in memory until it stops. Download URLs point at placeholder
 * covers, packages and media that it builds on request under /download/. The route is the last path
 * segment, so the store's several prefixes (myt_file/, store_file/, app_file/, files/) and the sync
 * jobs' two forms (das/ and myt_das/, wheat/ and myt_wheat/) reach the same answer.
 * <p>
 * Start: {@code StubServer [port]} (default 8765) on 127.0.0.1; the apps reach it through the
 * setting {@link ServerSetting#PROPERTY}, e.g. {@code -Delrotro.server=http://127.0.0.1:8765/}.
 */
public class StubServer {
    static final int PAGE_SIZE = 10;
    static final long DAY = 24L * 60 * 60 * 1000;

    private final HttpServer http;
    private final JSONObject data;
    private final Map<String, Function<Request, Object>> routes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private final Map<String, User> usersByPhone = new HashMap<>();
    private final Map<String, User> usersByUid = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> shareOrders = new HashMap<>();
    private final List<Map<String, String>> reports = new ArrayList<>();
    private final Map<String, Map<String, String>> lastForms = new HashMap<>();
    private int nextUid = 10001;

    static class User {
        String uid, phone, password, token, alias = "", portrait = "";
        long birthday;
        int sex = -1;
        long coins;
        boolean couponTaken;
        byte[] portraitBytes;
        final Map<String, String> levels = new LinkedHashMap<>();
        final Map<String, Object> cls = new LinkedHashMap<>();
        final Map<String, Object> ch = new LinkedHashMap<>();
        final List<Object> studyLogs = new ArrayList<>();
    }

    /** One request: its form/query fields, uploaded files and the base URL it came in on. */
    static class Request {
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        String base;

        String get(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }

        int getInt(String key, int otherwise) {
            try {
                return Integer.parseInt(get(key).trim());
            } catch (NumberFormatException e) {
                return otherwise;
            }
        }
    }

    public StubServer(int port) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("data.json")) {
            data = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // store (myt_file/, store_file/, app_file/, files/) and garden ads, prize
        routes.put("gameAction_startScreen", this::launchAd);
        routes.put("gameAction_adScreen", this::banners);
        routes.put("gameAction_imgList", this::banners);
        routes.put("gameAction_bookList", this::bookList);
        routes.put("gameAction_getBookInfo", this::bookInfo);
        routes.put("gameAction_getDownLoadUrl", this::downloadUrl);
        routes.put("gameAction_apkList", this::apkList);
        routes.put("gameAction_typeList", this::typeList);
        routes.put("gameAction_checkVersion", this::storeVersion);
        routes.put("gameAction_getPopupWindow", this::prize);
        // myt_activity/
        routes.put("appAction_updateUserAction", r -> report("action", r, "uid", "actionId"));
        routes.put("appAction_appActivate", r -> report("activate", r, "diviceId", "app_channel"));
        routes.put(action(ServerSetting.CHECK_VERSION), this::gardenVersion);
        routes.put("couponAction_getBeginnerCoupon", this::coupon);
        routes.put("activityAction_shareActivity", this::share);
        routes.put("activityAction_shareActivitySuccess", this::shareSuccess);
        // myt_market/, elrotro_market/
        routes.put("userAction_updateUserLevel", this::updateLevel);
        routes.put("userAction_getDestopMenu", this::menus);
        routes.put(action(ServerSetting.SEND_VERIFY_CODE), this::sendCode);
        routes.put(action(ServerSetting.REGISTER), this::register);
        routes.put(action(ServerSetting.LOGIN), this::login);
        routes.put(action(ServerSetting.RESET_PASSWORD), this::resetPassword);
        routes.put(action(ServerSetting.UPDATE_USER_INFO), this::updateUserInfo);
        routes.put(action(ServerSetting.CLASS_LIST), this::classList);
        routes.put(action(ServerSetting.VIDEO_LIST), this::videoList);
        routes.put("clazzAction_getStoryClassListByType", this::storyList);
        // uploads: das/ or myt_das/, wheat/ or myt_wheat/, app_file/
        routes.put("gradeMarketAction_updateClassProgress", this::classProgress);
        routes.put("gradeMarketAction_uploadClassStudyLog", this::studyLog);
        routes.put("wheatAction_uploadMarketWheat", this::coins);
        routes.put("portraitAction_updateMarketPortrait", this::portrait);

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1 (port 0 picks a free one), as a test or the main method does. */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Stand-in server on " + server.baseUrl()
                + "  (apps: -D" + ServerSetting.PROPERTY + "=" + server.baseUrl() + ")");
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The code the SMS to this phone would carry (the stand-in prints it instead of sending it). */
    public synchronized String verifyCode(String phone) {
        return codes.get(phone);
    }

    /** The fields that the last request to this action (e.g. "gameAction_startScreen") sent. */
    public synchronized Map<String, String> lastForm(String action) {
        return lastForms.get(action);
    }

    static String action(String path) {
        String last = path.substring(path.lastIndexOf('/') + 1);
        return last.endsWith(".do") ? last.substring(0, last.length() - 3) : last;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + port()) + "/";
            if (path.startsWith("/download/")) {
                download(ex, path.substring("/download/".length()));
                return;
            }
            if (path.startsWith("/activity/")) {
                send(ex, 200, "text/html;charset=utf-8", activityPage(base, path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Function<Request, Object> route = path.endsWith(".do") ? routes.get(action(path)) : null;
            if (route == null) {
                send(ex, 404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Request request = parse(ex);
            request.base = base;
            Object answer;
            synchronized (this) {
                lastForms.put(action(path), request.params);
                answer = route.apply(request);
            }
            send(ex, 200, "application/json;charset=utf-8", JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- request parsing: query string, url-encoded form, multipart form ----

    private static Request parse(HttpExchange ex) throws IOException {
        Request r = new Request();
        decodeForm(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), r);
        } else {
            decodeForm(new String(body, StandardCharsets.UTF_8), r.params);
        }
        return r;
    }

    private static void decodeForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Request r) {
        // Latin-1 keeps each byte as one char, so file parts come back byte for byte.
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String headers = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            String name = headerValue(headers, "name");
            if (name == null) continue;
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (headerValue(headers, "filename") != null) {
                r.files.put(name, bytes);
            } else {
                r.params.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String headerValue(String headers, String key) {
        int i = headers.indexOf(" " + key + "=\"");
        if (i < 0) i = headers.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int start = i + key.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }

    // ---- answers ----

    static Map<String, Object> ok() {
        return answer(1, "成功");
    }

    static Map<String, Object> answer(int result, String description) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", result);
        m.put("description", description);
        return m;
    }

    /** The user the request's uid and token name, or null when they name none (answer -1: log in again). */
    private User user(Request r) {
        User u = usersByUid.get(r.get("uid"));
        return u != null && u.token != null && u.token.equals(r.get("token")) ? u : null;
    }

    static Map<String, Object> expired() {
        return answer(-1, "登录已过期，请重新登录");
    }

    static String file(Request r, String kind, String name) {
        return r.base + "download/" + kind + "/" + name;
    }

    static String cover(Request r, String name) {
        return file(r, "cover", name + ".png");
    }

    private Object launchAd(Request r) {
        JSONObject ad = data.getJSONObject("launchAd");
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("id", ad.get("id"));
        info.put("img_url", cover(r, ad.getString("img")));
        info.put("ad_url", ad.getString("ad_url"));
        info.put("open_mode", ad.get("open_mode"));
        info.put("status", 1);
        info.put("start_time", System.currentTimeMillis() - DAY);
        info.put("end_time", System.currentTimeMillis() + 30 * DAY);
        Map<String, Object> m = ok();
        m.put("info", info);
        return m;
    }

    private Object banners(Request r) {
        int type = r.getInt("type", 1);
        List<Object> list = new ArrayList<>();
        for (JSONObject b : data.getJSONArray("banners").toJavaList(JSONObject.class)) {
            if (b.getIntValue("type") != type) continue;
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", b.get("id"));
            item.put("img_url", cover(r, b.getString("img")));
            // a path (an activity page) is on this server
            item.put("ad_url", b.getString("ad_url").isEmpty() ? "" : r.base + b.getString("ad_url"));
            item.put("open_mode", b.get("open_mode"));
            item.put("interval_time", b.get("interval_time"));
            item.put("status", 1);
            item.put("start_time", System.currentTimeMillis() - DAY);
            item.put("end_time", System.currentTimeMillis() + 30 * DAY);
            list.add(item);
        }
        Map<String, Object> m = ok();
        m.put("banner_list", list);
        return m;
    }

    private List<JSONObject> ofType(String key, String typeId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : data.getJSONArray(key).toJavaList(JSONObject.class)) {
            if (typeId.isEmpty() || typeId.equals(o.getString("type_id"))) out.add(o);
        }
        return out;
    }

    private JSONObject byId(String key, String id) {
        for (JSONObject o : data.getJSONArray(key).toJavaList(JSONObject.class)) {
            if (o.getString("book_id").equals(id)) return o;
        }
        return null;
    }

    static <T> List<T> page(List<T> all, int page) {
        int from = Math.max(0, (page - 1) * PAGE_SIZE);
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    private Object bookList(Request r) {
        int page = r.getInt("currentPage", 1);
        List<Object> list = new ArrayList<>();
        for (JSONObject b : page(ofType("books", r.get("type_id")), page)) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("book_id", b.getString("book_id"));
            item.put("apk_name", b.getString("apk_name"));
            item.put("book_cover", cover(r, b.getString("book_id")));
            list.add(item);
        }
        Map<String, Object> m = ok();
        m.put("currentPage", page);
        m.put("book_list", list);
        return m;
    }

    private Object bookInfo(Request r) {
        JSONObject b = byId("books", r.get("book_id"));
        if (b == null) b = byId("apps", r.get("book_id"));
        if (b == null) return answer(0, "没有这本书");
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("book_cover", cover(r, b.getString("book_id")));
        info.put("book_name", b.getString("book_name"));
        info.put("grade", b.getFloatValue("grade"));
        info.put("content", b.getString("content"));
        info.put("free", b.getIntValue("free"));
        info.put("version", b.getIntValue("version"));
        info.put("pkg_name", b.getString("pkg_name"));
        info.put("price", b.getFloatValue("price"));
        Map<String, Object> m = ok();
        m.put("info", info);
        return m;
    }

    /** Free items only: this stand-in sells nothing, so a paid one stays unpaid. */
    private Object downloadUrl(Request r) {
        JSONObject b = byId("books", r.get("book_id"));
        if (b == null) b = byId("apps", r.get("book_id"));
        if (b == null) return answer(0, "没有这个应用");
        if (b.getIntValue("free") != 1) return answer(0, "未购买");
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("apk_url", file(r, "apk", b.getString("pkg_name") + ".apk"));
        Map<String, Object> m = ok();
        m.put("info", info);
        return m;
    }

    private Object apkList(Request r) {
        List<Object> list = new ArrayList<>();
        for (JSONObject a : page(ofType("apps", r.get("type_id")), r.getInt("currentPage", 1))) {
            Map<String, Object> item = new LinkedHashMap<>();
            for (String k : new String[]{"book_id", "book_name", "pkg_name", "apk_name", "version", "free", "price"}) {
                item.put(k, a.get(k));
            }
            item.put("apk_cover", cover(r, "apk" + a.getString("book_id")));
            item.put("book_cover", cover(r, a.getString("book_id")));
            list.add(item);
        }
        Map<String, Object> m = ok();
        m.put("currentPage", r.getInt("currentPage", 1));
        m.put("book_list", list);
        return m;
    }

    private Object typeList(Request r) {
        List<Object> list = new ArrayList<>();
        for (JSONObject a : ofType("apps", r.get("type_id"))) {
            // the more tab shows no price: its list holds the free apps
            if (a.getIntValue("free") != 1) continue;
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("name", a.getString("book_name"));
            item.put("content", a.getString("content"));
            item.put("img_url", cover(r, a.getString("book_id")));
            item.put("pkg_name", a.getString("pkg_name"));
            item.put("version", a.getIntValue("version"));
            item.put("url", file(r, "apk", a.getString("pkg_name") + ".apk"));
            list.add(item);
        }
        Map<String, Object> m = ok();
        m.put("list", list);
        return m;
    }

    private Object storeVersion(Request r) {
        JSONObject v = data.getJSONObject("versions").getJSONObject("store");
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("version", v.getIntValue("version"));
        info.put("url", file(r, "apk", v.getString("apk") + ".apk"));
        Map<String, Object> m = ok();
        m.put("info", info);
        return m;
    }

    private Object gardenVersion(Request r) {
        JSONObject v = data.getJSONObject("versions").getJSONObject("garden");
        Map<String, Object> m = ok();
        m.put("version", v.getIntValue("version"));
        m.put("forceUpdate", v.getIntValue("forceUpdate"));
        m.put("content", v.getString("content"));
        m.put("url", file(r, "apk", v.getString("apk") + ".apk"));
        return m;
    }

    private Object prize(Request r) {
        if (user(r) == null) return expired();
        JSONObject p = data.getJSONObject("prize");
        Map<String, Object> m = ok();
        m.put("activityId", p.getString("activityId"));
        m.put("openMode", p.getIntValue("openMode"));
        m.put("imgUrl", cover(r, p.getString("img")));
        return m;
    }

    private Object report(String kind, Request r, String... keys) {
        Map<String, String> row = new LinkedHashMap<>();
        row.put("kind", kind);
        for (String k : keys) row.put(k, r.get(k));
        reports.add(row);
        return ok();
    }

    /** The beginner coupon is handed out once per user; later answers say it was taken (isGet 1). */
    private Object coupon(Request r) {
        User u = user(r);
        if (u == null) return expired();
        JSONObject c = data.getJSONObject("coupon");
        Map<String, Object> coupon = new LinkedHashMap<>();
        coupon.put("id", c.get("id"));
        coupon.put("img_url", cover(r, c.getString("img")));
        coupon.put("isGet", u.couponTaken ? 1 : 0);
        coupon.put("start_time", System.currentTimeMillis() - DAY);
        coupon.put("end_time", 0);
        u.couponTaken = true;
        Map<String, Object> m = ok();
        m.put("coupon", coupon);
        return m;
    }

    /** A new share order of this user (may be empty) and activity; its id. */
    private String shareOrder(String uid, String activityId) {
        String orderId = UUID.randomUUID().toString().replace("-", "");
        shareOrders.put(orderId, uid + "/" + activityId);
        return orderId;
    }

    private Object share(Request r) {
        String orderId = shareOrder(r.get("Uid"), r.get("activityId"));
        Map<String, Object> m = ok();
        m.put("orderId", orderId);
        m.put("shareType", "1");
        return m;
    }

    /**
     * An activity's page (/activity/ID.html, where ads of open mode 1 link): one share link in the
     * form the app's ShareActivity reads, with a new share order that a share success reports.
     */
    private synchronized String activityPage(String base, String path) {
        String id = path.substring("/activity/".length()).replace(".html", "");
        String link = "intent://com.elrotro.pay?title=" + enc("活动 " + id) + "&content=" + enc("一起来学习")
                + "&image=" + enc(base + "download/cover/activity" + id + ".png") + "&shareUrl=" + enc(base + path.substring(1))
                + "&activityId=" + enc(id) + "&orderId=" + shareOrder("", id);
        return "<html><body><a href=\"" + link + "\">分享</a></body></html>";
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private Object shareSuccess(Request r) {
        if (user(r) == null) return expired();
        if (!shareOrders.containsKey(r.get("orderId"))) return answer(0, "没有这个分享");
        return report("share", r, "uid", "orderId");
    }

    private Object updateLevel(Request r) {
        User u = user(r);
        if (u == null) return expired();
        if (r.get("classType").isEmpty() || r.get("level").isEmpty()) return answer(0, "缺少参数");
        u.levels.put(r.get("classType"), r.get("level"));
        return ok();
    }

    private Object menus(Request r) {
        List<Object> list = new ArrayList<>();
        for (JSONObject o : data.getJSONArray("menus").toJavaList(JSONObject.class)) {
            Map<String, Object> item = new LinkedHashMap<>(o);
            item.remove("icon");
            item.put("iconUrl", cover(r, o.getString("icon")));
            list.add(item);
        }
        Map<String, Object> m = ok();
        m.put("list", list);
        return m;
    }

    // ---- account ----

    private Object sendCode(Request r) {
        String phone = r.get("phone");
        if (phone.isEmpty()) return answer(0, "请输入手机号");
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return ok();
    }

    private boolean takeCode(Request r) {
        String code = codes.get(r.get("phone"));
        if (code == null || !code.equals(r.get("code"))) return false;
        codes.remove(r.get("phone"));
        return true;
    }

    private Object register(Request r) {
        String phone = r.get("phone");
        if (phone.isEmpty() || r.get("password").isEmpty()) return answer(0, "手机号和密码不能为空");
        if (usersByPhone.containsKey(phone)) return answer(0, "该手机号已注册");
        if (!takeCode(r)) return answer(0, "验证码错误");
        User u = new User();
        u.uid = String.valueOf(nextUid++);
        u.phone = phone;
        u.password = r.get("password");
        usersByPhone.put(phone, u);
        usersByUid.put(u.uid, u);
        return answer(1, "注册成功");
    }

    private Object login(Request r) {
        User u = usersByPhone.get(r.get("phone"));
        if (u == null || !u.password.equals(r.get("password"))) return answer(0, "手机号或密码错误");
        u.token = UUID.randomUUID().toString().replace("-", "");
        Map<String, Object> m = answer(1, "登录成功");
        m.put("info", info(u));
        m.put("cls", new ArrayList<>(u.cls.values()));
        m.put("ch", new ArrayList<>(u.ch.values()));
        List<Object> levels = new ArrayList<>();
        for (Map.Entry<String, String> e : u.levels.entrySet()) {
            Map<String, String> level = new LinkedHashMap<>();
            level.put("class_type", e.getKey());
            level.put("level", e.getValue());
            levels.add(level);
        }
        m.put("level", levels);
        return m;
    }

    static Map<String, Object> info(User u) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("uid", u.uid);
        info.put("token", u.token);
        info.put("phone", u.phone);
        info.put("alias", u.alias);
        info.put("birthday", u.birthday);
        info.put("sex", u.sex);
        info.put("headPortraitUrl", u.portrait);
        info.put("coin_total", u.coins);
        return info;
    }

    private Object resetPassword(Request r) {
        User u = usersByPhone.get(r.get("phone"));
        if (u == null) return answer(0, "该手机号未注册");
        if (r.get("password").isEmpty()) return answer(0, "密码不能为空");
        if (!takeCode(r)) return answer(0, "验证码错误");
        u.password = r.get("password");
        u.token = null;
        return answer(1, "密码已重置");
    }

    private Object updateUserInfo(Request r) {
        User u = user(r);
        if (u == null) return expired();
        u.alias = r.get("nickname");
        try {
            u.birthday = Long.parseLong(r.get("birthday"));
        } catch (NumberFormatException ignored) {
            u.birthday = 0;
        }
        u.sex = r.getInt("sex", u.sex);
        Map<String, Object> m = ok();
        m.put("info", info(u));
        return m;
    }

    // ---- class, video and story lists ----

    /** The local list the app sends ([{class_id, dex_version, zip_version | version}]) by class_id. */
    static Map<String, JSONObject> local(Request r) {
        Map<String, JSONObject> out = new HashMap<>();
        String json = r.get("localList");
        if (json.isEmpty()) return out;
        try {
            for (JSONObject o : JSONArray.parseArray(json).toJavaList(JSONObject.class)) {
                out.put(o.getString("class_id"), o);
            }
        } catch (RuntimeException ignored) {
            // an unreadable list counts as nothing installed
        }
        return out;
    }

    static String lastSegment(String pkg) {
        return pkg.substring(pkg.lastIndexOf('.') + 1);
    }

    /** Flags tell what to fetch: nothing installed (or no local entry) means the whole zip. */
    static void flags(Map<String, Object> item, JSONObject local, String dexVersion, String zipVersion) {
        boolean zip = local == null || !zipVersion.equals(local.getString("zip_version"));
        boolean dex = local == null || !dexVersion.equals(local.getString("dex_version"));
        item.put("zip_update", zip ? 1 : 0);
        item.put("dex_update", dex ? 1 : 0);
    }

    private Map<String, Object> pageOf(List<Object> list, int page, int total) {
        Map<String, Object> m = ok();
        Map<String, Object> pageInfo = new LinkedHashMap<>();
        pageInfo.put("currentPage", page);
        pageInfo.put("hasNextPage", page * PAGE_SIZE < total);
        m.put("page", pageInfo);
        m.put("list", list);
        return m;
    }

    private List<JSONObject> ofClassType(String key, String classType) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : data.getJSONArray(key).toJavaList(JSONObject.class)) {
            if (classType.equals(o.getString("class_type"))) out.add(o);
        }
        return out;
    }

    private Object classList(Request r) {
        if (user(r) == null) return expired();
        Map<String, JSONObject> local = local(r);
        int page = r.getInt("currentPage", 1);
        List<JSONObject> all = ofClassType("lessons", r.get("class_type"));
        List<Object> list = new ArrayList<>();
        for (JSONObject l : page(all, page)) {
            String id = lastSegment(l.getString("pkg_name"));
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("class_id", id);
            item.put("pkg_name", l.getString("pkg_name"));
            item.put("is_pay", l.getIntValue("is_pay"));
            item.put("dex_version", l.getString("dex_version"));
            item.put("zip_version", l.getString("zip_version"));
            item.put("dex_url", file(r, "lesson", id + ".dex"));
            item.put("zip_url", file(r, "lesson", id + ".zip"));
            flags(item, local.get(id), l.getString("dex_version"), l.getString("zip_version"));
            list.add(item);
        }
        JSONObject c = data.getJSONObject("common");
        Map<String, Object> common = new LinkedHashMap<>();
        common.put("class_id", "common");
        common.put("dex_version", c.getString("dex_version"));
        common.put("zip_version", c.getString("zip_version"));
        common.put("dex_url", file(r, "lesson", "common.dex"));
        common.put("zip_url", file(r, "lesson", "common.zip"));
        flags(common, local.get("common"), c.getString("dex_version"), c.getString("zip_version"));
        Map<String, Object> m = pageOf(list, page, all.size());
        m.put("common", List.of(common));
        m.put("classLockInfo", "");
        return m;
    }

    private Object videoList(Request r) {
        if (user(r) == null) return expired();
        Map<String, JSONObject> local = local(r);
        int page = r.getInt("currentPage", 1);
        List<JSONObject> all = ofClassType("videos", r.get("class_type"));
        List<Object> list = new ArrayList<>();
        for (JSONObject v : page(all, page)) {
            String id = lastSegment(v.getString("pkg_name"));
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("class_id", id);
            item.put("pkg_name", v.getString("pkg_name"));
            item.put("class_name", v.getString("class_name"));
            item.put("is_pay", v.getIntValue("is_pay"));
            item.put("version", v.getIntValue("version"));
            item.put("url", file(r, "video", id + ".mp4"));
            item.put("class_cover", cover(r, id));
            JSONObject mine = local.get(id);
            item.put("update", mine != null && mine.getIntValue("version") < v.getIntValue("version") ? 1 : 0);
            list.add(item);
        }
        return pageOf(list, page, all.size());
    }

    private Object storyList(Request r) {
        if (user(r) == null) return expired();
        List<Object> list = new ArrayList<>();
        if ("42".equals(r.get("class_type"))) {
            for (JSONObject s : data.getJSONArray("stories").toJavaList(JSONObject.class)) {
                if (s.getIntValue("phase") != r.getInt("phase", 1)) continue;
                String id = s.getString("id");
                Map<String, Object> t = new LinkedHashMap<>();
                t.put("id", id);
                t.put("class_id", id);
                t.put("name", s.getString("name"));
                t.put("class_name", s.getString("name"));
                t.put("description", s.getString("description"));
                t.put("is_pay", s.getIntValue("is_pay"));
                t.put("url", file(r, "story", id + ".mp3"));
                t.put("lessions", s.getString("lessions"));
                t.put("class_cover", cover(r, id));
                t.put("update", 0);
                t.put("update_time", System.currentTimeMillis());
                t.put("pkg_name", "com.elrotro.story." + id);
                t.put("play_type", s.getString("play_type"));
                t.put("version", s.getIntValue("version"));
                list.add(t);
            }
        }
        Map<String, Object> m = ok();
        m.put("list", list);
        return m;
    }

    // ---- uploads ----

    private static JSONObject uploaded(Request r) {
        try {
            return JSON.parseObject(r.get("data"));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static List<JSONObject> rows(JSONObject data, String key) {
        JSONArray a = data.getJSONArray(key);
        return a == null ? new ArrayList<>() : a.toJavaList(JSONObject.class);
    }

    private Object classProgress(Request r) {
        User u = user(r);
        if (u == null) return expired();
        JSONObject d = uploaded(r);
        if (d == null) return answer(0, "数据格式错误");
        for (JSONObject row : rows(d, "cls")) u.cls.put(row.getString("u_cls_id"), row);
        for (JSONObject row : rows(d, "ch")) u.ch.put(row.getString("u_cls_id") + "/" + row.getString("u_ch_id"), row);
        return ok();
    }

    private Object studyLog(Request r) {
        User u = user(r);
        if (u == null) return expired();
        JSONObject d = uploaded(r);
        if (d == null) return answer(0, "数据格式错误");
        for (String key : new String[]{"cls", "ch", "errs"}) u.studyLogs.addAll(rows(d, key));
        return ok();
    }

    private Object coins(Request r) {
        User u = user(r);
        if (u == null) return expired();
        JSONObject d = uploaded(r);
        if (d == null) return answer(0, "数据格式错误");
        for (JSONObject row : rows(d, "cls_coin")) u.coins += row.getLongValue("u_ch_coin");
        Map<String, Object> m = ok();
        m.put("coin_total", u.coins);
        return m;
    }

    private Object portrait(Request r) {
        User u = user(r);
        if (u == null) return expired();
        byte[] image = r.files.get("headPortrait");
        if (image == null || image.length == 0) return answer(0, "没有头像文件");
        u.portraitBytes = image;
        u.portrait = file(r, "portrait", u.uid + ".jpg");
        Map<String, Object> m = ok();
        m.put("headPortraitUrl", u.portrait);
        return m;
    }

    // ---- placeholder files ----

    private void download(HttpExchange ex, String path) throws IOException {
        int slash = path.indexOf('/');
        String kind = slash < 0 ? "" : path.substring(0, slash);
        String name = path.substring(slash + 1);
        String stem = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        byte[] body;
        switch (kind) {
            case "cover":
                body = png(stem);
                break;
            case "apk":
                body = zip("placeholder.txt", "placeholder package " + stem);
                break;
            case "lesson":
                body = name.endsWith(".zip") ? zip(stem + ".dex", "placeholder dex " + stem)
                        : ("placeholder dex " + stem).getBytes(StandardCharsets.UTF_8);
                break;
            case "video":
            case "story":
                body = ("placeholder media " + stem).getBytes(StandardCharsets.UTF_8);
                break;
            case "portrait":
                synchronized (this) {
                    User u = usersByUid.get(stem);
                    body = u == null ? null : u.portraitBytes;
                }
                break;
            default:
                body = null;
        }
        if (body == null) {
            send(ex, 404, "text/plain", ("no such file: " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        // A download that resumes asks for "bytes=N-" and gets the rest.
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            int from = Integer.parseInt(range.substring(6, range.length() - 1));
            if (from > 0 && from < body.length) {
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
                byte[] rest = new byte[body.length - from];
                System.arraycopy(body, from, rest, 0, rest.length);
                send(ex, 206, "application/octet-stream", rest);
                return;
            }
            if (from >= body.length) {
                // as HTTP servers answer a range past the end
                ex.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
                send(ex, 416, "text/plain", "range not satisfiable".getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        send(ex, 200, name.endsWith(".png") ? "image/png" : "application/octet-stream", body);
    }

    /** A small solid square whose colour follows the name, so covers tell apart. */
    static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.85f);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static byte[] zip(String entry, String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }
}
