/*
 * Drives the chronic-care screens in Robolectric against a BackendServer that each test seeds, and
 * checks what the screens show and what the backend then holds. setUp logs in one phone user. Each
 * test seeds surveys, records or management plans, opens a screen and waits on the main looper for
 * backend replies before asserting. Screens opened through open are kept in a list so tearDown can
 * destroy them before it stops the server, and close removes one earlier. openClock builds the
 * clock-in and scheme pages with the same extras each time, changing only the page type and
 * disease type.
 */
package com.galmelix.dhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.HighPressureClockActivity;
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.HighPressureFuncActivity;
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.HighPressureHomeActivity;
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.HighPressureInfoCompleteFragment;
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.HypertensionInfoCompleteFragment;
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.SchemeDemoFragment;
import com.galmelix.dhealth.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.vellanor.common.utils.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import stubserver.BackendServer;

/** Chronic care's onboarding and purchase, daily clock-ins and schemes, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChronicClockTest {
    private static final String PHONE = "13800000181";
    private BackendServer server;
    /**
     * Controllers of the screens opened through open, in opening order. tearDown destroys every
     * one still listed, and bloodPressureClockInStaysDoneOnReturn takes the last one as the clock
     * page it just opened.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Each test gets the server started here; tearDown stops it only after it has destroyed
        // the screens that still use it.
        server = AppTestSupport.startBackend("4.0.6", false);
        server.addUser(PHONE, "pass1234");
        AppTestSupport.loginAs(PHONE, "pass1234");
    }

    @After
    public void tearDown() {
        // This loop runs before server.stop() below, so each screen ends while its backend is
        // still up.
        for (ActivityController<?> screen : opened) {
            screen.pause().stop().destroy(); // its pages are the app's single instances: they leave with it
        }
        server.stop();
    }

    /** The service is ordered and WeChat asked to pay; unpaid the page stays; paid (test code) the patient's information is checked and stored. */
    @Test
    public void purchaseStopsUnpaidThenOnboardingIsStored() throws Exception {
        server.addSurvey(PHONE, 80, 90, 85, 88, 92);
        FragmentActivity page = Robolectric.buildActivity(HighPressureHomeActivity.class,
                new Intent().putExtra("type", 0)).setup().get(); // as the medical service entry opens it for a user with no service
        TextView buy = page.findViewById(R.id.tv_to_buy_hypertenseion);
        // The prices come from the backend, so the button text stays empty until the reply is
        // bound.
        AppTestSupport.waitUntil(() -> buy.getText().length() > 0);
        assertEquals("￥199.00血压管理", buy.getText().toString());
        assertEquals("￥199.00血糖管理", ((TextView) page.findViewById(R.id.tv_to_buy_hyperglycemia)).getText().toString());

        AppTestSupport.tap(page.findViewById(R.id.tv_scheme_demo));
        // The dialog that the demo link opens offers demos. Choosing the blood-sugar one is why
        // the demo shows the blood-sugar title and price.
        AppTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.ll_hyper_glycemia_demo));
        AppTestSupport.waitUntil(() -> MeTabTest.view(page.getSupportFragmentManager(), SchemeDemoFragment.class) != null);
        View demo = MeTabTest.view(page.getSupportFragmentManager(), SchemeDemoFragment.class);
        assertEquals("高血糖管理", MeTabTest.text(demo, R.id.toolbar_title));
        assertEquals("￥199.00 血糖管理服务", MeTabTest.text(demo, R.id.tv_to_buy));
        // Back pops the demo fragment off the page's fragment manager. The wait below makes sure
        // it is gone before the purchase starts.
        page.onBackPressed();
        AppTestSupport.waitUntil(() -> MeTabTest.view(page.getSupportFragmentManager(), SchemeDemoFragment.class) == null);

        AppTestSupport.tap(buy); // order made, WeChat asked to pay (not installed)
        // Gives the order request time to reach the backend before a payment result is delivered.
        AppTestSupport.pass(500);
        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK; // WeChat says paid, the backend has no payment
        // WXPayEntryActivity receives the WeChat result through onResp. The app then asks the
        // backend, which still holds the order as unpaid, so the 订单未支付 (order not paid) toast
        // appears instead of the form.
        Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(paid);
        AppTestSupport.waitUntil(() -> "订单未支付".equals(ShadowToast.getTextOfLatestToast()));
        // The buy button is still on screen, which shows the page did not move on.
        assertTrue(buy.isShown());

        server.payInterpretOrder(PHONE); // test code only: the order is paid
        // A new entry activity delivers the same ERR_OK result, now with the order paid on the
        // backend, and this opens the patient information form.
        Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(paid);
        AppTestSupport.waitUntil(() -> MeTabTest.view(page.getSupportFragmentManager(), HypertensionInfoCompleteFragment.class) != null);
        View form = MeTabTest.view(page.getSupportFragmentManager(), HypertensionInfoCompleteFragment.class);
        AppTestSupport.tap(form.findViewById(R.id.tv_confirm));
        // Confirming the empty form stops at the name check first.
        assertEquals("请输入患者姓名", ShadowToast.getTextOfLatestToast());
        ((TextView) form.findViewById(R.id.patient_name_complete)).setText("张三");
        ((TextView) form.findViewById(R.id.patient_id_number_complete)).setText("110105199003071238");
        AppTestSupport.tap(form.findViewById(R.id.tv_confirm));
        // The two ID numbers differ only in their last character, and the form refuses this one
        // with a toast.
        assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());
        ((TextView) form.findViewById(R.id.patient_id_number_complete)).setText("110105199003071239");
        AppTestSupport.tap(form.findViewById(R.id.tv_confirm));
        // An accepted form is followed by the onboarding steps fragment.
        AppTestSupport.waitUntil(() -> MeTabTest.view(page.getSupportFragmentManager(), HighPressureInfoCompleteFragment.class) != null);
        View steps = MeTabTest.view(page.getSupportFragmentManager(), HighPressureInfoCompleteFragment.class);
        // Step 2's tick appears only once the steps' state has loaded, so the checks below wait
        // for it.
        AppTestSupport.waitUntil(() -> steps.findViewById(R.id.tickle_complete_2).getVisibility() == View.VISIBLE);
        assertEquals("高血压问答", MeTabTest.text(steps, R.id.tv_title_2));
        assertEquals(View.GONE, steps.findViewById(R.id.tickle_complete_1).getVisibility()); // no report uploaded yet
    }

    /** The plan page's 每日打卡 opens today's plan; a clock-in is stored and shows as done there and on the plan page, a second tap the same day sends none; the day's blood pressure is listed. */
    @Test
    public void hypertensionClockInIsStored() throws Exception {
        server.addChronicCare(PHONE, "0", "1");
        // The readings are dated today so the check list labels them 今日 (today). The morning
        // systolic and diastolic records pair up as 128/82.
        server.addRecord(PHONE, "sbp-morning", "128", LocalDate.now() + " 07:30:00");
        server.addRecord(PHONE, "dbp-morning", "82", LocalDate.now() + " 07:30:00");
        // Here manageId is the user's own id. DiseaseType "0" selects the blood-pressure plan, as
        // "1" selects the blood-sugar plan in glycemiaClockInIsStored.
        ActivityController<?> plan = open(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), HighPressureFuncActivity.class)
                .putExtra("manageId", String.valueOf(UserManager.getUser().getUserId())).putExtra("DiseaseType", "0")); // as the 3D scene opens it
        TextView medicineDone = plan.get().findViewById(R.id.tv_medicine_clock_status);
        // The medicine status is read by its colour: six_six while today has no clock-in, and
        // bg_clock_button once it has one, as checked at the end.
        AppTestSupport.waitUntil(() -> medicineDone.getCurrentTextColor() == plan.get().getColor(R.color.six_six)); // today's status: none yet
        AppTestSupport.tap(plan.get().findViewById(R.id.rl_clock_everyday));
        // The plan page is paused while the clock page covers it, so the later resume runs the
        // plan page's return path.
        plan.pause();
        // The clock page is built from the intent that the tap started, so it carries the plan
        // page's own extras.
        Activity clock = open(AppTestSupport.nextStarted(plan.get())).get();
        // Waits until the first page's medicine list has bound both of the plan's medicines.
        AppTestSupport.waitUntil(() -> clock.findViewById(R.id.rcyr_clock_medicine_1) != null
                && ((RecyclerView) clock.findViewById(R.id.rcyr_clock_medicine_1)).getChildCount() == 2);
        RecyclerView medicines = clock.findViewById(R.id.rcyr_clock_medicine_1);
        assertEquals("苯磺酸氨氯地平片", MeTabTest.text(medicines.getChildAt(0), R.id.tv_title));
        assertEquals("每日1次/每次1片", MeTabTest.text(medicines.getChildAt(0), R.id.tv_sub_title));
        TextView button = clock.findViewById(R.id.tv_clock_1);
        assertEquals("打卡", button.getText().toString());
        AppTestSupport.tap(button);
        AppTestSupport.waitUntil(() -> "已打卡".equals(button.getText().toString()));
        // Clears earlier toasts so the null check below sees only what the second tap produced.
        ShadowToast.reset();
        AppTestSupport.tap(button); // the same day again: nothing is sent (the stand-in would refuse it: 今日已打卡)
        // This condition never holds, so the call only lets time pass for any reply to the second
        // tap before the toast is checked.
        AppTestSupport.waitUntil(() -> false);
        assertNull(ShadowToast.getLatestToast());

        ((ViewPager) clock.findViewById(R.id.viewpager)).setCurrentItem(3);
        // The fourth page's check list exists only once the pager reaches that page, so it can be
        // null at first.
        AppTestSupport.waitUntil(() -> clock.findViewById(R.id.recy_check_pressure) != null);
        RecyclerView checks = clock.findViewById(R.id.recy_check_pressure);
        AppTestSupport.waitUntil(() -> checks.getChildCount() == 2);
        assertEquals("晨起血压", MeTabTest.text(checks.getChildAt(0), R.id.tv_blood_pressure_morning));
        assertEquals("今日 128/82 mmHg", MeTabTest.text(checks.getChildAt(0), R.id.tv_sub_title));
        // The second check has no reading for today, because only the morning pair was recorded.
        assertEquals("今日未测量", MeTabTest.text(checks.getChildAt(1), R.id.tv_sub_title));
        // Closing the clock page and then resuming the plan page is what makes the plan page read
        // today's status again.
        close(clock);
        plan.resume();
        AppTestSupport.waitUntil(() -> medicineDone.getCurrentTextColor() == plan.get().getColor(R.color.bg_clock_button));
        // Only the medicine clock-in was made, so the meal status keeps its not-done colour.
        assertEquals(plan.get().getColor(R.color.six_six), ((TextView) plan.get().findViewById(R.id.tv_meal_clock_status)).getCurrentTextColor());
    }

    /** The blood-sugar plan's checks with the day's value; its clock-in is stored, and the same day the page opens with it done (no second clock-in). */
    @Test
    public void glycemiaClockInIsStored() throws Exception {
        // addManagement returns the id of the new management record, which becomes manageId.
        // Disease type "1" matches the blood-sugar plan opened below.
        int manageId = server.addManagement(PHONE, "1", "张三", "110105199003071239");
        server.addRecord(PHONE, "fbg", "6.8", LocalDate.now() + " 07:00:00");
        // Type 0 opens the clock-in pages. schemesShowThePlan uses 1, 2 and 3 for the medicine,
        // meal and sports schemes.
        Activity clock = openClock(manageId, 0, "1");
        AppTestSupport.waitUntil(() -> clock.findViewById(R.id.rcyr_clock_medicine_1) != null
                && ((RecyclerView) clock.findViewById(R.id.rcyr_clock_medicine_1)).getChildCount() == 2);
        RecyclerView medicines = clock.findViewById(R.id.rcyr_clock_medicine_1);
        assertEquals("盐酸二甲双胍片", MeTabTest.text(medicines.getChildAt(0), R.id.tv_title));
        ((ViewPager) clock.findViewById(R.id.viewpager)).setCurrentItem(3);
        AppTestSupport.waitUntil(() -> clock.findViewById(R.id.rcy_hyper_glycemia_measure) != null
                && ((RecyclerView) clock.findViewById(R.id.rcy_hyper_glycemia_measure)).getChildCount() == 2);
        RecyclerView checks = clock.findViewById(R.id.rcy_hyper_glycemia_measure);
        assertEquals("空腹血糖", MeTabTest.text(checks.getChildAt(0), R.id.tv_blood_pressure_morning));
        assertEquals("今日 6.8 mmol/L", MeTabTest.text(checks.getChildAt(0), R.id.tv_sub_title));
        // tv_clock_5 is the clock-in button on the blood-sugar plan's fourth page.
        TextView button = clock.findViewById(R.id.tv_clock_5);
        AppTestSupport.tap(button);
        AppTestSupport.waitUntil(() -> "已打卡".equals(button.getText().toString()));
        close(clock);
        // A fresh page loads its state again, so 已打卡 here comes from what was stored and not from
        // the closed page's views.
        Activity again = openClock(manageId, 0, "1");
        ((ViewPager) again.findViewById(R.id.viewpager)).setCurrentItem(3);
        AppTestSupport.waitUntil(() -> again.findViewById(R.id.tv_clock_5) != null
                && "已打卡".equals(((TextView) again.findViewById(R.id.tv_clock_5)).getText().toString()));
    }

    /** A blood-pressure clock-in still shows done when the user leaves the clock-in page and comes back to it. */
    @Test
    public void bloodPressureClockInStaysDoneOnReturn() throws Exception {
        int manageId = server.addManagement(PHONE, "0", "张三", "110105199003071239");
        Activity clock = openClock(manageId, 0, "0");
        ((ViewPager) clock.findViewById(R.id.viewpager)).setCurrentItem(3);
        AppTestSupport.waitUntil(() -> clock.findViewById(R.id.recy_check_pressure) != null);
        // tv_clock_4 is the clock-in button on the blood-pressure plan's fourth page.
        TextView button = clock.findViewById(R.id.tv_clock_4);
        AppTestSupport.tap(button);
        AppTestSupport.waitUntil(() -> "已打卡".equals(button.getText().toString()));
        // openClock appended this screen last, so the last controller in the list is the clock
        // page.
        ActivityController<?> screen = opened.get(opened.size() - 1);
        screen.pause().stop(); // the user switches to another app and back
        // The label read below must survive whatever reload onRestart, onStart and onResume
        // trigger.
        screen.restart().resume();
        // The condition never holds, so this call only lets any reload started by the return
        // finish before the label is read.
        AppTestSupport.waitUntil(() -> false);
        assertEquals("已打卡", button.getText().toString());
    }

    /** The medicine, meal and sports schemes of the plan, for the day chosen in the week. */
    @Test
    public void schemesShowThePlan() throws Exception {
        int manageId = server.addManagement(PHONE, "0", "张三", "110105199003071239");
        Activity medicine = openClock(manageId, 1, "0");
        RecyclerView list = medicine.findViewById(R.id.rcylr_medicine_scheme_list);
        AppTestSupport.waitUntil(() -> list.getChildCount() == 2);

        assertEquals("缬沙坦胶囊", MeTabTest.text(list.getChildAt(1), R.id.tv_medicine_name));
        RecyclerView week = medicine.findViewById(R.id.recy_week_1_medicine);
        // The week strip offers seven days to choose from.
        assertEquals(7, week.getAdapter().getItemCount());

        Activity meals = openClock(manageId, 2, "0");
        TextView breakfast = meals.findViewById(R.id.meal_total_calorie_breakfast);
        // The calorie totals arrive from the backend, so the wait ends once the breakfast total
        // carries its kCal unit.
        AppTestSupport.waitUntil(() -> breakfast.getText().toString().endsWith("kCal"));
        assertEquals("208.00kCal", breakfast.getText().toString()); // 燕麦粥 136 + 煮鸡蛋 72
        assertEquals("264.00kCal", MeTabTest.text(meals.getWindow().getDecorView(), R.id.meal_total_calorie_supper));

        Activity sports = openClock(manageId, 3, "0");
        TextView sum = sports.findViewById(R.id.tv_calorie_sum);
        AppTestSupport.waitUntil(() -> sum.getText().length() > 0);
        assertEquals("205.0", sum.getText().toString());
        assertEquals("每周5次", MeTabTest.text(sports.getWindow().getDecorView(), R.id._sports_freq));
    }

    /** HighPressureClockActivity as the plan page opens it. */
    private Activity openClock(int manageId, int type, String diseaseType) throws Exception {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), HighPressureClockActivity.class);
        // manageId goes in as a string, although every caller holds it as an int.
        intent.putExtra("manageId", String.valueOf(manageId));
        intent.putExtra("type", type);
        intent.putExtra("weight", 60f);
        intent.putExtra("DiseaseType", diseaseType);
        return open(intent).get();
    }

    /** Opens the screen; its first frame is drawn before the backend answers, as on a phone. */
    private ActivityController<?> open(Intent intent) throws Exception {
        // The intent must name a component. Its class name picks the activity class, and
        // asSubclass throws for a class that is not an Activity.
        ActivityController<?> screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .create().start().postCreate(null).visible();
        // Runs the paused main looper through 50 ms of clock time before resume, so tasks posted
        // during creation and the first layout run first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        screen.resume();
        // The controller is kept so that tearDown or close can end the screen later.
        opened.add(screen);
        // Gives the screen's first backend requests time to be answered before the caller asserts.
        AppTestSupport.pass(200);
        return screen;
    }

    /** Closes the screen as the back key does. */
    private void close(Activity screen) {
        // Looks for the controller whose activity is this screen. A screen that was not opened
        // through open is left untouched.
        for (ActivityController<?> c : opened) {
            if (c.get() == screen) {
                c.pause().stop().destroy();
                // The return right after remove matters, because stepping the for-each further
                // over the changed list would throw ConcurrentModificationException.
                opened.remove(c);
                return;
            }
        }
    }
}
