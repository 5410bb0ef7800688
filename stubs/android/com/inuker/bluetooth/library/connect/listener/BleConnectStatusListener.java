/* Stand-in for BluetoothKit (com.inuker.bluetooth.library; a BLE helper library, not served): the members the app calls, under the names the app uses, on Android's own BLE scanner and GATT client. */
package com.inuker.bluetooth.library.connect.listener;

public abstract class BleConnectStatusListener {
    public abstract void onConnectStatusChanged(String mac, int status);
}
