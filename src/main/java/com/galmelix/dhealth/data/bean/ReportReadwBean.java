/*
 * Carries a single userCommodityId string, null until set, with a plain getter and setter.
 */
package com.galmelix.dhealth.data.bean;

public class ReportReadwBean {

    private String userCommodityId;

    public String getUserCommodityId() {
        return userCommodityId;
    }

    public void setUserCommodityId(String userCommodityId) {
        this.userCommodityId = userCommodityId;
    }
}
