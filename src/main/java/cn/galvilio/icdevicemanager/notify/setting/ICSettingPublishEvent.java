/*
 * Carries one device setting over the event bus as plain public fields with no factory, so the
 * sender fills each field directly. code picks the setting and model holds its value as an untyped
 * Object, which the receiver must cast by code. eventId and callback recur on
 * SettingCallbackEvent, so an answer can carry them back.
 */
package cn.galvilio.icdevicemanager.notify.setting;

import app.core.SettingCallbacks;
import app.core.event.BusEvent;
import app.model.device.Device;

/** A setting for one device (its unit, the user, a ruler's mode, …), answered by SettingCallbackEvent. */
public class ICSettingPublishEvent extends BusEvent {

    public enum ICSettingPublishCode {
        ICSettingPublishCodeSetUserInfo, ICSettingPublishCodeSetScaleUnit, ICSettingPublishCodeSetRulerUnit,
        ICSettingPublishCodeSetRulerMode, ICSettingPublishCodeSetRulerBodyPartsType,
        ICSettingPublishCodeSetKitchenScaleUnit, ICSettingPublishCodeSetKitchenScaleWeight,
        ICSettingPublishCodeSetKitchenScaleTareWeight, ICSettingPublishCodeSetKitchenScalePowerOff,
        ICSettingPublishCodeSetKitchenScaleCMD, ICSettingPublishCodeSetSkipMode, ICSettingPublishCodeSetSkipStop
    }

    /**
     * A boxed Integer, so it stays null if the sender never sets it.
     */
    public Integer eventId;
    public ICSettingPublishCode code;
    public Device device;
    public Object model;
    public SettingCallbacks.Callback callback;
}
