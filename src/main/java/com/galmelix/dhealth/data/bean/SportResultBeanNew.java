/*
 * Wraps one sport result with time and cost bounds, strength, heart rate, sport name, attention
 * notes and a frequence list. The outer class only holds the ResultBean, which is null until set;
 * ResultBean is static, so it can be created on its own.
 */
package com.galmelix.dhealth.data.bean;

import java.util.List;

public class SportResultBeanNew {


    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {

        /**
         * maxTime and minTime are ints and maxCost and minCost are doubles; nothing enforces min
         * at or below max, and unset bounds read as 0 or 0.0.
         */
        private int maxTime;
        private String strength;
        private String heartRate;
        private int minTime;
        private double maxCost;
        private String sport;
        private double minCost;
        /**
         * Null until set, so check it before iterating.
         */
        private List<String> attention;
        /**
         * Holds Integer elements, unlike SportV3Bean, where the list with the same name holds
         * strings, so values cannot be copied across directly.
         */
        private List<Integer> frequence;

        public int getMaxTime() {
            return maxTime;
        }

        public void setMaxTime(int maxTime) {
            this.maxTime = maxTime;
        }

        public String getStrength() {
            return strength;
        }

        public void setStrength(String strength) {
            this.strength = strength;
        }

        public String getHeartRate() {
            return heartRate;
        }

        public void setHeartRate(String heartRate) {
            this.heartRate = heartRate;
        }

        public int getMinTime() {
            return minTime;
        }

        public void setMinTime(int minTime) {
            this.minTime = minTime;
        }

        public double getMaxCost() {
            return maxCost;
        }

        public void setMaxCost(double maxCost) {
            this.maxCost = maxCost;
        }

        public String getSport() {
            return sport;
        }

        public void setSport(String sport) {
            this.sport = sport;
        }

        public double getMinCost() {
            return minCost;
        }

        public void setMinCost(double minCost) {
            this.minCost = minCost;
        }

        public List<String> getAttention() {
            return attention;
        }

        public void setAttention(List<String> attention) {
            this.attention = attention;
        }

        public List<Integer> getFrequence() {
            return frequence;
        }

        public void setFrequence(List<Integer> frequence) {
            this.frequence = frequence;
        }
    }
}
