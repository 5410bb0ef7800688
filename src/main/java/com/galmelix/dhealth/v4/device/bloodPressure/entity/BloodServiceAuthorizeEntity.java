/*
 * Carries an authorization flag, a url and an order flag, each with a plain getter and setter.
 * Both flags are stored as strings, not booleans.
 */
package com.galmelix.dhealth.v4.device.bloodPressure.entity;

public class BloodServiceAuthorizeEntity {

    private String isAuthorize;
    private String url;
    private String isHaveOrder;

    public String getIsAuthorize() {
        return isAuthorize;
    }

    public void setIsAuthorize(String isAuthorize) {
        this.isAuthorize = isAuthorize;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIsHaveOrder() {
        return isHaveOrder;
    }

    public void setIsHaveOrder(String isHaveOrder) {
        this.isHaveOrder = isHaveOrder;
    }
}
