/*
 * Worker subclass whose write path publishes the same write-value event as BaseWorker but without
 * logging the payload. It adds a variant that also sets a delay on the write model. Both build an
 * ICBlePWriteDataModel from service, characteristic, data and write type and post it under this
 * worker's identifier, so results still arrive through onDataWritten.
 */
package cn.galvilio.icdevicemanager.manager.worker.base;

import cn.galvilio.icdevicemanager.notify.ble.ICBlePublishEvent;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePWriteDataModel;

public class WriteWorker extends BaseWorker {

    @Override
    public void writeData(byte[] data, String service, String characteristic, ICBlePWriteDataModel.ICBlePWriteDataType type) {

        ICBlePWriteDataModel model = new ICBlePWriteDataModel();
        model.serviceID = service;
        model.characteristicID = characteristic;
        model.data = data;
        model.writeType = type;
        publishBleEvent(ICBlePublishEvent.ICBlePublishEventType.ICBlePublishEventTypeWriteValue,
                model);
    }

    /**
     * Identical to writeData except that time is stored in the model's delay field.
     */
    public void writeDataWithTime(byte[] data, String service, String characteristic,
                                  ICBlePWriteDataModel.ICBlePWriteDataType type, int time) {
        ICBlePWriteDataModel model = new ICBlePWriteDataModel();
        model.serviceID = service;
        model.characteristicID = characteristic;
        model.data = data;
        model.writeType = type;
        model.delay = time;
        publishBleEvent(ICBlePublishEvent.ICBlePublishEventType.ICBlePublishEventTypeWriteValue,
                model);
    }
}
