/*
 * Forms a read-only, serializable snapshot of a user's profile in which every field, including
 * age, height, weight and birth, is a string, so numeric use needs parsing and a value the source
 * omits stays null.
 */
package com.galmelix.dhealth.data.bean;

import java.io.Serializable;

/**
 * The backend's UserInfoData record, as the screens read it.
 */
public class UserInfoData implements Serializable {
    private String age;
    private String avatar;
    private String birth;
    private String gender;
    private String height;
    private String name;
    private String phone;
    /**
     * surveyStatus is a plain string; its values are not defined here.
     */
    private String surveyStatus;
    private String userId;
    private String weight;

    public String getAge() {
        return age;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getBirth() {
        return birth;
    }

    public String getGender() {
        return gender;
    }

    public String getHeight() {
        return height;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getSurveyStatus() {
        return surveyStatus;
    }

    public String getUserId() {
        return userId;
    }

    public String getWeight() {
        return weight;
    }
}
