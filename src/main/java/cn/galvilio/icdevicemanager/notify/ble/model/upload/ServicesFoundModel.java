package cn.galvilio.icdevicemanager.notify.ble.model.upload;

import java.util.List;

/** The service UUIDs a device offers. */
public class ServicesFoundModel extends ICBleUBaseModel {
    public List<String> services;
}
