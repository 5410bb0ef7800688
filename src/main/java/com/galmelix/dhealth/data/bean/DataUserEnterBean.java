package com.galmelix.dhealth.data.bean;

/**
 * The backend's DataUserEnterBean record, as the screens read it.
 */
public class DataUserEnterBean {
    private String params;

    public String getParams() {
        return params;
    }
}
