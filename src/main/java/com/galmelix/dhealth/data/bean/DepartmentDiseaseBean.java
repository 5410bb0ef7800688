package com.galmelix.dhealth.data.bean;

import java.io.Serializable;

/**
 * The backend's DepartmentDiseaseBean record, as the screens read it.
 */
public class DepartmentDiseaseBean implements Serializable {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
