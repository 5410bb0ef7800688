package com.galmelix.dhealth.data.bean;

/**
 * The backend's CategoryListBean record, as the screens read it.
 */
public class CategoryListBean {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
