package com.galmelix.dhealth.data.bean;

/**
 * The backend's DiseaseSearchBean record, as the screens read it.
 */
public class DiseaseSearchBean {
    private String keyword;
    private String name;

    public String getKeyword() {
        return keyword;
    }

    public String getName() {
        return name;
    }
}
