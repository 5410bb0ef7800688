/*
 * Shows a web chart page in a WebView under a toolbar whose color and title come from intent
 * extras. The page calls back into the app through a JavaScript bridge named "android". Those
 * calls post EventBus refresh events or open a device home screen. In the other direction, a
 * received "event_device_data_h5_torefresh" event makes the page reload its data through its
 * refreshData() function. Every link the page follows is loaded inside the same WebView.
 */
package com.galmelix.dhealth.v3.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.vellanor.common.utils.EventBusUtils;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.utils.log.LogUtil;
import com.galmelix.dhealth.v4.device.bloodPressure.pages.BPHomeActivity;
import com.galmelix.dhealth.v4.device.bodyfatscale.activity.BodyFatHomeActivity;
import com.galmelix.dhealth.v4.device.threeInOne.activity.ThreeInOneHomeActivity;
import com.vellanor.common.base.BaseMvpActivity;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.Event;
import com.vellanor.common.net.interceptor.HttpHeaderInterceptor;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DataChartDetailsActivity extends BaseMvpActivity {

    //接收URL
    private String url;
    /**
     * Passed straight to Color.parseColor, so it must be a color string such as "#RRGGBB"; a
     * missing or unparseable value makes initView throw.
     */
    private String color;
    /**
     * Intent extra keys a caller uses to pass the page URL, the toolbar color and the title.
     */
    public static final String DATAURL = "urldata";
    public static final String TOOLBARCOLOR = "toolbarcolor";
    public static final String TITLE = "title";
    //接收WebView
    private WebView progressWebView;
    private Toolbar toolbar;
    private TextView tv_title;
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_data_details;
    }

    @Override
    protected void initView() {

        url = getIntent().getStringExtra(DATAURL);
        LogUtil.logError(getClass().getName() + "url===" + url);
        color = getIntent().getStringExtra(TOOLBARCOLOR);
        String title = getIntent().getStringExtra(TITLE);
        progressWebView = (WebView) findViewById(R.id.webview);
        tv_title = (TextView) findViewById(R.id.tv_title);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(color));
        tv_title.setText(title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebSettings webSettings = progressWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDomStorageEnabled(true);//H5(APP)可以有缓存功能

        // Uses the same user-agent string as the HTTP interceptor, so the server sees web and API
        // requests as coming from one client.
        webSettings.setUserAgentString(HttpHeaderInterceptor.getUserAgent());
        progressWebView.setWebViewClient(new MywebViewClient());
        // Page scripts call the bridge methods as android.updateWeight(...),
        // android.deviceList(...) and so on.
        progressWebView.addJavascriptInterface(new WebAppInterface(this), "android");
        progressWebView.loadUrl(url);


    }

    @Override
    protected boolean regEvent() {
        return true;
    }

    /**
     * Runs on the main thread because it drives the WebView. The page's refreshData() is run
     * first, then the other data screens are told to refresh; every other action is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaySuccess(Event event) {
        String action = event.getAction();
        switch (action) {

            case "event_device_data_h5_torefresh":
                progressWebView.loadUrl("javascript:refreshData()");
                EventBusUtils.post(new Event("event_refresh_datamanage_other"));
                break;
        }

    }

    public class WebAppInterface {
        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /**
         * The argument is ignored. The handler asks both the weight screen and the other data
         * screens to refresh, in that order.
         */
        @JavascriptInterface
        public void updateWeight(String attributes) {
            EventBusUtils.post(new Event("event_refresh_datamanage_weight"));
            EventBusUtils.post(new Event("event_refresh_datamanage_other"));
        }

        /**
         * The argument is ignored; only the non-weight data screens are asked to refresh.
         */
        @JavascriptInterface
        public void updateAttributes(String attributes) {
            EventBusUtils.post(new Event("event_refresh_datamanage_other"));
        }

        /**
         * 点击设备列表文字，跳转
         */
        @JavascriptInterface
        public void deviceList(String flag) {
            // Flag mapping: "0" opens the blood-pressure home and "2" opens the body-fat home.
            // "1", "3" and "4" all open the three-in-one home with index "0", "1" and "2"; for
            // example, "3" opens it with index "1". Any other flag does nothing.
            switch (flag) {
                case "0":
                    startActivity(new Intent(DataChartDetailsActivity.this, BPHomeActivity.class));
                    break;
                case "1":
                    Intent intent = new Intent(DataChartDetailsActivity.this, ThreeInOneHomeActivity.class);
                    intent.putExtra("index", "0");
                    startActivity(intent);
                    break;
                case "2":
                    startActivity(new Intent(DataChartDetailsActivity.this, BodyFatHomeActivity.class));
                    break;
                case "3":
                    Intent intent1 = new Intent(DataChartDetailsActivity.this, ThreeInOneHomeActivity.class);
                    intent1.putExtra("index", "1");
                    startActivity(intent1);
                    break;
                case "4":
                    Intent intent2 = new Intent(DataChartDetailsActivity.this, ThreeInOneHomeActivity.class);
                    intent2.putExtra("index", "2");
                    startActivity(intent2);
                    break;

                default:
                    break;
            }

        }
    }

    /**
     * Client that keeps navigation inside this WebView and stops loading on certificate errors.
     */
    private class MywebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Loading the URL here and returning true keeps every link in this WebView instead of
            // handing it to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // 证书错误时不继续加载
            sslErrorHandler.cancel();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

    }

}
