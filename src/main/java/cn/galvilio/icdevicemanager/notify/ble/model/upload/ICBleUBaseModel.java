package cn.galvilio.icdevicemanager.notify.ble.model.upload;

/** Base of what the BLE layer reports; holds the characteristic property bits. */
public class ICBleUBaseModel {

    public enum ICBleCharacteristicProperty {
        ICBleCharacteristicPropertyUnSupport(0), ICBleCharacteristicPropertyRead(1), ICBleCharacteristicPropertyWrite(2),
        ICBleCharacteristicPropertyWriteWithoutResponse(4), ICBleCharacteristicPropertyNotify(8);

        private final int value;

        ICBleCharacteristicProperty(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
