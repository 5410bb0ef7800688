/*
 * Payload of a state-changed upload, wrapping one adapter state value.
 */
package cn.galvilio.icdevicemanager.notify.ble.model.upload;

import cn.galvilio.icdevicemanager.model.other.ICConstant;

/** The Bluetooth adapter's state. */
public class BleStateUpload extends ICBleUBaseModel {
    public ICConstant.ICBleState state;
}
