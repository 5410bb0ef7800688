/*
 * Holds one home-page item as read-only text: head, info id, title and url; being Serializable, it
 * can be passed through Java serialization.
 */
package com.galmelix.dhealth.data.bean;

import java.io.Serializable;

/**
 * The backend's HomeInfo record, as the screens read it.
 */
public class HomeInfo implements Serializable {
    private String head;
    private String infoId;
    private String title;
    private String url;

    public String getHead() {
        return head;
    }

    public String getInfoId() {
        return infoId;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
