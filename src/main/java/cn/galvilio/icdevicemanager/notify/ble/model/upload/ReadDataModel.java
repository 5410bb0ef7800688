package cn.galvilio.icdevicemanager.notify.ble.model.upload;

/** Bytes read from, or notified by, a characteristic. */
public class ReadDataModel extends ICBleUBaseModel {
    public String serviceID;
    public BleCharacteristic characteristic;
    public byte[] data;
}
