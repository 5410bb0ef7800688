/*
 * Part of the backend stand-in (BackendServer): the encyclopedia screens' calls, from the seed file
 * encyclopedia.json (server content): departments and their diseases, a disease search by name, the
 * hot search words, and each user's recent searches (kept per user and search type, newest first,
 * deletable). A search made with a known user's token is kept as that user's recent search.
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
            "v1/dhealth-appx-api/disease/encyclopedia/list",
            "v1/dhealth-appx-api/hot/word/list",
            "v1/dhealth-appx-api/user/search/recent/get",
            "v1/dhealth-appx-api/user/search/recent/delete");

    private final JsonObject seed;
    private final List<JsonObject> diseases;
    /** user -> search type -> keywords, newest first. */
    private final Map<BackendServer.Account, Map<String, List<String>>> recent = new ConcurrentHashMap<>();

    Encyclopedia(JsonObject seed, List<JsonElement> diseases) {
        this.seed = seed;
        this.diseases = new ArrayList<>();
        diseases.forEach(d -> this.diseases.add(d.getAsJsonObject()));
    }

    /** A call of PATHS; user is null for a caller without a known token. */
    Object[] route(String path, Map<String, String> q, JsonObject b, BackendServer.Account user) {
        switch (path) {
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
            default:
                return new Object[]{null, "no such endpoint: " + path, null};
        }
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

    private static Map<String, Object> disease(JsonObject d) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", d.get("id").getAsInt());
        item.put("name", d.get("disease").getAsString());
        return item;
    }

    private static Object[] ok(Object data) {
        return new Object[]{BackendServer.OK, null, data};
    }
}
