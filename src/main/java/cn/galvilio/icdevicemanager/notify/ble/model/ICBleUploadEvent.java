/*
 * Carries one report from the BLE layer on the EventBus: the kind of report, the identifier of the
 * device it concerns, a payload model and an optional error. EventBus delivers by exact class, so
 * listeners register for this class and switch on type.
 */
package cn.galvilio.icdevicemanager.notify.ble.model;

import app.core.event.BusEvent;

/** What the BLE layer reports: adapter state, scan results, and the answers for one device. */
public class ICBleUploadEvent extends BusEvent {

    public enum ICBleUploadEventType {
        ICBleUploadEventTypeStateChanged, ICBleUploadEventTypeScanDevice, ICBleUploadEventTypeSearch,
        ICBleUploadEventTypeConnectChanged, ICBleUploadEventTypeDiscoverService,
        ICBleUploadEventTypeDiscoverCharacteristic, ICBleUploadEventTypeSetNotify,
        ICBleUploadEventTypeReadData, ICBleUploadEventTypeWriteData, ICBleUploadEventTypeReadRSSI
    }

    public ICBleUploadEventType type;
    public String identifier;
    /**
     * Untyped; which upload model it holds depends on type, so readers check type before casting.
     */
    public Object model;
    public Exception error;

    /**
     * Copies its arguments as given; any of them may be null.
     */
    public static ICBleUploadEvent create(ICBleUploadEventType type, String identifier, Object model, Exception error) {
        ICBleUploadEvent event = new ICBleUploadEvent();
        event.type = type;
        event.identifier = identifier;
        event.model = model;
        event.error = error;
        return event;
    }
}
