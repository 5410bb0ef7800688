package app.ble;

/**
 * Address and name of the device a controller is connected to.
 */
public class BleDeviceInfo {
    public String deviceAddress;
    public String deviceName;
}
