/*
 * Declares the callbacks used to report blood pressure readings, battery level, initialisation,
 * pairing outcome, time sync completion, connection state changes and discovered Bluetooth
 * devices.
 */
package com.galmelix.dhealth.v4.device.bloodPressure.ble.ixdadex;

import android.bluetooth.BluetoothDevice;

public interface BleListener{
    /**
     * @param data   采集到的数据
     * @param result bpm or bpf
     */
    void dataSynListener(String data, String result);

    void batterySynFinishListener(int battery);

    void initSucceed();

    void pairSuccess();

    void pairFail();

    void timeSynFinishListener();

    void connectStateListener(int connectState);

    void findDeviceListener(BluetoothDevice device);

}
