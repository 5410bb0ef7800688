package com.galmelix.dhealth.data.bean;

/**
 * The backend's History_Result_Bean record, as the screens read it.
 */
public class History_Result_Bean {
    private String value;

    public String getValue() {
        return value;
    }
}
