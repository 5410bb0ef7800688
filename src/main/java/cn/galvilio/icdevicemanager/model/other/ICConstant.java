/*
 * Collects the scale SDK's enumerations in one holder class. Each enum's getValue returns its
 * declaration position, so the order of the constants is the numbering that callers rely on. Many
 * of the enums also add a static valueOf(int) that maps a number back through the shared pick
 * helper, which returns a per-enum fallback for any number outside the range.
 */
package cn.galvilio.icdevicemanager.model.other;

/**
 * The scale SDK's constants, written from their users: each enum holds the values the SDK and the
 * app name; getValue() is the value's number (its position), valueOf(int) the reverse.
 */
public class ICConstant {

    public enum ICBleState {
        ICBleStateUnknown, ICBleStateUnsupported, ICBleStatePoweredOff, ICBleStatePoweredOn;
        /**
         * Position-based: Unknown 0, Unsupported 1, PoweredOff 2, PoweredOn 3; this enum has no
         * valueOf(int), so its numbers are only produced, never read back.
         */
        public int getValue() { return ordinal(); }
    }

    public enum ICDeviceConnectState {
        ICDeviceConnectStateConnected, ICDeviceConnectStateDisconnected;
        public int getValue() { return ordinal(); }
    }

    public enum ICDeviceType {
        ICDeviceTypeUnKnown, ICDeviceTypeWeightScale, ICDeviceTypeFatScale, ICDeviceTypeFatScaleWithTemperature,
        ICDeviceTypeKitchenScale, ICDeviceTypeRuler, ICDeviceTypeBalance, ICDeviceTypeSkip;
        public int getValue() { return ordinal(); }
        /**
         * Overloads rather than replaces the built-in valueOf(String); valueOf(1) gives
         * WeightScale, while valueOf(8) or any negative number gives UnKnown.
         */
        public static ICDeviceType valueOf(int value) { return pick(values(), value, ICDeviceTypeUnKnown); }
    }

    public enum ICDeviceSubType {
        ICDeviceSubTypeDefault, ICDeviceSubTypeEightElectrode, ICDeviceSubTypeHeight, ICDeviceSubTypeEightElectrode2;
        public int getValue() { return ordinal(); }
        public static ICDeviceSubType valueOf(int value) { return pick(values(), value, ICDeviceSubTypeDefault); }
    }

    public enum ICDeviceCommunicationType {
        ICDeviceCommunicationTypeUnknown, ICDeviceCommunicationTypeConnect, ICDeviceCommunicationTypeBroadcast;
        public int getValue() { return ordinal(); }
        public static ICDeviceCommunicationType valueOf(int value) {
            return pick(values(), value, ICDeviceCommunicationTypeUnknown);
        }
    }

    /**
     * Success is 0 and the failure reasons follow in order; inserting a constant shifts the
     * numbers of every constant after it.
     */
    public enum ICAddDeviceCallBackCode {
        ICAddDeviceCallBackCodeSuccess, ICAddDeviceCallBackCodeFailedAndSDKNotInit,
        ICAddDeviceCallBackCodeFailedAndExist, ICAddDeviceCallBackCodeFailedAndDeviceParamError;
        public int getValue() { return ordinal(); }
    }

    public enum ICRemoveDeviceCallBackCode {
        ICRemoveDeviceCallBackCodeSuccess, ICRemoveDeviceCallBackCodeFailedAndSDKNotInit,
        ICRemoveDeviceCallBackCodeFailedAndNotExist, ICRemoveDeviceCallBackCodeFailedAndDeviceParamError;
        public int getValue() { return ordinal(); }
    }

    public enum ICSettingCallBackCode {
        ICSettingCallBackCodeSuccess, ICSettingCallBackCodeFailed, ICSettingCallBackCodeDeviceNotFound,
        ICSettingCallBackCodeFunctionIsNotSupport;
        public int getValue() { return ordinal(); }
    }

    public enum ICSexType {
        ICSexTypeUnknown, ICSexTypeMale, ICSexTypeFemal;
        public int getValue() { return ordinal(); }
        /**
         * Maps 1 to Male, 2 to the female constant, and 0 or any other number to Unknown.
         */
        public static ICSexType valueOf(int value) { return pick(values(), value, ICSexTypeUnknown); }
    }

