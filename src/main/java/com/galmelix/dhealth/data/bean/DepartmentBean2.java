/*
 * Setters let a department be built in code as well as read from the backend, and every field
 * starts null.
 */
package com.galmelix.dhealth.data.bean;

/**
 * The backend's DepartmentBean2 record, as the screens read it.
 */
public class DepartmentBean2 {
    private String code;
    private String icon;
    private String image;
    private String name;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
