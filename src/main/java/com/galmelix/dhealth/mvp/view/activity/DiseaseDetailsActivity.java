/*
 * Shows a lab, exam or disease-encyclopedia page in an embedded web view. initView reads the id,
 * title and type from the intent, sets up the web view, and picks the page by type: 0 and 1 add
 * the user's token as the ut parameter, and -1 does not. Links followed inside the page load in
 * the same view, and a certificate error cancels the load.
 */
package com.galmelix.dhealth.mvp.view.activity;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.vellanor.common.utils.UserManager;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.utils.log.LogUtil;
import com.galmelix.dhealth.utils.systemstatus.StatusBarUtils;
import com.vellanor.common.base.BaseMvpActivity;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.net.interceptor.HttpHeaderInterceptor;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class DiseaseDetailsActivity extends BaseMvpActivity {
    private WebView webview_disedetails;
    private String url;
    /**
     * Besides the commented values, any other value leaves url unset, since the switch in initView
     * assigns it only for 0, 1 and -1.
     */
    private int type = -1; // 0 化验 1影像检查 -1百科

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_details_disease;
    }

    /**
     * Keys shared with callers. Both list screens send the disease's id and name with type -1.
     */
    public static final String DETAILSID = "detailsid";
    public static final String DETAILSTITLE = "detailstitle";
    public static final String DETAILSTYPE = "detailstype";

    @Override
    protected void initView() {
        // A missing type defaults to -1, the encyclopedia page.
        type = getIntent().getIntExtra(DETAILSTYPE, -1);
        StatusBarUtils.applyFullScreen(this);
        if (!StatusBarUtils.isDarkModeSupported(this, true)) {
            StatusBarUtils.setStatusBarColor(this, 0x55FFFFFF);
        }
        // A missing id defaults to -1 and goes into the URL as id=-1.
        int id = getIntent().getIntExtra(DETAILSID, -1);
        String title = getIntent().getStringExtra(DETAILSTITLE);
        webview_disedetails = findViewById(R.id.webview_disedetails);
        TextView tv_title = findViewById(R.id.tv_title);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiseaseDetailsActivity.this.finish();
            }
        });
        tv_title.setText(title);
        WebSettings settings = webview_disedetails.getSettings();
        settings.setJavaScriptEnabled(true);  // 只是支持 JavaScript 的能力。
        settings.setAllowFileAccess(true);  // 只是允许访问文件系统
        // Uses the same user agent as the HTTP interceptor, so the page request identifies itself
        // as the API calls do.
        settings.setUserAgentString(HttpHeaderInterceptor.getUserAgent());
        settings.setBuiltInZoomControls(true); // 是否支持放大、缩小
        settings.setDomStorageEnabled(true);
        webview_disedetails.setWebViewClient(new MywebViewClient());
        switch (type) {
            case 0://化验
                url = "https://portal.example/html/health-front/lab?id=" + id + "&ut=" + UserManager.getInstance().getUt();
                break;
            case 1://检查
                url = "https://portal.example/html/health-front/exam?id=" + id + "&ut=" + UserManager.getInstance().getUt();

                break;
            case -1://百科
                url = "https://portal.example/html/health-front/encyclopedia?id=" + id;
                break;
        }
        // 日志中隐藏用户令牌
        LogUtil.logError("DiseaseDetailsActivity,url===" + String.valueOf(url).replaceAll("ut=[^&]*", "ut=***"));
        webview_disedetails.loadUrl(url);
    }

    private class MywebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the link here keeps navigation inside this view, and returning true marks
            // the URL as handled.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // 证书校验失败时取消加载
            sslErrorHandler.cancel();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Only defers to the base class and adds no extra step after a page finishes.
            super.onPageFinished(view, url);
        }
    }
}
