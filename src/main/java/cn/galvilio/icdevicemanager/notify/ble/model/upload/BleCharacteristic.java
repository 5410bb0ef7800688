package cn.galvilio.icdevicemanager.notify.ble.model.upload;

/** A characteristic: its UUID and property bits (ICBleCharacteristicProperty values). */
public class BleCharacteristic extends ICBleUBaseModel {
    public String uuid;
    public int property;
}
