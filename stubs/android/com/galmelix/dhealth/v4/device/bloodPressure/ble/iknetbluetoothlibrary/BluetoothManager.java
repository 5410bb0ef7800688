/* Stand-in for the pulse-wave blood-pressure meter SDK (iknet Bluetooth library; a vendor device SDK, not served and not rebuilt): the members the app calls. */
package com.galmelix.dhealth.v4.device.bloodPressure.ble.iknetbluetoothlibrary;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the pulse-wave meter (a Bluetooth LE device whose name holds "RBP"), connects and measures.
 * A search ends when a meter answers or after three seconds, with the meters found (none: an empty
 * list); connecting says whether the meter's handshake came and then its battery; a measurement
 * hands on the cuff pressure, then the result or the meter's failure.
 */
public class BluetoothManager {
    private static final long SEARCH_MS = 3000;
    private static final byte[] CONNECT = {(byte) 0xcc, (byte) 0x80, 0x02, 0x03, 0x01, 0x01, 0x00, 0x01};
    private static final byte[] BATTERY = {(byte) 0xcc, (byte) 0x80, 0x02, 0x03, 0x04, 0x04, 0x00, 0x01};
    private static final byte[] START = {(byte) 0xcc, (byte) 0x80, 0x02, 0x03, 0x01, 0x02, 0x00, 0x02};
    private static final byte[] STOP = {(byte) 0xcc, (byte) 0x80, 0x02, 0x03, 0x01, 0x03, 0x00, 0x03};
    private static BluetoothManager instance;
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BluetoothDevice> found = new ArrayList<>();
    private OnBTMeasureListener listener;
    private MeterLink link;
    private boolean searching;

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
        this.context = context;
    }

    public static synchronized BluetoothManager getInstance(Context context) {
        if (instance == null) {
            instance = new BluetoothManager(context.getApplicationContext());
        }
        return instance;
    }

    public void initSDK() {
    }

    private final ScanCallback scan = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            String name = result.getDevice().getName();
            if (name != null && name.contains("RBP") && !found.contains(result.getDevice())) {
                found.add(result.getDevice());
                main.post(BluetoothManager.this::stopDiscovery);
            }
        }
    };

    /** Starts a search; the listener hears the meters found. */
    public void startBTAffair(OnBTMeasureListener listener) {
        this.listener = listener;
        found.clear();
        searching = true;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled() || adapter.getBluetoothLeScanner() == null) {
            main.post(this::stopDiscovery);
            return;
        }
        adapter.getBluetoothLeScanner().startScan(scan);
        main.postDelayed(this::stopDiscovery, SEARCH_MS);
    }

    public void stopBTAffair() {
        stopScan();
        listener = null;
        if (link != null) {
            link.close();
            link = null;
        }
    }

    private boolean stopScan() {
        main.removeCallbacksAndMessages(null);
        boolean wasSearching = searching;
        searching = false;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled() && adapter.getBluetoothLeScanner() != null) {
            adapter.getBluetoothLeScanner().stopScan(scan);
        }
        return wasSearching && listener != null;
    }

    /** Ends a running search: the listener hears the meters found so far. */
    public void stopDiscovery() {
        if (stopScan()) listener.onFoundFinish(new ArrayList<>(found));
    }

    /** Connects to the meter the search found. */
    public void connectToBT() {
        if (listener == null || found.isEmpty()) return;
        if (link != null) link.close();
        link = new MeterLink(found.get(0));
        MeterLink current = link;
        link.open(context, new MeterLink.Listener() {
            @Override
            public void onReady(boolean ready) {
                if (ready) current.write(CONNECT);
                else if (listener != null) listener.onConnected(false, current.device());
            }

            @Override
            public void onFrame(byte[] frame) {
                if (listener == null) return;
                switch (MeterLink.kind(frame)) {
                    case 0x0101:
                        listener.onConnected(true, current.device());
                        current.write(BATTERY);
                        break;
                    case 0x0404:
                        listener.onPower(String.valueOf(MeterLink.word(frame, 6)));
                        break;
                    case 0x0105:
                        listener.onRunning(String.valueOf(MeterLink.word(frame, 6)));
                        break;
                    case 0x0106:
                        current.write(STOP);
                        listener.onMeasureResult(MeterLink.result(frame, current.device()));
                        break;
                    case 0x0107:
                        current.write(STOP);
                        listener.onMeasureError();
                        break;
                    default:
                }
            }

            @Override
            public void onLost() {
                if (listener != null) listener.onDisconnected(current.device());
            }
        });
    }

    public void startMeasure() {
        if (link != null) link.write(START);
        else if (listener != null) main.post(() -> {
            if (listener != null) listener.onMeasureError();
        });
    }

    public void stopMeasure() {
        if (link != null) link.write(STOP);
    }
}
