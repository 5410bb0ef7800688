package com.galmelix.dhealth.data.bean;

import java.util.List;

/**
 * Summarizes sport data as text fields for motivation, duration, costs and percent, plus a list of
 * per-sport entries. Every value, numbers included, is a String, so formatting and parsing are
 * left to callers.
 */
public class HealthySportSumBean {

    private String motivation;
    private String duration;
    /**
     * Unlike HealthPointBean, these costs are strings, so a missing value is null rather than 0.0.
     */
    private String punchCost;
    private String totalCost;
    private String percent;
    /**
     * Stored by reference and null until set, so check it for null before iterating.
     */
    private List<HealthySportBean> userSportList;

    public String getMotivation() {
        return motivation;
    }

    public void setMotivation(String motivation) {
        this.motivation = motivation;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getPunchCost() {
        return punchCost;
    }

    public void setPunchCost(String punchCost) {
        this.punchCost = punchCost;
    }

    public String getTotalCost() {
        return totalCost;
    }

    public void setTotalCost(String totalCost) {
        this.totalCost = totalCost;
    }

    public String getPercent() {
        return percent;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

    public List<HealthySportBean> getUserSportList() {
        return userSportList;
    }

    public void setUserSportList(List<HealthySportBean> userSportList) {
        this.userSportList = userSportList;
    }
}
