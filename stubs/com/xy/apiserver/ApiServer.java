// Stand-in for the game platform's API server (the "sdkv2" endpoints, the h5 reports and the game
// page it hands out), which cannot be had: a small in-memory server on a loopback port that speaks
// the app's wire format so the SDK's code can run against it.
//
// Request: GET <path>?ts=<seconds>&p=<hex AES/CBC of the plain query>&etype=android, key APP_SECRET
// and IV seed ts, where a key or seed that is not 16 long becomes chars 8..23 of its lower-case MD5.
// Answer: {"errno":"200","msg":..,"result":{"o":<hex AES of the JSON bean>,"t":<IV seed>}}; any
// other errno is a failure whose msg the app shows. A request without p is answered in plain JSON.
package com.xy.apiserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ApiServer {

    /** The secret the app's StringUtils.APP_SECRET holds. */
    public static final String APP_SECRET = "YOUR_APP_SECRET";
    static final long CODE_LIFETIME_MS = 5 * 60 * 1000;
    static final String[][] GIFTS = {
            // giftId, giftName, giftContent, is_mobile_cdk
            {"1", "新手礼包", "金币x1000，体力x50", "0"},
            {"2", "绑定手机礼包", "钻石x100", "1"},
            {"3", "每日礼包", "金币x200", "0"}};

    private static final class Account {
        String uid, account, password = "", mobile = "", islogin = "0", ismodify = "0";
        String realname = "", realcard = "", ischild = "0", autotoken, verify = "0";
        boolean pwdResetAllowed;
        final Map<String, String> gifts = new LinkedHashMap<>();
    }

    private static final class Code {
        String mobile, type, code, verifyId;
        long expires;
        boolean verified;
    }

    static final class Failure extends Exception {
        final String errno;

        Failure(String errno, String msg) {
            super(msg);
            this.errno = errno;
        }
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> tokens = new LinkedHashMap<>();
    private final List<Code> codes = new ArrayList<>();
    private final Map<String, String> lastCodes = new LinkedHashMap<>();
    private final List<String> reports = new ArrayList<>();
    private final Map<String, Object> overrides = new LinkedHashMap<>();
    private final byte[] updateApk = "stand-in SDK update package".getBytes(StandardCharsets.UTF_8);
    private final byte[] gameApk = "stand-in game package".getBytes(StandardCharsets.UTF_8);
    private int nextUid = 10001;
    private boolean realNameRequired;
    private HttpServer http;

    /** Starts a server on 127.0.0.1:port (0 picks a free port). */
    public static ApiServer start(int port) throws IOException {
        ApiServer server = new ApiServer();
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The last SMS code "sent" to this phone, or null. */
    public synchronized String smsCode(String mobile) {
        return lastCodes.get(mobile);
    }

    /** The platform's rule that an account without real name verifies it before it may log in (off by default). */
    public synchronized void requireRealName(boolean required) {
        realNameRequired = required;
    }

    /** The reports received so far (events, heartbeats, reglog, paylog, roles), each as "path plain-query". */
    public synchronized List<String> reports() {
        return new ArrayList<>(reports);
    }

    /**
     * Test switch: the account's logins answer with this second-verification status ("0", the
     * default, asks for none); the token app's code for it is kept as smsCode(account).
     */
    public synchronized void verification(String account, String status) {
        accounts.get(account).verify = status;
    }

    /** For tests: sdkConfig and sdkSettings answer value for key instead of their default. */
    public synchronized ApiServer set(String key, Object value) {
        overrides.put(key, value);
        return this;
    }

    /** The MD5 (lower-case hex) of a file under /files/. */
    public String fileMd5(String name) {
        return hex(md5(file(name)));
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/files/") && file(path.substring(7)) != null) {
                send(exchange, 200, "application/vnd.android.package-archive", file(path.substring(7)));
            } else if (path.equals("/game/index.html")) {
                send(exchange, 200, "text/html; charset=utf-8", gamePage().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/page/")) {
                String page = "<html><body><h3>" + path.substring(6) + "</h3><p>Stand-in page.</p></body></html>";
                send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            } else {
                String json = answer(path, exchange.getRequestURI().getRawQuery());
                send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private byte[] file(String name) {
        return "sdk-update.apk".equals(name) ? updateApk : "game.apk".equals(name) ? gameApk
                : "promo.png".equals(name) ? promoPng() : null;
    }

    /** A plain promo picture: one orange panel. */
    private static byte[] promoPng() {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(300, 400, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new java.awt.Color(0xFF6A1A));
        g.fillRect(0, 0, 300, 400);
        g.dispose();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private String gamePage() {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Game</title></head><body>"
                + "<h3>Stand-in game</h3><p id=\"user\"></p>"
                + "<a href=\"" + baseUrl() + "/files/game.apk\">下载游戏</a>"
                + "<script>var q=new URLSearchParams(location.search);"
                + "document.getElementById('user').textContent='uid '+q.get('native_uid');</script>"
                + "</body></html>";
    }

    // ---- protocol ----

    synchronized String answer(String path, String rawQuery) {
        Map<String, String> query = parse(rawQuery);
        boolean encrypted = query.containsKey("p");
        Map<String, Object> reply = new LinkedHashMap<>();
        try {
            Map<String, String> params = query;
            if (encrypted) {
                String plain = decrypt(query.get("p"), APP_SECRET, query.get("ts"));
                if (plain == null) {
                    throw new Failure("400", "参数错误");
                }
                params = parse(plain);
            }
            if (path.equals("/h5/account/webadloginn")) {
                return webAdLogin(params);
            }
            Object bean = route(path, params);
            reply.put("errno", "200");
            reply.put("msg", bean instanceof Map && ((Map<?, ?>) bean).containsKey("msg") ? ((Map<?, ?>) bean).get("msg") : "成功");
            if (bean != null) {
                if (encrypted) {
                    String t = String.valueOf(System.currentTimeMillis() / 1000);
                    Map<String, String> result = new LinkedHashMap<>();
                    result.put("o", encrypt(gson.toJson(bean), APP_SECRET, t));
                    result.put("t", t);
                    reply.put("result", result);
                } else {
                    reply.put("result", bean);
                }
            }
        } catch (Failure f) {
            reply.put("errno", f.errno);
            reply.put("msg", f.getMessage());
        }
        return gson.toJson(reply);
    }

    private Object route(String path, Map<String, String> p) throws Failure {
        switch (path) {
            case "/sdkv2/sdkinit/sdkConfig":
                return sdkConfig();
            case "/sdkv2/sdkinit/sdkSettings":
                return sdkSettings();
            case "/sdkv2/sdkinit/checkUpdate":
                return bean("version", "13.38", "downloadUrl", baseUrl() + "/files/sdk-update.apk",
                        "fileMd5", fileMd5("sdk-update.apk"));
            case "/sdkv2/account/getRegAccount":
                return regAccount(p);
            case "/sdkv2/account/register":
                return register(first(p, "account", "username"), first(p, "password", "onekeypass"));
            case "/sdkv2/account/login":
                return login(first(p, "account", "onekeyname"), first(p, "password", "onekeypass"));
            case "/sdkv2/account/mobileLogin":
                return mobileLogin(p);
            case "/sdkv2/account/autoMobileLogin":
                return autoMobileLogin(p);
            case "/sdkv2/account/secureLogin":
                return secureLogin(p);
            case "/sdkv2/account/sendMobileCode":
                return sendMobileCode(p);
            case "/sdkv2/profile/getUserStatus":
                return userStatus(user(p));
            case "/sdkv2/profile/bindMobile":
            case "/sdkv2/profile/changeMobile":
                return bindMobile(p, path.endsWith("changeMobile") ? "5" : "4");
            case "/sdkv2/profile/verifyCode":
                return verifyCode(p);
            case "/sdkv2/profile/upgradeAccount":
                return upgradeAccount(p);
            case "/sdkv2/profile/verifyPwd":
                return verifyPwd(p);
            case "/sdkv2/profile/pwdEdit":
                return pwdEdit(p);
            case "/sdkv2/profile/getUserMobile":
                return userMobile(p);
            case "/sdkv2/profile/authCode":
                return authCode(p);
            case "/sdkv2/profile/pwdSet":
                return pwdSet(p);
            case "/sdkv2/profile/userVerified":
                return userVerified(p);
            case "/sdkv2/cdk/getGiftList":
                return giftList(user(p));
            case "/sdkv2/cdk/receiveGift":
                return receiveGift(user(p), p.get("giftId"));
            case "/sdkv2/cdk/giftReceiveList":
                return receivedGifts(user(p));
            case "/xyapi/autoLogin/getAuthUserInfo":
                return oneClickLogin(p);
            case "/sdkv2/account/heartbeat":
                reports.add(path + " " + join(p));
                return bean("usertype", 0);
            case "/sdkv2/role/createRole":
                user(p);
            case "/sdkv2/report/event":
            case "/h5/api/reglog":
            case "/h5/api/paylog":
                reports.add(path + " " + join(p));
                return null;
            default:
                throw new Failure("404", "接口不存在: " + path);
        }
    }

    // ---- endpoints ----

    private Object sdkConfig() {
        Map<String, Object> config = bean("playurl", baseUrl() + "/game/index.html", "notice", "", "noticetitle", "");
        for (String key : new String[]{"tappid", "tappname", "ucappid", "ucappname", "gdtappid", "gdtappname",
                "kappid", "kappname", "tyappid", "tyappkey", "baiduappid", "baiduappname", "baidusosoappid",
                "baidusosoappname", "dingxiangappid"}) {
            config.put(key, "");
        }
        config.putAll(overrides);
        return config;
    }

    private Object sdkSettings() {
        String pages = baseUrl() + "/page/";
        Map<String, Object> settings = bean("XYTheme", "default", "publicity_show", "0", "autologin", "0",
                "ball_show", "1", "agreementSet", "1", "notice_show", "0", "notice_url", pages + "notice.html",
                "notice_content", "", "game_age_notice", "12", "pay_smz", "1", "logoIconSet", "",
                "floatIconSet", "", "adPic", "", "adUrl", "", "agreementUrl", pages + "agreement.html",
                "privacyUrl", pages + "privacy.html", "serviceUrl", pages + "service.html",
                "fcmurl", pages + "fcm.html", "vAppResetPwd", "0", "nonage_limit_pay", "0", "config_id", "1");
        settings.put("trigger", Collections.emptyList());
        settings.put("floatSwitchSet", Arrays.asList("1", "2", "3", "4", "5"));
        settings.putAll(overrides);
        return settings;
    }

    private Object regAccount(Map<String, String> p) {
        String name;
        do {
            name = "xy" + (100000 + random.nextInt(900000));
        } while (accounts.containsKey(name));
        StringBuilder chars = new StringBuilder();
        while (chars.length() < 8) {
            chars.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(random.nextInt(31)));
        }
        String password = chars.toString();
        if ("1".equals(p.get("isonekeyusername"))) {
            Account a = create(name, password);
            a.ismodify = "1";
            return bean("status", "0", "onekeyusername", name, "onekeypassword", password, "account", name,
                    "password", password);
        }
        return bean("status", "0", "account", name, "password", password);
    }

    private Object register(String name, String password) throws Failure {
        if (empty(name) || empty(password)) {
            throw new Failure("400", "请输入账号和密码");
        }
        if (!name.matches("[A-Za-z0-9_]{4,20}")) {
            throw new Failure("400", "账号需为4-20位字母、数字或下划线");
        }
        if (accounts.containsKey(name)) {
            throw new Failure("400", "该账号已被注册");
        }
        return userInfo(create(name, password), "1");
    }

    private Object login(String name, String password) throws Failure {
        Account a = accounts.get(name);
        if (a == null) {
            throw new Failure("400", "账号不存在");
        }
        if (empty(password) || !password.equals(a.password)) {
            throw new Failure("400", "密码错误");
        }
        return userInfo(a, "0");
    }

    private Object mobileLogin(Map<String, String> p) throws Failure {
        String mobile = p.get("mobile");
        if (empty(p.get("code")) && empty(p.get("token"))) {
            return sendCode(mobile, "1");
        }
        check(mobile, "1", p.get("code"));
        Account a = byMobile(mobile);
        String isreg = "0";
        if (a == null) {
            a = create(mobile, "");
            a.mobile = mobile;
            a.islogin = "1";
            a.ismodify = "1";
            isreg = "1";
        }
        return userInfo(a, isreg);
    }

    private Object autoMobileLogin(Map<String, String> p) throws Failure {
        Account a = byMobile(p.get("mobile"));
        String token = p.get("token");
        if (a == null || empty(token) || !(token.equals(a.autotoken) || a == tokens.get(token))) {
            throw new Failure("400", "登录已过期，请重新登录");
        }
        return userInfo(a, "0");
    }

    private Object secureLogin(Map<String, String> p) throws Failure {
        Account a = tokens.get(p.get("password"));
        if (a == null || !a.account.equals(p.get("account"))) {
            throw new Failure("401", "登录已失效，请重新登录");
        }
        Code c = byVerifyId(p.get("verifyId"));
        if (c == null || !c.code.equals(p.get("code"))) {
            throw new Failure("400", "动态密码错误");
        }
        return bean("status", "0", "token", newToken(a), "verifyId", c.verifyId);
    }

    private Object sendMobileCode(Map<String, String> p) throws Failure {
        String mobile = p.get("mobile");
        String type = empty(p.get("type")) ? "2" : p.get("type");
        if (!empty(p.get("code"))) {
            Code c = check(mobile, type, p.get("code"));
            Account a = accounts.get(p.get("account"));
            if (a != null && mobile.equals(a.mobile)) {
                a.pwdResetAllowed = true;
            }
            return bean("status", "0", "verifyId", c.verifyId);
        }
        if ("4".equals(type) && byMobile(mobile) != null) {
            throw new Failure("400", "该手机号已绑定其他账号");
        }
        return sendCode(mobile, type);
    }

    private Object bindMobile(Map<String, String> p, String type) throws Failure {
        Account a = user(p);
        String mobile = p.get("mobile");
        check(mobile, type, p.get("code"));
        Account holder = byMobile(mobile);
        if (holder != null && holder != a) {
            throw new Failure("400", "该手机号已绑定其他账号");
        }
        a.mobile = mobile;
        a.islogin = "1";
        return bean("status", "0", "islogin", a.islogin, "verifyId", p.get("verifyId"));
    }

    private Object verifyCode(Map<String, String> p) throws Failure {
        Account a = user(p);
        Code c = check(p.get("mobile"), p.get("type"), p.get("verifyToken"));
        if (!c.mobile.equals(a.mobile)) {
            throw new Failure("400", "手机号与绑定手机不一致");
        }
        // kept, verified, for the pwdEdit that names its verifyId
        c.verified = true;
        codes.add(c);
        return bean("status", "0", "verifyId", c.verifyId);
    }

    private Object upgradeAccount(Map<String, String> p) throws Failure {
        Account a = user(p);
        String name = p.get("newAccount");
        if (!"1".equals(a.ismodify)) {
            throw new Failure("400", "该账号不能修改用户名");
        }
        if (empty(name) || !name.matches("[A-Za-z0-9_]{4,20}")) {
            throw new Failure("400", "用户名需为4-20位字母、数字或下划线");
        }
        if (accounts.containsKey(name)) {
            throw new Failure("400", "该用户名已被使用");
        }
        accounts.remove(a.account);
        a.account = name;
        a.ismodify = "0";
        accounts.put(name, a);
        return bean("status", "0", "account", name);
    }

    private Object verifyPwd(Map<String, String> p) throws Failure {
        Account a = user(p);
        if (empty(a.password) || !a.password.equals(p.get("password"))) {
            throw new Failure("400", "密码错误");
        }
        Code c = newCode(a.mobile, "2");
        c.verified = true;
        return bean("status", "0", "verifyId", c.verifyId);
    }

    private Object pwdEdit(Map<String, String> p) throws Failure {
        Account a = user(p);
        Code c = byVerifyId(p.get("verifyId"));
        if (c == null || !c.verified || !c.mobile.equals(a.mobile)) {
            throw new Failure("400", "请先完成身份验证");
        }
        setPassword(a, p.get("password"));
        codes.remove(c);
        return bean("status", "0", "access_token", p.get("token"));
    }

    private Object userMobile(Map<String, String> p) throws Failure {
        Account a = accounts.get(p.get("account"));
        if (a == null) {
            throw new Failure("400", "账号不存在");
        }
        if (empty(a.mobile)) {
            throw new Failure("204", "该账号未绑定手机");
        }
        return bean("status", "0", "mobile", a.mobile, "isUpgrade", "1".equals(a.ismodify) ? "0" : "1");
    }

    private Object authCode(Map<String, String> p) throws Failure {
        Account a = accounts.get(p.get("account"));
        if (a == null) {
            throw new Failure("400", "账号不存在");
        }
        if (!a.mobile.equals(p.get("mobile"))) {
            throw new Failure("400", "手机号与绑定手机不一致");
        }
        Code c = check(p.get("mobile"), "2", p.get("code"));
        a.pwdResetAllowed = true;
        return bean("status", "0", "verifyId", c.verifyId);
    }

    private Object pwdSet(Map<String, String> p) throws Failure {
        Account a = accounts.get(p.get("account"));
        if (a == null) {
            throw new Failure("400", "账号不存在");
        }
        if (!a.pwdResetAllowed) {
            throw new Failure("400", "请先验证手机");
        }
        setPassword(a, p.get("password"));
        a.pwdResetAllowed = false;
        return bean("status", "0");
    }

    private Object userVerified(Map<String, String> p) throws Failure {
        Account a = user(p);
        String name = p.get("name");
        String card = p.get("idNumber");
        if (empty(name)) {
            throw new Failure("400", "请输入真实姓名");
        }
        if (card == null || !card.matches("\\d{17}[\\dXx]")) {
            throw new Failure("400", "身份证号码格式错误");
        }
        int born = Integer.parseInt(card.substring(6, 14));
        int today = Integer.parseInt(new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()));
        a.realname = name;
        a.realcard = card;
        a.ischild = today - born < 180000 ? "1" : "0";
        // The stand-in keeps no holiday calendar: a minor is always outside the hours minors may play.
        boolean minor = "1".equals(a.ischild);
        Map<String, Object> order = bean("status", "0", "tip", minor ? "未成年人仅可在周五、周六、周日和法定节假日每日20时至21时进入游戏" : "");
        order.put("unsmzLimitLogin", 0);
        order.put("playLimit", minor ? 1 : 0);
        order.put("timeLimit", 0);
        return order;
    }

    private Object giftList(Account a) {
        List<Object> list = new ArrayList<>();
        for (String[] g : GIFTS) {
            Map<String, Object> gift = bean("giftId", g[0], "sid", "1", "gameName", "Stand-in game", "giftName", g[1],
                    "giftContent", g[2], "icon", "");
            gift.put("is_mobile_cdk", Integer.parseInt(g[3]));
            list.add(gift);
        }
        return Collections.singletonMap("list", list);
    }

    private Object receiveGift(Account a, String giftId) throws Failure {
        String[] gift = gift(giftId);
        if (gift == null) {
            throw new Failure("400", "礼包不存在");
        }
        if ("1".equals(gift[3]) && empty(a.mobile)) {
            throw new Failure("400", "请先绑定手机");
        }
        if (a.gifts.containsKey(giftId)) {
            throw new Failure("400", "已领取过该礼包");
        }
        a.gifts.put(giftId, "XY" + Integer.toString(100000 + random.nextInt(900000), 36).toUpperCase());
        Map<String, Object> reply = bean("msg", "领取成功");
        reply.put("status", 0);
        return reply;
    }

    private Object receivedGifts(Account a) {
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, String> e : a.gifts.entrySet()) {
            String[] g = gift(e.getKey());
            list.add(bean("giftId", g[0], "gameName", "Stand-in game", "giftName", g[1], "giftCode", e.getValue(),
                    "giftContent", g[2], "giftIcon", ""));
        }
        return Collections.singletonMap("list", list);
    }

    /** One-click login: the carrier's number for an access code is the stand-in number 13800138000. */
    private Object oneClickLogin(Map<String, String> p) throws Failure {
        if (empty(p.get("accessCode")) || empty(p.get("authCode"))) {
            throw new Failure("400", "一键登录失败，请使用其他方式登录");
        }
        String mobile = "13800138000";
        Account a = byMobile(mobile);
        String isreg = "0";
        if (a == null) {
            a = create(mobile, "");
            a.mobile = mobile;
            a.islogin = "1";
            a.ismodify = "1";
            isreg = "1";
        }
        return userInfo(a, isreg);
    }

    /** The QR login of the h5 API: plain answer, errno "0" on success. */
    private String webAdLogin(Map<String, String> p) {
        Account a = tokens.get(p.get("token"));
        Map<String, Object> reply = new LinkedHashMap<>();
        if (a == null || !a.uid.equals(p.get("uid"))) {
            reply.put("errno", "1");
            reply.put("msg", "二维码已过期，请重新获取");
        } else {
            reply.put("errno", "0");
            reply.put("msg", "成功");
            reply.put("result", bean("play_url", baseUrl() + "/game/index.html", "mbtoken", newToken(a),
                    "token", p.get("token")));
        }
        return gson.toJson(reply);
    }

    // ---- accounts, tokens, codes ----

    private Account create(String name, String password) {
        Account a = new Account();
        a.uid = String.valueOf(nextUid++);
        a.account = name;
        a.password = password;
        a.autotoken = randomHex(16);
        accounts.put(name, a);
        return a;
    }

    private Map<String, Object> userInfo(Account a, String isreg) {
        String verifyId = "";
        if (!"0".equals(a.verify)) {
            Code c = newCode(a.account, "token");
            lastCodes.put(a.account, c.code);
            verifyId = c.verifyId;
        }
        return bean("uid", a.uid, "account", a.account, "uname", a.account, "nickname", a.account,
                "token", newToken(a), "autotoken", a.autotoken, "mobile", a.mobile,
                "status", realNameRequired && empty(a.realcard) ? "2" : a.verify, "verifyId", verifyId,
                "from", "", "isreg", isreg, "ischild", a.ischild,
                "login_time", String.valueOf(System.currentTimeMillis() / 1000), "over_time", "");
    }

    private Map<String, Object> userStatus(Account a) {
        return bean("uid", a.uid, "nickname", a.account, "sex", "0", "bindPhone", a.mobile,
                "isbang", empty(a.realcard) ? "0" : "1", "ischild", a.ischild, "isetpass", empty(a.password) ? "0" : "1",
                "headimgurl", "", "ismodify", a.ismodify, "ischeck", "0", "agestatus", "0", "pwdPhone", a.mobile,
                "realname", a.realname, "realcard", a.realcard, "islogin", a.islogin, "from", "");
    }

    private void setPassword(Account a, String password) throws Failure {
        if (password == null || password.length() < 6 || password.length() > 20) {
            throw new Failure("400", "密码需为6-20位");
        }
        a.password = password;
    }

    private String newToken(Account a) {
        String token = randomHex(16);
        tokens.put(token, a);
        return token;
    }

    /** The account of the request's uid and token. */
    private Account user(Map<String, String> p) throws Failure {
        Account a = tokens.get(p.get("token"));
        if (a == null || !a.uid.equals(p.get("uid"))) {
            throw new Failure("401", "登录已失效，请重新登录");
        }
        return a;
    }

    private Account byMobile(String mobile) {
        for (Account a : accounts.values()) {
            if (!empty(mobile) && mobile.equals(a.mobile)) {
                return a;
            }
        }
        return null;
    }

    private Object sendCode(String mobile, String type) throws Failure {
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            throw new Failure("400", "请输入正确的手机号");
        }
        Code c = newCode(mobile, type);
        lastCodes.put(mobile, c.code);
        return bean("status", "0", "verifyId", c.verifyId, "msg", "验证码已发送");
    }

    private Code newCode(String mobile, String type) {
        Code c = new Code();
        c.mobile = mobile;
        c.type = type;
        c.code = String.valueOf(100000 + random.nextInt(900000));
        c.verifyId = randomHex(8);
        c.expires = System.currentTimeMillis() + CODE_LIFETIME_MS;
        codes.add(c);
        return c;
    }

    /** The live code sent to mobile for type that matches; it is used up. */
    private Code check(String mobile, String type, String code) throws Failure {
        for (Code c : new ArrayList<>(codes)) {
            if (c.mobile.equals(mobile) && c.type.equals(type)) {
                if (c.expires < System.currentTimeMillis()) {
                    codes.remove(c);
                    throw new Failure("400", "验证码已过期，请重新获取");
                }
                if (c.code.equals(code)) {
                    codes.remove(c);
                    return c;
                }
            }
        }
        throw new Failure("400", "验证码错误");
    }

    private Code byVerifyId(String verifyId) {
        for (Code c : codes) {
            if (c.verifyId.equals(verifyId) && c.expires >= System.currentTimeMillis()) {
                return c;
            }
        }
        return null;
    }

    private static String[] gift(String giftId) {
        for (String[] g : GIFTS) {
            if (g[0].equals(giftId)) {
                return g;
            }
        }
        return null;
    }

    // ---- small helpers ----

    private static Map<String, Object> bean(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static String first(Map<String, String> p, String name, String alternate) {
        return p.containsKey(name) ? p.get(name) : p.get(alternate);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null) {
            return map;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (Exception e) {
                map.put(key, value);
            }
        }
        return map;
    }

    private static String join(Map<String, String> p) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    // ---- crypto (AES/CBC/PKCS5, hex) ----

    static String encrypt(String plain, String key, String seed) {
        try {
            return hex(cipher(Cipher.ENCRYPT_MODE, key, seed).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String decrypt(String hexText, String key, String seed) {
        try {
            byte[] bytes = new byte[hexText.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(hexText.substring(2 * i, 2 * i + 2), 16);
            }
            return new String(cipher(Cipher.DECRYPT_MODE, key, seed).doFinal(bytes), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(int mode, String key, String seed) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(sixteen(key), "AES"), new IvParameterSpec(sixteen(seed)));
        return cipher;
    }

    private static byte[] sixteen(String text) {
        String s = text.length() == 16 ? text : hex(md5(text.getBytes(StandardCharsets.UTF_8))).substring(8, 24);
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
