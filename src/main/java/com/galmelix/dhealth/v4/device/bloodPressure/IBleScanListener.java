/*
 * Receives scan events: scan start, the address of a found device, and scan stop.
 */
package com.galmelix.dhealth.v4.device.bloodPressure;

public interface IBleScanListener {

    void onScanStarted();

    void onDeviceFounded(String address);

    void onScanStop();
}
