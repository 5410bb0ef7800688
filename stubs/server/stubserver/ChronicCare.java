/*
 * Part of the backend stand-in (BackendServer): chronic-care management, kept in memory per
 * account: the service the user bought (paid earlier, with its disease type and whether the user
 * filed the intake form), the doctor the backend assigned, and the plan page's figures computed
 * from the user's recorded readings (current blood pressure against the goal for the user's age,
 * the latest weight, heart rate and BMI with their change, the charts' series).
 */
package stubserver;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class ChronicCare {
    static final Set<String> PATHS = Set.of(
            "v1/dhealth-appx-api/health/manage/user/order",
            "v1/dhealth-appx-api/health/manage/intervention/data",
            "v1/dhealth-appx-api/user/attribute/value/getForChart",
            "v1/dhealth-appx-api/health/manage/doctor/info",
            "v1/dhealth-appx-api/health/manage/report/pageList");

    /** The management the user bought, by account: manageId, type ("0" blood pressure, "1" blood sugar), isInputMsg. */
    private final Map<BackendServer.Account, Map<String, String>> orders = new ConcurrentHashMap<>();
    /** The doctor the backend assigned to the user's management. */
    private final Map<BackendServer.Account, Map<String, Object>> doctors = new ConcurrentHashMap<>();

    void addOrder(BackendServer.Account user, String type, String filed) {
        Map<String, String> order = new LinkedHashMap<>();
        order.put("manageId", String.valueOf(user.userId));
        order.put("userId", String.valueOf(user.userId));
        order.put("isFinish", "0");
        order.put("isInputMsg", filed);
        order.put("type", type);
        order.put("diseaseType", type);
        orders.put(user, order);
    }

    void assignDoctor(BackendServer.Account user, String name, String agency, String title, String field) {
        Map<String, Object> doctor = new LinkedHashMap<>();
        doctor.put("doctorId", doctors.size() + 1);
        doctor.put("doctorName", name);
        doctor.put("agencyName", agency);
        doctor.put("title", title);
        doctor.put("field", field);
        doctor.put("head", "");
        doctors.put(user, doctor);
    }

    Object[] route(String path, Map<String, String> q, JsonObject b, BackendServer.Account user) {
        Map<String, String> order = orders.get(user);
        switch (path) {
            case "v1/dhealth-appx-api/health/manage/user/order":
                return BackendServer.ok(order);
            case "v1/dhealth-appx-api/user/attribute/value/getForChart": {
                String code = b.get("attributeTypeCode").getAsString();
                Map<String, Object> series = new LinkedHashMap<>();
                series.put("dbp-" + code, series(user, "dbp-" + code, b.get("num").getAsInt()));
                series.put("sbp-" + code, series(user, "sbp-" + code, b.get("num").getAsInt()));
                return BackendServer.ok(series);
            }
            default:
                break;
        }
        if (order == null || !order.get("manageId").equals(q.getOrDefault("manageId", str(b, "manageId")))) {
            return new Object[]{BackendServer.FAIL, "没有该管理方案", null};
        }
        switch (path) {
            case "v1/dhealth-appx-api/health/manage/intervention/data": {
                Map<String, Object> data = new LinkedHashMap<>();
                Map<String, String> sbp = latest(user, "sbp-");
                Map<String, String> dbp = latest(user, "dbp-" + (sbp == null ? "" : sbp.get("attributeCode").substring(4)));
                data.put("current", sbp == null || dbp == null ? "--" : sbp.get("value") + "/" + dbp.get("value"));
                data.put("goal", goal(user));
                List<Map<String, String>> values = new ArrayList<>();
                for (String code : new String[]{"weight", "heart", "bmi"}) {
                    List<String> recorded = values(user, code);
                    if (!recorded.isEmpty()) {
                        Map<String, String> v = new LinkedHashMap<>();
                        v.put("code", code);
                        v.put("value", recorded.get(recorded.size() - 1));
                        v.put("diff", recorded.size() < 2 ? "0" : String.valueOf(Math.round((Double.parseDouble(recorded.get(recorded.size() - 1))
                                - Double.parseDouble(recorded.get(recorded.size() - 2))) * 10) / 10.0));
                        values.add(v);
                    }
                }
                data.put("valueList", values);
                return BackendServer.ok(data);
            }
            case "v1/dhealth-appx-api/health/manage/doctor/info":
                return BackendServer.ok(doctors.get(user));
            default: { // the week reports the doctor wrote: none until the doctor writes one
                Map<String, Object> page = new LinkedHashMap<>();
                page.put("list", Collections.emptyList());
                page.put("total", "0");
                return BackendServer.ok(page);
            }
        }
    }

    /** The blood-pressure goal: below 150/90 from 65 years on, else below 140/90. */
    private static String goal(BackendServer.Account user) {
        Object birth = user.profile.get("birth");
        boolean older = birth != null && LocalDate.parse(birth.toString().substring(0, 10)).plusYears(65).isBefore(LocalDate.now().plusDays(1));
        return older ? "<150/90" : "<140/90";
    }

    /** The last num readings under the code, oldest first: dates (MM-dd), times and values. */
    private static Map<String, List<String>> series(BackendServer.Account user, String code, int num) {
        Map<String, List<String>> s = new LinkedHashMap<>();
        s.put("dateStrList", new ArrayList<>());
        s.put("timeStrList", new ArrayList<>());
        s.put("valueList", new ArrayList<>());
        synchronized (user) {
            List<Map<String, String>> found = new ArrayList<>();
            for (Map<String, String> r : user.records) {
                if (code.equals(r.get("attributeCode"))) {
                    found.add(r);
                }
            }
            for (Map<String, String> r : found.subList(Math.max(0, found.size() - num), found.size())) {
                s.get("dateStrList").add(r.get("inputTime").substring(5, 10));
                s.get("timeStrList").add(r.get("inputTime").substring(11, 16));
                s.get("valueList").add(r.get("value"));
            }
        }
        return s;
    }

    private static List<String> values(BackendServer.Account user, String code) {
        List<String> values = new ArrayList<>();
        synchronized (user) {
            for (Map<String, String> r : user.records) {
                if (code.equals(r.get("attributeCode"))) {
                    values.add(r.get("value"));
                }
            }
        }
        return values;
    }

    /** The newest reading whose code starts with the prefix. */
    private static Map<String, String> latest(BackendServer.Account user, String prefix) {
        Map<String, String> latest = null;
        synchronized (user) {
            for (Map<String, String> r : user.records) {
                if (r.get("attributeCode").startsWith(prefix)) {
                    latest = r;
                }
            }
        }
        return latest;
    }

    private static String str(JsonObject b, String key) {
        return b == null || !b.has(key) || b.get(key).isJsonNull() ? null : b.get(key).getAsString();
    }
}
