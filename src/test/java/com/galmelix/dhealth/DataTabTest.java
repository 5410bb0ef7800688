/*
 * Checks the Data tab of the home screen and the pages reached from it. Each test starts its own
 * backend and user through user() and seeds records, surveys, targets or devices before opening
 * anything. Most tests switch home to the Data tab with dataList and read rows through row, which
 * scrolls a position into view before reading its holder. Web pages are driven by calling their
 * bridge methods with callPage, and the test checks the activity each call starts or whether the
 * page finishes. Device binding switches the login between two users mid-test, and the steps test
 * reads what the backend recorded.
 */
package com.galmelix.dhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmelix.dhealth.mvp.view.activity.AddDataWebviewActivity;
import com.galmelix.dhealth.mvp.view.reciever.AlarmReceiver;
import com.galmelix.dhealth.v3.activity.DataChartDetailsActivity;
import com.galmelix.dhealth.v3.activity.MainHomeV3Activity;
import com.galmelix.dhealth.v4.activity.DataEntryV4Activity;
import com.galmelix.dhealth.v4.activity.GSMDeviceBinBloodPressureActivity;
import com.galmelix.dhealth.v4.activity.GSMDeviceBindActivity;
import com.galmelix.dhealth.v4.activity.HealthPlanActivity;
import com.galmelix.dhealth.v4.device.bloodPressure.pages.BPHomeActivity;
import com.vellanor.common.utils.UserManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

/** The Data tab: health data list, chart detail, entry page, GSM devices, plans, medical data, steps. */
@RunWith(RobolectricTestRunner.class)
public class DataTabTest {
    private static final String NOW = "2026-12-17 08:00:00";
    private BackendServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Every test calls this first, because it sets the server that tearDown stops.
     */
    private void user(String phone) throws Exception {
        server = AppTestSupport.startBackend("4.0.6", false);
        server.addUser(phone, "pass1234");
        AppTestSupport.loginAs(phone, "pass1234");
    }

    /** Home's Data tab with the health data list loaded. */
    private static RecyclerView dataList(MainHomeV3Activity home) throws InterruptedException {
        // navigation_find switches home to the Data tab, and the wait ends once the list has rows.
        AppTestSupport.tap(home.findViewById(R.id.navigation_find));
        RecyclerView list = home.findViewById(R.id.rv_data);
        AppTestSupport.waitUntil(() -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    private static View row(RecyclerView list, int position) throws InterruptedException {
        // A RecyclerView only holds holders for positions it has laid out, so the row is scrolled
        // to before its holder is looked up.
        list.scrollToPosition(position);
        AppTestSupport.waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Recorded readings show in the list; an item opens its chart page with the token, and a value the page saves shows on return. */
    @Test
    public void recordsShowAndTheChartPageUpdatesThem() throws Exception {
        user("13800000130");
        server.addRecord("13800000130", "height", "175", NOW);
        server.addRecord("13800000130", "sbp-morning", "128", NOW);
        server.addRecord("13800000130", "dbp-morning", "82", NOW);
        server.addRecord("13800000130", "weight", "70.26", NOW);
        ActivityController<MainHomeV3Activity> controller = AppTestSupport.openHomeController();
        MainHomeV3Activity home = controller.get();
        RecyclerView list = dataList(home);
        // The list has one row per kind of reading, not one per record: four records give six rows
        // here, and rows exist even with no records.
        assertEquals(6, list.getAdapter().getItemCount());
        // The morning systolic and diastolic records join into one value in the first row.
        assertEquals("128/82", text(row(list, 0), R.id.tv_value));
        assertEquals("收缩压128", text(row(list, 0), R.id.tv_cursor_bps));
        // The weight of 70.26 is shown with one decimal, as 70.3.
        assertEquals("70.3", text(row(list, 3), R.id.tv_value));
        // The BMI comes from the seeded height and weight: 70.26 / 1.75² = 70.26 / 3.0625 ≈ 22.94,
        // shown as 22.9.
        assertEquals("BMI: 22.9", text(row(list, 3), R.id.tv_bmi));
        assertEquals("<56.7", text(row(list, 3), R.id.tv_section_low)); // 18.5 x 1.75²

        AppTestSupport.tap(row(list, 0));
        Intent detail = AppTestSupport.nextStarted(home);
        assertEquals(DataChartDetailsActivity.class.getName(), detail.getComponent().getClassName());
        ActivityController<Activity> chart = AppTestSupport.launch(detail);
        assertEquals("血压", text(chart.get().getWindow().getDecorView(), R.id.tv_title));
        android.webkit.WebView web = AppTestSupport.web(chart.get().findViewById(R.id.webview));
        // The page's address carries the logged-in user's token after ut=.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(
                "https://health.example/html/dhealth-appx-front/detail2New?ut=" + UserManager.getUser().getUt()));

        // The page records a reading on the backend, then tells the app.
        server.addRecord("13800000130", "sbp-evening", "141", NOW);
        server.addRecord("13800000130", "dbp-evening", "91", NOW);
        // updateAttributes tells the app that the page stored a reading. deviceList with "0" then
        // makes the chart page start BPHomeActivity.
        AppTestSupport.callPage(web, "updateAttributes", "[]");
        AppTestSupport.callPage(web, "deviceList", "0");
        assertEquals(BPHomeActivity.class.getName(), shadowOf(chart.get()).getNextStartedActivity().getComponent().getClassName());
        // Pausing home, finishing the chart page and resuming home runs home's return path, which
        // reloads the list.
        controller.pause();
        chart.get().finish();
        controller.resume();
        // The evening reading now shows in the first row in place of the morning one.
        AppTestSupport.waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null
                && "141/91".equals(text(list.findViewHolderForAdapterPosition(0).itemView, R.id.tv_value)));
        assertEquals("141/91", text(row(list, 0), R.id.tv_value));
    }

