package cn.galvilio.icdevicemanager.notify.ble.model.publish;

/** A write command: the bytes, the service and characteristic, the write type and a delay (ms) before it. */
public class ICBlePWriteDataModel extends PublishModel {

    public enum ICBlePWriteDataType {
        ICBlePWriteDataTypeWriteWithResponse, ICBlePWriteDataTypeWriteWithoutResponse
    }

    public byte[] data;
    public String serviceID;
    public String characteristicID;
    public ICBlePWriteDataType writeType;
    public int delay;
}
