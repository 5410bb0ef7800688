package com.galmelix.dhealth.v4.device.bodyfatscale.entity;

/**
 * A scale model the device list offers: its picture and name.
 */
public class BodyDeviceEntity {
    private int deviceIcon;
    private String deviceName;

    public int getDeviceIcon() {
        return deviceIcon;
    }

    public void setDeviceIcon(int deviceIcon) {
        this.deviceIcon = deviceIcon;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
