/*
 * Holds three string lists of dates, times and values; their lengths are never checked against one
 * another, so code that pairs them by index must guard against mismatched sizes.
 */
package com.galmelix.dhealth.data.bean;

import java.util.ArrayList;

public class PressureSugarDataBean {

    /**
     * Typed as ArrayList, so the setters accept only that class.
     */
    private ArrayList<String> dateStrList;
    private ArrayList<String> timeStrList;
    private ArrayList<String> valueList;

    public ArrayList<String> getDateStrList() {
        return dateStrList;
    }

    public void setDateStrList(ArrayList<String> dateStrList) {
        this.dateStrList = dateStrList;
    }

    public ArrayList<String> getTimeStrList() {
        return timeStrList;
    }

    public void setTimeStrList(ArrayList<String> timeStrList) {
        this.timeStrList = timeStrList;
    }

    public ArrayList<String> getValueList() {
        return valueList;
    }

    public void setValueList(ArrayList<String> valueList) {
        this.valueList = valueList;
    }
}
