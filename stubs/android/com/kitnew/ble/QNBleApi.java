/* Stand-in for the QN body-fat scale SDK (com.kitnew.ble; a vendor device SDK, not served and not rebuilt): the members the app calls, under the SDK's own names. */
package com.kitnew.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galvilio.icbodyfatalgorithms.BodyFatParam;
import com.galvilio.icbodyfatalgorithms.BodyFatResult;
import com.galvilio.icbodyfatalgorithms.ICBodyFatAlgorithms;
import com.galvilio.icbodyfatalgorithms.ICBodyFatAlgorithmsSex;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

/**
 * The scale API: set up, connect to a scale by address, disconnect. The scale is reached over
 * Bluetooth LE: service 0xFFE0, whose characteristic 0xFFE1 notifies frames 0x10, state (0 weight
 * still moving, 1 steady), weight in 0.01 kg and impedance in ohm (both 16-bit, big endian). A steady
 * frame is turned into the measurement's items (type codes 2 weight, 3 BMI, 4 body fat rate, 7 body
 * water rate, 12 basal metabolism, 5 subcutaneous fat rate, 6 visceral fat level, 9 skeletal muscle
 * rate, 10 bone mass, 11 protein rate, in this order) by the body-fat formulas, from the user's height, sex
 * (0 female, else male) and age (from the birthday; 30 without one).
 */
public class QNBleApi {
    static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    static final UUID DATA = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private QNBleCallback callback;
    private QNBleDevice device;
    private BluetoothGatt gatt;
    private int height;
    private int gender;
    private Date birthday;

    /** Reports 4 (no Bluetooth LE) when the phone has no adapter, 7 when Bluetooth is off, else 0. */
    public void initSDK(String appKey, boolean debug, QNResultCallback result) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        result.onCompete(adapter == null ? 4 : !adapter.isEnabled() ? 7 : 0);
    }

    /** Connects to the scale at the address; connection, weights and the measurement come to the callback. */
    public void connectDevice(String mac, String userId, int height, int gender, Date birthday, QNBleCallback callback) {
        disconnectDevice();
        this.callback = callback;
        this.height = height;
        this.gender = gender;
        this.birthday = birthday;
        device = new QNBleDevice("QN-Scale", mac);
        callback.onConnectStart(device);
        gatt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac).connectGatt(context, false, radio);
    }

    /** Disconnects from the scale. */
    public void disconnectDevice() {
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        if (callback != null && device != null) callback.onDisconnected(device);
        callback = null;
        device = null;
    }

    private final BluetoothGattCallback radio = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                main.post(() -> {
                    if (callback != null && device != null) callback.onDisconnected(device);
                });
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService s = g.getService(SERVICE);
            BluetoothGattCharacteristic c = s == null ? null : s.getCharacteristic(DATA);
            if (c == null) {
                return;
            }
            g.setCharacteristicNotification(c, true);
            BluetoothGattDescriptor d = c.getDescriptor(CLIENT_CONFIG);
            d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            g.writeDescriptor(d);
            QNBleDevice connected = device;
            main.post(() -> {
                if (callback != null) callback.onConnected(connected);
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] v) {
            if (!DATA.equals(c.getUuid()) || v.length < 6 || v[0] != 0x10) {
                return;
            }
            float weight = (((v[2] & 0xff) << 8) | (v[3] & 0xff)) / 100f;
            int impedance = ((v[4] & 0xff) << 8) | (v[5] & 0xff);
            QNBleDevice scale = device;
            main.post(() -> {
                if (callback == null) {
                    return;
                }
                if (v[1] == 0) {
                    callback.onUnsteadyWeight(scale, weight);
                } else {
                    callback.onReceivedData(scale, measurement(weight, impedance));
                }
            });
        }
    };

    private QNData measurement(float weight, int impedance) {
        BodyFatParam p = new BodyFatParam();
        p.weight = weight;
        p.height = height;
        p.sex = gender == 0 ? ICBodyFatAlgorithmsSex.Female : ICBodyFatAlgorithmsSex.Male;
        p.age = 30;
        if (birthday != null) {
            Calendar born = Calendar.getInstance();
            born.setTime(birthday);
            Calendar now = Calendar.getInstance();
            p.age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR) - (now.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR) ? 1 : 0);
        }
        p.imp1 = impedance;
        BodyFatResult r = ICBodyFatAlgorithms.calculate(p);
        QNData data = new QNData();
        // in the order of their types
        double[][] items = {{2, weight}, {3, r.bmi}, {4, r.fatMassRate}, {5, r.subcutaneousFat}, {6, r.visceralLevel}, {7, r.waterRate},
                {9, Math.round(r.skeletalMuscle / weight * 1000) / 10.0}, {10, r.boneMass}, {11, r.proteinRate}, {12, r.bmr}};
        for (double[] item : items) {
            QNScaleItemData itemData = new QNScaleItemData();
            itemData.type = (int) item[0];
            itemData.value = (float) item[1];
            data.getAll().add(itemData);
        }
        return data;
    }
}
