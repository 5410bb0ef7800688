/*
 * Works as a write-only record of one sport result: every field has a setter and none has a
 * getter, so outside code can fill it but can read nothing back through this class.
 */
package com.galmelix.dhealth.data.bean;

/**
 * The backend's SportResultBean record, as the screens read it.
 */
public class SportResultBean {
    private int id;
    /**
     * Cost bounds are doubles while time bounds are ints, and no check keeps a minimum at or below
     * its maximum.
     */
    private double maxCost;
    private int maxTime;
    private double minCost;
    private int minTime;
    private String sport;
    private String strength;

    public void setId(int id) {
        this.id = id;
    }

    public void setMaxCost(double maxCost) {
        this.maxCost = maxCost;
    }

    public void setMaxTime(int maxTime) {
        this.maxTime = maxTime;
    }

    public void setMinCost(double minCost) {
        this.minCost = minCost;
    }

    public void setMinTime(int minTime) {
        this.minTime = minTime;
    }

    public void setSport(String sport) {
        this.sport = sport;
    }

    public void setStrength(String strength) {
        this.strength = strength;
    }
}
