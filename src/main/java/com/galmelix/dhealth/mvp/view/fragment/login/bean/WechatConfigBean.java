package com.galmelix.dhealth.mvp.view.fragment.login.bean;

/**
 * The WeChat sign-in settings the backend gives: app id, scope and state.
 */
public class WechatConfigBean {
    private String appid;
    private String scope;
    private String state;

    public String getAppid() {
        return appid;
    }

    public String getScope() {
        return scope;
    }

    public String getState() {
        return state;
    }
}
