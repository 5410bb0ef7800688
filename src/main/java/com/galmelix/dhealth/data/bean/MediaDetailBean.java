/*
 * Holds a media item's icon, name, url and content; only content can be changed, and it is
 * declared after the other accessors.
 */
package com.galmelix.dhealth.data.bean;

/**
 * The backend's MediaDetailBean record, as the screens read it.
 */
public class MediaDetailBean {
    private String icon;
    private String name;
    private String url;

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
