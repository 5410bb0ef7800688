/*
 * Nests three levels: a body system holds its diseases, and each disease holds the items a list
 * shows. Only the innermost item type can be changed by setters. That type reports a view type
 * through MultiItemEntity, so one adapter can draw mixed rows.
 */
package com.galmelix.dhealth.data.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * The backend's Anlys_Disease_Bean record, as the screens read it.
 */
public class Anlys_Disease_Bean {
    private String sysCode;
    /**
     * Null, not empty, when never written, since no setter or initializer exists.
     */
    private List<SysDiseaseListBean> sysDiseaseList;
    private String sysName;

    public String getSysCode() {
        return sysCode;
    }

    public List<SysDiseaseListBean> getSysDiseaseList() {
        return sysDiseaseList;
    }

    public String getSysName() {
        return sysName;
    }

    public static class SysDiseaseListBean {
        private String disease;
        private List<DiseaseItemListBean> diseaseItemList;
        private String diseaseType;
        /**
         * Each item below repeats its own disease and icdCode fields beside this one.
         */
        private String icdCode;

        public String getDisease() {
            return disease;
        }

        public List<DiseaseItemListBean> getDiseaseItemList() {
            return diseaseItemList;
        }

        public String getDiseaseType() {
            return diseaseType;
        }

        public String getIcdCode() {
            return icdCode;
        }

        /** One item of a disease; its record type ("text", "value", "img", "disease") is its item type 0-3. */
        public static class DiseaseItemListBean implements MultiItemEntity {
            private String disease;
            private String hit;
            private String icdCode;
            private String name;
            private String normalRange;
            private String recordType;
            private String status;
            private String unit;
            private String value;

            @Override
            public int getItemType() {
                // indexOf compares with equals, so the match is exact and case-sensitive. "img"
                // gives 2, while "Img" or any other string gives -1. A null recordType also gives
                // -1 because the list holds no null. The four-element list is rebuilt on every
                // call.
                return java.util.Arrays.asList("text", "value", "img", "disease").indexOf(recordType);
            }

            public String getDisease() {
                return disease;
            }

            public void setDisease(String disease) {
                this.disease = disease;
            }

            public String getHit() {
                return hit;
            }

            public String getIcdCode() {
                return icdCode;
            }

            public void setIcdCode(String icdCode) {
                this.icdCode = icdCode;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getNormalRange() {
                return normalRange;
            }

            public String getRecordType() {
                return recordType;
            }

            /**
             * Changing recordType changes what getItemType returns next, so set it before the item
             * is handed to a list.
             */
            public void setRecordType(String recordType) {
                this.recordType = recordType;
            }

            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public String getUnit() {
                return unit;
            }

            public String getValue() {
                return value;
            }
        }
    }
}
