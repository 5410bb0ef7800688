/*
 * Hosts the data screen's web page in a WebView and reloads it when other screens post refresh
 * events. initView builds the page address from the saved family code, the user type and the login
 * token, then loads it. It keeps the address and a userType header map in fields so the event
 * handler can load the page again. Because regEvent returns true, the fragment is registered for
 * event bus delivery, which is how posts from EChartDetailsFragment reach it.
 */
package com.galmelix.dhealth.foodplan;

import com.galmelix.dhealth.R;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.Event;
import com.vellanor.common.net.interceptor.HttpHeaderInterceptor;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import com.vellanor.common.utils.SpUtils;
import com.vellanor.common.utils.UserManager;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 数据页面对应的数据
 */

public class EChartDataFragment extends BaseMvpFragment {

    private WebView webView;
    private String  url;
    private Map<String, String> params;

    @Override
    protected boolean regEvent() {
        // Turns on event bus registration so onLoginOutMessage receives events.
        return true;
    }

    public static EChartDataFragment newInstance() {
        EChartDataFragment dataChartFragment = new EChartDataFragment();
        return dataChartFragment;
    }
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_echart_data;
    }

    @Override
    protected void initView() {
        // Is empty when no family code has been saved, and is sent as the servantCode parameter.
        String oldcode = (String)SpUtils.get("family_code", "");
        webView=findViewById(R.id.webview);
        WebSettings webSettings=webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true); //设置允许访问文件数据
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDomStorageEnabled(true);
        //如果是游客则加上type
        String userType = (String) SpUtils.get("user_status", "1");
        // The tourist status becomes "0". Every other value, including the default "1", becomes
        // "1".
        if (userType.equals("user_status_tourist")) {
            userType = "0";
        } else {
            userType="1";
        }
        // Sent as extra request headers only on event reloads; the first load in initView sends
        // the address alone.
        params=new HashMap<>();
        params.put("userType",userType);

        // With a null token, ut is left empty so the address does not contain the text "null".
        if (UserManager.getUserInfo().getUt()!= null) {
            url = "https://h5.example/html/dhealth-appx-front/data?ut=" + UserManager.getUserInfo().getUt()+"&userType="+userType+"&servantCode=" + oldcode;
        } else {
            url = "https://h5.example/html/dhealth-appx-front/data?ut=" + ""+"&userType="+userType+"&servantCode=" + oldcode;
        }

        webSettings.setUserAgentString(HttpHeaderInterceptor.getUserAgent());
        webView.loadUrl(url);
        webView.setWebViewClient(new DataWebViewClient());
    }
    @Override
    protected void initData() {

    }

    /**
     * Both actions run the same reload, with the same address plus the header map.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginOutMessage(Event event) {
        String action = event.getAction();
        switch (action) {
            case "event_refresh_datamanage_other":
                webView.loadUrl(url, params);
                break;
            case "event_refresh_datamanage_weight":
                webView.loadUrl(url, params);
                break;

        }
    }

    private class DataWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Opens every link inside this WebView, not in another app; returning true marks the
            // link as handled.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // Refuse pages whose certificate fails validation
            sslErrorHandler.cancel();
        }
    }
}
