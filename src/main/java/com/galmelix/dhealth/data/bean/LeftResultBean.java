package com.galmelix.dhealth.data.bean;

/**
 * The backend's LeftResultBean record, as the screens read it.
 */
public class LeftResultBean {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
