/*
 * Finishes the register-then-login chain. When the login started by SubmitRegisterObserver
 * succeeds, it stores the phone and a logged-in status through SpUtils, saves a User built from
 * the response and records an analytics event. It then calls back into the owning
 * RegisterFragment, which it reaches through submitObserver.
 */
package com.galmelix.dhealth.mvp.view.fragment.login;

import com.vellanor.common.utils.SpUtils;
import com.vellanor.common.utils.ToastUtils;
import com.vellanor.common.utils.UserManager;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.mvp.view.fragment.login.bean.LoginResponseBean;
import com.vellanor.common.bean.User;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.umeng.analytics.MobclickAgent;

/*
 * 注册后登录成功，保存用户信息
 */
class LoginAfterRegisterObserver extends DefaultObserver<BasicResponse<LoginResponseBean>> {
    /**
     * Supplies both the phone number and the RegisterFragment held by the SubmitRegisterObserver
     * that created this observer.
     */
    final SubmitRegisterObserver submitObserver;

    LoginAfterRegisterObserver(SubmitRegisterObserver observer) {
        this.submitObserver = observer;
    }

    @Override
    public void onSuccess(BasicResponse<LoginResponseBean> stringBasicResponse) {
        SpUtils.putString("userPhone", submitObserver.phone);
        ToastUtils.showToast(R.string.login_sucess);
        SpUtils.putString("user_status", "USER_STATUS_LOGIN");
        User mUser = new User();
        // Copies uacId, userId and ut from the response data into a new User. UserManager.saveUser
        // runs before the fragment's uploadRegisterInfo callback.
        mUser.setUacId(stringBasicResponse.getData().getUacId());
        mUser.setUserId(stringBasicResponse.getData().getUserId());
        mUser.setUt(stringBasicResponse.getData().getUt());
        UserManager.saveUser(mUser);


        MobclickAgent.onEvent(submitObserver.fragment._mActivity, "app_DL_zhanghu");


        submitObserver.fragment.uploadRegisterInfo(submitObserver.phone);
    }


}
