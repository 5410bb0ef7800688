/*
 * A plain holder of body-composition results; every field is public, starts at 0, and is filled
 * and read directly, with no checks or derived values.
 */
package app.model.measure;

/**
 * Further body-composition values a scale may report with a BodyFatData.
 */
public class BodyFatExtraData {
    public double bmi;
    public int bodyAge;
    public int bodyScore;
    public int bodyType;
    public double bodyWater;
    public double boneMass;
    public double fatMass;
    public double idealWeight;
    public double impedance;
    public double leanMass;
    public double lowerLimb;
    public double muscleMass;
    public double muscleRate;
    public double proteinRate;
    /**
     * Kept as a plain int, unlike UserInfo's ICSexType.
     */
    public int sex;
    public double skeletalMuscle;
    public double subcutaneousFat;
    public double upperLimb;
    public double visceralFat;
    public int visceralLevel;
}
