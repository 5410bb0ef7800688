package cn.galvilio.icdevicemanager.notify.ble;

import app.core.event.BusEvent;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.PublishModel;

/** A command to the BLE layer (BleHandler) from a worker or the manager. */
public class ICBlePublishEvent extends BusEvent {

    public enum ICBlePublishEventType {
        ICBlePublishEventTypeStartScan, ICBlePublishEventTypeStopScan, ICBlePublishEventTypeSearch,
        ICBlePublishEventTypeStopSearch, ICBlePublishEventTypeConnect, ICBlePublishEventTypeDisconnect,
        ICBlePublishEventTypeDiscoverService, ICBlePublishEventTypeDiscoverCharacteristic,
        ICBlePublishEventTypeReadValue, ICBlePublishEventTypeWriteValue, ICBlePublishEventTypeSetNotify,
        ICBlePublishEventTypeReadRSSI, ICBlePublishEventTypePostAdv
    }

    public ICBlePublishEventType type;
    public String identifier;
    /** The command's model; a payload that is no PublishModel (raw advertising) is in data. */
    public PublishModel model;
    public Object data;

    public static ICBlePublishEvent create(ICBlePublishEventType type, String identifier, Object model) {
        ICBlePublishEvent event = new ICBlePublishEvent();
        event.type = type;
        event.identifier = identifier;
        if (model instanceof PublishModel) {
            event.model = (PublishModel) model;
        } else {
            event.data = model;
        }
        return event;
    }
}
