package com.galmelix.dhealth;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

/**
 * Device side of a Bluetooth LE device, below the app's own BLE code, through Robolectric's Bluetooth
 * shadows: it advertises its name and service UUIDs to the phone's scans, accepts a GATT connection,
 * offers its services and characteristics (each with a client configuration descriptor) for discovery,
 * sends the notification bytes it was given once the app enables notifications (or indications) on a characteristic, and
 * answers the app's writes. Events reach the app on the main looper, as a radio's do, a moment later.
 * Usage: {@code new GattDevice("C0:26:DA:00:00:01", "Meter").service(svc, chr).sendOnSubscribe(chr, frame).advertise()}.
 */
public final class GattDevice {
    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final String address;
    private final String name;
    private final List<BluetoothGattService> services = new ArrayList<>();
    private final Map<UUID, List<byte[]>> onSubscribe = new LinkedHashMap<>();
    private final Map<UUID, Function<byte[], byte[][]>> onWrite = new LinkedHashMap<>();
    private final Handler radio = new Handler(Looper.getMainLooper());
    private byte[] manufacturerData;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;

    public GattDevice(String address, String name) {
        this.address = address;
        this.name = name;
    }

    /** The phone's Bluetooth: it has Bluetooth LE, switched on or off; a change is broadcast as Android does. */
    public static void phoneBluetooth(boolean on) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        boolean changed = BluetoothAdapter.getDefaultAdapter().isEnabled() != on;
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
        if (changed) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                    .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
        }
    }

    /** A primary service with these characteristics (notify, read, write), each with a client configuration descriptor. */
    public GattDevice service(UUID service, UUID... characteristics) {
        BluetoothGattService s = new BluetoothGattService(service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID uuid : characteristics) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ
                            | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            c.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            s.addCharacteristic(c);
        }
        services.add(s);
        return this;
    }

    /** Manufacturer-specific data the device advertises (the first two bytes are read as the company id). */
    public GattDevice manufacturerData(byte[] data) {
        manufacturerData = data;
        return this;
    }

    /** Frames the device notifies on the characteristic once the app enables its notifications (a stored record, say). */
    public GattDevice sendOnSubscribe(UUID characteristic, byte[]... frames) {
        onSubscribe.computeIfAbsent(characteristic, k -> new ArrayList<>()).addAll(Arrays.asList(frames));
        return this;
    }

    /** How the device answers a write on the characteristic: the frames it then notifies (on the same characteristic). */
    public GattDevice onWrite(UUID characteristic, Function<byte[], byte[][]> answer) {
        onWrite.put(characteristic, answer);
        return this;
    }

    public BluetoothDevice device() {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
    }

    /** Starts advertising: scans running now and scans started later see it; then takes connections. */
    public GattDevice advertise() {
        BluetoothDevice device = device();
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::connected);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisement()), -60, SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        scanner.addScanResult(result);
        for (ScanCallback callback : new ArrayList<>(scanner.getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
            callback.onLeScan(device, -60, advertisement());
        }
        return this;
    }

    /** Notifies the characteristic's subscriber with the bytes, as the device does when it has a reading. */
    public void notify(UUID characteristic, byte[] value) {
        radio.post(() -> {
            BluetoothGattCharacteristic c = characteristic(characteristic);
            if (gatt == null || c == null) {
                return;
            }
            byte[] sent = value.clone(); // each time fresh bytes, as over the air
            c.setValue(sent);
            app.onCharacteristicChanged(gatt, c, sent);
        });
    }

    /** Whether the phone still holds a link to the device (connected and not closed). */
    public boolean linked() {
        return gatt != null && !shadowOf(gatt).isClosed();
    }

    /** The device goes out of reach (switched off): the connection drops. */
    public void disconnect() {
        radio.post(() -> {
            if (gatt != null) {
                shadowOf(gatt).notifyDisconnection(address);
            }
        });
    }

    private BluetoothGattCharacteristic characteristic(UUID uuid) {
        for (BluetoothGattService s : services) {
            if (s.getCharacteristic(uuid) != null) {
                return s.getCharacteristic(uuid);
            }
        }
        return null;
    }

    private void connected(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        gatt = newGatt;
        app = shadow.getGattCallback();
        shadow.setGattCallback(new Radio(app));
        for (BluetoothGattService s : services) {
            shadow.addDiscoverableService(s);
            for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
                shadow.allowCharacteristicNotification(c);
            }
        }
        radio.post(() -> shadow.notifyConnection(address));
    }

    /** Flags, the complete local name, the 16-bit (or 128-bit) service UUIDs and the manufacturer data, as AD structures. */
    private byte[] advertisement() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2);
        out.write(0x01);
        out.write(0x06);
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        out.write(n.length + 1);
        out.write(0x09);
        out.write(n, 0, n.length);
        for (BluetoothGattService s : services) {
            UUID u = s.getUuid();
            if ((u.getLeastSignificantBits() == 0x800000805f9b34fbL) && (u.getMostSignificantBits() & 0xffff0000ffffffffL) == 0x1000L) {
                int short16 = (int) (u.getMostSignificantBits() >>> 32) & 0xffff;
                out.write(new byte[]{3, 0x03, (byte) short16, (byte) (short16 >> 8)}, 0, 4);
            } else {
                out.write(17);
                out.write(0x07);
                for (int i = 0; i < 8; i++) out.write((int) (u.getLeastSignificantBits() >>> (8 * i)));
                for (int i = 0; i < 8; i++) out.write((int) (u.getMostSignificantBits() >>> (8 * i)));
            }
        }
        if (manufacturerData != null) {
            out.write(manufacturerData.length + 1);
            out.write(0xFF);
            out.write(manufacturerData, 0, manufacturerData.length);
        }
        return out.toByteArray();
    }

    /** The app's callback as the device's radio reaches it: sees the app's descriptor and characteristic writes. */
    private final class Radio extends BluetoothGattCallback {
        private final BluetoothGattCallback to;

        Radio(BluetoothGattCallback to) {
            this.to = to;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            to.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            to.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            to.onDescriptorWrite(g, d, status);
            UUID c = d.getCharacteristic().getUuid();
            boolean subscribes = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                    || Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            if (CLIENT_CONFIG.equals(d.getUuid()) && subscribes && onSubscribe.containsKey(c)) {
                for (byte[] frame : onSubscribe.get(c)) {
                    GattDevice.this.notify(c, frame);
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            to.onCharacteristicWrite(g, c, status);
            Function<byte[], byte[][]> answer = onWrite.get(c.getUuid());
            if (answer != null) {
                for (byte[] frame : answer.apply(c.getValue())) {
                    GattDevice.this.notify(c.getUuid(), frame);
                }
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            to.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            to.onCharacteristicRead(g, c, value, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            to.onCharacteristicChanged(g, c, value);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status, byte[] value) {
            to.onDescriptorRead(g, d, status, value);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            to.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            to.onReadRemoteRssi(g, rssi, status);
        }
    }
}
