/* Stand-in for BluetoothKit (com.inuker.bluetooth.library; a BLE helper library, not served): the members the app calls, under the names the app uses. It talks to no device: a search ends with the paired devices, and connect, notify and write answer failure (-1). */
package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleUnnotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.receiver.listener.BluetoothBondListener;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.UUID;

public class BluetoothClient {
    private final Handler main = new Handler(Looper.getMainLooper());
    private Runnable searchEnd;

    public BluetoothClient(Context context) {
    }

    /** Searches for the request's duration, reporting the paired devices. */
    public void search(SearchRequest request, SearchResponse response) {
        a();
        response.onSearchStarted();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled()) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                response.onDeviceFounded(new SearchResult(device.getName(), device.getAddress()));
            }
        }
        searchEnd = response::onSearchStopped;
        main.postDelayed(searchEnd, request.getDuration());
    }

    /** Stops a search. */
    public void a() {
        if (searchEnd != null) main.removeCallbacks(searchEnd);
        searchEnd = null;
    }

    public void connect(String mac, BleConnectOptions options, BleConnectResponse response) {
        main.post(() -> response.onResponse(-1, null));
    }

    /** Disconnects. */
    public void a(String mac) {
    }

    /** Clears queued requests of a kind. */
    public void a(String mac, int type) {
    }

    /** Refreshes the device cache. */
    public void b(String mac) {
    }

    public void b(String mac, BleConnectStatusListener listener) {
    }

    public void a(String mac, BleConnectStatusListener listener) {
    }

    public void a(BluetoothBondListener listener) {
    }

    /** Turns on indications. */
    public void a(String mac, UUID service, UUID character, BleNotifyResponse response) {
        main.post(() -> response.onResponse(-1));
    }

    /** Turns off indications. */
    public void a(String mac, UUID service, UUID character, BleUnnotifyResponse response) {
        main.post(() -> response.onResponse(-1));
    }

    /** Writes a value. */
    public void a(String mac, UUID service, UUID character, byte[] value, BleWriteResponse response) {
        main.post(() -> response.onResponse(-1));
    }
}
