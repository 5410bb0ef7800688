/*
 * Carries a list of acupoint records, where each record is a plain set of String fields with
 * getters and setters, and nothing is validated or derived.
 */
package com.galmelix.dhealth.data.bean;

import java.util.List;

public class AcupointHumanBean {


    /**
     * Named with a capital A, so binding by field name needs that exact spelling; it stays null
     * until the setter runs.
     */
    private List<AcuPointBean> AcuPoint;

    public List<AcuPointBean> getAcuPoint() {
        return AcuPoint;
    }

    public void setAcuPoint(List<AcuPointBean> acuPoint) {
        // Stores the caller's list reference as given, so later changes to that list show through
        // the getter.
        AcuPoint = acuPoint;
    }

    /**
     * Static nested record, so it can be created without an outer instance; every field is a
     * String and defaults to null.
     */
    public static class AcuPointBean {

        private String iso_code;
        private String noun_name;
        private String sm_ch_name;
        private String position;
        private String cure;
        private String handle;
        private String type;

        public String getIso_code() {
            return iso_code;
        }

        public void setIso_code(String iso_code) {
            this.iso_code = iso_code;
        }

        public String getNoun_name() {
            return noun_name;
        }

        public void setNoun_name(String noun_name) {
            this.noun_name = noun_name;
        }

        public String getSm_ch_name() {
            return sm_ch_name;
        }

        public void setSm_ch_name(String sm_ch_name) {
            this.sm_ch_name = sm_ch_name;
        }

        public String getPosition() {
            return position;
        }

        public void setPosition(String position) {
            this.position = position;
        }

        public String getCure() {
            return cure;
        }

        public void setCure(String cure) {
            this.cure = cure;
        }

        public String getHandle() {
            return handle;
        }

        public void setHandle(String handle) {
            this.handle = handle;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
