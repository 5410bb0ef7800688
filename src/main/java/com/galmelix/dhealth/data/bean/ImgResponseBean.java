package com.galmelix.dhealth.data.bean;

/**
 * The backend's ImgResponseBean record, as the screens read it.
 */
public class ImgResponseBean {
    private String accessUrl;
    private String path;
    private String sts;

    public String getAccessUrl() {
        return accessUrl;
    }

    public String getPath() {
        return path;
    }

    public String getSts() {
        return sts;
    }
}
