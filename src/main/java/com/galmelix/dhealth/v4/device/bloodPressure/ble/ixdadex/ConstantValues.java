/*
 * Shared string constants for the Bluetooth blood pressure code: message and broadcast action
 * names, bonded-device name markers, and GATT UUIDs.
 */
package com.galmelix.dhealth.v4.device.bloodPressure.ble.ixdadex;

public class ConstantValues {

    public final static String MESSAGE_POST_BLOOD_DATA = "message_post_blood_data";
    public final static String BLE_CONNECTTING = "bleConnectting";
    public final static String BLE_DISCONNECTED = "bleDisconnected";
    public final static String BLE_PAIR_SUCCESS = "blePairSuccess";
    public final static String BLE_PAIR_FAIL = "blePairFail";
    /**
     * BleUtil.isBindDrive matches these as substrings of the upper-cased bonded device name.
     */
    public final static String BLE_9200T = "BLESMART_00000116";
    public final static String BLE_U32J = "BLESMART_0000033A";
    /**
     * These are 128-bit forms of Bluetooth base UUIDs: 0x1805 Current Time Service, 0x1810 Blood
     * Pressure service, and 0x2A35 Blood Pressure Measurement characteristic.
     */
    public final static String TIME_SERVICE = "00001805-0000-1000-8000-00805f9b34fb";
    public final static String HPB_SERVICE = "00001810-0000-1000-8000-00805f9b34fb";
    public final static String HPB_CHARACTER = "00002A35-0000-1000-8000-00805f9b34fb";


    /******** broadcast *******/
    public static final String BPM_DATA_RECV = "bpmDataRecv";
    /**
     * Action names for broadcasts that carry received bpf data, battery level, connection state,
     * time data and advertised devices.
     */
    public static final String BPF_DATA_RECV = "bpfDataRecv";
    public static final String BATTERY_DATA_RECV = "batteryDataRecv";
    public static final String BLE_CONNECTION_STATE_RECV = "bleConnectionStateRecv";
    public static final String CTS_DATA_RECV = "ctSDataRecv";
    public static final String BLE_ADV_CATCH_DEVICE = "bleAdvCatchDevice";
}
