/*
 * Models one weekday column whose name and status are fixed after construction while current,
 * selected, day and dayBeans stay mutable, and it is Serializable, so writing it succeeds only if
 * the SportV3Bean.DayBean items in dayBeans are serializable too.
 */
package com.galmelix.dhealth.data.bean;

import java.io.Serializable;

/**
 * The backend's WeekBean record, as the screens read it.
 */
public class WeekBean implements Serializable {
    private boolean current;
    private String dataName;
    private String day;
    private java.util.List<SportV3Bean.DayBean> dayBeans;
    private boolean selected;
    private String status;

    /**
     * This constructor leaves every field at its default, null or false, including dataName and
     * status, which have no setter.
     */
    public WeekBean() {
    }

    /** A weekday column: its short name, "1" when it has a plan ("0" otherwise), and whether it is chosen. */
    public WeekBean(String dataName, String status, boolean selected) {
        this.dataName = dataName;
        this.status = status;
        this.selected = selected;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public String getDataName() {
        return dataName;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public java.util.List<SportV3Bean.DayBean> getDayBeans() {
        return dayBeans;
    }

    /**
     * The caller's list is stored itself, not copied.
     */
    public void setDayBeans(java.util.List<SportV3Bean.DayBean> dayBeans) {
        this.dayBeans = dayBeans;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getStatus() {
        return status;
    }
}
