/*
 * Handles a successful registration response. It logs an analytics event, then posts the stored
 * form map as JSON to the login endpoint. The login result goes to a LoginAfterRegisterObserver,
 * which reads this object's fragment and phone.
 */
package com.galmelix.dhealth.mvp.view.fragment.login;

import com.vellanor.common.utils.RxLifecycleUtils;

import com.galmelix.dhealth.mvp.view.fragment.login.api.LoginHelper;
import com.google.gson.Gson;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/*
 * 注册成功后用手机号和加密密码登录
 */
class SubmitRegisterObserver extends DefaultObserver<BasicResponse> {
    final RegisterFragment fragment;
    /**
     * Login form built in RegisterFragment.submitRegister. Its encrypted "pc" entry is added
     * inside the register flatMap, which runs before this onSuccess, so the map is complete when
     * serialized here.
     */
    final HashMap formMap;
    final String phone;

    SubmitRegisterObserver(RegisterFragment registerFragment, HashMap formMap, String phone) {
        this.fragment = registerFragment;
        this.formMap = formMap;
        this.phone = phone;
    }

    @Override
    public void onSuccess(BasicResponse s) {
        MobclickAgent.onEvent(fragment._mActivity, "app_DL_zhuce");
        String result = new Gson().toJson(formMap);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), result);
        LoginHelper.getAuthService().login(body)
                .compose(RxLifecycleUtils.schedulerTransformer())
                .subscribe(new LoginAfterRegisterObserver(this));
    }
}
