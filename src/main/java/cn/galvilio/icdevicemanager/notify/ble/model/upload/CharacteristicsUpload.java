package cn.galvilio.icdevicemanager.notify.ble.model.upload;

import java.util.List;

/** The characteristics found in a service. */
public class CharacteristicsUpload extends ICBleUBaseModel {
    public String serviceID;
    public List<BleCharacteristic> characteristics;
}
