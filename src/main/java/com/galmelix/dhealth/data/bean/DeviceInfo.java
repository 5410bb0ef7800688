package com.galmelix.dhealth.data.bean;

/**
 * Describes one device with text identifiers and two int fields named for an icon and a
 * background; toString reports only part of it.
 */
public class DeviceInfo {
    private String deviceNick;
    private String deviceId;
    private String deviceName;
    /**
     * Field and accessor names keep the deive spelling, so renaming them changes the getter and
     * setter names that callers use.
     */
    private int deiveIcon;
    private int deiveBg;

    private String deviceDetail;

    public int getDeiveBg() {
        return deiveBg;
    }

    public void setDeiveBg(int deiveBg) {
        this.deiveBg = deiveBg;
    }

    public String getDeviceNick() {
        return deviceNick;
    }

    public void setDeviceNick(String deviceNick) {
        this.deviceNick = deviceNick;
    }

    public String getDeviceDetail() {
        return deviceDetail;
    }

    public void setDeviceDetail(String deviceDetail) {
        this.deviceDetail = deviceDetail;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getDeiveIcon() {
        return deiveIcon;
    }

    public void setDeiveIcon(int deiveIcon) {
        this.deiveIcon = deiveIcon;
    }

    @Override
    public String toString() {
        // Prints only deviceId, deviceName and deiveIcon, so nick, background and detail never
        // appear; the int icon is quoted like the strings, e.g. deiveIcon='5'.
        return "DeviceInfo{" +
                "deviceId='" + deviceId + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", deiveIcon='" + deiveIcon + '\'' +
                '}';
    }


}
