package com.galmelix.dhealth.data.bean;

/**
 * The backend's FoundBean record, as the screens read it.
 */
public class FoundBean {
    private String url;

    public String getUrl() {
        return url;
    }
}
