/*
 * Runs the purchase of the blood-pressure and blood-glucose management plans. It loads both
 * commodities; a buy tap then creates an order, requests a WeChat prepay for it and hands the
 * result to the WeChat SDK. The payment outcome comes back as an event-bus event, and on success
 * the order is confirmed with the server before this screen is replaced by
 * HypertensionInfoCompleteFragment. Prices, names, the commodity code and the current order number
 * are kept in the companion object, so each step, and SchemeDemoFragment, can read what an earlier
 * step stored. Type "0" means blood pressure and "1" means blood glucose throughout, and the
 * ordering steps read values that only loadCommodityList fills in.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import com.galmelix.dhealth.R
import com.galmelix.dhealth.config.AppConfig
import com.galmelix.dhealth.network.api.HealthDataManager
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.Data
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.commodityListBean
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.wxinPayResp
import com.google.gson.Gson
import com.vellanor.common.base.BaseApplication
import com.vellanor.common.base.BaseFragment2
import com.vellanor.common.bean.Event
import com.vellanor.common.net.common.BasicResponse
import com.vellanor.common.net.common.DefaultObserver
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.vellanor.common.config.Constants as SpKeys
import com.vellanor.common.utils.RxLifecycleUtils
import com.vellanor.common.utils.PreferenceHelper as SharedPrefsHelper
import kotlinx.android.synthetic.main.fragment_high_pressure_mgnt_home.*
import okhttp3.MediaType
import okhttp3.RequestBody
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HypertensionHomeFragment : BaseFragment2() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_high_pressure_mgnt_home
    }

    /**
     * Wires the back arrow to close the host activity and each buy button to its order type, then
     * starts the commodity load so prices and ids are ready before a tap.
     */
    override fun initView() {

        toolbar_home.setNavigationOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                _mActivity.finish()
            }
        })

        tv_to_buy_hypertenseion.setOnClickListener(object:View.OnClickListener{
            override fun onClick(p0: View?) {
                createOrder("0")
            }
        })

        tv_to_buy_hyperglycemia.setOnClickListener(object:View.OnClickListener{
            override fun onClick(p0: View?) {
                createOrder("1")
            }
        })

        tv_scheme_demo.setOnClickListener(object : View.OnClickListener  {
            override fun onClick(view: View) {
                showDemoDialog()
            }
        })

        loadCommodityList(false)
    }

    override fun initData() {

    }

    /**
     * Requests both plan commodities by code in one page large enough (999) to hold them, and
     * keeps their price, name and id for the later order and payment steps.
     */
    fun loadCommodityList(hasPayed:Boolean){
        val paramsMap = HashMap<String, Any>()
        paramsMap["pageSize"] = 999
        paramsMap["pageNo"] = 1
        paramsMap["name"] = ""
        val codeList = ArrayList<String>()
        codeList.add("hm001")
        codeList.add("hm002")
        paramsMap["codeList"] = codeList

        val body = RequestBody.create(MediaType.parse("application/json"), Gson().toJson(paramsMap))
        HealthDataManager.getInstance().listCommodities(body)
            .compose(RxLifecycleUtils.applySchedulers())
            .subscribe(object : DefaultObserver<BasicResponse<commodityListBean>>() {

                override fun onSuccess(response: BasicResponse<commodityListBean>) {
                    val data = response.data
                    // Relies on the response list holding at least two entries, with the glucose
                    // plan at index 0 and the blood-pressure plan at index 1; a missing price or
                    // name becomes a single space so the button text still builds.
                    glycemiaPrice = if (data.list[0].dprice != null) data.list[0].dprice.toString() else " "
                    glycemiaName = if (data.list[0].name != null) data.list[0].name.toString() else " "
                    // Commodity ids go into static fields on HighPressureHomeActivity, which
                    // createOrder reads to build cidList.
                    HighPressureHomeActivity.glycemiaCommodityId = data.list[0].id
                    tv_to_buy_hyperglycemia.text = "￥"+ glycemiaPrice + "血糖管理"
                    pressurePrice = if (data.list[1].dprice != null) data.list[1].dprice.toString() else " "
                    pressureName = if (data.list[1].name != null) data.list[1].name.toString() else " "
                    // Only the code of the entry at index 1 is kept, and openDetailFragment sends
                    // this value for either type.
                    commodityCode = if (data.list[1].code != null) data.list[1].code.toString() else " "
                    HighPressureHomeActivity.pressureCommodityId = data.list[1].id
                    tv_to_buy_hypertenseion.text = "￥"+ pressurePrice + "血压管理"

                }
            })
    }

    /**
     * Type of the order whose payment is under way; it is set only after the prepay request
     * succeeds and is read when the success event arrives.
     */
    var selectedType = "0"
    /**
     * A type other than "0" or "1" sends no cidList. On success, the server's data turned into a
     * string becomes the shared orderNo (a null data gives the text "null"), and the prepay
     * request follows with the same type.
     */
    fun createOrder(type: String){
        val paramsMap = HashMap<String, Any>()
        paramsMap["type"] = type
        when (type) {
            "0" -> paramsMap["cidList"] = arrayOf(HighPressureHomeActivity.pressureCommodityId.toString())
            "1" -> paramsMap["cidList"] = arrayOf(HighPressureHomeActivity.glycemiaCommodityId.toString())
        }
        val body = RequestBody.create(MediaType.parse("application/json"), Gson().toJson(paramsMap))
        HealthDataManager.getInstance().addOrder(body)
            .compose(RxLifecycleUtils.bindToLifecycle(this))
            .subscribe(object : DefaultObserver<BasicResponse<*>>() {

                override fun onSuccess(response: BasicResponse<*>?) {
                    orderNo = response?.data.toString()
                    requestWeChatPrepay(type)
                }
            })
    }

    /**
     * Builds the WeChat app-pay request for the stored orderNo, taking the product name and price
     * from the values loadCommodityList saved; amount and payAmount both get the same price
     * string.
     */
    fun requestWeChatPrepay(type: String){
        val paramsMap = HashMap<String, Any>()
        paramsMap["sys"] = "dhealth"
        paramsMap["businessType"] = "A1"
        paramsMap["payChannel"] = "weixin"
        paramsMap["payType"] = "weixinapp"
        paramsMap["clientType"] = "1"
        paramsMap["orderNo"] = orderNo
        when (type){
            "0" -> {
                paramsMap["productName"] = pressureName
                paramsMap["amount"] = pressurePrice
                paramsMap["payAmount"] = pressurePrice
            }
            "1" -> {
                paramsMap["productName"] = glycemiaName
                paramsMap["amount"] = glycemiaPrice
                paramsMap["payAmount"] = glycemiaPrice
            }
        }

        val body = RequestBody.create(MediaType.parse("application/json"), Gson().toJson(paramsMap))
        HealthDataManager.getInstance().createWechatTransaction(body)
            .compose(RxLifecycleUtils.bindToLifecycle(this))
            .subscribe(object : DefaultObserver<BasicResponse<wxinPayResp>>() {

                override fun onSuccess(response: BasicResponse<wxinPayResp>) {
                    // The payment parameters sit one level deeper, in data.data of the wrapper
                    // response.
                    val data = response.data.data
                    launchWeChatPay(data)
                    // Recorded here so the success handler can tell which plan was paid for.
                    selectedType = type
                }
            })
    }

    /**
     * Copies each prepay field into a WeChat PayReq and sends it through an API object created for
     * the host activity; the app id is first stored in AppConfig.userId and registered with WeChat
     * from there.
     */
    private fun launchWeChatPay(data: Data){
        AppConfig.userId = data.appid
        val msgApi = WXAPIFactory.createWXAPI(_mActivity, null)
        // 将该app注册到微信
        msgApi.registerApp(AppConfig.userId)
        val request = PayReq()
        request.appId = data.appid
        request.partnerId = data.partnerid
        request.prepayId = data.prepayid
        request.packageValue = data.`package`
        request.nonceStr = data.noncestr
        request.timeStamp = data.timestamp
        request.sign = data.sign
        msgApi.sendReq(request)
    }

    override fun regEvent(): Boolean {
        return true
    }

    /**
     * Single main-thread entry point for the payment result events and for the add-order events
     * posted by the two buy listeners in SchemeDemoFragment. On success both preference flags are
     * set to the string "false" before the paid order is confirmed; a failure only shows a toast
     * and leaves orderNo and selectedType unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPaySuccess(event: Event<*>) {
        when (event.action) {
            "wechatPay_success" -> {
                SharedPrefsHelper.getInstance(BaseApplication.getInstance()).put(SpKeys.FRAGMENT_HIGH_PRESSURE_SCHEME_DEMO_ENTERABLE, "false")
                SharedPrefsHelper.getInstance(BaseApplication.getInstance()).put(SpKeys.FRAGMENT_HIGH_BLOOD_INFO_COMPLETE_ENTERABLE, "false")
                openDetailFragment(selectedType)
            }
            "wechatPay_failed" -> Toast.makeText(_mActivity, "支付失败", Toast.LENGTH_SHORT).show()
            "event_slowdiseas_add_order_pressure" -> createOrder("0")
            "event_slowdiseas_add_order_blood" -> createOrder("1")
        }
    }

    /**
     * Confirms the payment with the server using selectedType, the shared orderNo and
     * commodityCode. Only on success does it replace this fragment with
     * HypertensionInfoCompleteFragment, passing the type under "type".
     */
    fun openDetailFragment(type: String){
        val paramsMap = HashMap<String, Any>()
        paramsMap["type"] = selectedType
        paramsMap["orderNo"] = orderNo
        paramsMap["commodityCode"] = commodityCode

        val body = RequestBody.create(MediaType.parse("application/json"), Gson().toJson(paramsMap))
        HealthDataManager.getInstance().confirmOrderPaid(body)
            .compose(RxLifecycleUtils.bindToLifecycle(this))
            .subscribe(object : DefaultObserver<BasicResponse<*>>() {
                override fun onSuccess(response: BasicResponse<*>?) {
                    val bundle = Bundle()
                    bundle.putString("type", type)
                    startWithPop(HypertensionInfoCompleteFragment.newInstance(bundle))
                }
            })
    }

    /**
     * Shows a chooser for the two demos; each option dismisses the dialog and opens
     * SchemeDemoFragment with an Int "type" of 0 for blood pressure or 1 for blood glucose.
     */
    private fun showDemoDialog() {
        val dialogView = layoutInflater.inflate(R.layout.dialog_chronic_choose_demo, null)
        val ll_hyper_tension_demo = dialogView.findViewById<LinearLayout>(R.id.ll_hyper_tension_demo)
        val ll_hyper_glycemia_demo = dialogView.findViewById<LinearLayout>(R.id.ll_hyper_glycemia_demo)

        var dialog: AlertDialog? = AlertDialog.Builder(_mActivity)
            .setView(dialogView)
            .create()

        // Both options share this bundle, and each writes "type" just before starting the demo.
        val bundle = Bundle()

        ll_hyper_tension_demo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                dialog!!.dismiss()
                bundle.putInt("type", 0)
                start(SchemeDemoFragment.newInstance(bundle))
                dialog = null
            }
        })

        ll_hyper_glycemia_demo.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                dialog!!.dismiss()
                bundle.putInt("type", 1)
                start(SchemeDemoFragment.newInstance(bundle))
                dialog = null
            }
        })

        dialog!!.setCancelable(true)
        dialog!!.show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
    /**
     * These values are shared by every instance and read by SchemeDemoFragment for its buy button.
     * The strings stay empty until loadCommodityList succeeds, and orderNo holds only the latest
     * order.
     */
    companion object {
        var glycemiaPrice = ""
        var glycemiaName = ""
        var pressurePrice = ""
        var pressureName = ""
        var commodityCode = ""
        var orderNo = ""

        /**
         * Creates the fragment with an empty argument bundle, since the code shown never reads
         * arguments.
         */
        fun newInstance(): HypertensionHomeFragment {
            val args = Bundle()

            val fragment = HypertensionHomeFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
