/* Stand-in for the body-fat scale vendor SDK (not served; a device is not rebuilt): the public API the app calls, under the names it imports. */
package b.a.a;

import b.a.a.g.b.a_2;
import cn.galvilio.icdevicemanager.model.other.ICConstant;

/** The scale manager's delegate. */
public interface b_2 {
    void onInitFinish(boolean success);
    void onBleState(ICConstant.ICBleState bleState);
    void onReceiveDebugData(a_2 device, int type, Object obj);
    void onReceiveRulerHistoryData(a_2 device, b.a.a.g.a.c_2 rulerData);
    void onReceiveRulerMeasureModeChanged(a_2 device, ICConstant.ICRulerMeasureMode mode);
    void onReceiveRulerData(a_2 device, b.a.a.g.a.c_2 rulerData);
    void onReceiveKitchenScaleUnitChanged(a_2 device, ICConstant.ICKitchenScaleUnit unit);
    void onReceiveHistorySkipData(a_2 device, b.a.a.g.a.d_2 skipData);
    void onReceiveKitchenScaleData(a_2 device, b.a.a.g.a.b_2 data);
    void onReceiveSkipBattery(a_2 device, int battery);
    void onReceiveWeightCenterData(a_2 device, b.a.a.g.a.f_2 data);
    void onReceiveCoordData(a_2 device, b.a.a.g.a.a_2 data);
    void onReceiveSkipData(a_2 device, b.a.a.g.a.d_2 skipData);
    void onReceiveWeightUnitChanged(a_2 device, ICConstant.ICWeightUnit unit);
    void onReceiveMeasureStepData(a_2 device, ICConstant.ICMeasureStep step, Object data);
    void onReceiveDeviceInfo(a_2 device, b.a.a.g.b.b_2 deviceInfo);
    void onReceiveRulerUnitChanged(a_2 device, ICConstant.ICRulerUnit unit);
    void onDeviceConnectionChanged(a_2 device, ICConstant.ICDeviceConnectState state);
    void onReceiveWeightData(a_2 device, b.a.a.g.a.g_2 data);
    void onReceiveWeightHistoryData(a_2 device, b.a.a.g.a.i data);
    void onReceiveUpgradePercent(a_2 device, ICConstant.ICUpgradeStatus status, int percent);
}
