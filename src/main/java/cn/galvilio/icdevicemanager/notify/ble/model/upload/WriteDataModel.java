package cn.galvilio.icdevicemanager.notify.ble.model.upload;

/** The result of a write on a characteristic. */
public class WriteDataModel extends ICBleUBaseModel {
    public String serviceID;
    public BleCharacteristic characteristic;
}
