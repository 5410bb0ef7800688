/* Stand-in for the QN body-fat scale SDK (com.kitnew.ble; a vendor device SDK, not served and not rebuilt): the members the app calls, under the SDK's own names. */
package com.kitnew.ble;

import android.bluetooth.BluetoothAdapter;

import java.util.Date;

/** The scale API: set up, connect to a scale by address, disconnect. */
public class b_2 {
    private c_2 callback;
    private QNBleDevice device;

    /** Reports 4 (no Bluetooth LE) when the phone has no adapter, else 0. */
    public void a(String appKey, boolean debug, g_2 result) {
        result.onCompete(BluetoothAdapter.getDefaultAdapter() == null ? 4 : 0);
    }

    /** Starts a connection; with no scale in range nothing follows the start. */
    public void a(String mac, String userId, int height, int gender, Date birthday, c_2 callback) {
        this.callback = callback;
        device = new QNBleDevice("QN-Scale", mac);
        callback.onConnectStart(device);
    }

    public void c() {
        if (callback != null && device != null) callback.onDisconnected(device);
        callback = null;
        device = null;
    }
}
