/*
 * Holds one reading from a scale that weighs left and right separately: each side in g, kg, lb and
 * stones with pounds, its percent share, and the precision and division settings. Fields are
 * public, and clone copies the whole record.
 */
package app.model.measure;

/** A two-sided (left/right) weight reading and the balance between the sides. */
public class DualWeightData implements Cloneable {
    public int bodyType;
    public int deviceType;
    public int divisionLb;
    public boolean isStabilized;
    public int kgPrecision;
    public int kgScaleDivision;
    public int lbPrecision;
    public int lbScaleDivision;
    public double leftPercent;
    public int leftWeightG;
    public double leftWeightKg;
    public double leftWeightLb;
    /**
     * Whole stones; the remaining pounds for the same side are held in leftWeightStLb.
     */
    public int leftWeightSt;
    public double leftWeightStLb;
    public int maxAge;
    public int minHeight;
    public int mode;
    public int precision;
    public int precisionKg;
    public int precisionKgData;
    public int precisionLb;
    public int precisionLbData;
    public int precisionMax;
    public int precisionMin;
    public int precisionSt;
    public double rightPercent;
    public int rightWeightG;
    public double rightWeightKg;
    public double rightWeightLb;
    public int rightWeightSt;
    public double rightWeightStLb;
    public int state;
    public long timestamp;
    public boolean valid;

    @Override
    public DualWeightData clone() {
        try {
            // Every field is a primitive, so this shallow copy is complete and independent.
            return (DualWeightData) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
