/*
 * Holds one entry made of a url, an icon and a title; the icon and title can be changed, while url
 * has only a getter.
 */
package com.galmelix.dhealth.data.bean;

/**
 * The backend's FoundBean record, as the screens read it.
 */
public class FoundBean {
    private String url;

    public String getUrl() {
        return url;
    }
    private String icon;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
