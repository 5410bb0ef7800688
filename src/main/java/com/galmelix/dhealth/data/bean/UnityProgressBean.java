package com.galmelix.dhealth.data.bean;

/**
 * The backend's UnityProgressBean record, as the screens read it.
 */
public class UnityProgressBean {
    private String desc;
    private int progress;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
