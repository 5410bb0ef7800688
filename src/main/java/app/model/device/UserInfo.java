/*
 * Describes the measured user with a full set of defaults, so a new instance already stands for a
 * 24-year-old male, 172 cm and 60 kg, using the WLA01 algorithm and shown in kg and cm. Callers
 * change the public fields directly and copy the object with clone.
 */
package app.model.device;

import com.galvilio.icbodyfatalgorithms.ICBodyFatAlgorithmsPeopleType;

import cn.galvilio.icdevicemanager.model.other.ICConstant;

/** The user a scale measures: body data the algorithm needs, and the units and modes the devices show. */
public class UserInfo implements Cloneable {
    /**
     * Starts at 1, not 0.
     */
    public int userIndex = 1;
    public int age = 24;
    public int height = 172;
    public double weight = 60.0;
    public double targetWeight = 50.0;
    public int weightType;
    public ICConstant.ICSexType sex = ICConstant.ICSexType.ICSexTypeMale;
    public ICConstant.ICBFAType bfaType = ICConstant.ICBFAType.ICBFATypeWLA01;
    public ICBodyFatAlgorithmsPeopleType peopleType = ICBodyFatAlgorithmsPeopleType.ICBodyFatAlgorithmsPeopleTypeNormal;
    public ICConstant.ICWeightUnit weightUnit = ICConstant.ICWeightUnit.ICWeightUnitKg;
    public ICConstant.ICRulerUnit rulerUnit = ICConstant.ICRulerUnit.ICRulerUnitCM;
    public ICConstant.ICRulerMeasureMode rulerMode = ICConstant.ICRulerMeasureMode.ICRulerMeasureModeLength;
    public ICConstant.ICKitchenScaleUnit kitchenUnit = ICConstant.ICKitchenScaleUnit.ICKitchenScaleUnitG;
    /**
     * All four function switches default to on.
     */
    public boolean funOpenImp = true;
    public boolean funOpenHr = true;
    public boolean funOpenGravity = true;
    public boolean funOpenBalance = true;

    @Override
    public UserInfo clone() {
        try {
            // A shallow field copy; every field is a primitive or an enum constant, so editing the
            // copy never changes the original.
            return (UserInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        // Lists only the fields that identify the user and the algorithm; target weight, people
        // type, the non-weight units and the function switches are left out.
        return "UserInfo{index=" + userIndex + ", age=" + age + ", height=" + height + ", weight=" + weight
                + ", sex=" + sex + ", bfaType=" + bfaType + ", unit=" + weightUnit + "}";
    }
}
