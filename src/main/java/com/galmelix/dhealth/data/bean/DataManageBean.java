/*
 * Holds one set of health measurements, all as strings, so no parsing or unit check happens here
 * and callers convert the values themselves.
 */
package com.galmelix.dhealth.data.bean;

public class DataManageBean {
    /**
     * Every measurement stays null until set, so an absent reading is null rather than zero.
     */
    private String fbg;
    /**
     * sbp and dbp are separate strings; nothing here ties them together or checks one against the
     * other.
     */
    private String sbp;
    private String dbp;
    private String weight;
    private String waist;
    private String sleepHours;
    private String heart;
    private String temp;

    public String getFbg() {
        return fbg;
    }

    public void setFbg(String fbg) {
        this.fbg = fbg;
    }

    public String getSbp() {
        return sbp;
    }

    public void setSbp(String sbp) {
        this.sbp = sbp;
    }

    public String getTemp() {
        return temp;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

    public String getDbp() {
        return dbp;
    }

    public void setDbp(String dbp) {
        this.dbp = dbp;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getWaist() {
        return waist;
    }

    public void setWaist(String waist) {
        this.waist = waist;
    }

    public String getSleepHours() {
        return sleepHours;
    }

    public void setSleepHours(String sleepHours) {
        this.sleepHours = sleepHours;
    }

    public String getHeart() {
        return heart;
    }

    public void setHeart(String heart) {
        this.heart = heart;
    }
}
