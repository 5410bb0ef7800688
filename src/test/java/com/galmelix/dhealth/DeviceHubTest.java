/*
 * Drives the device hub end to end under Robolectric, with a BackendServer as the backend and
 * simulated Bluetooth devices switched on and off through HubDevices, ThreeInOneMeter and
 * GattDevice. Each test opens the hub list, and searchAndConnect taps a device kind, switches the
 * device on once the search screen is up, and taps the found device to open the measuring screen.
 * The tests then check the values and verdicts shown and what the server recorded under each
 * attribute code. Device and Bluetooth state are set through static calls, so setUp turns the
 * phone's Bluetooth on and tearDown switches every hub device off before stopping the server.
 */
package com.galmelix.dhealth;

import static com.galmelix.dhealth.AppTestSupport.launch;
import static com.galmelix.dhealth.AppTestSupport.nextStarted;
import static com.galmelix.dhealth.AppTestSupport.tap;
import static com.galmelix.dhealth.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmelix.dhealth.mvp.view.activity.DeviceHealListActivity;
import com.vellanor.common.bean.User;
import com.vellanor.common.utils.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.BackendServer;

/** The device hub lists its devices; each kind is searched, connected, measured, shown and uploaded. */
@RunWith(RobolectricTestRunner.class)
public class DeviceHubTest {
    /**
     * One account is used for every test here; recorded(PHONE, code) looks up that account's
     * uploaded values.
     */
    private static final String PHONE = "13900000016";
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh server, and setUp registers and logs in the account before any
        // activity is built.
        server = AppTestSupport.startBackend("4.0.6", false);
        server.addUser(PHONE, "pass1234");
        AppTestSupport.loginAs(PHONE, "pass1234");
        AppTestSupport.grantStartPermissions();
        // The Bluetooth permissions are granted on top of the start permissions; tests assume the
        // hub and search screens reach the scan without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        GattDevice.phoneBluetooth(true);
    }

    @After
    public void tearDown() {
        // Devices are switched on through static calls, so switching them off here keeps a device
        // from one test from being found by the next test's search.
        HubDevices.switchOff();
        server.stop();
    }

    @Test
    public void oximeterThroughTheHub() throws Exception {
        Activity hub = Robolectric.buildActivity(DeviceHealListActivity.class).setup().get();
        // The position passed to searchAndConnect indexes this list, so 1 is the second entry, 2
        // the third and 3 the fourth.
        assertEquals(Arrays.asList("血压计", "血氧仪", "体脂秤", "三合一检测仪"), names(hub));
        // The reading "97/75" comes back as saturation 97 and pulse 75, as the assertions below
        // show.
        Activity screen = searchAndConnect(hub, 1, HubDevices.oximeter("97/75"));
        // The verdict text is filled only after the reading is handled, so waiting on it also
        // waits for the upload checked below.
        waitUntil(() -> text(screen, R.id.tv_result).length() > 0);
        assertEquals("血氧 97%  脉率 75次/分", text(screen, R.id.tv_value));
        assertEquals("本次血氧饱和度97%，在参考范围95-100%。本次脉率75次/分，在参考范围60-100次/分。", text(screen, R.id.tv_result));
        assertEquals(List.of("97"), server.recorded(PHONE, "spo2"));
        assertEquals(List.of("75"), server.recorded(PHONE, "heart"));
    }

    @Test
    public void glucoseMeterThroughTheHub() throws Exception {
        Activity hub = Robolectric.buildActivity(DeviceHealListActivity.class).setup().get();
        // A reading of 12.3 lies above the 11.1 upper bound, which is why the verdict reports it
        // as high.
        Activity screen = searchAndConnect(hub, 3, ThreeInOneMeter.withReading("glucose:12.3"));
        waitUntil(() -> text(screen, R.id.tv_result).length() > 0);
        assertEquals("血糖 12.3mmol/L", text(screen, R.id.tv_value));
        assertEquals("本次血糖12.3mmol/L，高于参考范围3.9-11.1mmol/L。", text(screen, R.id.tv_result));
        assertEquals(List.of("12.3"), server.recorded(PHONE, "bg-random"));
    }

    @Test
    public void qnScaleThroughTheHubOnceTheSizesAreEntered() throws Exception {
        User user = UserManager.getUser();
        user.setBirth("1990-05-01"); // from the profile, as login keeps it
        UserManager.saveUser(user);
        Activity hub = Robolectric.buildActivity(DeviceHealListActivity.class).setup().get();
        // The same scale object is reused for all three connections, so every attempt offers the
        // same reading.
        GattDevice scale = HubDevices.qnScale("70.5:500");
        // the first time the screen asks for height, waist and hip first; with the height alone it
        // asks again, and does not read the scale meanwhile
        Activity before = searchAndConnect(hub, 2, scale);
        // Confirming the prompt opens the entry screen for the sizes, which nextStarted picks up.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
        Activity height = launch(nextStarted(before)).get();
        ((TextView) height.findViewById(R.id.et_height)).setText("170");
        tap(height.findViewById(R.id.tv_confirm));
        // The scale is switched off between attempts so searchAndConnect switches it on again only
        // after the next search screen is open.
        HubDevices.switchOff();
        Activity first = searchAndConnect(hub, 2, scale);
        waitUntil(() -> false);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
        Activity sizes = launch(nextStarted(first)).get();
        ((TextView) sizes.findViewById(R.id.et_waist)).setText("80");
        ((TextView) sizes.findViewById(R.id.et_hipline)).setText("100");
        tap(sizes.findViewById(R.id.tv_confirm));
        // Entering waist and hip closes both the sizes screen and the measuring screen that asked
        // for them, so the next connection starts fresh.
        assertTrue(sizes.isFinishing() && first.isFinishing());
        HubDevices.switchOff();

        Activity screen = searchAndConnect(hub, 2, scale);
        // Only this third connection, with height, waist and hip all known, reads the weight.
        waitUntil(() -> "70.5kg".equals(text(screen, R.id.valueTv)));
        assertEquals("70.5kg", text(screen, R.id.valueTv));
        RecyclerView rows = screen.findViewById(R.id.recyclerView);
        waitUntil(() -> rows.getChildCount() > 0);
        assertEquals("BMI", ((TextView) rows.getChildAt(2).findViewById(R.id.tv_name)).getText().toString());
        // BMI is weight over height squared: 70.5 / (1.70 x 1.70) = 70.5 / 2.89 = 24.39, shown as
        // 24.4.
        assertEquals("24.4kg/m^2", ((TextView) rows.getChildAt(2).findViewById(R.id.tv_value)).getText().toString());
        // the scale reports its items in the order of their types, not the rows'
        rows.scrollToPosition(4);
        // Rows off screen have no view holder until the list is scrolled and laid out, so the test
        // waits for position 4 to be bound.
        waitUntil(() -> rows.findViewHolderForAdapterPosition(4) != null);
        View water = rows.findViewHolderForAdapterPosition(4).itemView;
        assertEquals("体水分", ((TextView) water.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("56.6%", ((TextView) water.findViewById(R.id.tv_value)).getText().toString());
        // Uploads finish after the screen updates, so the test waits for the weight to reach the
        // server before checking all three codes.
        waitUntil(() -> !server.recorded(PHONE, "4").isEmpty());
        assertEquals(List.of("70.5"), server.recorded(PHONE, "4")); // weight
        assertEquals(List.of("24.4"), server.recorded(PHONE, "5")); // BMI
        assertEquals(List.of("56.6"), server.recorded(PHONE, "303")); // water
    }

    @Test
    public void bluetoothOffNothingFoundAndAFailedUpload() throws Exception {
        // Bluetooth off: the hub asks to switch it on; the user allows, and the search opens
        GattDevice.phoneBluetooth(false);
        Activity hub = Robolectric.buildActivity(DeviceHealListActivity.class).setup().get();
        RecyclerView list = hub.findViewById(R.id.recy_active_record);
        tap(list.findViewHolderForAdapterPosition(1).itemView);
        // The hub starts the enable request for a result rather than opening the search.
        Intent ask = shadowOf(hub).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        // Bluetooth is turned on before RESULT_OK is delivered, so the search that then opens
        // finds an adapter that is on.
        GattDevice.phoneBluetooth(true);
        shadowOf(hub).receiveResult(ask, Activity.RESULT_OK, null);
        Activity search = launch(nextStarted(hub)).get();
        // nothing switched on: after the search's 20 s, nothing found
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals(View.VISIBLE, search.findViewById(R.id.rl_search_step_3).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.rl_search_step_1).getVisibility());
        // the oximeter switched on and searched again; the backend can't be reached when it uploads
        HubDevices.switchOn(HubDevices.oximeter("97/75"));
        // The device is switched on first, so the search started by the reset button can find it.
        tap(search.findViewById(R.id.btn_reset_scan));
        waitUntil(() -> search.findViewById(R.id.ll_device_one).getVisibility() == View.VISIBLE);
        // Stopping the server after the device is found but before it is tapped lets the
        // measurement succeed while its upload fails.
        server.stop();
        tap(search.findViewById(R.id.ll_device_one));
        Activity screen = launch(nextStarted(search)).get();
        waitUntil(() -> "网络连接异常，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("网络连接异常，请检查网络", ShadowToast.getTextOfLatestToast());
        assertEquals("血氧 97%  脉率 75次/分", text(screen, R.id.tv_value));
        // With the upload failed, the value still shows but the verdict stays empty.
        assertEquals("", text(screen, R.id.tv_result));
    }

    /** Taps the hub's device, the search finds it switched on, the user taps it: the measuring screen. */
    private Activity searchAndConnect(Activity hub, int position, GattDevice device) throws Exception {
        RecyclerView list = hub.findViewById(R.id.recy_active_record);
        tap(list.findViewHolderForAdapterPosition(position).itemView);
        Activity search = launch(nextStarted(hub)).get();
        // The device is switched on only after the search screen exists, then the helper waits for
        // the first found-device slot to become visible before tapping it.
        HubDevices.switchOn(device);
        waitUntil(() -> search.findViewById(R.id.ll_device_one).getVisibility() == View.VISIBLE);
        tap(search.findViewById(R.id.ll_device_one));
        return launch(nextStarted(search)).get();
    }

    /**
     * Reads the name of each child the list has laid out, in order; entries not yet laid out are
     * not counted.
     */
    private static List<String> names(Activity hub) {
        RecyclerView list = hub.findViewById(R.id.recy_active_record);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_Name)).getText().toString());
        }
        return names;
    }

    /**
     * Casts the view to TextView, so the id must name a TextView on that screen.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
