/*
 * Defines the callbacks through which the device layer reports back: setup completion and
 * Bluetooth state, device info and connection changes, measurement, history and unit-change data
 * for several kinds of device, upgrade progress and debug data. Every method except onInitFinish
 * and onBleState names the Device the event came from, so one listener can serve several devices.
 * The interface itself fixes no order of calls.
 */
package app.core;

import app.model.device.Device;
import app.model.device.DeviceInfo;
import app.model.measure.DualWeightData;
import app.model.measure.BodyFatData;
import app.model.measure.HistoryRecord;
import app.model.measure.KitchenScaleData;
import app.model.measure.CoordData;
import app.model.measure.RulerData;
import app.model.measure.SkipConfig;

import cn.galvilio.icdevicemanager.model.other.ICConstant;

/**
 * All 21 methods are abstract, so an implementer must provide each one, even if empty.
 * onReceiveMeasureStepData and onReceiveDebugData pass their payload as Object, so it must be
 * type-checked before casting. onReceiveSkipData and onReceiveHistorySkipData both carry a
 * SkipConfig and differ only in which method is called.
 */
public interface DeviceListener {

    /**
     * 初始化完成
     */
    void onInitFinish(boolean success);

    /**
     * 蓝牙状态改变
     */
    void onBleState(ICConstant.ICBleState state);

    /**
     * 收到设备信息
     */
    void onReceiveDeviceInfo(Device device, DeviceInfo deviceInfo);

    /**
     * 连接状态改变
     */
    void onDeviceConnectionChanged(Device device, ICConstant.ICDeviceConnectState state);

    /**
     * 收到体重测量数据
     */
    void onReceiveWeightData(Device device, BodyFatData data);

    /**
     * 收到体重测量过程数据
     */
    void onReceiveMeasureStepData(Device device, ICConstant.ICMeasureStep mode, Object data);

    /**
     * 收到体重中心数据
     */
    void onReceiveWeightCenterData(Device device, DualWeightData data);

    /**
     * 收到厨房秤数据
     */
    void onReceiveKitchenScaleData(Device device, KitchenScaleData data);

    /**
     * 收到体重历史数据
     */
    void onReceiveWeightHistoryData(Device device, HistoryRecord data);

    /**
     * 收到体重单位改变数据
     */
    void onReceiveWeightUnitChanged(Device device, ICConstant.ICWeightUnit unit);

    /**
     * 收到厨房秤单位改变数据
     */
    void onReceiveKitchenScaleUnitChanged(Device device, ICConstant.ICKitchenScaleUnit unit);

    /**
     * 收到卷尺体测量数据
     */
    void onReceiveRulerData(Device device, RulerData data);

    /**
     * 收到卷尺测量模式改变数据
     *
     * @param mode 卷尺测量模式
     */
    void onReceiveRulerMeasureModeChanged(Device device, ICConstant.ICRulerMeasureMode mode);

    /**
     * 收到卷尺单位改变
     *
     * @param unit 卷尺单位
     */
    void onReceiveRulerUnitChanged(Device device, ICConstant.ICRulerUnit unit);

    /**
     * 收到卷尺历史数据
     */
    void onReceiveRulerHistoryData(Device device, RulerData data);

    /**
     * 收到电池电量
     */
    void onReceiveSkipBattery(Device device, int battery);

    /**
     * 收到测量数据
     */
    void onReceiveSkipData(Device device, SkipConfig data);

    /**
     * 收到测量数据
     */
    void onReceiveHistorySkipData(Device device, SkipConfig data);

    /**
     * 收到坐标点数据
     */
    void onReceiveCoordData(Device device, CoordData data);

    /**
     * 收到升级进度
     */
    void onReceiveUpgradePercent(Device device, ICConstant.ICUpgradeStatus status, int percent);

    /**
     * 收到调试数据
     */
    void onReceiveDebugData(Device device, int type, Object data);
}
