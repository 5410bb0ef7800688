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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.BackendServer;

/** D6: the device hub lists its devices; each kind is searched, connected, measured, shown and uploaded. */
@RunWith(RobolectricTestRunner.class)
public class DeviceHubTest {
    private static final String PHONE = "13900000016";
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startBackend("4.0.6", false);
        server.addUser(PHONE, "pass1234");
        AppTestSupport.loginAs(PHONE, "pass1234");
        AppTestSupport.grantStartPermissions();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        GattDevice.phoneBluetooth(true);
    }

    @After
    public void tearDown() {
        HubDevices.switchOff();
        server.stop();
    }

    @Test
    public void oximeterThroughTheHub() throws Exception {
        Activity hub = Robolectric.buildActivity(DeviceHealListActivity.class).setup().get();
        assertEquals(Arrays.asList("血压计", "血氧仪", "体脂秤", "三合一检测仪"), names(hub));
        Activity screen = searchAndConnect(hub, 1, HubDevices.oximeter("97/75"));
        waitUntil(() -> text(screen, R.id.tv_result).length() > 0);
        assertEquals("血氧 97%  脉率 75次/分", text(screen, R.id.tv_value));
        assertEquals("本次血氧饱和度97%，在参考范围95-100%。本次脉率75次/分，在参考范围60-100次/分。", text(screen, R.id.tv_result));
        assertEquals(List.of("97"), server.recorded(PHONE, "spo2"));
        assertEquals(List.of("75"), server.recorded(PHONE, "heart"));
    }

    @Test
    public void glucoseMeterThroughTheHub() throws Exception {
        Activity hub = Robolectric.buildActivity(DeviceHealListActivity.class).setup().get();
        Activity screen = searchAndConnect(hub, 3, ThreeInOneMeter.withReading("glucose:12.3"));
        waitUntil(() -> text(screen, R.id.tv_result).length() > 0);
        assertEquals("血糖 12.3mmol/L", text(screen, R.id.tv_value));
        assertEquals("本次血糖12.3mmol/L，高于参考范围3.9-11.1mmol/L。", text(screen, R.id.tv_result));
        assertEquals(List.of("12.3"), server.recorded(PHONE, "bg-random"));
    }

    /** Taps the hub's device, the search finds it switched on, the user taps it: the measuring screen. */
    private Activity searchAndConnect(Activity hub, int position, GattDevice device) throws Exception {
        RecyclerView list = hub.findViewById(R.id.recy_active_record);
        tap(list.findViewHolderForAdapterPosition(position).itemView);
        Activity search = launch(nextStarted(hub)).get();
        HubDevices.switchOn(device);
        waitUntil(() -> search.findViewById(R.id.ll_device_one).getVisibility() == View.VISIBLE);
        tap(search.findViewById(R.id.ll_device_one));
        return launch(nextStarted(search)).get();
    }

    private static List<String> names(Activity hub) {
        RecyclerView list = hub.findViewById(R.id.recy_active_record);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_Name)).getText().toString());
        }
        return names;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
