package com.galmelix.dhealth.data.bean;

/**
 * The backend's UpdateConfigBean record, as the screens read it.
 */
public class UpdateConfigBean {
    private String status;

    public String getStatus() {
        return status;
    }
}
