/*
 * Part of the backend stand-in (BackendServer): the encyclopedia screens' calls, from the seed file
 * encyclopedia.json (server content): departments and their diseases, a disease search by name, the
 * hot search words, and each user's recent searches (kept per user and search type, newest first,
 * deletable), the lab tests' and exams' categories, their entries page by page, and a search of both.
 * A search made with a known user's token is kept as that user's recent search. The whole encyclopedia's
 * search (diseases, 3D body atlas, lab tests, exams by the typed words) with each kind's hits page by page.
 * The health articles (资讯): categories, banners, a category's articles and the hot ones, page by page.
 * The 3D atlas (body structure 01, meridians and acupoints 02): each category's filters (systems, parts),
 * its models narrowed by the chosen system and part, a model's details with its related models, diseases,
 * checks and its package, a file of the package's size served under files/ for the app's download.
 * A model's standard body scene (atlas/pedia): its body systems and parts.
 * The triage service's link (zuoshou/skip/url): the address of its chat page for the symptom, age and sex sent.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class Encyclopedia {
    static final Set<String> PATHS = Set.of(
            "v1/dhealth-appx-api/disease/encyclopedia/dept/list",
            "v1/dhealth-appx-api/disease/encyclopedia/dept/pageList",
            "v1/dhealth-appx-api/disease/encyclopedia/list",
            "v1/dhealth-appx-api/hot/word/list",
            "v1/dhealth-appx-api/user/search/recent/get",
            "v1/dhealth-appx-api/user/search/recent/delete",
            "v1/dhealth-appx-api/lab/exam/category",
            "v1/dhealth-appx-api/lab/encyclopedia/pageList",
            "v1/dhealth-appx-api/exam/encyclopedia/pageList",
            "v1/dhealth-appx-api/lab/exam/search/list",
            "v1/dhealth-appx-api/search",
            "v1/dhealth-appx-api/search/list",
            "v1/dhealth-appx-api/zuoshou/skip/url",
            "v1/dhealth-appx-api/atlas/pedia",
            "v1/info-api/category/select",
            "v1/info-api/banner/list",
            "v1/info-api/info/list",
            "v1/info-api/info/hot/page/list",
            "v1/dhealth-appx-api/atlas/system/allList",
            "v1/dhealth-appx-api/atlas/part/allList",
            "v1/dhealth-appx-api/atlas/list",
            "v1/dhealth-appx-api/atlas/detail/relate");

    private final JsonObject seed;
    private final List<JsonObject> diseases;
    /** The server's files, served under files/ (the models' packages go there). */
    private final Map<String, byte[]> files;
    /** user -> search type -> keywords, newest first. */
    private final Map<BackendServer.Account, Map<String, List<String>>> recent = new ConcurrentHashMap<>();

    Encyclopedia(JsonObject seed, List<JsonElement> diseases, Map<String, byte[]> files) {
        this.seed = seed;
        this.files = files;
        this.diseases = new ArrayList<>();
        diseases.forEach(d -> this.diseases.add(d.getAsJsonObject()));
    }

    /** A call of PATHS; user is null for a caller without a known token. */
    Object[] route(String path, Map<String, String> q, JsonObject b, BackendServer.Account user) {
        switch (path) {
            case "v1/dhealth-appx-api/atlas/system/allList":
            case "v1/dhealth-appx-api/atlas/part/allList": { // the 3D atlas's filters: systems and parts (body structure), meridians and genders (02)
                List<Map<String, Object>> list = new ArrayList<>();
                boolean meridians = "02".equals(q.get("category"));
                for (JsonElement e : seed.getAsJsonArray(path.contains("system") ? (meridians ? "meridians" : "systems") : (meridians ? "genders" : "atlasParts"))) {
                    JsonObject o = e.getAsJsonObject();
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("code", (o.has("sysCode") ? o.get("sysCode") : o.get("code")).getAsString());
                    item.put("name", (o.has("sysName") ? o.get("sysName") : o.get("name")).getAsString());
                    list.add(item);
                }
                return ok(list);
            }
            case "v1/dhealth-appx-api/atlas/list": { // a category's models of the chosen system and part; isDefault 1: those a disease names
                Set<String> named = new java.util.HashSet<>();
                diseases.forEach(d -> d.getAsJsonArray("atlas").forEach(a -> named.add(a.getAsJsonObject().get("atlasCode").getAsString())));
                List<Map<String, Object>> list = new ArrayList<>();
                for (JsonElement e : seed.getAsJsonArray("atlas")) {
                    JsonObject a = e.getAsJsonObject();
                    if (a.get("category").getAsString().equals(BackendServer.str(b, "category"))
                            && chosen(a.get("system").getAsString(), BackendServer.str(b, "system"))
                            && (a.get("part").getAsString().isEmpty() || chosen(a.get("part").getAsString(), BackendServer.str(b, "part")))
                            && (!"1".equals(BackendServer.str(b, "isDefault")) || named.contains(a.get("atlasCode").getAsString()))) {
                        list.add(model(a));
                    }
                }
                return ok(list);
            }
            case "v1/dhealth-appx-api/atlas/detail/relate": {
                for (JsonElement e : seed.getAsJsonArray("atlas")) {
                    if (e.getAsJsonObject().get("atlasCode").getAsString().equals(q.get("atlasCode"))) {
                        return ok(details(e.getAsJsonObject()));
                    }
                }
                return new Object[]{BackendServer.FAIL, "图谱不存在", null};
            }
            case "v1/dhealth-appx-api/disease/encyclopedia/dept/list": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (JsonElement e : seed.getAsJsonArray("departments")) {
                    JsonObject dept = e.getAsJsonObject();
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("id", dept.get("id").getAsInt());
                    item.put("name", dept.get("name").getAsString());
                    item.put("image", dept.get("image").getAsString());
                    list.add(item);
                }
                return ok(list);
            }
            case "v1/dhealth-appx-api/disease/encyclopedia/dept/pageList": {
                // the old discovery tab's departments, page by page, the picture as "icon"
                JsonArray depts = seed.getAsJsonArray("departments");
                int pageNo = Integer.parseInt(b.has("pageNo") ? b.get("pageNo").getAsString() : "1");
                int pageSize = Integer.parseInt(b.has("pageSize") ? b.get("pageSize").getAsString() : "20");
                List<Map<String, Object>> list = new ArrayList<>();
                for (int i = (pageNo - 1) * pageSize; i < Math.min(pageNo * pageSize, depts.size()); i++) {
                    JsonObject dept = depts.get(i).getAsJsonObject();
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("id", dept.get("id").getAsInt());
                    item.put("name", dept.get("name").getAsString());
                    item.put("icon", dept.get("image").getAsString());
                    list.add(item);
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("list", list);
                data.put("total", depts.size());
                return ok(data);
            }
            case "v1/dhealth-appx-api/disease/encyclopedia/list":
                return b.has("keyword") ? ok(searchDiseases(b.get("keyword").getAsString(), user))
                        : ok(departmentDiseases(b.has("deptId") ? b.get("deptId").getAsString() : ""));
            case "v1/dhealth-appx-api/hot/word/list": {
                List<Map<String, Object>> list = new ArrayList<>();
                JsonArray words = seed.getAsJsonObject("hotWords").getAsJsonArray(String.valueOf(q.get("type")));
                if (words != null) {
                    for (JsonElement w : words) {
                        Map<String, Object> item = new LinkedHashMap<>();
                        item.put("keyword", w.getAsString());
                        item.put("name", w.getAsString());
                        list.add(item);
                    }
                }
                return ok(list);
            }
            case "v1/dhealth-appx-api/user/search/recent/get": {
                List<Map<String, Object>> list = new ArrayList<>();
                String type = b.has("type") && !b.get("type").isJsonNull() ? b.get("type").getAsString() : null;
                for (String keyword : recentOf(user, type)) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("keyword", keyword);
                    list.add(item);
                }
                return ok(list);
            }
            case "v1/dhealth-appx-api/user/search/recent/delete":
                recentOf(user, q.get("type")).clear();
                return ok(null);
            case "v1/dhealth-appx-api/lab/exam/category": {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("examCategoryList", seed.getAsJsonArray("examCategories"));
                data.put("labCategoryList", seed.getAsJsonArray("labCategories"));
                return ok(data);
            }
            case "v1/dhealth-appx-api/lab/encyclopedia/pageList":
                return ok(page(seed.getAsJsonArray("labs"), b));
            case "v1/dhealth-appx-api/exam/encyclopedia/pageList":
                return ok(page(seed.getAsJsonArray("exams"), b));
            case "v1/dhealth-appx-api/lab/exam/search/list": {
                String text = q.get("keyword") == null ? "" : q.get("keyword").trim();
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("labList", named(seed.getAsJsonArray("labs"), text));
                data.put("examList", named(seed.getAsJsonArray("exams"), text));
                if (!text.isEmpty()) {
                    remember(user, "2", text);
                }
                return ok(data);
            }
            case "v1/dhealth-appx-api/search": {
                String text = q.get("keyword") == null ? "" : q.get("keyword").trim();
                Map<String, Object> data = new LinkedHashMap<>();
                for (String kind : new String[]{"disease", "atlas", "lab", "exam"}) {
                    List<Map<String, Object>> hits = hits(kind, text);
                    Map<String, Object> group = new LinkedHashMap<>();
                    group.put("total", hits.size());
                    group.put("list", hits);
                    data.put(kind, group);
                }
                if (!text.isEmpty()) {
                    remember(user, "1", text);
                }
                return ok(data);
            }
            case "v1/dhealth-appx-api/search/list": { // type 3 diseases, 4 atlas, 5 exams, 6 lab tests
                String kind = Map.of("3", "disease", "4", "atlas", "5", "exam", "6", "lab")
                        .getOrDefault(b.has("type") ? b.get("type").getAsString() : "", "");
                String text = b.has("keyword") && !b.get("keyword").isJsonNull() ? b.get("keyword").getAsString().trim() : "";
                List<Map<String, Object>> hits = hits(kind, text);
                int pageNo = Integer.parseInt(b.has("pageNo") ? b.get("pageNo").getAsString() : "1");
                int pageSize = Integer.parseInt(b.has("pageSize") ? b.get("pageSize").getAsString() : "20");
                int from = Math.min((pageNo - 1) * pageSize, hits.size());
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("list", new ArrayList<>(hits.subList(from, Math.min(from + pageSize, hits.size()))));
                data.put("total", hits.size());
                return ok(data);
            }
            case "v1/dhealth-appx-api/atlas/pedia": { // a model's standard body scene; none for a model without one
                JsonObject pedia = seed.getAsJsonObject("pedia").getAsJsonObject(q.getOrDefault("atlasCode", ""));
                return ok(pedia != null ? pedia : Map.of("systemList", List.of(), "partList", List.of()));
            }
            case "v1/dhealth-appx-api/zuoshou/skip/url": {
                if (user == null) {
                    return new Object[]{BackendServer.LOGOUT, "登录已失效，请重新登录", null};
                }
                JsonObject message = com.google.gson.JsonParser.parseString(b.get("userMessage").getAsString()).getAsJsonObject();
                String sentence = message.getAsJsonObject("attachment_dict").get("raw_sentence").getAsString();
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("url", "https://zuoshou.example/triage/chat?symptom=" + encode(sentence)
                        + "&age=" + encode(message.get("age").getAsString()) + "&gender=" + encode(message.get("gender").getAsString())
                        + "&uid=" + encode(message.get("user_id").getAsString()));
                return ok(data);
            }
            case "v1/info-api/category/select":
                return ok(seed.getAsJsonArray("infoCategories"));
            case "v1/info-api/banner/list":
                return ok(seed.getAsJsonArray("infoBanners"));
            case "v1/info-api/info/list":
            case "v1/info-api/info/hot/page/list": {
                boolean hot = path.endsWith("hot/page/list");
                List<JsonElement> chosen = new ArrayList<>();
                for (JsonElement e : seed.getAsJsonArray("articles")) {
                    JsonObject a = e.getAsJsonObject();
                    if (hot ? a.get("hot").getAsBoolean() : a.get("categoryId").getAsString().equals(q.get("categoryId"))) {
                        chosen.add(a);
                    }
                }
                int pageNo = Integer.parseInt(q.getOrDefault("pageNo", "1"));
                int pageSize = Integer.parseInt(q.getOrDefault("pageSize", "10"));
                int from = Math.min((pageNo - 1) * pageSize, chosen.size());
                return ok(new ArrayList<>(chosen.subList(from, Math.min(from + pageSize, chosen.size()))));
            }
            default:
                return new Object[]{null, "no such endpoint: " + path, null};
        }
    }

    /** No choice (empty) takes every value. */
    private static boolean chosen(String value, String choice) {
        return choice == null || choice.isEmpty() || choice.equals(value);
    }

    private static Map<String, Object> model(JsonObject a) {
        Map<String, Object> item = new LinkedHashMap<>();
        for (String key : new String[]{"atlasCode", "category", "name", "introduce", "image", "abPackSize", "point"}) {
            item.put(key, a.get(key).getAsString());
        }
        return item;
    }

    /**
     * A model's details: its systems and parts by name, the category's other models of its system, the
     * diseases naming it with their exams and lab tests, and its package (one, of the model's size) with
     * the address the app downloads it from; a free model (no points) has no price.
     */
    private Map<String, Object> details(JsonObject a) {
        String code = a.get("atlasCode").getAsString();
        boolean meridians = a.get("category").getAsString().equals("02");
        Map<String, Object> data = model(a);
        data.remove("abPackSize");
        data.put("size", a.get("abPackSize").getAsString());
        data.put("point", a.get("point").getAsString().isEmpty() ? null : a.get("point").getAsString());
        data.put("isCharge", a.get("point").getAsString().isEmpty() ? "0" : "1");
        data.put("precision", a.get("precision").getAsString());
        data.put("detail", a.get("detail").getAsString());
        data.put("relateSystemList", names(meridians ? "meridians" : "systems", a.get("system").getAsString()));
        data.put("relatePartList", names(meridians ? "genders" : "atlasParts", a.get("part").getAsString()));
        List<Map<String, Object>> related = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("atlas")) {
            JsonObject other = e.getAsJsonObject();
            if (!other.get("atlasCode").getAsString().equals(code) && other.get("category").equals(a.get("category"))
                    && other.get("system").equals(a.get("system"))) {
                related.add(model(other));
            }
        }
        data.put("relateAtlasList", related);
        List<Map<String, Object>> relatedDiseases = new ArrayList<>();
        List<Map<String, Object>> exams = new ArrayList<>();
        List<Map<String, Object>> labs = new ArrayList<>();
        for (JsonObject d : diseases) {
            if (d.getAsJsonArray("atlas").toString().contains("\"" + code + "\"")) {
                relatedDiseases.add(disease(d));
                d.getAsJsonArray("exam").forEach(x -> exams.addAll(named(seed.getAsJsonArray("exams"), x.getAsJsonObject().get("name").getAsString())));
                d.getAsJsonArray("lab").forEach(x -> labs.addAll(named(seed.getAsJsonArray("labs"), x.getAsJsonObject().get("name").getAsString())));
            }
        }
        data.put("relateDiseaseList", relatedDiseases);
        data.put("relateExamList", exams);
        data.put("relateLabList", labs);
        String size = a.get("abPackSize").getAsString();
        files.computeIfAbsent("ab/" + code, name -> new byte[Math.round(Float.parseFloat(size.replace("MB", "")) * 1024 * 1024)]);
        Map<String, Object> pack = new LinkedHashMap<>();
        pack.put("abCode", code);
        pack.put("category", a.get("category").getAsString());
        pack.put("size", size);
        pack.put("version", "1");
        pack.put("appVersion", "406");
        pack.put("url", "files/ab/" + code);
        data.put("atlasAbList", List.of(pack));
        return data;
    }

    /** The names of the seed list's entries with this code (a system, a part); none for an empty code. */
    private List<String> names(String list, String code) {
        List<String> found = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray(list)) {
            JsonObject o = e.getAsJsonObject();
            if ((o.has("sysCode") ? o.get("sysCode") : o.get("code")).getAsString().equals(code)) {
                found.add((o.has("sysName") ? o.get("sysName") : o.get("name")).getAsString());
            }
        }
        return found;
    }

    /** The whole search's hits of one kind (disease, atlas, lab, exam) whose name matches the typed words; none for an empty text. */
    private List<Map<String, Object>> hits(String kind, String text) {
        List<Map<String, Object>> list = new ArrayList<>();
        if (text.isEmpty()) {
            return list;
        }
        if (kind.equals("disease")) {
            for (JsonObject d : diseases) {
                if (matches(d.get("disease").getAsString(), text)) {
                    Map<String, Object> item = disease(d);
                    item.put("description", d.get("description").getAsString());
                    list.add(item);
                }
            }
        } else if (kind.equals("atlas")) {
            for (JsonElement e : seed.getAsJsonArray("atlas")) {
                JsonObject a = e.getAsJsonObject();
                if (matches(a.get("name").getAsString(), text)) {
                    list.add(model(a));
                }
            }
        } else if (!kind.isEmpty()) {
            list.addAll(named(seed.getAsJsonArray(kind.equals("lab") ? "labs" : "exams"), text));
        }
        return list;
    }

    /** Keeps a user's search under its type, newest first, once each. */
    void remember(BackendServer.Account user, String type, String keyword) {
        List<String> list = recentOf(user, type);
        synchronized (list) {
            list.remove(keyword);
            list.add(0, keyword);
        }
    }

    private List<String> recentOf(BackendServer.Account user, String type) {
        if (user == null) {
            return new ArrayList<>(); // a caller without a user keeps nothing
        }
        return recent.computeIfAbsent(user, k -> new ConcurrentHashMap<>())
                .computeIfAbsent(String.valueOf(type), k -> new ArrayList<>());
    }

    private List<Map<String, Object>> departmentDiseases(String deptId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("departments")) {
            JsonObject dept = e.getAsJsonObject();
            if (dept.get("id").getAsString().equals(deptId)) {
                for (JsonElement code : dept.getAsJsonArray("icdCodes")) {
                    for (JsonObject d : diseases) {
                        if (d.get("icdCode").getAsString().equals(code.getAsString())) {
                            list.add(disease(d));
                        }
                    }
                }
            }
        }
        return list;
    }

    /** Diseases whose name holds any of the typed words (split on spaces), or whose name the whole text holds. */
    private List<Map<String, Object>> searchDiseases(String keyword, BackendServer.Account user) {
        List<Map<String, Object>> list = new ArrayList<>();
        String text = keyword.trim();
        if (text.isEmpty()) {
            return list;
        }
        remember(user, "0", text);
        for (JsonObject d : diseases) {
            if (matches(d.get("disease").getAsString(), text)) {
                list.add(disease(d));
            }
        }
        return list;
    }

    static boolean matches(String name, String text) {
        for (String word : text.trim().split("\\s+")) {
            if (!word.isEmpty() && (name.contains(word) || word.contains(name))) {
                return true;
            }
        }
        return false;
    }

    /** One page ({"list": [...]}) of the entries of the body's category; pageNo from 1. */
    private static Map<String, Object> page(JsonArray entries, JsonObject b) {
        String category = b.has("category") && !b.get("category").isJsonNull() ? b.get("category").getAsString() : "";
        int pageNo = Integer.parseInt(b.has("pageNo") ? b.get("pageNo").getAsString() : "1");
        int pageSize = Integer.parseInt(b.has("pageSize") ? b.get("pageSize").getAsString() : "20");
        List<Map<String, Object>> inCategory = new ArrayList<>();
        for (JsonElement e : entries) {
            if (e.getAsJsonObject().get("category").getAsString().equals(category)) {
                inCategory.add(entry(e.getAsJsonObject()));
            }
        }
        int from = Math.min((pageNo - 1) * pageSize, inCategory.size());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", new ArrayList<>(inCategory.subList(from, Math.min(from + pageSize, inCategory.size()))));
        data.put("total", inCategory.size());
        return data;
    }

    /** The entries whose name matches the typed words; none for an empty text. */
    private static List<Map<String, Object>> named(JsonArray entries, String text) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonElement e : entries) {
            if (!text.isEmpty() && matches(e.getAsJsonObject().get("name").getAsString(), text)) {
                list.add(entry(e.getAsJsonObject()));
            }
        }
        return list;
    }

    private static Map<String, Object> entry(JsonObject e) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", e.get("id").getAsInt());
        item.put("name", e.get("name").getAsString());
        item.put("intro", e.get("intro").getAsString());
        return item;
    }

    private static Map<String, Object> disease(JsonObject d) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", d.get("id").getAsInt());
        item.put("name", d.get("disease").getAsString());
        return item;
    }

    private static String encode(String text) {
        return java.net.URLEncoder.encode(text, java.nio.charset.StandardCharsets.UTF_8);
    }

    private static Object[] ok(Object data) {
        return new Object[]{BackendServer.OK, null, data};
    }
}
