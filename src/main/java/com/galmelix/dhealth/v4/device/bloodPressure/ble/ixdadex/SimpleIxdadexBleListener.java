/*
 * Implements each BleListener callback as an empty method, so a caller can subclass it and
 * override only the events it needs.
 */
package com.galmelix.dhealth.v4.device.bloodPressure.ble.ixdadex;

import android.bluetooth.BluetoothDevice;

public class SimpleIxdadexBleListener implements BleListener {
    @Override
    public void initSucceed() {

    }

    @Override
    public void pairSuccess() {

    }

    @Override
    public void pairFail() {

    }

    @Override
    public void findDeviceListener(BluetoothDevice device) {

    }

    @Override
    public void timeSynFinishListener() {

    }

    @Override
    public void batterySynFinishListener(int battery) {

    }

    @Override
    public void dataSynListener(String status, String value) {

    }

    @Override
    public void connectStateListener(int state) {

    }
}
