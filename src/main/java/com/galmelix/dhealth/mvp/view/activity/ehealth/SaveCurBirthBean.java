/*
 * Plain data holder for a customer birth-date request: customer ID, birth value, token and request
 * time, all strings, with getters and setters and no checks.
 */
package com.galmelix.dhealth.mvp.view.activity.ehealth;

public class SaveCurBirthBean {
    private String cusID;
    private String cusBirth;
    private String token;
    /**
     * The underscore in the name carries into the accessor names getRequest_time and
     * setRequest_time.
     */
    private String request_time;

    public String getCusID() {
        return cusID;
    }

    public void setCusID(String cusID) {
        this.cusID = cusID;
    }

    public String getCusBirth() {
        return cusBirth;
    }

    public void setCusBirth(String cusBirth) {
        this.cusBirth = cusBirth;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRequest_time() {
        return request_time;
    }

    public void setRequest_time(String request_time) {
        this.request_time = request_time;
    }
}
