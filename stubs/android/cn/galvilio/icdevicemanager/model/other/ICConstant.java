/* Stand-in for the body-fat scale vendor SDK (not served; a device is not rebuilt): the public API the app calls, under the names it imports. */
package cn.galvilio.icdevicemanager.model.other;

public class ICConstant {
    public enum ICBleState { ICBleStateUnknown, ICBleStatePoweredOff, ICBleStatePoweredOn }
    public enum ICDeviceConnectState { ICDeviceConnectStateConnected, ICDeviceConnectStateDisconnected }
    public enum ICKitchenScaleUnit { ICKitchenScaleUnitG, ICKitchenScaleUnitOz }
    public enum ICRulerUnit { ICRulerUnitCM, ICRulerUnitInch }
    public enum ICSexType { ICSexTypeUnknown, ICSexTypeMale, ICSexTypeFemal }
    public enum ICWeightUnit { ICWeightUnitKg, ICWeightUnitLb }
    public enum ICMeasureStep { ICMeasureStepMeasureWeightData, ICMeasureStepMeasureOver }
    public enum ICRulerMeasureMode { ICRulerMeasureModeLength, ICRulerMeasureModeGirth }
    public enum ICUpgradeStatus { ICUpgradeStatusSuccess, ICUpgradeStatusFail }
    public enum ICBFAType { ICBFATypeStandard }
}
