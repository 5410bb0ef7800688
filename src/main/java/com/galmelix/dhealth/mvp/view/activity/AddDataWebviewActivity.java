/*
 * Loads the page URL given in the intent into a web view with JavaScript enabled, and exposes a
 * small bridge the page uses to close the screen. initView reads the URL from the URLADDDATA
 * extra, configures the settings, attaches the bridge and the client, and then loads the page. The
 * bridge methods posting events notify other screens, through EventBus, that weight data or other
 * data needs refreshing before the screen finishes.
 */
package com.galmelix.dhealth.mvp.view.activity;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.vellanor.common.utils.EventBusUtils;

import com.galmelix.dhealth.R;
import com.vellanor.common.base.BaseMvpActivity;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.Event;
import com.vellanor.common.net.interceptor.HttpHeaderInterceptor;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * H5Webview展示
 */
public class AddDataWebviewActivity extends BaseMvpActivity {

    /**
     * Intent extra key the launcher must fill with the URL to load; without it, loadUrl receives
     * null.
     */
    public static final String URLADDDATA = "urladddata";
    private String url;
    private WebView webview;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_webview_adddata;
    }

    @Override
    protected void initView() {
        url = getIntent().getStringExtra(URLADDDATA);
        webview = findViewById(R.id.webview);
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);//启用js功能
        webSettings.setAllowFileAccess(true);//允许访问文件
        webSettings.setUserAgentString(HttpHeaderInterceptor.getUserAgent());//设置UA
        webSettings.setBuiltInZoomControls(true);//启用内置缩放装置
        webSettings.setDomStorageEnabled(true);//打开本地DOM存储
        // Background colour 0 and alpha 0 make the web view transparent, so the activity layout
        // shows behind the page.
        webview.setBackgroundColor(0);
        webview.getBackground().setAlpha(0);
        // Page scripts reach the bridge as the global object "android", for example
        // android.saveWeight(value).
        webview.addJavascriptInterface(new WebAppInterface(this), "android");
        //加载需要显示的网页
        webview.setWebViewClient(new MywebViewClient());
        webview.loadUrl(url);
    }

    /**
     * Each bridge method finishes the activity, and the string arguments are never used.
     * saveWeight and saveAttributes each post their refresh event first.
     */
    public class WebAppInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void wedDismiss(String att) {
            finish();
        }

        @JavascriptInterface
        public void saveWeight(String weight) {
            EventBusUtils.post(new Event("event_refresh_datamanage_weight"));
            finish();
        }

        @JavascriptInterface
        public void saveAttributes(String att) {
            EventBusUtils.post(new Event("event_refresh_datamanage_other"));
            finish();
        }
    }

    private class MywebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation is loaded inside this same web view instead of being handed to
            // another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            sslErrorHandler.cancel();
            super.onReceivedSslError(webView,sslErrorHandler,sslError);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }
}
