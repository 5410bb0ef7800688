/*
 * Exercises the blood-pressure screens with meters advertised through BloodPressureMeters. setUp
 * logs in a user with a blood-pressure plan, grants permissions, turns on location and Bluetooth,
 * clears the added-meter flags and registers the BLE service binding. Each test then advertises
 * one kind of meter before opening a screen. Screens opened through open() are closed in tearDown,
 * and readings are checked both on screen and in the plan values read back from the server. Search
 * timeouts and cuff measurement are driven by idling the main looper for set durations rather than
 * by waiting in real time.
 */
package com.galmelix.dhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.contrarywind.view.WheelView;
import com.galmelix.dhealth.data.bean.BloodPre_We_SugarBean;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.utils.PrefsUtils;
import com.galmelix.dhealth.v4.entity.DataListEntityItem;
import com.galmelix.dhealth.mvp.view.activity.ehealth.BP88ABloodPressActivity;
import com.galmelix.dhealth.mvp.view.activity.IxdadexDeviceBindActivity;
import com.galmelix.dhealth.mvp.view.activity.IxdadexDeviceDataActivity;
import com.galmelix.dhealth.v4.device.bloodPressure.ble.iknetbluetoothlibrary.BluetoothService;
import com.galmelix.dhealth.v4.device.bloodPressure.ble.ixdadex.IxdadexBleService;
import com.galmelix.dhealth.v4.device.bloodPressure.pages.BPDeviceManagerActivity;
import com.galmelix.dhealth.v4.device.bloodPressure.pages.BPHelpActivity;
import com.galmelix.dhealth.v4.device.bloodPressure.pages.BPHomeActivity;
import com.galmelix.dhealth.v4.device.bloodPressure.pages.BPSettingActivity;
import com.galmelix.dhealth.v4.device.bloodPressure.pages.BindIxdadexActivity;
import com.galmelix.dhealth.v4.device.bloodPressure.pages.OmBindFailedActivity;
import com.galmelix.dhealth.v4.device.bloodPressure.pages.OmBindSuccessActivity;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

