/*
 * Carries one reading tied to an id, a device number and a creation time. It holds WT and PBF
 * values and, for each of them, an int flag and a difference value. All fields are private and
 * reached only through getters and setters that store and return values with no checks or derived
 * logic.
 */
package com.galmelix.dhealth.v4.device.bodyfatscale.entity;

public class WeightData {

    private String id;

    private String deviceNo;

    private String createTime;

    /**
     * WT, PBF and both diff fields are primitive doubles, so a fresh instance holds 0.0 for each
     * of them rather than null.
     */
    private double WT;

    private double PBF;

    /**
     * The IsUp flags are plain ints with no range check here; any value is accepted, and an unset
     * instance reports 0.
     */
    private int wtIsUp;

    private int pbfIsUp;

    /**
     * The diff values are stored exactly as set and are not computed from WT or PBF anywhere in
     * this class.
     */
    private double wtDiff;

    private double pbfDiff;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public double getWT() {
        return WT;
    }

    public void setWT(double WT) {
        this.WT = WT;
    }

    public double getPBF() {
        return PBF;
    }

    public void setPBF(double PBF) {
        this.PBF = PBF;
    }

    public int getWtIsUp() {
        return wtIsUp;
    }

    public void setWtIsUp(int wtIsUp) {
        this.wtIsUp = wtIsUp;
    }

    public int getPbfIsUp() {
        return pbfIsUp;
    }

    public void setPbfIsUp(int pbfIsUp) {
        this.pbfIsUp = pbfIsUp;
    }

    public double getWtDiff() {
        return wtDiff;
    }

    public void setWtDiff(double wtDiff) {
        this.wtDiff = wtDiff;
    }

    public double getPbfDiff() {
        return pbfDiff;
    }

    public void setPbfDiff(double pbfDiff) {
        this.pbfDiff = pbfDiff;
    }
}
