/*
 * Part of the backend stand-in (BackendServer): the calls of the old tabbed home's screens, kept
 * in memory per account: healthy habits and the days the user checked each in.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

final class LegacyHome {
    static final Set<String> PATHS = Set.of(
            "v1/dhealth-appx-api/user/habit/list",
            "v1/dhealth-appx-api/user/habit/punchCard");

    /** The habits the backend offers: id, code, name, description. */
    private static final String[][] HABITS = {
            {"1", "habit01", "喝水", "每天喝够八杯水"},
            {"2", "habit02", "早睡", "晚上十一点前入睡"},
    };

    /** account -> habit id -> the days it was checked in. */
    private final Map<BackendServer.Account, Map<String, TreeSet<LocalDate>>> checkIns = new ConcurrentHashMap<>();

    synchronized Object[] route(String path, JsonObject b, BackendServer.Account a) {
        Map<String, TreeSet<LocalDate>> days = checkIns.computeIfAbsent(a, k -> new LinkedHashMap<>());
        LocalDate today = LocalDate.now();
        if (path.endsWith("/punchCard")) {
            String id = BackendServer.str(b, "id");
            if (id == null || id.isEmpty() || !id.matches("[12]")) {
                return new Object[]{BackendServer.FAIL, "习惯不存在", null};
            }
            TreeSet<LocalDate> set = days.computeIfAbsent(id, k -> new TreeSet<>());
            if ("1".equals(BackendServer.str(b, "isCheck"))) {
                set.add(today);
            } else {
                set.remove(today);
            }
            return new Object[]{BackendServer.OK, "success", null};
        }
        List<Map<String, Object>> list = new ArrayList<>();
        int checked = 0;
        for (String[] habit : HABITS) {
            TreeSet<LocalDate> set = days.getOrDefault(habit[0], new TreeSet<>());
            // the days in a row up to today (or up to yesterday while today is not checked in yet)
            int streak = 0;
            for (LocalDate d = set.contains(today) ? today : today.minusDays(1); set.contains(d); d = d.minusDays(1)) {
                streak++;
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", habit[0]);
            item.put("habitCode", habit[1]);
            item.put("habitName", habit[2]);
            item.put("description", habit[3]);
            item.put("isCheck", set.contains(today) ? "1" : "0");
            item.put("count", String.valueOf(streak));
            list.add(item);
            checked += set.contains(today) ? 1 : 0;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("percent", String.valueOf(checked * 100 / HABITS.length));
        data.put("userHabitList", list);
        return new Object[]{BackendServer.OK, "success", data};
    }
}
