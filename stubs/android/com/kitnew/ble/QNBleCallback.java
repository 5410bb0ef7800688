/* Stand-in for the QN body-fat scale SDK (com.kitnew.ble; a vendor device SDK, not served and not rebuilt): the members the app calls, under the SDK's own names. */
package com.kitnew.ble;

import java.util.List;

/** Connection and measurement callbacks. */
public interface QNBleCallback extends QNResultCallback {
    void onConnectStart(QNBleDevice device);

    void onConnected(QNBleDevice device);

    void onDisconnected(QNBleDevice device);

    void onUnsteadyWeight(QNBleDevice device, float weight);

    void onReceivedData(QNBleDevice device, QNData data);

    void onReceivedStoreData(QNBleDevice device, List<QNData> list);

    void onDeviceModelUpdate(QNBleDevice device);
}
