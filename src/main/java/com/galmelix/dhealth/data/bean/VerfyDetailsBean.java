/*
 * Gives the read-only result of one check item with value and normal range as strings, so
 * comparing the value against the range means parsing both first.
 */
package com.galmelix.dhealth.data.bean;

/**
 * The backend's VerfyDetailsBean record, as the screens read it.
 */
public class VerfyDetailsBean {
    private String name;
    private String normalRange;
    private String status;
    private String value;

    public String getName() {
        return name;
    }

    public String getNormalRange() {
        return normalRange;
    }

    public String getStatus() {
        return status;
    }

    public String getValue() {
        return value;
    }
}
