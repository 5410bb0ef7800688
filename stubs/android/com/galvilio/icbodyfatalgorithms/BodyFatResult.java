/* Stand-in for the scale vendor's body-fat algorithm library (a binary no registry serves): its result. */
package com.galvilio.icbodyfatalgorithms;

/** Body composition computed from one measurement; masses in kg, rates in percent of the weight. */
public class BodyFatResult {
    public double bodyWeight;
    public int height;
    public int sex;
    public int sexValue;
    public double impedance;
    public double bmi;
    public double fatMassRate;
    public double fatMass;
    public double leanMass;
    public double waterRate;
    public double bodyWater;
    public double muscleMass;
    public double muscleRate;
    public double skeletalMuscle;
    public double boneMass;
    public double proteinRate;
    public double bmr;
    public double visceralFat;
    public int visceralLevel;
    public double subcutaneousFat;
    public double idealWeight;
    public int bodyAge;
    public int bodyScore;
    public int bodyType;
    public double upperLimb;
    public double lowerLimb;
    public int segmentCount;
    public double leftArm;
    public double rightArm;
    public double leftLeg;
    public double rightLeg;
    public double trunk;
    public double leftArmImp;
    public double rightArmImp;
    public double leftLegImp;
    public double rightLegImp;
    public double trunkImp;
}
