/*
 * Shows a fixed help page in a WebView. The back icon steps back through the WebView's history
 * before it closes the screen. loadWebview sets up the WebView settings and installs the client
 * that decides which navigations are handled outside the WebView. The url field holds the page to
 * load and can be rewritten by that client.
 */
package com.galmelix.dhealth.v4.device.bodyfatscale.activity

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import com.galmelix.dhealth.R
import com.galmelix.dhealth.ViewIds
import com.vellanor.common.base.BaseActivity

class BodyFatHelpActivity : BaseActivity() {
    /**
     * Set by initData before loadWebview reads it. shouldOverrideUrlLoading can overwrite it
     * later.
     */
    private lateinit var url: String
    override fun getLayoutId(): Int {
        return R.layout.blood_pressure_help_act
    }

    override fun initView() {
        initData()
        findViewById<ImageView>(ViewIds.iv_back_help_bp)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (findViewById<WebView>(ViewIds.webview_help).canGoBack()) {
                        findViewById<WebView>(ViewIds.webview_help).goBack()
                    } else {
                        finish()
                    }
                }
            })

        // This client is replaced by the one set in loadWebview, which runs straight after.
        findViewById<WebView>(ViewIds.webview_help).webViewClient =
            object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String) {
                    super.onPageFinished(view, url)
                }
            }
        loadWebview()
    }

    private fun initData() {
        url = "https://app.example/html/mhealth/mobile/explain/balance/index.html"
    }

    private fun loadWebview() {
        val wvHelpWeb = findViewById<WebView>(ViewIds.webview_help)

        val webSettings = wvHelpWeb.settings
        webSettings.defaultTextEncodingName = "UTF-8" //设置默认为utf-8
        webSettings.javaScriptEnabled = true //设置使用够执行JS脚本
        webSettings.domStorageEnabled = true //设置允许在WebView使用DOM存储
        webSettings.setSupportZoom(true)
        webSettings.builtInZoomControls = true
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.displayZoomControls = false
        // With LOAD_NO_CACHE, each visit fetches the page from the network instead of a cached
        // copy.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.loadsImagesAutomatically = true
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        webSettings.blockNetworkImage = false
        webSettings.saveFormData = true



        findViewById<WebView>(ViewIds.webview_help).webViewClient =
            object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String) {
                    super.onPageFinished(view, url)
                }

                override fun shouldOverrideUrlLoading(view: WebView, orignUrl: String): Boolean {
                    val hitTestResult = view.hitTestResult
                    if (orignUrl.contains("logout.html")) {
                        finish()
                    }
                    try {
                        if (!TextUtils.isEmpty(orignUrl) && orignUrl.startsWith("scheme://")) {
                            val intent =
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(orignUrl)
                                )
                            startActivity(intent)
                            return true
                        }
                    } catch (e: Exception) { //防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
                        return true
                    }
                    // When hitTestResult is null, the URL is only saved into url, with "?" added
                    // if it has no query (for example "a.html" becomes "a.html?"). Returning true
                    // stops the WebView from loading it.
                    if (!TextUtils.isEmpty(orignUrl) && hitTestResult == null) {
                        url = if (orignUrl.contains("?")) {
                            orignUrl
                        } else {
                            //重定向url加？
                            "$orignUrl?"
                        }
                        return true
                    }
                    return super.shouldOverrideUrlLoading(view, url)
                }
            }
        findViewById<WebView>(ViewIds.webview_help).loadUrl(url)
    }
}
