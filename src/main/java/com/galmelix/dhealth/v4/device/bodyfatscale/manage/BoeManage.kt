/*
 * Connects to a body-fat scale through the DeviceManager SDK, turns its live and history weight
 * readings into BodyData records, and either shows them or uploads them. init sets up the SDK with
 * a fixed user profile and registers a DeviceListener. boeConnect picks which of three saved MAC
 * addresses to use, removing another saved scale first when there is one, adding the chosen one
 * and re-running init. Stable live readings go straight to a dialog through RxBus tags, while
 * history records are gathered in boeDataList for 1500 ms and then shown or passed to
 * uploadBoeData. destroy cancels pending handler work and shuts the SDK down.
 */
package com.galmelix.dhealth.v4.device.bodyfatscale.manage

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import app.core.DeviceListener
import app.core.DeviceManager
import app.model.device.Device
import app.model.device.DeviceInfo
import app.model.device.UserInfo
import app.model.measure.BodyFatData
import app.model.measure.CoordData
import app.model.measure.DualWeightData
import app.model.measure.HistoryRecord
import app.model.measure.KitchenScaleData
import app.model.measure.RulerData
import app.model.measure.SkipConfig
import cn.galvilio.icdevicemanager.model.other.AddDeviceCallback
import cn.galvilio.icdevicemanager.model.other.RemoveDeviceCallback
import cn.galvilio.icdevicemanager.model.other.SdkConfig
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
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Uses the activity for its SharedPreferences, its main looper and the lifecycle binding of the
 * upload request, and writes connection and sync status into tvState.
 */
