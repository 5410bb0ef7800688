/*
 * Holds one weight reading that the scale stored offline, with its raw ADC and impedance values,
 * precision and unit settings, and an optional two-sided reading. All fields are public and set
 * directly.
 */
package app.model.measure;

/** A weight reading the scale stored while no phone was connected. */
public class HistoryRecord implements Cloneable {
    public double adc;
    public double adc0;
    public double adc1;
    public double adc2;
    public double adc3;
    public double adc4;
    /**
     * Sits beside the single adc0..adc4 fields; nothing in this class keeps the two in step.
     */
    public java.util.List<Double> adcList;
    public int algType;
    public cn.galvilio.icdevicemanager.model.other.ICConstant.ICBFAType bfaType;
    public DualWeightData dualWeightData;
    public int freqCount;
    public int heartRate;
    public int impProperty;
    public int kgScaleDivision;
    public int lbScaleDivision;
    public int pole;
    public int precisionKg;
    public int precisionLb;
    public int precisionLb2;
    public int resolution;
    public long time;
    public int unitType;
    public int version;
    public int weightG;
    public double weightKg;
    public double weightLb;
    public int weightSt;
    public double weightStLb;
    public int electrodeCount;
    public double impedance1;
    public double impedance2;
    public double impedance3;
    public double impedance4;
    public double impedance5;
    public java.util.List<Double> impedances;

    @Override
    public HistoryRecord clone() {
        try {
            // Shallow copy: adcList, impedances and dualWeightData remain the same objects in both
            // records, so replace them on the copy before changing them.
            return (HistoryRecord) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
