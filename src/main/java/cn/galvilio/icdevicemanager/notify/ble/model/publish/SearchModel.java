package cn.galvilio.icdevicemanager.notify.ble.model.publish;

/** A search command: look for the device with this MAC address. */
public class SearchModel extends PublishModel {
    public String macAddr;
}
