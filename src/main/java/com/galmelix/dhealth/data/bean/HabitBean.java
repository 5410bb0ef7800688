/*
 * Describes one habit as read-only text: code, name, icon, id, description, a count and a check
 * flag.
 */
package com.galmelix.dhealth.data.bean;

/**
 * The backend's HabitBean record, as the screens read it.
 */
public class HabitBean {
    /**
     * Both count and isCheck are strings, so numeric or true/false use needs parsing and a null
     * check first.
     */
    private String count;
    private String description;
    private String habitCode;
    private String habitName;
    private String icon;
    private String id;
    private String isCheck;

    public String getCount() {
        return count;
    }

    public String getDescription() {
        return description;
    }

    public String getHabitCode() {
        return habitCode;
    }

    public String getHabitName() {
        return habitName;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public String getIsCheck() {
        return isCheck;
    }
}
