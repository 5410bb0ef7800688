/*
 * Holds one blood pressure reading: diastolic, systolic, pulse, measure time, device address and a
 * history flag. Each has a plain accessor, and convert2UploadData copies the reading into a
 * MeasureData upload record. Unset fields stay 0, null or false, and those defaults go into the
 * record unchanged.
 */
package com.galmelix.dhealth.v4.device.bloodPressure.entity;

import android.text.TextUtils;

public class BioResult {

    private int diastolic; // 舒张压
    private int systolic; // 收缩压
    private int pulse; // 脉搏
    /**
     * Copied as is into the upload record's create time. No format is checked here.
     */
    private String measureTime;
    /**
     * A null or empty address leaves the upload record's device id unset.
     */
    private String address;
    private boolean history;

    @Override
    public String toString() {
        return "BioResult{" +
                "diastolic=" + diastolic +
                ", systolic=" + systolic +
                ", pulse=" + pulse +
                ", measureTime='" + measureTime + '\'' +
                ", address='" + address + '\'' +
                ", history=" + history +
                '}';
    }

    public int getDiastolic() {
        return diastolic;
    }

    public void setDiastolic(int diastolic) {
        this.diastolic = diastolic;
    }

    public int getSystolic() {
        return systolic;
    }

    public void setSystolic(int systolic) {
        this.systolic = systolic;
    }

    public int getPulse() {
        return pulse;
    }

    public void setPulse(int pulse) {
        this.pulse = pulse;
    }

    public String getMeasureTime() {
        return measureTime;
    }

    public void setMeasureTime(String measureTime) {
        this.measureTime = measureTime;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public boolean isHistory() {
        return history;
    }

    public void setHistory(boolean history) {
        this.history = history;
    }

    /**
     * Maps the reading to an upload record; isHistory is 1 for a stored record, 0 for a live one.
     */
    public MeasureData convert2UploadData() {
        MeasureData measureData = new MeasureData();
        measureData.setBPD(diastolic);
        measureData.setBPS(systolic);
        measureData.setPulseRate(pulse);
        // Every converted reading gets the same fixed source and device number, whatever its
        // address.
        measureData.setSource(2);
        measureData.setCreateTime(measureTime);
        measureData.setDeviceNo("XYJ-3");
        // TextUtils.isEmpty is true for both null and "", so setDeviceId runs only for a non-empty
        // address.
        if (!TextUtils.isEmpty(address)) {
            measureData.setDeviceId(address);
        }
        measureData.setIsHistory(history ? 1 : 0);
        return measureData;
    }

}
