/*
 * Runs the older home's features in Robolectric against a backend that setUp starts before each
 * test with one logged-in user. Tests reach their screens either by building an activity directly
 * or through openServiceTab. openServiceTab writes a man's profile into the local user, marks the
 * login status and starts MainHomeFragment inside the home activity. Expected values come either
 * from the profile by formula or from the backend's own answer, fetched with HealthDataManager.
 * One test points the backend address where nothing answers, to check behaviour without network,
 * and restores it in finally. The private helpers find rows and texts in RecyclerViews and view
 * trees by their tv_name labels, scrolling where a row may lie off screen.
 */
package com.galmelix.dhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmelix.dhealth.data.bean.FoodPlanMealBean;
import com.galmelix.dhealth.foodplan.MainHomeFragment;
import com.galmelix.dhealth.mvp.view.activity.Activity_FoodPlan;
import com.galmelix.dhealth.mvp.view.activity.AddrecordActivity;
import com.galmelix.dhealth.mvp.view.activity.Custom_App_Module_Activity;
import com.galmelix.dhealth.mvp.view.activity.HealthyHabitActivity;
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.HighPressureHomeActivity;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.utils.AgeUtils;
import com.galmelix.dhealth.v3.activity.MainHomeV3Activity;
import com.google.gson.Gson;
import com.vellanor.common.bean.User;
import com.vellanor.common.utils.SpUtils;
import com.vellanor.common.utils.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import stubserver.BackendServer;

