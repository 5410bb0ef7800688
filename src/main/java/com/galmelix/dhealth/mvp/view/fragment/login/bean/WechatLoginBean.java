package com.galmelix.dhealth.mvp.view.fragment.login.bean;

/**
 * The answer to a WeChat sign-in: flag 0 = account bound (with its ids and token), 1 = a phone is to be bound.
 */
public class WechatLoginBean implements java.io.Serializable {
    private String flag;
    private String memberId;
    private String uacId;
    private String ut;
    private String unionid;
    private String openid;
    private String nick;
    private String head;

    public String getFlag() {
        return flag;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getUacId() {
        return uacId;
    }

    public String getUt() {
        return ut;
    }

    public String getUnionid() {
        return unionid;
    }

    public String getOpenid() {
        return openid;
    }

    public String getNick() {
        return nick;
    }

    public String getHead() {
        return head;
    }
}
