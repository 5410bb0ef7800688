/*
 * Shows a blood pressure trend web page inside a page of the parent home fragment. initView
 * registers this view with the parent, configures the web view without caching, and loads a URL
 * that carries the user token. The isExample query flag is added when the field isExample is "1".
 * loadHomeInfo fetches the latest health target for a manage id and reloads the page with the flag
 * when no target code exists. Page console messages are forwarded to the log.
 */
package com.galmelix.dhealth.v4.fragment;

import android.os.Build;
import android.os.Bundle;

import com.vellanor.common.utils.RxLifecycleUtils;
import com.vellanor.common.utils.UserManager;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.HomePlanEntity;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.utils.log.LogUtil;
import com.galmelix.dhealth.utils.TextUtil;
import com.galmelix.dhealth.utils.view.CommonWebView;
import com.galmelix.dhealth.v4.fragm.MainHomeV4Fragment;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * @Description 血压趋势
 */

public class Health_V4TrendFragment extends BaseMvpFragment {

    private CommonWebView webView;
    /**
     * Built in initView; loadHomeInfo appends to this same field, so each successful call without
     * a target code adds another "&isExample=1".
     */
    private String url;
    /**
     * Starts at "-1"; initView adds the example flag only when this equals "1".
     */
    private String isExample = "-1";

    public static Health_V4TrendFragment newInstance(int postition) {

        Bundle args = new Bundle();
        args.putInt("postition", postition);
        Health_V4TrendFragment fragment = new Health_V4TrendFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frament_home_trend;
    }

    @Override
    protected void initView() {
        // Falls back to -1 when no position was stored.
        int position = getArguments().getInt("postition", -1);

        MainHomeV4Fragment health_v3Fragment = (MainHomeV4Fragment) getParentFragment();
        // The parent must be a MainHomeV4Fragment, or the cast throws ClassCastException.
        health_v3Fragment.setWrapContentHeightViewPager(getView(), position);

        webView = findViewById(R.id.wv_home_trend);
        initWeb();
        // The user token is appended as the ut query parameter, so any flag must be added after it
        // with "&".
        url = "https://health-service.example/html/dhealth-appx-front/BPline?ut=" + UserManager.getInstance().getUt();
        if ("1".equals(isExample)) {
            url += "&isExample=1";
        }
        webView.loadUrl(url);
    }

    /**
     * The request is bound to this fragment's lifecycle. The page reloads only after a successful
     * response.
     */
    private void loadHomeInfo(String manageId) {
        HealthDataManager.getService().getLatestHealthTargetData(manageId).compose(RxLifecycleUtils.bindLifecycle(this))
                .subscribe(new DefaultObserver<BasicResponse<HomePlanEntity>>() {
                    @Override
                    public void onSuccess(BasicResponse<HomePlanEntity> value) {
                        // A null response or null data leaves the current page as it is, with no
                        // reload.
                        if (value != null) {
                            HomePlanEntity homePlanEntity = value.getData();
                            if (homePlanEntity != null) {
                                String targetCode = homePlanEntity.getTargetCode();
                                // A null or empty target code switches to example mode; for
                                // example, "…BPline?ut=T" becomes "…BPline?ut=T&isExample=1"
                                // before reloading.
                                if (TextUtil.isNullOrEmpty(targetCode)) {
                                    url += "&isExample=1";
                                }
                                // the user token is left out of the log
                                LogUtil.logErrorTagged("Health_V4TrendFragment", "Health_V4TrendFragment, url===" + url.substring(0, url.indexOf("?ut=")));
                                webView.loadUrl(url);
                            }
                        }
                    }
                });
    }

    /**
     * Matches the food fragment's setup but adds a no-cache mode and a console hook.
     */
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
        //关闭webview中缓存
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 设置自动加载图片
        settings.setLoadsImagesAutomatically(true);
        settings.setBlockNetworkImage(false);
        //在加载页面的时候是否存储表单数据(自动填充)
        settings.setSaveFormData(true);
        settings.setUseWideViewPort(true);
        settings.setAllowFileAccess(true);
        // With the app cache off and LOAD_NO_CACHE set, each load fetches the page from the
        // network.
        settings.setAppCacheEnabled(false);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
            }

        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Every console message from the page is logged at error level under the
                // fragment's tag. The default result is then returned.
                LogUtil.logErrorTagged("Health_V4TrendFragment", "consoleMessage===" + consoleMessage.toString() + ", message===" + consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }
        });
    }

    @Override
    protected void initData() {

    }
}