/** The blood-pressure meters found, bound and measured from the blood-pressure screen. */
@RunWith(RobolectricTestRunner.class)
public class BloodPressureMeterTest {
    /**
     * The same phone number is registered, logged in and given plan 1 before every test.
     */
    private static final String PHONE = "13900000014";
    private BackendServer server;
    /**
     * Controllers to close in tearDown. Screens a test destroys itself are left out of this list
     * so they are not destroyed twice.
     */
    private final List<ActivityController<?>> opened = new java.util.ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startBackend("4.0.6", false);
        server.addUser(PHONE, "pass1234");
        server.addTarget(PHONE, "1");
        AppTestSupport.loginAs(PHONE, "pass1234");
        AppTestSupport.grantStartPermissions();
        AppTestSupport.locationOn();
        // Bluetooth starts on. Tests about a disabled adapter switch it off themselves after
        // setUp.
        GattDevice.phoneBluetooth(true);
        // Clears the three added-meter flags, so each test starts with no meter listed, whatever
        // an earlier test stored.
        for (String added : new String[]{"isAddMaibobo", "isAddIxdadex", "isAddBioland"}) {
            PrefsUtils.putBoolean2(RuntimeEnvironment.getApplication(), added, false);
        }
        PrefsUtils.putInt2(RuntimeEnvironment.getApplication(), "deviceNumber", 0); // no meter bound yet
        // The screens bind this service. Robolectric needs its component and binder registered
        // before any bind call, so this must run before a screen opens.
        AppTestSupport.serviceBinds(IxdadexBleService.class);
    }

    @After
    public void tearDown() {
        // Runs after every test, including failed ones, closing screens in the order they were
        // opened before the server stops.
        for (ActivityController<?> screen : opened) {
            screen.pause().stop().destroy(); // the user leaves; the screens let go of the meters
        }
        server.stop();
    }

    /**
     * Registers the controller for tearDown and returns it unchanged, so it can wrap a build call
     * inline.
     */
    private <T extends android.app.Activity> ActivityController<T> open(ActivityController<T> screen) {
        opened.add(screen);
        return screen;
    }

    private static String text(BPHomeActivity bp, int id) {
        return ((TextView) bp.findViewById(id)).getText().toString();
    }

    private static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a dialog that is still showing counts. A dismissed latest dialog reads as null,
        // which lets waits and the no-search check tell a closed dialog from an open one.
        return d != null && d.isShowing() ? d : null;
    }

    /** The dashboard's blood-pressure plan card data, as the app reads it from the backend. */
    private static List<BloodPre_We_SugarBean.AttributeValueDataBean> planValues() {
        // Each call fetches afresh from the server. The first target's values hold systolic, then
        // diastolic, so a size of two means one reading is stored.
        return HealthDataManager.getService().listBloodPressureSugarTargets().blockingFirst().getData().get(0).getAttributeValueData();
    }

    @Test
    public void biolandMeterIsFoundBoundAndMeasured() throws Exception {
        // The reading string is systolic/diastolic/heart rate: 128/82/70 becomes the 128/82 and 70
        // shown after the measurement below.
        BloodPressureMeters.bioland("A4:C1:38:00:00:01", "128/82/70").advertise();
        // With no bound meter, opening the screen starts a search that finds the advertised meter
        // and asks whether to bind it.
        BPHomeActivity bp = open(Robolectric.buildActivity(BPHomeActivity.class).setup()).get();
        // The wait needs both a showing dialog and its confirm button, so only the bind prompt
        // ends it.
        AppTestSupport.waitUntil(() -> dialog() != null && dialog().findViewById(R.id.tv_confirm) != null);
        assertTrue(((TextView) dialog().findViewById(R.id.tv_content)).getText().toString().contains("臂式电子血压计"));

        AppTestSupport.tap(dialog().findViewById(R.id.tv_confirm));
        AppTestSupport.waitUntil(() -> "已连接".equals(text(bp, R.id.tv_device_state)));
        assertEquals("您现在使用的是云禾臂式血压计", text(bp, R.id.tv_device_name));
        // Connecting also shows a help popup, which is checked and closed here.
        PopupWindow help = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(help.isShowing());
        AppTestSupport.tap(help.getContentView().findViewById(R.id.iv_shut_down_pop));
        AppTestSupport.pass(3000); // the history sync asked for on connecting ends

        AppTestSupport.tap(bp.findViewById(R.id.cl_action));
        AppTestSupport.waitUntil(() -> dialog() != null && dialog().findViewById(R.id.set_wheel_view) != null);
        ((WheelView) dialog().findViewById(R.id.set_wheel_view)).setCurrentItem(2); // 早晨
        AppTestSupport.tap(dialog().findViewById(R.id.layout_tv_complete));
        // Completing the time picker triggers the upload, so the wait polls the server until both
        // pressure values are stored.
        AppTestSupport.waitUntil(() -> planValues().size() == 2);

        assertEquals("128/82", text(bp, R.id.tv_blood_pressure));
        assertEquals("70", text(bp, R.id.tv_heart_rate));
        // getCreatedFromResId names the drawable resource the status icon was set from, so the
        // check compares resource ids instead of pixels.
        assertEquals(R.mipmap.icon_blood_status_regular_hight,
                shadowOf(((ImageView) bp.findViewById(R.id.iv_data_status)).getDrawable()).getCreatedFromResId());
        AppTestSupport.waitUntil(() -> "已连接".equals(text(bp, R.id.tv_device_state)));
        List<BloodPre_We_SugarBean.AttributeValueDataBean> stored = planValues();
        // Wheel index 2 stores morning codes, one value per attribute: systolic first, then
        // diastolic.
        assertEquals("sbp-morning", stored.get(0).getAttributeCode());
        assertEquals("128", stored.get(0).getValue());
        assertEquals("dbp-morning", stored.get(1).getAttributeCode());
        assertEquals("82", stored.get(1).getValue());
        assertEquals(View.VISIBLE, bp.findViewById(R.id.cl_action).getVisibility());
        // the Data tab's list, as the app reads it: the blood-pressure item shows systolic/diastolic
        for (DataListEntityItem item : HealthDataManager.getService().listHealthDataEntries().blockingFirst().getData()) {
            if (item.getCode().equals("bp")) {
                // Index 1 of the attribute list holds the systolic value and index 0 the
                // diastolic, so they are joined in reverse order to give 128/82.
                assertEquals("128/82", item.getAttributeList().get(1).getValue() + "/" + item.getAttributeList().get(0).getValue());
                return;
            }
        }
        // Reached only when no item has the code bp.
        throw new AssertionError("no blood-pressure item in the Data tab");
    }

    /** A meter bound earlier (the screen searches for it and connects on its own). */
    private BPHomeActivity openWithBoundMeter() throws InterruptedException {
        // deviceNumber 3 is the arm meter, the same value the device manager stores when that
        // meter is added.
        PrefsUtils.putInt2(RuntimeEnvironment.getApplication(), "deviceNumber", 3);
        BPHomeActivity bp = open(Robolectric.buildActivity(BPHomeActivity.class).setup()).get();
        // A condition that never holds idles for the full waitUntil time, about five seconds, so
        // the automatic search and connect can proceed.
        AppTestSupport.waitUntil(() -> false);
        return bp;
    }

    @Test
    public void bluetoothOffIsAskedOnAndTheSearchRestartsWhenItIs() throws Exception {
        BloodPressureMeters.bioland("A4:C1:38:00:00:02", "120/80/66").advertise();
        GattDevice.phoneBluetooth(false);
        BPHomeActivity bp = openWithBoundMeter();
        // With Bluetooth off, the screen asks the system to enable it through a start-for-result
        // request instead of searching.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(bp).getNextStartedActivityForResult().intent.getAction());

        // Turning the adapter on is enough for the search to resume. No activity result is
        // delivered to the screen here.
        GattDevice.phoneBluetooth(true); // the user allows
        AppTestSupport.waitUntil(() -> "已连接".equals(text(bp, R.id.tv_device_state)));
        assertEquals("点击测量", text(bp, R.id.tv_action));
    }

    @Test
    public void boundMeterNotFoundOffersANewSearch() throws Exception {
        com.vellanor.common.utils.SpUtils.put(BPHomeActivity.BP_VALUE, "160/72"); // the last reading uploaded: high systolic
        BPHomeActivity bp = openWithBoundMeter();
        assertEquals(R.mipmap.icon_blood_status_hight,
                shadowOf(((ImageView) bp.findViewById(R.id.iv_data_status)).getDrawable()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // the search's time runs out
        assertEquals("搜索失败\n请确认血压计已开启并靠近手机", text(bp, R.id.tv_device_state));
        assertEquals("重新搜索", text(bp, R.id.tv_action));

        BloodPressureMeters.bioland("A4:C1:38:00:00:03", "120/80/66").advertise(); // the user switches it on
        // The retry action starts a new search, which now finds the meter advertised just before.
        AppTestSupport.tap(bp.findViewById(R.id.cl_action));
        AppTestSupport.waitUntil(() -> "已连接".equals(text(bp, R.id.tv_device_state)));
    }

    @Test
    public void connectionLostWhileMeasuringShowsConnectFailed() throws Exception {
        // The lost reading leads to the connect-failed state checked below.
        BloodPressureMeters.bioland("A4:C1:38:00:00:04", "lost").advertise();
        BPHomeActivity bp = openWithBoundMeter();
        AppTestSupport.waitUntil(() -> "已连接".equals(text(bp, R.id.tv_device_state)));
        // Waits out the history sync started on connecting before asking for a measurement.
        AppTestSupport.pass(3000);

        AppTestSupport.tap(bp.findViewById(R.id.cl_action));
        AppTestSupport.waitUntil(() -> text(bp, R.id.tv_device_state).startsWith("连接失败"));
        assertEquals("连接失败\n请确认血压计已开启并靠近手机", text(bp, R.id.tv_device_state));
        assertEquals("重新搜索", text(bp, R.id.tv_action));
    }

    @Test
    public void cuffPutOnWrongShowsMeasureFailed() throws Exception {
        // The error reading leads to the measure-failed state. Nothing is uploaded, as the empty
        // planValues shows.
        BloodPressureMeters.bioland("A4:C1:38:00:00:05", "error").advertise();
        BPHomeActivity bp = openWithBoundMeter();
        AppTestSupport.waitUntil(() -> "已连接".equals(text(bp, R.id.tv_device_state)));
        AppTestSupport.pass(3000);
        AppTestSupport.tap(bp.findViewById(R.id.cl_action));
        AppTestSupport.waitUntil(() -> text(bp, R.id.tv_device_state).startsWith("测量失败"));
        assertEquals("测量失败\n请确认是否正确佩戴袖带", text(bp, R.id.tv_device_state));
        assertEquals(0, planValues().size());
    }

    @Test
    public void ixdadexMeterIsBoundThenItsReadingUploaded() throws Exception {
        BloodPressureMeters.ixdadex("28:FF:B2:00:00:05", "135/88/76").advertise();
        ActivityController<BPHomeActivity> screen = open(Robolectric.buildActivity(BPHomeActivity.class).setup());
        BPHomeActivity bp = screen.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15)); // neither arm meter nor pulse-wave meter answers
        AppTestSupport.waitUntil(() -> dialog() != null && dialog().findViewById(R.id.tv_confirm) != null);
        assertEquals("搜索到欧姆龙电子血压计,要绑定吗?", ((TextView) dialog().findViewById(R.id.tv_content)).getText().toString());
        AppTestSupport.tap(dialog().findViewById(R.id.tv_confirm));
        // Pausing and stopping mimics leaving the screen for the bind activity. It is restarted
        // later to show the connect on return.
        screen.pause().stop();

        // The bind activity the screen asked for is launched by hand, since Robolectric only
        // records the start.
        ActivityController<BindIxdadexActivity> bindScreen = AppTestSupport.launch(AppTestSupport.nextStarted(bp));
        AppTestSupport.tap(bindScreen.get().findViewById(R.id.tv_bind_ixdadex));
        Intent next = AppTestSupport.nextStarted(bindScreen.get());
        // Destroyed directly and not passed to open(), so tearDown does not close it again.
        bindScreen.pause().stop().destroy(); // it finished
        assertEquals(OmBindSuccessActivity.class.getName(), next.getComponent().getClassName());
        OmBindSuccessActivity done = AppTestSupport.<OmBindSuccessActivity>launch(next).get();
        // The serial shown is the advertised address with its colons removed.
        assertEquals("28FFB2000005", ((TextView) done.findViewById(R.id.tv_om_bind_sn)).getText().toString());
        done.finish();

        screen.restart().resume(); // back on the blood-pressure screen, which connects to the bound meter
        AppTestSupport.waitUntil(() -> dialog() != null && dialog().findViewById(R.id.set_wheel_view) != null);
        assertEquals("135/88", text(bp, R.id.tv_blood_pressure));
        assertEquals("76", text(bp, R.id.tv_heart_rate));
        AppTestSupport.tap(dialog().findViewById(R.id.layout_tv_complete));
        AppTestSupport.waitUntil(() -> planValues().size() == 2);
        assertEquals("135", planValues().get(0).getValue());
        assertEquals("88", planValues().get(1).getValue());
    }

    @Test
    public void pulseWaveMeterIsFoundConnectedAndMeasured() throws Exception {
        BloodPressureMeters.pulseWave("8C:DE:52:00:00:02", "142/91/80").advertise();
        BPHomeActivity bp = open(Robolectric.buildActivity(BPHomeActivity.class).setup()).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // the arm meter's search runs out first
        AppTestSupport.waitUntil(() -> dialog() != null && dialog().findViewById(R.id.tv_confirm) != null);
        assertEquals("搜索到脉搏波电子血压计,要连接吗?", ((TextView) dialog().findViewById(R.id.tv_content)).getText().toString());

        AppTestSupport.tap(dialog().findViewById(R.id.tv_confirm));
        AppTestSupport.waitUntil(() -> "已连接".equals(text(bp, R.id.tv_device_state)));
        assertEquals("您现在使用的是脉搏波血压计", text(bp, R.id.tv_device_name));
        AppTestSupport.tap(bp.findViewById(R.id.cl_action));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BloodPressureMeters.MEASURE_MS)); // the cuff measures
        AppTestSupport.waitUntil(() -> "142/91".equals(text(bp, R.id.tv_blood_pressure)));
        assertEquals("80", text(bp, R.id.tv_heart_rate));
        assertEquals("已连接", text(bp, R.id.tv_device_state));
    }

    @Test
    public void pulseWaveMeterScreenOfTheDeviceHubMeasuresAndStores() throws Exception {
        BloodPressureMeters.pulseWave("8C:DE:52:00:00:03", "138/86/72").advertise();
        // The hub opens this screen with the meter's address in the device_address extra.
        Intent hubOpens = new Intent(RuntimeEnvironment.getApplication(), BP88ABloodPressActivity.class)
                .putExtra("device_address", "8C:DE:52:00:00:03");
        BP88ABloodPressActivity screen = open(Robolectric.buildActivity(BP88ABloodPressActivity.class, hubOpens).setup()).get();
        // Robolectric records started services without running them, so the test builds
        // BluetoothService from the recorded intent and calls onStartCommand itself.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); // Android runs the connection service
        Robolectric.buildService(BluetoothService.class, service).create().startCommand(0, 1);
        AppTestSupport.waitUntil(() -> dialog() != null);
        View finish = dialog().findViewById(R.id.tv_finish);
        ((WheelView) ((android.view.ViewGroup) finish.getParent().getParent()).getChildAt(1)).setCurrentItem(2); // 睡前 on the picker's wheel
        // The wheel set above is the second child of the finish button's grandparent. Its index 2
        // gives the night codes in the stored values.
        AppTestSupport.tap(finish);
        TextView shown = screen.findViewById(R.id.id_te_indicators_progress);
        // endsWith allows for the status lines shown before the measuring one.
        AppTestSupport.waitUntil(() -> shown.getText().toString().endsWith("正在测量中")); // connected, battery fine, cuff pumping

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BloodPressureMeters.MEASURE_MS)); // the cuff measures
        AppTestSupport.waitUntil(() -> planValues().size() == 2);
        // After measuring, the progress text shows systolic/diastolic above the end-of-measure
        // line.
        assertEquals("138/86\n测量结束", shown.getText().toString());
        assertEquals("sbp-night", planValues().get(0).getAttributeCode());
        assertEquals("138", planValues().get(0).getValue());
        assertEquals("86", planValues().get(1).getValue());
    }

    @Test
    public void omronTypeMeterOfTheDeviceHubIsBoundAndItsReadingSynced() throws Exception {
        BloodPressureMeters.ixdadex("28:FF:B2:00:00:07", "131/84/69").advertise();
        // The bind screen is not passed to open(), because the test destroys it itself once the
        // next screen is requested.
        ActivityController<IxdadexDeviceBindActivity> bind = Robolectric.buildActivity(IxdadexDeviceBindActivity.class).setup();
        AppTestSupport.tap(bind.get().findViewById(R.id.tv_bind));
        Intent next = AppTestSupport.nextStarted(bind.get());
        bind.pause().stop().destroy(); // it finished
        assertEquals(IxdadexDeviceDataActivity.class.getName(), next.getComponent().getClassName());
        // The device id extra carries the advertised address without colons.
        assertEquals("28FFB2000007", next.getStringExtra("deviceId"));

        IxdadexDeviceDataActivity data = open(AppTestSupport.<IxdadexDeviceDataActivity>launch(next)).get();
        // Refresh asks for a measurement time first. Wheel index 1 selects the noon codes checked
        // below.
        AppTestSupport.tap(data.findViewById(R.id.tv_refresh));
        View finish = dialog().findViewById(R.id.tv_finish);
        ((WheelView) ((android.view.ViewGroup) finish.getParent().getParent()).getChildAt(1)).setCurrentItem(1); // 午间
        AppTestSupport.tap(finish);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the meter sends what it stores
        AppTestSupport.waitUntil(() -> planValues().size() == 2);
        // The screen shows systolic, diastolic and pulse in separate fields, taken from the
        // 131/84/69 reading.
        assertEquals("131", ((TextView) data.findViewById(R.id.tv_preesure_high)).getText().toString());
        assertEquals("84", ((TextView) data.findViewById(R.id.tv_preesure_low)).getText().toString());
        assertEquals("69", ((TextView) data.findViewById(R.id.tv_maibo_value)).getText().toString());
        assertEquals("sbp-noon", planValues().get(0).getAttributeCode());
        assertEquals("131", planValues().get(0).getValue());
    }

    @Test
    public void omronTypeBindWithNoMeterAnsweringFailsAndOffersARebind() throws Exception {
        // No meter is advertised in this test, so the bind search finds nothing.
        ActivityController<BindIxdadexActivity> bindScreen = open(Robolectric.buildActivity(BindIxdadexActivity.class).setup());
        AppTestSupport.tap(bindScreen.get().findViewById(R.id.tv_bind_ixdadex));
        AppTestSupport.waitUntil(() -> dialog() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30)); // no meter in pairing mode answers
        Intent next = AppTestSupport.nextStarted(bindScreen.get());
        assertEquals(OmBindFailedActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(bindScreen.get().isFinishing());
        // setUp stored 0 and the failed bind leaves it unchanged. The -1 default would show if the
        // key were missing.
        assertEquals(0, PrefsUtils.getInt(bindScreen.get(), "deviceNumber", -1));

        OmBindFailedActivity failed = open(AppTestSupport.<OmBindFailedActivity>launch(next)).get();
        AppTestSupport.tap(failed.findViewById(R.id.btn_rebind));
        assertEquals(BindIxdadexActivity.class.getName(), AppTestSupport.nextStarted(failed).getComponent().getClassName());
        // Rebind both starts a new bind screen and finishes the failure screen.
        assertTrue(failed.isFinishing());
    }

    @Test
    public void omronTypeBindWithBluetoothRefusedSearchesNothing() throws Exception {
        GattDevice.phoneBluetooth(false);
        ActivityController<BindIxdadexActivity> bindScreen = open(Robolectric.buildActivity(BindIxdadexActivity.class).setup());
        AppTestSupport.tap(bindScreen.get().findViewById(R.id.tv_bind_ixdadex));
        // With Bluetooth off, tapping bind asks the system to enable it instead of searching.
        Intent ask = shadowOf(bindScreen.get()).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        // RESULT_CANCELED with no data is how the refusal reaches onActivityResult.
        shadowOf(bindScreen.get()).receiveResult(ask, android.app.Activity.RESULT_CANCELED, null); // the user says no
        // Idles the full waitUntil time, so any search that had started would have shown its
        // dialog.
        AppTestSupport.waitUntil(() -> false);
        assertEquals("请打开蓝牙", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog() == null); // no search runs
    }

    @Test
    public void deviceManagerAddsAndDeletesTheArmMeter() throws Exception {
        BPHomeActivity bp = open(Robolectric.buildActivity(BPHomeActivity.class).setup()).get();
        AppTestSupport.tap(bp.findViewById(R.id.tv_setting));
        // The settings tap opens the device manager, launched from the recorded intent.
        BPDeviceManagerActivity manager = open(AppTestSupport.<BPDeviceManagerActivity>launch(AppTestSupport.nextStarted(bp))).get();
        RecyclerView added = manager.findViewById(R.id.rv_added);
        RecyclerView notAdded = manager.findViewById(R.id.rv_not_added);
        // The not-added list has two rows, and the arm meter is the second.
        AppTestSupport.waitUntil(() -> notAdded.getChildCount() == 2);
        assertEquals("暂无设备，请在下方添加", ((TextView) added.getChildAt(0)).getText().toString());
        View arm = notAdded.getChildAt(1);
        assertEquals("示例臂式电子血压计", ((TextView) arm.findViewById(R.id.tv_name)).getText().toString());

        AppTestSupport.tap(arm.findViewById(R.id.tv_action));
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // Adding the arm meter stores deviceNumber 3, the value the bound-meter tests preset.
        assertEquals(3, PrefsUtils.getInt(manager, "deviceNumber", 0));
        AppTestSupport.waitUntil(() -> notAdded.getChildCount() == 1);
        TextView delete = added.getChildAt(0).findViewById(R.id.tv_action);
        assertEquals("删除", delete.getText().toString());

        AppTestSupport.tap(delete);
        // Delete asks for confirmation, and the positive button confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitUntil(() -> false);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // Deleting returns deviceNumber to 0, the no-meter value setUp stores.
        assertEquals(0, PrefsUtils.getInt(manager, "deviceNumber", -1));
    }

    /** D1b: the settings list the added meters, switch the one in use, and open the web help. */
    @Test
    public void settingsSwitchTheMeterInUseAndOpenTheHelpPage() throws Exception {
        PrefsUtils.putBoolean2(RuntimeEnvironment.getApplication(), "isAddIxdadex", true);
        PrefsUtils.putString2(RuntimeEnvironment.getApplication(), "bdaNumber", "28:FF:B2:00:00:05");
        PrefsUtils.putBoolean2(RuntimeEnvironment.getApplication(), "isAddBioland", true);
        // Both meters are marked added, with the arm meter (3) in use, so the list shows three
        // rows.
        PrefsUtils.putInt2(RuntimeEnvironment.getApplication(), "deviceNumber", 3);
        BPSettingActivity settings = open(Robolectric.buildActivity(BPSettingActivity.class).setup()).get();
        RecyclerView list = settings.findViewById(R.id.recycler_view);
        // Waits until the RecyclerView has laid out all three rows.
        AppTestSupport.waitUntil(() -> list.getChildCount() == 3);
        View omron = list.getChildAt(0);
        View arm = list.getChildAt(1);
        // The BDA code is shown as the stored address with its colons removed.
        assertEquals("BDA码:28FFB2000005", ((TextView) omron.findViewById(R.id.tv_sn)).getText().toString());
        assertTrue(arm.findViewById(R.id.rb_using).isSelected());

        // Tapping the other meter's row makes it the meter in use, stored as deviceNumber 2.
        AppTestSupport.tap(omron);
        AppTestSupport.waitUntil(() -> false);
        assertEquals(2, PrefsUtils.getInt(settings, "deviceNumber", 0));
        assertTrue(list.getChildAt(0).findViewById(R.id.rb_using).isSelected());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.tv_action).getVisibility());

        // The third row's help link opens the help activity.
        AppTestSupport.tap(list.getChildAt(2).findViewById(R.id.tv_help));
        BPHelpActivity help = open(AppTestSupport.<BPHelpActivity>launch(AppTestSupport.nextStarted(settings))).get();
        // getLastLoadedUrl gives the address the help WebView last loaded. Only its page name is
        // checked.
        assertTrue(shadowOf((android.webkit.WebView) help.findViewById(R.id.webview_help)).getLastLoadedUrl().endsWith("/bloodPressureIndex.html"));
    }
}
