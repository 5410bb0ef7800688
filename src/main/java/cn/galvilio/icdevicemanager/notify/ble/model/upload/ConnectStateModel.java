/*
 * Payload of a connect-changed upload, wrapping a device's connected or disconnected state.
 */
package cn.galvilio.icdevicemanager.notify.ble.model.upload;

import cn.galvilio.icdevicemanager.model.other.ICConstant;

/** A device's connection state. */
public class ConnectStateModel extends ICBleUBaseModel {
    public ICConstant.ICDeviceConnectState state;
}
