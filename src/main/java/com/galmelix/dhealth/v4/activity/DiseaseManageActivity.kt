/*
 * Hosts a web page in a WebView and connects it to native features: the page address comes from
 * the "url" intent extra, and page scripts get an "android" object that can close or navigate the
 * view, open device home screens, open other screens and start WeChat Pay. File inputs on the page
 * go to takePhoto, which opens one chooser for gallery pick or camera capture. onActivityResult
 * then hands the chosen or captured Uri to whichever upload callback is pending. For payment,
 * wechatPay stores orderNo before sending the request. The payment result arrives later as an
 * EventBus event, which calls a script function in the page and, on success, posts the order using
 * that stored orderNo.
 */
package com.galmelix.dhealth.v4.activity

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Parcelable
import android.provider.MediaStore
import android.text.format.DateFormat
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.widget.Toast

import androidx.core.content.FileProvider

import com.vellanor.common.utils.RxLifecycleUtils
import com.vellanor.common.utils.SpUtils
import com.vellanor.common.utils.ToastUtils

import com.alibaba.fastjson.JSON
import com.galmelix.dhealth.R
import com.galmelix.dhealth.config.AppConfig
import com.galmelix.dhealth.data.bean.OrderPayCofigBean
import com.galmelix.dhealth.network.api.HealthDataManager
import com.galmelix.dhealth.mvp.view.activity.webview.CommonWhiteWebViewActivity
import com.galmelix.dhealth.utils.JsonUtils
import com.galmelix.dhealth.utils.LogUtils
import com.galmelix.dhealth.utils.AppUtils
import com.galmelix.dhealth.utils.view.CommonWebView
import com.galmelix.dhealth.v3.activity.unity.Activity_HighBloodPressure
import com.galmelix.dhealth.v4.device.bloodPressure.pages.BPHomeActivity
import com.galmelix.dhealth.v4.device.bodyfatscale.activity.BodyFatHomeActivity
import com.galmelix.dhealth.v4.device.threeInOne.activity.ThreeInOneHomeActivity
import com.google.gson.Gson
import com.vellanor.common.base.BaseActivity
import com.vellanor.common.bean.Event
import com.vellanor.common.net.common.BasicResponse
import com.vellanor.common.net.common.DefaultObserver
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView

import java.io.File
import java.util.Calendar
import java.util.HashMap
import java.util.Locale

import okhttp3.MediaType
import okhttp3.RequestBody

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 疾病干预
 */
class DiseaseManageActivity : BaseActivity() {



    /**
     * Read from the "url" extra in initView and passed to loadUrl unchanged, so it is null when
     * the extra is absent.
     */
    private var url: String? = null
    /**
     * Links the chooser started by takePhoto to its branch in onActivityResult; results with any
     * other request code are ignored there.
     */
    private val REQUEST_CODE = 1234
    /**
     * Set by the openFileChooser overloads; onActivityResult checks it before
     * mUploadCallbackAboveL, and it is cleared after it receives a value.
     */
    private var mUploadCallbackBelow: ValueCallback<Uri>? = null
    /**
     * Set by onShowFileChooser and cleared in chooseAbove after it receives a value.
     */
    private var mUploadCallbackAboveL: ValueCallback<Array<Uri>>? = null
    /**
     * Camera output target from the latest takePhoto call; it is returned to the page when the
     * result carries no Uri of its own.
     */
    private var imageUri:Uri? = null
    private var imageFile:File? = null
    /**
     * Written by wechatPay before payment starts and read by addBloodOrder after a success event,
     * so it holds the most recent order.
     */
    private var orderNo: String?=null

    override fun getLayoutId(): Int {
        return R.layout.activity_disease_manage
    }

    override fun initView() {
        // Runs before loadUrl so the script interface and chrome client are in place when the page
        // starts loading.
        initWeb()

        url = intent.getStringExtra("url")
        LogUtils.logDebug("DiseaseManageActivity,url===$url")


        findViewById<com.galmelix.dhealth.utils.view.CommonWebView>(R.id.webview).loadUrl(url)


    }

