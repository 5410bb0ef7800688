/*
 * Handles the password-login response from PwdLoginTask. On success it marks the user status as
 * logged in and saves the returned uacId, userId and ut as the current User. It then records an
 * analytics event and continues through LoginHelper.startPhoneLogin with the task's fragment and
 * phone. The host activity is reached through that fragment, so the fragment must still be
 * attached when the response arrives.
 */
package com.galmelix.dhealth.mvp.view.fragment.login;

import com.vellanor.common.utils.SpUtils;
import com.vellanor.common.utils.UserManager;

import com.galmelix.dhealth.mvp.view.fragment.login.api.LoginHelper;
import com.galmelix.dhealth.mvp.view.fragment.login.bean.LoginResponseBean;
import com.vellanor.common.bean.User;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.umeng.analytics.MobclickAgent;

class PwdLoginObserver extends DefaultObserver<BasicResponse<LoginResponseBean>> {
    final PwdLoginTask task;
    PwdLoginObserver(PwdLoginTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(BasicResponse<LoginResponseBean> response) {
        SpUtils.put("user_status", "USER_STATUS_LOGIN");
        User tempUser = new User();
        tempUser.setUacId(response.getData().getUacId());
        tempUser.setUserId(response.getData().getUserId());
        tempUser.setUt(response.getData().getUt());
        UserManager.saveUser(tempUser);
        MobclickAgent.onEvent(task.fragment.getHostActivity(), "app_DL_zhanghu");// 友盟统计
        LoginHelper.startPhoneLogin(task.fragment.getHostActivity(), task.fragment, task.phone);
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        e.getMessage();
    }

    @Override
    public void onFinish(Throwable e) {
        super.onFinish(e);
    }
}
