/*
 * Hosts an H5 page in CommonWebView, taking the URL and title from the launching Intent. It
 * exposes a JavaScript bridge named android through which the page can close the screen, start
 * WeChat Pay, share or save images, pick a photo and post app-wide events. Results travel the
 * other way: EventBus events, received on the main thread, become javascript: calls on the same
 * web view. The toolbar arrow and the system Back both step back through web history before
 * finishing.
 */
package com.galmelix.dhealth.mvp.view.activity.webview;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.vellanor.common.utils.EventBusUtils;
import com.vellanor.common.utils.ImageLoader2;
import com.vellanor.common.utils.LogUtils;
import com.vellanor.common.utils.RxLifecycleUtils;

import com.alibaba.fastjson.JSON;
import com.galmelix.dhealth.R;
import com.galmelix.dhealth.config.AppConfig;
import com.galmelix.dhealth.data.bean.ImageShareBean;
import com.galmelix.dhealth.data.bean.OrderPayCofigBean;
import com.galmelix.dhealth.mvp.view.activity.BindingRolesActivity;
import com.galmelix.dhealth.mvp.view.activity.CropActivity;
import com.galmelix.dhealth.mvp.view.fragment.login.bean.WechatConfigBean;
import com.galmelix.dhealth.mvp.view.fragment.login.api.LoginHelper;
import com.galmelix.dhealth.utils.AppUtils;
import com.galmelix.dhealth.utils.view.CommonWebView;
import com.galmelix.dhealth.wxapi.WechatShareHelper;
import com.google.gson.Gson;
import com.vellanor.common.base.BaseMvpActivity;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.Event;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 描述：打开H5链接
 */
