/*
 * Holds one scan result as a bean with private fields and paired getters and setters. Nothing is
 * checked or derived, so each field stays null or 0 until its setter runs.
 */
package app.model.device;

import cn.galvilio.icdevicemanager.model.other.ICConstant;

/** A device a scan found: name, MAC, signal and kind. */
public class ScanDeviceInfo {
    private String name;
    private String mac;
    /**
     * Stays 0 until setRssi is called.
     */
    private int rssi;
    private String identifier;
    private ICConstant.ICDeviceType deviceType;
    private ICConstant.ICDeviceSubType subType;
    private ICConstant.ICDeviceCommunicationType communicationType;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getMac() { return mac; }
    public void setMac(String mac) { this.mac = mac; }
    public int getRssi() { return rssi; }
    public void setRssi(int rssi) { this.rssi = rssi; }
    public String getIdentifier() { return identifier; }
    public void setIdentifier(String identifier) { this.identifier = identifier; }
    public ICConstant.ICDeviceType getDeviceType() { return deviceType; }
    public void setDeviceType(ICConstant.ICDeviceType deviceType) { this.deviceType = deviceType; }
    public ICConstant.ICDeviceSubType getSubType() { return subType; }
    public void setSubType(ICConstant.ICDeviceSubType subType) { this.subType = subType; }
    public ICConstant.ICDeviceCommunicationType getCommunicationType() { return communicationType; }
    /**
     * Only the parameter name differs from the field; it sets communicationType.
     */
    public void setCommunicationType(ICConstant.ICDeviceCommunicationType type) { this.communicationType = type; }

    @Override
    public String toString() {
        // Prints only the name, MAC and signal; identifier and the three type fields are left out
        // of the text.
        return "ScanDeviceInfo{" + name + " " + mac + " rssi=" + rssi + "}";
    }
}
