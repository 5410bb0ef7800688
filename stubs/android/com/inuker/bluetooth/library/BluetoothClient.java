/* Stand-in for BluetoothKit (com.inuker.bluetooth.library; a BLE helper library, not served): the members the app calls, under the names the app uses, on Android's own BLE scanner and GATT client. Answers come on the main thread; codes as the library's: 0 success, -1 failure; connect status 16 connected, 32 disconnected. */
package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Unlike the library, which queues each device's requests and runs them one at a time, this stub
 * sends every GATT operation at once, so one started before the previous one's answer is usually
 * refused by Android and reported as -1. The library's finer negative codes, such as for a timeout
 * or Bluetooth being off, all become -1 here.
 */
public class BluetoothClient {
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, Connection> connections = new HashMap<>();
    private final Map<String, List<BleConnectStatusListener>> statusListeners = new HashMap<>();
    private SearchResponse searching;
    private ScanCallback scanCallback;
    private Runnable searchEnd;

    public BluetoothClient(Context context) {
        this.context = context.getApplicationContext();
    }

    private static BluetoothAdapter adapter() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled() ? adapter : null;
    }

    /** Scans for BLE devices for the request's duration, reporting each device once. */
    public void search(SearchRequest request, SearchResponse response) {
        // Only a BLE scan runs, for one duration, whereas a library request can chain classic and
        // BLE scans and repeat them.
        stopSearch();
        searching = response;
        response.onSearchStarted();
        BluetoothAdapter adapter = adapter();
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        List<String> seen = new ArrayList<>();
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                BluetoothDevice device = result.getDevice();
                if (searching != response || seen.contains(device.getAddress())) return;
                seen.add(device.getAddress());
                String name = result.getScanRecord() != null && result.getScanRecord().getDeviceName() != null
                        ? result.getScanRecord().getDeviceName() : device.getName();
                response.onDeviceFounded(new SearchResult(name, device.getAddress()));
            }
        };
        ScanCallback callback = scanCallback;
        searchEnd = () -> {
            stopScan(callback);
            searching = null;
            response.onSearchStopped();
        };
        main.postDelayed(searchEnd, request.getDuration());
        if (scanner != null) {
            scanner.startScan(null, new ScanSettings.Builder().build(), callback);
        }
    }

    private void stopScan(ScanCallback callback) {
        BluetoothAdapter adapter = adapter();
        if (adapter != null && adapter.getBluetoothLeScanner() != null && callback != null) {
            adapter.getBluetoothLeScanner().stopScan(callback);
        }
    }

    /** Stops a search. */
    public void stopSearch() {
        if (searchEnd != null) main.removeCallbacks(searchEnd);
        stopScan(scanCallback);
        SearchResponse canceled = searching;
        searchEnd = null;
        scanCallback = null;
        searching = null;
        if (canceled != null) canceled.onSearchCanceled();
    }

    /** Connects and discovers the services; fails when the device does not answer in time. */
    public void connect(String mac, BleConnectOptions options, BleConnectResponse response) {
        BluetoothAdapter adapter = adapter();
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            main.post(() -> response.onResponse(-1, null));
            return;
        }
        disconnect(mac);
        Connection connection = new Connection(mac, response);
        connections.put(mac, connection);
        connection.gatt = adapter.getRemoteDevice(mac).connectGatt(context, false, connection);
        // One timer spans both connecting and service discovery, and nothing is retried; the
        // library's options also carry retry counts and a separate discovery timeout.
        main.postDelayed(connection.timeout, options.getConnectTimeout());
    }

    /** Disconnects. */
    public void disconnect(String mac) {
        Connection connection = connections.remove(mac);
        if (connection != null) {
            main.removeCallbacks(connection.timeout);
            connection.gatt.disconnect();
            connection.gatt.close();
            if (connection.connected) status(mac, 32);
        }
    }

    /** Clears queued requests of a kind; requests are not queued here. */
    public void clearRequest(String mac, int type) {
    }

    /** Refreshes the device cache; nothing is cached here. */
    public void refreshCache(String mac) {
    }

    public void registerConnectStatusListener(String mac, BleConnectStatusListener listener) {
        List<BleConnectStatusListener> list = statusListeners.get(mac);
        if (list == null) statusListeners.put(mac, list = new ArrayList<>());
        if (listener != null && !list.contains(listener)) list.add(listener);
    }

    public void unregisterConnectStatusListener(String mac, BleConnectStatusListener listener) {
        List<BleConnectStatusListener> list = statusListeners.get(mac);
        if (list != null) list.remove(listener);
    }

    /**
     * Does nothing here, while the library removes the listener from its bond-state callbacks.
     */
    public void unregisterBluetoothBondListener(BluetoothBondListener listener) {
    }

    private void status(String mac, int status) {
        List<BleConnectStatusListener> list = statusListeners.get(mac);
        if (list == null) return;
        for (BleConnectStatusListener listener : new ArrayList<>(list)) {
            listener.onConnectStatusChanged(mac, status);
        }
    }

    private BluetoothGattCharacteristic characteristic(String mac, UUID service, UUID character) {
        Connection connection = connections.get(mac);
        BluetoothGattService s = connection == null || !connection.connected ? null : connection.gatt.getService(service);
        return s == null ? null : s.getCharacteristic(character);
    }

    /** Turns on notifications (the client configuration descriptor, where the device has one). */
    public void notify(String mac, UUID service, UUID character, BleNotifyResponse response) {
        BluetoothGattCharacteristic c = characteristic(mac, service, character);
        if (c == null || !connections.get(mac).gatt.setCharacteristicNotification(c, true)) {
            main.post(() -> response.onResponse(-1));
            return;
        }
        Connection connection = connections.get(mac);
        connection.notifying.put(character, response);
        BluetoothGattDescriptor config = c.getDescriptor(CLIENT_CONFIG);
        if (config == null) {
            main.post(() -> response.onResponse(0));
            return;
        }
        connection.descriptorDone = response::onResponse;
        config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (!connection.gatt.writeDescriptor(config)) {
            connection.descriptorDone = null;
            main.post(() -> response.onResponse(-1));
        }
    }

    /** Turns off notifications. */
    public void unnotify(String mac, UUID service, UUID character, BleUnnotifyResponse response) {
        BluetoothGattCharacteristic c = characteristic(mac, service, character);
        if (c == null) {
            main.post(() -> response.onResponse(-1));
            return;
        }
        connections.get(mac).notifying.remove(character);
        boolean off = connections.get(mac).gatt.setCharacteristicNotification(c, false);
        main.post(() -> response.onResponse(off ? 0 : -1));
    }

    /** Writes a value; the answer comes when the device took it. */
    public void write(String mac, UUID service, UUID character, byte[] value, BleWriteResponse response) {
        BluetoothGattCharacteristic c = characteristic(mac, service, character);
        if (c == null) {
            main.post(() -> response.onResponse(-1));
            return;
        }
        Connection connection = connections.get(mac);
        connection.writing.put(character, response);
        c.setValue(value);
        if (!connection.gatt.writeCharacteristic(c)) {
            connection.writing.remove(character);
            main.post(() -> response.onResponse(-1));
        }
    }

    private interface CodeResponse {
        void onResponse(int code);
    }

    /** One device's GATT connection; Android's callbacks are handed to the main thread. */
    private class Connection extends BluetoothGattCallback {
        final String mac;
        final Map<UUID, BleNotifyResponse> notifying = new HashMap<>();
        final Map<UUID, BleWriteResponse> writing = new HashMap<>();
        BleConnectResponse connecting;
        CodeResponse descriptorDone;
        BluetoothGatt gatt;
        boolean connected;
        final Runnable timeout = this::fail;

        Connection(String mac, BleConnectResponse connecting) {
            this.mac = mac;
            this.connecting = connecting;
        }

        private boolean current() {
            return connections.get(mac) == this;
        }

        private void fail() {
            if (!current() || connecting == null) return;
            BleConnectResponse response = connecting;
            connecting = null;
            connections.remove(mac);
            gatt.disconnect();
            gatt.close();
            response.onResponse(-1, null);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            main.post(() -> {
                if (!current()) return;
                if (newState == BluetoothProfile.STATE_CONNECTED && connecting != null) {
                    if (!g.discoverServices()) fail();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    if (connecting != null) {
                        fail();
                    } else {
                        connections.remove(mac);
                        g.close();
                        if (connected) status(mac, 32);
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            main.post(() -> {
                if (!current() || connecting == null) return;
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    fail();
                    return;
                }
                main.removeCallbacks(timeout);
                BleConnectResponse response = connecting;
                connecting = null;
                connected = true;
                status(mac, 16);
                // Success passes null where the library passes the discovered service profile.
                response.onResponse(0, null);
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            main.post(() -> {
                CodeResponse done = descriptorDone;
                descriptorDone = null;
                if (done != null) done.onResponse(status == BluetoothGatt.GATT_SUCCESS ? 0 : -1);
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            main.post(() -> {
                BleWriteResponse response = writing.remove(c.getUuid());
                if (response != null) response.onResponse(status == BluetoothGatt.GATT_SUCCESS ? 0 : -1);
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            byte[] value = c.getValue() == null ? new byte[0] : c.getValue().clone();
            main.post(() -> {
                BleNotifyResponse response = notifying.get(c.getUuid());
                if (current() && response != null) response.onNotify(c.getService().getUuid(), c.getUuid(), value);
            });
        }
    }
}
