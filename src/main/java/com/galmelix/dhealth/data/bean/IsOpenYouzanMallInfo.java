package com.galmelix.dhealth.data.bean;

/**
 * The backend's IsOpenYouzanMallInfo record, as the screens read it.
 */
public class IsOpenYouzanMallInfo {
    private String status;
    private String url;

    public String getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }
}
