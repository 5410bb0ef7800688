/*
 * Reports whether a device number is bound and to which account; the flag defaults to false and
 * the strings to null.
 */
package com.galmelix.dhealth.data.bean;

public class PasserResultBean {


    private boolean isBound;
    private String deviceNo;
    private String boundAccount;

    /**
     * Named getIsBound, so bean-style lookups see a property called isBound.
     */
    public boolean getIsBound() {
        return isBound;
    }

    public void setIsBound(boolean isBound) {
        this.isBound = isBound;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public String getBoundAccount() {
        return boundAccount;
    }

    public void setBoundAccount(String boundAccount) {
        this.boundAccount = boundAccount;
    }
}
