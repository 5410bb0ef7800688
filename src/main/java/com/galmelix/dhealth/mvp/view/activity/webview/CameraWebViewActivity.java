/*
 * Shows a page that can ask for a file. When the page opens its file chooser, the WebChromeClient
 * keeps the page's callback and starts the system picker. onActivityResult turns the picker's
 * result into URIs and hands them to that callback.
 */
package com.galmelix.dhealth.mvp.view.activity.webview;

import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galmelix.dhealth.R;
import com.vellanor.common.base.BaseActivity;

/**
 * Web page of the "weburl" extra that may ask for a photo: the page's file chooser opens the
 * system's picker (camera or gallery) and the chosen image goes back to the page.
 */
public class CameraWebViewActivity extends BaseActivity {
    private static final int REQUEST_FILE = 1;
    /**
     * Pending page callback between opening the picker and getting its result; null when no choice
     * is open.
     */
    private ValueCallback<Uri[]> filePathCallback;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_camera_webview;
    }

    @Override
    protected void initView() {
        WebView webView = findViewById(R.id.web_camera);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                filePathCallback = callback;
                startActivityForResult(params.createIntent(), REQUEST_FILE);
                // Returning true commits this activity to answer the callback once, even on
                // cancel.
                return true;
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        webView.loadUrl(getIntent().getStringExtra("weburl"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FILE && filePathCallback != null) {
            // parseResult gives null on cancel; that still answers the page, which otherwise could
            // not open its chooser again.
            filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            filePathCallback = null;
        }
    }
}
