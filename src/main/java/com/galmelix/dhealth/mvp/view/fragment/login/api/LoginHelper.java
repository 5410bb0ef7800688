/*
 * Ties the phone login flow together and hands out a cached account API. After a phone login it
 * loads the user profile, stores it in the local user cache and sets the push alias. It then
 * checks for saved blood pressure and sugar targets to pick the next screen. Each step starts from
 * the previous observer's onSuccess, so a failed request ends the chain with no navigation.
 * Success writes the login flags, finishes the login activity and refreshes the mall session in
 * the background. openIfLoggedIn gates other screens on a stored status string.
 */
package com.galmelix.dhealth.mvp.view.fragment.login.api;

import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.vellanor.common.config.Constants;
import com.vellanor.common.utils.EventBusUtils;
import com.vellanor.common.utils.PreferenceHelper;
import com.vellanor.common.utils.RxLifecycleUtils;
import com.vellanor.common.utils.SpUtils;
import com.vellanor.common.utils.ToastUtils;
import com.vellanor.common.utils.UserManager;

import cn.jpush.android.api.JPushInterface;

import com.galmelix.dhealth.data.bean.BloodPre_We_SugarBean;
import com.galmelix.dhealth.data.bean.UserInfoData;
import com.galmelix.dhealth.data.bean.YouZanInfo;
import com.galmelix.dhealth.mvp.view.activity.DataEntryActivity_Web;
import com.galmelix.dhealth.mvp.view.fragment.login.LoginActivity;
import com.galmelix.dhealth.network.api.DhealthApiService;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.v3.activity.MainHomeV3Activity;
import com.galmelix.dhealth.v4.MallHelper;
import com.galmelix.dhealth.v4.device.bloodPressure.event.MessageEvent;
import com.vellanor.common.base.BaseApplication;
import com.vellanor.common.base.BaseFragment2;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.bean.Event;
import com.vellanor.common.bean.User;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.net.common.IdeaApi;

import me.yokeyword.fragmentation.SupportActivity;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * 用户认证相关工具类
 */
public class LoginHelper {

    /**
     * Stays null until the first getAuthService call creates it; later calls reuse that instance.
     */
    private static AuthService authService;


    public static AuthService getAuthService() {
        if (authService == null) {
            authService = IdeaApi.getApiService(AuthService.class, "https://account.example/");
        }
        return authService;
    }

    /**
     * getApi and getClient are aliases that return the same objects as getAuthService and
     * getOkHttpClient.
     */
    public static AuthService getApi() {
        return getAuthService();
    }

    public static OkHttpClient getClient() {
        return getOkHttpClient();
    }

    public static OkHttpClient getOkHttpClient() {
        return IdeaApi.getOkHttpClient();
    }

    /**
     * 登录
     */
    public static void startPhoneLogin(final FragmentActivity activity, final BaseFragment2 context, String phone) {
        // The phone is stored before the request is made, so it is kept even if the profile call
        // fails; onSuccess later overwrites it with the server's value.
        SpUtils.put("userPhone", phone);
        DhealthApiService service = IdeaApi.getApiService(DhealthApiService.class, "https://health.example/");
        // This profile request is not bound to a lifecycle here, unlike the target check in
        // onSuccess, which is bound to the fragment.
        service.getUserInfo().compose(RxLifecycleUtils.applySchedulers()).subscribe(new LoginHelper.LoginObserver(activity, context));
    }

    /**
     * Keeps the activity for building intents and for finishing, and the fragment for lifecycle
     * binding and for starting the home screen.
     */
    final static class LoginObserver extends DefaultObserver<BasicResponse<UserInfoData>> {

        final FragmentActivity activity;
        final BaseFragment2 context;

        LoginObserver(FragmentActivity activity, BaseFragment2 context) {
            this.activity = activity;
            this.context = context;
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
        }

        @Override
        public void onFail(String msg) {
            super.onFail(msg);
        }

