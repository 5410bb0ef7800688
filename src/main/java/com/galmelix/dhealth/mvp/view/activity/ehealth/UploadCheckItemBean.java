/*
 * Carries one measured item as private fields behind plain getters and setters: customer id, item
 * code, value as text, an int source, the token and the request time. Nothing is checked or
 * converted, and an unset source reads as 0.
 */
package com.galmelix.dhealth.mvp.view.activity.ehealth;

/**
 * One measured item sent to the device data service.
 */
public class UploadCheckItemBean {
    private String cusID;
    private String code;
    private String value;
    private int source;
    private String token;
    /**
     * The accessors keep the underscore of this field's name, as getRequest_time and
     * setRequest_time.
     */
    private String request_time;

    public String getCusID() {
        return cusID;
    }

    public void setCusID(String cusID) {
        this.cusID = cusID;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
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
