/*
 * Part of the backend stand-in (BackendServer): the courses screens' calls (media-api), from the seed file
 * courses.json (server content): the categories, a category's courses (sections) page by page, a course's
 * details and its lessons page by page, the courses the editors recommend, and a lesson's details. An audio
 * lesson's sound is a WAV file of the lesson's length (a tone), made on the first call and served under files/.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class Courses {
    static final Set<String> PATHS = Set.of(
            "v1/media-api/category/list",
            "v1/media-api/section/list",
            "v1/media-api/section/detail",
            "v1/media-api/recommend/item/list",
            "v1/media-api/media/list",
            "v1/media-api/media/detail");

    private static final int RATE = 8000;
    private static final com.google.gson.Gson GSON = new com.google.gson.Gson();

    private final BackendServer server;
    private JsonObject seed;
    /** An audio lesson's id -> the address its sound is served at. */
    private final Map<String, String> sounds = new ConcurrentHashMap<>();

    Courses(BackendServer server) {
        this.server = server;
    }

    Object[] route(String path, Map<String, String> q) {
        switch (path) {
            case "v1/media-api/category/list": {
                List<Object> list = new ArrayList<>();
                seed().getAsJsonArray("categories").forEach(c -> list.add(GSON.fromJson(c, Map.class)));
                return ok(list);
            }
            case "v1/media-api/section/list":
            case "v1/media-api/recommend/item/list": {
                List<Object> found = new ArrayList<>();
                for (JsonElement e : seed().getAsJsonArray("sections")) {
                    JsonObject s = e.getAsJsonObject();
                    if (path.contains("recommend") ? s.get("recommend").getAsBoolean() : s.get("categoryId").getAsString().equals(q.get("categoryId"))) {
                        found.add(section(s, false));
                    }
                }
                return ok(page(found, q));
            }
            case "v1/media-api/section/detail": {
                JsonObject s = section(q.get("sectionId"));
                return s == null ? fail("课程不存在") : ok(section(s, true));
            }
            case "v1/media-api/media/list": {
                JsonObject s = section(q.get("sectionId"));
                List<Object> list = new ArrayList<>();
                for (JsonElement e : s == null ? new com.google.gson.JsonArray() : s.getAsJsonArray("media")) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("id", e.getAsJsonObject().get("id").getAsInt());
                    item.put("name", e.getAsJsonObject().get("name").getAsString());
                    item.put("type", e.getAsJsonObject().get("type").getAsInt());
                    list.add(item);
                }
                return ok(page(list, q));
            }
            case "v1/media-api/media/detail":
                for (JsonElement e : seed().getAsJsonArray("sections")) {
                    for (JsonElement m : e.getAsJsonObject().getAsJsonArray("media")) {
                        JsonObject media = m.getAsJsonObject();
                        if (media.get("id").getAsString().equals(q.get("mediaId"))) {
                            Map<String, Object> detail = new LinkedHashMap<>();
                            detail.put("name", media.get("name").getAsString());
                            detail.put("icon", "");
                            detail.put("content", media.get("content").getAsString());
                            detail.put("url", media.has("url") ? media.get("url").getAsString()
                                    : sounds.computeIfAbsent(media.get("id").getAsString(), id -> server.keepFile(tone(media.get("seconds").getAsInt()), ".wav")));
                            return ok(detail);
                        }
                    }
                }
                return fail("课程不存在");
            default:
                return fail("no such endpoint: " + path);
        }
    }

    private synchronized JsonObject seed() {
        if (seed == null) {
            try {
                seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/stubserver/courses.json")),
                        StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return seed;
    }

    private JsonObject section(String id) {
        for (JsonElement e : seed().getAsJsonArray("sections")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A course as the lists give it (with its lesson count); details add the introduction. */
    private static Map<String, Object> section(JsonObject s, boolean details) {
        Map<String, Object> item = new LinkedHashMap<>();
        for (String key : new String[]{"id", "name", "type", "learnedUserBase"}) {
            item.put(key, s.get(key).getAsString());
        }
        item.put("lessonCount", String.valueOf(s.getAsJsonArray("media").size()));
        item.put("smallIcon", "");
        item.put("author", GSON.fromJson(s.get("author"), Map.class));
        if (details) {
            item.put("bigIcon", "");
            item.put("content", s.get("content").getAsString());
        }
        return item;
    }

    private static List<Object> page(List<Object> all, Map<String, String> q) {
        int pageNo = Integer.parseInt(q.getOrDefault("pageNo", "1"));
        int pageSize = Integer.parseInt(q.getOrDefault("pageSize", "10"));
        int from = Math.min((pageNo - 1) * pageSize, all.size());
        return new ArrayList<>(all.subList(from, Math.min(from + pageSize, all.size())));
    }

    /** A WAV file (8 kHz, 8-bit mono PCM) of a 440 Hz tone lasting the seconds. */
    static byte[] tone(int seconds) {
        int samples = RATE * seconds;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        le(out, 36 + samples, 4);
        out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        le(out, 16, 4);
        le(out, 1, 2); // PCM
        le(out, 1, 2); // mono
        le(out, RATE, 4);
        le(out, RATE, 4); // bytes a second
        le(out, 1, 2); // bytes a sample
        le(out, 8, 2); // bits a sample
        out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        le(out, samples, 4);
        for (int i = 0; i < samples; i++) {
            out.write(128 + (int) Math.round(60 * Math.sin(2 * Math.PI * 440 * i / RATE)));
        }
        return out.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write(value >> (8 * i) & 0xff);
        }
    }

    private static Object[] ok(Object data) {
        return new Object[]{BackendServer.OK, "success", data};
    }

    private static Object[] fail(String message) {
        return new Object[]{BackendServer.FAIL, message, null};
    }
}
