/* Stand-in for the pulse-wave blood-pressure meter SDK (iknet Bluetooth library; a vendor device SDK, not served and not rebuilt): the members the app calls. */
package com.galmelix.dhealth.v4.device.bloodPressure.ble.iknetbluetoothlibrary;

/** One reading: systolic, diastolic, heart rate and the meter's id. */
public class MeasurementResult implements java.io.Serializable {
    private final int checkShrink;
    private final int checkDiastole;
    private final int checkHeartRate;
    private final String equipPid;

    public MeasurementResult(int checkShrink, int checkDiastole, int checkHeartRate, String equipPid) {
        this.checkShrink = checkShrink;
        this.checkDiastole = checkDiastole;
        this.checkHeartRate = checkHeartRate;
        this.equipPid = equipPid;
    }

    public int getCheckShrink() { return checkShrink; }
    public int getCheckDiastole() { return checkDiastole; }
    public int getCheckHeartRate() { return checkHeartRate; }
    public String getEquipPid() { return equipPid; }
}
