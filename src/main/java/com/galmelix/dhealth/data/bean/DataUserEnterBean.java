/*
 * Wraps the entered values in a nested params object. getParams is null when absent, so check it
 * before reading a field.
 */
package com.galmelix.dhealth.data.bean;

/**
 * What the profile-entry page hands the app: the values the user entered.
 */
public class DataUserEnterBean {
    private ParamsBean params;

    public ParamsBean getParams() {
        return params;
    }

    public static class ParamsBean {
        private String gender;
        private String birth;
        private String height;
        /**
         * height and weight come as text, not numbers, and are not parsed here.
         */
        private String weight;

        public String getGender() {
            return gender;
        }

        public String getBirth() {
            return birth;
        }

        public String getHeight() {
            return height;
        }

        public String getWeight() {
            return weight;
        }
    }
}