class BoeManage(
    private val activity: BaseActivity,
    internal val tvState: TextView
) {

    /**
     * Log tag used by the bmi and add-callback debug lines.
     */
    private val TAG = "BoeManage"

    /**
     * Assigned from the DeviceManager singleton each time init runs.
     */
    lateinit var icDeviceManager: DeviceManager
    /**
     * Only carries the MAC address of a previously saved scale so it can be passed to removeDevice
     * in boeConnect.
     */
    private lateinit var icDevice: Device

    /**
     * Holds the saved scale MAC addresses under the keys boe_mac_one, boe_mac_two and
     * boe_mac_three, which boeConnect reads.
     */
    internal val sp: SharedPreferences = activity.getSharedPreferences("bodyfat_sp", Context.MODE_PRIVATE)
    /**
     * Selected scale key, one of the three SharedPreferences keys or null. It decides the deviceNo
     * written into each record, and boeConnect compares against it to skip repeated calls.
     */
    internal var mType:String? = null
    /**
     * Gate for the history flush: false while a 1500 ms flush is pending, so later records in the
     * same batch do not schedule another one.
     */
    internal var canUpload = true
    /**
     * Delegate callbacks and the delayed flush and re-add steps are posted through this handler on
     * the activity's main looper.
     */
    internal lateinit var mainHandler: Handler
    /**
     * History records collected during one flush window. init replaces it with a new empty list.
     */
    internal lateinit var boeDataList: MutableList<BodyData>
    /**
     * Last computed BMI as a two-decimal string, written while building each upload request.
     */
    private var bmi = ""

    init {
        // Runs setup as soon as the object is constructed, so callers get an initialised SDK and
        // handler.
        this.init()
    }


    internal fun init() {

        // A fresh list means records gathered before a re-init are not carried into the next
        // flush.
        boeDataList = ArrayList()

        icDeviceManager = DeviceManager.getInstance()
        icDevice = Device()
        val config = SdkConfig()
        config.context = activity
        val user = UserInfo()
        user.kitchenUnit = ICConstant.ICKitchenScaleUnit.ICKitchenScaleUnitOz
        user.rulerUnit = ICConstant.ICRulerUnit.ICRulerUnitInch
        // The SDK user profile is fixed here (age 28, 70.0 kg, 171 cm, male, ounce and inch
        // units). The logged-in user's height is only used later, for BMI in uploadBoeData.
        user.age = 28
        user.weight = 70.0
        user.height = 171
        user.sex = ICConstant.ICSexType.ICSexTypeMale
        icDeviceManager.setUserInfo(user)
        // setUserInfo runs before init(config), and the delegate is set afterwards.
        icDeviceManager.init(config)

        // 体脂称监听类
        val icDeviceManagerDelegate = object : DeviceListener {

            // On a successful SDK start, only the status text changes; connecting to a scale is
            // left to boeConnect.
            override fun onInitFinish(success: Boolean) {
                if (success) {
                    tvState.text = "蓝牙正在连接中"
                }
            }

            override fun onBleState(bleState: ICConstant.ICBleState?) {

            }

            override fun onReceiveDebugData(device: Device?, type: Int, obj: Any?) {

            }

            override fun onReceiveRulerHistoryData(device: Device?, rulerData: RulerData?) {

            }

            override fun onReceiveRulerMeasureModeChanged(icDevice: Device, icRulerMeasureMode: ICConstant.ICRulerMeasureMode) {

            }

            override fun onReceiveRulerData(icDevice: Device, icRulerData: RulerData) {

            }

            override fun onReceiveKitchenScaleUnitChanged(icDevice: Device, icKitchenScaleUnit: ICConstant.ICKitchenScaleUnit) {

            }

            override fun onReceiveHistorySkipData(device: Device?, skipData: SkipConfig?) {

            }

            override fun onReceiveKitchenScaleData(icDevice: Device, icKitchenScaleData: KitchenScaleData) {

            }

            override fun onReceiveSkipBattery(device: Device?, battery: Int) {

            }

            override fun onReceiveWeightCenterData(icDevice: Device, icWeightCenterData: DualWeightData) {

            }

            override fun onReceiveCoordData(icDevice: Device, icCoordData: CoordData) {

            }

            override fun onReceiveSkipData(device: Device?, skipData: SkipConfig?) {

            }

            override fun onReceiveWeightUnitChanged(icDevice: Device, icWeightUnit: ICConstant.ICWeightUnit) {

            }

            override fun onReceiveMeasureStepData(icDevice: Device, icMeasureStep: ICConstant.ICMeasureStep, o: Any) {

            }

            override fun onReceiveDeviceInfo(device: Device?, deviceInfo: DeviceInfo?) {

            }

            override fun onReceiveRulerUnitChanged(icDevice: Device, icRulerUnit: ICConstant.ICRulerUnit) {

            }

            // Connected and disconnected are the only states that update the status text. Any
            // other state is ignored.
            override fun onDeviceConnectionChanged(icDevice: Device, state: ICConstant.ICDeviceConnectState) {
                if (state == ICConstant.ICDeviceConnectState.ICDeviceConnectStateConnected) {
                    tvState.text = "蓝牙连接成功"
                } else if (state == ICConstant.ICDeviceConnectState.ICDeviceConnectStateDisconnected) {
                    tvState.text = "蓝牙连接已断开"
                    // Passes the current mType back into boeConnect.
                    boeConnect(mType)
                }
            }

            // Unstable readings only drive the preview dialog. Stable readings become a BodyData
            // record shown in the result dialog, and readings of 0 kg or less do not open the
            // result dialog.
            override fun onReceiveWeightData(icDevice: Device, data: BodyFatData) {
                if (!data.isStabilized) {
                    // A positive unstable weight sends the raw BodyFatData to the unstable dialog.
                    // A zero weight, such as when the user steps off, posts the dismiss tag
                    // instead.
                    if (data.weightKg > 0) {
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
                if (data.weightKg > 0) {
                    val weightR = BodyData()
                    weightR.measurementDate = data.time
                    // The MAC is stored without colons, for example AA:BB:CC:DD:EE:FF becomes
                    // AABBCCDDEEFF.
                    weightR.deviceId = icDevice.macAddr.replace(":", "")
                    // deviceNo follows the selected key (TZC-3, TZC-4 or TZC-5). With any other
                    // mType it stays unset.
                    if ("boe_mac_one" == mType) {
                        weightR.deviceNo = "TZC-3"
                    } else if ("boe_mac_two" == mType) {
                        weightR.deviceNo = "TZC-4"
                    } else if ("boe_mac_three" == mType) {
                        weightR.deviceNo = "TZC-5"
                    }
                    // Weight and impedance are rounded to one decimal by formatNumber, for example
                    // 70.25 becomes 70.3.
                    weightR.weight = formatNumber(data.weightKg)
                    weightR.resistance = formatNumber(data.impedance)
                    // The UI update and the RxBus post are moved onto the main looper through
                    // mainHandler.
                    mainHandler.post {
                        tvState.text = "蓝牙数据同步成功"
                        RxBus.getDefault().post(weightR, "message_show_weight_dialog_boe")
                    }
                }
            }

            // History records are built like live ones but use impedance1. Instead of being shown
            // one by one, they are batched through boeDataList and the delayed flush below.
            override fun onReceiveWeightHistoryData(icDevice: Device, data: HistoryRecord) {
                tvState.text = "正在同步历史数据"
                val weightR = BodyData()
                weightR.measurementDate = data.time
                weightR.deviceId = icDevice.macAddr.replace(":", "")
                if ("boe_mac_one" == mType) {
                    weightR.deviceNo = "TZC-3"
                } else if ("boe_mac_two" == mType) {
                    weightR.deviceNo = "TZC-4"
                } else if ("boe_mac_three" == mType) {
                    weightR.deviceNo = "TZC-5"
                }
                weightR.weight = formatNumber(data.weightKg)
                weightR.resistance = formatNumber(data.impedance1)
                // contains relies on BodyData equality, so a record equal to one already collected
                // in this window is not added twice.
                if (!boeDataList.contains(weightR)) {
                    boeDataList.add(weightR)
                }
                // Only the first history record schedules the 1500 ms flush. Records arriving
                // inside that window are just collected. canUpload is set back to true when the
                // flush runs, so a later batch schedules its own flush.
                if (canUpload) {
                    canUpload = false
                    mainHandler.postDelayed({
                        canUpload = true
                        // A single record goes to the result dialog only. With two or more
                        // records, the last one may go to the dialog and the rest are uploaded.
                        if (boeDataList.size > 0) {
                            if (boeDataList.size == 1) {
                                RxBus.getDefault().post(boeDataList[0], "message_show_weight_dialog_boe")
                            } else {
                                // 最后一条记录在5分钟内测量时弹窗显示，其余记录上传
                                val bodyData = boeDataList[boeDataList.size - 1]
                                // measurementDate is in seconds, so it is scaled to milliseconds.
                                // Example: a record taken 240 s ago gives 240000 ms, min = 4, so
                                // it is shown and removed before upload. At 360 s, min = 6, so it
                                // stays in the upload list.
                                val time = System.currentTimeMillis() - bodyData.measurementDate * 1000
                                // Integer division rounds down, so anything up to 359 s old still
                                // counts as 5 minutes and is shown.
                                val min = time / (1000 * 60)
                                if (min <= 5) {
                                    RxBus.getDefault().post(bodyData, "message_show_weight_dialog_boe")
                                    boeDataList.remove(bodyData)
                                }
                                // Passes the field list itself, so a successful upload empties
                                // this same list.
                                uploadBoeData(boeDataList, false)
                            }
                        }
                        tvState.text = "蓝牙数据同步成功"
                    }, 1500)
                }
            }

            override fun onReceiveUpgradePercent(device: Device?, status: ICConstant.ICUpgradeStatus?, percent: Int) {

            }

        }

        icDeviceManager.setDelegate(icDeviceManagerDelegate)
        mainHandler = Handler(activity.mainLooper)
    }

    /**
     * 保留一位小数，四舍五入
     */
    internal fun formatNumber(number: Double): Float {
        // BigDecimal.valueOf uses the double's decimal string, so 70.25 stays 70.25 before HALF_UP
        // rounding to one decimal gives 70.3. 70.24 gives 70.2.
        val bigDecimal = BigDecimal.valueOf(number)
        return bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).toFloat()
    }


    /**
     * The parameter shadows the boeDataList field. needRefresh is not read here. Each record adds
     * two AttributeValue entries, weight and bmi, with source TZC-YX, all sent in one batch
     * request.
     */
    fun uploadBoeData(boeDataList: MutableList<BodyData>, needRefresh: Boolean) {
        // Every record's weight and bmi go into the request, stamped with its measurement time.
        val user = UserInfoUtils.getUser()
        // Height comes from the logged-in user, in centimetres, as a string.
        val height = user.getHeight()
        val scenMap = ScenMap("weight", "")
        val healthBodyData: MutableList<AttributeValue> = arrayListOf()
        for (bodyData in boeDataList) {
            val weight = bodyData.weight.toString()
            // measurementDate is in seconds, so it is multiplied by 1000 and formatted in the
            // device's default locale and time zone.
            val measureTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                .format(Date(bodyData.measurementDate * 1000L))
            if (weight.isNotEmpty()) {
                if (height.isNotEmpty()) {
                    val weightDecimal = BigDecimal(weight)
                    val heightDecimal = BigDecimal(height)
                    // Dividing by 100 turns centimetres into metres. Because 100 has only the
                    // factors 2 and 5, this division always terminates.
                    val heightDecimalManager = heightDecimal.divide(BigDecimal(100))
                    // BMI = weight / height², rounded HALF_UP to two decimals. Example: weight
                    // 70.0 and height 171 give 1.71 m, and 1.71 × 1.71 = 2.9241, so 70.0 / 2.9241
                    // = 23.939… becomes 23.94.
                    this.bmi = weightDecimal.divide(heightDecimalManager.multiply(heightDecimalManager), 2, BigDecimal.ROUND_HALF_UP)
                        .toString()
                }
            }
            LogUtils.debug(TAG, "bmi===" + this.bmi)
            val weightEntity = AttributeValue(
                "weight",
                measureTime,
                "TZC-YX",
                weight
            )
            val bmiEntity = AttributeValue(
                "bmi",
                measureTime,
                "TZC-YX",
                this.bmi
            )
            healthBodyData.add(weightEntity)
            healthBodyData.add(bmiEntity)
        }
        val uploadHealthBody = UploadHealthBody(healthBodyData, scenMap)
        // The request is tied to the activity's lifecycle through RxLifecycleUtils before
        // subscribing.
        HealthDataManager.getService().addAttributeValuesBatch(uploadHealthBody)
            .compose(RxLifecycleUtils.bindLifecycle(activity))
            .subscribe(object :
                DefaultObserver<BasicResponse<UploadResponse>>() {
                override fun onSuccess(response: BasicResponse<UploadResponse>) {
                    // After success, an RxBus tag and an EventBus event let other screens refresh
                    // their data.
                    RxBus.getDefault().post("message_upload_success", "message_upload_success")
                    EventBusUtils.post(Event<Any>("event_refresh_datamanage_other"))
                    // Clears the list that was passed in. Nothing here clears it on failure.
                    boeDataList.clear()
                }
            })
    }

    /**
     * Switches the SDK to the scale whose MAC is saved under type. If another type's MAC is also
     * saved, that scale is removed first, then the chosen one is added and init re-runs. If only
     * the chosen MAC is saved, it is just added.
     */
    fun boeConnect(type: String?) {
        // A repeated call with the current type does nothing.
        if (mType == type) {
            return
        }
        // mType is updated before the MAC lookup, so it changes even when no MAC is saved for this
        // type and nothing is connected.
        mType = type
        if ("boe_mac_one" == type) {
            // Nothing is connected, and tvState stays hidden, unless a MAC is saved under the
            // requested key.
            if (!TextUtils.isEmpty(sp.getString("boe_mac_one",""))) {
                tvState.visibility = View.VISIBLE
                // Only the first other saved MAC found is removed, checked in key order. A third
                // saved MAC is left alone.
                if (!TextUtils.isEmpty(sp.getString("boe_mac_two",""))) {
                    icDevice.setMacAddr(sp.getString("boe_mac_two",""))
                    // The add step runs inside the remove callback, so removal completes before
                    // the new scale is added.
                    icDeviceManager.removeDevice(icDevice, RemoveDeviceCallback { _, _ ->
                        val device = Device()
                        device.setMacAddr(sp.getString("boe_mac_one",""))
                        icDeviceManager.addDevice(device, AddDeviceCallback { _, _ ->
                                tvState.text = "蓝牙正在连接中"
                                // Re-running init resets boeDataList, re-registers the listener
                                // and creates a new mainHandler after the switch.
                                init()
                            })
                    })
                } else if (!TextUtils.isEmpty(sp.getString("boe_mac_three",""))) {
                    icDevice.setMacAddr(sp.getString("boe_mac_three",""))
                    icDeviceManager.removeDevice(icDevice, RemoveDeviceCallback { _, _ ->
                        val device = Device()
                        device.setMacAddr(sp.getString("boe_mac_one",""))
                        icDeviceManager.addDevice(device, AddDeviceCallback { _, _ ->
                            tvState.text = "蓝牙正在连接中"
                            init()
                        })
                    })
                } else {
                    val device = Device()
                    device.setMacAddr(sp.getString("boe_mac_one",""))
                    icDeviceManager.addDevice(device, AddDeviceCallback { _, _ ->
                        tvState.text = "蓝牙正在连接中"
                    })
                }
            }
        } else if ("boe_mac_two" == type) {
            if (!TextUtils.isEmpty(sp.getString("boe_mac_two",""))) {
                tvState.visibility = View.VISIBLE
                if (!TextUtils.isEmpty(sp.getString("boe_mac_one",""))) {
                    icDevice.setMacAddr(sp.getString("boe_mac_one",""))
                    icDeviceManager.removeDevice(icDevice, RemoveDeviceCallback { _, _ ->
                        mainHandler.postDelayed({
                            val device = Device()
                            device.setMacAddr(sp.getString("boe_mac_two",""))
                            icDeviceManager.addDevice(device, AddDeviceCallback { _, _ ->
                                tvState.text = "蓝牙正在连接中"
                                init()
                            })
                        },1000)
                    })
                } else if (!TextUtils.isEmpty(sp.getString("boe_mac_three",""))) {
                    icDevice.setMacAddr(sp.getString("boe_mac_three",""))
                    icDeviceManager.removeDevice(icDevice, RemoveDeviceCallback { _, _ ->
                        mainHandler.postDelayed({
                            val device = Device()
                            device.setMacAddr(sp.getString("boe_mac_two",""))
                            icDeviceManager.addDevice(device, AddDeviceCallback { _, _ ->
                                tvState.text = "蓝牙正在连接中"
                                init()
                            })
                        },1000)
                    })
                } else {
                    // With no other saved scale, the chosen one is added directly, and init is not
                    // re-run.
                    val device = Device()
                    device.setMacAddr(sp.getString("boe_mac_two",""))
                    icDeviceManager.addDevice(device, AddDeviceCallback { _, _ ->
                        LogUtils.debug(TAG,"onDeviceAddCallBack")
                        tvState.text = "蓝牙正在连接中"
                    })
                }
            }
        } else if ("boe_mac_three" == mType) {
            // This branch is reached when mType is boe_mac_three. mType was just set to type, so
            // it matches the requested key.
            if (!TextUtils.isEmpty(sp.getString("boe_mac_three",""))) {
                tvState.visibility = View.VISIBLE
                if (!TextUtils.isEmpty(sp.getString("boe_mac_one", ""))) {
                    icDevice.setMacAddr(sp.getString("boe_mac_one",""))
                    icDeviceManager.removeDevice(icDevice, RemoveDeviceCallback { _, _ ->
                        mainHandler.postDelayed({
                            val device = Device()
                            device.setMacAddr(sp.getString("boe_mac_three",""))
                            icDeviceManager.addDevice(device, AddDeviceCallback { _, _ ->
                                tvState.text = "蓝牙正在连接中"
                                init()
                            })
                        },1000)
                    })
                } else if (!TextUtils.isEmpty(sp.getString("boe_mac_two",""))) {
                    icDevice.setMacAddr(sp.getString("boe_mac_two",""))
                    icDeviceManager.removeDevice(icDevice, RemoveDeviceCallback { _, _ ->
                        mainHandler.postDelayed({
                            val device = Device()
                            device.setMacAddr(sp.getString("boe_mac_three",""))
                            icDeviceManager.addDevice(device, AddDeviceCallback { _, _ ->
                                tvState.text = "蓝牙正在连接中"
                                init()
                            })
                        },1000)
                    })
                } else {
                    val device = Device()
                    device.setMacAddr(sp.getString("boe_mac_three",""))
                    icDeviceManager.addDevice(device, AddDeviceCallback { _, _ ->
                        tvState.text = "蓝牙正在连接中"
                    })
                }
            }
        }
    }


    /**
     * type is not used. Teardown clears the status, cancels every pending post on mainHandler (the
     * 1500 ms history flush and 1000 ms re-adds included), stops scanning and de-initialises the
     * SDK.
     */
    fun destroy(type: String) {
        tvState.text = ""
        // Passing null removes all callbacks and messages queued on this handler, whatever their
        // token.
        mainHandler.removeCallbacksAndMessages(null)
        icDeviceManager.stopScan()
        icDeviceManager.deinit()
    }
}
