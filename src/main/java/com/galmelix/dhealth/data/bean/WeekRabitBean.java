/*
 * Holds one DayBean for each of seven numbered days, and each DayBean carries a check flag and a
 * list of habit entries, each with its own code and check flag. Every level is a plain getter and
 * setter holder; any day left unset stays null, so callers must null-check before reading its
 * list.
 */
package com.galmelix.dhealth.data.bean;

import java.util.List;

public class WeekRabitBean {

    /**
     * Fields are declared out of numeric order, but each one is reached only by its own getter and
     * setter, so the order changes nothing.
     */
    private DayBean day6;
    private DayBean day7;
    private DayBean day4;
    private DayBean day5;
    private DayBean day2;
    private DayBean day3;
    private DayBean day1;

    public DayBean getDay6() {
        return day6;
    }

    public void setDay6(DayBean day6) {
        this.day6 = day6;
    }

    public DayBean getDay7() {
        return day7;
    }

    public void setDay7(DayBean day7) {
        this.day7 = day7;
    }

    public DayBean getDay4() {
        return day4;
    }

    public void setDay4(DayBean day4) {
        this.day4 = day4;
    }

    public DayBean getDay5() {
        return day5;
    }

    public void setDay5(DayBean day5) {
        this.day5 = day5;
    }

    public DayBean getDay2() {
        return day2;
    }

    public void setDay2(DayBean day2) {
        this.day2 = day2;
    }

    public DayBean getDay3() {
        return day3;
    }

    public void setDay3(DayBean day3) {
        this.day3 = day3;
    }

    public DayBean getDay1() {
        return day1;
    }

    public void setDay1(DayBean day1) {
        this.day1 = day1;
    }

    public static class DayBean {

        /**
         * Check flags here and in UserHabitListBean are Strings, not booleans, so they are
         * compared as text, and nothing ties a day's flag to its habits' flags.
         */
        private String isCheck;
        private List<UserHabitListBean> userHabitList;

        public String getIsCheck() {
            return isCheck;
        }

        public void setIsCheck(String isCheck) {
            this.isCheck = isCheck;
        }

        public List<UserHabitListBean> getUserHabitList() {
            return userHabitList;
        }

        public void setUserHabitList(List<UserHabitListBean> userHabitList) {
            this.userHabitList = userHabitList;
        }

        public static class UserHabitListBean {

            private String isCheck;
            private String habitCode;

            public String getHabitCode() {
                return habitCode;
            }

            public void setHabitCode(String habitCode) {
                this.habitCode = habitCode;
            }

            public String getIsCheck() {
                return isCheck;
            }

            public void setIsCheck(String isCheck) {
                this.isCheck = isCheck;
            }
        }
    }
}
