/*
 * Response body of the version check, read only through getters. Every field is a String, even
 * haveUpdate, force and status, so callers compare them as text rather than as booleans or
 * numbers. There are no setters.
 */
package com.galmelix.dhealth.mvp.view.fragment.login.bean;

/**
 * The version check's answer.
 */
public class VersionBean {
    private String haveUpdate;
    private String force;
    private String versionName;
    private String showTip;
    private String comment;
    private String path;
    private String status;
    private String version;

    public String getHaveUpdate() {
        return haveUpdate;
    }

    public String getForce() {
        return force;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getShowTip() {
        return showTip;
    }

    public String getComment() {
        return comment;
    }

    public String getPath() {
        return path;
    }

    public String getStatus() {
        return status;
    }

    public String getVersion() {
        return version;
    }
}
