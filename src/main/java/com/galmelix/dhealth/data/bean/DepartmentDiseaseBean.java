package com.galmelix.dhealth.data.bean;

import java.io.Serializable;

/**
 * The backend's DepartmentDiseaseBean record, as the screens read it.
 */
public class DepartmentDiseaseBean implements Serializable {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
