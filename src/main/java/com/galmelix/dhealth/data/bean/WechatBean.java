package com.galmelix.dhealth.data.bean;

import java.io.Serializable;

/**
 * The backend's WechatBean record, as the screens read it.
 */
public class WechatBean implements Serializable {
    private long id;
    private String nick;
    private String phone;

    public long getId() {
        return id;
    }

    public String getNick() {
        return nick;
    }

    public String getPhone() {
        return phone;
    }
}
