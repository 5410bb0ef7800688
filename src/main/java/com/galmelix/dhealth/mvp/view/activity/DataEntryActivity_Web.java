/*
 * Hosts a web page for entering user data. It loads a page path taken from the launching intent,
 * appends the user's ut token, and exposes a JavaScript bridge named "android" that lets the page
 * step back in the WebView history or open the home screen. Three private methods build JSON
 * bodies from a DataUserEnterBean. One adds user info and then reloads it from the server. Another
 * uploads height and weight as timestamped attribute records and then chains into the third, which
 * saves the profile and routes by the from extra. Back presses walk the web history before closing
 * the activity, and a logout event clears the session and opens login.
 */
package com.galmelix.dhealth.mvp.view.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.alibaba.android.arouter.launcher.ARouter;
import com.vellanor.common.utils.EventBusUtils;
import com.vellanor.common.utils.RxLifecycleUtils;
import com.vellanor.common.utils.SpUtils;
import com.vellanor.common.utils.ToastUtils;
import com.vellanor.common.utils.UserManager;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.AttributeValueListBean;
import com.galmelix.dhealth.data.bean.DataUserEnterBean;
import com.galmelix.dhealth.data.bean.UserInfoData;
import com.galmelix.dhealth.mvp.view.activity.webview.HealthAssessmentWebFirstActivity;
import com.galmelix.dhealth.mvp.view.fragment.login.api.LoginHelper;
import com.galmelix.dhealth.network.api.ApiServiceProvider;
import com.galmelix.dhealth.network.api.DhealthApiService;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.utils.systemstatus.StatusBarUtils;
import com.galmelix.dhealth.utils.view.CommonWebView;
import com.galmelix.dhealth.v3.activity.MainHomeV3Activity;
import com.galmelix.dhealth.v3.activity.unity.HomeUnityActivity;
import com.galmelix.dhealth.v3.activity.unity.WhereHurtActivity;
import com.google.gson.Gson;
import com.vellanor.common.base.BaseMvpActivity;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.Event;
import com.vellanor.common.bean.User;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.net.common.IdeaApi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DataEntryActivity_Web extends BaseMvpActivity {

    /**
     * Intent extra keys: URLNMAE carries the page path joined to the web base, and URLFROM carries
     * an int that chooses where userAgeInfoUpdate goes after saving.
     */
    public static String URLNMAE = "urlNmae";
    public static String URLFROM = "urlFrom";
    private CommonWebView common_webview;
    private String urlName;
    /**
     * Read from URLFROM, and -1 when that extra is absent.
     */
    private int from ;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_data_entry_web;
    }

    @Override
    protected void initView() {
        // Both extras are read before initListiner runs, because the page URL is built from
        // urlName.
        urlName = getIntent().getStringExtra(URLNMAE);
        from = getIntent().getIntExtra(URLFROM,-1);

        if (!StatusBarUtils.isDarkFontSupported(this, true)) {
            StatusBarUtils.setStatusBarColor(this, 0x55FFFFFF);
        }
        initListiner();
    }

    private void initListiner() {
        // The URL is the fixed base, the front-end folder, the page path from the intent, and the
        // current user's ut as the query parameter.
        String url = "https://portal.health.example/" + "html/dhealth-appx-front/" + urlName + "?ut="+UserManager.getUser().getUt();
        common_webview = (CommonWebView) findViewById(R.id.common_webview);
        // The bridge is added before loadUrl, so the page's scripts can call it once it loads.
        common_webview.addJavascriptInterface(new JSInterface(), "android");
        common_webview.loadUrl(url);
        common_webview.requestFocus(View.FOCUS_DOWN);

    }

    //更新性别信息
    private void userSexInfoAdd(DataUserEnterBean userInfodata) {

        DhealthApiService mIdeaApiService = IdeaApi.getApiService(DhealthApiService.class, "https://portal.health.example/");

        HashMap<String, Object> hashMap = new HashMap<>();
        // Name is sent empty. Gender, birth, height and weight come from the bean's params, source
        // is "0", and phone is the stored "userPhone" value.
        hashMap.put("name", "");
        hashMap.put("gender", userInfodata.getParams().getGender());
        hashMap.put("source", "" + 0);
        hashMap.put("birth", userInfodata.getParams().getBirth());
        hashMap.put("height", userInfodata.getParams().getHeight());
        hashMap.put("weight", userInfodata.getParams().getWeight());
        hashMap.put("phone", SpUtils.get("userPhone", ""));

        Gson gson = new Gson();
        String result = gson.toJson(hashMap);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), result);

        mIdeaApiService.addUserInfo(body)
                .compose(RxLifecycleUtils.applySchedulers())
                .subscribe(new DefaultObserver<BasicResponse>() {
                    @Override
                    public void onSuccess(BasicResponse response) {
                        // As in DataEntryActivity, a successful add leads to a detail fetch whose
                        // fields overwrite the local User; the screen then routes on a
                        // surveyStatus of "0" (home) versus any other value (health assessment).
                        HealthDataManager.getService().getUserInfoDetail()
                                .compose(RxLifecycleUtils.applySchedulers())
                                .subscribe(new DefaultObserver<BasicResponse<UserInfoData>>() {
                                    @Override
                                    public void onSuccess(BasicResponse<UserInfoData> response) {

                                        //记录用户信息
                                        UserInfoData userInfoData = response.getData();
                                        User user = UserManager.getUser();
                                        user.setBirth(userInfoData.getBirth());
                                        user.setHeight(userInfoData.getHeight());
                                        user.setWeight(userInfoData.getWeight());
                                        user.setGender(userInfoData.getGender());
                                        user.setAvatar(userInfoData.getAvatar());
                                        user.setName(userInfoData.getName());
                                        UserManager.saveUser(user);
                                        if ("0".equals(userInfoData.getSurveyStatus())) {
                                            startActivity(new Intent(DataEntryActivity_Web.this, MainHomeV3Activity.class));
                                        } else {
                                            startActivity(new Intent(DataEntryActivity_Web.this, HealthAssessmentWebFirstActivity.class));
                                        }
                                        finish();
                                    }
                                });

                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });

    }


    //上传身高体重信息
    private void uploadWeightInfo(DataUserEnterBean userInfodata) {

        ArrayList<AttributeValueListBean> userModules = new ArrayList<>();
        //获取当前时间Date对象
        Date date = new Date(System.currentTimeMillis());
        //定义时间格式
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Both records share this one timestamp string, in yyyy-MM-dd HH:mm:ss form, so weight and
        // height get the same input time.
        String currentTime = dateFormat.format(date);

        AttributeValueListBean attr_weightInfo = new AttributeValueListBean();
        attr_weightInfo.setAttributeCode("weight");
        attr_weightInfo.setValue(userInfodata.getParams().getWeight());
        attr_weightInfo.setInputTime(currentTime);
        userModules.add(attr_weightInfo);

        AttributeValueListBean attr_heightInfo = new AttributeValueListBean();
        attr_heightInfo.setAttributeCode("height");
        attr_heightInfo.setValue(userInfodata.getParams().getHeight());
        attr_heightInfo.setInputTime(currentTime);
        userModules.add(attr_heightInfo);


        HashMap<String, Object> hashMap = new HashMap<>();
        // The body is one object whose attributeValueList holds the two records, weight first and
        // then height.
        hashMap.put("attributeValueList", userModules);

        Gson gson = new Gson();
        String result = gson.toJson(hashMap);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), result);

        HealthDataManager.getService().addAttributeValuesBatch(body)
                .compose(RxLifecycleUtils.applySchedulers())
                .subscribe(new DefaultObserver<BasicResponse>() {
                    @Override
                    public void onSuccess(BasicResponse baseBean) {
                        // userAgeInfoUpdate runs only on success, so a failed upload never reaches
                        // the profile save.
                        ToastUtils.show(R.string.commit_sucess);
                        userAgeInfoUpdate(userInfodata);
                    }
                });
    }

    //更新性别信息
    private void userAgeInfoUpdate(DataUserEnterBean userInfodata) {
        // The stored "family_code" value is sent as servantCode, or an empty string if none is
        // stored; the rest of the payload matches the one userSexInfoAdd builds.
        String servantCode = (String) SpUtils.get("family_code", "");

        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("name", "");
        hashMap.put("servantCode", servantCode);
        hashMap.put("gender", userInfodata.getParams().getGender());
        hashMap.put("source", "" + 0);
        hashMap.put("birth", userInfodata.getParams().getBirth());
        hashMap.put("height", userInfodata.getParams().getHeight());
        hashMap.put("weight", userInfodata.getParams().getWeight());
        hashMap.put("phone", SpUtils.get("userPhone", ""));

        //记录用户信息
        User user = UserManager.getUser();
        // The User is changed from the bean before the request, but saveUser runs only in
        // onSuccess.
        user.setGender(userInfodata.getParams().getGender());
        user.setBirth(userInfodata.getParams().getBirth());
        user.setHeight(userInfodata.getParams().getHeight());
        user.setWeight(userInfodata.getParams().getWeight());

        Gson gson = new Gson();
        String result = gson.toJson(hashMap);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), result);

        HealthDataManager.getService().addUserInfo(body)
                .compose(RxLifecycleUtils.applySchedulers())
                .subscribe(new DefaultObserver<BasicResponse>() {
                    @Override
                    public void onSuccess(BasicResponse baseBean) {
                        UserManager.saveUser(user);
                        // from 1 opens HomeUnityActivity and 2 opens WhereHurtActivity; any other
                        // value, including the default -1, opens nothing and only closes this
                        // screen.
                        switch (from){
                            case 1:
                                startActivity(new Intent(DataEntryActivity_Web.this, HomeUnityActivity.class));
                                break;
                            case 2:
                                startActivity(new Intent(DataEntryActivity_Web.this, WhereHurtActivity.class));
                                break;
                        }
                        finish();
                        // The completion event is posted after finish() on every route, so
                        // subscribers hear of it whichever screen follows.
                        EventBusUtils.post(new Event("userinfo_complete_userinfo"));
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    private void commitData() {

    }

    @Override
    protected boolean regEvent() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginOut(Event event) {
        // Same logout handling as DataEntryActivity: ignored if already logged out, otherwise both
        // clients' calls are cancelled, the session is cleared and the login route opens.
        if (event.getAction().equals("loginOut_9999")) {
            if (!UserManager.isLogin()) {//已经是登出状态无需处理
                return;
            }
            ApiServiceProvider.getOkHttpClient().dispatcher().cancelAll();
            LoginHelper.getOkHttpClient().dispatcher().cancelAll();//关掉请求
            ToastUtils.show(" 账号失效，请重新登录");
            UserManager.logout();
            ARouter.getInstance().build("/user/LoginActivity").navigation();//界面跳转登出
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back first walks the web history and consumes the key; only on the first page
                // does it finish the activity, after which the call also falls through to super.
                if (common_webview.canGoBack()) {
                    common_webview.goBack();
                    return true;
                } else {
                    finish();
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * WebView calls these methods from page JavaScript on its own thread, not the main thread, so
     * goBack hands its WebView calls to the main thread.
     */
    private final class JSInterface {
        /**
         * jsString is not read; the call only moves the WebView back when it has history.
         */
        @JavascriptInterface
        public void goBack(String jsString) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (common_webview.canGoBack()) {
                        common_webview.goBack();
                    }
                }
            });
        }

        @JavascriptInterface
        public void userInfo() {
            // Unlike the other exits, this one leaves the activity open; it starts the home screen
            // and posts "login_to_main" for subscribers.
            startActivity(new Intent(DataEntryActivity_Web.this, MainHomeV3Activity.class));
            EventBusUtils.post(new Event("login_to_main"));
        }

    }
}
