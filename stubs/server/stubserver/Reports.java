/*
 * Part of the backend stand-in (BackendServer): the user's medical reports, kept in memory per
 * account. Photo reports (report/ce/add, several pictures) and PDF reports (report/add/pdf) are
 * stored with their files (served back under files/); they stay "being recognised" until the
 * backend's staff read them in (recognise, called by the start command or a test), which sets the
 * items, each judged against its reference range. Listed, detailed, an item edited, deleted.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Reports {
    static final Set<String> PATHS = Set.of(
            "v1/dhealth-appx-api/report/list",
            "v1/dhealth-appx-api/report/detail",
            "v1/dhealth-appx-api/report/ce/detail",
            "v1/dhealth-appx-api/report/delete",
            "v1/dhealth-appx-api/report/ce/add",
            "v1/dhealth-appx-api/report/add/pdf",
            "v1/dhealth-appx-api/report/item/update",
            "v1/dhealth-appx-api/commodity/pageList",
            "v1/dhealth-appx-api/order/add",
            "v1/dhealth-appx-api/report/interpret/order/add",
            "v1/dhealth-appx-api/wechat/common/transaction/create",
            "v1/dhealth-appx-api/order/paid",
            "v1/dhealth-appx-api/report/interpret/order/queryLast",
            "v1/dhealth-appx-api/report/interpret/add",
            "v1/dhealth-appx-api/user/module/health/data/list",
            "v1/dhealth-appx-api/user/module/health/data/updateSeq",
            "v1/dhealth-appx-api/chronic/disease/report/profile/list");

    /** The report interpretation the backend sells (commodity code bgjd): id, name, price. */
    private static final String[] INTERPRETATION = {"1", "体检报告专家解读", "29.90"};
    /** The chronic-care services it sells, by code: id, name, price, the management type (0 blood pressure, 1 blood sugar). */
    static final Map<String, String[]> SERVICES = Map.of(
            "hm001", new String[]{"2", "血糖管理服务", "199.00", "1"},
            "hm002", new String[]{"3", "血压管理服务", "199.00", "0"});

    /** The overview's modules: code, name, type (3 health data, 1 body data), the recorded attribute codes read. */
    private static final String[][] MODULES = {
            {"STEP", "步数", "3"}, {"COST", "消耗", "3"}, {"BP", "血压", "3", "dbp", "sbp"}, {"BG", "血糖", "3", "f?p?bg"},
            {"HEART", "心率", "3", "heart"}, {"WE", "体重", "1", "weight"}, {"WAIST", "腰围", "1", "waist"}};

    /** An order for an interpretation or a service: paid only when test code says so (the payment stand-in answers unpaid). */
    static final class Order {
        String orderNo;
        /** The service's management type; null for an interpretation. */
        String service;
        BackendServer.Account owner;
        boolean paid, used;
    }

    private final List<Order> orders = new ArrayList<>();
    /** account -> risk model (T2DM, HTN, ASCVD) -> score and level, as the risk assessment page handed them in. */
    private final Map<BackendServer.Account, Map<String, String[]>> risks = new java.util.HashMap<>();
    /** account -> module code -> its place in the user's order. */
    private final Map<BackendServer.Account, Map<String, Integer>> moduleSeq = new java.util.HashMap<>();

    static final class Report {
        int id;
        BackendServer.Account owner;
        String type, source, reportTime, checkName, agencyName;
        /** 0 being recognised, 1 recognised, 2 could not be recognised. */
        int itemType;
        /** null: not asked; "0": with the experts; "1": interpreted. */
        String interpretStatus, auditStatus, question, anxiety, interpretation;
        final List<Map<String, String>> photos = new ArrayList<>();
        /** name of the panel -> its items (id, name, value, unit, normalRange, status, recordType). */
        final Map<String, List<Map<String, String>>> panels = new LinkedHashMap<>();
    }

    private final BackendServer server;
    private final List<Report> reports = new ArrayList<>();
    private int nextId = 1;
    private int nextItemId = 1;

    Reports(BackendServer server) {
        this.server = server;
    }

    synchronized Object[] route(String path, Map<String, String> q, JsonObject b, BackendServer.Account a, byte[] raw, String contentType) {
        switch (path) {
            case "v1/dhealth-appx-api/report/list": {
                List<Map<String, Object>> list = new ArrayList<>();
                String type = BackendServer.str(b, "type");
                for (Report r : reports) {
                    if (r.owner == a && (type == null || type.equals(r.type))) {
                        list.add(0, row(r)); // newest first
                    }
                }
                return ok(list);
            }
            case "v1/dhealth-appx-api/report/detail":
                return detail(find(a, q.get("reportId")));
            case "v1/dhealth-appx-api/report/ce/detail": {
                Report r = find(a, q.get("reportId"));
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("imageUrl", r.photos.isEmpty() ? null : r.photos.get(0).get("url"));
                List<Map<String, String>> items = new ArrayList<>();
                r.panels.values().forEach(items::addAll);
                data.put("reportCeIteam", items);
                return ok(data);
            }
            case "v1/dhealth-appx-api/report/delete":
                reports.remove(find(a, q.get("reportId")));
                return ok(null);
            case "v1/dhealth-appx-api/report/item/update": {
                String id = BackendServer.str(b, "id");
                String value = BackendServer.str(b, "value");
                for (Report r : reports) {
                    for (List<Map<String, String>> items : r.panels.values()) {
                        for (Map<String, String> item : items) {
                            if (r.owner == a && item.get("id").equals(id)) {
                                if (value == null || value.trim().isEmpty()) {
                                    return fail("项目值不能为空");
                                }
                                item.put("value", value.trim());
                                item.put("status", judge(value.trim(), item.get("normalRange")));
                                return ok(null);
                            }
                        }
                    }
                }
                return fail("报告项目不存在");
            }
            case "v1/dhealth-appx-api/commodity/pageList": {
                if (b.has("codeList")) { // the services, in the order of the codes asked for
                    List<Map<String, String>> list = new ArrayList<>();
                    for (com.google.gson.JsonElement code : b.getAsJsonArray("codeList")) {
                        String[] s = SERVICES.get(code.getAsString());
                        if (s != null) {
                            Map<String, String> item = new LinkedHashMap<>();
                            item.put("id", s[0]);
                            item.put("code", code.getAsString());
                            item.put("name", s[1]);
                            item.put("price", s[2]);
                            item.put("dprice", s[2]);
                            item.put("type", s[3]);
                            list.add(item);
                        }
                    }
                    Map<String, Object> page = new LinkedHashMap<>();
                    page.put("list", list);
                    page.put("total", String.valueOf(list.size()));
                    return ok(page);
                }
                if (!"bgjd".equals(BackendServer.str(b, "code"))) {
                    return fail("商品不存在");
                }
                Map<String, String> item = new LinkedHashMap<>();
                item.put("id", INTERPRETATION[0]);
                item.put("name", INTERPRETATION[1]);
                item.put("price", INTERPRETATION[2]);
                Map<String, Object> page = new LinkedHashMap<>();
                page.put("list", List.of(item));
                return ok(page);
            }
            case "v1/dhealth-appx-api/report/interpret/order/add": {
                if (b == null || !b.has("cidList") || !b.get("cidList").toString().contains(INTERPRETATION[0])) {
                    return fail("请选择商品");
                }
                Order o = new Order();
                o.owner = a;
                o.orderNo = "RI" + System.currentTimeMillis() + orders.size();
                orders.add(o);
                return ok(o.orderNo);
            }
            case "v1/dhealth-appx-api/order/add": { // a service: cidList holds its commodity id
                for (String[] s : SERVICES.values()) {
                    if (b.has("cidList") && b.get("cidList").toString().contains("\"" + s[0] + "\"")) {
                        Order o = new Order();
                        o.owner = a;
                        o.service = s[3];
                        o.orderNo = "HM" + System.currentTimeMillis() + orders.size();
                        orders.add(o);
                        return ok(o.orderNo);
                    }
                }
                return fail("请选择商品");
            }
            case "v1/dhealth-appx-api/wechat/common/transaction/create": {
                Order o = order(a, BackendServer.str(b, "orderNo"));
                if (o == null) {
                    return fail("订单不存在");
                }
                Map<String, String> pay = new LinkedHashMap<>();
                pay.put("appid", "wx" + BackendServer.str(b, "sys"));
                pay.put("partnerid", "1900000109");
                // The prepay id is made up locally as "wx" plus the hex hashCode of the order
                // number. WeChat Pay instead issues the prepay id from its own order-creation API
                // for a real merchant order.
                pay.put("prepayid", "wx" + Integer.toHexString(o.orderNo.hashCode()));
                pay.put("package", "Sign=WXPay");
                pay.put("noncestr", Long.toHexString(System.nanoTime()));
                pay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                // The sign is only the hex Java hashCode of the order number joined with the
                // nonce, and no key is used. WeChat Pay's app payment instead needs a signature
                // over the payment parameters made with the merchant's key, so a real WeChat
                // client would not take these fields as a valid payment.
                pay.put("sign", Integer.toHexString((o.orderNo + pay.get("noncestr")).hashCode()));
                pay.put("orderNo", o.orderNo);
                pay.put("transactionId", "T" + o.orderNo);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("data", pay);
                data.put("sys", BackendServer.str(b, "sys"));
                data.put("transactionId", "T" + o.orderNo);
                return ok(data);
            }
            case "v1/dhealth-appx-api/order/paid": { // the app says WeChat paid; the backend believes only its own record
                Order o = order(a, BackendServer.str(b, "orderNo"));
                return o != null && o.paid ? ok(null) : fail("订单未支付");
            }
            case "v1/dhealth-appx-api/report/interpret/order/queryLast": {
                Order last = null;
                for (Order o : orders) {
                    if (o.owner == a && o.service == null) {
                        last = o;
                    }
                }
                if (last == null) {
                    return ok(null);
                }
                Map<String, String> status = new LinkedHashMap<>();
                status.put("status", last.paid && !last.used ? "0" : "1"); // 0: paid, a question may be asked
                return ok(status);
            }
            case "v1/dhealth-appx-api/report/interpret/add": {
                Report r = find(a, BackendServer.str(b, "reportId"));
                Order paid = null;
                for (Order o : orders) {
                    if (o.owner == a && o.paid && !o.used && o.service == null) {
                        paid = o;
                    }
                }
                if (paid == null) {
                    return fail("请先购买报告解读");
                }
                paid.used = true;
                r.interpretStatus = "0"; // with the experts
                r.question = BackendServer.str(b, "discomfort");
                r.anxiety = BackendServer.str(b, "anxiety");
                return ok(null);
            }
            case "v1/dhealth-appx-api/user/module/health/data/list":
                return ok(modules(a));
            case "v1/dhealth-appx-api/user/module/health/data/updateSeq": {
                Map<String, Integer> seq = moduleSeq.computeIfAbsent(a, k -> new java.util.HashMap<>());
                for (com.google.gson.JsonElement e : b.has("moduleList") ? b.getAsJsonArray("moduleList") : new com.google.gson.JsonArray()) {
                    seq.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject().get("seqNo").getAsInt());
                }
                return ok(null);
            }
            case "v1/dhealth-appx-api/chronic/disease/report/profile/list": {
                List<Map<String, String>> list = new ArrayList<>();
                for (Map.Entry<String, String[]> e : risks.getOrDefault(a, Map.of()).entrySet()) {
                    Map<String, String> profile = new LinkedHashMap<>();
                    profile.put("modelType", e.getKey());
                    profile.put("score", e.getValue()[0]);
                    profile.put("level", e.getValue()[1]);
                    list.add(profile);
                }
                return ok(list);
            }
            default: // the two uploads
                return upload(path.endsWith("/pdf"), q, a, raw, contentType);
        }
    }

    private Object[] upload(boolean pdf, Map<String, String> q, BackendServer.Account a, byte[] raw, String contentType) {
        if (q.get("reportTime") == null || q.get("reportTime").trim().isEmpty()) {
            return fail("请选择报告时间");
        }
        Report r = new Report();
        r.owner = a;
        r.type = "1".equals(q.get("type")) ? "1" : "0";
        r.source = pdf ? "1" : "0";
        r.reportTime = q.get("reportTime").trim();
        if (contentType == null || !contentType.contains("boundary=")) {
            return fail("没有上传报告文件");
        }
        String boundary = "--" + contentType.replaceFirst(".*boundary=", "");
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        Pattern header = Pattern.compile("name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?");
        for (String part : text.split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher m = header.matcher(head > 0 ? part.substring(0, head) : "");
            if (!m.find()) {
                continue;
            }
            byte[] content = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            String value = new String(content, StandardCharsets.UTF_8).replaceAll("^\"|\"$", "");
            if (m.group(2) == null) { // a text part: checkName, agencyName
                if (m.group(1).equals("checkName")) {
                    r.checkName = value;
                } else if (m.group(1).equals("agencyName")) {
                    r.agencyName = value;
                }
            } else if (content.length > 0) {
                if (pdf && !new String(content, 0, Math.min(5, content.length), StandardCharsets.ISO_8859_1).equals("%PDF-")) {
                    return fail("请上传PDF格式的报告");
                }
                Map<String, String> photo = new LinkedHashMap<>();
                photo.put("name", m.group(2));
                photo.put("url", server.keepFile(content, pdf ? ".pdf" : ".jpg"));
                r.photos.add(photo);
            }
        }
        if (r.photos.isEmpty()) {
            return fail("没有上传报告文件");
        }
        r.id = nextId++;
        reports.add(r);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("missionToast", "报告已上传（" + r.photos.size() + "份文件），正在识别");
        return ok(data);
    }

    /**
     * The backend's staff read in the user's oldest report still being recognised: its agency and
     * panel with items "name=value unit low-high" (unit and range optional); no items: not readable.
     */
    synchronized void recognise(BackendServer.Account a, String agency, String panel, String... items) {
        for (Report r : reports) {
            if (r.owner == a && r.itemType == 0) {
                r.agencyName = agency;
                r.itemType = items.length == 0 ? 2 : 1;
                List<Map<String, String>> list = new ArrayList<>();
                for (String spec : items) {
                    String[] nv = spec.split("=", 2);
                    String[] rest = nv[1].trim().split("\\s+");
                    Map<String, String> item = new LinkedHashMap<>();
                    item.put("id", String.valueOf(nextItemId++));
                    item.put("name", nv[0].trim());
                    item.put("value", rest[0]);
                    item.put("unit", rest.length > 1 ? rest[1] : "");
                    item.put("normalRange", rest.length > 2 ? rest[2] : "");
                    item.put("status", judge(rest[0], item.get("normalRange")));
                    item.put("recordType", "value");
                    list.add(item);
                }
                if (items.length > 0) {
                    r.panels.put(panel, list);
                }
                return;
            }
        }
        throw new IllegalStateException("no report to recognise");
    }

    /** Whether the user has a paid order of the service of that management type. */
    synchronized boolean bought(BackendServer.Account a, String service) {
        for (Order o : orders) {
            if (o.owner == a && o.paid && service.equals(o.service)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the user has uploaded a report. */
    synchronized boolean hasReport(BackendServer.Account a) {
        for (Report r : reports) {
            if (r.owner == a) {
                return true;
            }
        }
        return false;
    }

    /** Test code only: the user's last order is paid (the payment stand-in never pays). */
    synchronized void pay(BackendServer.Account a) {
        Order last = null;
        for (Order o : orders) {
            if (o.owner == a) {
                last = o;
            }
        }
        last.paid = true;
    }

    /** The backend's expert answers the user's question on the report with the given check date; the audit passes it. */
    synchronized void interpret(BackendServer.Account a, String reportTime, String text) {
        for (Report r : reports) {
            if (r.owner == a && "0".equals(r.interpretStatus) && r.reportTime.equals(reportTime)) {
                r.interpretStatus = "1";
                r.auditStatus = "2";
                r.interpretation = text;
                return;
            }
        }
        throw new IllegalStateException("no question on that report");
    }

    /** The risk assessment page (a web page of the backend) hands in the user's result of a model. */
    synchronized void addRisk(BackendServer.Account a, String modelType, String score, String level) {
        risks.computeIfAbsent(a, k -> new LinkedHashMap<>()).put(modelType, new String[]{score, level});
    }

    /** The overview's modules in the user's order, each with the latest recorded values it reads. */
    private List<Map<String, Object>> modules(BackendServer.Account a) {
        Map<String, Integer> seq = moduleSeq.getOrDefault(a, Map.of());
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < MODULES.length; i++) {
            String[] m = MODULES[i];
            List<Map<String, String>> attributes = new ArrayList<>();
            for (int k = 3; k < m.length; k++) {
                Map<String, String> latest = a.latest(m[k]);
                Map<String, String> attribute = new LinkedHashMap<>();
                attribute.put("value", latest == null ? "" : latest.get("value"));
                attribute.put("inputTime", latest == null ? "" : latest.get("inputTime"));
                attributes.add(attribute);
            }
            Map<String, Object> module = new LinkedHashMap<>();
            module.put("id", m[0]);
            module.put("code", m[0]);
            module.put("name", m[1]);
            module.put("type", m[2]);
            module.put("seqNo", seq.getOrDefault(m[0], i + 1));
            module.put("attributeList", attributes);
            list.add(module);
        }
        list.sort(java.util.Comparator.comparingInt(x -> (Integer) x.get("seqNo")));
        return list;
    }

    private Order order(BackendServer.Account a, String orderNo) {
        for (Order o : orders) {
            if (o.owner == a && o.orderNo.equals(orderNo)) {
                return o;
            }
        }
        return null;
    }

    /** The row of the report list. */
    private Map<String, Object> row(Report r) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", r.id);
        row.put("itemType", r.itemType);
        row.put("source", r.source);
        row.put("status", r.itemType == 1 ? "1" : "0");
        row.put("agencyName", r.agencyName == null || r.agencyName.isEmpty() ? (r.checkName == null || r.checkName.isEmpty() ? "体检报告" : r.checkName) : r.agencyName);
        row.put("checkName", r.checkName);
        row.put("reportTime", r.reportTime);
        row.put("abnormalCount", String.valueOf(abnormal(r).size()));
        row.put("interpretStatus", r.interpretStatus);
        row.put("auditStatus", r.auditStatus);
        return row;
    }

    private Object[] detail(Report r) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("agencyName", r.agencyName);
        data.put("checkName", r.checkName);
        data.put("reportTime", r.reportTime);
        data.put("type", r.type);
        data.put("photoList", r.photos);
        List<Map<String, Object>> panels = new ArrayList<>();
        for (Map.Entry<String, List<Map<String, String>>> e : r.panels.entrySet()) {
            Map<String, Object> panel = new LinkedHashMap<>();
            panel.put("id", String.valueOf(panels.size() + 1));
            panel.put("name", e.getKey());
            panel.put("itemList", e.getValue());
            panels.add(panel);
        }
        data.put("panelList", panels);
        List<Map<String, String>> summary = new ArrayList<>();
        for (Map<String, String> item : abnormal(r)) {
            Map<String, String> s = new LinkedHashMap<>();
            s.put("title", item.get("name") + ("1".equals(item.get("status")) ? "偏高" : "偏低"));
            summary.add(s);
        }
        data.put("summaryList", summary);
        data.put("bodyLesionList", new ArrayList<>());
        return ok(data);
    }

    private static List<Map<String, String>> abnormal(Report r) {
        List<Map<String, String>> list = new ArrayList<>();
        for (List<Map<String, String>> items : r.panels.values()) {
            for (Map<String, String> item : items) {
                if (!"0".equals(item.get("status"))) {
                    list.add(item);
                }
            }
        }
        return list;
    }

    /** Status of a value against "low-high": 1 above, 2 below, 0 within (or not a number / no range). */
    private static String judge(String value, String range) {
        Matcher m = Pattern.compile("([\\d.]+)-([\\d.]+)").matcher(range == null ? "" : range);
        try {
            double v = Double.parseDouble(value);
            if (m.matches()) {
                return v > Double.parseDouble(m.group(2)) ? "1" : v < Double.parseDouble(m.group(1)) ? "2" : "0";
            }
        } catch (NumberFormatException e) {
            // a text result (阴性) has no range to judge
        }
        return "0";
    }

    private Report find(BackendServer.Account a, String id) {
        for (Report r : reports) {
            if (r.owner == a && String.valueOf(r.id).equals(id)) {
                return r;
            }
        }
        throw new IllegalArgumentException("报告不存在");
    }

    private static Object[] ok(Object data) {
        return new Object[]{BackendServer.OK, "success", data};
    }

    private static Object[] fail(String message) {
        return new Object[]{BackendServer.FAIL, message, null};
    }
}
