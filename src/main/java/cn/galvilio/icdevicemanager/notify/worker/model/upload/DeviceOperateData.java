package cn.galvilio.icdevicemanager.notify.worker.model.upload;

import cn.galvilio.icdevicemanager.model.other.AddDeviceCallback;
import cn.galvilio.icdevicemanager.model.other.ICConstant;
import cn.galvilio.icdevicemanager.model.other.RemoveDeviceCallback;

/** The result of adding or deleting one device, and the callback to hand it to. */
public class DeviceOperateData {
    public AddDeviceCallback addCallback;
    public ICConstant.ICAddDeviceCallBackCode addCode;
    public RemoveDeviceCallback removeCallback;
    public ICConstant.ICRemoveDeviceCallBackCode removeCode;
}
