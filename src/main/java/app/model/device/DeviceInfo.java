/*
 * Holds what a scale reports about itself as public fields that callers set and read directly:
 * identity strings, firmware and hardware revisions, algorithm types, division and impedance
 * settings, and support and function flags. clone gives an independent copy.
 */
package app.model.device;

import cn.galvilio.icdevicemanager.model.other.ICConstant;

/** What a scale reports about itself: identity, firmware, and what it supports. */
public class DeviceInfo implements Cloneable {
    public String mac;
    public String modelNumber;
    public String serialNumber;
    public String systemId;
    public String manufacturerName;
    public String firmwareRevision;
    public String hardwareRevision;
    public String softwareRevision;
    /**
     * Defaults to the Unknown constant, whereas bfaType2 starts as null.
     */
    public ICConstant.ICBFAType bfaType = ICConstant.ICBFAType.ICBFATypeUnknown;
    public ICConstant.ICBFAType bfaType2;
    public int calcType;
    public int pole;
    public int kgDivision;
    public int lbDivision;
    public int impProperty;
    public int impCount;
    public int impPrecision;
    public int freqCount;
    public int batteryType;
    public int userCountMax;
    public boolean supportPole;
    public boolean supportUserInfo;
    public boolean supportHr;
    public boolean supportOTA;
    public boolean supportOffline;
    public boolean supportGravity;
    public boolean supportBalance;
    public boolean funOpenImp;
    public boolean funOpenHr;
    public boolean funOpenGravity;
    public boolean funOpenBalance;
    public boolean unitSupportKg;
    public boolean unitSupportLb;
    public boolean unitSupportSt;
    public boolean unitSupportJin;

    @Override
    public DeviceInfo clone() {
        try {
            // A field-by-field copy; every field is a primitive, an immutable String or an enum
            // constant, so the copy shares no mutable object with the original.
            return (DeviceInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            // DeviceInfo implements Cloneable, so Object.clone cannot throw here; the
            // AssertionError marks the branch as unreachable.
            throw new AssertionError(e);
        }
    }
}
