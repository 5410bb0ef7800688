/*
 * Has only setters and mirrors BloodPre_We_SugarBean.AttributeValueDataBean with the same three
 * fields; callers fill an instance, and no getter here reads it back.
 */
package com.galmelix.dhealth.data.bean;

/**
 * The backend's AttributeValueListBean record, as the screens read it.
 */
public class AttributeValueListBean {
    private String attributeCode;
    private String inputTime;
    private String value;

    public void setAttributeCode(String attributeCode) {
        this.attributeCode = attributeCode;
    }

    public void setInputTime(String inputTime) {
        this.inputTime = inputTime;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
