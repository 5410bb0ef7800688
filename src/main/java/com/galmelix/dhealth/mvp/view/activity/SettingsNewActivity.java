/*
 * Runs the account settings screen. It shows the account phone, a fixed version label and whether
 * a WeChat account is linked, and it routes taps to logout, password change, the about page and
 * WeChat bind or unbind. Two requests started in initView fill the screen, and getWechatStatus
 * sets cuRrentBindStatus and bindId, which the bind button reads. Binding runs getWechatConfig,
 * then sendWechat opens WeChat authorization. A "wechatLogin" event carrying a code then reaches
 * onLoginOut, and getWechatLogin exchanges that code and either saves a returned user or calls
 * bindWechat. isSettings and the EventBus registration last from initView until onDestroy.
 */
package com.galmelix.dhealth.mvp.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellanor.common.utils.EventBusUtils;
import com.vellanor.common.utils.RxLifecycleUtils;
import com.vellanor.common.utils.SpUtils;
import com.vellanor.common.utils.ToastUtils;
import com.vellanor.common.utils.UserManager;

import cn.jpush.android.api.JPushInterface;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.config.AppConfig;
import com.galmelix.dhealth.data.bean.UserInfoData;
import com.galmelix.dhealth.data.bean.WechatBean;
import com.galmelix.dhealth.mvp.view.fragment.login.LoginActivity;
import com.galmelix.dhealth.mvp.view.fragment.login.api.LoginHelper;
import com.galmelix.dhealth.mvp.view.fragment.login.bean.WechatConfigBean;
import com.galmelix.dhealth.mvp.view.fragment.login.bean.WechatLoginBean;
import com.galmelix.dhealth.mvp.view.fragment.my.AboutActivity;
import com.galmelix.dhealth.utils.systemstatus.StatusBarUtils;
import com.galmelix.dhealth.network.api.DhealthApiService;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.utils.ClickUtils;
import com.galmelix.dhealth.v4.MallHelper;
import com.google.gson.Gson;
import com.vellanor.common.base.BaseActivity;
import com.vellanor.common.bean.Event;
import com.vellanor.common.bean.User;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.net.common.IdeaApi;
import com.vellanor.common.widget.dialog.DialogBuilder;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingsNewActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_about, ll_modifyPwd;
    private TextView tv_logout, tv_chat, tv_wechatName, tv_version, tv_phone,tv_bind;
    private ImageView iv_back;
    /**
     * Binding state read by the bind button: 0 means an association exists and the button shows
     * unbind, 1 means none. It starts at 1, so a tap before getWechatStatus answers starts the
     * bind flow. Each successful bind, unbind or status reply rewrites it.
     */
    private int cuRrentBindStatus = 1;
    /**
     * Id of the first association returned by listAssociates, sent as text to deleteAssociate. It
     * stays -1 until that reply lists at least one entry.
     */
    private long bindId = -1;
    private Context mContext;
    /**
     * True from creation until onDestroy; onLoginOut exchanges a WeChat code only while it holds.
     */
    private boolean isSettings = true;

    /**
     * Shows a confirm dialog, and only the right button logs out. Confirming opens the login
     * screen first, then signs the analytics profile off, clears the saved user and cached account
     * values, removes the push alias, finishes this screen and resets the mall helper. The left
     * button only closes this screen.
     */
    private void logout() {
        new DialogBuilder(this).setTitle("是否确认退出登录")
                .setRightButton("确定", new DialogBuilder.OnTextClickListener() {
                    @Override
                    public void onClick(String val) {
                        startActivity(new Intent(SettingsNewActivity.this,LoginActivity.class));
                        MobclickAgent.onProfileSignOff();
                        UserManager.clearUser();
                        SharedPreferences sharedPreferences = getSharedPreferences(
                                "LastLoginTime", 0);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // Overwrites the stored last-login time in the "LastLoginTime" preferences
                        // with a fixed string; commit writes it synchronously before the next
                        // steps run.
                        editor.putString("LoginTime", "2017-04-08");
                        editor.commit();
                        // The family and blood-pressure keys are blanked with empty strings rather
                        // than removed.
                        SpUtils.put("family_code", "");
                        SpUtils.put("family_relation", "");
                        SpUtils.put("family_report_code", "");
                        SpUtils.put("bp_value", "");
                        JPushInterface.deleteAlias(SettingsNewActivity.this, 406);
                        ToastUtils.show("退出登录成功");
                        finish();
                        // finish only schedules the screen to close, so this reset still runs
                        // after it.
                        MallHelper.INSTANCE.reset();
                    }
                })
                .setLeftButton("取消", new DialogBuilder.OnTextClickListener() {
                    @Override
                    public void onClick(String val) {
                        finish();
                    }
                }).show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings_new;
    }

    @Override
    protected void initView() {
        // EventBus throws if the same subscriber registers twice, so registration is skipped when
        // it already exists; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        StatusBarUtils.setStatusBarColor(getResources().getColor(R.color.bg_white), this);
        ll_about = (LinearLayout) findViewById(R.id.ll_about);
        tv_logout = (TextView) findViewById(R.id.tv_logout);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        ll_modifyPwd = (LinearLayout)findViewById(R.id.ll_modifyPwd);
        ll_modifyPwd.setOnClickListener(this);
        tv_chat = (TextView) findViewById(R.id.tv_chat);
        tv_wechatName = (TextView) findViewById(R.id.tv_wechatName);
        tv_version = (TextView) findViewById(R.id.tv_version);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_bind = (TextView) findViewById(R.id.tv_bind);
        tv_bind.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        tv_logout.setOnClickListener(this);
        ll_about.setOnClickListener(this);
        mContext = this;
        // The version label is a literal, not read from the installed package.
        tv_version.setText("4.0.6");
        // Both requests run at once and both can write tv_phone, so the reply that arrives last
        // decides which phone is shown.
        getUserInfo();
        getWechatStatus();
    }

    /**
     * Reads the account profile from a service built for a fixed base URL and shows its phone.
     * Only the success path is handled here.
     */
    private void getUserInfo() {
        DhealthApiService mIdeaApiService = IdeaApi.getApiService(DhealthApiService.class,"https://health-api.example/");
        mIdeaApiService.getUserInfo()
                .compose(RxLifecycleUtils.applySchedulers())
                .subscribe(new DefaultObserver<BasicResponse<UserInfoData>>() {
                    @Override
                    public void onSuccess(BasicResponse<UserInfoData> response) {
                        String phone = response.getData().getPhone();
                        tv_phone.setText(phone);
                    }
                });
    }

    /**
     * First step of binding: the server supplies the app id, scope and state for the WeChat
     * request, and the reply is handed straight to sendWechat.
     */
    private void getWechatConfig() {
        HealthDataManager.getApi().queryWechatConfig("dhealth").compose(RxLifecycleUtils.bindToLifecycle(this)).subscribe(new DefaultObserver<BasicResponse<WechatConfigBean>>() {

            @Override
            public void onSuccess(BasicResponse<WechatConfigBean> response) {
                WechatConfigBean wechatConfigBean = response.getData();
                sendWechat(wechatConfigBean.getAppid(), wechatConfigBean.getScope(), wechatConfigBean.getState());
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Taps repeated too fast on the same view id are dropped, so a double tap cannot start two
        // unbinds or two bind flows.
        if (ClickUtils.isFastDoubleClick(v.getId())) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_logout:
                logout();
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_modifyPwd:
                startActivity(new Intent(this,OldPwdUpdateActivity.class));
                break;
            case R.id.ll_about:
                MobclickAgent.onEvent(this, "app_WD_guanyu");
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.tv_bind:
                // When bound, deletes the association named by bindId and, on success, switches
                // the screen to the unbound state; otherwise it starts the bind flow with
                // getWechatConfig. Example: bindId 57 is sent as "57".
                if(cuRrentBindStatus==0){
                    LoginHelper.getApi().deleteAssociate(bindId+"")
                            .compose(RxLifecycleUtils.bindToLifecycle(this))
                            .subscribe(new DefaultObserver<BasicResponse>() {
                                @Override
                                public void onSuccess(BasicResponse response) {
                                    ToastUtils.show(R.string.delete_bind_sucess);
                                    cuRrentBindStatus = 1;
                                    tv_bind.setText(R.string.bind);
                                    tv_wechatName.setText("");
                                }
                            });
                }else{
                    getWechatConfig();
                }
                break;
        }
    }

    /**
     * Links the WeChat identity from a login reply to the signed-in user. The JSON body carries
     * sys, userId as text, source "weixin", and the openid, unionid, head and nick from the bean.
     * A success marks the screen bound and shows the nick.
     */
    private void bindWechat(WechatLoginBean bean) {
        HashMap<String, Object> jsonMap = new HashMap<>();
        jsonMap.put("sys", "dhealth");
        jsonMap.put("userId", UserManager.getUser().getUserId()+"");
        jsonMap.put("source","weixin");
        jsonMap.put("openid",bean.getOpenid());
        jsonMap.put("unionid",bean.getUnionid());
        jsonMap.put("head",bean.getHead());
        jsonMap.put("nick",bean.getNick());
        // Gson turns the map into one JSON object, for example
        // {"sys":"dhealth","userId":"12",...}; key order follows the HashMap.
        String params = new Gson().toJson(jsonMap);
        RequestBody name = RequestBody.create(MediaType.parse("application/json"), params);
        LoginHelper.getApi().addAssociate(name)
                .compose(RxLifecycleUtils.applySchedulers())
                .subscribe(new DefaultObserver<BasicResponse>() {
                    @Override
                    public void onSuccess(BasicResponse response) {
                        ToastUtils.show(R.string.bind_sucess);
                        cuRrentBindStatus = 0;
                        tv_bind.setText(R.string.unbind);
                        tv_wechatName.setText(bean.getNick());
                    }
                });
    }

    /**
     * Loads the user's WeChat associations for sys "dhealth" and sets the bind state from them.
     * Replies whose code is not "0" leave the state and views as they were.
     */
    private void getWechatStatus() {
        LoginHelper.getApi().listAssociates(UserManager.getUser().getUserId()+"","dhealth")
                .compose(RxLifecycleUtils.applySchedulers())
                .subscribe(new DefaultObserver<BasicResponse<List<WechatBean>>>() {
                    @Override
                    public void onSuccess(BasicResponse<List<WechatBean>> response) {
                        if("0".equals(response.getCode())){
                            List<WechatBean> wechatBeans = response.getData();
                            // Any non-empty list counts as bound, and only its first entry
                            // supplies bindId, phone and nick.
                            if(wechatBeans.size()>0){//已绑定
                                cuRrentBindStatus = 0;
                                WechatBean wechatBean = wechatBeans.get(0);
                                bindId = wechatBean.getId();
                                tv_bind.setText(R.string.unbind);
                                tv_phone.setText(wechatBean.getPhone());
                                // An empty nick leaves the name view as it was.
                                if(!TextUtils.isEmpty(wechatBean.getNick()))
                                    tv_wechatName.setText(wechatBean.getNick());
                            }else{
                                cuRrentBindStatus = 1;
                                tv_bind.setText(R.string.bind);
                                tv_wechatName.setText("");
                            }
                        }
                    }
                });
    }

    //用来发送微信登录的，跳往微信登录页面
    private void sendWechat(String pad, String scope, String state) {

        // The app id passed in as pad is kept in AppConfig.userToken and used both to create the
        // API object and to register the app. The request carries the server's scope and state,
        // and onLoginOut handles a "wechatLogin" event carrying the resulting code.
        AppConfig.userToken = pad;
        IWXAPI api = WXAPIFactory.createWXAPI(this, AppConfig.userToken, false);
        api.registerApp(pad);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = scope;
        req.state = state;
        api.sendReq(req);
    }

    /**
     * Exchanges an authorization code. Flag "0" means the WeChat account already belongs to a
     * member: a User is built from memberId, uacId and ut, saved, and a "login" event is posted.
     * Flag "1" links the account to the current user through bindWechat. Any other flag does
     * nothing.
     */
    private void getWechatLogin(String code) {

        LoginHelper.getApi().loginWithWechat(code, "dhealth")
                .compose(RxLifecycleUtils.applySchedulers())
                .subscribe(new DefaultObserver<BasicResponse<WechatLoginBean>>() {
                    @Override
                    public void onSuccess(BasicResponse<WechatLoginBean> response) {
                        WechatLoginBean bean = response.getData();
                        if ("0".equals(bean.getFlag())) {//已绑定账号
                            User mUser = new User();
                            if (bean.getMemberId() != null && !TextUtils.isEmpty(bean.getMemberId())) {
                                // memberId is parsed only when non-empty, and it must be decimal
                                // digits because Long.valueOf throws NumberFormatException
                                // otherwise. When memberId is absent, the user id keeps User's
                                // default.
                                mUser.setUserId(Long.valueOf(bean.getMemberId()));
                            }
                            mUser.setUacId(bean.getUacId());
                            mUser.setUt(bean.getUt());
                            UserManager.saveUser(mUser);
                            EventBusUtils.post(new Event("login"));
                        } else if ("1".equals(bean.getFlag())) {
                            bindWechat(bean);
                        }
                    }
                });
    }

    /**
     * Runs on the main thread. Only "wechatLogin" is handled, and its data must be the code as a
     * String, or the cast throws ClassCastException.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginOut(Event event) {
        switch (event.getAction()) {
            case "wechatLogin":
                if(isSettings){
                    String code = (String) event.getData();
                    getWechatLogin(code);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // The flag is cleared before unregistering; the registration was made in initView.
        isSettings = false;
        EventBus.getDefault().unregister(this);
    }
}
