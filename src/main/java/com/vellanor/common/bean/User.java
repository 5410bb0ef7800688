/*
 * Data holder for the signed-in user, with a getter and setter per field and no checks. The
 * account values and the profile values are set separately; unset fields stay null and userId
 * stays 0.
 */
package com.vellanor.common.bean;

/**
 * The signed-in user: the account ids and token from login, and the profile read after it.
 */
public class User {

    private String uacId;
    /**
     * Numeric id, unlike the string uacId; 0 until set.
     */
    private long userId;
    private String ut;
    private String name;
    private String avatar;
    /**
     * Gender, birth, height and weight are kept as strings, so parsing and units are left to the
     * callers.
     */
    private String gender;
    private String birth;
    private String height;
    private String weight;

    public String getUacId() {
        return uacId;
    }

    public void setUacId(String uacId) {
        this.uacId = uacId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUt() {
        return ut;
    }

    public void setUt(String ut) {
        this.ut = ut;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }
}
