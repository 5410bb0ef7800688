package com.galmelix.dhealth.data.bean;

/**
 * The backend's IntegerdatatBean record, as the screens read it.
 */
public class IntegerdatatBean {
    private String point;
    private String type;

    public String getPoint() {
        return point;
    }

    public String getType() {
        return type;
    }
}
