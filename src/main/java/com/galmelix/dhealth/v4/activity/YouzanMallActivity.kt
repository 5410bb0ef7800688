/*
 * Shows the shop page in an embedded Youzan browser and keeps that page's login in step with the
 * app user. initView sets a one-day HTML cache, loads the page and, for a logged-in user, syncs a
 * token: initData uses the values cached in MallHelper, and youZanLogin fetches fresh ones and
 * caches them. On every resume, auth, file-chooser and payment handlers are subscribed on the
 * browser. The auth handler picks between youZanLogin, the login screen and initToken, and
 * EventBus messages rerun or cancel the sync after a login attempt.
 */
package com.galmelix.dhealth.v4.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Checkable
import com.vellanor.common.utils.ToastUtils
import com.vellanor.common.utils.UserManager
import com.vellanor.common.utils.RxLifecycleUtils
import com.galmelix.dhealth.AppApplication
import com.galmelix.dhealth.R
import com.galmelix.dhealth.data.bean.YouZanInfo
import com.galmelix.dhealth.data.bean.YouzanTokenEntity
import com.galmelix.dhealth.mvp.view.fragment.login.LoginActivity
import com.galmelix.dhealth.network.api.HealthDataManager
import com.galmelix.dhealth.utils.AppUtils
import com.galmelix.dhealth.v4.MallHelper
import com.galmelix.dhealth.v4.device.bloodPressure.event.MessageEvent
import com.galmelix.dhealth.v4.extension.getLastClickTime
import com.galmelix.dhealth.v4.extension.setLastClickTime
import com.vellanor.common.base.BaseActivity
import com.vellanor.common.net.common.BasicResponse
import com.vellanor.common.net.common.DefaultObserver
import com.youzan.androidsdk.YouzanSDK
import com.youzan.androidsdk.YouzanToken
import com.youzan.androidsdk.basic.YouzanPreloader
import com.youzan.androidsdk.event.AbsAuthEvent
import com.youzan.androidsdk.event.AbsChooserEvent
import com.youzan.androidsdk.event.AbsPaymentFinishedEvent
import com.youzan.androidsdk.model.trade.TradePayFinishedModel
import com.youzan.spiderman.html.HtmlCacheStrategy
import kotlinx.android.synthetic.main.activity_youzan_mall.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class YouzanMallActivity : BaseActivity() {

    companion object {
        /**
         * Compared in onActivityResult, but both of its branches pass the result to the browser's
         * receiveFile, so any request code reaches the browser.
         */
        private const val FILECHOOSER_RESULTCODE = 0x2222

    }

    override fun getLayoutId(): Int = R.layout.activity_youzan_mall

    override fun initView() {
        AppUtils.resetStatusBar(this)

        // 24 × 60 × 60 × 1000 = 86,400,000 ms.
        val htmlCacheStrategy = HtmlCacheStrategy.Builder().htmlCacheValidTime(24 * 60 * 60 * 1000L) // html缓存有效期1天，单位ms
                .htmlCacheEnable(true) // 开启html缓存
                .build()
        // This preloader-wide setting is applied before initMall makes the first loadUrl call.
        YouzanPreloader.setHtmlCacheStrategy(htmlCacheStrategy)

        initMall()

        // Does nothing for a logged-out user; their sync waits for the auth event or the login
        // message.
        initAccessCookie()

        //800ms内的重复点击不处理
        iv_mall_back.setOnClickListener {
            val curTime = System.currentTimeMillis()
            // A click is handled only if more than 800 ms have passed since the last handled one,
            // for example 1000 ms then 1900 ms, but not 1000 ms then 1500 ms. A Checkable view
            // skips the gate, and the time is stored only when a click is handled.
            if (curTime - iv_mall_back.getLastClickTime() > 800L || iv_mall_back is Checkable) {
                iv_mall_back.setLastClickTime(curTime)
                onBackPressedSupport()
            }
        }

    }

    override fun regEvent(): Boolean {
        return true
    }


    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the three handlers are attached again each time the activity
        // comes back to the foreground.
        initAbsAuthEvent()
    }

    override fun onDestroy() {
        // Unregisters before the browser is destroyed so that no login message reaches a destroyed
        // browser.
        EventBus.getDefault().unregister(this)
        if (youzan_browser != null) {
            youzan_browser!!.destroy()
        }
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        // Every result, including cancelled or failed picks, is forwarded to the browser.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            /*选择上传文件回调*/
            youzan_browser!!.receiveFile(requestCode, intent)
        } else {
            /*其他返回结果同样交给浏览器处理*/
            youzan_browser?.let { it.receiveFile(requestCode, intent) }
        }
    }


    /**
     * 监听通信消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogStateChange(event: MessageEvent) {
        // This message reruns the cookie sync after the login screen reports success; "login_fail"
        // calls syncNot instead.
        if ("MALL_YOU_ZAN_LOGIN" == event.message) {
            initAccessCookie()
        } else if ("login_fail" == event.message) {
            youzan_browser!!.syncNot()
        }
    }

    private fun initMall() {
        val url = "https://shop.example/mall"
        youzan_browser.loadUrl(url)

        // Hides the placeholder image and shows the browser.
        iv_mall.visibility = View.GONE
        youzan_browser.visibility = View.VISIBLE
    }

    /**
     * 开始同步cookie
     */
    fun initData() {
        // Uses only cached values and makes no request; initAccessCookie calls it only when a
        // non-empty access token is cached.
        val token = YouzanToken()
        token.setAccessToken(MallHelper.accessToken())
        token.setCookieKey(MallHelper.cookieKey())
        token.setCookieValue(MallHelper.cookieValue())

        // Syncs the SDK-wide state and then, if present, this browser's state.
        YouzanSDK.sync(AppApplication.getInstance().applicationContext, token)
        youzan_browser?.let {
            it.sync(token)
        }

    }

    override fun onBackPressedSupport() {
        // Back steps through the page history first and leaves the activity only when there is
        // none.
        if (youzan_browser!!.canGoBack()) {
            youzan_browser!!.goBack()
        } else {
            super.onBackPressedSupport()
            finish()
        }
    }

    /**
     * 登录授权
     */
    private fun initAbsAuthEvent() {

        youzan_browser?.let {
            it.subscribe(object : AbsAuthEvent() {
                override fun call(context: Context, needLogin: Boolean) {
                    runOnUiThread {
                        // Logged in: fetch a full token. Logged out and login required: open
                        // LoginActivity. Logged out and login not required: initToken.
                        if (UserManager.isLogin()) {  //用户已登录
                            youZanLogin()
                        } else {        //用户未登录
                            if (needLogin) {
                                //需要登录跳转登录页面
                                startActivity(Intent(this@YouzanMallActivity, LoginActivity::class.java))
                            } else {
                                //不需要登录直接同步
                                initToken()
                            }
                        }
                    }
                }
            })
        }

        youzan_browser?.let {
            it.subscribe(object : AbsChooserEvent() {
                override fun call(context: Context, intent: Intent, requestCode: Int) {
                    // The SDK chooses the request code; onActivityResult hands every result back
                    // through receiveFile.
                    startActivityForResult(intent, requestCode)
                }
            })
        }

        youzan_browser?.let {
            it.subscribe(object : AbsPaymentFinishedEvent() {
                override fun call(context: Context, data: TradePayFinishedModel) {
                    ToastUtils.show("支付成功")
                    // The "youzanPayFinish" message is posted 500 ms later on the browser's
                    // handler, and only if the browser still exists.
                    youzan_browser?.postDelayed({ EventBus.getDefault().post(MessageEvent("youzanPayFinish")) }, 500)
                }
            })
        }
    }

    /**
     * 获取token同步youzan
     */
    fun initToken() {
        HealthDataManager.getService().initYouzanToken()
                .compose(RxLifecycleUtils.bindToLifecycle<BasicResponse<YouzanTokenEntity>>(this))
                .subscribe(object : DefaultObserver<BasicResponse<YouzanTokenEntity>>() {
                    override fun onSuccess(response: BasicResponse<YouzanTokenEntity>?) {
                        // A null response or null data leaves the current sync as it is.
                        if (response == null) return
                        val result = response.data
                        if (result != null) {
                            val token = YouzanToken()
                            // This token only carries the result's toString text as its access
                            // token, with no cookie key or value, and nothing is stored in
                            // MallHelper.
                            token.setAccessToken(result.toString())

                            YouzanSDK.sync(applicationContext, token)

                            youzan_browser?.let {
                                it.sync(token)
                            }
                        }
                    }
                })
    }

    private fun initAccessCookie() {
        if (UserManager.isLogin()) {
            //验证是否有过token缓存
            val accessToken = MallHelper.accessToken()
            // A null or empty cache leads to a network login; otherwise the cached values are
            // synced.
            if (accessToken == null || accessToken.isEmpty()) {
                youZanLogin()
            } else {
                initData()
            }
        }
    }

    fun youZanLogin() {

        HealthDataManager.getService().loginYouzan()
                .compose(RxLifecycleUtils.bindToLifecycle<BasicResponse<YouZanInfo>>(this))
                .subscribe(object : DefaultObserver<BasicResponse<YouZanInfo>>() {
                    override fun onSuccess(response: BasicResponse<YouZanInfo>?) {
                        val token = YouzanToken()
                        // The empty token is dropped if the response or its data is null.
                        val result = response?.data ?: return

                        token.setAccessToken(result.access_token)
                        token.setCookieKey(result.cookie_key)
                        token.setCookieValue(result.cookie_value)


                        YouzanSDK.sync(applicationContext, token)

                        youzan_browser?.let {
                            it.sync(token)
                        }

                        // Caching the values lets a later initAccessCookie call initData without a
                        // request.
                        MallHelper.update(result.access_token, result.cookie_key, result.cookie_value)
                    }
                })
    }


    /**
     * Builds a user-agent string that keeps printable ASCII and escapes every other character.
     */
    private fun getUserAgent(): String {
        val sb = StringBuffer()
        val ua: String = System.getProperty("http.agent")
        for (i in 0 until ua.length) {
            val c = ua[i]
            if (c > '\u001f' && c < '\u007f') {
                //可打印的ASCII字符
                sb.append(c)
            } else {
                //其他字符转义
                sb.append(String.format("\\u%04x", c.toInt()))
            }
        }
        return sb.toString()
    }

}
