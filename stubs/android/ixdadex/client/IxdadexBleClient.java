/* Stand-in for the Omron blood-pressure meter SDK (ixdadex client; a vendor device SDK, not served and not rebuilt): the members the app calls. */
package ixdadex.client;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.ParcelUuid;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixdadex.lib.common.FailureListener;
import com.ixdadex.lib.common.OMRONBLEErrMsg;
import com.ixdadex.lib.device.DeviceType;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lib.omron.client.entity.BpResult;

/**
 * Binds a meter and reads its stored readings over Android's Bluetooth LE: the meter is a device
 * offering the Bluetooth SIG blood-pressure service (1810), whose measurement characteristic (2A35)
 * indicates its stored readings once subscribed. With Bluetooth off the answer is error 1; with no
 * meter found or answering within ten seconds, error 2.
 */
public class IxdadexBleClient {
    private static final IxdadexBleClient INSTANCE = new IxdadexBleClient();
    private static final UUID SERVICE = UUID.fromString("00001810-0000-1000-8000-00805f9b34fb");
    private static final UUID MEASUREMENT = UUID.fromString("00002a35-0000-1000-8000-00805f9b34fb");
    private static final UUID CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final long WAIT_MS = 10000;
    private final Handler main = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private ScanCallback scan;

    public interface ResultCallback extends FailureListener {
        void onBindComplete(String deviceName, String deviceId, String address);

        void onDataReadComplete(List<BpResult> data);
    }

    public static IxdadexBleClient getInstance2() {
        return INSTANCE;
    }

    /** Finds a meter in pairing mode and binds it: its name, its id (the address without colons) and address. */
    public void bindDevice2(Context context, DeviceType type, ResultCallback callback) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (!on(adapter, callback)) return;
        scan = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                if (result.getScanRecord() == null || result.getScanRecord().getServiceUuids() == null
                        || !result.getScanRecord().getServiceUuids().contains(new ParcelUuid(SERVICE)) || gatt != null) return;
                stopScan();
                BluetoothDevice d = result.getDevice();
                open(context, d, callback, () -> {
                    disconnect();
                    callback.onBindComplete(d.getName(), d.getAddress().replace(":", ""), d.getAddress());
                }, null);
            }
        };
        adapter.getBluetoothLeScanner().startScan(scan);
        main.postDelayed(() -> fail(callback), WAIT_MS);
    }

    /** Connects to the bound meter and hands on the readings it indicates. */
    public void getDeviceData2(Context context, DeviceType type, String bindId, ResultCallback callback, String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (!on(adapter, callback)) return;
        List<BpResult> read = new ArrayList<>();
        open(context, adapter.getRemoteDevice(address), callback, null, read);
        main.postDelayed(() -> fail(callback), WAIT_MS);
    }

    public void disconnect() {
        main.removeCallbacksAndMessages(null);
        stopScan();
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
    }

    private void stopScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (scan != null && adapter != null && adapter.isEnabled()) adapter.getBluetoothLeScanner().stopScan(scan);
        scan = null;
    }

    private boolean on(BluetoothAdapter adapter, ResultCallback callback) {
        disconnect();
        if (adapter == null || !adapter.isEnabled()) {
            OMRONBLEErrMsg msg = new OMRONBLEErrMsg(1, "蓝牙未开启");
            main.post(() -> callback.onFailure(msg));
            return false;
        }
        return true;
    }

    private void fail(ResultCallback callback) {
        disconnect();
        callback.onFailure(new OMRONBLEErrMsg(2, "未找到设备"));
    }

    /** Connects and subscribes to the measurements; bound runs once subscribed, readings collect into read. */
    private void open(Context context, BluetoothDevice device, ResultCallback callback, Runnable bound, List<BpResult> read) {
        gatt = device.connectGatt(context, false, new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                if (newState == BluetoothProfile.STATE_CONNECTED) g.discoverServices();
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                BluetoothGattService s = g.getService(SERVICE);
                BluetoothGattCharacteristic c = s == null ? null : s.getCharacteristic(MEASUREMENT);
                if (c == null) {
                    main.post(() -> fail(callback));
                    return;
                }
                g.setCharacteristicNotification(c, true);
                BluetoothGattDescriptor d = c.getDescriptor(CONFIG);
                d.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                g.writeDescriptor(d);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                if (bound != null) main.post(bound);
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] v) {
                if (read == null) return;
                read.add(reading(v));
                main.removeCallbacksAndMessages(null);
                main.postDelayed(() -> { // the meter sent all it stores
                    disconnect();
                    callback.onDataReadComplete(read);
                }, 1000);
            }
        });
    }

    /** A blood-pressure measurement: flags, systolic, diastolic, mean (mmHg), then the time and pulse when flagged. */
    private static BpResult reading(byte[] v) {
        int at = 7;
        long time = System.currentTimeMillis();
        if ((v[0] & 0x02) != 0) {
            java.util.Calendar c = java.util.Calendar.getInstance();
            c.set(u16(v, 7), v[9] - 1, v[10], v[11], v[12], v[13]);
            time = c.getTimeInMillis();
            at = 14;
        }
        int pulse = (v[0] & 0x04) != 0 ? u16(v, at) : 0;
        return new BpResult(u16(v, 1), u16(v, 3), pulse, 0, 0, 0, time);
    }

    private static int u16(byte[] v, int at) {
        return (v[at] & 0xFF) | (v[at + 1] & 0xFF) << 8;
    }
}
