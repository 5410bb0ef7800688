/*
 * Forms a read-only entry of a points record whose createTime and point are strings, so sorting by
 * time or summing points requires parsing them first.
 */
package com.galmelix.dhealth.data.bean;

/**
 * The backend's VitalityRecordBean record, as the screens read it.
 */
public class VitalityRecordBean {
    private String createTime;
    private String name;
    private String point;
    private String type;

    public String getCreateTime() {
        return createTime;
    }

    public String getName() {
        return name;
    }

    public String getPoint() {
        return point;
    }

    public String getType() {
        return type;
    }
}
