/*
 * Drives the body-fat scale flow under Robolectric: a simulated GATT scale from BodyFatScale feeds
 * the app's screens, and a BackendServer holds the account and the uploaded readings. setUp starts
 * the backend and logs a user in with a 170 cm height so that BMI can be derived. It also grants
 * the start and Bluetooth permissions and reports the phone's Bluetooth as on; tearDown puts the
 * scale to sleep, deinits the SDK only when the test started it, and then stops the backend.
 * Binding state lives in the "bodyfat_sp" preferences, which tests either fill through the bind
 * screen or write directly to skip binding. Helpers find the shown dialog that holds a given view,
 * read text views that may not be inflated yet, and fetch the newest value the backend keeps.
 */
package com.galmelix.dhealth;

import static com.galmelix.dhealth.AppTestSupport.launch;
import static com.galmelix.dhealth.AppTestSupport.nextStarted;
import static com.galmelix.dhealth.AppTestSupport.tap;
import static com.galmelix.dhealth.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmelix.dhealth.v3.activity.MainHomeV3Activity;
import com.galmelix.dhealth.v4.device.bodyfatscale.activity.BodyFatHomeActivity;
import com.galmelix.dhealth.v4.device.bodyfatscale.activity.BoeBindActivity;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.v4.entity.HealthDataEntity;
import com.robinhood.ticker.TickerView;
import com.vellanor.common.bean.User;
import com.vellanor.common.utils.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.core.DeviceManager;
import stubserver.BackendServer;

