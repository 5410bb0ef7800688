/*
 * Holds a meter's model number, fixed at construction, plus a display name and serial number that
 * may be filled in later and stay null until then.
 */
package com.galmelix.dhealth.v4.device.bloodPressure.entity;

/**
 * A blood-pressure meter model: 1 pulse-wave, 2 the paired meter, 3 the arm meter.
 */
public class BleDevice {
    private final int deviceNumber;
    private String deviceName;
    private String sn;

    public BleDevice(int deviceNumber) {
        this.deviceNumber = deviceNumber;
    }

    public BleDevice(int deviceNumber, String deviceName) {
        this.deviceNumber = deviceNumber;
        this.deviceName = deviceName;
    }

    public int getDeviceNumber() {
        return deviceNumber;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getSn() {
        return sn;
    }

    /**
     * The serial number is set only here; neither constructor takes it.
     */
    public void setSn(String sn) {
        this.sn = sn;
    }
}
