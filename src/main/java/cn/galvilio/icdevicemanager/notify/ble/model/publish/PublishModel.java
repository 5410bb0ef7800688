package cn.galvilio.icdevicemanager.notify.ble.model.publish;

/** Base of the models a command to the BLE layer carries. */
public class PublishModel {
}
