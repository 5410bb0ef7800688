package com.galmelix.dhealth.data.bean;

/**
 * The backend's BodySystemBean record, as the screens read it.
 */
public class BodySystemBean {
    private String name;
    private int status;

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }
}
