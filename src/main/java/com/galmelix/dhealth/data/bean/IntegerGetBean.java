/*
 * Describes one task by code, icon, name, points, a user mission id and the user's status, all
 * read-only text.
 */
package com.galmelix.dhealth.data.bean;

/**
 * The backend's IntegerGetBean record, as the screens read it.
 */
public class IntegerGetBean {
    private String code;
    private String icon;
    private String name;
    /**
     * Points are text, so totals need a null check and parsing first.
     */
    private String point;
    private String userMissionId;
    private String userStatus;

    public String getCode() {
        return code;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getPoint() {
        return point;
    }

    public String getUserMissionId() {
        return userMissionId;
    }

    public String getUserStatus() {
        return userStatus;
    }
}
