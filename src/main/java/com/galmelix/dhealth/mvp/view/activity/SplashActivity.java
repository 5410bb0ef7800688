/*
 * Runs the launch screen: it asks for storage and phone-state permissions, checks the server for
 * an app update, then routes to the guide, login or home screen. The permission reply, granted or
 * not, starts initcheckVerson. Every path of that check that shows no update dialog, including
 * errors and failures, ends in endAnimation, which picks the next screen from the first-launch
 * flag and the login state. On the dialog path endAnimation is not called. While alive, the screen
 * also reacts to a "loginOut_9999" event by cancelling pending requests and returning to login.
 */
package com.galmelix.dhealth.mvp.view.activity;

import android.Manifest;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.vellanor.common.utils.EventBusUtils;
import com.vellanor.common.utils.RxLifecycleUtils;
import com.vellanor.common.utils.SpUtils;
import com.vellanor.common.utils.ToastUtils;
import com.vellanor.common.utils.UserManager;
import com.vellanor.common.utils.PermissionRequest;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.BloodPre_We_SugarBean;
import com.galmelix.dhealth.data.bean.UpdateConfigBean;
import com.galmelix.dhealth.mvp.view.fragment.login.LoginActivity;
import com.galmelix.dhealth.mvp.view.fragment.login.api.LoginHelper;
import com.galmelix.dhealth.mvp.view.fragment.login.bean.VersionBean;
import com.galmelix.dhealth.network.api.ApiServiceProvider;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.utils.AppUtils;
import com.galmelix.dhealth.utils.UpdateManager;
import com.galmelix.dhealth.v3.activity.MainHomeV3Activity;
import com.google.gson.Gson;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.base.BaseMvpActivity;
import com.vellanor.common.bean.Event;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;

