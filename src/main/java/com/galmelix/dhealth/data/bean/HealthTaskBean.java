/*
 * The outer class holds no fields of its own; its data lives in the nested HealthMissionListBean,
 * which carries a habit name, description, count, check flag and mission type, all as read-only
 * text.
 */
package com.galmelix.dhealth.data.bean;

/**
 * The backend's HealthTaskBean record, as the screens read it.
 */
public class HealthTaskBean {

    public static class HealthMissionListBean {
        private String count;
        private String description;
        private String habitName;
        private String isCheck;
        private String missionType;

        public String getCount() {
            return count;
        }

        public String getDescription() {
            return description;
        }

        public String getHabitName() {
            return habitName;
        }

        public String getIsCheck() {
            return isCheck;
        }

        public String getMissionType() {
            return missionType;
        }
    }
}
