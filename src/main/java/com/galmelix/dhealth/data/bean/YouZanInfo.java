package com.galmelix.dhealth.data.bean;

/**
 * The backend's YouZanInfo record, as the screens read it.
 */
public class YouZanInfo {
    private String access_token;
    private String cookie_key;
    private String cookie_value;

    public String getAccess_token() {
        return access_token;
    }

    public String getCookie_key() {
        return cookie_key;
    }

    public String getCookie_value() {
        return cookie_value;
    }
}
