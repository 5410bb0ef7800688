/*
 * Read-only holders for backend record fields. No setters or constructors are declared, so each
 * getter returns null until the field is written from outside the class's own code.
 */
package com.galmelix.dhealth.data.bean;

/**
 * The backend's AbnormalSysBean record, as the screens read it.
 */
public class AbnormalSysBean {
    private String sysName;

    public String getSysName() {
        return sysName;
    }

    /**
     * A standalone nested type; AbnormalSysBean holds no field of it.
     */
    public static class ItemListBean {
        private String itemName;
        private String itemStatus;
        private String range;
        private String unit;
        /**
         * value and range are kept as text, so any comparison needs parsing by the reader.
         */
        private String value;

        public String getItemName() {
            return itemName;
        }

        public String getItemStatus() {
            return itemStatus;
        }

        public String getRange() {
            return range;
        }

        public String getUnit() {
            return unit;
        }

        public String getValue() {
            return value;
        }
    }

    public static class SummaryListBean {
        private String title;

        public String getTitle() {
            return title;
        }
    }
}
