package cn.galvilio.icdevicemanager.notify.ble.model.upload;

/** The result of a notify switch on a characteristic. */
public class NotifyStateModel extends ICBleUBaseModel {
    public String serviceID;
    public BleCharacteristic characteristic;
}
