package com.galmelix.dhealth.data.bean;

/**
 * The backend's ImageShareBean record, as the screens read it.
 */
public class ImageShareBean {
    private String image;
    private int type;

    public String getImage() {
        return image;
    }

    public int getType() {
        return type;
    }
}
