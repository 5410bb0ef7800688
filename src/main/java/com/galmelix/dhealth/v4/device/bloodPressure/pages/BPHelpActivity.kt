package com.galmelix.dhealth.v4.device.bloodPressure.pages

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView

import com.galmelix.dhealth.R
import com.galmelix.dhealth.ViewIds
import com.galmelix.dhealth.utils.AppUtils
import com.vellanor.common.base.BaseActivity

class BPHelpActivity : BaseActivity() {
    private var url: String? = null

    override fun getLayoutId(): Int {
        return R.layout.blood_pressure_help_act
    }

    override fun initView() {
        AppUtils.resetStatusBar(this)
        initData()
        loadWebView()
        // Steps back through the WebView's history first and closes the activity only when there
        // is no page to go back to.
        findViewById<ImageView>(ViewIds.iv_back_help_bp).setOnClickListener {
            if (findViewById<WebView>(ViewIds.webview_help).canGoBack()) {
                findViewById<WebView>(ViewIds.webview_help).goBack()
            } else {
                finish()
            }
        }
        // This client replaces the one set in loadWebView and handles URL overrides and
        // page-finished callbacks from here on.
        findViewById<WebView>(ViewIds.webview_help).webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, orignUrl: String?): Boolean {
                if (!orignUrl.isNullOrBlank() && orignUrl.startsWith("scheme://")) {
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(orignUrl)))
                    } catch (e: Exception) {
                    }
                    return true
                }
                return super.shouldOverrideUrlLoading(view, orignUrl)
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                val title = view.title
                // A blank or missing page title leaves the header text as it was.
                if (!title.isNullOrBlank()) {
                    findViewById<TextView>(ViewIds.title_tv).text = title
                }
            }
        }
    }

    /**
     * This must run before loadWebView, because its loadUrl reads this field.
     */
    private fun initData() {
        this.url = "https://health-help.example/html/mhealth/mobile/explain/html/bloodPressureIndex.html"
    }


    @SuppressLint("SetJavaScriptEnabled")
    private fun loadWebView() {

        val webSettings = findViewById<WebView>(ViewIds.webview_help).settings

        webSettings.defaultTextEncodingName = "UTF-8"//设置默认为utf-8

        webSettings.javaScriptEnabled = true
//启用DOM存储
        webSettings.domStorageEnabled = true
//设置能够支持缩放
        webSettings.setSupportZoom(true)
//设置出现缩放工具
        webSettings.builtInZoomControls = true
//使用宽视口
        webSettings.useWideViewPort = true
//自适应屏幕
        webSettings.loadWithOverviewMode = true

        // Pinch zoom stays on through builtInZoomControls, while the on-screen zoom buttons are
        // hidden.
        webSettings.displayZoomControls = false

//不使用缓存
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
//自动加载图片
        webSettings.loadsImagesAutomatically = true

        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN


        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH)
//网页是否可以加载图片
        webSettings.blockNetworkImage = false
//存储用户表单数据
        webSettings.saveFormData = true
        // initView replaces this client right after this method returns.
        findViewById<WebView>(ViewIds.webview_help).webViewClient = object: WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
            }

            override fun shouldOverrideUrlLoading(view: WebView, orignUrl: String?): Boolean {
                val hitTestResult = view.hitTestResult
                try {
                    if (!orignUrl.isNullOrBlank() && orignUrl.startsWith("scheme://")) {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(orignUrl))
                        startActivity(intent)
                        return true
                    }
                } catch (e: Exception) {
                    return true
                }

                // 如果不需要其他对点击链接事件的处理返回true，否则返回false
                if (!orignUrl.isNullOrBlank() && hitTestResult == null) {
                    url = if (orignUrl.contains("?")) {
                        orignUrl
                    } else {
                        orignUrl + "?"
                    }
                    return true
                }
                return super.shouldOverrideUrlLoading(view, url)
            }
        }
        // Loading starts here, using the address that initData set.
        findViewById<WebView>(ViewIds.webview_help).loadUrl(url)


    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onBackPressedSupport() {
        // Same history-first behaviour as the back icon.
        if (findViewById<WebView>(ViewIds.webview_help).canGoBack()) {
            findViewById<WebView>(ViewIds.webview_help).goBack()
        } else {
            finish()
        }
    }


}
