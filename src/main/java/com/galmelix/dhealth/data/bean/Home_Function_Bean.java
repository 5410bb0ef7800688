package com.galmelix.dhealth.data.bean;

/**
 * The backend's Home_Function_Bean record, as the screens read it.
 */
public class Home_Function_Bean {
    private String moduleCode;
    private String moduleId;
    private String moduleName;
    private String moduleType;
    private String sequenceNo;
    private String userId;

    public String getModuleCode() {
        return moduleCode;
    }

    public String getModuleId() {
        return moduleId;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getModuleType() {
        return moduleType;
    }

    public String getSequenceNo() {
        return sequenceNo;
    }

    public String getUserId() {
        return userId;
    }
}
