package com.galmelix.dhealth.data.bean;

/**
 * The backend's TitleInfo record, as the screens read it.
 */
public class TitleInfo {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
