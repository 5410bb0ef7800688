/* Stand-in for the pulse-wave blood-pressure meter SDK (iknet Bluetooth library; a vendor device SDK, not served and not rebuilt): its radio link to the meter, on Android's own Bluetooth LE. */
package com.galmelix.dhealth.v4.device.bloodPressure.ble.iknetbluetoothlibrary;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * One meter's connection. The meter offers service FFF0 with characteristic FFF1: the app's commands
 * are written to it (cc 80 02 03 type command 00 check: 01 01 connect, 04 04 battery, 01 02 start,
 * 01 03 stop) and the meter notifies its answers on it: aa 80 02 length type command data, that is
 * 01 01 handshake, 04 04 battery (millivolts, two bytes high first), 01 05 cuff pressure (two bytes),
 * 01 06 result (systolic two bytes, diastolic, pulse), 01 07 measurement failed.
 */
class MeterLink {
    static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    static final UUID DATA = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private static final UUID CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    interface Listener {
        void onReady(boolean ready);

        void onFrame(byte[] frame);

        void onLost();
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final BluetoothDevice device;
    private Listener listener;
    private BluetoothGatt gatt;
    private boolean ready;

    MeterLink(BluetoothDevice device) {
        this.device = device;
    }

    BluetoothDevice device() {
        return device;
    }

    void open(Context context, Listener listener) {
        this.listener = listener;
        gatt = device.connectGatt(context, false, callback);
        if (gatt == null) tell(l -> l.onReady(false));
    }

    void write(byte[] command) {
        BluetoothGattService s = gatt == null ? null : gatt.getService(SERVICE);
        if (s != null && command != null) {
            BluetoothGattCharacteristic c = s.getCharacteristic(DATA);
            c.setValue(command);
            gatt.writeCharacteristic(c);
        }
    }

    void close() {
        listener = null;
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
    }

    private void tell(java.util.function.Consumer<Listener> call) {
        main.post(() -> {
            if (listener != null) call.accept(listener);
        });
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                tell(ready ? Listener::onLost : l -> l.onReady(false));
                ready = false;
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService s = g.getService(SERVICE);
            if (s == null || s.getCharacteristic(DATA) == null) {
                tell(l -> l.onReady(false));
                return;
            }
            BluetoothGattCharacteristic c = s.getCharacteristic(DATA);
            g.setCharacteristicNotification(c, true);
            BluetoothGattDescriptor d = c.getDescriptor(CONFIG);
            d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            g.writeDescriptor(d);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            ready = true;
            tell(l -> l.onReady(true));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            byte[] frame = value.clone();
            tell(l -> l.onFrame(frame));
        }
    };

    /** The frame's type and command (bytes 4 and 5) as one number, 0x0106 for a result; -1 for no answer frame. */
    static int kind(byte[] frame) {
        if (frame.length < 6 || (frame[0] & 0xFF) != 0xAA) return -1;
        return (frame[4] & 0xFF) << 8 | (frame[5] & 0xFF);
    }

    static int word(byte[] frame, int at) {
        return (frame[at] & 0xFF) << 8 | (frame[at + 1] & 0xFF);
    }

    /** The result frame as the SDK hands it on; the meter's id is its address. */
    static MeasurementResult result(byte[] frame, BluetoothDevice device) {
        return new MeasurementResult(word(frame, 6), frame[8] & 0xFF, frame[9] & 0xFF, device.getAddress().replace(":", ""));
    }
}
