package com.galmelix.dhealth.data.bean;

/**
 * The backend's StandardBodySearchBean record, as the screens read it.
 */
public class StandardBodySearchBean {
    private String chineseName;
    private String englishName;

    public String getChineseName() {
        return chineseName;
    }

    public String getEnglishName() {
        return englishName;
    }
}
