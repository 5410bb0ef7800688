package com.galmelix.dhealth.data.bean;

/**
 * The backend's SportResultBean record, as the screens read it.
 */
public class SportResultBean {
    private String id;
    private String maxCost;
    private String maxTime;
    private String minCost;
    private String minTime;
    private String sport;
    private String strength;

    public void setId(String id) {
        this.id = id;
    }

    public void setMaxCost(String maxCost) {
        this.maxCost = maxCost;
    }

    public void setMaxTime(String maxTime) {
        this.maxTime = maxTime;
    }

    public void setMinCost(String minCost) {
        this.minCost = minCost;
    }

    public void setMinTime(String minTime) {
        this.minTime = minTime;
    }

    public void setSport(String sport) {
        this.sport = sport;
    }

    public void setStrength(String strength) {
        this.strength = strength;
    }
}
