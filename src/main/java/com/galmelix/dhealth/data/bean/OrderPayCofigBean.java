/*
 * Holds the signed parameters of a payment order, timestamp included, all as strings, along with
 * the order number; it has only getters, so nothing in this class can change the values after they
 * are stored.
 */
package com.galmelix.dhealth.data.bean;

/**
 * The backend's OrderPayCofigBean record, as the screens read it.
 */
public class OrderPayCofigBean {
    private String appid;
    private String noncestr;
    private String orderNo;
    private String packageStr;
    private String partnerid;
    private String prepayid;
    /**
     * The signature is kept exactly as given; this class neither computes nor checks it.
     */
    private String sign;
    private String timestamp;

    public String getAppid() {
        return appid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getPackageStr() {
        return packageStr;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getSign() {
        return sign;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
