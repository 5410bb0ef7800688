package com.galmelix.dhealth.data.bean;

/**
 * The backend's MsgUnreadCountBean record, as the screens read it.
 */
public class MsgUnreadCountBean {
    private String count;
    private String type;

    public String getCount() {
        return count;
    }

    public String getType() {
        return type;
    }
}
