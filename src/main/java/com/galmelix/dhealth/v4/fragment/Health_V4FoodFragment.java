/*
 * Shows a diet web page inside a page of the parent home fragment and lets that page open a food
 * plan screen. initView registers this view and its position with the parent, configures the web
 * view, and loads a URL that carries the user token. The page calls the recommendFood bridge,
 * whose postMessage logs an analytics event and starts FoodV4PlanActivity with the message as its
 * jsonString extra.
 */
package com.galmelix.dhealth.v4.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.vellanor.common.utils.UserManager;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.utils.log.LogUtil;
import com.galmelix.dhealth.utils.view.CommonWebView;
import com.galmelix.dhealth.v4.fragm.MainHomeV4Fragment;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.analytics.MobclickAgent;

public class Health_V4FoodFragment extends BaseMvpFragment {

    private CommonWebView webView;

    /**
     * The argument key is spelled "postition", and initView reads the same spelling.
     */
    public static Health_V4FoodFragment newInstance(int postition) {

        Bundle args = new Bundle();
        args.putInt("postition", postition);
        Health_V4FoodFragment fragment = new Health_V4FoodFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_food;
    }

    @Override
    protected void initView() {
        // Falls back to -1 when no position was stored.
        int position = getArguments().getInt("postition", -1);

        // The parent must be a MainHomeV4Fragment, or the cast throws ClassCastException.
        MainHomeV4Fragment health_v3Fragment = (MainHomeV4Fragment) getParentFragment();
        health_v3Fragment.setWrapContentHeightViewPager(getView(), position);

        webView = findViewById(R.id.wv_home_food);
        // Settings and the bridge are installed before the first loadUrl, so the first page load
        // already uses them.
        initWeb();
        // The user token is appended as the ut query parameter.
        String url = "https://health-service.example/html/dhealth-appx-front/diet?ut=" + UserManager.getInstance().getUt();
        // the user token is left out of the log
        LogUtil.logErrorTagged("Health_V4TrendFragment", "Health_V4TrendFragment, url===" + url.substring(0, url.indexOf("?ut=")));
        webView.loadUrl(url);
    }

    @Override
    protected void initData() {

    }

    private void initWeb() {
        WebSettings settings = webView.getSettings();
        //按兼容模式加载混合内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        //设置编码格式
        settings.setDefaultTextEncodingName("UTF-8");
        //打开js支持
        settings.setJavaScriptEnabled(true);
        //设置本地缓存
        settings.setDomStorageEnabled(true);
        //支持缩放(适配到当前屏幕)
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        //隐藏webview缩放按钮
        settings.setDisplayZoomControls(false);
        // 设置自动加载图片
        settings.setLoadsImagesAutomatically(true);
        settings.setBlockNetworkImage(false);
        //在加载页面的时候是否存储表单数据(自动填充)
        settings.setSaveFormData(true);
        settings.setUseWideViewPort(true);
        settings.setAllowFileAccess(true);
        // SINGLE_COLUMN layout is applied on top of the zoom and wide-viewport settings above.
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // The app cache is enabled here, unlike the trend fragment, which turns it off.
        settings.setAppCacheEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // SSL errors go to the default client handling unchanged.
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
            }

        });
        // The page reaches JSInterface under the name recommendFood, so its script calls
        // recommendFood.postMessage(text).
        webView.addJavascriptInterface(new JSInterface(), "recommendFood");
    }

    /**
     * Only methods annotated with JavascriptInterface are exposed to the page.
     */
    class JSInterface {

        @JavascriptInterface
        public void postMessage(String msg) {
            MobclickAgent.onEvent(getContext(), "02_SY_PC");
            Intent intent = new Intent(getActivity(), FoodV4PlanActivity.class);
            // The page's message is passed on unparsed; FoodV4PlanActivity receives it under the
            // jsonString extra.
            intent.putExtra("jsonString", msg);
            startActivity(intent);
        }

    }
}
