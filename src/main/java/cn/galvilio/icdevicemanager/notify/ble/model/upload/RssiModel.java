package cn.galvilio.icdevicemanager.notify.ble.model.upload;

/** A device's signal strength. */
public class RssiModel extends ICBleUBaseModel {
    public int rssi;
}
