package cn.galvilio.icdevicemanager.notify.setting;

import app.core.SettingCallbacks;
import app.core.event.BusEvent;
import app.model.device.Device;
import cn.galvilio.icdevicemanager.model.other.ICConstant;

/** The answer to a setting: its event id, the result code and the device. */
public class SettingCallbackEvent extends BusEvent {
    public Integer eventId;
    public ICConstant.ICSettingCallBackCode code;
    public Device device;
    public SettingCallbacks.Callback callback;
}
