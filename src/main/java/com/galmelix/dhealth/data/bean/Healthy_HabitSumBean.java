package com.galmelix.dhealth.data.bean;

import java.util.List;

/**
 * Pairs a percent string with a list of habit entries; both are null until set, and neither is
 * checked against the other.
 */
public class Healthy_HabitSumBean {

    private String percent;
    private List<HabitBean> userHabitList;

    public String getPercent() {
        return percent;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

    public List<HabitBean> getUserHabitList() {
        return userHabitList;
    }

    public void setUserHabitList(List<HabitBean> userHabitList) {
        this.userHabitList = userHabitList;
    }
}
