/* Stand-in for the QN body-fat scale SDK (com.kitnew.ble; a vendor device SDK, not served and not rebuilt): the members the app calls, under the SDK's own names. */
package com.kitnew.ble;

/** A scale: name and address. */
public class QNBleDevice {
    private final String name;
    private final String mac;

    public QNBleDevice(String name, String mac) {
        this.name = name;
        this.mac = mac;
    }

    public String getDeviceName() { return name; }
    public String getMac() { return mac; }
}
