package com.galmelix.dhealth.data.bean;

/**
 * The backend's MsgUnreadCountBean record, as the screens read it.
 */
public class MsgUnreadCountBean {
    private int count;
    private String type;

    public int getCount() {
        return count;
    }

    public String getType() {
        return type;
    }
}
