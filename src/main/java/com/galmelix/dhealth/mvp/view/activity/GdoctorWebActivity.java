/*
 * Opens a web page in the app under a title bar. initView takes the address, title and bar colour
 * from the intent, then loads the page into a WebView with JavaScript and DOM storage on. The back
 * control and the back key both use onBackPressed, which walks the page history before leaving the
 * screen.
 */
package com.galmelix.dhealth.mvp.view.activity;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galmelix.dhealth.R;
import com.vellanor.common.base.BaseActivity;

/**
 * Shows a web page (policies, registration pages) under a title bar in the colour the caller asks
 * for: extras GCDOCTOR (address), "title" and "toolbarcolor".
 */
public class GdoctorWebActivity extends BaseActivity {
    public static final String GCDOCTOR = "gcdoctor_url";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gdoctor_web;
    }

    @Override
    protected void initView() {
        String url = getIntent().getStringExtra(GCDOCTOR);
        String title = getIntent().getStringExtra("title");
        String color = getIntent().getStringExtra("toolbarcolor");
        View bar = findViewById(R.id.gdoctor_toolbar);
        // An absent or empty colour keeps the layout's own bar background; a non-empty one goes
        // through Color.parseColor, so it must be a form such as #RRGGBB.
        if (!TextUtils.isEmpty(color)) {
            bar.setBackgroundColor(Color.parseColor(color));
        }
        ((TextView) findViewById(R.id.gdoctor_title)).setText(title);
        findViewById(R.id.gdoctor_back).setOnClickListener(v -> onBackPressed());
        WebView webView = findViewById(R.id.gdoctor_webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Without a WebViewClient, link taps would be handed to an outside browser instead of
        // staying in this view.
        webView.setWebViewClient(new WebViewClient());
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        WebView webView = findViewById(R.id.gdoctor_webview);
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
