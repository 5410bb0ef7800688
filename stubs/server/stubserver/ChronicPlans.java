/*
 * Part of the backend stand-in (BackendServer): chronic-care management (blood pressure "0", blood
 * sugar "1"), one a user, under the user's id. A user who bought the service (a paid order, see Reports) completes the patient's
 * information, which makes the management; its intervention plan (medicines, meals, sports, the
 * checks to measure) is the doctors' content, read from the seed file chronic.json. Daily clock-ins
 * are kept per management and day, one of each kind a day; the checks show the day's recorded values.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ChronicPlans {
    static final Set<String> PATHS = Set.of(
            "v1/dhealth-appx-api/health/manage/add",
            "v1/dhealth-appx-api/health/manage/user/info/detail",
            "v1/dhealth-appx-api/health/manage/intervention/info",
            "v1/dhealth-appx-api/health/manage/intervention/punchCardAdd",
            "v1/dhealth-appx-api/health/manage/intervention/punchCardGet",
            "v1/dhealth-appx-api/health/manage/attribute/list",
            "v1/dhealth-appx-api/health/manage/intervention/medicine/list",
            "v1/dhealth-appx-api/health/manage/intervention/meal/list",
            "v1/dhealth-appx-api/health/manage/intervention/sports/list");

    /** A user's management of one disease: the patient's information and the clock-ins (day + kind). */
    static final class Manage {
        int id;
        BackendServer.Account owner;
        String type, patientName, idNumber, inviteCode, createTime;
        final Set<String> punches = new HashSet<>();
    }

    private final Gson gson = new Gson();
    private final Reports reports;
    private final List<Manage> manages = new ArrayList<>();
    private JsonObject plans;

    ChronicPlans(Reports reports) {
        this.reports = reports;
    }

    synchronized Object[] route(String path, Map<String, String> q, JsonObject b, BackendServer.Account a) {
        switch (path) {
            case "v1/dhealth-appx-api/health/manage/add": {
                String type = BackendServer.str(b, "type");
                if (BackendServer.str(b, "userName") == null || BackendServer.str(b, "idNumber") == null) {
                    return fail("请填写患者姓名和身份证号");
                }
                if (type == null || !reports.bought(a, type)) {
                    return fail("请先购买管理服务");
                }
                return ok(manage(a, type, BackendServer.str(b, "userName"), BackendServer.str(b, "idNumber"), BackendServer.str(b, "inviteCode")));
            }
            case "v1/dhealth-appx-api/health/manage/user/info/detail": {
                Manage m = find(a, BackendServer.str(b, "manageId"));
                Map<String, String> d = new LinkedHashMap<>();
                d.put("createTime", m.createTime);
                d.put("id", String.valueOf(m.id));
                d.put("idNumber", m.idNumber);
                d.put("manageId", String.valueOf(m.id));
                d.put("patientName", m.patientName);
                d.put("reportStatus", reports.hasReport(a) ? "0" : "1"); // "0": done
                d.put("surveyStatus", a.survey != null ? "0" : "1");
                d.put("userId", String.valueOf(a.userId));
                return ok(d);
            }
            case "v1/dhealth-appx-api/health/manage/intervention/info": {
                Manage m = find(a, q.get("manageId"));
                String day = String.valueOf(LocalDate.now().getDayOfWeek().getValue());
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("mealList", items(m, "meals", day));
                d.put("mealRecord", punched(m, "HMMeal"));
                d.put("medicineList", items(m, "medicines", day));
                d.put("medicineRecord", punched(m, "HMMedicine"));
                d.put("sportList", items(m, "sports", day));
                d.put("sportRecord", punched(m, "HMSport"));
                d.put("bpRecord", punched(m, "HMBP"));
                d.put("bgRecord", punched(m, "HMBG"));
                return ok(d);
            }
            case "v1/dhealth-appx-api/health/manage/intervention/punchCardAdd": {
                String kind = BackendServer.str(b, "type");
                Manage m = null;
                for (Manage x : manages) {
                    if (x.owner == a && ("I" + x.id).equals(BackendServer.str(b, "interventionId"))) {
                        m = x;
                    }
                }
                if (m == null || kind == null) {
                    return fail("干预方案不存在");
                }
                return m.punches.add(LocalDate.now() + "/" + kind) ? ok(null) : fail("今日已打卡");
            }
            case "v1/dhealth-appx-api/health/manage/intervention/punchCardGet": { // the day's clock-ins of each kind
                Manage m = find(a, q.get("manageId"));
                Map<String, String> d = new LinkedHashMap<>();
                d.put("mealRecord", punched(m, "HMMeal"));
                d.put("medicineRecord", punched(m, "HMMedicine"));
                d.put("sportRecord", punched(m, "HMSport"));
                return ok(d);
            }
            case "v1/dhealth-appx-api/health/manage/attribute/list": { // the checks, with the day's recorded values
                Manage m = find(a, BackendServer.str(b, "manageId"));
                List<Map<String, String>> list = new ArrayList<>();
                for (JsonElement e : plan(m).getAsJsonArray("checks")) {
                    JsonObject c = e.getAsJsonObject();
                    List<String> values = new ArrayList<>();
                    for (JsonElement code : c.getAsJsonArray("attributes")) {
                        String v = today(a, code.getAsString());
                        if (v != null) {
                            values.add(v);
                        }
                    }
                    Map<String, String> item = new LinkedHashMap<>();
                    item.put("code", c.get("code").getAsString());
                    item.put("name", c.get("name").getAsString());
                    item.put("deviceCode", c.get("deviceCode").getAsString());
                    item.put("desc", values.size() < c.getAsJsonArray("attributes").size() ? "今日未测量"
                            : "今日 " + String.join("/", values) + " " + c.get("unit").getAsString());
                    list.add(item);
                }
                return ok(list);
            }
            case "v1/dhealth-appx-api/health/manage/intervention/medicine/list": {
                Manage m = find(a, q.get("manageId"));
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("doctorSign", plan(m).get("doctorSign").getAsString());
                d.put("medicineList", items(m, "medicines", null));
                return ok(d);
            }
            case "v1/dhealth-appx-api/health/manage/intervention/meal/list": {
                Manage m = find(a, q.get("manageId"));
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("mealList", items(m, "meals", q.get("weekday")));
                d.put("mealMaterialList", plan(m).get("materials").getAsString());
                return ok(d);
            }
            case "v1/dhealth-appx-api/health/manage/intervention/sports/list": {
                Manage m = find(a, q.get("manageId"));
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("sportList", items(m, "sports", q.get("weekday")));
                Map<String, Object> summary = gson.fromJson(plan(m).get("summary"), Map.class);
                summary.put("id", String.valueOf(m.id));
                summary.put("interventionId", "I" + m.id);
                summary.put("createTime", m.createTime);
                d.put("summary", summary);
                return ok(d);
            }
            default:
                return fail("no such endpoint");
        }
    }

    /** Makes (or updates) the user's management of that disease with the patient's information; its id. */
    synchronized int manage(BackendServer.Account a, String type, String patientName, String idNumber, String inviteCode) {
        Manage m = null;
        for (Manage x : manages) {
            if (x.owner == a) {
                m = x;
            }
        }
        if (m == null) { // one management a user, under the user's id
            m = new Manage();
            m.id = (int) a.userId;
            m.owner = a;
            m.createTime = java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' ');
            manages.add(m);
        }
        m.type = type;
        m.patientName = patientName;
        m.idNumber = idNumber;
        m.inviteCode = inviteCode;
        return m.id;
    }

    private Manage find(BackendServer.Account a, String manageId) {
        for (Manage m : manages) {
            if (m.owner == a && String.valueOf(m.id).equals(manageId)) {
                return m;
            }
        }
        throw new IllegalArgumentException("管理不存在");
    }

    private String punched(Manage m, String kind) {
        return m.punches.contains(LocalDate.now() + "/" + kind) ? "1" : "0";
    }

    /** The plan's items of that kind, each with its id, the management's intervention and the day (1 Monday .. 7 Sunday). */
    private List<Map<String, Object>> items(Manage m, String kind, String weekday) {
        List<Map<String, Object>> list = new ArrayList<>();
        JsonElement[] all = gson.fromJson(plan(m).get(kind), JsonElement[].class);
        for (int i = 0; i < all.length; i++) {
            Map<String, Object> item = gson.fromJson(all[i], Map.class);
            item.put("id", String.valueOf(i + 1));
            item.put("interventionId", "I" + m.id);
            item.put("createTime", m.createTime);
            if (weekday != null) {
                item.put("weekday", weekday);
            }
            list.add(item);
        }
        return list;
    }

    /** The latest value recorded today under the attribute code, or null. */
    private static String today(BackendServer.Account a, String code) {
        String value = null;
        synchronized (a) {
            for (Map<String, String> r : a.records) {
                if (code.equals(r.get("attributeCode")) && r.get("inputTime") != null
                        && r.get("inputTime").startsWith(LocalDate.now().toString())) {
                    value = r.get("value");
                }
            }
        }
        return value;
    }

    /** The intervention plan of the management's disease (the seed's doctors' content). */
    private JsonObject plan(Manage m) {
        if (plans == null) {
            try {
                plans = JsonParser.parseString(new String(Files.readAllBytes(
                        Paths.get("stubs/server/stubserver/chronic.json")), StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return plans.getAsJsonObject(m.type);
    }

    private static Object[] ok(Object data) {
        return new Object[]{BackendServer.OK, null, data};
    }

    private static Object[] fail(String message) {
        return new Object[]{BackendServer.FAIL, message, null};
    }
}
