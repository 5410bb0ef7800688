/*
 * Describes one medical report: agency, check name, report time, source, several status strings
 * and an abnormal count held as text. It also serves as a row in a multi-type list through the
 * fully qualified MultiItemEntity interface, and it can be passed through Java serialization.
 */
package com.galmelix.dhealth.data.bean;

import java.io.Serializable;

/**
 * The backend's MedicalReportBean record, as the screens read it.
 */
public class MedicalReportBean implements Serializable, com.chad.library.adapter.base.entity.MultiItemEntity {
    private String abnormalCount;
    private String agencyName;
    private String auditStatus;
    private String checkName;
    private int id;
    private String interpretStatus;
    /**
     * No setter exists, so getItemType returns the stored value, or 0 when it was never filled.
     */
    private int itemType;
    private String reportTime;
    private String source;
    private String status;

    public String getAbnormalCount() {
        return abnormalCount;
    }

    public String getAgencyName() {
        return agencyName;
    }

    public String getAuditStatus() {
        return auditStatus;
    }

    public String getCheckName() {
        return checkName;
    }

    public int getId() {
        return id;
    }

    public String getInterpretStatus() {
        return interpretStatus;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public String getReportTime() {
        return reportTime;
    }

    public String getSource() {
        return source;
    }

    public String getStatus() {
        return status;
    }
}
