package com.galmelix.dhealth.v4.device.bodyfatscale.manage

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import b.a.a.g.b.a_2
import cn.galvilio.icdevicemanager.model.other.ICConstant
import com.blankj.rxbus.RxBus
import com.galmelix.dhealth.network.api.HealthDataManager
import com.galmelix.dhealth.utils.TimeUtils
import com.galmelix.dhealth.v4.device.bodyfatscale.entity.BodyData
import com.galmelix.dhealth.v4.entity.AttributeValue
import com.galmelix.dhealth.v4.entity.ScenMap
import com.galmelix.dhealth.v4.entity.UploadHealthBody
import com.galmelix.dhealth.v4.entity.UploadResponse
import com.vellanor.common.base.BaseActivity
import com.vellanor.common.bean.Event
import com.vellanor.common.net.common.BasicResponse
import com.vellanor.common.net.common.DefaultObserver
import com.vellanor.common.utils.EventBusUtils
import com.vellanor.common.utils.LogUtils
import com.vellanor.common.utils.RxLifecycleUtils
import com.vellanor.common.utils.UserInfoUtils
import java.math.BigDecimal

class BoeManage(
    private val activity: BaseActivity,
    internal val tvState: TextView
) {

    private val TAG = "BoeManage"

    lateinit var icDeviceManager: b.a.a.a_2
    private lateinit var icDevice: a_2

    internal val sp: SharedPreferences = activity.getSharedPreferences("bodyfat_sp", Context.MODE_PRIVATE)
    internal var mType:String? = null
    internal var canUpload = true
    internal lateinit var mainHandler: Handler
    internal lateinit var boeDataList: MutableList<BodyData>
    private var bmi = ""

    /**
     * The constructor runs the same setup that boeConnect callbacks rerun later.
     */
    init {
        this.init()
    }


    internal fun init() {

        boeDataList = ArrayList()

        icDeviceManager = b.a.a.a_2.e()
        icDevice = a_2()
        val config = cn.galvilio.icdevicemanager.model.other.c_2()
        config.b = activity
        val user = b.a.a.g.b.e_2()
        user.m = ICConstant.ICKitchenScaleUnit.ICKitchenScaleUnitOz
        user.k = ICConstant.ICRulerUnit.ICRulerUnitInch
        user.e = 28
        user.c = 70.0
        user.b_4 = 171
        user.i = ICConstant.ICSexType.ICSexTypeMale
        icDeviceManager.a(user)
        icDeviceManager.a(config)

        // 体脂称监听类
        val icDeviceManagerDelegate = object : b.a.a.b_2 {

            override fun onInitFinish(success: Boolean) {
                if (success) {
                    tvState.text = "蓝牙正在连接中"
                }
            }

            override fun onBleState(bleState: ICConstant.ICBleState?) {

            }

            override fun onReceiveDebugData(device: a_2?, type: Int, obj: Any?) {

            }

            override fun onReceiveRulerHistoryData(device: a_2?, rulerData: b.a.a.g.a.c_2?) {

            }

            override fun onReceiveRulerMeasureModeChanged(icDevice: a_2, icRulerMeasureMode: ICConstant.ICRulerMeasureMode) {

            }

            override fun onReceiveRulerData(icDevice: a_2, icRulerData: b.a.a.g.a.c_2) {

            }

            override fun onReceiveKitchenScaleUnitChanged(icDevice: a_2, icKitchenScaleUnit: ICConstant.ICKitchenScaleUnit) {

            }

            override fun onReceiveHistorySkipData(device: a_2?, skipData: b.a.a.g.a.d_2?) {

            }

            override fun onReceiveKitchenScaleData(icDevice: a_2, icKitchenScaleData: b.a.a.g.a.b_2) {

            }

            override fun onReceiveSkipBattery(device: a_2?, battery: Int) {

            }

            override fun onReceiveWeightCenterData(icDevice: a_2, icWeightCenterData: b.a.a.g.a.f_2) {

            }

            override fun onReceiveCoordData(icDevice: a_2, icCoordData: b.a.a.g.a.a_2) {

            }

            override fun onReceiveSkipData(device: a_2?, skipData: b.a.a.g.a.d_2?) {

            }

            override fun onReceiveWeightUnitChanged(icDevice: a_2, icWeightUnit: ICConstant.ICWeightUnit) {

            }

            override fun onReceiveMeasureStepData(icDevice: a_2, icMeasureStep: ICConstant.ICMeasureStep, o: Any) {

            }

            override fun onReceiveDeviceInfo(device: a_2?, deviceInfo: b.a.a.g.b.b_2?) {

            }

            override fun onReceiveRulerUnitChanged(icDevice: a_2, icRulerUnit: ICConstant.ICRulerUnit) {

            }

            override fun onDeviceConnectionChanged(icDevice: a_2, state: ICConstant.ICDeviceConnectState) {
                if (state == ICConstant.ICDeviceConnectState.ICDeviceConnectStateConnected) {
                    tvState.text = "蓝牙连接成功"
                } else if (state == ICConstant.ICDeviceConnectState.ICDeviceConnectStateDisconnected) {
                    tvState.text = "蓝牙连接已断开"
                    boeConnect(mType)
                }
            }

            override fun onReceiveWeightData(icDevice: a_2, data: b.a.a.g.a.g_2) {
                // When data.a is false, only the show and dismiss events tagged unstable are
                // posted, chosen by whether data.c is positive. A record is built only after this
                // check.
                if (!data.a) {
                    if (data.c > 0) {
                        // Events and view updates go through mainHandler so they run on the
                        // activity's main looper.
                        mainHandler.post {
                            RxBus.getDefault().post(data, "message_show_weight_dialog_boe_unstable")
                        }
                    } else {
                        mainHandler.post {
                            RxBus.getDefault().post("message_dismiss_weight_dialog_boe_unstable", "message_dismiss_weight_dialog_boe_unstable")
                        }
                    }
                    return
                }
                if (data.c > 0) {
                    val weightR = BodyData()
                    weightR.measurementDate = data.o
                    // Colons are stripped from icDevice.a, so "AA:BB" is stored as "AABB".
                    weightR.deviceId = icDevice.a.replace(":", "")
                    // deviceNo stays unset when mType is none of the three keys.
                    if ("boe_mac_one" == mType) {
                        weightR.deviceNo = "TZC-3"
                    } else if ("boe_mac_two" == mType) {
                        weightR.deviceNo = "TZC-4"
                    } else if ("boe_mac_three" == mType) {
                        weightR.deviceNo = "TZC-5"
                    }
                    weightR.weight = formatNumber(data.c)
                    weightR.resistance = formatNumber(data.I)
                    mainHandler.post {
                        tvState.text = "蓝牙数据同步成功"
                        RxBus.getDefault().post(weightR, "message_show_weight_dialog_boe")
                    }
                }
            }

            override fun onReceiveWeightHistoryData(icDevice: a_2, data: b.a.a.g.a.i) {
                tvState.text = "正在同步历史数据"
                val weightR = BodyData()
                weightR.measurementDate = data.k
                weightR.deviceId = icDevice.a.replace(":", "")
                if ("boe_mac_one" == mType) {
                    weightR.deviceNo = "TZC-3"
                } else if ("boe_mac_two" == mType) {
                    weightR.deviceNo = "TZC-4"
                } else if ("boe_mac_three" == mType) {
                    weightR.deviceNo = "TZC-5"
                }
                weightR.weight = formatNumber(data.b)
                weightR.resistance = formatNumber(data.n)
                // contains() relies on BodyData.equals, so a repeated history record is only
                // collected once if equality covers its fields.
                if (!boeDataList.contains(weightR)) {
                    boeDataList.add(weightR)
                }
                // Only the first history record schedules the 1500 ms flush. Records arriving
                // inside that window are just collected. canUpload is not set back to true here,
                // so later batches depend on it being reset elsewhere.
                if (canUpload) {
                    canUpload = false
                    mainHandler.postDelayed({
                        if (boeDataList.size > 0) {
                            // A single record is only shown and not uploaded. With two or more,
                            // the rest are uploaded in one call.
                            if (boeDataList.size == 1) {
                                RxBus.getDefault().post(boeDataList[0], "message_show_weight_dialog_boe")
                            } else {
                                // 最后一条记录在5分钟内测量时弹窗显示，其余记录上传
                                val bodyData = boeDataList[boeDataList.size - 1]
                                // measurementDate is scaled by 1000 here, so it is treated as
                                // seconds. Example: a record taken 240 s ago gives time 240000 ms
                                // and min 4, so it is shown in the dialog instead of being
                                // uploaded.
                                val time = System.currentTimeMillis() - bodyData.measurementDate * 1000
                                val min = time / (1000 * 60)
                                if (min <= 5) {
                                    RxBus.getDefault().post(bodyData, "message_show_weight_dialog_boe")
                                    // The shown record is removed before the upload, so it is
                                    // never both displayed and uploaded. The list had at least two
                                    // entries, so at least one is left for uploadBoeData.
                                    boeDataList.remove(bodyData)
                                }
                                uploadBoeData(boeDataList, false)
                            }
                        }
                        tvState.text = "蓝牙数据同步成功"
                    }, 1500)
                }
            }

            override fun onReceiveUpgradePercent(device: a_2?, status: ICConstant.ICUpgradeStatus?, percent: Int) {

            }

        }

        icDeviceManager.a(icDeviceManagerDelegate)
        // mainHandler is lateinit and is assigned only after the delegate is registered. Any
        // callback that reaches mainHandler before this line throws
        // UninitializedPropertyAccessException.
        mainHandler = Handler(activity.mainLooper)
    }

    /**
     * 保留一位小数，四舍五入
     */
    internal fun formatNumber(number: Double): Float {
        val bigDecimal = BigDecimal(number)
        return bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).toFloat()
    }


    fun uploadBoeData(boeDataList: MutableList<BodyData>, needRefresh: Boolean) {
        // Only the first record's weight goes into the request, and the list must not be empty or
        // this index throws.
        val weight = boeDataList[0].weight.toString()
        val user = UserInfoUtils.getUser()
        val height = user.getHeight()
        if (weight.isNotEmpty()) {
            // If either value is empty, bmi keeps whatever the last successful call computed, or
            // "" if none has.
            if (height.isNotEmpty()) {
                val weightDecimal = BigDecimal(weight)
                val heightDecimal = BigDecimal(height)
                val heightDecimalManager = heightDecimal.divide(BigDecimal(100))
                // Height is taken in centimetres and turned into metres before squaring. The
                // result has 2 decimals, rounded half up. Example: 70.0 kg and 171 cm give 70 /
                // 2.9241 = 23.94.
                this.bmi = weightDecimal.divide(heightDecimalManager.multiply(heightDecimalManager), 2, BigDecimal.ROUND_HALF_UP)
                    .toString()
            }
        }
        LogUtils.debug(TAG, "bmi===" + this.bmi)
        val weightEntity = AttributeValue(
            "weight",
            TimeUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"),
            "TZC-YX",
            weight
        )
        val scenMap = ScenMap("weight", "")
        val bmiEntity = AttributeValue(
            "bmi",
            TimeUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"),
            "TZC-YX",
            this.bmi
        )
        val healthBodyData: MutableList<AttributeValue> = arrayListOf()
        healthBodyData.add(weightEntity)
        healthBodyData.add(bmiEntity)
        val uploadHealthBody = UploadHealthBody(healthBodyData, scenMap)
        HealthDataManager.getService().addAttributeValuesBatch(uploadHealthBody)
            .compose(RxLifecycleUtils.bindLifecycle(activity))
            .subscribe(object :
                DefaultObserver<BasicResponse<UploadResponse>>() {
                override fun onSuccess(response: BasicResponse<UploadResponse>) {
                    RxBus.getDefault().post("message_upload_success", "message_upload_success")
                    EventBusUtils.post(Event<Any>("event_refresh_datamanage_other"))
                    // This clears the caller's list. With the call from the history handler, that
                    // is boeDataList itself.
                    boeDataList.clear()
                }
            })
    }

    fun boeConnect(type: String?) {
        // mType is updated before the stored address is checked. A type whose key is empty is
        // still recorded, so repeating the same type returns here without trying again.
        if (mType == type) {
            return
        }
        mType = type
        if ("boe_mac_one" == type) {
            if (!TextUtils.isEmpty(sp.getString("boe_mac_one",""))) {
                tvState.visibility = View.VISIBLE
                if (!TextUtils.isEmpty(sp.getString("boe_mac_two",""))) {
                    icDevice.a(sp.getString("boe_mac_two",""))
                    // When another scale's address is stored, that one is passed first. The
                    // selected scale's device is only built inside this callback, and init() runs
                    // after the second callback.
                    icDeviceManager.a(icDevice, cn.galvilio.icdevicemanager.model.other.b_2 { _, _ ->
                        val device = a_2()
                        device.a(sp.getString("boe_mac_one",""))
                        icDeviceManager.a(device, cn.galvilio.icdevicemanager.model.other.a_2 { _, _ ->
                                tvState.text = "蓝牙正在连接中"
                                // init() rebuilds boeDataList, the delegate and mainHandler, so
                                // records collected so far are dropped.
                                init()
                            })
                    })
                } else if (!TextUtils.isEmpty(sp.getString("boe_mac_three",""))) {
                    icDevice.a(sp.getString("boe_mac_three",""))
                    icDeviceManager.a(icDevice, cn.galvilio.icdevicemanager.model.other.b_2 { _, _ ->
                        val device = a_2()
                        device.a(sp.getString("boe_mac_one",""))
                        icDeviceManager.a(device, cn.galvilio.icdevicemanager.model.other.a_2 { _, _ ->
                            tvState.text = "蓝牙正在连接中"
                            init()
                        })
                    })
                } else {
                    val device = a_2()
                    device.a(sp.getString("boe_mac_one",""))
                    icDeviceManager.a(device, cn.galvilio.icdevicemanager.model.other.a_2 { _, _ ->
                        tvState.text = "蓝牙正在连接中"
                    })
                }
            }
        } else if ("boe_mac_two" == type) {
            if (!TextUtils.isEmpty(sp.getString("boe_mac_two",""))) {
                tvState.visibility = View.VISIBLE
                if (!TextUtils.isEmpty(sp.getString("boe_mac_one",""))) {
                    icDevice.a(sp.getString("boe_mac_one",""))
                    icDeviceManager.a(icDevice, cn.galvilio.icdevicemanager.model.other.b_2 { _, _ ->
                        mainHandler.postDelayed({
                            val device = a_2()
                            device.a(sp.getString("boe_mac_two",""))
                            icDeviceManager.a(device, cn.galvilio.icdevicemanager.model.other.a_2 { _, _ ->
                                tvState.text = "蓝牙正在连接中"
                                init()
                            })
                        },1000)
                    })
                } else if (!TextUtils.isEmpty(sp.getString("boe_mac_three",""))) {
                    icDevice.a(sp.getString("boe_mac_three",""))
                    icDeviceManager.a(icDevice, cn.galvilio.icdevicemanager.model.other.b_2 { _, _ ->
                        mainHandler.postDelayed({
                            val device = a_2()
                            device.a(sp.getString("boe_mac_two",""))
                            icDeviceManager.a(device, cn.galvilio.icdevicemanager.model.other.a_2 { _, _ ->
                                tvState.text = "蓝牙正在连接中"
                                init()
                            })
                        },1000)
                    })
                } else {
                    val device = a_2()
                    device.a(sp.getString("boe_mac_two",""))
                    icDeviceManager.a(device, cn.galvilio.icdevicemanager.model.other.a_2 { _, _ ->
                        LogUtils.debug(TAG,"onDeviceAddCallBack")
                        tvState.text = "蓝牙正在连接中"
                    })
                }
            }
        } else if ("boe_mac_three" == mType) {
            if (!TextUtils.isEmpty(sp.getString("boe_mac_three",""))) {
                tvState.visibility = View.VISIBLE
                if (!TextUtils.isEmpty(sp.getString("boe_mac_one", ""))) {
                    icDevice.a(sp.getString("boe_mac_one",""))
                    icDeviceManager.a(icDevice, cn.galvilio.icdevicemanager.model.other.b_2 { _, _ ->
                        mainHandler.postDelayed({
                            val device = a_2()
                            device.a(sp.getString("boe_mac_three",""))
                            icDeviceManager.a(device, cn.galvilio.icdevicemanager.model.other.a_2 { _, _ ->
                                tvState.text = "蓝牙正在连接中"
                                init()
                            })
                        },1000)
                    })
                } else if (!TextUtils.isEmpty(sp.getString("boe_mac_two",""))) {
                    icDevice.a(sp.getString("boe_mac_two",""))
                    icDeviceManager.a(icDevice, cn.galvilio.icdevicemanager.model.other.b_2 { _, _ ->
                        mainHandler.postDelayed({
                            val device = a_2()
                            device.a(sp.getString("boe_mac_three",""))
                            icDeviceManager.a(device, cn.galvilio.icdevicemanager.model.other.a_2 { _, _ ->
                                tvState.text = "蓝牙正在连接中"
                                init()
                            })
                        },1000)
                    })
                } else {
                    val device = a_2()
                    device.a(sp.getString("boe_mac_three",""))
                    icDeviceManager.a(device, cn.galvilio.icdevicemanager.model.other.a_2 { _, _ ->
                        tvState.text = "蓝牙正在连接中"
                    })
                }
            }
        }
    }


    fun destroy(type: String) {
        tvState.text = ""
        // Drops pending flushes, including the 1500 ms history window, so they cannot touch
        // tvState after teardown.
        mainHandler.removeCallbacksAndMessages(null)
        icDeviceManager.b()
        icDeviceManager.a()
    }
}
