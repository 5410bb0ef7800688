package cn.galvilio.icdevicemanager.model.other;

import app.model.device.Device;

/** Answers DeviceManager.removeDevice: the device and how removing it went. */
public interface RemoveDeviceCallback {
    void onCallBack(Device device, ICConstant.ICRemoveDeviceCallBackCode code);
}
