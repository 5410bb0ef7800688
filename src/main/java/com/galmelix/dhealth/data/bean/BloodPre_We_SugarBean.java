/*
 * Getter-only record of a typed series, where type and top sit beside a list of attribute values
 * with their input times.
 */
package com.galmelix.dhealth.data.bean;

import java.util.List;

/**
 * The backend's BloodPre_We_SugarBean record, as the screens read it.
 */
public class BloodPre_We_SugarBean {
    /**
     * Null when the record never sets it.
     */
    private List<AttributeValueDataBean> attributeValueData;
    private String type;
    private String top;

    public List<AttributeValueDataBean> getAttributeValueData() {
        return attributeValueData;
    }

    public String getTop() {
        return top;
    }

    public String getType() {
        return type;
    }

    public static class AttributeValueDataBean {
        private String attributeCode;
        private String inputTime;
        /**
         * inputTime and value stay strings; no date or number parsing happens here.
         */
        private String value;

        public String getAttributeCode() {
            return attributeCode;
        }

        public String getInputTime() {
            return inputTime;
        }

        public String getValue() {
            return value;
        }
    }
}
