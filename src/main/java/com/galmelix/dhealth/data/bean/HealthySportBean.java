/*
 * Describes one sport suggestion by name, strength, status and id, with a minimum and a maximum
 * for both time and cost; only status can be changed.
 */
package com.galmelix.dhealth.data.bean;

/**
 * The backend's HealthySportBean record, as the screens read it.
 */
public class HealthySportBean {
    private String id;
    /**
     * The ranges are text, so comparing min with max needs parsing first, since "9" sorts after
     * "10" as a string.
     */
    private String maxCost;
    private String maxTime;
    private String minCost;
    private String minTime;
    private String sport;
    private String status;
    private String strength;

    public String getId() {
        return id;
    }

    public String getMaxCost() {
        return maxCost;
    }

    public String getMaxTime() {
        return maxTime;
    }

    public String getMinCost() {
        return minCost;
    }

    public String getMinTime() {
        return minTime;
    }

    public String getSport() {
        return sport;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStrength() {
        return strength;
    }
}
