/*
 * Reports from workers reach listeners as one bus event type. create fills every field in a single
 * call, and type tells the listener how to read the untyped data, which can be a model such as
 * MeasureStepData or DeviceOperateData.
 */
package cn.galvilio.icdevicemanager.notify.worker;

import app.core.event.BusEvent;
import app.model.device.Device;

/** What a worker (or the worker manager) reports about a device: connection, readings, results. */
public class ICWUploadEvent extends BusEvent {

    public enum ICWUploadEventType {
        ICWUploadEventTypeConnected, ICWUploadEventTypeDisConnected, ICWUploadEventTypeUploadData,
        ICWUploadEventTypeUploadDataEx, ICWUploadEventTypeUploadHistoryData, ICWUploadEventTypeUploadDeviceInfo,
        ICWUploadEventTypeDeviceOperate, ICWUploadEventTypeWorkerOver, ICWUploadEventTypeReConnect
    }

    public ICWUploadEventType type;
    public Device device;
    public String identifier;
    public Object data;
    /**
     * Null when the report carries no failure; create stores whatever it is given.
     */
    public Exception error;

    public static ICWUploadEvent create(ICWUploadEventType type, Device device, String identifier, Object data,
                                        Exception error) {
        ICWUploadEvent event = new ICWUploadEvent();
        event.type = type;
        event.device = device;
        event.identifier = identifier;
        event.data = data;
        event.error = error;
        return event;
    }
}
