/*
 * Built either empty or from half, title and content. Neither constructor sets unit, so getUnit
 * returns null, and the no-argument one leaves half at 0.
 */
package com.galmelix.dhealth.data.bean;

/**
 * One self-evaluation entry: its title, content, unit and picture.
 */
public class AnilsysDataBean {
    private String title;
    private String content;
    private String unit;
    private int half;

    public AnilsysDataBean() {
    }

    public AnilsysDataBean(int half, String title, String content) {
        this.half = half;
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUnit() {
        return unit;
    }

    public int getHalf() {
        return half;
    }
}
