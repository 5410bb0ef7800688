/*
 * Stand-in for the app's backend (the *.example hosts of DHealthApi, DhealthApiService, AuthService,
 * PasswordApi): it cannot be had, so this small server keeps its state in memory and answers in the
 * app's envelope {"code","msg","data"} (success "0"/"success"; "9999" for a missing or unknown token
 * on a call that needs a user, which the app treats as forced logout). SMS codes are "sent" by
 * printing them on the console. Run: see README ("Backend stand-in").
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

public class BackendServer {
    static final String OK = "0";
    static final String LOGOUT = "9999";
    static final String FAIL = "1";

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final KeyPair keyPair;
    final Map<String, Account> accountsByPhone = new ConcurrentHashMap<>();
    private final Map<String, Account> accountsByToken = new ConcurrentHashMap<>();
    /** phone + purpose -> the last code sent. */
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** WeChat users (by union id) bound to accounts. */
    private final Map<String, Binding> bindings = new ConcurrentHashMap<>();
    /** GSM devices by serial number: deviceSN, deviceType, level, and the owner's userId. */
    private final Map<String, Map<String, String>> gmsDevices = new ConcurrentHashMap<>();
    /** Uploaded files by name, served back under files/. */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** The security tokens the file service's STS handed out; the object storage takes uploads made with one. */
    private final java.util.Set<String> stsTokens = ConcurrentHashMap.newKeySet();
    /** The Me tab's messages, feedback, points and missions. */
    private final MeTab meTab = new MeTab(this);
    /** The home page's ads (banners) as the operators configured them: name, imageUrl, skipUrl. */
    private final List<Map<String, String>> banners = new ArrayList<>();
    /** Feature switches by code ("youzan": "1" for the Youzan mall). */
    private final Map<String, String> switches = new ConcurrentHashMap<>();
    private final LegacyHome legacyHome = new LegacyHome();
    /** The users' medical reports (photo and PDF uploads). */
    private final Reports reports = new Reports(this);
    /** The courses and their lessons (seed). */
    private final Courses courses = new Courses(this);
    /** Chronic-care management: the service bought, the doctor assigned, the plan page's figures. */
    private final ChronicCare chronicCare = new ChronicCare();
    /** Chronic-care managements, their plans and clock-ins. */
    private final ChronicPlans chronicPlans = new ChronicPlans(reports);
    private final String latestVersion;
    private final boolean forceUpdate;
    private final String updateStatus;
    private HttpServer server;
    private long nextUserId = 1000;

    static class Account {
        long userId;
        String uacId;
        String phone;
        String password;
        final Map<String, Object> profile = new LinkedHashMap<>();
        /** Health plan types the user set (1 blood pressure, 2 blood sugar, 3 weight), the first on top. */
        final List<String> targets = new ArrayList<>();
        /** Recorded attribute values, oldest first: attributeCode, value, inputTime. */
        final List<Map<String, String>> records = new ArrayList<>();
        /** The questionnaire's part scores D001..D005 the survey page handed in, none before. */
        double[] survey;

        /** The newest record of an attribute code (a pattern), with or without its scene suffix (sbp, sbp-morning). */
        synchronized Map<String, String> latest(String code) {
            Map<String, String> latest = null;
            for (Map<String, String> r : records) {
                if (r.get("attributeCode") != null && r.get("attributeCode").matches(code + "(-.*)?")) {
                    latest = r;
                }
            }
            return latest;
        }
    }

    /** A WeChat user bound to an account. */
    static class Binding {
        long id;
        String nick;
        Account account;
    }

    public BackendServer(String latestVersion, boolean forceUpdate, String updateStatus) {
        this.latestVersion = latestVersion;
        this.forceUpdate = forceUpdate;
        this.updateStatus = updateStatus;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            keyPair = generator.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts on the port (0 picks a free one) of this machine's loopback address. */
    public BackendServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The base address to give the app's "dhealth.backend" setting. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** An account that registered earlier. */
    public void addUser(String phone, String password) {
        create(phone, password);
    }

    /** A plan the user set on the plan page (a web page of the backend): 1 blood pressure, 2 blood sugar, 3 weight. */
    public void addTarget(String phone, String type) {
        accountsByPhone.get(phone).targets.add(type);
    }

    /** A message the backend sent the user (0 report recognised, 1 plan made, 2 course updated, 3 feedback replied). */
    public void addMessage(String phone, String type) {
        meTab.addMessage(accountsByPhone.get(phone), type);
    }

    /** A family member the user bound earlier (relation 1 parent, 2 spouse, 3 child, 4 elder, 0 other). */
    public void addFamily(String phone, String memberPhone, String relation) {
        meTab.addFamily(accountsByPhone.get(phone), accountsByPhone.get(memberPhone), relation);
    }

    /** A chronic-care service the user bought and paid for earlier: type "0" blood pressure, "1" blood sugar; filed "1" once the intake form is in. */
    public void addChronicCare(String phone, String type, String filed) {
        chronicCare.addOrder(accountsByPhone.get(phone), type, filed);
        if ("1".equals(filed)) { // the intake form is in: the management and its plan
            chronicPlans.manage(accountsByPhone.get(phone), type, null, null, "");
        }
    }

    /** The doctor the backend's staff assigned to the user's chronic care. */
    public void assignDoctor(String phone, String name, String agency, String title, String field) {
        chronicCare.assignDoctor(accountsByPhone.get(phone), name, agency, title, field);
    }

    /** A week report the doctor wrote for the user's chronic care: interviewType "0" (device tips only), "1" or "2" (with the week's charts); items code to content (compliance, LSGuide, device, ...). */
    public void addWeekReport(String phone, String interviewType, Map<String, String> items) {
        chronicCare.addWeekReport(accountsByPhone.get(phone), interviewType, items);
    }

    /** A reading recorded earlier (attribute code such as sbp-morning, weight, bg-random, height; value; time). */
    public void addRecord(String phone, String code, String value, String inputTime) {
        record(accountsByPhone.get(phone), code, value, inputTime, null);
    }

    /** The values recorded for the user under the attribute code, oldest first. */
    public List<String> recorded(String phone, String code) {
        List<String> values = new ArrayList<>();
        Account a = accountsByPhone.get(phone);
        synchronized (a) {
            for (Map<String, String> r : a.records) {
                if (code.equals(r.get("attributeCode"))) {
                    values.add(r.get("value"));
                }
            }
        }
        return values;
    }

    private static Map<String, String> record(Account user, String code, String value, String inputTime, String source) {
        Map<String, String> record = new LinkedHashMap<>();
        record.put("attributeCode", code);
        record.put("value", value);
        record.put("inputTime", inputTime);
        record.put("source", source);
        synchronized (user) {
            user.records.add(record);
        }
        if ("height".equals(code)) {
            user.profile.put("height", value);
        }
        return record;
    }

    /** The questionnaire's part scores, as the survey page (a web page of the backend) hands them in. */
    public void addSurvey(String phone, double... scores) {
        accountsByPhone.get(phone).survey = scores;
    }

    /** What the user entered earlier on the profile entry page (a web page of the backend): sex ("0" male, "1" female), birth date, height (cm), weight (kg). */
    public void addProfile(String phone, String gender, String birth, String height, String weight) {
        Account a = accountsByPhone.get(phone);
        a.profile.put("gender", gender);
        a.profile.put("birth", birth);
        a.profile.put("height", height);
        Map<String, String> record = new LinkedHashMap<>();
        record.put("attributeCode", "weight");
        record.put("value", weight);
        record.put("inputTime", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
        synchronized (a) {
            a.records.add(record);
        }
    }

    /** An ad on the home page, its picture served under files/, opening the page at skipUrl. */
    public void addBanner(String name, byte[] image, String skipUrl) {
        String file = UUID.randomUUID().toString().replace("-", "") + ".png";
        files.put(file, image);
        Map<String, String> banner = new LinkedHashMap<>();
        banner.put("code", "AD" + (banners.size() + 1));
        banner.put("name", name);
        banner.put("imageUrl", baseUrl() + "files/" + file);
        banner.put("skipUrl", skipUrl);
        banners.add(banner);
    }

    /** A feature switch as the operators set it, for example "youzan" "1" for the Youzan mall. */
    public void setSwitch(String code, String status) {
        switches.put(code, status);
    }

    /** The last SMS code sent to the phone for the purpose, as a user would read it. */
    public String lastSmsCode(String phone, String purpose) {
        return smsCodes.get(phone + "/" + purpose);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
        byte[] raw;
        try (InputStream in = ex.getRequestBody()) {
            raw = in.readAllBytes();
        }
        if ("PUT".equals(ex.getRequestMethod())) { // the object storage (OSS) at the STS answer's endpoint, bucket "files"
            boolean granted = stsTokens.contains(ex.getRequestHeaders().getFirst("x-oss-security-token"));
            if (granted) {
                files.put(path.replaceFirst("^files/", ""), raw);
            }
            ex.sendResponseHeaders(granted ? 200 : 403, -1);
            ex.close();
            return;
        }
        if (path.startsWith("files/") && files.containsKey(path.substring(6))) {
            byte[] file = files.get(path.substring(6));
            ex.sendResponseHeaders(200, file.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(file);
            }
            return;
        }
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        JsonObject body = text.startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
        String token = ex.getRequestHeaders().getFirst("ut");
        Object[] reply;
        try {
            reply = route(path, query, body, token, raw, ex.getRequestHeaders().getFirst("Content-Type"));
        } catch (RuntimeException e) {
            reply = new Object[]{FAIL, String.valueOf(e.getMessage()), null};
        }
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("code", reply[0]);
        envelope.put("msg", OK.equals(reply[0]) ? "success" : reply[1]);
        envelope.put("data", reply[2]);
        byte[] bytes = gson.toJson(envelope).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply[0] == null ? 404 : 200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object[] route(String path, Map<String, String> q, JsonObject b, String token, byte[] raw, String contentType) {
        switch (path) {
            case "v1/version-api/api/version/check":
                return ok(versionCheck(q.get("version")));
            case "v1/dhealth-appx-api/version/config/load": {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("status", updateStatus);
                return ok(data);
            }
            case "v1/user-api/rsa/public":
                return ok(Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded()));
            case "v1/user-api/user/isExists":
                return ok(accountsByPhone.containsKey(need(q.get("phone"), "手机号不能为空")) ? "1" : "0");
            case "v1/sms-api/sms/sendCode":
                return sendCode(str(b, "phone"), str(b, "purpose"));
            case "v1/user-api/user/register":
                return register(str(b, "phone"), str(b, "code"), str(b, "pc"));
            case "v1/dhealth-appx-api/user/loginByPwd":
            case "v1/user-api/user/login":
                return loginByPassword(str(b, "phone"), str(b, "pc"));
            case "v1/dhealth-appx-api/user/loginByPhone":
                return loginBySms(str(b, "phone"), str(b, "verifyCode"));
            case "v1/dhealth-appx-api/user/wechat/config/query": {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("appid", "wx" + need(q.get("sys"), "sys不能为空"));
                data.put("scope", "snsapi_userinfo");
                data.put("state", q.get("sys"));
                return ok(data);
            }
            case "v1/dhealth-appx-api/user/loginByWechat":
            case "v1/user-api/user/weixin/open/login":
                return loginByWechat(need(q.get("code"), "code不能为空"));
            case "v1/user-api/user/listAssociate": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Binding binding : bindings.values()) {
                    if (String.valueOf(binding.account.userId).equals(q.get("userId"))) {
                        Map<String, Object> item = new LinkedHashMap<>();
                        item.put("id", binding.id);
                        item.put("nick", binding.nick);
                        item.put("phone", binding.account.phone);
                        list.add(item);
                    }
                }
                return ok(list);
            }
            case "v1/user-api/user/addAssociate":
                return addAssociate(str(b, "userId"), str(b, "unionid"), str(b, "nick"));
            case "v1/user-api/user/associate/delete":
                return bindings.values().removeIf(binding -> String.valueOf(binding.id).equals(q.get("id")))
                        ? ok(null) : fail("绑定不存在");
            case "v1/dhealth-appx-api/user/wechat/rel/add":
                return bindWechat(str(b, "phone"), str(b, "verifyCode"), str(b, "unionid"));
            case "v1/dhealth-appx-api/sys/menu/list": {
                Map<String, Object> data = new LinkedHashMap<>();
                Map<String, Object> expand = new LinkedHashMap<>(); // no menus or add-page ads are configured
                expand.put("expand", new ArrayList<>());
                expand.put("ad", new ArrayList<>());
                data.put("expand", expand);
                data.put("homePageAd", new ArrayList<>(banners));
                return ok(data);
            }
            case "v1/dhealth-appx-api/atlas/list/icdCode":
                return ok(encyclopedia(q.get("icdCode"), "atlas"));
            case "v1/dhealth-appx-api/icd/lab/exam/get": {
                Map<String, Object> labExam = new LinkedHashMap<>();
                labExam.put("lab", encyclopedia(q.get("icdCode"), "lab"));
                labExam.put("exam", encyclopedia(q.get("icdCode"), "exam"));
                return ok(labExam);
            }
            case "v1/dhealth-appx-api/disease/encyclopedia/getByCode": {
                List<Map<String, Object>> found = new ArrayList<>();
                for (JsonElement d : diseases()) {
                    if (d.getAsJsonObject().get("icdCode").getAsString().equals(q.get("icdCode"))) {
                        Map<String, Object> entry = new LinkedHashMap<>();
                        entry.put("id", d.getAsJsonObject().get("icdCode").getAsString());
                        entry.put("name", d.getAsJsonObject().get("disease").getAsString());
                        for (String key : new String[]{"description", "treatment", "precaution"}) {
                            entry.put(key, d.getAsJsonObject().get(key).getAsString());
                        }
                        found.add(entry);
                    }
                }
                return ok(found);
            }
            case "v1/dhealth-appx-api/system/switch/config/query":
                return ok(switchList());
            case "v1/dhealth-appx-api/youzan/init/token": { // a visitor's mall token, without login cookie
                Map<String, String> visitor = new LinkedHashMap<>();
                visitor.put("access_token", UUID.randomUUID().toString().replace("-", ""));
                return ok(visitor);
            }
            case "v1/user-api/user/resetPc":
                return resetPassword(str(b, "phone"), str(b, "code"), str(b, "pc"));
            default:
                break;
        }
        if (path.equals("v1/dhealth-appx-api/user/info/get/detail") && (token == null || token.isEmpty())) {
            return ok(new LinkedHashMap<>()); // a tourist: no ut, an empty profile
        }
        Account user = token == null ? null : accountsByToken.get(token);
        switch (path) {
            case "v1/user-api/user/modifyPc":
            case "v1/dhealth-appx-api/user/info/get/detail":
            case "v1/dhealth-appx-api/user/info/add":
            case "v1/dhealth-appx-api/health/manage/target/loadByUserId":
            case "v1/dhealth-appx-api/attribute/value/batch/add":
            case "v1/dhealth-appx-api/health/manage/getAttributeData":
            case "v1/dhealth-api/file/upload":
            case "v1/file-api/file/sts":
            case "v1/dhealth-appx-api/user/attribute/value/get":
            case "v1/dhealth-appx-api/user/attribute/value/medicalHistory/status":
            case "v1/dhealth-appx-api/user/attribute/value/getNewest":
            case "v1/dhealth-appx-api/user/device/add":
            case "v1/dhealth-appx-api/attribute/health/data/list":
            case "v1/dhealth-appx-api/user/health/plan/list":
            case "v1/dhealth-appx-api/survey/result":
            case "v1/dhealth-appx-api/user/gms/device/bind":
            case "v1/dhealth-appx-api/user/gms/device/queryByUserId":
            case "v1/dhealth-appx-api/user/gms/device/delete":
            case "v1/dhealth-appx-api/youzan/login":
            case "v1/dhealth-appx-api/sport/recommend":
            case "v1/dhealth-appx-api/dish/recommend":
            case "v1/dhealth-appx-api/disease/get":
                if (user == null) {
                    return new Object[]{LOGOUT, "登录已失效，请重新登录", null};
                }
                break;
            default:
                if (Encyclopedia.PATHS.contains(path)) {
                    return encyclopediaScreens().route(path, q, b, user);
                }
                if (MeTab.PATHS.contains(path)) {
                    return user == null ? new Object[]{LOGOUT, "登录已失效，请重新登录", null} : meTab.route(path, q, b, user, profile(user));
                }
                if (Reports.PATHS.contains(path)) {
                    return user == null ? new Object[]{LOGOUT, "登录已失效，请重新登录", null} : reports.route(path, q, b, user, raw, contentType);
                }
                if (Courses.PATHS.contains(path)) {
                    return courses.route(path, q);
                }
                if (ChronicCare.PATHS.contains(path)) {
                    return user == null ? new Object[]{LOGOUT, "登录已失效，请重新登录", null} : chronicCare.route(path, q, b, user);
                }
                if (ChronicPlans.PATHS.contains(path)) {
                    return user == null ? new Object[]{LOGOUT, "登录已失效，请重新登录", null} : chronicPlans.route(path, q, b, user);
                }
                if (LegacyHome.PATHS.contains(path)) {
                    return user == null ? new Object[]{LOGOUT, "登录已失效，请重新登录", null} : legacyHome.route(path, b, user);
                }
                System.out.println("[backend] no such endpoint: " + path);
                return new Object[]{null, "no such endpoint: " + path, null};
        }
        switch (path) {
            case "v1/user-api/user/modifyPc": {
                if (!user.password.equals(decrypt(str(b, "oldPc")))) {
                    return fail("原密码错误");
                }
                user.password = decrypt(str(b, "newPc"));
                return ok(null);
            }
            case "v1/dhealth-appx-api/user/info/get/detail":
                return ok(profile(user));
            case "v1/dhealth-appx-api/user/info/add":
                for (String key : b.keySet()) {
                    if (!key.equals("phone") && !b.get(key).isJsonNull()) {
                        user.profile.put(key, b.get(key).getAsString());
                    }
                }
                return ok(null);
            case "v1/dhealth-appx-api/attribute/value/batch/add": {
                Map<String, Object> judged = null;
                for (JsonElement e : b.getAsJsonArray("attributeValueList")) {
                    JsonObject v = e.getAsJsonObject();
                    Map<String, String> record = record(user, str(v, "attributeCode"), str(v, "value"), str(v, "inputTime"), str(v, "source"));
                    if (judged == null && status(record) != null) {
                        judged = judgement(record);
                    }
                }
                meTab.missionDone(user, str(b, "missionCode"));
                return ok(judged);
            }
            case "v1/dhealth-appx-api/user/attribute/value/getNewest":
                return ok(newest(user, q.get("attributeCode"), q.get("source")));
            case "v1/dhealth-appx-api/user/device/add":
                return deviceData(user, JsonParser.parseString(need(str(b, "result"), "没有测量数据")).getAsJsonObject());
            case "v1/dhealth-appx-api/health/manage/getAttributeData":
                return ok(attributeData(user));
            case "v1/dhealth-api/file/upload":
                return ok(upload(raw, contentType));
            case "v1/file-api/file/sts":
                return ok(sts(user, q.get("source"), q.get("sys")));
            case "v1/dhealth-appx-api/youzan/login":
                return ok(mallLogin(user));
            case "v1/dhealth-appx-api/disease/get":
                return ok(diseaseAnalysis(user));
            case "v1/dhealth-appx-api/sport/recommend":
                return ok(java.util.Collections.singletonList(sportPlan(user)));
            case "v1/dhealth-appx-api/dish/recommend": {
                Map<String, Object> meals = mealPlan(user);
                return meals == null ? fail("请先完善性别、出生日期、身高和体重，才能为您推荐膳食") : ok(meals);
            }
            case "v1/dhealth-appx-api/user/attribute/value/get": {
                // A history type's answers (HISTORY02 -> history02-1, -2, ...), the latest of each, in code order.
                List<Map<String, String>> list = new ArrayList<>();
                for (Map.Entry<String, String> e : latestValues(user, need(str(b, "attributeTypeCode"), "attributeTypeCode不能为空")).entrySet()) {
                    Map<String, String> item = new LinkedHashMap<>();
                    item.put("attributeCode", e.getKey());
                    item.put("value", e.getValue());
                    list.add(item);
                }
                return ok(list);
            }
            case "v1/dhealth-appx-api/user/attribute/value/medicalHistory/status": {
                Map<String, String> status = new LinkedHashMap<>();
                for (int i = 1; i <= 5; i++) {
                    status.put("HISTORY0" + i, latestValues(user, "HISTORY0" + i).isEmpty() ? "0" : "1");
                }
                return ok(status);
            }
            case "v1/dhealth-appx-api/attribute/health/data/list":
                return ok(healthData(user));
            case "v1/dhealth-appx-api/user/health/plan/list":
                return ok(plans(user));
            case "v1/dhealth-appx-api/survey/result":
                return ok(surveyResult(user));
            case "v1/dhealth-appx-api/user/gms/device/bind":
                return bindGms(user, str(b, "deviceSN"), str(b, "deviceType"), str(b, "level"));
            case "v1/dhealth-appx-api/user/gms/device/queryByUserId": {
                List<Map<String, String>> list = new ArrayList<>();
                for (Map<String, String> d : gmsDevices.values()) {
                    if (d.get("userId").equals(String.valueOf(user.userId))) {
                        list.add(d);
                    }
                }
                return ok(list);
            }
            case "v1/dhealth-appx-api/user/gms/device/delete": {
                Map<String, String> d = gmsDevices.get(need(q.get("deviceSN"), "设备编码不能为空"));
                if (d == null || !d.get("userId").equals(String.valueOf(user.userId))) {
                    return fail("该设备未绑定");
                }
                gmsDevices.remove(q.get("deviceSN"));
                return ok(null);
            }
            default:
                return ok(targets(user));
        }
    }

    /** Binds a GSM device (0 blood-pressure meter, 1 body-fat scale) to the user; a serial binds to one user only. */
    private synchronized Object[] bindGms(Account user, String sn, String type, String level) {
        need(sn == null ? null : sn.trim(), "设备编码不能为空");
        if (gmsDevices.containsKey(sn)) {
            return fail("该设备已被绑定");
        }
        Map<String, String> d = new LinkedHashMap<>();
        d.put("deviceSN", sn);
        d.put("deviceType", need(type, "设备类型不能为空"));
        d.put("level", level);
        d.put("userId", String.valueOf(user.userId));
        gmsDevices.put(sn, d);
        return ok(null);
    }

    /**
     * The Data tab's list: per kind, the latest recorded value of each of its attributes (blank
     * when none) with its band (bar start, normal low, normal high, bar end; uric acid and
     * cholesterol: start, limit, end). Blood pressure holds diastolic then systolic; weight holds
     * BMI then weight, its band from the recorded height.
     */
    private List<Map<String, Object>> healthData(Account a) {
        String[][] kinds = {
                {"bp", "dbp", "舒张压", "mmHg", "", "sbp", "收缩压", "mmHg", ""},
                {"heart", "heart", "心率", "次/分", "0,60,100,200"},
                {"bg", "f?p?bg", "血糖", "mmol/L", "0,3.9,6.1,20"},
                {"weight", "bmi", "BMI", "", "", "weight", "体重", "kg", ""},
                {"uricAcid", "uricAcid", "尿酸", "μmol/L", "0,420,800"},
                {"cholesterol", "cholesterol", "总胆固醇", "mmol/L", "0,5.2,10"}};
        Object height = a.profile.get("height");
        List<Map<String, Object>> list = new ArrayList<>();
        for (String[] kind : kinds) {
            List<Map<String, Object>> attributes = new ArrayList<>();
            for (int i = 1; i < kind.length; i += 4) {
                Map<String, String> latest = a.latest(kind[i]);
                Map<String, Object> attribute = new LinkedHashMap<>();
                attribute.put("code", kind[0].equals("bg") ? "bg" : kind[i]);
                attribute.put("name", kind[i + 1]);
                attribute.put("unit", kind[i + 2]);
                attribute.put("value", latest == null ? "" : latest.get("value"));
                attribute.put("inputTime", latest == null ? "" : latest.get("inputTime"));
                attribute.put("scope", kind[i + 3]);
                if (kind[i].equals("weight") && height != null) {
                    double m2 = Math.pow(Double.parseDouble(height.toString()) / 100, 2);
                    attribute.put("scope", String.format(java.util.Locale.ROOT, "0,%.1f,%.1f,%.1f", 18.5 * m2, 24 * m2, 40 * m2));
                }
                attributes.add(attribute);
            }
            if (kind[0].equals("weight")) {
                Object bmi = attributeData(a).get("bmiData");
                attributes.get(0).put("value", bmi == null ? "" : ((Map<?, ?>) bmi).get("value"));
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("code", kind[0]);
            item.put("seqNo", list.size() + 1);
            item.put("type", "1");
            item.put("attributeList", attributes);
            list.add(item);
        }
        return list;
    }

    /** The health plans the app offers, in progress ("1") where the user set them. */
    private List<Map<String, Object>> plans(Account a) {
        String[][] plans = {{"1", "bp", "血压管理计划", "按时测量血压，控制血压达标"},
                {"2", "bg", "血糖管理计划", "监测空腹及餐后血糖"},
                {"3", "weight", "体重管理计划", "每周称重，保持健康体重"}};
        List<Map<String, Object>> list = new ArrayList<>();
        for (String[] plan : plans) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("code", plan[1]);
            item.put("name", plan[2]);
            item.put("description", plan[3]);
            item.put("useStatus", a.targets.contains(plan[0]) ? "1" : "0");
            item.put("enableStatus", "1");
            list.add(item);
        }
        return list;
    }

    /** The questionnaire's part scores and their mean as the total (0 before the survey). */
    private Map<String, Object> surveyResult(Account a) {
        Map<String, Object> data = new LinkedHashMap<>();
        double total = 0;
        for (int i = 0; a.survey != null && i < a.survey.length; i++) {
            data.put("D00" + (i + 1), a.survey[i]);
            total += a.survey[i] / a.survey.length;
        }
        data.put("total", total);
        data.put("isEmpty", a.survey == null ? "0" : "1");
        return data;
    }

    private List<Map<String, Object>> switchList() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<String, String> e : new TreeMap<>(switches).entrySet()) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", list.size() + 1);
            item.put("code", e.getKey());
            item.put("name", e.getKey());
            item.put("status", e.getValue());
            list.add(item);
        }
        return list;
    }

    /** The user's mall login: a token and the shop's login cookie, the same for the user each time. */
    private Map<String, String> mallLogin(Account a) {
        Map<String, String> login = new LinkedHashMap<>();
        synchronized (a) {
            a.profile.putIfAbsent("mallToken", UUID.randomUUID().toString().replace("-", ""));
        }
        login.put("access_token", a.profile.get("mallToken").toString());
        login.put("cookie_key", "open_cookie_" + a.userId);
        login.put("cookie_value", Integer.toHexString(a.profile.get("mallToken").hashCode()));
        return login;
    }

    private JsonObject encyclopedia;

    /** The encyclopedia's diseases (a seed file: server content the app only reads). */
    private synchronized List<JsonElement> diseases() {
        if (encyclopedia == null) {
            try {
                encyclopedia = JsonParser.parseString(new String(java.nio.file.Files.readAllBytes(
                        java.nio.file.Paths.get("stubs/server/stubserver/encyclopedia.json")), StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        List<JsonElement> list = new ArrayList<>();
        for (JsonElement system : encyclopedia.getAsJsonArray("systems")) {
            system.getAsJsonObject().getAsJsonArray("diseases").forEach(list::add);
        }
        return list;
    }

    private Encyclopedia encyclopediaScreens;

    /** The encyclopedia screens' calls, on the same seed. */
    private synchronized Encyclopedia encyclopediaScreens() {
        if (encyclopediaScreens == null) {
            List<JsonElement> all = diseases(); // loads the seed
            encyclopediaScreens = new Encyclopedia(encyclopedia, all, files);
        }
        return encyclopediaScreens;
    }

    /** A disease's list (atlas: related 3D models, lab: lab tests, exam: exams); empty for an unknown code. */
    private List<Object> encyclopedia(String icdCode, String part) {
        for (JsonElement d : diseases()) {
            if (d.getAsJsonObject().get("icdCode").getAsString().equals(icdCode)) {
                return gson.fromJson(d.getAsJsonObject().get(part), List.class);
            }
        }
        return new ArrayList<>();
    }

    /**
     * The encyclopedia's diseases by body system, each with the user's indicators for it: the latest
     * recorded value of each (BMI from the latest weight and the height), judged against its normal
     * range (status 0 normal, 1 high, 2 low); an indicator never recorded is left out.
     */
    private List<Map<String, Object>> diseaseAnalysis(Account a) {
        List<Map<String, Object>> systems = new ArrayList<>();
        diseases(); // loads the seed
        for (JsonElement sys : encyclopedia.getAsJsonArray("systems")) {
            List<Map<String, Object>> diseaseList = new ArrayList<>();
            for (JsonElement e : sys.getAsJsonObject().getAsJsonArray("diseases")) {
                JsonObject d = e.getAsJsonObject();
                List<Map<String, Object>> items = new ArrayList<>();
                for (JsonElement i : d.getAsJsonArray("indicators")) {
                    JsonObject indicator = i.getAsJsonObject();
                    String value = indicatorValue(a, indicator.get("attributeCode").getAsString());
                    if (value == null) {
                        continue;
                    }
                    String[] range = indicator.get("normalRange").getAsString().split("-");
                    double v = Double.parseDouble(value);
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("icdCode", d.get("icdCode").getAsString());
                    item.put("name", indicator.get("name").getAsString());
                    item.put("value", value);
                    item.put("unit", indicator.get("unit").getAsString());
                    item.put("normalRange", indicator.get("normalRange").getAsString());
                    item.put("recordType", "value");
                    item.put("status", v > Double.parseDouble(range[1]) ? "1" : v < Double.parseDouble(range[0]) ? "2" : "0");
                    items.add(item);
                }
                Map<String, Object> disease = new LinkedHashMap<>();
                disease.put("icdCode", d.get("icdCode").getAsString());
                disease.put("disease", d.get("disease").getAsString());
                disease.put("diseaseType", d.get("diseaseType").getAsString());
                disease.put("diseaseItemList", items);
                diseaseList.add(disease);
            }
            Map<String, Object> system = new LinkedHashMap<>();
            system.put("sysCode", sys.getAsJsonObject().get("sysCode").getAsString());
            system.put("sysName", sys.getAsJsonObject().get("sysName").getAsString());
            system.put("sysDiseaseList", diseaseList);
            systems.add(system);
        }
        return systems;
    }

    private static String indicatorValue(Account a, String code) {
        if (!"bmi".equals(code)) {
            return latestValue(a, code);
        }
        Double kg = weight(a);
        Object height = a.profile.get("height");
        return kg == null || height == null ? null
                : String.format("%.1f", kg / Math.pow(Double.parseDouble(height.toString()) / 100, 2));
    }

    /** The latest recorded weight, else the profile's, in kg; null when neither is known. */
    static Double weight(Account a) {
        String weight = latestValue(a, "weight");
        Object w = weight != null ? weight : a.profile.get("weight");
        return w == null || w.toString().isEmpty() ? null : Double.valueOf(w.toString());
    }

    private static String latestValue(Account a, String code) {
        String value = null;
        synchronized (a) {
            for (Map<String, String> r : a.records) {
                if (code.equals(r.get("attributeCode"))) {
                    value = r.get("value");
                }
            }
        }
        return value;
    }

    static Integer age(Account a) {
        Object birth = a.profile.get("birth");
        if (birth == null || birth.toString().length() < 10) {
            return null;
        }
        return java.time.Period.between(java.time.LocalDate.parse(birth.toString().substring(0, 10)), java.time.LocalDate.now()).getYears();
    }

    /**
     * The week's exercise plan from the user's weight, height and age: five training days for an
     * overweight user (BMI 24 and over), else three; brisk walking instead of jogging from BMI 28 or
     * age 60; each exercise's energy is METs x kg x hours (60 kg while no weight is known). Each day
     * ends with an entry that carries the day's description.
     */
    private Map<String, Object> sportPlan(Account a) {
        double kg = weight(a) == null ? 60 : weight(a);
        Object height = a.profile.get("height");
        double bmi = height == null ? 0 : kg / Math.pow(Double.parseDouble(height.toString()) / 100, 2);
        Integer age = age(a);
        boolean gentle = bmi >= 28 || (age != null && age >= 60);
        List<String> days = bmi >= 24 ? java.util.Arrays.asList("1", "2", "3", "5", "6") : java.util.Arrays.asList("1", "3", "5");
        Map<String, Object> plan = new LinkedHashMap<>();
        for (int day = 1; day <= 7; day++) {
            List<Map<String, String>> list = new ArrayList<>();
            if (days.contains(String.valueOf(day))) {
                list.add(exercise(gentle ? "快走" : "慢跑", "1", "有氧运动", gentle ? 4.3 : 7.0, gentle ? 40 : 30, kg));
                list.add(exercise("深蹲", "2", "抗阻运动", 5.0, 15, kg));
                list.add(exercise("拉伸", "3", "热身拉伸", 2.5, 10, kg));
                int total = 0;
                for (Map<String, String> e : list) {
                    total += Integer.parseInt(e.get("cost"));
                }
                list.add(description("今日运动" + (gentle ? 65 : 55) + "分钟，约消耗" + total + "千卡，运动前后记得热身拉伸"));
            } else {
                list.add(description("今天是休息日，可以散步放松，保证充足睡眠"));
            }
            plan.put("day" + day, list);
        }
        plan.put("frequence", days);
        return plan;
    }

    private static Map<String, String> exercise(String name, String typeCode, String typeName, double mets, int minutes, double kg) {
        Map<String, String> e = new LinkedHashMap<>();
        e.put("name", name);
        e.put("typeCode", typeCode);
        e.put("typeName", typeName);
        e.put("METS", String.valueOf(mets));
        e.put("duration", String.valueOf(minutes));
        e.put("cost", String.valueOf(Math.round(mets * kg * minutes / 60)));
        e.put("strength", mets >= 6 ? "中高强度" : "中低强度");
        return e;
    }

    private static Map<String, String> description(String text) {
        Map<String, String> e = new LinkedHashMap<>();
        e.put("description", text);
        return e;
    }

    /** Dishes by meal: name, then per 100 g energy (kcal), carbohydrate, fat, protein (g), and the dish's share of the meal's energy. */
    static final Object[][][] DISHES = {
            {{"燕麦粥", 71.0, 12.0, 1.5, 2.5, 0.4}, {"水煮蛋", 144.0, 1.1, 9.5, 13.0, 0.3}, {"牛奶", 65.0, 5.0, 3.6, 3.2, 0.3}},
            {{"米饭", 116.0, 25.9, 0.3, 2.6, 0.4}, {"清炒西兰花", 45.0, 4.3, 2.0, 4.1, 0.25}, {"清蒸鲈鱼", 105.0, 0.0, 3.4, 18.6, 0.35}},
            {{"杂粮馒头", 208.0, 42.0, 1.5, 7.0, 0.4}, {"番茄炒蛋", 86.0, 4.5, 6.0, 5.0, 0.3}, {"凉拌菠菜", 30.0, 4.0, 1.0, 2.6, 0.3}},
    };

    /**
     * The day's meals from the user's sex, age, height and weight (null while one is missing): the
     * energy need is the resting need (Mifflin-St Jeor) times 1.3 for light activity, 300 kcal less
     * from BMI 24; breakfast, lunch and supper take 30%, 40% and 30% of it, each dish its share.
     */
    private Map<String, Object> mealPlan(Account a) {
        Double kg = weight(a);
        Integer age = age(a);
        Object height = a.profile.get("height");
        Object gender = a.profile.get("gender");
        if (kg == null || age == null || height == null || gender == null) {
            return null;
        }
        double cm = Double.parseDouble(height.toString());
        double need = (10 * kg + 6.25 * cm - 5 * age + ("1".equals(gender) ? -161 : 5)) * 1.3;
        if (kg / Math.pow(cm / 100, 2) >= 24) {
            need -= 300;
        }
        double[] mealShares = {0.3, 0.4, 0.3};
        String[] meals = {"breakfast", "lunch", "supper"};
        Map<String, Object> plan = new LinkedHashMap<>();
        for (int m = 0; m < 3; m++) {
            List<Map<String, Object>> dishes = new ArrayList<>();
            for (Object[] d : DISHES[m]) {
                double kcal = need * mealShares[m] * (Double) d[5];
                double grams = Math.round(kcal / (Double) d[1] * 100);
                Map<String, Object> dish = new LinkedHashMap<>();
                dish.put("name", d[0]);
                dish.put("quantity", "克");
                dish.put("weight", grams);
                dish.put("cal", Math.round(grams * (Double) d[1]) / 100.0);
                dish.put("carb", Math.round(grams * (Double) d[2]) / 100.0);
                dish.put("fat", Math.round(grams * (Double) d[3]) / 100.0);
                dish.put("protein", Math.round(grams * (Double) d[4]) / 100.0);
                dishes.add(dish);
            }
            plan.put(meals[m], dishes);
        }
        return plan;
    }

    /** The user's plans, each with the records of its attributes (weight for the weight plan, systolic and diastolic pressures for the blood-pressure plan, blood sugar for the blood-sugar plan). */
    private List<Map<String, Object>> targets(Account a) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < a.targets.size(); i++) {
            Map<String, Object> target = new LinkedHashMap<>();
            target.put("type", a.targets.get(i));
            target.put("top", i == 0 ? "1" : "0");
            List<Map<String, String>> values = new ArrayList<>();
            for (Map<String, String> r : a.records) {
                if ("3".equals(a.targets.get(i)) && "weight".equals(r.get("attributeCode"))
                        || "2".equals(a.targets.get(i)) && "bg".equals(kind(r.get("attributeCode")))) {
                    values.add(r);
                }
                if ("1".equals(a.targets.get(i)) && String.valueOf(r.get("attributeCode")).matches("[sd]bp-.*")) {
                    values.add(r);
                }
            }
            target.put("attributeValueData", values);
            list.add(target);
        }
        return list;
    }

    private static Map<String, String> latestValues(Account a, String typeCode) {
        Map<String, String> values = new TreeMap<>();
        synchronized (a) {
            for (Map<String, String> r : a.records) {
                if (r.get("attributeCode") != null && r.get("attributeCode").startsWith(typeCode.toLowerCase() + "-")) {
                    values.put(r.get("attributeCode"), r.get("value"));
                }
            }
        }
        return values;
    }

    /** The measured kind of an attribute code: a blood-sugar scene (fbg, pbg-lunch, bg-random, ...) is "bg". */
    static String kind(String code) {
        return code != null && (code.equals("fbg") || code.startsWith("fbg-") || code.startsWith("pbg-") || code.startsWith("bg-")) ? "bg" : code;
    }

    /**
     * Reference range of a three-in-one reading (mmol/L; uric acid umol/L): low and high ends. Blood sugar's
     * depends on the scene: fasting 3.9-6.1, after a meal 3.9-7.8, random 3.9-11.1.
     */
    private static double[] range(String code) {
        switch (kind(code)) {
            case "bg":
                return code.startsWith("pbg-") ? new double[]{3.9, 7.8} : code.equals("bg-random") ? new double[]{3.9, 11.1} : new double[]{3.9, 6.1};
            case "uricAcid":
                return new double[]{150, 420};
            case "cholesterol":
                return new double[]{2.8, 5.2};
            default:
                return null;
        }
    }

    /** The app's status codes: "0" normal, "1" high, "4" low; null for an attribute without a range. */
    private static String status(Map<String, String> record) {
        double[] range = range(record.get("attributeCode"));
        if (range == null) {
            return null;
        }
        double v = Double.parseDouble(record.get("value"));
        return v < range[0] ? "4" : v > range[1] ? "1" : "0";
    }

    /** The upload's answer: what the reading means, and its status. */
    private static Map<String, Object> judgement(Map<String, String> record) {
        String code = record.get("attributeCode");
        double[] range = range(code);
        String name = Map.of("bg", "血糖", "uricAcid", "尿酸", "cholesterol", "总胆固醇").get(kind(code));
        String unit = kind(code).equals("uricAcid") ? "μmol/L" : "mmol/L";
        String s = status(record);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("description", "本次" + name + record.get("value") + unit + "，" + (s.equals("0") ? "在" : s.equals("1") ? "高于" : "低于")
                + "参考范围" + trim(range[0]) + "-" + trim(range[1]) + unit + "。");
        data.put("judgeType", s);
        return data;
    }

    /**
     * A device's reading (the ehealth screens): the comma-separated item codes and their values are
     * kept as the user's records, and the answer says what the values with a reference range mean.
     */
    private static Object[] deviceData(Account user, JsonObject reading) {
        String[] codes = need(str(reading, "code"), "没有测量项目").split(",");
        String[] values = need(str(reading, "value"), "没有测量数据").split(",");
        if (codes.length != values.length) {
            return fail("测量项目与数据不符");
        }
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < codes.length; i++) {
            double v;
            try {
                v = Double.parseDouble(values[i]);
            } catch (NumberFormatException e) {
                return fail("测量数据有误");
            }
            Map<String, String> record = record(user, codes[i], values[i], str(reading, "request_time"), "device");
            String[] band = Map.of("spo2", new String[]{"血氧饱和度", "%", "95", "100"}, "heart", new String[]{"脉率", "次/分", "60", "100"})
                    .get(codes[i]);
            if (band != null) {
                double low = Double.parseDouble(band[2]), high = Double.parseDouble(band[3]);
                result.append("本次").append(band[0]).append(trim(v)).append(band[1]).append(v < low ? "，低于" : v > high ? "，高于" : "，在")
                        .append("参考范围").append(band[2]).append("-").append(band[3]).append(band[1]).append("。");
            } else if (status(record) != null) {
                result.append(judgement(record).get("description"));
            }
        }
        Map<String, String> data = new LinkedHashMap<>();
        data.put("result", result.length() == 0 ? "已保存" + codes.length + "项数据" : result.toString());
        return ok(data);
    }

    private static String trim(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    private static String seconds(String time) {
        return time != null && time.length() == 16 ? time + ":00" : String.valueOf(time);
    }

    /** The latest record of the kind (and source), with its status and its change from the one before. */
    private static Map<String, Object> newest(Account a, String kind, String source) {
        List<Map<String, String>> found = new ArrayList<>();
        synchronized (a) {
            for (Map<String, String> r : a.records) {
                if (kind != null && kind.equals(kind(r.get("attributeCode"))) && (source == null || source.equals(r.get("source")))) {
                    found.add(r);
                }
            }
        }
        // by time of measurement, to the second (a time typed by hand has minutes only); the later sent wins a tie
        found.sort((x, y) -> seconds(x.get("inputTime")).compareTo(seconds(y.get("inputTime"))));
        if (found.isEmpty()) {
            return null;
        }
        Map<String, String> last = found.get(found.size() - 1);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("value", last.get("value"));
        data.put("inputTime", last.get("inputTime"));
        data.put("status", status(last));
        if (found.size() > 1) {
            BigDecimal d = new BigDecimal(last.get("value")).subtract(new BigDecimal(found.get(found.size() - 2).get("value")));
            data.put("change", String.valueOf(d.signum()));
            data.put("differ", d.abs().toPlainString());
        } else {
            data.put("change", "0"); // the first record: no change yet
        }
        return data;
    }

    /** The latest weight and the BMI it gives with the recorded height. */
    private Map<String, Object> attributeData(Account a) {
        Map<String, String> weight = null;
        for (Map<String, String> r : a.records) {
            if ("weight".equals(r.get("attributeCode"))) {
                weight = r;
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        if (weight != null) {
            data.put("weightData", item(weight.get("value"), weight.get("inputTime")));
            Object height = a.profile.get("height");
            if (height != null) {
                double m = Double.parseDouble(height.toString()) / 100;
                data.put("bmiData", item(String.format("%.1f", Double.parseDouble(weight.get("value")) / (m * m)), weight.get("inputTime")));
            }
        }
        return data;
    }

    private static Map<String, Object> item(String value, String inputTime) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("value", value);
        item.put("inputTime", inputTime);
        return item;
    }

    private Map<String, Object> versionCheck(String sent) {
        // The splash sends the version name (4.0.6), the about screen the version code (406).
        String latest = sent != null && !sent.contains(".") ? latestVersion.replace(".", "") : latestVersion;
        boolean newer = compareVersions(latest, sent == null ? "0" : sent) > 0;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("haveUpdate", newer ? "1" : "0");
        data.put("force", newer && forceUpdate ? "1" : "0");
        data.put("showTip", newer ? "1" : "0");
        data.put("versionName", latestVersion);
        data.put("version", latestVersion);
        data.put("comment", newer ? "新版本 " + latestVersion : "");
        data.put("path", newer ? baseUrl() + "download/dhealth-" + latestVersion + ".apk" : "");
        data.put("status", "1");
        return data;
    }

    /** Compares dotted version numbers part by part: 1.10.0 is newer than 1.9.2. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parseIntOr0(x[i]) : 0;
            int r = i < y.length ? parseIntOr0(y[i]) : 0;
            if (p != r) {
                return Integer.compare(p, r);
            }
        }
        return 0;
    }

    private static int parseIntOr0(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D.*$", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private Object[] sendCode(String phone, String purpose) {
        need(phone, "手机号不能为空");
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(phone + "/" + purpose, code);
        System.out.println("[sms] to " + phone + " (" + purpose + "): " + code);
        return ok(null);
    }

    boolean codeMatches(String phone, String code) {
        for (Map.Entry<String, String> e : smsCodes.entrySet()) {
            if (e.getKey().startsWith(phone + "/") && e.getValue().equals(code)) {
                smsCodes.remove(e.getKey());
                return true;
            }
        }
        return false;
    }

    private Object[] register(String phone, String code, String pc) {
        need(phone, "手机号不能为空");
        if (accountsByPhone.containsKey(phone)) {
            return fail("该手机号已注册");
        }
        if (code == null || !codeMatches(phone, code)) {
            return fail("验证码错误");
        }
        create(phone, decrypt(pc));
        return ok(null);
    }

    Account create(String phone, String password) {
        Account a = new Account();
        synchronized (this) {
            a.userId = ++nextUserId;
        }
        a.uacId = "uac" + a.userId;
        a.phone = phone;
        a.password = password;
        accountsByPhone.put(phone, a);
        return a;
    }

    private Object[] loginByPassword(String phone, String pc) {
        Account a = accountsByPhone.get(need(phone, "手机号不能为空"));
        if (a == null) {
            return fail("用户不存在");
        }
        if (a.password == null || !a.password.equals(decrypt(pc))) {
            return fail("密码错误");
        }
        return ok(session(a));
    }

    private Object[] loginBySms(String phone, String code) {
        need(phone, "手机号不能为空");
        if (code == null || !codeMatches(phone, code)) {
            return fail("验证码错误");
        }
        Account a = accountsByPhone.get(phone);
        return ok(session(a != null ? a : create(phone, null)));
    }

    private Object[] resetPassword(String phone, String code, String pc) {
        Account a = accountsByPhone.get(need(phone, "手机号不能为空"));
        if (a == null) {
            return fail("用户不存在");
        }
        if (code == null || !codeMatches(phone, code)) {
            return fail("验证码错误");
        }
        a.password = decrypt(pc);
        return ok(null);
    }

    /** A WeChat auth code stands for the WeChat user "u" + code; bound users log in, others are asked to bind. */
    private Object[] loginByWechat(String code) {
        String unionId = "u" + code;
        Binding binding = bindings.get(unionId);
        Account a = binding == null ? null : binding.account;
        Map<String, Object> data = a == null ? new LinkedHashMap<>() : session(a);
        data.put("flag", a == null ? "1" : "0");
        data.put("unionid", unionId);
        data.put("openid", "o" + code);
        data.put("nick", "微信用户" + code);
        if (a != null) {
            data.put("memberId", String.valueOf(a.userId));
        }
        return ok(data);
    }

    private Object[] bindWechat(String phone, String code, String unionId) {
        need(phone, "手机号不能为空");
        need(unionId, "unionid不能为空");
        if (code == null || !codeMatches(phone, code)) {
            return fail("验证码错误");
        }
        Account a = accountsByPhone.get(phone);
        if (a == null) {
            a = create(phone, null);
        }
        bind(unionId, null, a);
        Map<String, Object> data = session(a);
        data.put("memberId", String.valueOf(a.userId));
        return ok(data);
    }

    /** Binds the WeChat user to the account with that id, as the settings screen asks. */
    private Object[] addAssociate(String userId, String unionId, String nick) {
        need(unionId, "unionid不能为空");
        for (Account a : accountsByPhone.values()) {
            if (String.valueOf(a.userId).equals(userId)) {
                if (bindings.containsKey(unionId)) {
                    return fail("该微信已绑定其他账号");
                }
                bind(unionId, nick, a);
                return ok(null);
            }
        }
        return fail("用户不存在");
    }

    private void bind(String unionId, String nick, Account a) {
        Binding binding = new Binding();
        synchronized (this) {
            binding.id = ++nextUserId;
        }
        binding.nick = nick;
        binding.account = a;
        bindings.put(unionId, binding);
    }

    private Map<String, Object> session(Account a) {
        String ut = UUID.randomUUID().toString().replace("-", "");
        accountsByToken.put(ut, a);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("uacId", a.uacId);
        data.put("userId", a.userId);
        data.put("ut", ut);
        return data;
    }

    private Map<String, Object> profile(Account a) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userId", String.valueOf(a.userId));
        data.put("phone", a.phone);
        for (String key : new String[]{"name", "gender", "birth", "height", "weight", "avatar"}) {
            data.put(key, a.profile.get(key));
        }
        Integer age = age(a);
        data.put("age", age == null ? "" : String.valueOf(age)); // from the birth date, as the member list gives it
        data.put("surveyStatus", a.profile.getOrDefault("surveyStatus", "1")); // "0" once the survey page was opened
        return data;
    }

    String decrypt(String pc) {
        need(pc, "密码不能为空");
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(pc)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException("密码解密失败");
        }
    }

    static String need(String value, String message) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException(message);
        }
        return value;
    }

    static Object[] ok(Object data) {
        return new Object[]{OK, "success", data};
    }

    private static Object[] fail(String message) {
        return new Object[]{FAIL, message, null};
    }

    static String str(JsonObject b, String key) {
        return b != null && b.has(key) && !b.get(key).isJsonNull() ? b.get(key).getAsString() : null;
    }

    /** Keeps an uploaded file and answers the address it is served at. */
    String keepFile(byte[] content, String extension) {
        String name = UUID.randomUUID().toString().replace("-", "") + extension;
        files.put(name, content);
        return baseUrl() + "files/" + name;
    }

    /** The backend's staff read in the user's oldest report still being recognised (items "name=value unit low-high"). */
    public void recogniseReport(String phone, String agency, String panel, String... items) {
        reports.recognise(accountsByPhone.get(phone), agency, panel, items);
    }

    /** The risk assessment page (a web page of the backend) hands in the user's result of a model (T2DM, HTN, ASCVD): score and level. */
    public void addRisk(String phone, String modelType, String score, String level) {
        reports.addRisk(accountsByPhone.get(phone), modelType, score, level);
    }

    /** A chronic-care service the user bought and whose patient information they completed earlier (type 0 blood pressure, 1 blood sugar); its manage id. */
    public int addManagement(String phone, String type, String patientName, String idNumber) {
        return chronicPlans.manage(accountsByPhone.get(phone), type, patientName, idNumber, "");
    }

    /** Test code only: the user's last order (an interpretation or a service) is paid (the payment stand-in answers unpaid). */
    public void payInterpretOrder(String phone) {
        reports.pay(accountsByPhone.get(phone));
    }

    /** The backend's expert answers the user's question on the report of that check date. */
    public void interpretReport(String phone, String reportTime, String text) {
        reports.interpret(accountsByPhone.get(phone), reportTime, text);
    }

    /** A temporary upload grant to the object storage (this server, bucket "files"), valid an hour, under the user's folder. */
    private Map<String, Object> sts(Account user, String source, String sys) {
        Map<String, Object> sts = new LinkedHashMap<>();
        sts.put("accessKeyId", "STS." + user.userId);
        sts.put("accessKeySecret", UUID.randomUUID().toString());
        String token = UUID.randomUUID().toString();
        stsTokens.add(token);
        sts.put("securityToken", token);
        sts.put("endpoint", baseUrl());
        sts.put("expiration", java.time.Instant.now().plusSeconds(3600).truncatedTo(java.time.temporal.ChronoUnit.SECONDS).toString());
        sts.put("bucket", "files");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("accessUrl", baseUrl() + "files/");
        data.put("path", need(source, "source不能为空") + "/" + need(sys, "sys不能为空") + "/" + user.userId);
        data.put("sts", sts);
        return data;
    }

    /** Stores the multipart body's "file" part and answers the address it is served at. */
    private String upload(byte[] raw, String contentType) {
        String boundary = "--" + need(contentType, "不是文件上传").replaceFirst(".*boundary=", "");
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head > 0 && part.substring(0, head).contains("name=\"file\"")) {
                String name = UUID.randomUUID().toString().replace("-", "") + ".png";
                files.put(name, part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
                return baseUrl() + "files/" + name;
            }
        }
        throw new IllegalArgumentException("没有文件");
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    q.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    /** Arguments: port [latest version] [force: true/false]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        String latest = args.length > 1 ? args[1] : System.getProperty("latest.version", "1.0.0");
        boolean force = args.length > 2 && Boolean.parseBoolean(args[2]);
        BackendServer s = new BackendServer(latest, force, "0").start(port);
        System.out.println("backend stand-in on " + s.baseUrl() + " (latest version " + latest + ")");
    }
}
