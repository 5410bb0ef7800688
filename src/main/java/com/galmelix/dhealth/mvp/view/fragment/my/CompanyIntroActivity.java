/*
 * Shows a web page whose address comes from the launching intent's Url extra, and the toolbar's
 * back arrow closes the screen. When the extra is missing, nothing is loaded and no custom client
 * is attached.
 */
package com.galmelix.dhealth.mvp.view.fragment.my;

import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import com.galmelix.dhealth.R;
import com.vellanor.common.base.BaseMvpActivity;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.widget.ProgressWebView;

public class CompanyIntroActivity extends BaseMvpActivity {

    private Toolbar toolbar;
    private ProgressWebView webView;

    private String url = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_company_intro;
    }

    @Override
    protected void initView() {
        toolbar = findViewById(R.id.toolbar);
        webView = findViewById(R.id.webview);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        url = getIntent().getStringExtra("Url");
        if (url != null) {
            // The client attached below keeps links followed from the page inside this WebView.
            webView.loadUrl(this.url);
            //使用自己的WebViewClient处理链接
            webView.setWebViewClient(new UrlWebViewClient());
        }

    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    /**
     * 使webView通过WebViewClient处理url
     */
    private class UrlWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returns true after loading the link in the same view, so the system does not pass it
            // on to another app.
            webView.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书无效时不继续加载
            handler.cancel();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

        }

    }
}
