/*
 * Hosts a full-screen WebView page whose URL, title and behaviour come from Intent extras, chiefly
 * the integer webViewType. Setup runs in a fixed order: initData reads the extras and builds the
 * request headers, initWebview configures the view and its clients, and initActivity adjusts the
 * toolbar. Only then is the page loaded, either with headers or with token query parameters. Pages
 * that open new windows get stacked child WebViews kept in webViews. Back navigation and teardown
 * walk that stack from the top, and JavaScript can call back through JSInterface.
 */
package com.galmelix.dhealth.mvp.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.net.http.SslError;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.core.graphics.ColorUtils;

import com.vellanor.common.config.Constants;
import com.vellanor.common.utils.ToastUtils;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.config.AppConfig;
import com.galmelix.dhealth.mvp.view.fragment.login.LoginActivity;
import com.galmelix.dhealth.utils.ActivityUtils;
import com.galmelix.dhealth.utils.AppUtils;
import com.galmelix.dhealth.utils.JsonUtils;
import com.galmelix.dhealth.utils.PrefsUtils;
import com.galmelix.dhealth.utils.TextUtil;
import com.vellanor.common.base.BaseActivity;
import com.vellanor.common.net.interceptor.HttpHeaderInterceptor;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class BaseWebviewActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout parent;
    private ImageView ivBack;
    private TextView tvTitle;
    private ImageView ivImg;
    private TextView tvShare;

    private WebView wvUrl;
    private ProgressBar wvProgressbar;

    /**
     * Always "0" when set; appended to the URL as the share query parameter by webViewSharable.
     */
    private String share;
    /**
     * Sent only with the loadUrl(url, headers) call used for types 4, 5, 6, 8 and 9.
     */
    private HashMap<String, String> headers;
    /**
     * Chooses both the loading strategy and link handling; defaults to 1 when the extra is
     * missing.
     */
    private int webViewType;
    private String url;
    private String infoId;
    private String type;
    private String contentTitle;
    private String text;
    private String iconHead;
    private String token;
    private String userId;
    private String imei;

    /**
     * Stack of open WebViews with the visible one last; back navigation and onDestroy rely on this
     * order.
     */
    private ArrayList<WebView> webViews = new ArrayList<>();
    private String nickName;
    private String memberId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_base_webview;
    }

    @Override
    protected void initView() {
        initListiner();
    }

    @SuppressLint("NewApi")
    private void initListiner() {
        ivBack = findViewById(R.id.iv_webview_back);
        ivBack.setOnClickListener(this);
        tvTitle = findViewById(R.id.tv_webview_title);
        wvProgressbar = findViewById(R.id.wv_progressbar);
        ivImg = findViewById(R.id.iv_webview_img);
        ivImg.setOnClickListener(this);
        tvShare = findViewById(R.id.tv_webview_share);
        tvShare.setOnClickListener(this);

        wvUrl = findViewById(R.id.wv_url);
        parent = (RelativeLayout) findViewById(R.id.parent);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        // initData must run first, because initWebview's link handling and initActivity both read
        // the fields it fills from the Intent.
        initData();
        initWebview(wvUrl);
        initActivity();

        // Types 4, 5, 6, 8 and 9 load the raw URL with the ut/st headers. Type 3 loads nothing
        // here, so the view stays empty and is not pushed onto webViews. Every other type gets
        // token parameters in the query string.
        if (webViewType != 4 && webViewType != 5 && webViewType != 6 && webViewType != 8 && webViewType != 9) {

            if (webViewType != 3) {
                if (!url.contains("?")) {
                    url = url + "?";
                }
                url = url + AppUtils.buildTokenParams(this);
                wvUrl.loadUrl(url);
                webViews.add(wvUrl);
            }

        } else {
            wvUrl.loadUrl(url, headers);
            webViews.add(wvUrl);
        }
    }

    private void initData() {
        setStatusBar(getResources().getColor(R.color.bg_white));
        headers = new HashMap<>();
        // An empty token is still sent as the "ut" header value.
        token = PrefsUtils.getString(this, "token", "");
        headers.put("ut", token);
        headers.put("st", Constants.st);

        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        infoId = intent.getStringExtra("infoId");
        type = intent.getStringExtra("type");
        contentTitle = intent.getStringExtra("title");
        text = intent.getStringExtra("summary");
        iconHead = intent.getStringExtra("iconHead");
        webViewType = intent.getIntExtra("webViewType", 1);
    }

    private void initActivity() {
        tvTitle.setText(contentTitle);
        // The share button stays visible only when an infoId extra was supplied.
        if (TextUtil.isNullOrEmpty(infoId)) {
            tvShare.setVisibility(View.GONE);
        }
        if (!TextUtil.isNullOrEmpty(url) && url.contains("posterId")) {
            ivImg.setVisibility(View.GONE);
        }
    }

    /**
     * Appends phone, share, user and system parameters to url with leading "&", so url must
     * already contain "?". The link handler guarantees this before calling it. When type is
     * "homePop" the URL is left unchanged. userId is read from preferences only while a token
     * exists, and stays empty otherwise.
     */
    private void webViewSharable() {
        if (!TextUtil.isNullOrEmpty(token)) {
            userId = PrefsUtils.getString(BaseWebviewActivity.this, "userId", "");
        } else {
            userId = "";
        }
        try {
            WifiManager wm = (WifiManager) BaseWebviewActivity.this.getApplicationContext().getSystemService(WIFI_SERVICE);
            imei = wm.getConnectionInfo().getMacAddress();
        } catch (Exception exception) {
            // Reading the Wi-Fi connection info can throw, so a fixed value is used instead.
            imei = "5154641357461";
        }
        if (TextUtil.isNullOrEmpty(type) || !"homePop".equals(type)) {
            share = "0";
            url = url + "&phoneId=" + imei + "&share=" + share + "&userId=" + userId + "&sys=mhealth";
        }
    }

    /**
     * 添加JS接口，与JS通信
     */
    @SuppressLint("NewApi")
    private void initWebview(WebView wvUrl) {
        WebSettings settings = wvUrl.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        //自适应屏幕
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);
        //设置js可以直接打开窗口，如window.open()，默认为false
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setSupportMultipleWindows(true);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setUserAgentString(HttpHeaderInterceptor.getUserAgent());
        // The same bridge class is exposed under two JavaScript names, so pages can call either
        // name.
        wvUrl.addJavascriptInterface(new JSInterface(), "pushClass");
        wvUrl.addJavascriptInterface(new JSInterface(), "JSInterface");
        wvUrl.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String orignUrl) {
                WebView.HitTestResult hitTestResult = view.getHitTestResult();
                // A navigation to a logout page clears stored preferences and sticky EventBus
                // events, then opens the login screen and closes this page. Returning true stops
                // the WebView from loading it.
                if (!TextUtils.isEmpty(orignUrl) && orignUrl.contains("logout.html")) {
                    ToastUtils.show("登录失效，请重新登录");
                    PrefsUtils.clear2(BaseWebviewActivity.this.getApplicationContext());
                    EventBus.getDefault().removeAllStickyEvents();
                    ActivityUtils.startActivity(BaseWebviewActivity.this, LoginActivity.class);
                    BaseWebviewActivity.this.finish();

                    return true;
                }
                //hitTestResult为null时直接重新加载
                if (!TextUtils.isEmpty(orignUrl) && hitTestResult == null) {
                    view.loadUrl(orignUrl);
                    return true;
                }
                //大健康跳转方式
                if (!TextUtils.isEmpty(orignUrl) && orignUrl.contains("galmelix.com")) {
                    // For types 1 and 2 only, matching links are reloaded with the share
                    // parameters appended. Other types fall through to the default handling.
                    if (webViewType == 1 || webViewType == 2) {
                        if (orignUrl.contains("?")) {
                            url = orignUrl;
                        } else {
                            url = orignUrl + "?";
                        }
                        webViewSharable();
                        view.loadUrl(url);
                        return true;
                    }
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView webView, final String tempUrl) {
                if (!TextUtil.isNullOrEmpty(tempUrl)) {
                    // Tracks the last finished URL so later link handling and parameter appends
                    // start from the current page.
                    url = tempUrl;
                    Uri uri = Uri.parse(url);
                    // containString is false only when "infoId" occurs exactly once, so infoId is
                    // refreshed from the query only in that case.
                    if (!containString(tempUrl, "infoId")) {
                        if (!TextUtil.isNullOrEmpty(uri.getQueryParameter("infoId"))) {
                            infoId = uri.getQueryParameter("infoId");
                        }
                    }
                }
                super.onPageFinished(webView, tempUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }
        });
        wvUrl.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onCreateWindow(WebView webView, boolean b, boolean b1, Message message) {
                // Each popup window gets a new WebView configured like the main one and laid over
                // it in parent. It is handed to the caller through the WebViewTransport in
                // message.obj, and sendToTarget completes the handoff. It is then pushed onto
                // webViews so back presses close it first.
                WebView newWebView = new WebView(BaseWebviewActivity.this);
                initWebview(newWebView);

                parent.addView(newWebView, new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                newWebView.bringToFront();
                WebView.WebViewTransport transport = (WebView.WebViewTransport) message.obj;
                transport.setWebView(newWebView);
                message.sendToTarget();
                webViews.add(newWebView);
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is reset and hidden; any lower value shows it with that progress.
                if (newProgress == 100) {
                    wvProgressbar.setProgress(0);
                    wvProgressbar.setVisibility(View.GONE);
                } else {
                    wvProgressbar.setVisibility(View.VISIBLE);
                    wvProgressbar.setProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });
        wvUrl.setDrawingCacheEnabled(true);
    }

    /**
     * Counts occurrences by how much the string shrinks when every urlPart is removed, e.g.
     * "a?infoId=1&infoId=2" loses 12 characters, and 12 / 6 gives 2, so the result is true. The
     * result is true for two or more occurrences and also when urlPart is absent, and false for
     * exactly one.
     */
    public boolean containString(String urlTotal, String urlPart) {
        boolean result = true;
        if (urlTotal.contains(urlPart)) {
            int num1 = (urlTotal.length() - urlTotal.replace(urlPart, "").length()) / urlPart.length();
            if (num1 > 1) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * JS接口类
     */
    class JSInterface {

        @JavascriptInterface
        public void postMessage(String tempJumpArgs) {
            String id = null;
            if (!TextUtil.isNullOrEmpty(tempJumpArgs)) {
                id = (String) JsonUtils.toMap(tempJumpArgs).get("ID");
            }
        }

        /**
         * 查看测试结果
         *
         * @param fId
         */
        @JavascriptInterface
        public void goResult(String fId) {
            // Opens another instance of this activity with type 7, so it loads through the
            // token-parameter branch of initListiner. userId is whatever webViewSharable last
            // stored, and is null if that never ran.
            Intent intent = new Intent(BaseWebviewActivity.this, BaseWebviewActivity.class);
            String url = AppConfig.serverUrl + "html/mhealth/mobile/m-x/M03/html/heart/resultH.html?fileId=" + fId + "&userId=" + userId;
            intent.putExtra("url", url);
            intent.putExtra("title", "心贴监测报告");
            intent.putExtra("webViewType", 7);
            startActivity(intent);
        }
    }
    @Override
    public void onBackPressedSupport() {
        // Only the top WebView is considered. It goes back in its own history when it can,
        // otherwise it is removed and destroyed. When it is the last one, the activity finishes
        // instead.
        if (webViews.size() > 0) {
            WebView webView = webViews.get(webViews.size() - 1);
            if (webView != null) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    if (webViews.size() == 1) {
                        finish();
                    } else {
                        parent.removeView(webView);
                        webViews.remove(webView);
                        webView.destroy();
                    }
                }
            }
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The buttons are hidden after super.finish(), while the views still exist, so the toolbar
        // no longer offers them during the closing transition.
        tvShare.setVisibility(View.GONE);
        ivImg.setVisibility(View.GONE);
    }

    @Override
    @SuppressLint("NewApi")
    protected void onPause() {
        try {
            if (wvUrl != null) {
                wvUrl.onPause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    @SuppressLint("NewApi")
    protected void onResume() {
        super.onResume();
        try {
            if (wvUrl != null) {
                wvUrl.onResume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The main view is destroyed here only when it was never pushed onto the stack, as for
        // type 3, so no view is destroyed twice.
        if (wvUrl != null && !webViews.contains(wvUrl)) {
            wvUrl.destroy();
        }
        for (WebView webView : webViews) {
            webView.destroy();
        }
        webViews.clear();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_webview_back:
                onBackPressed();
                break;
            case R.id.iv_webview_img:
                // The close icon does nothing for type 1 and finishes the page for any other type.
                if (webViewType == 1) {

                } else {
                    finish();
                }
                break;
            case R.id.tv_webview_share:
                // The share text does nothing for type 7 and finishes the page for any other type.
                if (webViewType == 7) {//心贴监测报告

                } else {
                    finish();
                }
                break;
        }
    }

    protected void setStatusBar(@ColorInt int color) {
        // Only applies from Android M, where the light-status-bar flag exists. For example, white
        // has luminance 1.0, which is at least 0.5, so the flag gives dark status icons; darker
        // colours clear all flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(color);
            if (isLightColor(color)) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                window.getDecorView().setSystemUiVisibility(0);
            }
        }
    }

    private boolean isLightColor(@ColorInt int color) {
        return ColorUtils.calculateLuminance(color) >= 0.5;
    }

    @ColorInt
    protected int getStatusBarColor() {
        return Color.WHITE;
    }
}
