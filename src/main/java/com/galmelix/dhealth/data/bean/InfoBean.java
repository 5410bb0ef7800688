/*
 * Describes one information article as read-only text (icon, id, summary, title, update time and
 * url) and can be passed through Java serialization.
 */
package com.galmelix.dhealth.data.bean;

import java.io.Serializable;

/**
 * The backend's InfoBean record, as the screens read it.
 */
public class InfoBean implements Serializable {
    private String icon;
    private String id;
    private String summary;
    private String title;
    /**
     * Kept as text, with no date parsing here.
     */
    private String updateTime;
    private String url;

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public String getSummary() {
        return summary;
    }

    public String getTitle() {
        return title;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getUrl() {
        return url;
    }
}
