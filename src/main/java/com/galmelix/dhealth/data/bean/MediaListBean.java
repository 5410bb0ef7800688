/*
 * Describes one media list entry by int id, name and int type, all mutable; it is Serializable,
 * and both ints start at 0 until set.
 */
package com.galmelix.dhealth.data.bean;

import java.io.Serializable;

/**
 * The backend's MediaListBean record, as the screens read it.
 */
public class MediaListBean implements Serializable {
    private int id;
    private String name;
    private int type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
