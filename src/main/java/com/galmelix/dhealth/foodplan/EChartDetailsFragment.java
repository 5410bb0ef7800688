/*
 * Shows one chart page in a WebView under a toolbar whose color and title come from the caller,
 * and links the page to native code. newInstance packs the address, color and title into
 * arguments; initView reads them back, styles the toolbar and loads the page with a JavaScript
 * interface named "android". Calls from the page either open the device list activity or post
 * refresh events that EChartDataFragment listens for. A device-data event makes this fragment run
 * refreshData in the page and pass the refresh on.
 */
package com.galmelix.dhealth.foodplan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.mvp.view.activity.DeviceHealListActivity;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.Event;
import com.vellanor.common.net.interceptor.HttpHeaderInterceptor;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import com.vellanor.common.utils.EventBusUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 数据页面对应详情界面
 */

public class EChartDetailsFragment extends BaseMvpFragment {

    private Toolbar toolbar;
    private TextView titleView;
    private WebView webView;
    private String url;
    private String toolbarColor;

    /**
     * color must be a string Color.parseColor accepts, such as "#41C8FF", or initView throws
     * IllegalArgumentException.
     */
    public static EChartDetailsFragment newInstance(String url,String color,String title) {
        Bundle bundle = new Bundle();
        bundle.putString("urldata", url);
        bundle.putString("toolbarcolor", color);
        bundle.putString("title", title);
        EChartDetailsFragment dataChartFragment = new EChartDetailsFragment();
        dataChartFragment.setArguments(bundle);
        return dataChartFragment;
    }
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_echart_details;
    }

    @Override
    protected boolean regEvent() {
        // Registers for the event bus so onPaySuccess receives device-data events.
        return true;
    }

    @Override
    protected void initView() {
        url=getArguments().getString("urldata");
        toolbarColor=getArguments().getString("toolbarcolor");
        String title=getArguments().getString("title");
        webView=findViewById(R.id.webview);
        titleView=findViewById(R.id.tv_title);
        toolbar=findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(toolbarColor));
        titleView.setText(title);
        // The toolbar's navigation button pops this fragment off the stack.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });
        WebSettings webSettings=webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true); //设置允许访问文件数据
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUserAgentString(HttpHeaderInterceptor.getUserAgent());
        webView.setWebViewClient(new ChartWebViewClient());

        // Added before loadUrl so the first page already sees window.android.
        webView.addJavascriptInterface(new JsInterface(_mActivity), "android");
        webView.loadUrl(url);

    }
    @Override
    protected void initData() {

    }

    public class JsInterface {
        JsInterface(Context c) {
        }

        @JavascriptInterface//如果在Android4.2或更高版本，该标签是必须加的
        public void deviceList(String att) {
            Intent intent=new Intent(getActivity(), DeviceHealListActivity.class);
            // Maps the page's code to a deviceIndex extra: "0" gives 0, "1" gives 3, "2" gives 2,
            // and any other string falls through to -1.
            int type=-1;
            switch (att){
                case "0":type=0;
                    break;
                case "1":type=1;
                    break;
                case "2":type=2;
                    break;
            }
            switch (type){
                case 0:intent.putExtra("deviceIndex",0);
                    break;
                case 1:intent.putExtra("deviceIndex",3);
                    break;
                case 2:intent.putExtra("deviceIndex",2);
                    break;
                default:intent.putExtra("deviceIndex",-1);
                    break;
            }
            // Starts the device list on top of the current activity, with deviceIndex always set.
            startActivity(intent);

        }
        @JavascriptInterface//如果在Android4.2或更高版本，该标签是必须加的
        public void updateWeight(String weight) {
            // Posts the weight refresh and then the general refresh, and EChartDataFragment
            // reloads for each, so one call reloads that page twice.
            EventBusUtils.post(new Event("event_refresh_datamanage_weight"));
            EventBusUtils.post(new Event("event_refresh_datamanage_other"));
        }

        @JavascriptInterface
        public void updateAttributes(String att) {
            // Posts only the general refresh, so the data page reloads once.
            EventBusUtils.post(new Event("event_refresh_datamanage_other"));
        }

    }

    private class ChartWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Opens every link in this WebView, and returning true marks it as handled.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // Refuse pages whose certificate fails validation
            sslErrorHandler.cancel();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaySuccess(Event event) {
        // Reacts only to the device-data refresh action and ignores every other action.
        String action = event.getAction();
        switch (action) {
            case "event_device_data_h5_torefresh":
               // A javascript: address runs refreshData() in the current page without leaving it.
               // The data page is then told to reload as well.
               webView.loadUrl("javascript:refreshData()");
                EventBusUtils.post(new Event("event_refresh_datamanage_other"));
                break;
        }
    }
}
