/*
 * Describes one home-page module for a user: its code, name, type, id, sequence number and the
 * user's id, all read-only.
 */
package com.galmelix.dhealth.data.bean;

/**
 * The backend's Home_Function_Bean record, as the screens read it.
 */
public class Home_Function_Bean {
    private String moduleCode;
    private long moduleId;
    private String moduleName;
    private String moduleType;
    /**
     * Held as text, so sorting it as a string puts "10" before "2"; parse it for numeric order.
     */
    private String sequenceNo;
    private long userId;

    public String getModuleCode() {
        return moduleCode;
    }

    public long getModuleId() {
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

    public long getUserId() {
        return userId;
    }
}
