/*
 * Plain record of a known device, holding its type, name, id and address plus a local database id,
 * read and written through getters and setters.
 */
package com.galmelix.dhealth.greendao.beans;

public class DeviceBean {
    private Long id;//本地数据库的id
    /**
     * The string fields start as empty strings, so a bean built with the no-argument constructor
     * never returns null from them. The full constructor and the setters can still store null.
     */
    private String deviceType="";///设备类型
    private String deviceName="";///设备名称
    private String deviceId="";///设备ID
    private String deviceAddress="";///设备地址

    /**
     * The m-prefixed parameters map one to one onto the fields of the same name without the
     * prefix.
     */
    public DeviceBean(Long id, String mDeviceType, String mDeviceName,
            String mDeviceId, String mDeviceAddress) {
        this.id = id;
        this.deviceType = mDeviceType;
        this.deviceName = mDeviceName;
        this.deviceId = mDeviceId;
        this.deviceAddress = mDeviceAddress;
    }

    public DeviceBean() {
    }


    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDeviceType() {
        return this.deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceAddress() {
        return this.deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }
}
