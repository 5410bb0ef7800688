/*
 * Mutable record of one BLE device: its Android device and GATT handles, address, name and
 * identifiers, signal, services, type enums, timeout, MTU and connection state. It has public
 * fields and no logic, so whoever fills it keeps the fields consistent.
 */
package cn.galvilio.icdevicemanager.manager.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

import cn.galvilio.icdevicemanager.model.other.ICConstant;

import java.util.List;

public class BleDeviceInfo {
    public BluetoothDevice device;
    public String macAddr;
    public int subType;
    public int deviceSubType;
    public long lastConnectTime;
    public String name;
    public String identifier;
    public String deviceId;
    public int signal;
    public List<String> services;
    public ICConstant.ICDeviceCommunicationType communicationType;
    public ICConstant.ICDeviceType deviceType;
    public int timeout;
    public int mtu;
    public ICConstant.ICDeviceConnectState connectState;
    public BluetoothGatt gatt;
}
