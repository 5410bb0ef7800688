/*
 * Hosts the store inside a Youzan X5 browser and keeps its login in step with the app's login.
 * initView applies TBS settings, binds views and browser clients, loads a fixed store link, and
 * logs in to the store when the app holds a token. onResume subscribes the auth, chooser and state
 * events, which either sync a token built from stored preferences or fetch a new one. File picks
 * from the page come back through onActivityResult, through either the legacy mUploadMessage
 * callback or browser request code 1.
 */
package com.galmelix.dhealth.mvp.view.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.vellanor.common.utils.RxLifecycleUtils;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.IsOpenYouzanMallInfo;
import com.galmelix.dhealth.data.bean.YouZanInfo;
import com.galmelix.dhealth.network.api.ApiServiceProvider;
import com.galmelix.dhealth.utils.PrefsUtils;
import com.galmelix.dhealth.utils.TextUtil;
import com.vellanor.common.base.BaseFragment2;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.youzan.androidsdk.YouzanSDK;
import com.youzan.androidsdk.YouzanToken;
import com.youzan.androidsdk.event.AbsAuthEvent;
import com.youzan.androidsdk.event.AbsChooserEvent;
import com.youzan.androidsdk.event.AbsStateEvent;
import com.youzan.androidsdkx5.YouzanBrowser;
import com.youzan.androidsdkx5.YouzanPreloader;
import com.youzan.spiderman.html.HtmlCacheStrategy;

import java.util.HashMap;
import java.util.Map;

/**
 * 有赞商城
 */
public class YouZanMallFragment extends BaseFragment2  {
    private ImageView imgBack;
    private ProgressBar wvProgressBarMall;
    private String url;
    /**
     * Kept apart from request codes 0 and 1, which onActivityResult handles separately.
     */
    private static final int FILECHOOSER_RESULTCODE = 8738; // 表单的结果回调
    /**
     * Set by each openFileChooser variant. onActivityResult consumes it once and then clears it.
     */
    private ValueCallback<Uri> mUploadMessage;// 表单的数据信息
    private YouzanBrowser youzanBrowser;
    private ImageView returnHome;




    @Override
    protected int getLayoutId() {
        return R.layout.activity_youzan;
    }

    @Override
    protected void initView() {

        // The X5 loader settings are applied first, before the browser is configured and loaded.
        Map<String, Object> map = new HashMap<>();
        map.put("use_speedy_classloader", true);
        QbSdk.initTbsSettings(map);

        // initDataView must run first, because initMall and initLogInfo both use youzanBrowser,
        // which it assigns.
        initDataView();
        initMall();
        initLogInfo();


    }

    private void  initLogInfo(){
        // An empty or missing app token skips the store login, and the store is then opened
        // without a synced user.
        String token_app = PrefsUtils.getString(_mActivity,"token","");
        if(!TextUtil.isNullOrEmpty(token_app)){
            youZanLogin();
        }
    }

    /**
     * Runs on every resume. It subscribes the auth, chooser and state events again.
     */
    @Override
    public void onResume() {
        super.onResume();
        initAbsAuthEvent();
    }

    /**
     * Stores the access token and cookie pair in preferences. initData and the auth event later
     * read them back from there.
     */
    private void spYouZanInfo(){
        ApiServiceProvider.getMobileApiService().getYouzanLogin().compose(RxLifecycleUtils.bindLifecycle(this)).subscribe(new DefaultObserver<BasicResponse<YouZanInfo>>(){
            @Override
            public void onSuccess(BasicResponse<YouZanInfo> response) {
                Log.e("dev", "=======有赞登陆返回");
                PrefsUtils.putString2(_mActivity,"access_token",response.getData().getAccess_token());
                PrefsUtils.putString2(_mActivity,"cookie_key",response.getData().getCookie_key());
                PrefsUtils.putString2(_mActivity,"cookie_value",response.getData().getCookie_value());
            }
        });
    }

