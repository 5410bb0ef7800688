/*
 * Public fields set directly by the caller, with no checks or defaults beyond null.
 */
package com.galmelix.dhealth.mvp.view.activity.ehealth;

/**
 * Body of getInformation.
 */
public class ReqInfoBean {
    public String cusID;
    public String request_time;
    public String token;
}
