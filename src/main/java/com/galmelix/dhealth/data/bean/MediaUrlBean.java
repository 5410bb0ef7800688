package com.galmelix.dhealth.data.bean;

/**
 * The backend's MediaUrlBean record, as the screens read it.
 */
public class MediaUrlBean {
    private String image;
    private String thumbnail;
    private String type;
    private String video;

    public String getImage() {
        return image;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getType() {
        return type;
    }

    public String getVideo() {
        return video;
    }
}