import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SplashActivity extends BaseMvpActivity {

    private RelativeLayout rlSplashRoot;
    /**
     * Set from each version reply: "1" makes it true, and any other value, null included, makes it
     * false. It is passed to UpdateManager.
     */
    private boolean forceUpdate;//是否强制更新

    @Override
    protected int getLayoutId() {
        // finish only marks this screen for closing, so the layout is still returned below.
        if (!isTaskRoot()) {
            //当前activity不栈底,且只要当前activity不是栈底那就不是主activity,
            finish();
        }
        // The full-screen flag hides the status bar while the splash shows.
        int option = View.SYSTEM_UI_FLAG_FULLSCREEN;
        getWindow().getDecorView().setSystemUiVisibility(option);
        return R.layout.activity_splash;
    }

    @Override
    protected void initView() {
        rlSplashRoot = (RelativeLayout) findViewById(R.id.rl_splash_root);
        // The version check and the routing after it run whether or not permission is granted.
        PermissionRequest rxPermissions = new PermissionRequest(this);
        rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        ).subscribe(granted -> {
            initcheckVerson();
        });
    }

    /**
     * 检查版本更新
     */
    private void initcheckVerson() {
        // The installed version name is sent with sys "dhealth" and platform "android", and the
        // reply says whether an update exists.
        String verson = AppUtils.getVersionName();
        LoginHelper.getApi().checkVersion("dhealth", verson, "android")
                .compose(RxLifecycleUtils.applySchedulers())
                .subscribe(new DefaultObserver<BasicResponse<VersionBean>>() {
                    @Override
                    public void onSuccess(BasicResponse<VersionBean> response) {
                        // With null data, routing goes straight on.
                        if(response.getData()!=null){
                            VersionBean bean = response.getData();
                            // haveUpdate, force and showTip are compared as strings, so a null or
                            // unexpected value simply fails each equals test.
                            String haveUpdate = bean.getHaveUpdate();
                            String force = bean.getForce();
                            String versionName = "";
                            // Each optional text field falls back to "" when null or empty, so
                            // UpdateManager never receives null for versionName, path or comment.
                            if (bean.getVersionName() != null && !TextUtils.isEmpty(bean.getVersionName())) {
                                versionName = bean.getVersionName();
                            }
                            String showTip = "";
                            if (bean.getShowTip() != null && !TextUtils.isEmpty(bean.getShowTip())) {
                                showTip = bean.getShowTip();
                            }
                            String comment = "";
                            if (bean.getComment() != null && !TextUtils.isEmpty(bean.getComment())) {
                                comment = bean.getComment();
                            }
                            String path = "";
                            if (bean.getPath() != null && !TextUtils.isEmpty(bean.getPath())) {
                                path = bean.getPath();
                            }
                            // Reset for every reply, and only "1" turns it on. Example: force "0"
                            // or null gives false, and "1" gives true.
                            forceUpdate = false;
                            if ("0".equals(force)) {
                                forceUpdate = false;
                            } else if ("1".equals(force)) {
                                forceUpdate = true;
                            }
                            if ("1".equals(haveUpdate)) {//是否有升级   1:有升级 0:无升级
                                // These copies exist because the anonymous observer below may
                                // capture only effectively final locals, and versionName, path and
                                // comment are reassigned above.
                                String finalVersionName = versionName;
                                String finalPath = path;
                                String finalComment = comment;
                                // When an update exists but showTip is not "1", no update dialog
                                // is shown and routing goes straight on.
                                if ("1".equals(showTip)) {
                                    HashMap<String, Object> jsonMap = new HashMap<>();
                                    // The body is the JSON {"versionNo":406}, sent to the
                                    // version-config endpoint.
                                    jsonMap.put("versionNo", 406);
                                    String params = new Gson().toJson(jsonMap);
                                    RequestBody name = RequestBody.create(MediaType.parse("application/json"), params);
                                    HealthDataManager.getApi().loadVersionConfig(name)
                                            .compose(RxLifecycleUtils.applySchedulers())
                                            .subscribe(new DefaultObserver<BasicResponse<UpdateConfigBean>>() {
                                                @Override
                                                public void onSuccess(BasicResponse<UpdateConfigBean> response) {
                                                    // This bean is the update config and shadows the
                                                    // VersionBean. Its status goes to UpdateManager as
                                                    // the last argument; with null data "0" is passed
                                                    // instead. Neither branch calls endAnimation.
                                                    UpdateConfigBean bean = response.getData();
                                                    if (bean != null) {
                                                        UpdateManager updateManager = new UpdateManager(SplashActivity.this, finalVersionName, finalPath, forceUpdate, finalComment, bean.getStatus());
                                                        updateManager.showUpdateDialog(SplashActivity.this);
                                                    } else {
                                                        UpdateManager updateManager = new UpdateManager(SplashActivity.this, finalVersionName, finalPath, forceUpdate, finalComment, "0");
                                                        updateManager.showUpdateDialog(SplashActivity.this);
                                                    }
                                                }
                                            });
                                } else {
                                    endAnimation();
                                }
                            } else {
                                endAnimation();
                            }
                        } else {
                            endAnimation();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors and server failures still route on, so a failed version check
                        // does not keep the splash open.
                        super.onError(e);
                        endAnimation();
                    }

                    @Override
                    public void onFail(String message) {
                        super.onFail(message);
                        endAnimation();
                    }
                });
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter is used by this screen.
        return null;
    }

    /**
     * Chooses the next screen. "isfrist_login" defaults to true, so when the key was never stored
     * the guide opens; this method does not change the key. Otherwise a logged-in user goes home
     * and anyone else goes to login, and each branch finishes the splash.
     */
    public void endAnimation() {
        boolean isfirst = (boolean) SpUtils.get("isfrist_login", true);
        if (isfirst == false) {
            if (UserManager.isLogin()) {
                // Home is opened and the splash finished without waiting for this request. Its
                // result posts "login_to_main" when records exist, otherwise opens the data entry
                // page with "setTarget" over home.
                HealthDataManager.getApi().listBloodPressureSugarTargets()
                        .compose(RxLifecycleUtils.applySchedulers())
                        .subscribe(new DefaultObserver<BasicResponse<List<BloodPre_We_SugarBean>>>() {
                            @Override
                            public void onSuccess(BasicResponse<List<BloodPre_We_SugarBean>> response) {
                                // A non-null, non-empty target list posts "login_to_main"; a null
                                // or empty list opens the data entry page with "setTarget".
                                // Example: an empty list opens setTarget.
                                if (response.getData() != null && response.getData().size() > 0) {
                                    EventBusUtils.post(new Event("login_to_main"));

                                } else {
                                    startActivity(new Intent(SplashActivity.this, DataEntryActivity_Web.class).putExtra(DataEntryActivity_Web.URLNMAE,
                                            "setTarget"));
                                }
                            }
                        });
                Intent intent = new Intent(this, MainHomeV3Activity.class);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        } else {
            Intent intent = new Intent(this, GuidePageActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected boolean regEvent() {
        return true;
    }

    /**
     * 登出
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginOut(Event event) {
        switch (event.getAction()) {

            case "loginOut_9999":
                // After the first event clears the user, isLogin is false, so repeats of the event
                // do nothing.
                if (!UserManager.isLogin()) {
                    return;
                }
                // Both HTTP clients cancel every queued and running call before the user is
                // cleared.
                ApiServiceProvider.getClient().dispatcher().cancelAll();
                LoginHelper.getClient().dispatcher().cancelAll();
                ToastUtils.show(" 账号失效，请重新登录");
                UserManager.clearUser();
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;

            default:
                break;
        }
    }

}
