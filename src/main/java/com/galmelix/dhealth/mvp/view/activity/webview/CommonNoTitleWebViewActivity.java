/*
 * Shows a full-screen web page with no toolbar. It makes the status bar transparent, asks the
 * backend for the page address through HealthDataManager and loads the returned string into the
 * web view. A tap on rl_conn closes the screen, and Back walks the web view's history before
 * finishing.
 */
package com.galmelix.dhealth.mvp.view.activity.webview;

import android.view.View;
import android.widget.RelativeLayout;

import com.vellanor.common.utils.RxLifecycleUtils;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.utils.systemstatus.StatusBarUtils;
import com.galmelix.dhealth.utils.view.CommonWebView;
import com.vellanor.common.base.BaseMvpActivity;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;

/**
 * 描述：无title的webview
 */
public class CommonNoTitleWebViewActivity extends BaseMvpActivity {
    private CommonWebView common_webview;
    private String url;
    private RelativeLayout rl_conn;

    @Override
    protected BasePresenter createPresenter() {
        // No presenter; the screen calls the service directly.
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.common_webview_notitle_activity;
    }

    @Override
    protected void initView() {
        StatusBarUtils.setTransparentStatusBar(this);
        // When light-mode status bar icons can't be turned on, a fixed status bar color is set
        // instead.
        if (!StatusBarUtils.isStatusBarLightModeSupported(this, true)) {
            StatusBarUtils.setStatusBarColor(this, 1442840575);
        }
        common_webview = findViewById(R.id.common_webview);
        rl_conn = findViewById(R.id.rl_conn);
        rl_conn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        common_webview.requestFocus(View.FOCUS_DOWN);
        // The address arrives asynchronously, so the web view stays empty until onSuccess runs;
        // only the success path is overridden, and errors are left to DefaultObserver.
        HealthDataManager.getService().getWebUrl().compose(RxLifecycleUtils.applySchedulers()).subscribe(new DefaultObserver<BasicResponse>() {
            @Override
            public void onSuccess(BasicResponse bean) {
                // The response data is cast to String, so any other payload type throws
                // ClassCastException here.
                url = (String) bean.getData();
                common_webview.loadUrl(url);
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
}
