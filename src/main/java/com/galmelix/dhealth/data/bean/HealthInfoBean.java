/*
 * Holds five text fields, args, code, icon, type and url, each with a getter and a setter; each
 * field is declared next to its own accessors rather than grouped at the top.
 */
package com.galmelix.dhealth.data.bean;

/**
 * The backend's HealthInfoBean record, as the screens read it.
 */
public class HealthInfoBean {

    /**
     * Every field starts as null until its setter is called, so readers should expect null.
     */
    private String args;

    public String getArgs() {
        return args;
    }

    public void setArgs(String args) {
        this.args = args;
    }
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
    private String icon;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
