package com.galmelix.dhealth.data.bean;

/**
 * The backend's WE_Pre_DeviceBean record, as the screens read it.
 */
public class WE_Pre_DeviceBean {
    private String deviceSN;
    private String deviceType;

    public String getDeviceSN() {
        return deviceSN;
    }

    public String getDeviceType() {
        return deviceType;
    }
}
