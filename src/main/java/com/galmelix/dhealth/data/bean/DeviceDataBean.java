package com.galmelix.dhealth.data.bean;

/**
 * The backend's DeviceDataBean record, as the screens read it.
 */
public class DeviceDataBean {
    private String result;

    public String getResult() {
        return result;
    }
}
