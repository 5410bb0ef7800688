/*
 * Five text fields about a disease, with getters only. Each reads null until written from outside
 * the class, and id is kept as text rather than a number.
 */
package com.galmelix.dhealth.data.bean;

/**
 * The backend's DiseaseUnityBean record, as the screens read it.
 */
public class DiseaseUnityBean {
    private String description;
    private String id;
    private String name;
    private String precaution;
    private String treatment;

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrecaution() {
        return precaution;
    }

    public String getTreatment() {
        return treatment;
    }
}
