/*
 * Bound service that owns one GATT connection: a caller scans with bleScan and connects with
 * connect or BleConnectDev, and scan, connection and data events come back as RxBus posts rather
 * than return values. After connecting, the callbacks chain service discovery, subscription to
 * measurement indications, then a read of current time or battery level. Each value is posted as
 * ByteData under its own tag. The found list, the gatt field and the writeCts flag are the state
 * shared between calls.
 */
package com.galmelix.dhealth.v4.device.bloodPressure.ble.ixdadex;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.ParcelUuid;

import com.blankj.rxbus.RxBus;
import com.galmelix.dhealth.v4.device.bloodPressure.entity.ByteData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * GATT client of the blood-pressure meter (Bluetooth SIG Blood Pressure profile). It scans for the
 * service, connects, subscribes to measurements and posts what happens on RxBus under the tags
 * IxdadexBleManager listens to.
 */
public class IxdadexBleService extends Service {
    /**
     * These are the Bluetooth SIG assigned numbers for Blood Pressure, its Measurement
     * characteristic, Current Time service and characteristic, Battery service and level, and the
     * Client Characteristic Configuration descriptor.
     */
    public static final UUID Blood_Pressure_SERVICE_UUID = uuid16(0x1810);
    private static final UUID BPM_CHARACTERISTIC = uuid16(0x2A35);
    private static final UUID CTS_SERVICE = uuid16(0x1805);
    private static final UUID CTS_CHARACTERISTIC = uuid16(0x2A2B);
    private static final UUID BATTERY_SERVICE = uuid16(0x180F);
    private static final UUID BATTERY_CHARACTERISTIC = uuid16(0x2A19);
    private static final UUID CLIENT_CONFIG = uuid16(0x2902);

    private final IBinder binder = new MyServiceLocalBinder();
    /**
     * Devices already reported in the current scan; bleScan clears it, so each device is posted
     * once per scan.
     */
    private final List<BluetoothDevice> found = new ArrayList<>();
    private BluetoothGatt gatt;
    /**
     * When true, the read after subscribing goes to the Current Time characteristic if the meter
     * has it, instead of battery level.
     */
    private boolean writeCts;

    public class MyServiceLocalBinder extends Binder {
        public IxdadexBleService getService() {
            return IxdadexBleService.this;
        }
    }

    /**
     * Expands a 16-bit assigned number into the Bluetooth base UUID in lower-case hex; 0x1810
     * gives 00001810-0000-1000-8000-00805f9b34fb.
     */
    private static UUID uuid16(int id) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", id));
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            // Scan results repeat for the same device while scanning; only the first is posted
            // under bleAdvCatchDevice.
            if (!found.contains(device)) {
                found.add(device);
                RxBus.getDefault().post(device, "bleAdvCatchDevice");
            }
        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            RxBus.getDefault().post(newState, "bleConnectionStateRecv");
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                RxBus.getDefault().post("disconnected", "bleDisconnected");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService bp = g.getService(Blood_Pressure_SERVICE_UUID);
            BluetoothGattCharacteristic bpm = bp == null ? null : bp.getCharacteristic(BPM_CHARACTERISTIC);
            // A meter lacking the Blood Pressure service or its measurement characteristic is
            // reported under blePairFail and nothing is subscribed.
            if (bpm == null) {
                RxBus.getDefault().post("no blood pressure service", "blePairFail");
                return;
            }
            // Measurements need both the local notification switch and the indication value
            // written to the descriptor; blePairSuccess is posted once that write is requested,
            // before it is confirmed.
            g.setCharacteristicNotification(bpm, true);
            BluetoothGattDescriptor config = bpm.getDescriptor(CLIENT_CONFIG);
            if (config != null) {
                config.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                g.writeDescriptor(config);
            }
            RxBus.getDefault().post("paired", "blePairSuccess");
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            // Runs after the descriptor write completes, so the follow-up read does not overlap
            // it, since a GATT client handles one request at a time.
            BluetoothGattService cts = g.getService(CTS_SERVICE);
            if (writeCts && cts != null && cts.getCharacteristic(CTS_CHARACTERISTIC) != null) {
                g.readCharacteristic(cts.getCharacteristic(CTS_CHARACTERISTIC));
            } else if (g.getService(BATTERY_SERVICE) != null) {
                g.readCharacteristic(g.getService(BATTERY_SERVICE).getCharacteristic(BATTERY_CHARACTERISTIC));
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            post(c);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            post(c);
        }
    };

    private void post(BluetoothGattCharacteristic c) {
        byte[] value = c.getValue();
        if (value == null) {
            return;
        }
        if (BPM_CHARACTERISTIC.equals(c.getUuid())) {
            RxBus.getDefault().post(new ByteData(value), "bpmDataRecv");
        } else if (CTS_CHARACTERISTIC.equals(c.getUuid())) {
            RxBus.getDefault().post(new ByteData(value), "ctSDataRecv");
        } else if (BATTERY_CHARACTERISTIC.equals(c.getUuid())) {
            RxBus.getDefault().post(new ByteData(value), "batteryDataRecv");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setWriteCts(boolean writeCts) {
        this.writeCts = writeCts;
    }

    /**
     * Returns without scanning when there is no adapter or no scanner (Bluetooth off); otherwise
     * clears the found list and scans in low-latency mode with one filter per UUID.
     */
    public void bleScan(UUID[] serviceUuids) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || adapter.getBluetoothLeScanner() == null) {
            return;
        }
        List<ScanFilter> filters = new ArrayList<>();
        for (UUID uuid : serviceUuids) {
            filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuid)).build());
        }
        found.clear();
        adapter.getBluetoothLeScanner().startScan(filters,
                new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), scanCallback);
    }

    public void bleScanOff() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.getBluetoothLeScanner() != null) {
            adapter.getBluetoothLeScanner().stopScan(scanCallback);
        }
    }

    /**
     * Closes any previous connection first, so the service holds at most one gatt; autoConnect
     * false makes this a direct, one-shot connection attempt.
     */
    public void BleConnectDev(BluetoothDevice device) {
        bleDisconnect();
        RxBus.getDefault().post("connecting", "bleConnectting");
        gatt = device.connectGatt(this, false, gattCallback);
    }

    public void connect(String address) {
        BluetoothDevice device = findDeviceByAddress(address);
        if (device != null) {
            BleConnectDev(device);
        }
    }

    public BluetoothDevice findDeviceByAddress(String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Android accepts only upper-case colon-separated addresses, so 00:11:22:AA:BB:CC passes
        // while its lower-case form returns null, as does a null address.
        if (adapter == null || address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return null;
        }
        return adapter.getRemoteDevice(address);
    }

    public void bleDisconnect() {
        if (gatt != null) {
            // close releases the client after disconnect, and clearing the field lets the next
            // connect start fresh.
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
    }
}
