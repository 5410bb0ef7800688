package com.galmelix.dhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.HighPressureFuncActivity;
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

import lecho.lib.hellocharts.view.LineChartView;
import stubserver.BackendServer;

/** Chronic care: the intervention page by the user's order (E1), the 3D management (E2), its plan page (E3) and doctor tab (E7). */
@RunWith(RobolectricTestRunner.class)
public class ChronicCareTest {
    private static final String PHONE = "13800000180";
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startBackend("4.0.6", false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A bought service not yet filed opens the intake page, a filed one the plan page; the page's script opens devices and the 3D scene, and asks WeChat to pay. */
    @Test
    public void interventionPageFollowsTheOrder() throws Exception {
        server.addUser(PHONE, "pass1234");
        server.addChronicCare(PHONE, "0", "0");
        AppTestSupport.loginAs(PHONE, "pass1234");
        assertTrue(pageFromHome().getStringExtra("url").contains("/supplementaryInfo?isNative=true&ut=" + UserManager.getUser().getUt()));

        server.addChronicCare(PHONE, "0", "1");
        Intent intent = pageFromHome();
        assertTrue(intent.getStringExtra("url").contains("/planManage?"));
        Activity page = AppTestSupport.launch(intent).get();
        android.webkit.WebView web = AppTestSupport.web(page.findViewById(R.id.webview));
        assertEquals(intent.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
        AppTestSupport.callPage(web, "deviceList", "0");
        assertEquals(BPHomeActivity.class.getName(), AppTestSupport.nextStarted(page).getComponent().getClassName());
        AppTestSupport.callPage(web, "jumpModule", "{\"code\":\"blood\",\"manageId\":\"5\"}");
        Intent scene = AppTestSupport.nextStarted(page);
        assertEquals(Activity_HighBloodPressure.class.getName(), scene.getComponent().getClassName());
        assertEquals("5", scene.getStringExtra("manageId"));
        AppTestSupport.callPage(web, "wechatPay", "{\"appid\":\"wx1\",\"orderNo\":\"7\",\"prepayid\":\"p7\"}");
        AppTestSupport.waitUntil(() -> false);
        assertEquals(intent.getStringExtra("url"), shadowOf(web).getLastLoadedUrl()); // not paid: the page is not told so
        AppTestSupport.callPage(web, "goBack", "true");
        assertTrue(page.isFinishing());
    }

    /** The engine's chronic-care call opens the management with the user's plan: today's blood pressure against the goal, the readings' changes and chart; the doctor tab shows the assigned doctor. */
    @Test
    public void managementShowsThePlanFromTheReadings() throws Exception {
        server.addUser(PHONE, "pass1234");
        server.addChronicCare(PHONE, "0", "1");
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
        home.ShowManBingGuanLi("1");
        Intent intent = AppTestSupport.nextStarted(scene);
        assertEquals(HighPressureFuncActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(String.valueOf(UserManager.getUser().getUserId()), intent.getStringExtra("manageId"));

        Activity management = AppTestSupport.launch(intent).get();
        assertTrue(management.findViewById(R.id.vp_solution_detail).getHeight() > 0); // the tabs' pages fill the screen
        TextView current = management.findViewById(R.id.tv_1_value);
        AppTestSupport.waitUntil(() -> "128/82".contentEquals(current.getText()));
        assertEquals("128/82", current.getText().toString());
        assertEquals("<140/90", ((TextView) management.findViewById(R.id.tv_2_value)).getText().toString());
        assertEquals("70.5", ((TextView) management.findViewById(R.id.tv_weight_value)).getText().toString());
        assertEquals("1.5", ((TextView) management.findViewById(R.id.weight_range)).getText().toString());
        LineChartView chart = management.findViewById(R.id.mChartView);
        AppTestSupport.waitUntil(() -> chart.getLineChartData().getLines().get(0).getValues().size() == 2);
        assertEquals(128f, chart.getLineChartData().getLines().get(0).getValues().get(1).getY(), 0.01f);

        AppTestSupport.choose(management, "私人医生");
        TextView doctor = management.findViewById(R.id.tv_doctor_name);
        assertNotNull(doctor);
        AppTestSupport.waitUntil(() -> "王明".contentEquals(doctor.getText()));
        assertEquals(View.VISIBLE, management.findViewById(R.id.rl_doc_info).getVisibility());
    }

    /** The home's smart-service page routes the user by the order on the stand-in. */
    private Intent pageFromHome() throws Exception {
        MainHomeV3Activity home = AppTestSupport.openHome();
        AppTestSupport.tap(home.findViewById(R.id.cl_quez));
        Activity test = AppTestSupport.launch(AppTestSupport.nextStarted(home)).get();
        AppTestSupport.callPage(AppTestSupport.web(test.findViewById(R.id.common_webview)), "jumpModule", "hypertensionManage");
        Intent next = AppTestSupport.nextStarted(test);
        assertEquals(DiseaseManageActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }
}
