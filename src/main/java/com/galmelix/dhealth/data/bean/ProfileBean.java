package com.galmelix.dhealth.data.bean;

/**
 * The backend's ProfileBean record, as the screens read it.
 */
public class ProfileBean {
    private String level;
    private String modelType;
    private String score;

    public String getLevel() {
        return level;
    }

    public String getModelType() {
        return modelType;
    }

    public String getScore() {
        return score;
    }
}
