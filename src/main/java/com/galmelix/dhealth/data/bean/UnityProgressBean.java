package com.galmelix.dhealth.data.bean;

/**
 * The backend's UnityProgressBean record, as the screens read it.
 */
public class UnityProgressBean {
    private String desc;
    private String progress;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }
}
