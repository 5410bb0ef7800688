/*
 * Holds the outcome of a member-existence check: a result flag plus a user name and two numeric
 * ids.
 */
package com.galmelix.dhealth.mvp.view.fragment.login.bean;

public class CheckMemberIsExistBean {
    private String userName;
    /**
     * Both ids are primitive longs, so an absent value reads as 0 rather than null.
     */
    private long uacId;
    private boolean checkResult;
    private long memberId;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getUacId() {
        return uacId;
    }

    public void setUacId(long uacId) {
        this.uacId = uacId;
    }

    public boolean isCheckResult() {
        return checkResult;
    }

    public void setCheckResult(boolean checkResult) {
        this.checkResult = checkResult;
    }

    public long getMemberId() {
        return memberId;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }
}
