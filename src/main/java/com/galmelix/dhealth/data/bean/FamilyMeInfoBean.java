/*
 * Describes one family member as read-only text: account, name, age, gender, relation, and four
 * status fields about health data, surveys and reports.
 */
package com.galmelix.dhealth.data.bean;

/**
 * The backend's FamilyMeInfoBean record, as the screens read it.
 */
public class FamilyMeInfoBean {
    private String account;
    /**
     * Age is stored as text, so comparisons or sums must parse it and handle null or non-numeric
     * values.
     */
    private String age;
    private String gender;
    /**
     * The four status fields are independent strings; nothing here ties one to another.
     */
    private String healthDataStatus;
    private String healthSurveyStatus;
    private String name;
    private String relationType;
    private String reportInterpretStatus;
    private String reportUploadStatus;

    public String getAccount() {
        return account;
    }

    public String getAge() {
        return age;
    }

    public String getGender() {
        return gender;
    }

    public String getHealthDataStatus() {
        return healthDataStatus;
    }

    public String getHealthSurveyStatus() {
        return healthSurveyStatus;
    }

    public String getName() {
        return name;
    }

    public String getRelationType() {
        return relationType;
    }

    public String getReportInterpretStatus() {
        return reportInterpretStatus;
    }

    public String getReportUploadStatus() {
        return reportUploadStatus;
    }
}
