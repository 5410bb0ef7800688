/*
 * Holds a seven-day sport plan as seven separate lists, day1 to day7, plus a frequence list of
 * strings. Each day list holds DayBean entries whose values, numbers included, are all strings.
 * There is no index-based access, so code that walks the days must call each getter by name.
 */
package com.galmelix.dhealth.data.bean;

import java.util.List;

public class SportV3Bean {

    /**
     * Any day list stays null until set, so callers must handle both null and empty lists for
     * every day.
     */
    private List<DayBean> day1;
    private List<DayBean> day2;
    private List<DayBean> day3;
    private List<DayBean> day4;
    private List<DayBean> day5;
    private List<DayBean> day6;
    private List<DayBean> day7;
    /**
     * Strings here, while SportResultBeanNew keeps frequence as Integers, so moving values between
     * the two needs parsing.
     */
    private List<String> frequence;

    public List<DayBean> getDay1() {
        return day1;
    }

    public void setDay1(List<DayBean> day1) {
        this.day1 = day1;
    }

    public List<DayBean> getDay2() {
        return day2;
    }

    public void setDay2(List<DayBean> day2) {
        this.day2 = day2;
    }

    public List<DayBean> getDay3() {
        return day3;
    }

    public void setDay3(List<DayBean> day3) {
        this.day3 = day3;
    }

    public List<DayBean> getDay4() {
        return day4;
    }

    public void setDay4(List<DayBean> day4) {
        this.day4 = day4;
    }

    public List<DayBean> getDay5() {
        return day5;
    }

    public void setDay5(List<DayBean> day5) {
        this.day5 = day5;
    }

    public List<DayBean> getDay6() {
        return day6;
    }

    public void setDay6(List<DayBean> day6) {
        this.day6 = day6;
    }

    public List<DayBean> getDay7() {
        return day7;
    }

    public void setDay7(List<DayBean> day7) {
        this.day7 = day7;
    }

    public List<String> getFrequence() {
        return frequence;
    }

    public void setFrequence(List<String> frequence) {
        this.frequence = frequence;
    }

    /**
     * Static nested class, so entries can be built without a SportV3Bean; all eight fields default
     * to null.
     */
    public static class DayBean {

        /**
         * Named METS in capitals, which gives the accessors getMETS and setMETS, and bean-style
         * naming reads the property as METS.
         */
        private String METS;
        /**
         * cost, duration and METS are strings, so any arithmetic on them, such as summing cost
         * over a day, needs parsing plus handling of null or non-numeric text.
         */
        private String cost;
        private String duration;
        private String name;
        private String strength;
        private String typeCode;
        private String typeName;
        private String description;

        public String getMETS() {
            return METS;
        }

        public void setMETS(String METS) {
            this.METS = METS;
        }

        public String getCost() {
            return cost;
        }

        public void setCost(String cost) {
            this.cost = cost;
        }

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getStrength() {
            return strength;
        }

        public void setStrength(String strength) {
            this.strength = strength;
        }

        public String getTypeCode() {
            return typeCode;
        }

        public void setTypeCode(String typeCode) {
            this.typeCode = typeCode;
        }

        public String getTypeName() {
            return typeName;
        }

        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }
}
