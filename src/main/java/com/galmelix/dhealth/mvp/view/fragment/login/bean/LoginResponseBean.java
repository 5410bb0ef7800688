/*
 * Data part of the reply from AuthService's login endpoint: the registration source, two ids and
 * the ut value.
 */
package com.galmelix.dhealth.mvp.view.fragment.login.bean;

public class LoginResponseBean {

    private String regFrom;
    private String uacId;
    /**
     * A primitive long, so a missing userId reads as 0.
     */
    private long userId;
    private String ut;

    public String getRegFrom() {
        return regFrom;
    }

    public void setRegFrom(String regFrom) {
        this.regFrom = regFrom;
    }

    public String getUacId() {
        return uacId;
    }

    public void setUacId(String uacId) {
        this.uacId = uacId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUt() {
        return ut;
    }

    public void setUt(String ut) {
        this.ut = ut;
    }
}
