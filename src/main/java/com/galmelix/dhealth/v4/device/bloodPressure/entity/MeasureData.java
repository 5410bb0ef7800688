/*
 * Plain mutable bean; every field starts at 0 or null until its setter runs.
 */
package com.galmelix.dhealth.v4.device.bloodPressure.entity;

/**
 * One blood-pressure reading as it is uploaded: systolic, diastolic, pulse, time, source, meter.
 */
public class MeasureData {
    /**
     * BPS holds the systolic and BPD the diastolic value, both as whole numbers.
     */
    private int BPS;
    private int BPD;
    private int pulseRate;
    /**
     * Kept as text, so whatever format the caller writes is stored unchanged.
     */
    private String createTime;
    /**
     * source and isHistory are plain int codes with no checking here.
     */
    private int source;
    /**
     * deviceNo and deviceId are two separate identifiers for the meter, set independently.
     */
    private String deviceNo;
    private String deviceId;
    private int isHistory;

    public int getBPS() { return BPS; }
    public void setBPS(int BPS) { this.BPS = BPS; }
    public int getBPD() { return BPD; }
    public void setBPD(int BPD) { this.BPD = BPD; }
    public int getPulseRate() { return pulseRate; }
    public void setPulseRate(int pulseRate) { this.pulseRate = pulseRate; }
    public String getCreateTime() { return createTime; }
    public void setCreateTime(String createTime) { this.createTime = createTime; }
    public int getSource() { return source; }
    public void setSource(int source) { this.source = source; }
    public String getDeviceNo() { return deviceNo; }
    public void setDeviceNo(String deviceNo) { this.deviceNo = deviceNo; }
    public String getDeviceId() { return deviceId; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public int getIsHistory() { return isHistory; }
    public void setIsHistory(int isHistory) { this.isHistory = isHistory; }
}