    private void initMall() {
        url = "https://j.youzan.com/pCEcz9";
        // The link stays in url, and isOpenMall can replace the page with a server-provided
        // address.
        youzanBrowser.loadUrl(url);
    }

    private void isOpenMall(){
        ApiServiceProvider.getMobileApiService().getYouzanStatus().compose(RxLifecycleUtils.bindLifecycle(this)).subscribe(new DefaultObserver<BasicResponse<IsOpenYouzanMallInfo>>(){
            @Override
            public void onSuccess(BasicResponse<IsOpenYouzanMallInfo> response ) {
                // Only status "0" switches the browser to the returned address. Other statuses
                // keep the current page.
                if(response.getData().getStatus().equals("0")){
                    youzanBrowser.loadUrl(response.getData().getUrl());
                }
            }
        });
    }



    private void initDataView() {
        imgBack = (ImageView)findViewById(R.id.iv_back_mall);
        youzanBrowser = (YouzanBrowser) findViewById(R.id.youzan_browser);
        wvProgressBarMall = (ProgressBar) findViewById(R.id.wv_progressbar_mall);
        returnHome = (ImageView)findViewById(R.id.return_home);


        imgBack.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                onBackPressedSupport();
            }
        });

        returnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skipToMain();
            }
        });


        youzanBrowser.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
            }
        });




        youzanBrowser.setWebChromeClient(new WebChromeClient() {

            // The three overloads cover different WebView callback signatures. The two-argument
            // one accepts any file type, and the others accept images only. All of them report
            // back under FILECHOOSER_RESULTCODE.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                YouZanMallFragment.this.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                YouZanMallFragment.this.startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                YouZanMallFragment.this.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
            }

            // At 100 the progress resets to 0 and the bar is hidden. Any other value makes it
            // visible and shows the value.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress == 100) {
                    wvProgressBarMall.setProgress(0);
                    wvProgressBarMall.setVisibility(View.GONE);
                } else {
                    wvProgressBarMall.setVisibility(View.VISIBLE);
                    wvProgressBarMall.setProgress(newProgress);
                }
            }

            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
                super.onShowCustomView(view, customViewCallback);
                // Any full-screen custom view is dismissed as soon as it is shown.
                customViewCallback.onCustomViewHidden();
            }

        });



        youzanBrowser.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        // The cache lifetime is 1000 × 60 × 60 × 24 = 86,400,000 ms, which is one day.
        HtmlCacheStrategy htmlCacheStrategy = new HtmlCacheStrategy.Builder().htmlCacheValidTime(1000 * 60 * 60 * 24)
                .htmlCacheEnable(true) //是否开启预缓存功能
                .build();
        YouzanPreloader.setHtmlCacheStrategy(htmlCacheStrategy);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code FILECHOOSER_RESULTCODE hands the legacy chooser result to mUploadMessage.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (mUploadMessage != null) {
                // A cancelled pick or a missing intent delivers null, so the page is still told
                // that the pick ended.
                Uri result = (data == null || resultCode != Activity.RESULT_OK) ? null : data.getData();
                mUploadMessage.onReceiveValue(result);
                // Cleared so that a later result cannot be delivered to the same callback twice.
                mUploadMessage = null;
            }
            return;
        }
        // Otherwise code 1 hands every result, picked or cancelled, to the browser. Of other codes only
        // RESULT_OK is routed: code 0 re-syncs the stored credentials. Any other result calls syncNot.
        if (resultCode == Activity.RESULT_OK || requestCode == 1) {
            if (requestCode == 0) {
                initData();
            } else if (requestCode == 1) {
                youzanBrowser.receiveFile(1, data);
            }

        } else {
            youzanBrowser.syncNot();
        }
    }

    //订阅有赞的登录、文件选择和页面状态事件
    private void initAbsAuthEvent() {
        // The app token is read when the events are subscribed, not when they fire. A login after
        // this resume is seen only at the next onResume.
        String   token_login=PrefsUtils.getString(_mActivity,"token","");

        youzanBrowser.subscribe(new AbsAuthEvent(){
            @Override
             public void call(Context context, boolean needLogin) {
                // With an app token, the token is rebuilt from the stored access token and cookie
                // values, which are empty strings if nothing was stored.
                if(!TextUtil.isNullOrEmpty(token_login)){
                    YouzanToken token = new YouzanToken();
                    token.setAccessToken(PrefsUtils.getString(_mActivity,"access_token",""));
                    token.setCookieKey(PrefsUtils.getString(_mActivity,"cookie_key",""));
                    token.setCookieValue(PrefsUtils.getString(_mActivity,"cookie_value",""));
                    YouzanSDK.sync(_mActivity, token);
                    youzanBrowser.sync(token);
                }else{
                    // Without an app token, a token is fetched through initToken only when the
                    // page reports needLogin as false. Otherwise nothing is synced.
                    if(!needLogin){
                       initToken();
                    }
                }
            }
        });
        youzanBrowser.subscribe(new AbsChooserEvent() {
            @Override
            public void call(Context context, Intent intent,  int i)throws ActivityNotFoundException {
                // Request code 1 makes onActivityResult pass the result to receiveFile, even when
                // the pick was cancelled.
                startActivityForResult(intent, 1);

            }
        });
        youzanBrowser.subscribe(new AbsStateEvent() { // 设定页面状态事件监听

            @Override
            public void call(Context context) {
            }

        });
    }

    private void youZanLogin(){
        ApiServiceProvider.getMobileApiService().getYouzanLogin().compose(RxLifecycleUtils.bindLifecycle(this)).subscribe(new DefaultObserver<BasicResponse<YouZanInfo>>(){
            @Override
            public void onSuccess(BasicResponse<YouZanInfo> response) {
                // Syncs a full token of access token and cookie pair to both the SDK and the
                // browser, but does not store it in preferences as spYouZanInfo does.
                final YouzanToken token = new YouzanToken();
                token.setAccessToken(response.getData().getAccess_token());
                token.setCookieKey(response.getData().getCookie_key());
                token.setCookieValue(response.getData().getCookie_value());
                YouzanSDK.sync(_mActivity, token);
                youzanBrowser.sync(token);
            }
        });
    }

    private void initToken(){
        ApiServiceProvider.getMobileApiService().getYouzanToken().compose(RxLifecycleUtils.bindLifecycle(this)).subscribe(new DefaultObserver<BasicResponse<String>>(){
            @Override
            public void onSuccess(BasicResponse<String> response) {
                // The response carries only an access token, so this token has no cookie key or
                // value.
                final YouzanToken token = new YouzanToken();
                token.setAccessToken(response.getData());
                YouzanSDK.sync(_mActivity, token);
                youzanBrowser.sync(token);
            }
        });
    }


    @Override
    public void initData() {
        // Rebuilds the token entirely from preferences. onActivityResult calls this for request
        // code 0 with RESULT_OK.
        final YouzanToken token = new YouzanToken();
        token.setAccessToken(PrefsUtils.getString(_mActivity,"access_token",""));
        token.setCookieKey(PrefsUtils.getString(_mActivity,"cookie_key",""));
        token.setCookieValue(PrefsUtils.getString(_mActivity,"cookie_value",""));
        YouzanSDK.sync(_mActivity, token);
        youzanBrowser.sync(token);

    }

    @Override
    public boolean onBackPressedSupport() {
        // Back walks the page history first and keeps the screen. Only on the first page does it
        // call skipToMain and return super's result.
        if (youzanBrowser.pageCanGoBack()) {
            youzanBrowser.pageGoBack();
            return true;
        } else {
          skipToMain();
        }

        return super.onBackPressedSupport();
    }

    private void skipToMain() {
    }
}
