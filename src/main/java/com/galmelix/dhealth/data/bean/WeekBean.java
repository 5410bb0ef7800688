package com.galmelix.dhealth.data.bean;

import java.io.Serializable;

/**
 * The backend's WeekBean record, as the screens read it.
 */
public class WeekBean implements Serializable {
    private boolean current;
    private String dataName;
    private String day;
    private String dayBeans;
    private boolean selected;
    private String status;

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

    public String getDayBeans() {
        return dayBeans;
    }

    public void setDayBeans(String dayBeans) {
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
