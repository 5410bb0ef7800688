/*
 * Shows the About screen with a version label, in-app web pages for the privacy policy and the
 * user agreement, and a tap-to-check for updates. The check asks the account service whether a
 * newer version exists. Only when it reports an update and asks for a tip does the screen fetch an
 * extra config that feeds the update dialog. Without an update, the tips label says the app is
 * already current.
 */
package com.galmelix.dhealth.mvp.view.fragment.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.UpdateConfigBean;
import com.galmelix.dhealth.mvp.view.activity.GdoctorWebActivity;
import com.galmelix.dhealth.mvp.view.fragment.login.api.LoginHelper;
import com.galmelix.dhealth.mvp.view.fragment.login.bean.VersionBean;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.utils.AppUtils;
import com.galmelix.dhealth.utils.UpdateManager;
import com.google.gson.Gson;
import com.vellanor.common.base.BaseMvpActivity;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.umeng.analytics.MobclickAgent;

import com.vellanor.common.utils.RxLifecycleUtils;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class AboutActivity extends BaseMvpActivity implements View.OnClickListener {

    private TextView versionCodeText, versionTipsText;
    private RelativeLayout versionLayout, userPortalLayout, personalLayout;
    private Toolbar toolbar;
    /**
     * Set from the server's force field on each check, then read by the nested config callback
     * when the dialog is built.
     */
    private boolean forceUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initView() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        versionCodeText = findViewById(R.id.tv_version_code);
        versionTipsText = findViewById(R.id.tv_version_tips);
        versionLayout = findViewById(R.id.rl_version);
        userPortalLayout = findViewById(R.id.rl_userPortal);
        personalLayout = findViewById(R.id.rl_personal);
        // The label shows this fixed text, while the check sends AppUtils' version code, so the
        // two are set separately.
        versionCodeText.setText("4.0.6");
        versionLayout.setOnClickListener(this);
        userPortalLayout.setOnClickListener(this);
        personalLayout.setOnClickListener(this);

    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter: this screen calls the services directly.
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_personal:
                MobclickAgent.onEvent(this, "app_WD_yinsixieyi");
                // Both links open the same web activity and differ only in URL, analytics event
                // name and title; the toolbar color extra is the same for both.
                Intent it = new Intent(this, GdoctorWebActivity.class);
                String url = "https://health.example/html/app-front/privacy";
                it.putExtra(GdoctorWebActivity.GCDOCTOR, url);
                it.putExtra("toolbarcolor", "#10A8E5");
                it.putExtra("title", "隐私政策");
                startActivity(it);
                break;
            case R.id.rl_userPortal:
                MobclickAgent.onEvent(this, "app_WD_yonghuxieyi");
                Intent it1 = new Intent(this, GdoctorWebActivity.class);
                String url2 = "https://health.example/html/app-front/protocal";
                it1.putExtra(GdoctorWebActivity.GCDOCTOR, url2);
                it1.putExtra("toolbarcolor", "#10A8E5");
                it1.putExtra("title", "用户注册协议");
                startActivity(it1);
                break;
            case R.id.rl_version:
                initcheckVerson();
                break;
        }


    }

    private void initcheckVerson() {
        // Sends the app version code along with fixed product and platform values; the reply's
        // string flags are later compared to "0" and "1".
        String verson = AppUtils.getAppVersionCode();
        LoginHelper.getAuthService().checkVersion(
                "dhealth",
                verson,
                "android"
        ).compose(RxLifecycleUtils.applySchedulers()).subscribe(new DefaultObserver<BasicResponse<VersionBean>>() {
            @Override
            public void onSuccess(BasicResponse<VersionBean> response) {
                // Null data ends the check with no dialog and no label change.
                if (response.getData() != null) {
                    VersionBean bean = response.getData();
                    String haveUpdate = bean.getHaveUpdate();
                    String force = bean.getForce();
                    String getversion = bean.getVersion();
                    String showTip = bean.getShowTip();
                    final String comment = bean.getComment();
                    final String path = bean.getPath();
                    // Reset first, so any value other than "0" or "1" gives a non-forced update;
                    // e.g. force "1" sets true, while force "2" or null stays false.
                    forceUpdate = false;
                    if ("0".equals(force)) {
                        forceUpdate = false;
                    } else if ("1".equals(force)) {
                        forceUpdate = true;
                    }
                    // When haveUpdate is "1" but showTip is not "1", nothing is shown and the tips
                    // label is left unchanged.
                    if ("1".equals(haveUpdate)) {
                        // 如果需要更新
                        if ("1".equals(showTip)) {
                            // 如果需要显示
                            HashMap<String, Object> hashMap = new HashMap<>();
                            // The config request sends this fixed number as JSON,
                            // {"versionNo":406}, separate from the version code sent in the check
                            // above.
                            hashMap.put("versionNo", 406);
                            final String result = new Gson().toJson(hashMap);
                            RequestBody body = RequestBody.create(MediaType.parse("application/json"), result);
                            HealthDataManager.getService().loadVersionConfig(body).compose(RxLifecycleUtils.applySchedulers()).subscribe(new DefaultObserver<BasicResponse<UpdateConfigBean>>() {
                                @Override
                                public void onSuccess(BasicResponse<UpdateConfigBean> basicResponse) {
                                    UpdateConfigBean updateConfigBean = basicResponse.getData();
                                    if (updateConfigBean != null) {
                                        // The dialog gets the version, download path, force flag
                                        // and comment from the check, plus the config's status;
                                        // when the config has no data, status "0" is passed
                                        // instead.
                                        UpdateManager updateManager = new UpdateManager(AboutActivity.this, getversion, path, forceUpdate, comment, updateConfigBean.getStatus());
                                        updateManager.showUpdateDialog(AboutActivity.this);
                                    } else {
                                        UpdateManager updateManager = new UpdateManager(AboutActivity.this, getversion, path, forceUpdate, comment, "0");
                                        updateManager.showUpdateDialog(AboutActivity.this);
                                    }

                                }
                            });

                        }
                    } else {
                        versionTipsText.setText("当前已是最新版本");
                    }
                }
            }
        });

    }


}