    public enum ICWeightUnit {
        ICWeightUnitKg, ICWeightUnitLb, ICWeightUnitSt, ICWeightUnitJin;
        public int getValue() { return ordinal(); }
        /**
         * Out-of-range numbers fall back to kg: valueOf(2) gives ICWeightUnitSt, while valueOf(4)
         * gives ICWeightUnitKg.
         */
        public static ICWeightUnit valueOf(int value) { return pick(values(), value, ICWeightUnitKg); }
    }

    public enum ICKitchenScaleUnit {
        ICKitchenScaleUnitG, ICKitchenScaleUnitMl, ICKitchenScaleUnitLb, ICKitchenScaleUnitOz;
        public int getValue() { return ordinal(); }
        public static ICKitchenScaleUnit valueOf(int value) { return pick(values(), value, ICKitchenScaleUnitG); }
    }

    public enum ICKitchenScaleNutritionFactType {
        ICKitchenScaleNutritionFactTypeCalorie, ICKitchenScaleNutritionFactTypeProtein,
        ICKitchenScaleNutritionFactTypeFat, ICKitchenScaleNutritionFactTypeSugar;
        public int getValue() { return ordinal(); }
    }

    public enum ICRulerUnit {
        ICRulerUnitCM, ICRulerUnitInch;
        public int getValue() { return ordinal(); }
        public static ICRulerUnit valueOf(int value) { return pick(values(), value, ICRulerUnitCM); }
    }

    public enum ICRulerMeasureMode {
        ICRulerMeasureModeLength, ICRulerMeasureModeGirth;
        public int getValue() { return ordinal(); }
        public static ICRulerMeasureMode valueOf(int value) { return pick(values(), value, ICRulerMeasureModeLength); }
    }

    public enum ICRulerBodyPartsType {
        ICRulerPartsTypeShoulder, ICRulerPartsTypeBicep, ICRulerPartsTypeChest, ICRulerPartsTypeWaist,
        ICRulerPartsTypeHip, ICRulerPartsTypeThigh, ICRulerPartsTypeCalf;
        public int getValue() { return ordinal(); }
        /**
         * Parts are numbered 0..6; an unknown number becomes Shoulder, and that result looks the
         * same as a real 0.
         */
        public static ICRulerBodyPartsType valueOf(int value) { return pick(values(), value, ICRulerPartsTypeShoulder); }
    }

    public enum ICMeasureStep {
        ICMeasureStepMeasureWeightData, ICMeasureStepMeasureCenterData, ICMeasureStepAdcStart,
        ICMeasureStepAdcResult, ICMeasureStepHrStart, ICMeasureStepHrResult, ICMeasureStepMeasureOver;
        public int getValue() { return ordinal(); }
    }

    public enum ICUpgradeStatus {
        ICUpgradeStatusUpgrading, ICUpgradeStatusSuccess, ICUpgradeStatusFail, ICUpgradeStatusFailFileInvalid;
        public int getValue() { return ordinal(); }
    }

    public enum ICBFAType {
        ICBFATypeUnknown, ICBFATypeWLA01;
        public int getValue() { return ordinal(); }
        /**
         * Knows only Unknown (0) and WLA01 (1); any other number becomes Unknown.
         */
        public static ICBFAType valueOf(int value) { return pick(values(), value, ICBFATypeUnknown); }
    }

    public enum ICSkipMode {
        ICSkipModeFreedom, ICSkipModeTiming, ICSkipModeCount;
        public int getValue() { return ordinal(); }
        public static ICSkipMode valueOf(int value) { return pick(values(), value, ICSkipModeFreedom); }
    }

    private static <T> T pick(T[] values, int value, T fallback) {
        // Returns values[value] when 0 <= value < length and the fallback otherwise, so the lookup
        // never goes out of bounds; for example, with four values, 3 picks the last one and 4 or
        // -1 picks the fallback.
        return value >= 0 && value < values.length ? values[value] : fallback;
    }
}