public class CommonWebViewActivity extends BaseMvpActivity {
    /**
     * Intent extra keys; callers put the page URL and toolbar title under these.
     */
    public final static String COMMONWEBVIEW_URL = "commonwebview_url";
    public final static String COMMONWEBVIEW_TITLE = "commonwebview_title";
    /**
     * A title value that hides the toolbar, just as an empty title does.
     */
    public final static String TITLE_FATHERS_DAY = "title_fathers_day";
    private CommonWebView common_webview;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.common_webview_activity;
    }

    @Override
    protected void initView() {
        AppUtils.setStatusBarLightMode(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        String title = getIntent().getStringExtra(COMMONWEBVIEW_TITLE);
        // For example, title "Report" shows the toolbar with that text, while a missing title
        // hides it and setText(null) leaves the title text empty.
        if (TextUtils.isEmpty(title) || title.equals(TITLE_FATHERS_DAY)) {
            toolbar.setVisibility(View.GONE);
        } else {
            toolbar.setVisibility(View.VISIBLE);
        }
        String url = getIntent().getStringExtra(COMMONWEBVIEW_URL);
        TextView toolbar_title = findViewById(R.id.toolbar_title);
        common_webview = findViewById(R.id.common_webview);
        if (!TextUtils.isEmpty(title)) {

        }
        // The bridge is added before loadUrl because injected objects only appear to the page on
        // the next load, so scripts find window.android from the start.
        common_webview.addJavascriptInterface(new JSInterface(), "android");
        common_webview.loadUrl(url);
        common_webview.requestFocus(View.FOCUS_DOWN);
        toolbar_title.setText(title);
        // Uses the same history rule as onBackPressedSupport, so the arrow and system Back behave
        // alike.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (common_webview.canGoBack()) {
                    common_webview.goBack();
                } else {
                    finish();
                }
            }
        });

    }

    @Override
    public void onBackPressedSupport() {
        if (common_webview.canGoBack()) {
            common_webview.goBack();
        } else {
            finish();
        }
    }

    private final class JSInterface {
        //返回
        @JavascriptInterface
        public void goBack(String data) {
            // Closes the activity; the data argument is ignored.
            finish();
        }

        //微信支付
        @JavascriptInterface
        public void wechatPay(String data) {
            Log.e("pay", data);
            // The data is a JSON payment order, parsed with fastjson and passed straight on to the
            // WeChat SDK.
            OrderPayCofigBean orderPayCofigBean = JSON.parseObject(data, OrderPayCofigBean.class);
            towechatPay(orderPayCofigBean);
        }

        //更新首页数据
        @JavascriptInterface
        public void updateHomePage() {
            // Only broadcasts the action; listeners of this event do the refresh.
            EventBusUtils.post(new Event("event_high_pressure_home_data"));
        }

        //问卷调查完成后跳转
        @JavascriptInterface
        public void surveyComplete(String data) {
            // Posts the refresh event first, then closes this screen.
            EventBusUtils.post(new Event("event_high_pressure_h5_torefresh"));
            finish();
        }

        //拉去绑定项目
        @JavascriptInterface
        public void bindFather(String data) {
            // Opens the role-binding screen; a later event_familybind_sucess event, handled in
            // onPaySuccess, steps the web view back one page.
            startActivity(new Intent(CommonWebViewActivity.this, BindingRolesActivity.class));
        }

        //拉去本地图片
        @JavascriptInterface
        public void pickPhoto(int fileType) {
            // Request code 111 tags the crop result; fileType 1 passes false as CropActivity's
            // second flag, and any other value passes true.
            startActivityForResult(CropActivity.getJumpIntent(CommonWebViewActivity.this, fileType != 1, true),
                    111);
        }

        //分享图片
        @JavascriptInterface
        public void shareImage(String data) {
            // The JSON gives a type and a base64 image: 1 shares to a WeChat chat, 2 to Moments, 4
            // saves to the device, and 3 or any other type does nothing.
            ImageShareBean imageShareBean = new Gson().fromJson(data, ImageShareBean.class);
            switch (imageShareBean.getType()) {
                case 1://微信好友
                    getWechatConfig(imageShareBean, true);
                    break;
                case 2://微信朋友圈
                    getWechatConfig(imageShareBean, false);
                    break;
                case 3:
                    break;
                case 4://保存
                    // Saving needs no config request; the base64 image is decoded and stored
                    // locally.
                    ImageLoader2.saveImage(CommonWebViewActivity.this,
                            ImageLoader2.base64ToBitmap(imageShareBean.getImage()));
                    break;
            }
        }
    }

    /**
     * Registers the order's app ID with the WeChat API and copies every order field, including its
     * sign, into a PayReq before sending it; onPaySuccess reacts to wechatPay_success and
     * wechatPay_failed events.
     */
    private void towechatPay(OrderPayCofigBean orderPayCofigBean) {
        AppConfig.userId = orderPayCofigBean.getAppid();
        IWXAPI api = WXAPIFactory.createWXAPI(this, null);
        api.registerApp(AppConfig.userId);
        PayReq request = new PayReq();
        request.appId = orderPayCofigBean.getAppid();
        request.partnerId = orderPayCofigBean.getPartnerid();
        request.prepayId = orderPayCofigBean.getPrepayid();
        request.packageValue = orderPayCofigBean.getPackageStr();
        request.nonceStr = orderPayCofigBean.getNoncestr();
        request.timeStamp = orderPayCofigBean.getTimestamp();
        request.sign = orderPayCofigBean.getSign();
        api.sendReq(request);
    }


    /**
     * 获取AppId
     */
    private void getWechatConfig(ImageShareBean imageShareBean, boolean toChat) {
        Log.d("FragmentLogin", "getWechatConfig");
        LoginHelper.getAuthService().getWechatConfig("dhealth")
                .compose(RxLifecycleUtils.bindToLifecycle(CommonWebViewActivity.this)).subscribe(new DefaultObserver<BasicResponse<WechatConfigBean>>() {
            @Override
            public void onSuccess(BasicResponse<WechatConfigBean> response) {
                WechatConfigBean bean = response.getData();
                AppConfig.userToken = bean.getAppid();
                WechatShareHelper.shareImage(CommonWebViewActivity.this,
                        ImageLoader2.base64ToBitmap(imageShareBean.getImage()),
                        10, toChat);
            }
        });
    }

    @Override
    protected boolean regEvent() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaySuccess(Event messageEvent) {
        String action = messageEvent.getAction();
        switch (action) {
            case "wechatPay_success":
                common_webview.loadUrl("javascript:toPaySucess()");
                break;
            case "wechatPay_failed":
                common_webview.loadUrl("javascript:toPayFailed()");
                break;
            case "wechatShareTimeLine_success":
                common_webview.loadUrl("javascript:shareSuccess()");
                break;
            case "wechatShareTimeLine_failed":
                common_webview.loadUrl("javascript:shareFail()");
                break;
            case "event_familybind_sucess":
                // After a family binding succeeds, steps back one web page if there is history.
                if (common_webview.canGoBack()) {
                    common_webview.goBack();
                }
                break;
            case "event_fathers_upload_img": //父亲节添加自己形象
                // The event data becomes a data URI inlined into the script; for example, data abc
                // is passed as getPhoto('data:image/png;base64,abc').
                String base64Str = messageEvent.getData().toString();
                String ba = "data:image/png;base64," + base64Str;
                LogUtils.log("base64 new: ", ba);
                common_webview.loadUrl("javascript:getPhoto('" + ba + "')");
                break;
        }
    }
}
