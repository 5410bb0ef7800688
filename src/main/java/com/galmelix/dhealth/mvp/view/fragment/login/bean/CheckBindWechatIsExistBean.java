/*
 * Carries two flags from a check, a binding flag and a phone-exists flag, each false until set.
 */
package com.galmelix.dhealth.mvp.view.fragment.login.bean;

public class CheckBindWechatIsExistBean {

    private boolean isBind;
    private boolean isPhoneExists;

    public boolean isBind() {
        return isBind;
    }

    public void setBind(boolean bind) {
        isBind = bind;
    }

    public boolean isPhoneExists() {
        return isPhoneExists;
    }

    public void setPhoneExists(boolean phoneExists) {
        isPhoneExists = phoneExists;
    }
}
