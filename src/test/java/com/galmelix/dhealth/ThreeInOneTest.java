/*
 * Drives the three-in-one meter screens under Robolectric. A GattDevice built by ThreeInOneMeter
 * advertises, the app scans and connects, and the test then either notifies a record frame or
 * types a value by hand, reading the value, status and description views by their id names. setUp
 * adds and logs in one user, grants permissions and turns phone Bluetooth on before each test, and
 * tearDown stops the server. connect opens a home tab, taps its measure button and waits for the
 * connected state, measure then sends the frame, and server.recorded shows what the app uploaded.
 */
package com.galmelix.dhealth;

import static com.galmelix.dhealth.AppTestSupport.launch;
import static com.galmelix.dhealth.AppTestSupport.nextStarted;
import static com.galmelix.dhealth.AppTestSupport.tap;
import static com.galmelix.dhealth.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.TextView;

import com.galmelix.dhealth.v4.device.threeInOne.activity.AddRecordBloodSugarActivity;
import com.galmelix.dhealth.v4.device.threeInOne.activity.ThreeInOneBloodSugarActivity;
import com.galmelix.dhealth.v4.device.threeInOne.activity.ThreeInOneHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

/** The three-in-one meter through the app's BLE code, and values typed by hand. */
@RunWith(RobolectricTestRunner.class)
public class ThreeInOneTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startBackend("4.0.6", false);
        server.addUser("13900000015", "pass1234");
        AppTestSupport.loginAs("13900000015", "pass1234");
        AppTestSupport.grantStartPermissions();
        // Each test starts with phone Bluetooth on; bluetoothOffAndNoMeterNearby switches it off
        // itself.
        GattDevice.phoneBluetooth(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void eachStripMeasuredShowsItsResultAndTheTabsShowIt() throws Exception {
        // advertise makes the meter visible to the app's scan, which every connect in this test
        // relies on.
        GattDevice meter = ThreeInOneMeter.meter().advertise();
        // blood sugar: the user picks the scene (fasting, the first) before the reading is sent
        Activity bg = measure(meter, "0", "tv_measure_mode_1", "glucose", 6.8);
        // The dialog is waited for after the frame is notified; completing it with the wheel
        // untouched keeps its first item.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.layout_tv_complete));
        // 6.8 lies above the 3.9-6.1 range quoted in the description, which decides the status
        // text.
        assertResult(bg, "tv_bgdata", "6.8", "偏高", "本次血糖6.8mmol/L，高于参考范围3.9-6.1mmol/L。");
        // 360 falls inside 150-420, so the uric-acid status is the in-range one.
        assertResult(measure(meter, "1", "tv_jump_ua", "uricAcid", 360), "tv_uadata", "360", "正常", "本次尿酸360μmol/L，在参考范围150-420μmol/L。");
        // 2.5 is under 2.8-5.2, the cholesterol range, so the status is the low one.
        assertResult(measure(meter, "2", "tv_jump_c", "cholesterol", 2.5), "tv_cdata", "2.5", "偏低", "本次总胆固醇2.5mmol/L，低于参考范围2.8-5.2mmol/L。");

        Activity home = Robolectric.buildActivity(ThreeInOneHomeActivity.class).setup().get();
        // The three values appear only after the fresh home screen is set up, so the test waits
        // for all of them before checking.
        waitUntil(() -> "2.5".contentEquals(text(home, "cholesterol_tv_value")) && "360".contentEquals(text(home, "uric_acid_tv_value"))
                && "6.8".contentEquals(text(home, "blood_sugar_tv_value")));
        assertEquals("6.8", text(home, "blood_sugar_tv_value"));
        assertEquals("偏高", text(home, "tv_blood_sugar_value_tip"));
        assertEquals("360", text(home, "uric_acid_tv_value"));
        assertEquals("偏低", text(home, "tv_cholesterol_value_tip"));
    }

    @Test
    public void bluetoothOffAndNoMeterNearby() throws Exception {
        // Bluetooth off: the app asks to switch it on; the user declines and the screen closes.
        GattDevice.phoneBluetooth(false);
        Activity refused = Robolectric.buildActivity(ThreeInOneBloodSugarActivity.class).setup().get();
        Intent ask = shadowOf(refused).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        // Answering the enable request with RESULT_CANCELED is how the user's refusal reaches the
        // screen.
        shadowOf(refused).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertTrue(refused.isFinishing());

        // Bluetooth on, no meter advertising: the screen keeps searching and says so.
        GattDevice.phoneBluetooth(true);
        org.robolectric.android.controller.ActivityController<ThreeInOneBloodSugarActivity> screen =
                Robolectric.buildActivity(ThreeInOneBloodSugarActivity.class).setup();
        Activity searching = screen.get();
        // The real-time sleep and the wait give the search time to run, so the texts below are the
        // ones it shows while nothing is found.
        Thread.sleep(2500);
        waitUntil(() -> false);
        assertEquals("未连接", text(searching, "tv_bluetooth_state"));
        assertEquals("请开启设备，并将设备靠近手机", text(searching, "tv_connect_tip"));
        // A scan still active on the shadowed LE scanner shows the search keeps going.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans().size() > 0);
        screen.pause().stop().destroy(); // the user leaves: the search stops
    }

    @Test
    public void valuesTypedByHand() throws Exception {
        // Index "0" is the blood-sugar tab, as in the first measure call above.
        Activity tab = Robolectric.buildActivity(ThreeInOneHomeActivity.class, new Intent().putExtra("index", "0")).setup().get();
        tap(tab.findViewById(R.id.add_image));
        Activity add = launch(nextStarted(tab)).get();
        // an empty value, then one outside the meter's range, then the scene is missing
        tap(add.findViewById(R.id.bt_save));
        // An empty value is refused with the range toast even though no scene is chosen yet.
        assertEquals("血糖值超出范围", ShadowToast.getTextOfLatestToast());
        ((TextView) add.findViewById(R.id.data_empty_tv)).setText("40");
        // With 40 entered, the missing scene is reported instead of the range. So the scene check
        // runs before the range check, while an empty value is refused earlier still.
        tap(add.findViewById(R.id.bt_save));
        assertEquals("请选择测量场景", ShadowToast.getTextOfLatestToast());
        tap(add.findViewById(R.id.linear_content_2h));
        Dialog scene = ShadowDialog.getLatestDialog();
        ((com.contrarywind.view.WheelView) scene.findViewById(R.id.set_wheel_view)).setCurrentItem(2); // 早餐后
        tap(scene.findViewById(R.id.layout_tv_complete));
        assertEquals("早餐后", text(add, "content_tv"));
        tap(add.findViewById(R.id.bt_save));
        // With the scene set, 40 now fails the range check.
        assertEquals("血糖值超出范围", ShadowToast.getTextOfLatestToast());

        ((TextView) add.findViewById(R.id.data_empty_tv)).setText("7.2");
        tap(add.findViewById(R.id.bt_save));
        Activity result = launch(nextStarted(add)).get();
        // 7.2 is in range because the chosen scene quotes 3.9-7.8, not the 3.9-6.1 seen in the
        // first test.
        assertResult(result, "tv_bgdata", "7.2", "正常", "本次血糖7.2mmol/L，在参考范围3.9-7.8mmol/L。");
    }

    @Test
    public void aBloodSugarStripOnTheUricAcidScreenIsSentOnceWithItsScene() throws Exception {
        GattDevice meter = ThreeInOneMeter.meter().advertise();
        Activity ua = measure(meter, "1", "tv_jump_ua", "glucose", 5.4);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Tapping tv_measure_mode_1 in this dialog makes the uric-acid screen start the next
        // activity, taken below as the blood-sugar screen.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_measure_mode_1));
        org.robolectric.android.controller.ActivityController<Activity> bg = launch(nextStarted(ua));
        // the blood-sugar screen asks for the scene of the reading it was handed
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.set_wheel_view) != null);
        Dialog scene = ShadowDialog.getLatestDialog();
        assertTrue(scene.isShowing() && scene.findViewById(R.id.set_wheel_view) != null);
        ((com.contrarywind.view.WheelView) scene.findViewById(R.id.set_wheel_view)).setCurrentItem(2); // 早餐后
        tap(scene.findViewById(R.id.layout_tv_complete));
        // 5.4 sits inside the 3.9-7.8 range of the chosen scene.
        assertResult(bg.get(), "tv_bgdata", "5.4", "正常", "本次血糖5.4mmol/L，在参考范围3.9-7.8mmol/L。");
        bg.pause().resume(); // the screen turned off and on
        waitUntil(() -> false);
        // Exactly one value is stored under pbg-breakfast, so the pause and resume did not upload
        // the reading a second time.
        assertEquals(java.util.List.of("5.4"), server.recorded("13900000015", "pbg-breakfast"));
    }

    @Test
    public void aUricAcidStripOnTheBloodSugarScreenIsSentOnce() throws Exception {
        GattDevice meter = ThreeInOneMeter.meter().advertise();
        Activity bg = measure(meter, "0", "tv_measure_mode_1", "uricAcid", 360);
        AppTestSupport.pass(2500); // the jump prompt shows for two seconds
        org.robolectric.android.controller.ActivityController<Activity> ua = launch(nextStarted(bg));
        assertResult(ua.get(), "tv_uadata", "360", "正常", "本次尿酸360μmol/L，在参考范围150-420μmol/L。");
        ua.pause().resume(); // the screen turned off and on
        waitUntil(() -> false);
        // Again one stored value, so resuming the uric-acid screen did not upload it a second
        // time.
        assertEquals(java.util.List.of("360"), server.recorded("13900000015", "uricAcid"));
    }

    @Test
    public void leavingAMeasuringScreenClosesTheMetersLink() throws Exception {
        GattDevice meter = ThreeInOneMeter.meter().advertise();
        // Each pair is a tab index and the id name of the button that opens that tab's measuring
        // screen.
        for (String[] screen : new String[][]{{"0", "tv_measure_mode_1"}, {"1", "tv_jump_ua"}, {"2", "tv_jump_c"}}) {
            connect(screen[0], screen[1]).pause().stop().destroy();
            // After destroy the meter reports no link; the button's id name labels the failure.
            assertFalse(screen[1], meter.linked());
        }
    }

    @Test
    public void aLoneDecimalPointIsRefused() throws Exception {
        Activity sugar = addRecord(1);
        tap(sugar.findViewById(R.id.linear_content_2h));
        // Completing the dialog sets a scene, so the lone point reaches the value check instead of
        // the scene check.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.layout_tv_complete));
        ((TextView) sugar.findViewById(R.id.data_empty_tv)).setText(".");
        tap(sugar.findViewById(R.id.bt_save));
        assertEquals("血糖值超出范围", ShadowToast.getTextOfLatestToast());

        Activity cholesterol = addRecord(3);
        ((TextView) cholesterol.findViewById(R.id.data_empty_tv)).setText(".");
        tap(cholesterol.findViewById(R.id.bt_save));
        // The cholesterol form needs no scene step, and "." is refused with its own range toast.
        assertEquals("总胆固醇值超出范围", ShadowToast.getTextOfLatestToast());
    }

    /** The add-record screen of a kind (1 blood sugar, 3 cholesterol), as its tab opens it. */
    private static Activity addRecord(int sourceType) {
        // sourceType picks the kind; addRecord(1) and addRecord(3) are the only calls.
        return Robolectric.buildActivity(AddRecordBloodSugarActivity.class, new Intent().putExtra("sourceType", sourceType)).setup().get();
    }

    /** Opens the tab, taps its measure button; the meter, once the app is connected and waiting, reads the strip. */
    private Activity measure(GattDevice meter, String tab, String button, String strip, double value) throws Exception {
        Activity screen = connect(tab, button).get();
        // The frame is built at this moment, so its date and time are the current ones.
        meter.notify(ThreeInOneMeter.MEASUREMENT, ThreeInOneMeter.frame(strip, value));
        return screen;
    }

    private org.robolectric.android.controller.ActivityController<Activity> connect(String tab, String button) throws Exception {
        Activity home = Robolectric.buildActivity(ThreeInOneHomeActivity.class, new Intent().putExtra("index", tab)).setup().get();
        waitUntil(() -> false);
        // The button's id is resolved from its name at run time, so one helper serves all three
        // tabs.
        tap(home.findViewById(RuntimeEnvironment.getApplication().getResources().getIdentifier(button, "id", home.getPackageName())));
        org.robolectric.android.controller.ActivityController<Activity> controller = launch(nextStarted(home));
        Activity screen = controller.get();
        // The loop ends as soon as the tip matches and allows at most four waits; if connecting
        // takes longer, the state assertion below fails.
        for (int i = 0; i < 4 && !"等待检测".contentEquals(text(screen, "tv_connect_tip")); i++) {
            waitUntil(() -> "等待检测".contentEquals(text(screen, "tv_connect_tip"))); // scan, connect, discover: a few seconds
        }
        assertEquals("已连接", text(screen, "tv_bluetooth_state"));
        return controller;
    }

    private static void assertResult(Activity screen, String prefix, String value, String status, String description) throws Exception {
        // The prefix expands to three ids, e.g. tv_bgdata gives tv_bgdata_value, tv_bgdata_status
        // and tv_bgdata_result_content; the wait covers only the value.
        waitUntil(() -> value.contentEquals(text(screen, prefix + "_value")));
        assertEquals(value, text(screen, prefix + "_value"));
        assertEquals(status, text(screen, prefix + "_status"));
        assertEquals(description, text(screen, prefix + "_result_content"));
    }

    private static CharSequence text(Activity screen, String id) {
        TextView view = screen.findViewById(screen.getResources().getIdentifier(id, "id", screen.getPackageName()));
        // A missing view yields "" rather than null, so waits that call this keep polling instead
        // of throwing.
        return view == null ? "" : view.getText();
    }
}
