/*
 * Shows a fixed help page for the three-in-one device inside a WebView. initView first installs a
 * throttled back button and then configures and loads the WebView. Every link stays inside that
 * WebView, so the back button steps back through its history before it finishes the activity. A
 * progress bar follows the loading progress, pages with a certificate error are not loaded, and
 * onDestroy detaches and destroys the WebView.
 */
package com.galmelix.dhealth.v4.device.threeInOne.activity

import android.net.http.SslError
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Checkable
import android.widget.ImageView
import com.galmelix.dhealth.R
import com.galmelix.dhealth.utils.AppUtils
import com.galmelix.dhealth.v4.extension.getLastClickTime
import com.galmelix.dhealth.v4.extension.setLastClickTime
import com.vellanor.common.base.BaseActivity
import kotlinx.android.synthetic.main.three_in_one_activity_help.*

class ThreeInOneHelpActivity : BaseActivity() {


    override fun getLayoutId(): Int {
        return R.layout.three_in_one_activity_help
    }

    override fun initView() {
        AppUtils.resetStatusBar(this);
        val backView: ImageView = iv_back
        // 800毫秒内的重复点击被忽略，Checkable 视图除外
        backView.setOnClickListener {
            val curTime = System.currentTimeMillis()
            if (curTime - backView.getLastClickTime() > 800L || backView is Checkable) {
                backView.setLastClickTime(curTime)
                // Page history is walked first, so pages opened from links are stepped back one at
                // a time before the screen closes.
                if (webview.canGoBack()) {
                    webview.goBack()
                } else {
                    finish()
                }
            }
        }

        // The WebView is set up only after the back listener exists, and the listener reads the
        // WebView's history at tap time.
        initWebview()
    }

    /**
     * 初始化webview
     */
    private fun initWebview() {
        // Assigned only just before loading, once the settings and both clients are in place.
        var url: String
        //加载地址

        webview.getSettings().apply {
            //禁止HTTPS页面加载HTTP资源
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // This property exists only from API
                // 21, hence the version check.
                mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            }
            // 开启JavaScript支持
            javaScriptEnabled = true
            // Lets page scripts open windows without a user gesture. This works together with the
            // multiple-window support set below.
            javaScriptCanOpenWindowsAutomatically = true
            //  设置WebView属性，允许访问文件数据
            allowFileAccess = true
            // Narrow-column layout reflows text to fit the screen width.
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
            //支持缩放
            setSupportZoom(true)
            //启用内置缩放装置
            builtInZoomControls = true
            // Honours the page's viewport width, and together with loadWithOverviewMode the page
            // is first shown zoomed out to fit the screen.
            useWideViewPort = true
            setSupportMultipleWindows(true)
            //缩放至屏幕的大小，加载完后缩放至屏幕的宽度大小
            loadWithOverviewMode = true
            // The application cache is turned on here and its size limit is raised to the largest
            // long value a few lines below.
            setAppCacheEnabled(true)
            //开启 database storage API 功能
            databaseEnabled = true
            //开启 DOM storage API 功能
            domStorageEnabled = true
            //开启 Geolocation (地理定位) API 功能
            this.setGeolocationEnabled(true)
            //设置应用缓存api的最大缓存值
            this.setAppCacheMaxSize(java.lang.Long.MAX_VALUE)
            // Plugins are loaded only when the page asks for them.
            pluginState = WebSettings.PluginState.ON_DEMAND
            //提高渲染的优先级
            setRenderPriority(WebSettings.RenderPriority.HIGH)
            //设置缓存模式
            cacheMode = WebSettings.LOAD_NO_CACHE
            //设置UserAgent
            userAgentString =
                "Mozilla/5.0 (Linux; Android 9; COL-AL10 Build/HUAWEICOL-AL10; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/69.0.3497.100 Mobile Safari/537.36"
        }

        // Only the WebViewClient hooks below are overridden, and other callbacks keep their
        // default behaviour.
        webview.setWebViewClient(object : WebViewClient() {
            //重写这个方法，让点击的链接仍然在webview中显示，否则就会调用系统浏览器显示
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                orignUrl: String?
            ): Boolean {
                // Every requested URL is loaded into this same WebView. Returning true marks the
                // request as handled, so no outside browser is chosen.
                view?.loadUrl(orignUrl)
                //返回值是true的时候控制网页在WebView中去打开，如果为false调用系统浏览器或第三方浏览器去打开
                return true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
            }

            // Cancelling the handler stops the load of any page whose certificate check fails, and
            // no option to proceed is offered.
            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler,
                error: SslError?
            ) {
                //证书校验失败时取消加载
                handler.cancel()
            }

        })


        webview.setWebChromeClient(object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {

                // At 100 the bar is reset to 0 and hidden. Any lower value, for example 40, shows
                // the bar at 40 so it tracks the load.
                if (newProgress == 100) {
                    wv_progressbar.progress = 0
                    wv_progressbar.visibility = View.GONE
                } else {

                    wv_progressbar.visibility = View.VISIBLE
                    wv_progressbar.progress = newProgress

                }
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
            }

        })


        // The help page address is fixed, and the same page loads on every launch.
        url =
            "https://docs.example/html/mhealth/mobile/explain/html/3in1help.html";
        webview.loadUrl(url)
    }


    override fun onDestroy() {
        // The WebView reference is taken before the views are cleared, so it is held directly
        // rather than looked up in the emptied hierarchy.
        val web = webview
        val parent = window.decorView as ViewGroup
        // Removing every view from the decor view detaches the WebView from the window before
        // destroy is called on it.
        parent.removeAllViews()
        web.destroy()
        // The superclass call comes last, after the WebView has been torn down.
        super.onDestroy()
    }

}
