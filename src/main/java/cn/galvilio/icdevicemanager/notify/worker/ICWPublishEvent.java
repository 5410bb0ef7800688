/*
 * A request to the worker manager travels as one bus event, and create fills type, device and data
 * in a single call.
 */
package cn.galvilio.icdevicemanager.notify.worker;

import app.core.event.BusEvent;
import app.model.device.Device;

/** A request to the worker manager: add or delete devices. */
public class ICWPublishEvent extends BusEvent {

    public enum ICWPublishEventType {
        ICWPublishEventTypeAddDevices, ICWPublishEventTypeDeleteDevices, ICWPublishEventTypeAddOTADevices,
        ICWPublishEventTypeDeleteOTADevices
    }

    public ICWPublishEventType type;
    public Device device;
    /**
     * Untyped payload; the receiver must cast it to the model the type calls for, such as a
     * DeviceListModel.
     */
    public Object data;

    public static ICWPublishEvent create(ICWPublishEventType type, Device device, Object data) {
        ICWPublishEvent event = new ICWPublishEvent();
        event.type = type;
        event.device = device;
        event.data = data;
        return event;
    }
}
