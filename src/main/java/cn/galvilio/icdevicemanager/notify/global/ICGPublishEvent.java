package cn.galvilio.icdevicemanager.notify.global;

import app.core.event.BusEvent;

/** A change every module hears: the user (or user list), memory warnings, Bluetooth on/off. */
public class ICGPublishEvent extends BusEvent {

    public enum ICGPublishEventType {
        ICGPublishEventTypeUpdateUserInfo, ICGPublishEventTypeUpdateUserInfoList, ICGPublishEventTypeMemoryWaring,
        ICGPublishEventTypeEnableBle, ICGPublishEventTypeDisableBle
    }

    public ICGPublishEventType type;
    public Object data;

    public static ICGPublishEvent create(ICGPublishEventType type, Object data) {
        ICGPublishEvent event = new ICGPublishEvent();
        event.type = type;
        event.data = data;
        return event;
    }
}