/** The body-fat scale through the scale SDK (its BLE handler, worker and algorithm) and the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class BodyFatScaleTest {
    /**
     * A new backend for each test, started in setUp and stopped in tearDown.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startBackend("4.0.6", false);
        server.addUser("13900000021", "pass1234");
        AppTestSupport.loginAs("13900000021", "pass1234");
        // The height saved on the profile is what the BMI checks divide by: 170 cm gives 1.7
        // squared, or 2.89.
        User user = UserManager.getUser();
        user.setHeight("170");
        UserManager.saveUser(user);
        AppTestSupport.grantStartPermissions();
        // Coarse location and the Bluetooth permissions the SDK needs to start; the location tests
        // deny them again for their own case.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        // The phone's adapter reports itself on; the Bluetooth-off test flips this before opening
        // the scale screen.
        GattDevice.phoneBluetooth(true);
    }

    /** Whether the test started the scale SDK; taking down one never started would leave parts of it behind. */
    private boolean sdkStarted = true;

    @After
    public void tearDown() throws Exception {
        // a fresh process has a fresh SDK; Robolectric keeps its singletons between tests
        BodyFatScale.sleep();
        // Set false only by the test whose screen never gets the permission it needs, so the SDK
        // was never started.
        if (sdkStarted) {
            DeviceManager.getInstance().deinit();
        }
        // A short pause between taking down the SDK and stopping the backend.
        Thread.sleep(300);
        server.stop();
    }

    @Test
    public void bindMeasureUploadAndUnbind() throws Exception {
        // The string gives the scale a reading: 70.5 kg and 500 ohm, as the later comment spells
        // out.
        GattDevice scale = BodyFatScale.scale("70.5:500");
        Activity home = Robolectric.buildActivity(BodyFatHomeActivity.class).setup().get();
        // With nothing measured yet the home shows "--", so the later change to 70.5 proves a
        // reading got through.
        waitUntil(() -> "--".contentEquals(text(home, R.id.tv_weight1)));

        Activity bind = bindScreen(home);
        BodyFatScale.wake(scale); // the user steps on the scale to wake it
        RecyclerView found = bind.findViewById(R.id.rv_device_list);
        // Both counts are checked because getChildAt(0) needs a row that is laid out, not just an
        // item in the adapter.
        waitUntil(() -> found.getAdapter().getItemCount() > 0 && found.getChildCount() > 0);
        assertEquals("Acme-Scale", text(found.getChildAt(0), R.id.tv_device_name));
        assertEquals(BodyFatScale.ADDRESS, text(found.getChildAt(0), R.id.tv_device_mac));
        tap(found.getChildAt(0));
        // Tapping a found scale binds it, closes the bind screen and stores its MAC under
        // boe_mac_one, which the home reads to connect.
        assertTrue(bind.isFinishing());
        assertEquals(BodyFatScale.ADDRESS, prefs().getString("boe_mac_one", ""));

        // home connects the bound scale; the user stands on it: moving weights, then 70.5 kg and 500 ohm
        waitUntil(() -> dialogWith(R.id.btn_ensure) != null);
        // The result dialog is told apart from the moving-weight dialog by its confirm button.
        Dialog result = dialogWith(R.id.btn_ensure);
        assertEquals("70.5", ((TickerView) result.findViewById(R.id.weight_view)).getText());
        // The state line reports a successful Bluetooth data sync once the settled result arrives.
        assertEquals("蓝牙数据同步成功", text(home, R.id.tv_state));
        tap(result.findViewById(R.id.btn_ensure));
        waitUntil(() -> "70.5".contentEquals(text(home, R.id.tv_weight1)));
        assertEquals("70.5", text(home, R.id.tv_weight1));
        // BMI is the weight over the height squared: 70.5 / 2.89 = 24.394, kept to two places as
        // "24.39".
        assertEquals("24.39", newest("bmi")); // from the profile's 170 cm

        // a second reading on the same connection: a new result, saved over the first
        BodyFatScale.standOn(scale, "72.0:520");
        // The first dialog may still match dialogWith, so the wait also requires the new weight in
        // the ticker.
        waitUntil(() -> dialogWith(R.id.btn_ensure) != null
                && "72.0".equals(((TickerView) dialogWith(R.id.btn_ensure).findViewById(R.id.weight_view)).getText()));
        assertEquals("72.0", ((TickerView) dialogWith(R.id.btn_ensure).findViewById(R.id.weight_view)).getText());
        tap(dialogWith(R.id.btn_ensure).findViewById(R.id.btn_ensure));
        waitUntil(() -> "72.0".contentEquals(text(home, R.id.tv_weight1)));
        assertEquals("72.0", text(home, R.id.tv_weight1));
        // 72.0 / 2.89 = 24.913, shown as "24.91", so the backend's newest BMI is the second
        // reading's.
        assertEquals("24.91", newest("bmi"));

        // the Data tab's weight row shows the second reading
        MainHomeV3Activity main = AppTestSupport.openHome();
        // The navigation_find tab holds the data list; row 3 is the weight row.
        tap(main.findViewById(R.id.navigation_find));
        RecyclerView data = main.findViewById(R.id.rv_data);
        waitUntil(() -> data.getAdapter().getItemCount() > 3);
        // findViewHolderForAdapterPosition gives null for rows that are not bound, so the list is
        // scrolled first.
        data.scrollToPosition(3);
        waitUntil(() -> data.findViewHolderForAdapterPosition(3) != null);
        assertEquals("72.0", text(data.findViewHolderForAdapterPosition(3).itemView, R.id.tv_value));

        // unbind: settings, device management, the bound scale
        Activity settings = launch(nextStartedOf(home, R.id.tv_right)).get();
        // the settings' help page closes on its logout link
        Activity help = launch(nextStartedOf(settings, R.id.rl_bodyfat_help)).get();
        WebView page = help.findViewById(R.id.webview_help);
        // Hands the logout page's URL straight to the page's WebViewClient, as the WebView would
        // on a link tap.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://app.example/html/logout.html");
        assertTrue(help.isFinishing());
        tap(settings.findViewById(R.id.to_bodyfat_manage));
        Activity list = launch(nextStarted(settings)).get();
        RecyclerView devices = list.findViewById(R.id.rv_body_device_list);
        waitUntil(() -> devices.getChildCount() > 0);
        tap(devices.getChildAt(0));
        Activity unbind = launch(nextStarted(list)).get();
        assertEquals(BodyFatScale.ADDRESS, text(unbind, R.id.tv_device_mac));
        tap(unbind.findViewById(R.id.btn_unbind));
        waitUntil(unbind::isFinishing);
        assertTrue(unbind.isFinishing());
        // The default true makes this fail if the key was never written, so it proves unbinding
        // stored false; a null MAC proves the key was removed.
        assertFalse(prefs().getBoolean("is_boe_one_add", true));
        assertNull(prefs().getString("boe_mac_one", null));
    }

    @Test
    public void bluetoothOffNoScaleAndUnsettledWeight() throws Exception {
        // Bluetooth off: the scale screen asks to switch it on; the user declines and it closes
        GattDevice.phoneBluetooth(false);
        Activity off = Robolectric.buildActivity(BodyFatHomeActivity.class).setup().get();
        // With Bluetooth off, the screen starts the system's enable request for a result;
        // receiving RESULT_CANCELED models the user declining.
        Intent ask = shadowOf(off).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        shadowOf(off).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertTrue(off.isFinishing());

        // no scale nearby: after 15 s of searching the bind screen hides its empty list
        GattDevice.phoneBluetooth(true);
        Activity home = Robolectric.buildActivity(BodyFatHomeActivity.class).setup().get();
        Activity bind = bindScreen(home);
        // A condition that never holds lets background work run for the whole wait, so the search
        // starts; idleFor then moves the main looper past the 15 s limit.
        waitUntil(() -> false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        RecyclerView found = bind.findViewById(R.id.rv_device_list);
        assertEquals(0, found.getAdapter().getItemCount());
        assertEquals(View.GONE, found.getVisibility());

        // a bound scale whose weight never settles: the moving weight shows, nothing is saved
        prefs().edit().putString("boe_mac_one", BodyFatScale.ADDRESS).putBoolean("is_boe_one_add", true)
                .putBoolean("is_boe_one_checked", true).apply();
        // The preferences written above mark the scale as bound and checked, so the home connects
        // straight to it; scale is given no reading string, so only the packet sent by hand
        // arrives.
        GattDevice scale = BodyFatScale.wake(BodyFatScale.scale(null));
        Activity measuring = Robolectric.buildActivity(BodyFatHomeActivity.class).setup().get();
        // The state line reports that the Bluetooth connection succeeded before any packet is
        // sent.
        waitUntil(() -> "蓝牙连接成功".contentEquals(text(measuring, R.id.tv_state)));
        assertEquals("蓝牙连接成功", text(measuring, R.id.tv_state));
        // One weight packet on the COMMAND characteristic, with nothing after it to settle the
        // weight.
        scale.notify(BodyFatScale.COMMAND, BodyFatScale.weight(0xCE, 64.3));
        waitUntil(() -> dialogWith(R.id.weight_view) != null);
        assertEquals("64.3", ((TickerView) dialogWith(R.id.weight_view).findViewById(R.id.weight_view)).getText());
        // With no further packets there is no confirm dialog, and the null newest weight shows
        // that nothing was uploaded.
        waitUntil(() -> false);
        assertNull(dialogWith(R.id.btn_ensure));
        assertNull(newest("weight"));
    }

    @Test
    public void refreshAfterAnEmptySearchListsTheScale() throws Exception {
        // nothing answers the first search: after 15 s the list is hidden
        GattDevice scale = BodyFatScale.scale("70.5:500");
        Activity home = Robolectric.buildActivity(BodyFatHomeActivity.class).setup().get();
        Activity bind = bindScreen(home);
        waitUntil(() -> false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        RecyclerView found = bind.findViewById(R.id.rv_device_list);
        assertEquals(View.GONE, found.getVisibility());

        // the user wakes the scale and taps refresh: the list shows it
        BodyFatScale.wake(scale);
        // Refresh starts a new search, which now finds the woken scale and shows the list again.
        tap(bind.findViewById(R.id.refresh_equipmentlist));
        waitUntil(() -> found.getAdapter().getItemCount() > 0 && found.getChildCount() > 0);
        assertEquals(View.VISIBLE, found.getVisibility());
        assertEquals("Acme-Scale", text(found.getChildAt(0), R.id.tv_device_name));
    }

    @Test
    public void locationAllowedWhenTheScaleScreenAsks() throws Exception {
        // a bound scale, location not yet allowed: the SDK's first start fails and the screen asks for it
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // The scale is marked bound in the preferences so the home tries to connect at once, which
        // needs the SDK and so the denied location.
        prefs().edit().putString("boe_mac_one", BodyFatScale.ADDRESS).putBoolean("is_boe_one_add", true)
                .putBoolean("is_boe_one_checked", true).apply();
        BodyFatScale.wake(BodyFatScale.scale(null));
        Activity home = Robolectric.buildActivity(BodyFatHomeActivity.class).setup().get();
        // Lets the SDK's first start fail and the screen's permission request be recorded.
        waitUntil(() -> false);
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();

        // the user allows location: the SDK starts this time and the bound scale connects
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // The permission is granted in the shadow before the result is delivered, so the screen's
        // retry finds it allowed.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        waitUntil(() -> "蓝牙连接成功".contentEquals(text(home, R.id.tv_state)));
        assertEquals("蓝牙连接成功", text(home, R.id.tv_state));
    }

    @Test
    public void bindScreenOpensTheSettingsPageOnceForARefusedPermission() throws Exception {
        // location refused for good: the bind screen opens the app's settings page; back from it with
        // location still refused, the screen closes
        sdkStarted = false;
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        org.robolectric.android.controller.ActivityController<BoeBindActivity> screen = Robolectric.buildActivity(BoeBindActivity.class).setup();
        // The first refusal makes the screen open the app's settings page.
        refused(screen.get());
        assertEquals(1, settingsPagesOpened(shadowOf(screen.get())));
        // Pausing and resuming models coming back from the settings page; the screen asks again.
        screen.pause().resume();
        refused(screen.get());
        // The second refusal opens no further settings page; the screen closes instead.
        assertEquals(0, settingsPagesOpened(shadowOf(screen.get())));
        assertTrue(screen.get().isFinishing());
        // The screen is destroyed here because it is not tracked anywhere else.
        screen.pause().stop().destroy();
    }

    /** The system's answer to the screen's last permission request, handed to the fragment that asked, as FragmentActivity does. */
    private static void refused(BoeBindActivity screen) {
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // FragmentActivity puts the fragment's index in the upper 16 bits of the request code, so
        // only the lower 16 bits are passed to the fragment.
        screen.getSupportFragmentManager().findFragmentByTag("RxPermissionsFragment").onRequestPermissionsResult(
                asked.requestCode & 0xffff, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
    }

    /**
     * Counts the settings-page intents among the started-for-result intents and drains the queue,
     * so a later count sees only newer starts.
     */
    private static int settingsPagesOpened(ShadowActivity screen) {
        int opened = 0;
        // Each call removes one intent; the loop ends when the queue is empty.
        for (ShadowActivity.IntentForResult next; (next = screen.getNextStartedActivityForResult()) != null; ) {
            if (android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(next.intent.getAction())) {
                opened++;
            }
        }
        return opened;
    }

    @Test
    public void aWeightWithTemperatureFirstShows() throws Exception {
        // a bound scale with a thermometer: its first packet is a moving weight with the temperature
        prefs().edit().putString("boe_mac_one", BodyFatScale.ADDRESS).putBoolean("is_boe_one_add", true)
                .putBoolean("is_boe_one_checked", true).apply();
        // Bound through the preferences above and woken, so the home connects without a bind
        // screen.
        GattDevice scale = BodyFatScale.wake(BodyFatScale.scale(null));
        Activity measuring = Robolectric.buildActivity(BodyFatHomeActivity.class).setup().get();
        waitUntil(() -> "蓝牙连接成功".contentEquals(text(measuring, R.id.tv_state)));
        // This packet goes on the DATA characteristic, where the other weight test used COMMAND.
        scale.notify(BodyFatScale.DATA, BodyFatScale.weightWithTemperature(58.6, 24.5));
        waitUntil(() -> dialogWith(R.id.weight_view) != null);
        assertEquals("58.6", ((TickerView) dialogWith(R.id.weight_view).findViewById(R.id.weight_view)).getText());
    }

    /**
     * Walks from the scale home through settings and device management to the first device row,
     * and checks that the next screen is the bind screen before launching it.
     */
    private Activity bindScreen(Activity home) throws Exception {
        Activity settings = launch(nextStartedOf(home, R.id.tv_right)).get();
        tap(settings.findViewById(R.id.to_bodyfat_manage));
        Activity list = launch(nextStarted(settings)).get();
        RecyclerView devices = list.findViewById(R.id.rv_body_device_list);
        waitUntil(() -> devices.getChildCount() > 0);
        tap(devices.getChildAt(0));
        Intent next = nextStarted(list);
        assertEquals(BoeBindActivity.class.getName(), next.getComponent().getClassName());
        return launch(next).get();
    }

    /**
     * Taps the button and returns the intent the screen started from it.
     */
    private static Intent nextStartedOf(Activity screen, int button) throws Exception {
        tap(screen.findViewById(button));
        return nextStarted(screen);
    }

    /**
     * Returns the first shown dialog that is still showing and holds the view, or null when none
     * does.
     */
    private static Dialog dialogWith(int id) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                return d;
            }
        }
        return null;
    }

    /** The newest value of the attribute the backend keeps for the user (as the app reads it). */
    private static String newest(String code) {
        // blockingFirst waits for the backend's answer; no data means no value has been stored
        // yet, which the unsettled-weight check relies on.
        HealthDataEntity data = HealthDataManager.getInstance().getNewestAttributeValue(code, "TZC-YX").blockingFirst().getData();
        return data == null ? null : data.getValue();
    }

    /**
     * The preferences file where the app keeps the binding keys the tests read and write.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("bodyfat_sp", Context.MODE_PRIVATE);
    }

    private static CharSequence text(Activity screen, int id) {
        TextView view = screen.findViewById(id);
        // An empty string in place of a missing view keeps the waitUntil conditions from throwing
        // before the view is inflated.
        return view == null ? "" : view.getText();
    }

    private static CharSequence text(View item, int id) {
        TextView view = item.findViewById(id);
        return view == null ? "" : view.getText();
    }
}
