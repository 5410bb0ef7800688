package app.model.measure;

/** A two-sided (left/right) weight reading and the balance between the sides. */
public class DualWeightData implements Cloneable {
    public int bodyType;
    public int deviceType;
    public int divisionLb;
    public int gramsLeft;
    public int gramsRight;
    public boolean isStabilized;
    public double kgLeft;
    public int kgPrecision;
    public double kgRight;
    public int kgScaleDivision;
    public double lbLeft;
    public int lbPrecision;
    public double lbRight;
    public int lbScaleDivision;
    public int leftGram;
    public double leftKg;
    public double leftLb;
    public double leftPercent;
    public int leftSt;
    public double leftStLb;
    public int leftWeightG;
    public double leftWeightKg;
    public double leftWeightLb;
    public int leftWeightSt;
    public double leftWeightStLb;
    public int maxAge;
    public int minHeight;
    public int mode;
    public double percentLeft;
    public double percentRight;
    public int precision;
    public int precisionKg;
    public int precisionKgData;
    public int precisionLb;
    public int precisionLbData;
    public int precisionMax;
    public int precisionMin;
    public int precisionSt;
    public int rightGram;
    public double rightKg;
    public double rightLb;
    public double rightPercent;
    public int rightSt;
    public double rightStLb;
    public int rightWeightG;
    public double rightWeightKg;
    public double rightWeightLb;
    public int rightWeightSt;
    public double rightWeightStLb;
    public double stLbLeft;
    public double stLbRight;
    public int stLeft;
    public int stRight;
    public boolean stabilized;
    public int state;
    public long time;
    public long timestamp;
    public boolean valid;
    public int weightG_L;
    public int weightG_R;
    public double weightKgL;
    public double weightKgR;
    public double weightLbL;
    public double weightLbR;
    public double weightStL;
    public double weightStLbL;
    public double weightStLbR;
    public double weightStR;

    @Override
    public DualWeightData clone() {
        try {
            return (DualWeightData) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
