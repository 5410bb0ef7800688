/*
 * Callbacks a screen implements to follow the meter's Bluetooth state, scan, bind and data-sync
 * phases; the Start and End pairs bracket each phase, and each End reports success with a message.
 */
package com.galmelix.dhealth.v4.device.bloodPressure.ble.ixdadex;

import com.galmelix.dhealth.v4.device.bloodPressure.entity.MeasureData;

import java.util.List;

/**
 * The meter's search, bind and sync steps as a screen follows them.
 */
public interface IIxdadexBleScanListener {
    void onBleState(int state);

    void onDataAbnormal(String data);

    void onScanStart();

    void onScanStop();

    void onDeviceFounded(String mac);

    void onBindStart();

    void onBindEnd(boolean success, String message);

    void onSyncDataStart();

    void onSyncDataEnd(boolean success, String message);

    void onDiscoveredDataSuccess(List<MeasureData> data);

    void onDiscoveredDataError();
}
