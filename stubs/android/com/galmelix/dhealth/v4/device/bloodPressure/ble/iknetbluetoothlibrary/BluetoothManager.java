/* Stand-in for the pulse-wave blood-pressure meter SDK (iknet Bluetooth library; a vendor device SDK, not served and not rebuilt): the members the app calls. */
package com.galmelix.dhealth.v4.device.bloodPressure.ble.iknetbluetoothlibrary;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the pulse-wave meter, connects and measures. With no meter in range a search ends with an
 * empty list.
 */
public class BluetoothManager {
    private static BluetoothManager instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnBTMeasureListener listener;
    private BluetoothDevice device;

    public interface OnBTMeasureListener {
        void onFoundFinish(List<BluetoothDevice> deviceList);

        void onConnected(boolean isConnected, BluetoothDevice device);

        void onPower(String power);

        void onRunning(String running);

        void onMeasureError();

        void onMeasureResult(MeasurementResult result);

        void onDisconnected(BluetoothDevice device);
    }

    private BluetoothManager(Context context) {
    }

    public static synchronized BluetoothManager getInstance(Context context) {
        if (instance == null) {
            instance = new BluetoothManager(context.getApplicationContext());
        }
        return instance;
    }

    public void initSDK() {
    }

    /** Starts a search; the listener hears the meters found. */
    public void startBTAffair(OnBTMeasureListener listener) {
        this.listener = listener;
        main.post(() -> {
            if (this.listener != null) this.listener.onFoundFinish(new ArrayList<>());
        });
    }

    public void stopBTAffair() {
        listener = null;
        main.removeCallbacksAndMessages(null);
    }

    public void stopDiscovery() {
    }

    public void connectToBT() {
        if (listener != null && device == null) {
            main.post(() -> {
                if (listener != null) listener.onMeasureError();
            });
        }
    }

    public void startMeasure() {
        if (listener != null && device == null) {
            main.post(() -> {
                if (listener != null) listener.onMeasureError();
            });
        }
    }

    public void stopMeasure() {
    }
}
