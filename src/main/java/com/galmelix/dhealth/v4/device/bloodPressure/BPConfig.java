/*
 * Shared constants for the blood-pressure feature, grouped in nested interfaces: integer device
 * codes with display names, one event action string, a chained sequence of integer connection and
 * measurement states, and string codes for a reading's value state.
 */
package com.galmelix.dhealth.v4.device.bloodPressure;

public class BPConfig {

    public interface Device {
        int CODE_NONE = 0; //未添加
        int CODE_MAIBOBO = 1; //脉搏波
        int CODE_IXDADEX = 2; //欧姆龙
        int CODE_BIOLAND = 3;

        String NAME_MAIBOBO = "脉搏波电子血压计";
        String NAME_IXDADEX = "欧姆龙电子血压计";
        String NAME_BIOLAND = "示例臂式电子血压计";
    }

    public interface EventAction {
        String DEVICE_CHANGED = "ACTION_DEVICE_CHANGED";
    }

    /**
     * Each state is one more than the one before, so STATE_BLE_OFF is 1 and
     * STATE_DATA_SYNCHRONIZED is 12; inserting a state in the middle shifts every later value.
     */
    public interface State {
        /* 未开启蓝牙 */
        int STATE_BLE_OFF = 1;
        /* 已开启蓝牙 */
        int STATE_BLE_ON = STATE_BLE_OFF + 1;
        /* 扫描中 */
        int STATE_SEARCHING = STATE_BLE_ON + 1;
        /* 未发现设备 */
        int STATE_NONE_DEVICE = STATE_SEARCHING + 1;
        /* 已发现设备 */
        int STATE_DEVICE_FOUND = STATE_NONE_DEVICE + 1;
        /* 已连接 */
        int STATE_CONNECTED = STATE_DEVICE_FOUND + 1;
        /* 连接失败 */
        int STATE_CONNECT_FAIL = STATE_CONNECTED + 1;
        /* 电量不足 */
        int STATE_LOW_POWER = STATE_CONNECT_FAIL + 1;
        /* 测量数据中 */
        int STATE_MEASURING = STATE_LOW_POWER + 1;
        /* 测量失败/中断 */
        int STATE_MEASURE_FAIL = STATE_MEASURING + 1;
        /* 正在同步数据 */
        int STATE_DATA_SYNCHRONIZING = STATE_MEASURE_FAIL + 1;
        /* 数据已同步 */
        int STATE_DATA_SYNCHRONIZED = STATE_DATA_SYNCHRONIZING + 1;
    }

    /**
     * These codes are strings, not ints, so compare them with equals; "3" is not among them.
     */
    public interface ValueState {
        String STATE_NONE = "-1";
        String STATE_NORMAL = "0";
        String STATE_HIGH = "1";
        String STATE_NORMAL_HIGH = "2";
        String STATE_LOW = "4";
    }

}
