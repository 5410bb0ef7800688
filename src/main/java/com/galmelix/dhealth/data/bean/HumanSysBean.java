/*
 * Holds a code, a name and a boolean status, each with a getter and a setter; status stays false
 * until setStatus(true) is called.
 */
package com.galmelix.dhealth.data.bean;

/**
 * The backend's HumanSysBean record, as the screens read it.
 */
public class HumanSysBean {
    private String code;
    private String name;
    private boolean status;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
