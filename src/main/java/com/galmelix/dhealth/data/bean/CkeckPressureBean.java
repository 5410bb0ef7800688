/*
 * Four text fields with getters only. Each reads null until written from outside the class, so
 * callers should not assume a value.
 */
package com.galmelix.dhealth.data.bean;

/**
 * The backend's CkeckPressureBean record, as the screens read it.
 */
public class CkeckPressureBean {
    private String code;
    private String desc;
    private String deviceCode;
    private String name;

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public String getName() {
        return name;
    }
}
