/*
 * First-run survey screen. It makes the status bar transparent, loads the survey list page with
 * the user's token, and calls addUserInfo with the saved phone, surveyStatus "0" and source "0".
 * The page can open the main home screen through toHomePage, and declining the privacy dialog does
 * the same. The back key never closes this activity through the default path: it pops a fragment,
 * or needs a second press within two seconds to end the whole process.
 */
package com.galmelix.dhealth.mvp.view.activity.webview;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.vellanor.common.utils.RxLifecycleUtils;
import com.vellanor.common.utils.SpUtils;
import com.vellanor.common.utils.UserManager;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.utils.AppUtils;
import com.galmelix.dhealth.utils.systemstatus.StatusBarUtils;
import com.galmelix.dhealth.utils.view.CommonWebView;
import com.galmelix.dhealth.v3.activity.MainHomeV3Activity;
import com.google.gson.Gson;
import com.vellanor.common.base.BaseMvpActivity;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class HealthAssessmentWebFirstActivity extends BaseMvpActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_health_assessment;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void initView() {
        StatusBarUtils.transparentStatusBar(this);
        // When StatusBarUtils.hasColor returns false, the color is set to white with alpha 0x55
        // out of 0xFF, about 33% opaque.
        if (!StatusBarUtils.hasColor(this, true)) {
            StatusBarUtils.setStatusBarColor(this, 0x55FFFFFF);
        }

        CommonWebView web_assessment = findViewById(R.id.web_assessment);
        AppUtils.showPrivacyPolicyDialog(this, new AppUtils.AgreeListener() {
                    @Override
                    public void onagree() {

                    }

                    @Override
                    public void disagree() {
                        startActivity(new Intent(HealthAssessmentWebFirstActivity.this, MainHomeV3Activity.class));
                    }
                }
        );
        web_assessment.addJavascriptInterface(new JSInterface(), "android");
        String url = "https://h5.example/html/dhealth-appx-front/surveyListHome?ut=" + UserManager.getInstance().getUt();

        web_assessment.loadUrl(url);

        HashMap<String, Object> map = new HashMap<>();
        // Gson sends a body like {"phone":"…","surveyStatus":"0","source":"0"}. The phone is an
        // empty string when none is saved, and onSuccess does nothing with the response.
        map.put("phone",SpUtils.get("userPhone",""));
        map.put("surveyStatus","0");
        map.put("source","0");
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(map));
        HealthDataManager.getService().addUserInfo(requestBody)
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(new DefaultObserver<BasicResponse>() {
                    @Override
                    public void onSuccess(BasicResponse response) {

                    }
                });
    }

    private final class JSInterface {

        @JavascriptInterface
        public void toHomePage(String ars) {
            // Starts the home screen without finishing this activity.
            startActivity(new Intent(HealthAssessmentWebFirstActivity.this, MainHomeV3Activity.class));
        }

    }

    /**
     * 按两次退出程序
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super is never called for the back key, so its default finish never runs. With more than
        // one fragment back-stack entry, it pops one; otherwise it goes through exit().
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                pop();
            } else {
                exit();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void exit() {
        // exitTime starts at 0, so the first press always shows the toast and records the time.
        // For example, presses at 0 ms and 1500 ms exit, while presses at 0 ms and 2500 ms show
        // the toast twice.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
            // System.exit(0) ends the whole process, not just this activity.
            System.exit(0);
        }
    }

}