        @Override
        public void onSuccess(BasicResponse<UserInfoData> basicResponse) {
            // 存储用户信息
            UserInfoData userInfo = basicResponse.getData();
            SpUtils.put("userPhone", userInfo.getPhone());
            User user = UserManager.getUser();
            user.setBirth(userInfo.getBirth());
            user.setHeight(userInfo.getHeight());
            user.setWeight(userInfo.getWeight());
            user.setGender(userInfo.getGender());
            // The avatar is replaced only when the server sends a non-empty one, so an empty value
            // keeps the cached avatar; the other fields are overwritten even when null.
            if (null != userInfo.getAvatar() && !TextUtils.isEmpty(userInfo.getAvatar())) {
                user.setAvatar(userInfo.getAvatar());
            }
            user.setName(userInfo.getName());
            UserManager.saveUser(user);
            // JPush takes 406 here as the request sequence number and the server user id as the
            // alias.
            JPushInterface.setAlias(activity, 406, userInfo.getUserId());

            // Runs only after the profile has been saved locally, and this request is bound to the
            // fragment's lifecycle.
            HealthDataManager.getService().listBloodPressureSugarTargets()
                    .compose(RxLifecycleUtils.bindToFragment(context)).subscribe(new RecordCheckObserver(this, userInfo));
        }


        /**
         * Inner observer that reaches back to LoginObserver for the activity and fragment, and
         * decides where a freshly logged-in user lands.
         */
        class RecordCheckObserver extends DefaultObserver<BasicResponse<List<BloodPre_We_SugarBean>>> {

            final LoginObserver loginObserver;
            final UserInfoData userInfoData;

            RecordCheckObserver(LoginObserver loginObserver, UserInfoData userInfoData) {
                this.loginObserver = loginObserver;
                this.userInfoData = userInfoData;
            }

            @Override
            public void onSuccess(BasicResponse<List<BloodPre_We_SugarBean>> response) {
                // 已有健康记录则进入首页，否则进入资料录入页
                if (response.getData() != null && response.getData().size() > 0) {
                    loginObserver.context.startActivity(new Intent(loginObserver.activity, MainHomeV3Activity.class));
                    EventBusUtils.sendEvent(new Event("login_to_main"));
                } else {
                    // Example: an empty target list with height "170" opens the setTarget page,
                    // while a null or empty height opens selectSex.
                    if (userInfoData.getHeight() != null && !TextUtils.isEmpty(userInfoData.getHeight())) {
                        Intent intent = new Intent(loginObserver.activity, DataEntryActivity_Web.class);
                        intent.putExtra(DataEntryActivity_Web.URLNMAE, "setTarget");
                        loginObserver.activity.startActivity(intent);
                    } else {
                        Intent intent = new Intent(loginObserver.activity, DataEntryActivity_Web.class);
                        intent.putExtra(DataEntryActivity_Web.URLNMAE, "selectSex");
                        loginObserver.activity.startActivity(intent);
                    }
                }

                // 用户已登录
                PreferenceHelper.getInstance(BaseApplication.getInstance()).putString(Constants.KEY_IS_LOGIN, "true");
                PreferenceHelper.getInstance(BaseApplication.getInstance()).putString(Constants.KEY_LOGIN_DONE, "true");
                ToastUtils.show("登录成功");
                // The login activity is finished only after the next screen has been started, and
                // the mall refresh is started last without being waited on.
                loginObserver.activity.finish();
                LoginHelper.refreshMallLogin();
            }
        }


    }

    /**
     * Package-level entry used at the end of login; it only forwards to the mall sync.
     */
    static void refreshMallLogin() {
        syncYouZanLogin();
    }

    private static void syncYouZanLogin() {
        HealthDataManager.getService().loginYouzan().compose(RxLifecycleUtils.applySchedulers()).subscribe(new DefaultObserver<BasicResponse<YouZanInfo>>() {
            @Override
            public void onSuccess(BasicResponse<YouZanInfo> youZanInfoBasicResponse) {
                // A null wrapper or null data skips both the credential update and the event.
                if (youZanInfoBasicResponse != null) {
                    YouZanInfo info = youZanInfoBasicResponse.getData();
                    if (info != null) {
                        MallHelper.INSTANCE.update(info.getAccess_token(), info.getCookie_key(), info.getCookie_value());
                        // Listeners on the default EventBus receive MALL_YOU_ZAN_LOGIN with a null
                        // payload only after the stored mall credentials have been updated.
                        EventBus.getDefault().post(new MessageEvent(
                                "MALL_YOU_ZAN_LOGIN",
                                null
                        ));
                    }
                }
            }
        });
    }

    public static void openIfLoggedIn(BaseMvpFragment fragment, SupportActivity activity, Intent it) {
        // A missing status defaults to "1", which fails the check. Only the exact string
        // USER_STATUS_LOGIN counts as logged in. Otherwise the given intent is dropped and the
        // login screen opens instead.
        if (((String) SpUtils.get("user_status", "1")).equals("USER_STATUS_LOGIN")) {
            fragment.startActivity(it);
        } else {
            Intent intent = new Intent(activity, LoginActivity.class);
            fragment.startActivity(intent);
        }
    }
}
