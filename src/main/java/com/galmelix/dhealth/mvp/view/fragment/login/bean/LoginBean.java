/*
 * Plain holder for a login's identifiers and the ut value, all kept as strings.
 */
package com.galmelix.dhealth.mvp.view.fragment.login.bean;

public class LoginBean {

    /**
     * Unlike LoginResponseBean, userId here is a String, so values passed between the two need
     * converting.
     */
    private String userId;
    private String uacId;
    private String ut;
    private String memberId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUacId() {
        return uacId;
    }

    public void setUacId(String uacId) {
        this.uacId = uacId;
    }

    public String getUt() {
        return ut;
    }

    public void setUt(String ut) {
        this.ut = ut;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }
}
