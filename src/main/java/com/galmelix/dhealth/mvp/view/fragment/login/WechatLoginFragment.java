/*
 * Root login screen that hosts the SMS and password login pages in one container and offers WeChat
 * sign-in plus links to the user agreement and privacy policy. After the enter animation it loads
 * both child pages with the SMS page shown; the change-type label swaps which one is visible,
 * tracked by pwdLoginVisible. WeChat login runs in steps: a tap fetches appid, scope and state
 * from the server, the SDK sends a SendAuth request, and a "wechatLogin" event later supplies the
 * code that loginWithWechatCode exchanges. Flag "0" saves the user and continues through
 * LoginHelper.startPhoneLogin, while flag "1" opens BindPhoneFragment.
 */
package com.galmelix.dhealth.mvp.view.fragment.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.vellanor.common.utils.RxLifecycleUtils;
import com.vellanor.common.utils.SpUtils;
import com.vellanor.common.utils.UserManager;

import cn.jpush.android.api.JPushInterface;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.config.AppConfig;
import com.galmelix.dhealth.mvp.view.activity.GdoctorWebActivity;
import com.galmelix.dhealth.mvp.view.fragment.login.api.LoginHelper;
import com.galmelix.dhealth.mvp.view.fragment.login.bean.WechatConfigBean;
import com.galmelix.dhealth.mvp.view.fragment.login.bean.WechatLoginBean;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.flyco.tablayout.SlidingTabLayout;
import com.google.android.exoplayer2.util.Log;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.Event;
import com.vellanor.common.bean.User;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import me.yokeyword.fragmentation.SupportFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WechatLoginFragment extends BaseMvpFragment implements View.OnClickListener{
    public static WechatLoginFragment newInstance() {
        Bundle args = new Bundle();
        WechatLoginFragment fragment = new WechatLoginFragment();
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * False means the SMS page (index 0) is shown; reset in initView so a rebuilt view matches
     * loadMultipleRootFragment showing index 0.
     */
    private boolean pwdLoginVisible=false;
    private TextView changeLoginTypeText;
    private TextView policyText;
    private ImageView wechatIcon;
    private TextView policyUserText;

    /**
     * Index 0 holds the SMS page and index 1 the password page; both stay null until
     * onEnterAnimationEnd fills them.
     */
    private SupportFragment[] loginFragments=new SupportFragment[2];
    private LoginActivity loginActivity;
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login_1;
    }

    @Override
    protected void initView() {
        pwdLoginVisible=false;
        loginActivity = (LoginActivity) _mActivity;
        loginActivity.setBackVisibility(View.VISIBLE);
        changeLoginTypeText =rootView.findViewById(R.id.change_login_type);
        FrameLayout container = (FrameLayout) rootView.findViewById(R.id.fl_container);
        SlidingTabLayout tabLayout =  (SlidingTabLayout) rootView.findViewById(R.id.sldtbl_login);
        policyText=rootView.findViewById(R.id.tv_policy);
        wechatIcon=rootView.findViewById(R.id.iv_wechat);
        policyUserText=rootView.findViewById(R.id.tv_policyuser);
        ViewPager viewPage = (ViewPager) rootView.findViewById(R.id.vp_login);
        policyText.setOnClickListener(this);
        policyUserText.setOnClickListener(this);
        wechatIcon.setOnClickListener(this);
        changeLoginTypeText.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        // Children are created once the enter animation ends; showPosition 0 displays the SMS page
        // and keeps the password page hidden.
        loginFragments[1] = PwdLoginFragment.newInstance();
        loginFragments[0] = SmsLoginFragment.newInstance();
        loadMultipleRootFragment(R.id.fl_container, 0, loginFragments[0],loginFragments[1]);

    }
    @Override
    protected boolean regEvent() {
        return true;
    }

    /**
     * ThreadMode.MAIN delivers events on the main thread, so the handlers may touch views and
     * start fragments.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Event event) {
        switch (event.getAction()){
            case "wechatLogin":
                Log.d("FragmentLogin", "wechat code received");
                // The event data must be the WeChat auth code as a String; any other type fails
                // this cast.
                loginWithWechatCode((String) event.getData());
                break;
            case "event_login_back_gone":
                // Restores the activity back button, e.g. after ForgetSetSuccessFragment pops back
                // to this screen.
                loginActivity.setBackVisibility(View.VISIBLE);
                break;
        }

    }
    private void requestWechatConfig(){
         Log.d("FragmentLogin", "getWechatConfig");
        HealthDataManager.getService().queryWechatConfig("dhealth").compose(RxLifecycleUtils.applyLifecycle(this))
                .subscribe(new DefaultObserver<BasicResponse<WechatConfigBean>>() {
                    @Override
                    public void onSuccess(BasicResponse<WechatConfigBean> response) {
                        WechatConfigBean bean=response.getData();
                        // All three SendAuth values come from the server response rather than from
                        // local constants.
                        sendWechatAuth(bean.getAppid(),bean.getScope(),bean.getState());
                    }
                });
    }
    private void sendWechatAuth(String appid,String scope,String state){
        // The server's appid is stored in AppConfig.userToken and that same value is passed to
        // createWXAPI, so both SDK calls use one id.
        AppConfig.userToken = appid;
        IWXAPI wxApi = WXAPIFactory.createWXAPI(_mActivity, AppConfig.userToken, false);
        wxApi.registerApp(appid);
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = scope;
        req.state = state;
        // No result comes back from this call; the authorization code arrives later through the
        // "wechatLogin" event handled in getMessage.
        wxApi.sendReq(req);
    }
    private void loginWithWechatCode(String code){
        Log.d("FragmentLogin", "wechatLogin");
        HealthDataManager.getService().loginByWechat(code,"dhealth")
                .compose(RxLifecycleUtils.bindToMain())
                .subscribe(new DefaultObserver<BasicResponse<WechatLoginBean>>() {
                    @Override
                    public void onSuccess(BasicResponse<WechatLoginBean> response) {
                        WechatLoginBean bean=response.getData();
                        Log.d("FragmentLogin", "flag="+bean.getFlag());
                        // Flags other than "0" and "1" leave the screen unchanged.
                        if ("0".equals(bean.getFlag())) {//flag 0,直接登录
                            SpUtils.put("user_status", "USER_STATUS_LOGIN");

                            User mUser = new User();
                            // The member id is parsed only when non-empty; e.g. "12345" becomes
                            // 12345L, while non-numeric text makes Long.valueOf throw.
                            if (null != bean.getMemberId() && !TextUtils.isEmpty(bean.getMemberId())) {
                                mUser.setUserId(Long.valueOf(bean.getMemberId()));
                            }
                            mUser.setUacId(bean.getUacId());
                            mUser.setUt(bean.getUt());
                            UserManager.saveUser(mUser);
                            // Registers the member id as the push alias; the call passes 406 as
                            // its sequence argument.
                            JPushInterface.setAlias(_mActivity, 406, bean.getMemberId());
                            Log.d("loginchat", "cun");
                            MobclickAgent.onEvent(_mActivity, "app_DL_weixin");// 友盟统计
                            // An empty phone is passed because this flow has no phone number,
                            // unlike PwdLoginObserver, which passes the typed one.
                            LoginHelper.startPhoneLogin(_mActivity, WechatLoginFragment.this, "");
                        } else if ("1".equals(bean.getFlag())) {
                            Bundle mBundle = new Bundle();
                            // The whole response is handed to BindPhoneFragment; putSerializable
                            // requires WechatLoginBean to be Serializable.
                            mBundle.putSerializable("wechat", bean);
                            start(BindPhoneFragment.newInstance(mBundle));
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_login_type:
                // Example: the first tap finds false, shows the password page with the label
                // "免密登录", and flips the flag to true; the next tap reverses this.
                if(pwdLoginVisible){
                    showHideFragment(loginFragments[0], loginFragments[1]);
                    changeLoginTypeText.setText("账密登录");
                }
                else {
                    showHideFragment(loginFragments[1], loginFragments[0]);
                    changeLoginTypeText.setText("免密登录");
                }
                pwdLoginVisible=!pwdLoginVisible;
                break;
            case R.id.iv_wechat:
                // The WeChat flow starts by fetching its configuration from the server, not by
                // calling the SDK directly.
                requestWechatConfig();
                break;
            case R.id.tv_policy: {
                MobclickAgent.onEvent(_mActivity, "app_WD_yonghuxieyi");// 友盟统计
                // Both policy links open GdoctorWebActivity with the page address under GCDOCTOR
                // plus toolbar color and title extras; they differ only in address, title and
                // analytics event.
                Intent intent = new Intent(_mActivity, GdoctorWebActivity.class);
                String userPolicyUrl = "https://web.example/html/app-front/protocal";
                intent.putExtra(GdoctorWebActivity.GCDOCTOR, userPolicyUrl);
                intent.putExtra("toolbarcolor", "#10A8E5");
                intent.putExtra("title", "用户注册协议");
                startActivity(intent);
                break;
            }
            case R.id.tv_policyuser: {
                MobclickAgent.onEvent(_mActivity, "app_WD_yinsixieyi");// 友盟统计
                Intent intent = new Intent(_mActivity, GdoctorWebActivity.class);
                String privacyUrl = "https://web.example/html/app-front/privacy";
                intent.putExtra(GdoctorWebActivity.GCDOCTOR, privacyUrl);
                intent.putExtra("toolbarcolor", "#10A8E5");
                intent.putExtra("title", "隐私政策");
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }
}
