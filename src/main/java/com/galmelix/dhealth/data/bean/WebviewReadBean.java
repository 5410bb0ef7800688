package com.galmelix.dhealth.data.bean;

/**
 * The backend's WebviewReadBean record, as the screens read it.
 */
public class WebviewReadBean {
    private String status;

    public String getStatus() {
        return status;
    }
}