    private fun initWeb() {
        AppUtils.resetStatusBar(this)
        val webSettings = findViewById<CommonWebView>(R.id.webview).settings
        webSettings.defaultTextEncodingName = "UTF-8"
        //支持js
        webSettings.javaScriptEnabled = true
        // 开启 DOM storage API 功能
        webSettings.domStorageEnabled = true
        //支持缩放
        webSettings.setSupportZoom(true)
        webSettings.builtInZoomControls = true
        //调整到适合webview大小
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.displayZoomControls = false
        //设置不使用缓存
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        //支持自动加载图片
        webSettings.loadsImagesAutomatically = true
        webSettings.blockNetworkImage = false
        //设置保存表单数据
        webSettings.saveFormData = true
        // Page scripts reach the @JavascriptInterface methods of JsInterface as window.android.
        findViewById<CommonWebView>(R.id.webview).addJavascriptInterface(JsInterface(), "android")
        // Apart from logging, this client only changes file-input handling, which every chooser
        // path sends to takePhoto.
        findViewById<CommonWebView>(R.id.webview).setWebChromeClient(object : WebChromeClient() {
            override fun onJsAlert(webView: WebView, url: String, message: String, jsResult: JsResult): Boolean {
                return super.onJsAlert(webView, url, message, jsResult)
            }

            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
            }

            override fun onReceivedTitle(view: WebView, title: String) {
                super.onReceivedTitle(view, title)
            }

            // Shared path for the single-Uri overloads: it keeps the callback for chooseBelow and
            // opens the chooser.
            private fun openFileChooser(uploadMsg: com.tencent.smtt.sdk.ValueCallback<Uri>) {
                Log.e("WangJ", "运行方法 openFileChooser-1")
                mUploadCallbackBelow = uploadMsg
                takePhoto()
            }

            fun openFileChooser(
                uploadMsg: com.tencent.smtt.sdk.ValueCallback<Uri>,
                acceptType: String
            ) {
                Log.e("WangJ", "运行方法 openFileChooser-2 (acceptType: $acceptType)")
                openFileChooser(uploadMsg)
            }

            // Returning true tells the WebView the callback will be answered later from
            // onActivityResult. fileChooserParams is not read, so every input gets the same
            // chooser.
            override fun onShowFileChooser(
                webView: WebView,
                uploadCallback: com.tencent.smtt.sdk.ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams
            ): Boolean {
                Log.e("WangJ", "运行方法 onShowFileChooser")
                mUploadCallbackAboveL = uploadCallback
                takePhoto()
                return true
            }

            // acceptType and capture are only logged and do not change the chooser that opens.
            override fun openFileChooser(
                uploadMsg: com.tencent.smtt.sdk.ValueCallback<Uri>,
                acceptType: String,
                capture: String
            ) {
                Log.e(
                    "WangJ",
                    "运行方法 openFileChooser-3 (acceptType: $acceptType; capture: $capture)"
                )
                openFileChooser(uploadMsg)
            }
        })

    }


    /**
     * Closes the screen directly instead of stepping back through web history; history navigation
     * is handled by the script-side goBack.
     */
    override fun onBackPressedSupport() {
        finish()
    }

    /**
     * 微信支付
     */
    private fun towechatPay(bean: OrderPayCofigBean) {
        // Each PayReq field is copied one-to-one from the bean after the app id is registered with
        // the WeChat API; the app id is also written to AppConfig.userId.
        AppConfig.userId = bean.appid
        val msgApi:IWXAPI = WXAPIFactory.createWXAPI(this,null)
        msgApi.registerApp(bean.appid)
        val request = PayReq()
        request.appId = bean.appid
        request.partnerId = bean.partnerid
        request.prepayId= bean.prepayid
        request.packageValue = bean.packageStr
        request.nonceStr= bean.noncestr
        request.timeStamp= bean.timestamp
        request.sign= bean.sign
        msgApi.sendReq(request)
    }

    override fun regEvent(): Boolean {
        return true
    }

    /**
     * 微信支付结果回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPaySuccess(event: Event<*>){
        // Runs on the main thread, which WebView.loadUrl requires. ${1} becomes the literal 1, so
        // the page runs bloodPaySuccess(1) or bloodPayFailed(1). Any other action is ignored.
        when (event.action) {
            "wechatPay_success" -> {
                findViewById<CommonWebView>(R.id.webview).loadUrl("javascript:bloodPaySuccess(${1})")
                // Runs after the page has been notified, using the orderNo stored by wechatPay.
                addBloodOrder()

            }
            "wechatPay_failed" -> {
                findViewById<CommonWebView>(R.id.webview).loadUrl("javascript:bloodPayFailed(${1})")

            }
        }
    }


    /**
     *
     *添加血压方案付款成功订单
     */
    private fun addBloodOrder() {
        // The body is JSON such as {"type":"0","orderNo":"A1"}. When orderNo is null, Gson drops
        // the null entry by default, giving {"type":"0"}. The request is bound to this activity's
        // lifecycle, and a successful response is not used.
        val map = HashMap<String, String?>()
        map["type"] = "0"
        map["orderNo"] = orderNo
        val content = Gson().toJson(map);
        val body = RequestBody.create(MediaType.parse("application/json"), content)
        HealthDataManager.getService().addOrder(body)
            .compose(RxLifecycleUtils.bindLifecycle(this))
            .subscribe(object : DefaultObserver<BasicResponse<*>>() {

                override fun onSuccess(t: BasicResponse<*>) {

                }
            })
    }

    private fun takePhoto() {
        // The file is placed under the external Pictures directory and named from the current
        // time. hh is the 12-hour field, so a capture at 15:05:09 gives a name ending in
        // _030509.jpg.
        val path =
            Environment.getExternalStorageDirectory().toString() + File.separator + Environment.DIRECTORY_PICTURES + File.separator

        val name = "IMG_" + DateFormat.format(
            "yyyyMMdd_hhmmss",
            Calendar.getInstance(
                Locale.CHINA
            )
        ) + ".jpg";
        val file = File(path + name);
        imageFile = file
        if (Build.VERSION.SDK_INT >= 24) {
            // android 7.0 系统解决拍照的问题
            imageUri = FileProvider.getUriForFile(
                this, "com.galmelix.dhealth.fileprovider",
                file
            );
        } else {
            imageUri = Uri.fromFile(file);
        }
        val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)

        // The gallery pick is the main intent, and camera capture is added through
        // EXTRA_INITIAL_INTENTS, so the user sees both in one dialog.
        val i = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        val chooserIntent = Intent.createChooser(i, "Image Chooser")
        chooserIntent.putExtra(
            Intent.EXTRA_INITIAL_INTENTS,
            arrayOf<Parcelable>(captureIntent)
        )
        startActivityForResult(chooserIntent, REQUEST_CODE)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // At most one callback is expected to be pending. If neither is set, nothing is delivered
        // and a toast is shown.
        if (requestCode == REQUEST_CODE) {
            if (null != mUploadCallbackBelow) {
                chooseBelow(resultCode, data)
            } else if (null != mUploadCallbackAboveL) {
                chooseAbove(resultCode, data)
            } else {
                Toast.makeText(this, "发生错误", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun chooseBelow(
        resultCode: Int,
        data: Intent?
    ) {
        Log.e("WangJ", "返回调用方法--chooseBelow")
        if (RESULT_OK == resultCode) {
            // The media-scan broadcast is sent on every OK result, including gallery picks where
            // no file was written to imageFile.
            updatePhotos()
            if (data != null) {
                // A gallery pick returns its Uri in data. A camera capture that was given
                // EXTRA_OUTPUT usually returns none, so imageUri is used instead.
                val result = data.data
                if (result != null) {
                    Log.e("WangJ", "系统返回URI：$result")
                    mUploadCallbackBelow?.onReceiveValue(result)
                } else {
                    mUploadCallbackBelow!!.onReceiveValue(imageUri)
                }
            } else {
                Log.e("WangJ", "自定义结果：$imageUri")
                mUploadCallbackBelow!!.onReceiveValue(imageUri)
            }
        } else {
            // On cancel the page receives null, which completes the pending request.
            mUploadCallbackBelow!!.onReceiveValue(null)
        }
        // Clearing it means onActivityResult's next choice of callback depends only on a newly
        // pending request.
        mUploadCallbackBelow = null
    }

    private fun chooseAbove(
        resultCode: Int,
        data: Intent?
    ) {
        Log.e("WangJ", "返回调用方法--chooseAbove")
        if (RESULT_OK == resultCode) {
            updatePhotos()
            if (data != null) {
                // Only data.data is read, so the page gets at most one Uri even from a picker that
                // supports multiple selection.
                val results = data.data?.let { arrayOf(it) }
                if (results != null) {
                    for (result in results) {
                        Log.e("WangJ", "系统返回URI：" + result.toString())
                    }
                    mUploadCallbackAboveL!!.onReceiveValue(results)
                } else {
                    Log.e("WangJ", "自定义结果：$imageUri")
                    // When imageUri is null, the callback receives null instead of an empty array.
                    mUploadCallbackAboveL!!.onReceiveValue(imageUri?.let { arrayOf(it) })
                }
            } else {
                Log.e("WangJ", "自定义结果：$imageUri")
                mUploadCallbackAboveL!!.onReceiveValue(imageUri?.let { arrayOf(it) })
            }
        } else {
            mUploadCallbackAboveL?.onReceiveValue(null)
        }
        mUploadCallbackAboveL = null
    }

    private fun updatePhotos() {
        // 通知媒体库扫描照片文件
        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        // Asks the media scanner to index imageFile; when no photo file has been set, the intent
        // carries no data.
        intent.data = imageFile?.let { Uri.fromFile(it) }
        sendBroadcast(intent)
    }


    /**
     * H5 调用原生方法
     */
    inner class JsInterface {

        /**
         * JavaScript-interface methods run off the UI thread, so WebView navigation and finish are
         * posted through runOnUiThread. The argument "true" closes the screen; otherwise the view
         * goes back in history, or closes on the first page.
         */
        @JavascriptInterface
        fun goBack(args: String?) {
            LogUtils.logDebug("DiseaseManageActivity,args: $args")
            this@DiseaseManageActivity.runOnUiThread(Runnable {
                if (!args.isNullOrEmpty() && args == "true") {
                    finish()
                }
                else if (findViewById<CommonWebView>(R.id.webview).canGoBack()) {
                    findViewById<CommonWebView>(R.id.webview).goBack()
                } else {
                    finish()
                }
            })
        }

        /**
         * 0：血压计 1、3、4：三合一 2：体脂称
         */
        @JavascriptInterface
        fun deviceList(code: String) {
            // Codes 1, 3 and 4 all open ThreeInOneHomeActivity and differ only in the "index"
            // extra: "1" gives "0", "3" gives "1" and "4" gives "2". Unlisted codes do nothing.
            when (code) {
                "0" -> startActivity(Intent(this@DiseaseManageActivity, BPHomeActivity::class.java))
                "1" -> {
                    val intent= Intent(this@DiseaseManageActivity,ThreeInOneHomeActivity::class.java)

                    intent.putExtra("index","0")
                    startActivity(intent)
                }
                "2" -> startActivity(Intent(this@DiseaseManageActivity, BodyFatHomeActivity::class.java))
                "3" -> {
                    val intent= Intent(this@DiseaseManageActivity,ThreeInOneHomeActivity::class.java)

                    intent.putExtra("index","1")
                    startActivity(intent) }
                "4" -> {
                    val intent= Intent(this@DiseaseManageActivity,ThreeInOneHomeActivity::class.java)

                    intent.putExtra("index","2")
                    startActivity(intent)
                }
            }
        }

        /**
         * {"code":"blood","manageId":""} 添加血压方案
         * {"code":"web","url":"","title":""} 跳转h5指定页面
         */
        @JavascriptInterface
        fun jumpModule(code: String?) {
            // A null argument, or a parsed "code" other than "blood" or "web", results in no
            // action.
            if (code !=null){
                val parseJsonStr=JsonUtils.toMap(code)
                if (parseJsonStr["code"]=="blood"){
                    // When the stored "isInchangeSence" flag is true (the default is false), only
                    // a toast is shown and no screen opens.
                    val isSence:Boolean=SpUtils.get("isInchangeSence", false) as Boolean
                    if (isSence){
                        ToastUtils.show("请等待其他场景加载完成")
                    }else{
                        val manageId=parseJsonStr["manageId"]
                        // manageId is passed on as parsed, together with a fixed type_hp of 0.
                        startActivity(Intent(this@DiseaseManageActivity, Activity_HighBloodPressure::class.java)
                            .putExtra("manageId",manageId).putExtra("type_hp",0))
                    }


                }
                else if (parseJsonStr["code"]=="web") {
                    // title and url from the JSON become the extras read by
                    // CommonWhiteWebViewActivity.
                    val title=parseJsonStr["title"]
                    val url=parseJsonStr["url"]
                    startActivity(Intent(this@DiseaseManageActivity, CommonWhiteWebViewActivity::class.java)
                        .putExtra("commonwebview_title", title).putExtra("commonwebview_url", url))
                }
            }
        }

        @JavascriptInterface
        fun addCase() {

        }

        /**
         * 微信支付
         */
        @JavascriptInterface
        fun wechatPay(parameter: String) {
            // fastjson maps the page's JSON onto OrderPayCofigBean. orderNo is saved before the
            // request is sent so that addBloodOrder can report it when the success event arrives.
            val bean: OrderPayCofigBean = JSON.parseObject(parameter, OrderPayCofigBean::class.java)
            orderNo = bean.orderNo
            towechatPay(bean)
        }


    }
}
