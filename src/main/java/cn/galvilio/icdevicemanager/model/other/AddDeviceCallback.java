package cn.galvilio.icdevicemanager.model.other;

import app.model.device.Device;

/** Answers DeviceManager.addDevice: the device and how adding it went. */
public interface AddDeviceCallback {
    void onCallBack(Device device, ICConstant.ICAddDeviceCallBackCode code);
}