    /** Without records: each row asks for a first reading; without a height the profile is asked for first. */
    @Test
    public void withoutRecordsEachRowAsksForOne() throws Exception {
        user("13800000131");
        MainHomeV3Activity home = AppTestSupport.openHome();
        RecyclerView list = dataList(home);
        // With no record, the value shows the - - placeholder and the reading group is hidden.
        assertEquals("- -", text(row(list, 0), R.id.tv_value));
        assertEquals("您还未记录过血压哦，快去记录吧～", text(row(list, 0), R.id.tv_tip));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.group_data).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.ll_bar).getVisibility()); // heart rate: no bar without a reading
        assertEquals("您还未记录过尿酸哦，快去记录吧～", text(row(list, 4), R.id.tv_tip));

        // Without a height, the tap shows 请完善个人信息 (complete your profile) and opens
        // DataEntryV4Activity instead of the chart page.
        AppTestSupport.tap(row(list, 0));
        assertEquals("请完善个人信息", ShadowToast.getTextOfLatestToast());
        assertEquals(DataEntryV4Activity.class.getName(), AppTestSupport.nextStarted(home).getComponent().getClassName());
    }

    /** A blood pressure with only its systolic half recorded still shows in the list. */
    @Test
    public void halfRecordedBloodPressureShows() throws Exception {
        user("13800000138");
        server.addRecord("13800000138", "sbp-morning", "128", NOW);
        RecyclerView list = dataList(AppTestSupport.openHome());
        // With the diastolic record missing, the part after the slash stays empty.
        assertEquals("128/", text(row(list, 0), R.id.tv_value));
        assertEquals("收缩压128", text(row(list, 0), R.id.tv_cursor_bps));
    }

    /** The entry page opens with the user's token and closes itself once it saved a weight or was dismissed. */
    @Test
    public void entryPageClosesOnceSaved() throws Exception {
        user("13800000137");
        String url = "https://health.example/html/dhealth-appx-front/addData?ut=" + UserManager.getUser().getUt();
        // Each bridge method gets a fresh page, and both are passed the same weight argument.
        for (String method : new String[]{"saveWeight", "wedDismiss"}) {
            AddDataWebviewActivity page = Robolectric.buildActivity(AddDataWebviewActivity.class,
                    new Intent().putExtra(AddDataWebviewActivity.URLADDDATA, url)).setup().get();
            android.webkit.WebView web = AppTestSupport.web(page.findViewById(R.id.webview));
            assertEquals(url, shadowOf(web).getLastLoadedUrl());
            AppTestSupport.callPage(web, method, "70.5");
            // The page has already called finish by the time the bridge call returns.
            assertTrue(page.isFinishing());
        }
    }

    /** A blood-pressure meter bound by its scanned serial lists, is refused to a second user, and unbinds. */
    @Test
    public void gsmMeterBindsListsAndUnbinds() throws Exception {
        user("13800000132");
        server.addUser("13800000133", "pass1234");
        MainHomeV3Activity home = AppTestSupport.openHome();
        dataList(home);
        // This tap starts the device page, whose binding state comes from the backend.
        AppTestSupport.tap(home.findViewById(R.id.rl_weight_fat));
        GSMDeviceBindActivity devices = (GSMDeviceBindActivity) AppTestSupport.launch(AppTestSupport.nextStarted(home)).get();
        AppTestSupport.waitUntil(() -> "血压计未绑定".equals(text(devices.getWindow().getDecorView(), R.id.tv_sugar_desc)));
        assertEquals("点击绑定", text(devices.getWindow().getDecorView(), R.id.tv_bind_pressure));

        GSMDeviceBinBloodPressureActivity bind = openBind(devices);
        AppTestSupport.tap(bind.findViewById(R.id.tv_bind));
        // Binding before any serial is known only shows a toast.
        assertEquals("请先扫描设备编码", ShadowToast.getTextOfLatestToast());
        AppTestSupport.tap(bind.findViewById(R.id.rl_saoma_add));
        Intent scan = AppTestSupport.nextStarted(bind);
        // receiveResult hands the scan back as a scanner would. The scanned text carries a GSM
        // prefix, which the serial listed below does not show.
        shadowOf(bind).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("codedContent", "GSM BP20261217"));
        AppTestSupport.tap(bind.findViewById(R.id.tv_bind));
        // The bind page finishes once binding succeeds. The device page, still open underneath,
        // then shows the meter as bound.
        AppTestSupport.waitUntil(bind::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        AppTestSupport.waitUntil(() -> "血压计已绑定".equals(text(devices.getWindow().getDecorView(), R.id.tv_sugar_desc)));
        assertEquals("BP20261217", text(devices.getWindow().getDecorView(), R.id.tv_snonumber_pre));

        // Another user types the same serial by hand: the backend refuses it.
        AppTestSupport.loginAs("13800000133", "pass1234");
        GSMDeviceBinBloodPressureActivity other = Robolectric.buildActivity(GSMDeviceBinBloodPressureActivity.class).setup().get();
        AppTestSupport.tap(other.findViewById(R.id.tv_handinput));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Confirming the hand-input dialog while it is empty shows the 不能为空 (cannot be empty)
        // toast.
        AppTestSupport.tap(dialog.findViewById(R.id.tv_confirm));
        assertEquals("不能为空", ShadowToast.getTextOfLatestToast());
        ((TextView) dialog.findViewById(R.id.edt_gname)).setText(" BP20261217 ");
        // The serial typed with spaces around it is still refused as the one already bound.
        AppTestSupport.tap(dialog.findViewById(R.id.tv_confirm));
        AppTestSupport.tap(other.findViewById(R.id.tv_bind));
        AppTestSupport.waitUntil(() -> "该设备已被绑定".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("该设备已被绑定", ShadowToast.getTextOfLatestToast());

        // Back as the owner, the same button on the still-open device page now unbinds, because
        // the meter is bound.
        AppTestSupport.loginAs("13800000132", "pass1234");
        AppTestSupport.tap(devices.findViewById(R.id.tv_bind_pressure));
        AppTestSupport.waitUntil(() -> "血压计未绑定".equals(text(devices.getWindow().getDecorView(), R.id.tv_sugar_desc)));
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
    }

    private static GSMDeviceBinBloodPressureActivity openBind(GSMDeviceBindActivity devices) throws Exception {
        // Taps the pressure meter's bind button, then launches the bind page that the tap starts.
        AppTestSupport.tap(devices.findViewById(R.id.tv_bind_pressure));
        return (GSMDeviceBinBloodPressureActivity) AppTestSupport.launch(AppTestSupport.nextStarted(devices)).get();
    }

    /** The plan page's back call opens the plans, the user's plan in progress and the others apart. */
    @Test
    public void plansShowInProgressAndOthers() throws Exception {
        user("13800000134");
        server.addTarget("13800000134", "3");
        DataEntryV4Activity entry = Robolectric.buildActivity(DataEntryV4Activity.class,
                new Intent().putExtra("code_from", 1)).setup().get();
        // With code_from set to 1, the page's goBack call starts HealthPlanActivity, as checked
        // below.
        AppTestSupport.callPage(AppTestSupport.web(entry.findViewById(R.id.webview)), "goBack", "");
        Intent next = AppTestSupport.nextStarted(entry);
        assertEquals(HealthPlanActivity.class.getName(), next.getComponent().getClassName());
        HealthPlanActivity plans = (HealthPlanActivity) AppTestSupport.launch(next).get();
        RecyclerView ing = plans.findViewById(R.id.rv_plan_ing);
        AppTestSupport.waitUntil(() -> ing.getAdapter().getItemCount() > 0);
        // Because a plan is in progress, its group is visible.
        assertEquals(View.VISIBLE, plans.findViewById(R.id.cl_ing).getVisibility());
        assertEquals("体重管理计划", text(row(ing, 0), R.id.item_health_plan_tv_name));
        RecyclerView others = plans.findViewById(R.id.rv_no_plan);
        // Besides the plan in progress, two other plans are listed.
        assertEquals(2, others.getAdapter().getItemCount());
        assertEquals("血压管理计划", text(row(others, 0), R.id.item_helath_plan_tv_name));
    }

    /** The questionnaire's score and the reports' state show on the medical data sub-tab. */
    @Test
    public void medicalDataShowsTheSurveyScore() throws Exception {
        user("13800000135");
        server.addSurvey("13800000135", 80, 90, 85, 88, 92);
        MainHomeV3Activity home = AppTestSupport.openHome();
        dataList(home);
        TextView score = home.findViewById(R.id.tv_count_evalute);
        // The score is the mean of the five survey scores: (80 + 90 + 85 + 88 + 92) / 5 = 435 / 5
        // = 87.
        AppTestSupport.waitUntil(() -> "87分".equals(score.getText().toString()));
        assertEquals("87分", score.getText().toString());
        // No report is seeded, so the reports line reads 暂无异常 (no abnormality).
        assertEquals("暂无异常", text(home.getWindow().getDecorView(), R.id.tv_count_mereport));
    }

    /** The day's first opening sends the steps; steps walked show on the Data tab and the alarm sends them. */
    @Test
    public void stepsAreCountedShownAndSent() throws Exception {
        user("13800000136");
        MainHomeV3Activity home = AppTestSupport.openHome();
        // Opening home sends one steps record, which is 0 because no steps have been walked yet.
        AppTestSupport.waitUntil(() -> server.recorded("13800000136", "steps").size() == 1);
        assertEquals("0", server.recorded("13800000136", "steps").get(0));
        dataList(home);
        AppTestSupport.walk(1234);
        assertEquals("1234", text(home.getWindow().getDecorView(), R.id.tv_step_value));

        // An explicit broadcast by class name reaches AlarmReceiver, which sends a second steps
        // record with the walked count.
        home.sendBroadcast(new Intent().setClassName(home, AlarmReceiver.class.getName()));
        AppTestSupport.waitUntil(() -> server.recorded("13800000136", "steps").size() == 2);
        assertEquals("1234", server.recorded("13800000136", "steps").get(1));
    }
}
