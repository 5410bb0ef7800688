package com.galmelix.dhealth.data.bean;

/**
 * The backend's AnilsysDataBean record, as the screens read it.
 */
public class AnilsysDataBean {
    private String content;
    private String half;
    private String title;
    private String unit;

    public String getContent() {
        return content;
    }

    public String getHalf() {
        return half;
    }

    public String getTitle() {
        return title;
    }

    public String getUnit() {
        return unit;
    }
}
