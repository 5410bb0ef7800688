/*
 * Exercises the chronic-care flows under Robolectric against a BackendServer seeded per test with
 * a user, a care order, readings, a doctor and week reports. The intervention test reaches the
 * care page through the home's web page and drives the page's script bridge with callPage. The
 * other tests open HighPressureFuncActivity directly or through the home's call, checking figures
 * derived from the readings, the charts, the doctor tab and the week reports. Each screen opened
 * through open is kept in opened and torn down before the backend stops; the week-report test
 * destroys one early so that reopening loads fresh data.
 */
package com.galmelix.dhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galmelix.dhealth.mvp.view.activity.LessonDetailActivity;
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.HighPressureFuncActivity;
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.HighPressureWeekStaticsActivity;
import com.galmelix.dhealth.v3.activity.MainHomeV3Activity;
import com.galmelix.dhealth.v3.activity.unity.Activity_HighBloodPressure;
import com.galmelix.dhealth.v4.activity.DiseaseManageActivity;
import com.galmelix.dhealth.v4.device.bloodPressure.pages.BPHomeActivity;
import com.vellanor.common.utils.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import androidx.recyclerview.widget.RecyclerView;

import lecho.lib.hellocharts.view.LineChartView;
import stubserver.BackendServer;

/** Chronic care: the intervention page by the user's order, the 3D management, its plan page and doctor tab with the week reports. */
@RunWith(RobolectricTestRunner.class)
public class ChronicCareTest {
    private static final String PHONE = "13800000180";
    private BackendServer server;
    /**
     * Every controller opened through open, so tearDown can destroy them in order.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startBackend("4.0.6", false);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : opened) {
            screen.pause().stop().destroy(); // its pages are the app's single instances: they leave with it
        }
        server.stop();
    }

    /** A bought service not yet filed opens the intake page, a filed one the plan page; the page's script opens devices and the 3D scene, and asks WeChat to pay. */
    @Test
    public void interventionPageFollowsTheOrder() throws Exception {
        server.addUser(PHONE, "pass1234");
        // The third argument decides the route: "0" here leads to the intake page, and "1" below
        // to the plan page.
        server.addChronicCare(PHONE, "0", "0");
        AppTestSupport.loginAs(PHONE, "pass1234");
        // The intake page's URL carries the logged-in user's ut.
        assertTrue(pageFromHome().getStringExtra("url").contains("/supplementaryInfo?isNative=true&ut=" + UserManager.getUser().getUt()));

        server.addChronicCare(PHONE, "0", "1");
        Intent intent = pageFromHome();
        assertTrue(intent.getStringExtra("url").contains("/planManage?"));
        Activity page = AppTestSupport.launch(intent).get();
        android.webkit.WebView web = AppTestSupport.web(page.findViewById(R.id.webview));
        // The page loads exactly the URL the intent carried; the pay check below compares against
        // it.
        assertEquals(intent.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
        // The script's deviceList call with "0" opens the blood-pressure device home.
        AppTestSupport.callPage(web, "deviceList", "0");
        assertEquals(BPHomeActivity.class.getName(), AppTestSupport.nextStarted(page).getComponent().getClassName());
        // jumpModule with the blood code opens the scene and passes its manageId on unchanged.
        AppTestSupport.callPage(web, "jumpModule", "{\"code\":\"blood\",\"manageId\":\"5\"}");
        Intent scene = AppTestSupport.nextStarted(page);
        assertEquals(Activity_HighBloodPressure.class.getName(), scene.getComponent().getClassName());
        assertEquals("5", scene.getStringExtra("manageId"));
        AppTestSupport.callPage(web, "wechatPay", "{\"appid\":\"wx1\",\"orderNo\":\"7\",\"prepayid\":\"p7\"}");
        AppTestSupport.waitUntil(() -> false);
        assertEquals(intent.getStringExtra("url"), shadowOf(web).getLastLoadedUrl()); // not paid: the page is not told so
        // goBack with true closes the page.
        AppTestSupport.callPage(web, "goBack", "true");
        assertTrue(page.isFinishing());
    }

    /** The engine's chronic-care call opens the management with the user's plan: today's blood pressure against the goal, the readings' changes and chart; the doctor tab shows the assigned doctor. */
    @Test
    public void managementShowsThePlanFromTheReadings() throws Exception {
        server.addUser(PHONE, "pass1234");
        server.addChronicCare(PHONE, "0", "1");
        // Two morning readings a day apart; the later one, 128/82, is what the plan shows as
        // today's.
        server.addRecord(PHONE, "sbp-morning", "150", "2026-12-15 07:30:00");
        server.addRecord(PHONE, "dbp-morning", "95", "2026-12-15 07:30:00");
        server.addRecord(PHONE, "sbp-morning", "128", "2026-12-16 07:30:00");
        server.addRecord(PHONE, "dbp-morning", "82", "2026-12-16 07:30:00");
        server.addRecord(PHONE, "weight", "72", "2026-12-15 07:30:00");
        server.addRecord(PHONE, "weight", "70.5", "2026-12-16 07:30:00");
        server.assignDoctor(PHONE, "王明", "市第一医院", "主任医师", "高血压");
        AppTestSupport.loginAs(PHONE, "pass1234");
        MainHomeV3Activity home = AppTestSupport.openHome();
        Activity scene = AppTestSupport.launch(new Intent(home, Activity_HighBloodPressure.class).putExtra("type_hp", 0)).get();
        // The started intent is looked up on the scene, the screen on top when the home makes the
        // call.
        home.ShowManBingGuanLi("1");
        Intent intent = AppTestSupport.nextStarted(scene);
        assertEquals(HighPressureFuncActivity.class.getName(), intent.getComponent().getClassName());
        // The management is keyed by the user's id, sent as a string.
        assertEquals(String.valueOf(UserManager.getUser().getUserId()), intent.getStringExtra("manageId"));

        Activity management = open(intent);
        assertTrue(management.findViewById(R.id.vp_solution_detail).getHeight() > 0); // the tabs' pages fill the screen
        TextView current = management.findViewById(R.id.tv_1_value);
        AppTestSupport.waitUntil(() -> "128/82".contentEquals(current.getText()));
        assertEquals("128/82", current.getText().toString());
        // The goal is shown beside the current reading.
        assertEquals("<140/90", ((TextView) management.findViewById(R.id.tv_2_value)).getText().toString());
        assertEquals("70.5", ((TextView) management.findViewById(R.id.tv_weight_value)).getText().toString());
        // The weight change is the earlier weight minus the latest: 72 − 70.5 = 1.5.
        assertEquals("1.5", ((TextView) management.findViewById(R.id.weight_range)).getText().toString());
        LineChartView chart = management.findViewById(R.id.mChartView);
        AppTestSupport.waitUntil(() -> chart.getLineChartData().getLines().get(0).getValues().size() == 2);
        // The chart has one point per systolic reading, and the second is the latest, 128.
        assertEquals(128f, chart.getLineChartData().getLines().get(0).getValues().get(1).getY(), 0.01f);

        // Picks the tab by its shown text.
        AppTestSupport.choose(management, "私人医生");
        TextView doctor = management.findViewById(R.id.tv_doctor_name);
        assertNotNull(doctor);
        AppTestSupport.waitUntil(() -> "王明".contentEquals(doctor.getText()));
        assertEquals(View.VISIBLE, management.findViewById(R.id.rl_doc_info).getVisibility());
    }

    /** Blood sugar: the management opens on the user's card; its plan shows the latest sugars against their goals, the weight's change and the chosen sugar's chart. */
    @Test
    public void glycemiaManagementShowsTheSugarPlan() throws Exception {
        server.addUser(PHONE, "pass1234");
        server.addChronicCare(PHONE, "1", "1");
        server.addRecord(PHONE, "fbg", "7.6", "2026-12-15 07:00:00");
        server.addRecord(PHONE, "fbg", "6.4", "2026-12-16 07:00:00");
        server.addRecord(PHONE, "pbg-lunch", "9.1", "2026-12-16 13:00:00");
        server.addRecord(PHONE, "weight", "68", "2026-12-15 07:00:00");
        server.addRecord(PHONE, "weight", "67.2", "2026-12-16 07:00:00");
        AppTestSupport.loginAs(PHONE, "pass1234");
        // The "1" DiseaseType and the user id as manageId are the same extras the filed service's
        // steps page passes.
        Activity management = open(new Intent(RuntimeEnvironment.getApplication(), HighPressureFuncActivity.class) // as the filed service's steps page goes on
                .putExtra("DiseaseType", "1").putExtra("manageId", String.valueOf(UserManager.getUser().getUserId())).putExtra("type_hp", 0));
        AppTestSupport.waitUntil(() -> management.findViewById(R.id.rl_user_info) != null);
        // Tapping the user's card opens the sugar plan.
        AppTestSupport.tap(management.findViewById(R.id.rl_user_info));
        AppTestSupport.waitUntil(() -> management.findViewById(R.id.tv_1_value) != null
                && "6.4/".contentEquals(((TextView) management.findViewById(R.id.tv_1_value)).getText()));
        // The latest fasting sugar, 6.4, is shown over its goal, 7.0; the earlier 7.6 is not
        // shown.
        assertEquals("7.0", ((TextView) management.findViewById(R.id.tv_1_value_)).getText().toString());
        assertEquals("9.1/", ((TextView) management.findViewById(R.id.tv_2_value)).getText().toString());
        assertEquals("10.0", ((TextView) management.findViewById(R.id.tv_2_value_)).getText().toString());
        assertEquals("67.2", ((TextView) management.findViewById(R.id.tv_weight_value)).getText().toString());
        // 68 − 67.2 = 0.8 for the weight change.
        assertEquals("0.8", ((TextView) management.findViewById(R.id.weight_range)).getText().toString());
        LineChartView chart = management.findViewById(R.id.mChartView);
        AppTestSupport.waitUntil(() -> chart.getLineChartData().getLines().get(0).getValues().size() == 2);
        assertEquals(6.4f, chart.getLineChartData().getLines().get(0).getValues().get(1).getY(), 0.01f);
    }

    /** No week report until the doctor writes one; then its detail shows the doctor's advice and the week's readings; a recommended course opens its lessons. */
    @Test
    public void weekReportShowsTheAdviceAndTheWeek() throws Exception {
        server.addUser(PHONE, "pass1234");
        server.addChronicCare(PHONE, "0", "1");
        server.assignDoctor(PHONE, "王明", "市第一医院", "主任医师", "高血压");
        // Readings are dated yesterday and today, so they fall within the current week the report
        // covers.
        server.addRecord(PHONE, "sbp-morning", "142", LocalDate.now().minusDays(1) + " 07:30:00");
        server.addRecord(PHONE, "dbp-morning", "91", LocalDate.now().minusDays(1) + " 07:30:00");
        server.addRecord(PHONE, "sbp-morning", "128", LocalDate.now() + " 07:30:00");
        server.addRecord(PHONE, "dbp-morning", "82", LocalDate.now() + " 07:30:00");
        AppTestSupport.loginAs(PHONE, "pass1234");
        RecyclerView reports = doctorTab().findViewById(R.id.rcyr_week_statics);
        // An empty list has no condition to wait on, so a fixed pause lets loading finish first.
        AppTestSupport.pass(500);
        assertEquals(0, reports.getAdapter().getItemCount()); // none yet

        Map<String, String> items = new LinkedHashMap<>();
        items.put("compliance", "按时服药");
        items.put("LSGuide", "每日快走30分钟");
        // Insertion order is kept, so compliance becomes the first advice row and LSGuide the
        // second.
        server.addWeekReport(PHONE, "1", items);
        // The first management opened is destroyed so the next doctorTab builds a new one that
        // loads the new report, since its pages are single instances.
        opened.remove(0).pause().stop().destroy();
        Activity management = doctorTab();
        RecyclerView list = management.findViewById(R.id.rcyr_week_statics);
        AppTestSupport.waitUntil(() -> list.getChildCount() == 1);
        AppTestSupport.tap(list.getChildAt(0));
        Intent intent = AppTestSupport.nextStarted(management);
        assertEquals(HighPressureWeekStaticsActivity.class.getName(), intent.getComponent().getClassName());
        Activity report = open(intent);
        RecyclerView advice = report.findViewById(R.id.rcylr_doc_summary);
        AppTestSupport.waitUntil(() -> advice.getChildCount() == 2);
        // The compliance item is shown under the medication title.
        assertEquals("药物情况", MeTabTest.text(advice.getChildAt(0), R.id.doc_summary_title));
        assertEquals("每日快走30分钟", MeTabTest.text(advice.getChildAt(1), R.id.doc_summary_content));
        LineChartView chart = report.findViewById(R.id.mChartView_week_blood_pressure);
        AppTestSupport.waitUntil(() -> chart.getLineChartData().getLines().get(0).getValues().size() == 2);
        // The week chart's second point is today's systolic reading, 128.
        assertEquals(128f, chart.getLineChartData().getLines().get(0).getValues().get(1).getY(), 0.01f);

        // The recommended courses are on the management screen, not on the report screen.
        RecyclerView courses = management.findViewById(R.id.rcyr_doc_courses);
        AppTestSupport.waitUntil(() -> courses.getChildCount() > 0);
        AppTestSupport.tap(courses.getChildAt(0));
        assertEquals(LessonDetailActivity.class.getName(), AppTestSupport.nextStarted(management).getComponent().getClassName());
    }

    /** The management as the 3D scene opens it, on its doctor tab. */
    private Activity doctorTab() throws Exception {
        // Waits for the tab label to be shown, picks the doctor tab, and waits until the assigned
        // doctor's name has loaded.
        Activity management = open(new Intent(RuntimeEnvironment.getApplication(), HighPressureFuncActivity.class)
                .putExtra("DiseaseType", "0").putExtra("manageId", String.valueOf(UserManager.getUser().getUserId())));
        AppTestSupport.waitUntil(() -> AppTestSupport.shown(management.getWindow().getDecorView(), "私人医生") != null);
        AppTestSupport.choose(management, "私人医生");
        AppTestSupport.waitUntil(() -> management.findViewById(R.id.tv_doctor_name) != null
                && "王明".contentEquals(((TextView) management.findViewById(R.id.tv_doctor_name)).getText()));
        return management;
    }

    private Activity open(Intent intent) throws Exception {
        // Tracked so tearDown destroys it.
        ActivityController<Activity> screen = AppTestSupport.launch(intent);
        opened.add(screen);
        return screen.get();
    }

    /** The home's smart-service page routes the user by the order on the stand-in. */
    private Intent pageFromHome() throws Exception {
        // The home's cl_quez entry opens a web page whose jumpModule call routes to
        // DiseaseManageActivity; the intent is returned unlaunched so each caller checks its URL.
        MainHomeV3Activity home = AppTestSupport.openHome();
        AppTestSupport.tap(home.findViewById(R.id.cl_quez));
        Activity test = AppTestSupport.launch(AppTestSupport.nextStarted(home)).get();
        AppTestSupport.callPage(AppTestSupport.web(test.findViewById(R.id.common_webview)), "jumpModule", "hypertensionManage");
        Intent next = AppTestSupport.nextStarted(test);
        assertEquals(DiseaseManageActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }
}
