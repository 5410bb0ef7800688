package cn.galvilio.icdevicemanager.notify.ble.model.publish;

/** A read command: the service and characteristic to read. */
public class ReadValueModel extends PublishModel {
    public String serviceID;
    public String characteristicID;
}
