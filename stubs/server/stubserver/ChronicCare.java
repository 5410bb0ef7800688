/*
 * Part of the backend stand-in (BackendServer): chronic-care management, kept in memory per
 * account: the service the user bought (paid earlier, with its disease type and whether the user
 * filed the intake form), the doctor the backend assigned, and the plan page's figures computed
 * from the user's recorded readings (current blood pressure against the goal for the user's age,
 * the latest weight, heart rate and BMI with their change, the charts' series; for blood sugar the
 * latest fasting and after-meal sugar against their goals, weight, BMI and HbA1c), and the week
 * reports the doctor wrote, with the week's readings for their charts.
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
            "v1/dhealth-appx-api/health/manage/report/pageList",
            "v1/dhealth-appx-api/health/manage/intervention/hyperglycemia/data",
            "v1/dhealth-appx-api/health/manage/report/detail/batchQuery",
            "v1/dhealth-appx-api/user/period/attribute/value/get");

    /** The management the user bought, by account: manageId, type ("0" blood pressure, "1" blood sugar), isInputMsg. */
    private final Map<BackendServer.Account, Map<String, String>> orders = new ConcurrentHashMap<>();
    /** The doctor the backend assigned to the user's management. */
    private final Map<BackendServer.Account, Map<String, Object>> doctors = new ConcurrentHashMap<>();
    /** The week reports the doctor wrote, by account: the report and its items (code, content). */
    private final Map<BackendServer.Account, List<Map<String, Object>>> weekReports = new ConcurrentHashMap<>();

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

    /** A week report the assigned doctor wrote: interviewType "0" (device tips only), "1" or "2" (with the week's charts), its items code to content. */
    void addWeekReport(BackendServer.Account user, String interviewType, Map<String, String> items) {
        List<Map<String, Object>> reports = weekReports.computeIfAbsent(user, k -> new ArrayList<>());
        String now = java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' ');
        Map<String, Object> report = new LinkedHashMap<>();
        report.put("id", reports.size() + 1);
        report.put("manageId", String.valueOf(user.userId));
        report.put("userId", String.valueOf(user.userId));
        report.put("doctorId", String.valueOf(doctors.containsKey(user) ? doctors.get(user).get("doctorId") : ""));
        report.put("interviewType", interviewType);
        report.put("status", "1");
        report.put("createTime", now);
        report.put("updateTime", now);
        List<Map<String, String>> details = new ArrayList<>();
        for (Map.Entry<String, String> e : items.entrySet()) {
            Map<String, String> d = new LinkedHashMap<>();
            d.put("id", String.valueOf(details.size() + 1));
            d.put("reportId", String.valueOf(report.get("id")));
            d.put("code", e.getKey());
            d.put("content", e.getValue());
            d.put("doctorId", (String) report.get("doctorId"));
            d.put("userId", String.valueOf(user.userId));
            d.put("createTime", now);
            details.add(d);
        }
        report.put("items", details);
        reports.add(report);
    }

    Object[] route(String path, Map<String, String> q, JsonObject b, BackendServer.Account user) {
        Map<String, String> order = orders.get(user);
        switch (path) {
            case "v1/dhealth-appx-api/health/manage/user/order":
                return BackendServer.ok(order);
            case "v1/dhealth-appx-api/user/attribute/value/getForChart": {
                Map<String, Object> series = new LinkedHashMap<>();
                if (b.has("attributeCode")) { // one code's series (a blood sugar's scene)
                    series.put(b.get("attributeCode").getAsString(), series(user, b.get("attributeCode").getAsString(), b.get("num").getAsInt()));
                    return BackendServer.ok(series);
                }
                String code = b.get("attributeTypeCode").getAsString();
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
                    addChange(values, user, code, "value");
                }
                data.put("valueList", values);
                return BackendServer.ok(data);
            }
            case "v1/dhealth-appx-api/health/manage/intervention/hyperglycemia/data": {
                // the latest fasting (before-meal) and after-meal sugar against their goals (mmol/L), then weight, BMI and HbA1c with their change
                List<Map<String, String>> values = new ArrayList<>();
                for (String[] sugar : new String[][]{{"fbg", "fbg", "7.0"}, {"pbg", "pbg-", "10.0"}}) {
                    Map<String, String> last = latest(user, sugar[1]);
                    Map<String, String> v = new LinkedHashMap<>();
                    v.put("code", sugar[0]);
                    v.put("currValue", last == null ? "--" : last.get("value"));
                    v.put("goalValue", sugar[2]);
                    values.add(v);
                }
                for (String code : new String[]{"weight", "bmi", "ghb"}) {
                    addChange(values, user, code, "currValue");
                }
                return BackendServer.ok(Collections.singletonMap("valueList", values));
            }
            case "v1/dhealth-appx-api/health/manage/report/detail/batchQuery": {
                for (Map<String, Object> report : weekReports.getOrDefault(user, Collections.emptyList())) {
                    if (String.valueOf(report.get("id")).equals(str(b, "reportId"))) {
                        return BackendServer.ok(report.get("items"));
                    }
                }
                return new Object[]{BackendServer.FAIL, "周报不存在", null};
            }
            case "v1/dhealth-appx-api/user/period/attribute/value/get":
                return BackendServer.ok(week(user));
            case "v1/dhealth-appx-api/health/manage/doctor/info":
                return BackendServer.ok(doctors.get(user));
            default: { // the week reports the doctor wrote: none until the doctor writes one
                Map<String, Object> page = new LinkedHashMap<>();
                List<Map<String, Object>> list = weekReports.getOrDefault(user, Collections.emptyList());
                page.put("list", list);
                page.put("total", String.valueOf(list.size()));
                return BackendServer.ok(page);
            }
        }
    }

    /** The latest value recorded under the code (under key), with its change from the one before; nothing when none was recorded. */
    private static void addChange(List<Map<String, String>> values, BackendServer.Account user, String code, String key) {
        List<String> recorded = values(user, code);
        if (!recorded.isEmpty()) {
            Map<String, String> v = new LinkedHashMap<>();
            v.put("code", code);
            v.put(key, recorded.get(recorded.size() - 1));
            v.put("diff", recorded.size() < 2 ? "0" : String.valueOf(Math.round((Double.parseDouble(recorded.get(recorded.size() - 1))
                    - Double.parseDouble(recorded.get(recorded.size() - 2))) * 10) / 10.0));
            values.add(v);
        }
    }

    /** The readings of the last seven days for the week report's charts: blood pressure, heart rate, before- and after-meal sugar, each with its dates (MM-dd). */
    private static Map<String, List<String>> week(BackendServer.Account user) {
        Map<String, List<String>> w = new LinkedHashMap<>();
        for (String key : new String[]{"dateList", "sbpList", "dbpList", "heartDateSet", "heartList", "fbgDateList", "fbgList", "pbgDateList", "pbgList"}) {
            w.put(key, new ArrayList<>());
        }
        String from = LocalDate.now().minusDays(6).toString();
        synchronized (user) {
            for (Map<String, String> r : user.records) {
                String code = r.get("attributeCode");
                String time = r.get("inputTime");
                if (time == null || time.compareTo(from) < 0) {
                    continue;
                }
                if (code.startsWith("sbp-")) {
                    for (Map<String, String> d : user.records) {
                        if (d.get("attributeCode").equals("dbp-" + code.substring(4)) && time.equals(d.get("inputTime"))) {
                            w.get("dateList").add(time.substring(5, 10));
                            w.get("sbpList").add(r.get("value"));
                            w.get("dbpList").add(d.get("value"));
                        }
                    }
                } else if (code.equals("heart") || code.equals("fbg") || code.startsWith("fbg-") || code.startsWith("pbg-")) {
                    String kind = code.equals("heart") ? "heart" : code.substring(0, 3);
                    w.get(kind.equals("heart") ? "heartDateSet" : kind + "DateList").add(time.substring(5, 10));
                    w.get(kind + "List").add(r.get("value"));
                }
            }
        }
        return w;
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
