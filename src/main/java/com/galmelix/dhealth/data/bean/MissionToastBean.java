/*
 * Carries one message string, null until set, with a plain getter and setter.
 */
package com.galmelix.dhealth.data.bean;

public class MissionToastBean {

    private String missionToast;

    public String getMissionToast() {
        return missionToast;
    }

    public void setMissionToast(String missionToast) {
        this.missionToast = missionToast;
    }
}
