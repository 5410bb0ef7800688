/*
 * Part of the backend stand-in (BackendServer): the calls of the Me tab's screens, kept in memory
 * per account: the user's messages (seeded with addMessage, as the backend's own jobs would send
 * them), feedback, vitality points and missions. A mission is done when a record the app sends
 * carries its missionCode (the step sync sends MP002); its points can then be claimed once. Family:
 * each account is its own member (relation -1) and binds other accounts, an existing one with the SMS
 * code sent to its phone, or a new one registered with the register code.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class MeTab {
    static final Set<String> PATHS = Set.of(
            "v1/dhealth-appx-api/user/message/pageList",
            "v1/dhealth-appx-api/user/message/countList",
            "v1/dhealth-appx-api/user/message/allRead",
            "v1/dhealth-appx-api/user/feedback/add",
            "v1/dhealth-appx-api/user/feedback/pagelist",
            "v1/dhealth-appx-api/mission/list",
            "v1/dhealth-appx-api/user/mission/getPoint",
            "v1/dhealth-appx-api/user/point/total",
            "v1/dhealth-appx-api/point/commodity/list",
            "v1/dhealth-appx-api/user/point/record/list",
            "v1/dhealth-appx-api/user/family/list",
            "v1/dhealth-appx-api/user/family/member/info",
            "v1/dhealth-appx-api/user/family/bind",
            "v1/dhealth-appx-api/user/family/fastBind",
            "v1/dhealth-appx-api/user/family/unbind");

    /** The missions the backend offers: code, name, points. */
    private static final String[][] MISSIONS = {
            {"MP002", "每日步数超过8000步", "20"},
            {"MP005", "完成健康评估", "30"},
            {"MP010", "记录体重", "10"},
    };
    /** What the points buy: type (0 the 3D body, 1 a report reading) and its cost. */
    private static final String[][] COMMODITIES = {{"0", "100"}, {"1", "200"}};

    static final class Data {
        final List<Map<String, Object>> messages = new ArrayList<>();
        final List<Map<String, Object>> feedback = new ArrayList<>();
        /** mission code -> "0" done and not claimed, "1" claimed; absent: not done. */
        final Map<String, String> missions = new LinkedHashMap<>();
        final List<Map<String, Object>> pointRecords = new ArrayList<>();
        int points;
        /** Bound family members and their relation (1 parent, 2 spouse, 3 child, 4 elder, 0 other), in binding order. */
        final Map<BackendServer.Account, String> family = new LinkedHashMap<>();
    }

    private final BackendServer server;

    MeTab(BackendServer server) {
        this.server = server;
    }

    private final Map<BackendServer.Account, Data> data = new ConcurrentHashMap<>();
    private long nextId = 1;

    Data of(BackendServer.Account a) {
        return data.computeIfAbsent(a, k -> new Data());
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A message the backend sent the user: 0 report recognised, 1 plan made, 2 course updated, 3 feedback replied. */
    synchronized void addMessage(BackendServer.Account a, String type) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", String.valueOf(nextId++));
        m.put("type", type);
        m.put("status", "1");
        m.put("createTime", now());
        of(a).messages.add(0, m);
    }

    /** A member the user bound earlier, with the relation (1 parent, 2 spouse, 3 child, 4 elder, 0 other). */
    synchronized void addFamily(BackendServer.Account a, BackendServer.Account m, String relation) {
        bind(a, of(a), m, relation);
    }

    /** A record the app sent named the mission it completes. */
    synchronized void missionDone(BackendServer.Account a, String code) {
        for (String[] mission : MISSIONS) {
            if (mission[0].equals(code)) {
                of(a).missions.putIfAbsent(code, "0");
            }
        }
    }

    synchronized Object[] route(String path, Map<String, String> q, JsonObject b, BackendServer.Account a, Map<String, Object> profile) {
        Data d = of(a);
        if (path.contains("/user/family/")) {
            return family(path, b, a, d);
        }
        switch (path) {
            case "v1/dhealth-appx-api/user/message/pageList":
                return ok(page(d.messages, b));
            case "v1/dhealth-appx-api/user/message/countList": {
                Map<String, Integer> counts = new LinkedHashMap<>();
                for (Map<String, Object> m : d.messages) {
                    if ("1".equals(m.get("status"))) {
                        counts.merge((String) m.get("type"), 1, Integer::sum);
                    }
                }
                List<Map<String, Object>> list = new ArrayList<>();
                counts.forEach((type, count) -> {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("type", type);
                    item.put("count", count);
                    list.add(item);
                });
                return ok(list);
            }
            case "v1/dhealth-appx-api/user/message/allRead": {
                String type = q.get("type");
                for (Map<String, Object> m : d.messages) {
                    if (type == null || type.isEmpty() || type.equals(m.get("type"))) {
                        m.put("status", "0");
                    }
                }
                return ok(null);
            }
            case "v1/dhealth-appx-api/user/feedback/add": {
                String text = BackendServer.str(b, "content");
                if (text == null || text.trim().isEmpty()) {
                    return fail("反馈内容不能为空");
                }
                Map<String, Object> f = new LinkedHashMap<>();
                Object name = profile.get("name");
                f.put("name", name != null ? name : profile.get("phone"));
                f.put("avatar", profile.get("avatar"));
                f.put("createTime", now());
                f.put("feedback", text);
                f.put("replyContent", null);
                d.feedback.add(0, f);
                return ok(null);
            }
            case "v1/dhealth-appx-api/user/feedback/pagelist":
                return ok(page(d.feedback, b));
            case "v1/dhealth-appx-api/mission/list": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (String[] mission : MISSIONS) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("code", mission[0]);
                    item.put("name", mission[1]);
                    item.put("point", mission[2]);
                    item.put("userMissionId", mission[0] + "-" + a.userId);
                    // 0 done, points to claim; 1 claimed; 2 still to do
                    item.put("userStatus", d.missions.getOrDefault(mission[0], "2"));
                    list.add(item);
                }
                return ok(list);
            }
            case "v1/dhealth-appx-api/user/mission/getPoint": {
                String id = BackendServer.need(q.get("userMissionId"), "userMissionId不能为空");
                for (String[] mission : MISSIONS) {
                    if (id.equals(mission[0] + "-" + a.userId)) {
                        String status = d.missions.get(mission[0]);
                        if (status == null) {
                            return fail("任务未完成");
                        }
                        if ("1".equals(status)) {
                            return fail("活力值已领取");
                        }
                        d.missions.put(mission[0], "1");
                        d.points += Integer.parseInt(mission[2]);
                        Map<String, Object> record = new LinkedHashMap<>();
                        record.put("name", mission[1]);
                        record.put("point", "+" + mission[2]);
                        record.put("type", "0");
                        record.put("createTime", now());
                        d.pointRecords.add(0, record);
                        return ok(null);
                    }
                }
                return fail("任务不存在");
            }
            case "v1/dhealth-appx-api/user/point/total":
                return ok(String.valueOf(d.points));
            case "v1/dhealth-appx-api/point/commodity/list": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (String[] c : COMMODITIES) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("type", c[0]);
                    item.put("point", c[1]);
                    list.add(item);
                }
                return ok(list);
            }
            default: // user/point/record/list
                return ok(new ArrayList<>(d.pointRecords));
        }
    }

    private Object[] family(String path, JsonObject b, BackendServer.Account a, Data d) {
        switch (path) {
            case "v1/dhealth-appx-api/user/family/list": {
                List<Map<String, Object>> list = new ArrayList<>();
                list.add(member(a, "-1")); // the user's own code is "", as the app asks for its own
                d.family.forEach((m, relation) -> list.add(member(m, relation)));
                return ok(list);
            }
            case "v1/dhealth-appx-api/user/family/member/info": {
                BackendServer.Account m = memberOf(a, d, BackendServer.str(b, "code"));
                if (m == null) {
                    return fail("家人不存在");
                }
                Map<String, Object> info = member(m, m == a ? "-1" : d.family.get(m));
                info.put("account", m.phone);
                info.put("healthDataStatus", m.records.isEmpty() ? "暂无数据" : "已记录" + m.records.size() + "条");
                info.put("healthSurveyStatus", "0".equals(m.profile.get("surveyStatus")) ? "已评估" : "未评估");
                info.put("reportUploadStatus", "暂无报告");
                info.put("reportInterpretStatus", "暂无解读");
                return ok(info);
            }
            case "v1/dhealth-appx-api/user/family/bind": {
                String phone = BackendServer.need(BackendServer.str(b, "phone"), "手机号不能为空");
                BackendServer.Account m = server.accountsByPhone.get(phone);
                if (m == null) {
                    return fail("用户不存在");
                }
                if (!server.codeMatches(phone, BackendServer.str(b, "verifyCode"))) {
                    return fail("验证码错误");
                }
                return bind(a, d, m, BackendServer.str(b, "relationType"));
            }
            case "v1/dhealth-appx-api/user/family/fastBind": {
                String phone = BackendServer.need(BackendServer.str(b, "phone"), "手机号不能为空");
                if (server.accountsByPhone.containsKey(phone)) {
                    return fail("该手机号已注册");
                }
                if (!server.codeMatches(phone, BackendServer.str(b, "code"))) {
                    return fail("验证码错误");
                }
                BackendServer.Account m = server.create(phone, server.decrypt(BackendServer.str(b, "pc")));
                for (String key : new String[]{"name", "gender", "birth", "height", "weight"}) {
                    m.profile.put(key, BackendServer.str(b, key));
                }
                return bind(a, d, m, BackendServer.str(b, "relationType"));
            }
            default: { // user/family/unbind
                BackendServer.Account m = memberOf(a, d, BackendServer.str(b, "code"));
                if (m == a) {
                    return fail("不能解绑本人");
                }
                if (m == null) {
                    return fail("家人不存在");
                }
                d.family.remove(m);
                return ok(null);
            }
        }
    }

    private static Object[] bind(BackendServer.Account a, Data d, BackendServer.Account m, String relation) {
        if (m == a) {
            return fail("不能绑定本人");
        }
        if (d.family.containsKey(m)) {
            return fail("该家人已绑定");
        }
        d.family.put(m, BackendServer.need(relation, "请选择关系"));
        return ok(null);
    }

    /** The member with that code: the user for an empty code or their own. */
    private static BackendServer.Account memberOf(BackendServer.Account a, Data d, String code) {
        if (code == null || code.isEmpty()) {
            return a;
        }
        for (BackendServer.Account m : d.family.keySet()) {
            if (m.uacId.equals(code)) {
                return m;
            }
        }
        return null;
    }

    private static Map<String, Object> member(BackendServer.Account m, String relation) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("code", "-1".equals(relation) ? "" : m.uacId);
        item.put("name", m.profile.get("name") != null ? m.profile.get("name") : m.phone);
        item.put("gender", m.profile.get("gender"));
        Integer age = BackendServer.age(m);
        item.put("age", age == null ? "" : String.valueOf(age));
        item.put("avatar", m.profile.get("avatar"));
        item.put("relationType", relation);
        return item;
    }

    /** One page (pageNo from 1, pageSize) of the list, newest first. */
    private static Map<String, Object> page(List<Map<String, Object>> all, JsonObject b) {
        int no = Integer.parseInt(orDefault(BackendServer.str(b, "pageNo"), "1"));
        int size = Integer.parseInt(orDefault(BackendServer.str(b, "pageSize"), "10"));
        int from = Math.min(all.size(), (no - 1) * size);
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("list", new ArrayList<>(all.subList(from, Math.min(all.size(), from + size))));
        page.put("total", all.size());
        return page;
    }

    private static String orDefault(String value, String otherwise) {
        return value == null || value.isEmpty() ? otherwise : value;
    }

    private static Object[] ok(Object data) {
        return new Object[]{BackendServer.OK, "success", data};
    }

    private static Object[] fail(String message) {
        return new Object[]{BackendServer.FAIL, message, null};
    }
}
