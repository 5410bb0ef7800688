package com.galmelix.dhealth.data.bean;

/**
 * The backend's RecentSearchBean record, as the screens read it.
 */
public class RecentSearchBean {
    private String keyword;

    public String getKeyword() {
        return keyword;
    }
}
