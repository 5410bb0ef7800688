/*
 * Shows the survey page in a web view, loaded with the user's token and saved family code. The
 * page can close the screen through the "android" object. A privacy-policy dialog shows on open:
 * declining it finishes the activity, and agreeing does nothing more.
 */
package com.galmelix.dhealth.mvp.view.activity.webview;

import android.webkit.JavascriptInterface;

import com.vellanor.common.utils.EventBusUtils;
import com.vellanor.common.utils.SpUtils;
import com.vellanor.common.utils.UserManager;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.utils.AppUtils;
import com.galmelix.dhealth.utils.view.CommonWebView;
import com.vellanor.common.base.BaseMvpActivity;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.Event;

public class HealthAssessmentWebActivity extends BaseMvpActivity {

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
        String oldcode = (String) SpUtils.get("family_code", "");
        CommonWebView web_assessment = findViewById(R.id.web_assessment);
        web_assessment.addJavascriptInterface(new JSInterface(), "android");
        String url = "https://h5.example/html/dhealth-survey-front/appSurveyIndex?ut=" + UserManager.getInstance().getUt() + "&servantCode=" + oldcode;
        web_assessment.loadUrl(url);
        AppUtils.showPrivacyPolicyDialog(this, new AppUtils.AgreeListener() {
                    @Override
                    public void onagree() {

                    }

                    @Override
                    public void disagree() {
                        finish();
                    }
                }
        );
    }

    private final class JSInterface {

        // 返回
        @JavascriptInterface
        public void goBack(String form) {
            // The page passes a number as text. "1" posts event_h5_torefresh before closing, and
            // any other number just closes. Non-numeric text, such as "" or null, makes
            // Integer.valueOf throw NumberFormatException before finish runs.
            int flag = Integer.valueOf(form);
            if (1 == flag) {
                EventBusUtils.post(new Event("event_h5_torefresh"));
            }
            finish();
        }
    }
}