/** The old tabbed home's jobs, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LegacyHomeTest {
    /**
     * Replaced before every test by setUp and stopped after it by tearDown.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Every test starts with a fresh backend holding this one user, already logged in.
        server = AppTestSupport.startBackend("4.0.6", false);
        server.addUser("13800000092", "pass1234");
        AppTestSupport.loginAs("13800000092", "pass1234");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A habit checked in is kept by the backend and shows as kept one day; checking it again takes it back. */
    @Test
    public void habitCheckInIsStored() throws Exception {
        // Built and resumed directly, without going through the home.
        HealthyHabitActivity page = Robolectric.buildActivity(HealthyHabitActivity.class).setup().get();
        RecyclerView list = page.findViewById(R.id.recy_healthyrabit);
        // Two laid-out rows mean the user's two habits have loaded.
        AppTestSupport.waitUntil(() -> list.getChildCount() == 2);
        assertEquals("喝水", ((TextView) list.getChildAt(0).findViewById(R.id.tv_habitname)).getText().toString());
        assertEquals("已坚持0天", ((TextView) list.getChildAt(0).findViewById(R.id.tv_habittime)).getText().toString());

        // Tapping the first habit's ll_bunch checks it in; the backend stores it, and the row's
        // day count goes from 0 to 1.
        AppTestSupport.tap(list.getChildAt(0).findViewById(R.id.ll_bunch));
        AppTestSupport.waitUntil(() -> "已坚持1天".equals(((TextView) list.getChildAt(0).findViewById(R.id.tv_habittime)).getText().toString()));
        assertEquals("打卡成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已坚持1天", ((TextView) list.getChildAt(0).findViewById(R.id.tv_habittime)).getText().toString());
        // The second habit is untouched, so the check-in applies to one row only.
        assertEquals("已坚持0天", ((TextView) list.getChildAt(1).findViewById(R.id.tv_habittime)).getText().toString());

        // A second tap on the same row cancels the check-in, and the count returns to 0.
        AppTestSupport.tap(list.getChildAt(0).findViewById(R.id.ll_bunch));
        AppTestSupport.waitUntil(() -> "已坚持0天".equals(((TextView) list.getChildAt(0).findViewById(R.id.tv_habittime)).getText().toString()));
        assertEquals("取消打卡成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * On the old home's service tab: the day's energy and the week's exercise computed from
     * the user's profile; the diet entry opens the meal plan; the chronic-care entry opens its page.
     */
    @Test
    public void serviceTabShowsPlansAndOpensChronicCare() throws Exception {
        // The backend profile matches what openServiceTab saves locally: gender "0", 170 cm, 80
        // kg.
        server.addProfile("13800000092", "0", "1990-05-01", "170", "80");
        MainHomeV3Activity home = openServiceTab();
        // The energy and exercise texts are filled after loading, so the wait needs the views to
        // exist and both texts to be non-empty.
        AppTestSupport.waitUntil(() -> home.findViewById(R.id.tv_sportContent) != null
                && text(home, R.id.tv_advice_food).length() > 0 && text(home, R.id.tv_sportContent).length() > 0);

        // Age in whole years as of today, so the expected energy follows the current date.
        int age = Period.between(LocalDate.of(1990, 5, 1), LocalDate.now()).getYears();
        // Worked example at age 35: 10 × 80 + 6.25 × 170 − 5 × 35 + 5 = 1692.5; × 1.3 = 2200.25;
        // less 300 rounds to 1900.
        String need = String.valueOf(Math.round((10 * 80 + 6.25 * 170 - 5 * age + 5) * 1.3 - 300)); // BMI 27.7: 300 kcal less
        assertEquals(need, text(home, R.id.tv_advice_food));
        assertEquals("慢跑(中高强度)", text(home, R.id.tv_sportContent)); // BMI below 28, age below 60
        // 7.0 × 80 × 30 / 60 = 280, so tv_spengerny must read 280.
        assertEquals(String.valueOf(Math.round(7.0 * 80 * 30 / 60)), text(home, R.id.tv_spengerny));

        AppTestSupport.tap(home.findViewById(R.id.rl_tofood));
        // The diet entry starts Activity_FoodPlan; the FoodPlanMealBean it carries must hold the
        // same target energy shown on the home.
        Intent plan = AppTestSupport.nextStarted(home);
        assertEquals(Activity_FoodPlan.class.getName(), plan.getComponent().getClassName());
        assertEquals(need, ((FoodPlanMealBean) plan.getSerializableExtra("FoodPlanMealBean")).getTargetEnergy());
        RuntimeEnvironment.setQualifiers("+h720dp"); // a phone's height: the plan's ring leaves no room for its list on the default one
        Activity_FoodPlan meals = AppTestSupport.<Activity_FoodPlan>launch(plan).get();
        RecyclerView dishes = meals.findViewById(R.id.recy_meal);
        // firstDish scrolls until a row with a refresh control is on screen.
        View row = firstDish(dishes);
        String dish = ((TextView) row.findViewById(R.id.tv_foodname)).getText().toString();
        AppTestSupport.tap(row.findViewById(R.id.rl_refresh)); // the dish is changed for another of its meal
        // The condition is constant false: the wait only gives the refresh time to replace the
        // dish.
        AppTestSupport.waitUntil(() -> false);
        String other = ((TextView) firstDish(dishes).findViewById(R.id.tv_foodname)).getText().toString();
        // The failure message shows both dish names if the dish did not change.
        assertTrue(dish + " -> " + other, !other.isEmpty() && !other.equals(dish));

        // Back on the home, ll_cd3 must start HighPressureHomeActivity.
        AppTestSupport.tap(home.findViewById(R.id.ll_cd3));
        assertEquals(HighPressureHomeActivity.class.getName(), AppTestSupport.nextStarted(home).getComponent().getClassName());
    }

    /** The service tab's recommended meal lists the dishes of that meal in the day's diet. */
    @Test
    public void serviceTabListsTheRecommendedDishes() throws Exception {
        MainHomeV3Activity home = openServiceTab();
        // tv_engergy starts with "推荐" once filled; the meal name follows.
        AppTestSupport.waitUntil(() -> home.findViewById(R.id.tv_engergy) != null && text(home, R.id.tv_engergy).startsWith("推荐"));

        // Built from the same age, gender, weight and height as the local profile, so the backend
        // is asked for the diet of the same person.
        Map<String, Object> person = new HashMap<>();
        person.put("age", "" + AgeUtils.calculateAge("1990-05-01"));
        person.put("gender", "0");
        person.put("weight", "80");
        person.put("height", "170");
        FoodPlanMealBean diet = HealthDataManager.getService().getDailyDiet(RequestBody.create(MediaType.parse("application/json"),
                new Gson().toJson(person))).blockingFirst().getData();
        // Characters 2 and 3, right after the two-character prefix, give the meal name.
        String meal = text(home, R.id.tv_engergy).substring(2, 4);
        // Breakfast and lunch are matched by name; any other name is taken as dinner.
        FoodPlanMealBean.EatBean eat = "早餐".equals(meal) ? diet.getBreakfast() : "午餐".equals(meal) ? diet.getLunch() : diet.getDinner();
        RecyclerView foods = home.findViewById(R.id.recy_food);
        AppTestSupport.waitUntil(() -> foods.getChildCount() > 0);
        // The list holds both the main and the extra foods of that meal, and its first row is the
        // first main food.
        assertEquals(eat.getMainFoodList().size() + eat.getExtraFoodList().size(), foods.getAdapter().getItemCount());
        assertEquals(eat.getMainFoodList().get(0).getName(), ((TextView) foods.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
    }

    /** The old home's service tab, opened by a logged-in man born 1990-05-01, 170 cm, 80 kg. */
    private static MainHomeV3Activity openServiceTab() throws Exception {
        // Only the local user record is changed here; tests that need a backend profile set it
        // separately with addProfile.
        User user = UserManager.getUser();
        user.setGender("0");
        user.setBirth("1990-05-01");
        user.setHeight("170");
        user.setWeight("80");
        UserManager.saveUser(user);
        // Stores the logged-in status under user_status, next to the saved user.
        SpUtils.put("user_status", "USER_STATUS_LOGIN");
        MainHomeV3Activity home = AppTestSupport.openHome();
        // Starts the service fragment inside the home activity and returns at once, so callers
        // wait for its content.
        home.start(MainHomeFragment.newInstance());
        return home;
    }

    /** The meal plan's first dish row, shown once the user drags the list up. */
    private static View firstDish(RecyclerView dishes) throws InterruptedException {
        // Waits for the first rows before searching among them.
        AppTestSupport.waitUntil(() -> dishes.getChildCount() > 0);
        // Tries at most ten times, scrolling 40 px after each pass over the shown children that
        // finds no row with rl_refresh.
        for (int drag = 0; drag < 10; drag++) {
            for (int i = 0; i < dishes.getChildCount(); i++) {
                if (dishes.getChildAt(i).findViewById(R.id.rl_refresh) != null) {
                    return dishes.getChildAt(i);
                }
            }
            dishes.scrollBy(0, 40);
        }
        // No dish row after 400 px of scrolling fails the test.
        throw new AssertionError("no dish shown");
    }

    private static String text(MainHomeV3Activity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /** A module added on the customise page is saved by the backend and shown on the record page next time. */
    @Test
    public void chosenHomeModulesAreSavedAndShown() throws Exception {
        SpUtils.put("isfrist_addogin", false);
        AddrecordActivity record = Robolectric.buildActivity(AddrecordActivity.class).setup().get();
        AppTestSupport.waitUntil(() -> shownTexts(record).contains("运动处方"));
        // The user's modules before any change, in the order shown.
        assertEquals(List.of("体重", "睡眠", "健康习惯", "运动处方"), shownTexts(record));

        AppTestSupport.tap(record.findViewById(R.id.iv_editor));
        Custom_App_Module_Activity custom = AppTestSupport.<Custom_App_Module_Activity>launch(AppTestSupport.nextStarted(record)).get();
        RecyclerView catalogue = custom.findViewById(R.id.recy_fuction);
        // scroll runs on every check and moves the catalogue 100 px each time, until the 血压 row
        // appears or the list can move no further.
        AppTestSupport.waitUntil(() -> rowNamed(catalogue, "血压") != null || !scroll(catalogue));
        // The row's edit icon adds 血压 to the chosen modules.
        AppTestSupport.tap(rowNamed(catalogue, "血压").findViewById(R.id.iv_edit_icon));
        AppTestSupport.tap(custom.findViewById(R.id.tv_complete));
        // Completing saves to the backend and closes the page; the wait ends once the activity is
        // finishing.
        AppTestSupport.waitUntil(custom::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        // A new record page loads the saved modules again.
        AddrecordActivity again = Robolectric.buildActivity(AddrecordActivity.class).setup().get();
        AppTestSupport.waitUntil(() -> shownTexts(again).contains("血压"));
        // Order is not checked, only that the four earlier modules and 血压 are all shown.
        assertTrue(shownTexts(again).containsAll(List.of("体重", "睡眠", "健康习惯", "运动处方", "血压")));
    }

    /** With no network (the catalogue never comes) a module is still taken off the chosen list. */
    @Test
    public void chosenModuleIsRemovedWithoutTheCatalogue() throws Exception {
        SpUtils.put("isfrist_addogin", false);
        AddrecordActivity record = Robolectric.buildActivity(AddrecordActivity.class).setup().get();
        AppTestSupport.waitUntil(() -> shownTexts(record).contains("运动处方"));
        // Kept so finally can restore it, and later tests reach the real backend.
        String backend = System.getProperty("dhealth.backend");
        System.setProperty("dhealth.backend", "http://127.0.0.1:9"); // no network: nothing answers
        try {
            AppTestSupport.tap(record.findViewById(R.id.iv_editor));
            Custom_App_Module_Activity custom = AppTestSupport.<Custom_App_Module_Activity>launch(AppTestSupport.nextStarted(record)).get();
            RecyclerView chosen = custom.findViewById(R.id.recy_appfunction);
            // Both the network error toast and the four chosen rows must be present before one is
            // removed.
            AppTestSupport.waitUntil(() -> "网络连接异常，请检查网络".equals(ShadowToast.getTextOfLatestToast()) && chosen.getChildCount() == 4);
            // With the catalogue unavailable, 睡眠's edit icon must still take it off the chosen
            // list.
            AppTestSupport.tap(rowNamed(chosen, "睡眠").findViewById(R.id.iv_edit_icon));
            AppTestSupport.waitUntil(() -> chosen.getChildCount() == 3);
            assertEquals(3, chosen.getChildCount());
            assertTrue(rowNamed(chosen, "睡眠") == null && rowNamed(chosen, "体重") != null);
        } finally {
            System.setProperty("dhealth.backend", backend);
        }
    }

    /** The user scrolls the list down a little; false once it is at its end. */
    private static boolean scroll(RecyclerView list) {
        // Checked before scrolling: true means the list could still move down at this step.
        boolean more = list.canScrollVertically(1);
        list.scrollBy(0, 100);
        // Also true while the list has no rows yet, so a caller waiting on it keeps polling until
        // data arrives.
        return more || list.getChildCount() == 0;
    }

    /** The record page's 运动处方 lists today's exercises for the user's weight; one is checked in, another changed. */
    @Test
    public void todaysExerciseCheckedInAndChanged() throws Exception {
        // Gives the backend the profile with 80 kg, from which today's exercises are chosen.
        server.addProfile("13800000092", "0", "1990-05-01", "170", "80");
        SpUtils.put("isfrist_addogin", false);
        AddrecordActivity record = Robolectric.buildActivity(AddrecordActivity.class).setup().get();
        AppTestSupport.waitUntil(() -> shownTexts(record).contains("运动处方"));
        // The tile holding the 运动处方 label opens the exercise list.
        AppTestSupport.tap(tileNamed(record.findViewById(R.id.vp_addReport), "运动处方"));
        AppTestSupport.waitUntil(() -> record.findViewById(R.id.recy_healthyrabit) != null
                && ((RecyclerView) record.findViewById(R.id.recy_healthyrabit)).getChildCount() == 2);
        RecyclerView list = record.findViewById(R.id.recy_healthyrabit);
        assertEquals("慢跑-中高强度", ((TextView) list.getChildAt(0).findViewById(R.id.tv_habitname)).getText().toString());
        assertEquals("太极拳-低强度", ((TextView) list.getChildAt(1).findViewById(R.id.tv_habitname)).getText().toString());

        // Checks in the first exercise through its iv_clockin control.
        AppTestSupport.tap(list.getChildAt(0).findViewById(R.id.iv_clockin));
        AppTestSupport.waitUntil(() -> "打卡成功".equals(ShadowToast.getTextOfLatestToast()));
        // Tapping an exercise's name asks for another one; the second row must become 快走-中低强度.
        AppTestSupport.tap(list.getChildAt(1).findViewById(R.id.tv_habitname));
        AppTestSupport.waitUntil(() -> "运动更换成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("快走-中低强度", ((TextView) list.getChildAt(1).findViewById(R.id.tv_habitname)).getText().toString());
        // The first exercise is already checked in, so the change is refused with a toast.
        AppTestSupport.tap(list.getChildAt(0).findViewById(R.id.tv_habitname));
        assertEquals("已打卡运动无法更换", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Searches the view tree depth-first and returns the parent of the first TextView whose text
     * equals name, so the tap lands on the tile rather than on its label.
     */
    private static View tileNamed(ViewGroup group, String name) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && name.contentEquals(((TextView) child).getText())) {
                return (View) child.getParent();
            }
            View found = child instanceof ViewGroup ? tileNamed((ViewGroup) child, name) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Looks only at laid-out children, so a row scrolled off screen is not found and null is
     * returned.
     */
    private static View rowNamed(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.tv_name);
            if (label != null && name.contentEquals(label.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The module names the record page's pages show. */
    private static List<String> shownTexts(Activity page) {
        // Collects names depth-first from the pager, so only the pages it has attached contribute.
        List<String> names = new ArrayList<>();
        collect(page.findViewById(R.id.vp_addReport), names);
        return names;
    }

    private static void collect(View view, List<String> names) {
        // A tv_name TextView is taken and not searched further; any other group is walked in child
        // order.
        if (view instanceof TextView && view.getId() == R.id.tv_name) {
            names.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), names);
            }
        }
    }
}
