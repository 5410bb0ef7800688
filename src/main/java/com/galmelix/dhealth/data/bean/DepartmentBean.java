package com.galmelix.dhealth.data.bean;

/**
 * The backend's DepartmentBean record, as the screens read it.
 */
public class DepartmentBean {
    private String image;
    private String name;

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
