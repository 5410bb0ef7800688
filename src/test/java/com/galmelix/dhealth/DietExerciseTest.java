/*
 * Checks home's diet and exercise sub-tabs against the meal and exercise plans the backend returns
 * for the logged-in user. recordProfile stores sex, birth date, height 170 and weight 80 through
 * the app's own service, and the diet and exercise tests then compare what home shows with the
 * plan fetched through the same service. The diet page is a WebView, so a plan reaches the app by
 * calling the page's recommendFood.postMessage bridge, which opens the meal plan screen. Energy
 * and share values shown there are checked against sums over the plan's dishes.
 */
package com.galmelix.dhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galmelix.dhealth.data.bean.FoodMealv3Bean;
import com.galmelix.dhealth.data.bean.SportV3Bean;
import com.galmelix.dhealth.mvp.view.activity.DataEntryActivity_Web;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.v3.activity.MainHomeV3Activity;
import com.galmelix.dhealth.v3.adapter.WeekSportAdapter;
import com.galmelix.dhealth.v4.fragment.FoodV4PlanActivity;
import com.google.gson.Gson;
import com.vellanor.common.utils.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import stubserver.BackendServer;

/** Home's diet and exercise sub-tabs, from the plans the stand-in computes for the user. */
@RunWith(RobolectricTestRunner.class)
public class DietExerciseTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startBackend("4.0.6", false);
        server.addUser("13800000080", "pass1234");
        AppTestSupport.loginAs("13800000080", "pass1234");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Wraps the text as a request body with the application/json content type.
     */
    private static RequestBody json(String text) {
        return RequestBody.create(MediaType.parse("application/json"), text);
    }

    private static void recordProfile() {
        // blockingFirst waits for each response, so the profile is stored before any plan is
        // requested or home opens.
        HealthDataManager.getService().addUserInfo(json("{\"gender\":\"0\",\"birth\":\"1990-05-01\",\"height\":\"170\"}")).blockingFirst();
        HealthDataManager.getService().addAttributeValuesBatch(json(
                "{\"attributeValueList\":[{\"attributeCode\":\"weight\",\"value\":\"80\",\"inputTime\":\"2026-12-17 08:00:00\"}]}")).blockingFirst();
    }

    /** Without sex, age, height and weight there is no meal plan; with them the diet page's plan opens with its energy and dishes. */
    @Test
    public void dietPageOpensTheDaysMealPlan() throws Exception {
        // The error surfaces from blockingFirst as a thrown exception whose message is the
        // backend's reason for having no plan.
        Exception none = assertThrows(Exception.class, () -> HealthDataManager.getService().recommendDishes(json("{}")).blockingFirst());
        assertEquals("请先完善性别、出生日期、身高和体重，才能为您推荐膳食", none.getMessage());

        recordProfile();
        MainHomeV3Activity home = AppTestSupport.openHome();
        ((ViewPager) home.findViewById(R.id.vp_content)).setCurrentItem(1);
        AppTestSupport.waitUntil(() -> false);
        android.webkit.WebView page = AppTestSupport.web(home.findViewById(R.id.wv_home_food));
        // The diet page is loaded with the user's ut token as its query.
        assertEquals("https://health-service.example/html/dhealth-appx-front/diet?ut=" + UserManager.getUser().getUt(),
                shadowOf(page).getLastLoadedUrl());
        // The plan is fetched the way the page would and handed to the page's bridge, which starts
        // the meal plan screen.
        FoodMealv3Bean plan = HealthDataManager.getService().recommendDishes(json("{}")).blockingFirst().getData();
        AppTestSupport.callPage(page, "recommendFood.postMessage", new Gson().toJson(plan));
        Intent intent = AppTestSupport.nextStarted(home);
        assertEquals(FoodV4PlanActivity.class.getName(), intent.getComponent().getClassName());

        Activity meals = AppTestSupport.launch(intent).get();
        double energy = 0;
        // Sums the calories of every dish across breakfast, lunch and supper.
        for (List<FoodMealv3Bean.Mealv3Bean> meal : List.of(plan.getBreakfast(), plan.getLunch(), plan.getSupper())) {
            for (FoodMealv3Bean.Mealv3Bean dish : meal) {
                energy += dish.getCal();
            }
        }
        // Adding 0.5 before the int cast rounds half up for this non-negative total, e.g. 1893.75
        // gives 1894.
        assertEquals(String.valueOf((int) (energy + 0.5)), ((TextView) meals.findViewById(R.id.tv_engySum)).getText().toString());
        // The trace: 800 + 1062.5 - 180 + 5 = 1687.5, times 1.3 is 2193.75, less 300 is 1893.75,
        // within the tolerance of 3.
        assertEquals(1894, energy, 3); // (10 x 80 kg + 6.25 x 170 cm - 5 x 36 years + 5) x 1.3 - 300 for a BMI over 24
        assertEquals(3 + 9, ((RecyclerView) meals.findViewById(R.id.recy_meal)).getAdapter().getItemCount());
    }

    /** A meal plan without dishes opens with no energy and no shares of carbohydrate, fat and protein (not 100% protein). */
    @Test
    public void emptyMealPlanShowsNoShares() throws Exception {
        MainHomeV3Activity home = AppTestSupport.openHome();
        ((ViewPager) home.findViewById(R.id.vp_content)).setCurrentItem(1);
        AppTestSupport.waitUntil(() -> false);
        android.webkit.WebView page = AppTestSupport.web(home.findViewById(R.id.wv_home_food));
        // The plan is posted straight to the bridge, so this test needs no profile and no plan
        // from the backend.
        AppTestSupport.callPage(page, "recommendFood.postMessage", "{\"breakfast\":[],\"lunch\":[],\"supper\":[]}");
        Activity meals = AppTestSupport.launch(AppTestSupport.nextStarted(home)).get();
        assertEquals("0", ((TextView) meals.findViewById(R.id.tv_engySum)).getText().toString());
        // With zero total energy each share is checked on its own, so a division by the total
        // cannot push any one of them to 100%.
        assertEquals("0%", ((TextView) meals.findViewById(R.id.tv_carbohydrate_progress)).getText().toString());
        assertEquals("0%", ((TextView) meals.findViewById(R.id.tv_fat_progress)).getText().toString());
        assertEquals("0%", ((TextView) meals.findViewById(R.id.tv_protein_progress)).getText().toString());
    }

    /** The week's plan shows on the exercise sub-tab; a training day lists its exercises; the profile link opens the entry page. */
    @Test
    public void exerciseTabShowsTheWeeksPlan() throws Exception {
        recordProfile();
        MainHomeV3Activity home = AppTestSupport.openHome();
        ((ViewPager) home.findViewById(R.id.vp_content)).setCurrentItem(2);
        RecyclerView week = home.findViewById(R.id.recy_weekSport);
        // The week list has seven items, one per day; the test waits until they are all bound.
        AppTestSupport.waitUntil(() -> week.getAdapter().getItemCount() == 7);

        SportV3Bean plan = HealthDataManager.getService().recommendSport(json("{}")).blockingFirst().getData().get(0);
        // BMI here is 80 / (1.70 x 1.70) = 80 / 2.89 = 27.68, shown as 27.7.
        assertEquals(List.of("1", "2", "3", "5", "6"), plan.getFrequence()); // BMI 27.7: five days
        week.findViewHolderForAdapterPosition(1).itemView.performClick(); // Monday
        AppTestSupport.waitUntil(() -> false);
        WeekSportAdapter exercises = (WeekSportAdapter) ((RecyclerView) home.findViewById(R.id.recy_sport)).getAdapter();
        // The day's last entry carries the explanation shown in tv_explain rather than an
        // exercise, so the list shows one fewer than the day holds.
        assertEquals(plan.getDay1().size() - 1, exercises.getData().size());
        assertEquals("慢跑", exercises.getData().get(0).getName());
        assertEquals("280", exercises.getData().get(0).getCost()); // 7 METs x 80 kg x 0.5 h
        assertEquals(plan.getDay1().get(plan.getDay1().size() - 1).getDescription(),
                ((TextView) home.findViewById(R.id.tv_explain)).getText().toString());

        AppTestSupport.tap(home.findViewById(R.id.tv_complete_text));
        Intent entry = AppTestSupport.nextStarted(home);
        assertEquals(DataEntryActivity_Web.class.getName(), entry.getComponent().getClassName());
        // The entry page is opened on its selectAge step, named by the URLNMAE extra.
        assertEquals("selectAge", entry.getStringExtra(DataEntryActivity_Web.URLNMAE));
    }
}
