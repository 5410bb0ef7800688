package cn.galvilio.icdevicemanager.notify.ble.model.publish;

/** A notify command: switch a characteristic's notifications on or off. */
public class SetNotifyModel extends PublishModel {
    public boolean enable;
    public String serviceID;
    public String characteristicID;
}
