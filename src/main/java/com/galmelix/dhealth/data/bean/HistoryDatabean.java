/*
 * Holds five numbered history strings; the accessors are declared out of numeric order, but each
 * one maps to the field with the same number.
 */
package com.galmelix.dhealth.data.bean;

public class HistoryDatabean {

    /**
     * Fields are named HISTORY01 to HISTORY05 in capitals, so binding by field name needs those
     * exact keys; each is null until set.
     */
    private String HISTORY01;
    private String HISTORY02;
    private String HISTORY03;
    private String HISTORY04;
    private String HISTORY05;

    public String getHISTORY01() {
        return HISTORY01;
    }

    public void setHISTORY01(String HISTORY01) {
        this.HISTORY01 = HISTORY01;
    }

    public String getHISTORY03() {
        return HISTORY03;
    }

    public void setHISTORY03(String HISTORY03) {
        this.HISTORY03 = HISTORY03;
    }

    public String getHISTORY02() {
        return HISTORY02;
    }

    public void setHISTORY02(String HISTORY02) {
        this.HISTORY02 = HISTORY02;
    }

    public String getHISTORY05() {
        return HISTORY05;
    }

    public void setHISTORY05(String HISTORY05) {
        this.HISTORY05 = HISTORY05;
    }

    public String getHISTORY04() {
        return HISTORY04;
    }

    public void setHISTORY04(String HISTORY04) {
        this.HISTORY04 = HISTORY04;
    }
}
