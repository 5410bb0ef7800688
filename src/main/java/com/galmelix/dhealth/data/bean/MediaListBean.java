package com.galmelix.dhealth.data.bean;

import java.io.Serializable;

/**
 * The backend's MediaListBean record, as the screens read it.
 */
public class MediaListBean implements Serializable {
    private String id;
    private String name;
    private String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
