package cn.galvilio.icdevicemanager.notify.ble.model.upload;

import java.util.List;

import cn.galvilio.icdevicemanager.model.other.ICConstant;

/** A device the BLE layer saw: identity, signal, advertised services and data, and its kind. */
public class BleDeviceModel extends ICBleUBaseModel {
    public String identifier;
    public String name;
    public String macAddr;
    public int rssi;
    public List<String> services;
    public byte[] manufacturerData;
    public ICConstant.ICDeviceType deviceType;
    public ICConstant.ICDeviceCommunicationType communicationType;
    public int subType;
    public int deviceSubType;
    public int apiType;
    public int otaType;
}
