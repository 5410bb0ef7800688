package com.galmelix.dhealth.data.bean;

/**
 * The backend's CouponBean record, as the screens read it.
 */
public class CouponBean {
    private String authorName;
    private String desc;
    private String imageResorce;
    private String progress;

    public String getAuthorName() {
        return authorName;
    }

    public String getDesc() {
        return desc;
    }

    public String getImageResorce() {
        return imageResorce;
    }

    public String getProgress() {
        return progress;
    }
}
