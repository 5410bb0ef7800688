package app.ble.listener;

import android.bluetooth.BluetoothDevice;

import com.lorrorix.blecontroller.core.BleScanManager;
import com.lorrorix.blecontroller.state.BleState;

public interface ScanListener {
    void onScanStateChange(BleState state, BleScanManager scanning);

    /** A device was seen; true stops the scan. */
    boolean onScan(BluetoothDevice device, int rssi, BleScanManager scanning, byte[] scanRecord);

    /** A device already connected to the phone; true keeps the scan from restarting. */
    default boolean ranges(BluetoothDevice device, int rssi, BleScanManager scanning) {
        return false;
    }
}
