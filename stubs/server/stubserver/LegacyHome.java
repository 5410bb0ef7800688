/*
 * Part of the backend stand-in (BackendServer): the calls of the old tabbed home's screens, kept
 * in memory per account: healthy habits and the days the user checked each in; the day's meals
 * computed from the age, sex, height and weight the app sends (a whole new set, or one dish
 * changed for another of the same energy); the week's exercise from the user's profile, today's
 * exercises with their check-ins (one changed for another not yet in the day); the home
 * modules offered and those the user chose, in the user's order.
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
            "v1/dhealth-appx-api/user/habit/punchCard",
            "v1/dhealth-appx-api/diet/daily/get",
            "v1/dhealth-appx-api/diet/changeWhole",
            "v1/dhealth-appx-api/diet/changeOne",
            "v1/dhealth-appx-api/user/sport/week/get",
            "v1/dhealth-appx-api/module/listAll",
            "v1/dhealth-appx-api/user/module/list",
            "v1/dhealth-appx-api/user/module/batch/add",
            "v1/dhealth-appx-api/user/sport/daily/list",
            "v1/dhealth-appx-api/user/sport/update",
            "v1/dhealth-appx-api/user/sport/changeOne");

    /** Exercises: name, METs, strength. The first two are today's; a change takes the next one. */
    private static final Object[][] EXERCISES = {
            {"慢跑", 7.0, "中高强度"}, {"快走", 4.3, "中低强度"}, {"骑自行车", 6.8, "中高强度"}, {"游泳", 6.0, "中高强度"},
            {"广场舞", 4.5, "中低强度"}, {"太极拳", 3.0, "低强度"},
    };
    /** account -> today's exercises (id -> exercise index) and the ids checked in, with the day they are for. */
    private final Map<BackendServer.Account, Map<String, Integer>> daySports = new ConcurrentHashMap<>();
    private final Map<BackendServer.Account, Set<String>> sportsDone = new ConcurrentHashMap<>();
    private final Map<BackendServer.Account, LocalDate> sportDay = new ConcurrentHashMap<>();

    /** The home modules the backend offers (id, code, name, type 0 basics, 1 health data, 2 reports), codes as the app opens them. */
    private static final String[][] MODULES = {
            {"1", "base_00", "体重", "0"}, {"2", "base_01", "睡眠", "0"}, {"3", "base_02", "健康习惯", "0"}, {"4", "base_03", "运动处方", "0"},
            {"5", "data_00", "心率", "1"}, {"6", "data_01", "血压", "1"}, {"7", "data_02", "血糖", "1"}, {"8", "data_03", "腰围", "1"},
            {"9", "data_04", "体温", "1"},
            {"10", "report_00", "拍照上传报告", "2"}, {"11", "report_01", "健康自评", "2"}, {"12", "report_02", "PDF报告", "2"},
    };
    /** account -> the module ids chosen for home, in order (the four basics until the user saves a choice). */
    private final Map<BackendServer.Account, List<String>> chosenModules = new ConcurrentHashMap<>();

    /** The habits the backend offers: id, code, name, description. */
    private static final String[][] HABITS = {
            {"1", "habit01", "喝水", "每天喝够八杯水"},
            {"2", "habit02", "早睡", "晚上十一点前入睡"},
    };

    /** account -> habit id -> the days it was checked in. */
    private final Map<BackendServer.Account, Map<String, TreeSet<LocalDate>>> checkIns = new ConcurrentHashMap<>();

    /** Other dishes per meal (name, kcal, carbohydrate, fat, protein per 100 g), taken in turn by a change. */
    private static final Object[][][] OTHER_DISHES = {
            {{"全麦面包", 246.0, 45.0, 3.5, 9.0}, {"豆浆", 31.0, 1.2, 1.6, 3.0}, {"蒸玉米", 112.0, 22.8, 1.2, 4.0}},
            {{"糙米饭", 111.0, 23.0, 0.9, 2.6}, {"白灼虾", 93.0, 0.0, 0.8, 18.6}, {"炒青菜", 40.0, 3.0, 2.5, 1.5}},
            {{"荞麦面", 113.0, 22.0, 0.7, 4.5}, {"豆腐汤", 35.0, 1.5, 1.8, 3.5}, {"清炒芦笋", 28.0, 3.5, 1.0, 2.2}},
    };
    /** The extra meal of each meal when one is asked for (name, kcal, carbohydrate, fat, protein per 100 g). */
    private static final Object[][] EXTRAS = {{"苹果", 53.0, 13.7, 0.2, 0.4}, {"酸奶", 72.0, 9.3, 2.7, 2.5}, {"坚果", 607.0, 19.0, 52.0, 20.0}};
    /** account -> how many whole changes of the meal plan were asked for. */
    private final Map<BackendServer.Account, Integer> dietChanges = new ConcurrentHashMap<>();
    private int dishTurn;

    synchronized Object[] route(String path, JsonObject b, BackendServer.Account a) {
        switch (path) {
            case "v1/dhealth-appx-api/diet/daily/get":
                return meals(b, a, 0);
            case "v1/dhealth-appx-api/diet/changeWhole":
                return meals(b, a, dietChanges.merge(a, 1, Integer::sum));
            case "v1/dhealth-appx-api/diet/changeOne":
                return changeDish(b);
            case "v1/dhealth-appx-api/user/sport/week/get":
                return new Object[]{BackendServer.OK, "success", Map.of("result", sport(a))};
            case "v1/dhealth-appx-api/user/sport/daily/list":
                return new Object[]{BackendServer.OK, "success", daySport(a)};
            case "v1/dhealth-appx-api/user/sport/update": {
                daySport(a);
                String id = BackendServer.str(b, "id");
                if (id == null || !daySports.get(a).containsKey(id)) {
                    return new Object[]{BackendServer.FAIL, "运动不存在", null};
                }
                if ("1".equals(BackendServer.str(b, "status"))) {
                    sportsDone.get(a).add(id);
                } else {
                    sportsDone.get(a).remove(id);
                }
                return new Object[]{BackendServer.OK, "success", null};
            }
            case "v1/dhealth-appx-api/user/sport/changeOne": {
                daySport(a);
                JsonObject sent = b.has("sport") ? b.getAsJsonObject("sport") : null;
                String id = sent == null ? null : BackendServer.str(sent, "id");
                if (id == null || !daySports.get(a).containsKey(id) || sportsDone.get(a).contains(id)) {
                    return new Object[]{BackendServer.FAIL, "该运动不能更换", null};
                }
                Map<String, Integer> today = daySports.get(a);
                int next = today.get(id);
                do {
                    next = (next + 1) % EXERCISES.length;
                } while (today.containsValue(next));
                today.put(id, next);
                return new Object[]{BackendServer.OK, "success", exercise(a, id, next)};
            }
            case "v1/dhealth-appx-api/module/listAll": {
                Map<String, Object> all = new LinkedHashMap<>();
                String[] lists = {"baseList", "dataList", "reportList"};
                for (int type = 0; type < 3; type++) {
                    List<Map<String, Object>> list = new ArrayList<>();
                    for (String[] m : MODULES) {
                        if (m[3].equals(String.valueOf(type))) {
                            list.add(module(m, null, a));
                        }
                    }
                    all.put(lists[type], list);
                }
                return new Object[]{BackendServer.OK, "success", all};
            }
            case "v1/dhealth-appx-api/user/module/list": {
                List<Map<String, Object>> list = new ArrayList<>();
                List<String> chosen = chosenModules.getOrDefault(a, List.of("1", "2", "3", "4"));
                for (int i = 0; i < chosen.size(); i++) {
                    for (String[] m : MODULES) {
                        if (m[0].equals(chosen.get(i))) {
                            list.add(module(m, String.valueOf(i + 1), a));
                        }
                    }
                }
                return new Object[]{BackendServer.OK, "success", list};
            }
            case "v1/dhealth-appx-api/user/module/batch/add": {
                List<String[]> sent = new ArrayList<>(); // module id, sequence number
                if (b.has("userModuleList")) {
                    for (com.google.gson.JsonElement e : b.getAsJsonArray("userModuleList")) {
                        String id = BackendServer.str(e.getAsJsonObject(), "moduleId");
                        if (java.util.Arrays.stream(MODULES).noneMatch(m -> m[0].equals(id))) {
                            return new Object[]{BackendServer.FAIL, "模块不存在", null};
                        }
                        String seq = BackendServer.str(e.getAsJsonObject(), "sequenceNo");
                        sent.add(new String[]{id, seq == null ? "0" : seq});
                    }
                }
                sent.sort(java.util.Comparator.comparingInt(x -> Integer.parseInt(x[1])));
                List<String> ids = new ArrayList<>();
                sent.forEach(x -> ids.add(x[0]));
                chosenModules.put(a, ids);
                return new Object[]{BackendServer.OK, "success", null};
            }
            default:
                break;
        }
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

    /**
     * The day's meals for the sent age, sex (0 male, 1 female), height and weight: the energy need
     * is the resting need (Mifflin-St Jeor) times 1.3, 300 kcal less from BMI 24; breakfast, lunch
     * and dinner take 30%, 40% and 30% (less a tenth for the extra meal when extraMealList asks for
     * one); each dish its share. An odd change count takes the other dishes.
     */
    private static Object[] meals(JsonObject b, BackendServer.Account a, int change) {
        double age;
        double kg;
        double cm;
        Object gender = BackendServer.str(b, "gender") != null ? BackendServer.str(b, "gender") : a.profile.get("gender");
        try {
            age = Double.parseDouble(or(BackendServer.str(b, "age"), BackendServer.age(a)));
            kg = Double.parseDouble(or(BackendServer.str(b, "weight"), BackendServer.weight(a)));
            cm = Double.parseDouble(or(BackendServer.str(b, "height"), a.profile.get("height")));
        } catch (RuntimeException e) {
            return new Object[]{BackendServer.FAIL, "请先完善年龄、性别、身高和体重", null};
        }
        double need = (10 * kg + 6.25 * cm - 5 * age + ("1".equals(gender) ? -161 : 5)) * 1.3;
        if (kg / Math.pow(cm / 100, 2) >= 24) {
            need -= 300;
        }
        boolean extra = b.has("extraMealList") && b.getAsJsonArray("extraMealList").size() > 0;
        double[] shares = {0.3, 0.4, 0.3};
        String[] names = {"breakfast", "lunch", "dinner"};
        Map<String, Object> plan = new LinkedHashMap<>();
        plan.put("targetEnergy", String.valueOf(Math.round(need)));
        for (int m = 0; m < 3; m++) {
            double mealKcal = need * shares[m] * (extra ? 0.9 : 1);
            List<Map<String, Object>> main = new ArrayList<>();
            for (int i = 0; i < 3; i++) {
                Object[] d = change % 2 == 0 ? BackendServer.DISHES[m][i] : OTHER_DISHES[m][i];
                double share = change % 2 == 0 ? (Double) BackendServer.DISHES[m][i][5] : 1.0 / 3;
                main.add(dish(d, mealKcal * share, m, i, "1"));
            }
            List<Map<String, Object>> extras = new ArrayList<>();
            if (extra) {
                extras.add(dish(EXTRAS[m], need * shares[m] * 0.1, m, 9, "0"));
            }
            Map<String, Object> meal = new LinkedHashMap<>();
            meal.put("type", String.valueOf(m));
            meal.put("mainFoodList", main);
            meal.put("extraFoodList", extras);
            plan.put(names[m], meal);
        }
        return new Object[]{BackendServer.OK, "success", plan};
    }

    /** Today's exercises (a new day starts with jogging or, from BMI 28 or age 60, walking, and tai chi) and what is checked in. */
    private Map<String, Object> daySport(BackendServer.Account a) {
        if (!LocalDate.now().equals(sportDay.get(a))) {
            Map<String, Object> plan = sport(a);
            Map<String, Integer> today = new LinkedHashMap<>();
            today.put("1", "快走".equals(plan.get("sport")) ? 1 : 0);
            today.put("2", 5);
            daySports.put(a, today);
            sportsDone.put(a, new TreeSet<>());
            sportDay.put(a, LocalDate.now());
        }
        List<Map<String, Object>> list = new ArrayList<>();
        long total = 0;
        long done = 0;
        int minutes = 0;
        for (Map.Entry<String, Integer> e : daySports.get(a).entrySet()) {
            Map<String, Object> item = exercise(a, e.getKey(), e.getValue());
            list.add(item);
            total += Long.parseLong(item.get("maxCost").toString());
            minutes += Integer.parseInt(item.get("maxTime").toString());
            done += sportsDone.get(a).contains(e.getKey()) ? Long.parseLong(item.get("maxCost").toString()) : 0;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userSportList", list);
        data.put("totalCost", String.valueOf(total));
        data.put("punchCost", String.valueOf(done));
        data.put("duration", String.valueOf(minutes));
        data.put("percent", String.valueOf(total == 0 ? 0 : done * 100 / total));
        data.put("motivation", done == total ? "今日运动已完成，继续保持" : "坚持运动，健康每一天");
        return data;
    }

    /** An exercise for the user: 20-30 minutes (30-40 at a gentle strength), energy METs x kg x hours. */
    private Map<String, Object> exercise(BackendServer.Account a, String id, int index) {
        Object[] x = EXERCISES[index];
        Double w = BackendServer.weight(a);
        double kg = w == null ? 60 : w;
        boolean gentle = (Double) x[1] < 5;
        int minTime = gentle ? 30 : 20;
        int maxTime = gentle ? 40 : 30;
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", id);
        item.put("sport", x[0]);
        item.put("strength", x[2]);
        item.put("minTime", String.valueOf(minTime));
        item.put("maxTime", String.valueOf(maxTime));
        item.put("minCost", String.valueOf(Math.round((Double) x[1] * kg * minTime / 60)));
        item.put("maxCost", String.valueOf(Math.round((Double) x[1] * kg * maxTime / 60)));
        item.put("status", sportsDone.getOrDefault(a, Set.of()).contains(id) ? "1" : "0");
        return item;
    }

    private static Map<String, Object> module(String[] m, String sequenceNo, BackendServer.Account a) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("moduleId", Long.parseLong(m[0]));
        item.put("moduleCode", m[1]);
        item.put("moduleName", m[2]);
        item.put("moduleType", m[3]);
        if (sequenceNo != null) {
            item.put("sequenceNo", sequenceNo);
            item.put("userId", a.userId);
        }
        return item;
    }

    /** What the app sent, else (none, or 0) what the backend holds for the user: age, height, latest weight. */
    private static String or(String sent, Object held) {
        return sent != null && !sent.isEmpty() && !"0".equals(sent) ? sent : held == null ? null : held.toString();
    }

    /** A dish of the given energy: grams from its energy per 100 g, and the nutrients of those grams. */
    private static Map<String, Object> dish(Object[] d, double kcal, int meal, int index, String isExtra) {
        double grams = Math.round(kcal / (Double) d[1] * 100);
        Map<String, Object> dish = new LinkedHashMap<>();
        dish.put("dishId", meal + "" + index + Math.abs(d[0].hashCode() % 1000));
        dish.put("name", d[0]);
        dish.put("weight", grams);
        dish.put("unit", "克");
        dish.put("heat", Math.round(grams * (Double) d[1]) / 100.0);
        dish.put("carbohydrate", Math.round(grams * (Double) d[2]) / 100.0);
        dish.put("fat", Math.round(grams * (Double) d[3]) / 100.0);
        dish.put("protein", Math.round(grams * (Double) d[4]) / 100.0);
        dish.put("isExtra", isExtra);
        dish.put("dietType", String.valueOf(meal));
        return dish;
    }

    /** Another dish of the same meal with the energy of the one sent ("dish" and its "mealType"). */
    private Object[] changeDish(JsonObject b) {
        JsonObject sent = b.has("dish") ? b.getAsJsonObject("dish") : null;
        if (sent == null || !sent.has("heat") || !sent.has("name")) {
            return new Object[]{BackendServer.FAIL, "菜品不存在", null};
        }
        String meal = b.has("mealType") && b.getAsJsonObject("mealType").has("meal")
                ? b.getAsJsonObject("mealType").get("meal").getAsString() : "breakfast";
        int m = "lunch".equals(meal) ? 1 : "supper".equals(meal) || "dinner".equals(meal) ? 2 : 0;
        List<Object[]> choices = new ArrayList<>();
        for (Object[] d : BackendServer.DISHES[m]) {
            choices.add(d);
        }
        for (Object[] d : OTHER_DISHES[m]) {
            choices.add(d);
        }
        choices.removeIf(d -> d[0].equals(sent.get("name").getAsString()));
        Object[] next = choices.get(dishTurn++ % choices.size());
        String isExtra = sent.has("isExtra") ? sent.get("isExtra").getAsString() : "1";
        return new Object[]{BackendServer.OK, "success", dish(next, sent.get("heat").getAsDouble(), m, 8, isExtra)};
    }

    /**
     * The week's exercise from the profile: five days (Monday, Tuesday, Wednesday, Friday,
     * Saturday; 0 is Sunday) from BMI 24, else three; brisk walking instead of jogging from BMI 28
     * or age 60; the heart rate 60-80% of 220 less the age; energy METs x kg x hours (60 kg while no
     * weight is known).
     */
    private static Map<String, Object> sport(BackendServer.Account a) {
        Double w = BackendServer.weight(a);
        double kg = w == null ? 60 : w;
        Object height = a.profile.get("height");
        double bmi = height == null || height.toString().isEmpty() ? 0 : kg / Math.pow(Double.parseDouble(height.toString()) / 100, 2);
        Integer age = BackendServer.age(a);
        boolean gentle = bmi >= 28 || (age != null && age >= 60);
        double mets = gentle ? 4.3 : 7.0;
        int minTime = gentle ? 30 : 20;
        int maxTime = gentle ? 40 : 30;
        int maxRate = 220 - (age == null ? 40 : age);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("sport", gentle ? "快走" : "慢跑");
        result.put("strength", gentle ? "中低强度" : "中高强度");
        result.put("minTime", minTime);
        result.put("maxTime", maxTime);
        result.put("minCost", Math.round(mets * kg * minTime / 60.0));
        result.put("maxCost", Math.round(mets * kg * maxTime / 60.0));
        result.put("heartRate", "心率" + Math.round(maxRate * 0.6) + "-" + Math.round(maxRate * 0.8) + "次/分");
        result.put("frequence", bmi >= 24 ? List.of(1, 2, 3, 5, 6) : List.of(1, 3, 5));
        result.put("attention", List.of("运动前热身5-10分钟", "运动中心率不超过" + Math.round(maxRate * 0.8) + "次/分", "运动后拉伸放松"));
        return result;
    }
}
