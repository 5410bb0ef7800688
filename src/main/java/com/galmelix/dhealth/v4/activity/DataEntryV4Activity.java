/*
 * Shows a web survey page in a WebView and sends the user on when the page reports that it is
 * done. initView reads a launch code from the intent, sets up the WebView and loads the survey URL
 * with the user's token as a query parameter. The page calls goBack on the object exposed as
 * "android". That method uses the stored launch code to open a next screen or post a refresh
 * event, then closes this activity. fromType is the only state shared between the launch and the
 * page callback.
 */
package com.galmelix.dhealth.v4.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.vellanor.common.utils.EventBusUtils;
import com.vellanor.common.utils.UserManager;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.mvp.view.activity.webview.CommonWhiteWebViewActivity;
import com.galmelix.dhealth.utils.AppUtils;
import com.galmelix.dhealth.utils.log.LogUtil;
import com.galmelix.dhealth.utils.view.CommonWebView;
import com.galmelix.dhealth.v3.activity.unity.WhereHurtActivity;
import com.vellanor.common.base.BaseActivity;
import com.vellanor.common.bean.Event;
import com.tencent.smtt.sdk.WebSettings;

public class DataEntryV4Activity extends BaseActivity {
    /**
     * Intent extra key for the launch code that decides where goBack sends the user.
     */
    public static final String CODE_FROM = "code_from";
    private CommonWebView webView;
    private String url;
    /**
     * Launch code read from CODE_FROM. It is -1 when the extra is absent, which matches no case in
     * goBack, so the activity just closes.
     */
    private int fromType;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_data_entry_v4;
    }

    @Override
    protected void initView() {
        AppUtils.setStatusBarLightMode(this);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Read before the page loads, because goBack depends on it.
        fromType = getIntent().getIntExtra(CODE_FROM, -1);
        webView = findViewById(R.id.webview);
        // Settings and the JS bridge are installed before loadUrl, so the page's first scripts can
        // already reach "android".
        initWeb();
        // The user token is kept out of the log
        String baseSurveyUrl = "https://health.example/html/dhealth-appx-front/baseSurvey";
        url = baseSurveyUrl + "?ut=" + UserManager.getInstance().getUt();
        LogUtil.logErrorTagged("DataEntryV4Activity", "url===" + baseSurveyUrl);
        webView.loadUrl(url);
    }

    private void initWeb() {
        WebSettings settings = webView.getSettings();
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setJavaScriptEnabled(true);//支持js
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(true);//支持放大缩小
        settings.setBuiltInZoomControls(true);//显示缩放按钮
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);//自适应屏幕
        settings.setDisplayZoomControls(false);
        // LOAD_NO_CACHE makes each visit fetch the survey from the network instead of the cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setLoadsImagesAutomatically(true);
        settings.setBlockNetworkImage(false);
        settings.setSaveFormData(true);
        // Exposes JSInterface to page script as "android". JavaScript is enabled above so the page
        // can call it.
        webView.addJavascriptInterface(new JSInterface(), "android");
    }

    private final class JSInterface {
        @JavascriptInterface
        public void goBack(String pamams) {
            Intent intent = new Intent();
            switch (fromType) {
                case 0:
                    intent.setClass(DataEntryV4Activity.this, CommonWhiteWebViewActivity.class);
                    // In case 0 the next screen is another web page with the same token appended,
                    // passed to CommonWhiteWebViewActivity under "commonwebview_url".
                    String url = "https://health.example/html/dhealth-appx-front/smartServiceTest?ut=" + UserManager.getInstance().getUt();
                    intent.putExtra("commonwebview_url", url);
                    startActivity(intent);
                    break;
                case 1:
                    intent.setClass(DataEntryV4Activity.this, HealthPlanActivity.class);
                    startActivity(intent);
                    break;
                case 2:
                    EventBusUtils.post(new Event("refreshQuez"));
                    break;
                case 3:
                    intent.setClass(DataEntryV4Activity.this, DiseaseManageActivity.class);
                    startActivity(intent);
                    break;
                case 4:
                    intent.setClass(DataEntryV4Activity.this, WhereHurtActivity.class);
                    startActivity(intent);
                    break;
                case 6:
                    EventBusUtils.post(new Event("refreshQuez"));
                    break;
            }
            // Runs for every launch code, so this screen closes whether or not a next screen was
            // started.
            finish();
        }
    }
}
