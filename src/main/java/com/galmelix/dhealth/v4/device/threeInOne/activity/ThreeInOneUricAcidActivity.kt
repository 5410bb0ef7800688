/*
 * Drives one uric acid measurement screen for a three-in-one meter. If the launching intent
 * carries a reading, that reading is uploaded at once. Otherwise permissions and Bluetooth power
 * are checked, a scan finds the meter, and BgBleClient streams readings back. Each reading is
 * routed by its sequence code: uric acid values are uploaded and the newest stored value is then
 * fetched for display, while blood sugar and cholesterol strips open a dialog and pass the value
 * to their own activities through this activity's intent. The loading animation runs from scan
 * start until an upload succeeds, and onDestroy stops scanning, resets the link and cancels
 * pending jumps.
 */
package com.galmelix.dhealth.v4.device.threeInOne.activity

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.text.Html
import android.view.View
import android.view.WindowManager
import android.view.animation.CycleInterpolator
import com.tbruyelle.rxpermissions2.RxPermissions
import com.github.florent37.viewanimator.ViewAnimator
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.ble.listener.BleReceiveListener
import app.ble.listener.ScanListener
import com.vellanor.common.utils.EventBusUtils
import com.vellanor.common.utils.RxLifecycleUtils
import com.vellanor.common.utils.ToastUtils
import com.galmelix.dhealth.R
import com.galmelix.dhealth.network.api.HealthDataManager
import com.galmelix.dhealth.utils.AppUtils
import com.galmelix.dhealth.utils.CommonUtils
import com.galmelix.dhealth.utils.DeviceStatusUtils
import com.galmelix.dhealth.utils.TimeUtils
import com.galmelix.dhealth.v4.device.threeInOne.entity.BGEntity
import com.galmelix.dhealth.v4.device.threeInOne.entity.CEntity
import com.galmelix.dhealth.v4.device.threeInOne.entity.UAEntity
import com.galmelix.dhealth.v4.entity.AttributeValue
import com.galmelix.dhealth.v4.entity.HealthDataEntity
import com.galmelix.dhealth.v4.entity.ScenMap
import com.galmelix.dhealth.v4.entity.UploadHealthBody
import com.galmelix.dhealth.v4.entity.UploadResponse
import com.galmelix.dhealth.v4.extension.getLastClickTime
import com.galmelix.dhealth.v4.extension.setLastClickTime
import com.lorrorix.blecontroller.core.BLEUtil
import com.lorrorix.blecontroller.core.BgBleClient
import com.lorrorix.blecontroller.core.BleScanManager
import com.lorrorix.blecontroller.state.BleState
import com.lorrorix.blecontroller.state.BleStateCodeOrder
import com.lorrorix.blecontroller.state.BleStateCodeState
import com.vellanor.common.base.BaseActivity
import com.vellanor.common.bean.Event
import com.vellanor.common.net.common.BasicResponse
import com.vellanor.common.net.common.DefaultObserver
import kotlinx.android.synthetic.main.three_in_one_activity_uric_acid.*
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Fields below are shared by the lifecycle methods, the Bluetooth callbacks and the dialog
 * listeners; the callbacks change views only inside runOnUiThread.
 */
class ThreeInOneUricAcidActivity : BaseActivity() {
    /**
     * Null until the first startSearchDevice call, then reused for every retry; it is stopped in
     * connectDeviceByMac and onDestroy.
     */
    private var bleScanning: BleScanManager? = null
    /**
     * A new client is created on each connectDeviceByMac call and only the latest is kept here,
     * which is the one reset in onDestroy.
     */
    private var bgBleClient: BgBleClient? = null
    /**
     * Request code matched in onActivityResult to tell the enable-Bluetooth reply apart from other
     * results.
     */
    private val REQUEST_ENABLE_BT = 1

    private var pushValue = 0
    /**
     * Latches set by the first 0x41 and 0x61 packets so repeated packets of the same strip open
     * their dialog once.
     */
    var data_41 = false
    var data_61 = false
    /**
     * Last uric acid reading, either passed in the intent or built from a 0x51 packet; its
     * createTime is compared with the current minute before a new upload.
     */
    var uaData: UAEntity? = null
    /**
     * Set in connectDeviceByMac and read only inside the reading callbacks, which are registered
     * after it is assigned.
     */
    lateinit var deviceId: String
    private var gender: String? = null
    /**
     * Guards initData so it runs only once.
     */
    private var dataInitialized = false
    /**
     * The latest blood sugar value and its minute timestamp are written on the UI thread for each
     * 0x41 packet handled, and read when a measurement-time button is tapped, so buttons whose
     * listeners were set once still send the newest values.
     */
    private var bgVariable = 0.0
    private var bgDate = ""
    /**
     * The cholesterol jump is posted here so onDestroy can cancel it.
     */
    private val jumpHandler = Handler()

    override fun getLayoutId(): Int {
        return R.layout.three_in_one_activity_uric_acid
    }

    /**
     * Prepares the window and the back button; no Bluetooth or network work starts here.
     */
    override fun initView() {
        AppUtils.resetStatusBar(this)

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) //设置常亮

        // 防止重复点击
        val time = 800L
        // A tap is accepted only when more than 800 ms have passed since the last accepted one; a
        // Checkable view skips the check. Example: after an accepted tap at 1000 ms, a tap at 1500
        // ms is dropped because 500 is not above 800.
        iv_back.setOnClickListener {
            val curTime = System.currentTimeMillis()
            if (curTime - iv_back.getLastClickTime() > time || iv_back is Checkable) {
                // The time is stored before finish so later taps are measured from this one.
                iv_back.setLastClickTime(curTime)
                finish()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on the first resume only, so a passed reading is uploaded once and Bluetooth is set
        // up once.
        if (!dataInitialized) {
            dataInitialized = true
            initData()
        }
        // Both strip latches are cleared on every resume, including a return from the blood sugar
        // or cholesterol screen, so the next 0x41 or 0x61 packet shows its dialog again.
        data_61 = false
        data_41 = false
    }

    // 打开蓝牙
    private fun initBluetooth() {
        // The permission request runs asynchronously and only shows a toast on denial; the
        // Bluetooth check below goes ahead without waiting for the result.
        DeviceStatusUtils.promptEnableLocation(this)
        // requestEach emits one result per permission, so each denied permission shows its own
        // toast.
        RxPermissions(this).requestEach(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        ).subscribe { it ->
            if (!it.granted) {
                if (it.shouldShowRequestPermissionRationale) {
                    ToastUtils.showToast("请开启存储和定位权限")
                } else {
                    ToastUtils.showToast("请开启存储和定位权限")
                }
            }
        }

        // If Bluetooth is off, the system enable screen is opened and scanning continues from
        // onActivityResult; if it is on, scanning starts now, but only when the support check
        // returns its success value.
        val isOpen = DeviceStatusUtils.isBluetoothEnabled(this)
        if (!isOpen) {
            // 启用蓝牙
            val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT)
        } else {
            // === compares by identity, which for an enum constant gives the same answer as
            // equality.
            if (BLEUtil.instance.checkBleSupport(this) === BLEUtil.BLEError.初始化成功) {
                startSearchDevice()
            }
        }
    }

    // 请求打开蓝牙回调
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the enable-Bluetooth reply is handled here. Declining closes the screen, and any
        // other result code goes through the same support check before scanning starts.
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == Activity.RESULT_CANCELED) {
                finish()
            } else {
                if (BLEUtil.instance.checkBleSupport(this) === BLEUtil.BLEError.初始化成功) {
                    startSearchDevice()
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The intent extra selects the mode. With a reading, the Bluetooth status label is hidden and
     * no scan starts. Without one, the screen sets up Bluetooth and waits for a meter.
     */
    private fun initData() {
        // 传递的尿酸数据
        uaData = intent.getSerializableExtra("three_in_one_ua_data") as UAEntity?
        if (uaData != null) {
            tv_bluetooth_state.visibility = View.GONE

            // The passed reading goes through the same upload path as a Bluetooth reading, so the
            // result and the newest value are shown once the upload succeeds.
            baijieAddUA(uaData)
        } else {
            tv_bluetooth_state.visibility = View.VISIBLE
            initBluetooth()
        }
    }

    /**
     * Called on first setup, after Bluetooth is enabled, and 3000 ms after a connection error;
     * each call restarts scanning and the loading animation.
     */
    fun startSearchDevice() {
        val manager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        val mBluetoothAdapter = manager.adapter
        // The scanner is created once and reused for every retry, so only one listener
        // is ever registered.
        if (bleScanning == null) {
            bleScanning = BleScanManager(this, mBluetoothAdapter, object : ScanListener {
                override fun onScan(
                    device: BluetoothDevice,
                    rssi: Int,
                    scanning: BleScanManager,
                    scanRecord: ByteArray
                ): Boolean {
                    // The first device whose name contains the filter text ends the scan and gets
                    // connected. A device with a null name is skipped because null == true is
                    // false. Returning true reports the match to the scanner.
                    if (device.name?.contains("BeneCheck") == true) {
                        bleScanning?.stopScan()
                        connectDeviceByMac(device.address)
                        return true
                    }
                    return false
                }

                override fun onScanStateChange(
                    bleState: BleState,
                    scanning: BleScanManager
                ) {
                    runOnUiThread {
                        when (bleState.order) {
                            // 扫描
                            BleStateCodeOrder.CS_BLE_SEARCH -> {
                            }
                            else -> {
                            }
                        }
                    }
                }

            })
        }

        bleScanning?.startScan(0)

        // 展示连接动画
        startAnimation()
    }

    // 动画
    private fun startAnimation() {
        tv_connect_tip.visibility = View.VISIBLE
        iv_uric_acid_measure_finish.visibility = View.GONE
        iv_uric_acid_loading.visibility = View.VISIBLE
        iv_uric_acid_loading_bg.visibility = View.VISIBLE
        tv_uadata_unit_explain.visibility = View.GONE
        rl_uric_acid_measure_result.visibility = View.GONE
        ll_uric_acid_measure_tip.visibility = View.VISIBLE
        rl_uadata.visibility = View.GONE
        val animator = ViewAnimator.animate(iv_uric_acid_loading)   //需要实现动画的view
        animator.rotation(0F, 359f)
        // CycleInterpolator(0.24) maps progress p to sin(2π·0.24·p), so each 2000 ms sweep eases
        // out instead of turning at constant speed. At the end sin(86.4°) ≈ 0.998, so the turn
        // stops near 358 degrees before repeatCount -1 restarts it.
        animator.interpolator(CycleInterpolator(0.24f))
        animator.duration(2000L)
        animator.repeatCount(-1)
        animator.start()
    }

    /**
     * Reverses startAnimation's visibility changes to show the result area; it is called only from
     * a successful upload.
     */
    private fun stopAnimation() {
        iv_uric_acid_measure_finish.visibility = View.VISIBLE
        iv_uric_acid_loading.visibility = View.GONE
        iv_uric_acid_loading_bg.visibility = View.GONE
        tv_uadata_unit_explain.visibility = View.VISIBLE
        tv_connect_tip.visibility = View.GONE

        rl_uadata.visibility = View.VISIBLE
        rl_uric_acid_measure_result.visibility = View.VISIBLE

        iv_uric_acid_loading.clearAnimation()
        ll_uric_acid_measure_tip.visibility = View.GONE
    }


    private fun connectDeviceByMac(mac: String) {
        // Example: 12:34:56:78:9A:BC becomes 123456789ABC.
        deviceId = mac.replace(":", "")
        bleScanning?.stopScan()

        bgBleClient = BgBleClient(this)
        bgBleClient?.setDataCallback(object : BleReceiveListener {
            // 数据解析成功将回调这个函数
            override fun onReceive(
                year: Int,
                month: Int,
                day: Int,
                hour: Int,
                minute: Int,
                secound: Int,
                variable: Double,
                sequence: Int
            ) {
                // sequence selects the strip type: 0x41 blood sugar, 0x51 uric acid and 0x61
                // cholesterol. Any other code is ignored.
                when (sequence) {
                    0x41 -> {
                        // The latch is checked and set on the callback's thread before posting to
                        // the UI, so a burst of identical packets opens a single dialog.
                        if (data_41) {
                            return
                        }
                        data_41 = true
                        // 血糖试纸
                        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
                        val currentDate = sdf.format(Date())
                        runOnUiThread {
                            bgVariable = variable
                            bgDate = currentDate
                            // The dialog and its three listeners are built once per activity;
                            // later 0x41 packets only refresh the tip text and show it again.
                            if (jumpBloodSugarDialog == null) {
                                jumpBloodSugarDialog = Dialog(this@ThreeInOneUricAcidActivity, R.style.Dialog)
                                jumpBloodSugarDialog?.setContentView(R.layout.three_in_one_jump_blood_sugar_dialog)
                                jumpBloodSugarDialog?.findViewById<TextView>(R.id.tv_measure_mode_1)
                                    ?.setOnClickListener {
                                        // Mode 1 and mode 2 differ only in the third constructor
                                        // field and the mode extra; both pass the value through
                                        // roundDouble with a scale of 1.
                                        var bgEntity = BGEntity("XT-1", "2", "2", CommonUtils.roundDouble(bgVariable, 1), "1", bgDate, deviceId)

                                        jumpBloodSugarDialog?.cancel()

                                        // 跳转到血糖的页面
                                        intent.putExtra("three_in_one_blood_sugar_mode", "three_in_one_blood_sugar_mode_1")
                                        intent.putExtra("three_in_one_bg_data", bgEntity)
                                        intent.setClass(this@ThreeInOneUricAcidActivity, ThreeInOneBloodSugarActivity()::class.java)
                                        startActivity(intent)
                                    }

                                jumpBloodSugarDialog?.findViewById<TextView>(R.id.tv_measure_mode_2)
                                    ?.setOnClickListener {
                                        var bgEntity = BGEntity("XT-1", "2", "9", CommonUtils.roundDouble(bgVariable, 1), "1", bgDate, deviceId)
                                        jumpBloodSugarDialog?.cancel()
                                        intent.putExtra("three_in_one_blood_sugar_mode", "three_in_one_blood_sugar_mode_2")
                                        intent.setClass(this@ThreeInOneUricAcidActivity, ThreeInOneBloodSugarActivity()::class.java)
                                        intent.putExtra("three_in_one_bg_data", bgEntity)

                                        startActivity(intent)
                                    }

                                // 关闭
                                jumpBloodSugarDialog?.findViewById<ImageView>(R.id.close)
                                    ?.setOnClickListener {
                                        // Closing the dialog finishes the whole screen rather than
                                        // only dismissing the dialog.
                                        finish()
                                    }
                            }
                            // No dialog is shown on a finishing activity, and the latch stays set
                            // until the next onResume.
                            if (!isFinishing) {
                                jumpBloodSugarDialog?.findViewById<TextView>(R.id.tv_jump_tip)
                                    ?.text = Html.fromHtml("您插入的试纸为<strong><font color='#33B7F5'>血糖</font></strong>试纸， \n请选择测量时间")
                                jumpBloodSugarDialog?.show()
                            }
                        }

                    }
                    // No latch applies to this branch, so every 0x51 packet is checked. The first
                    // one always uploads because a null createTime never equals the date text.
                    // After that, matching works to the minute: readings at 10:05 and again at
                    // 10:05 upload once, and one at 10:06 uploads again.
                    0x51 -> {
                        var sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
                        val currentDate = sdf.format(Date())
                        // 如果已存在同一时间的尿酸值， 则不需要上传
                        if (uaData?.createTime != currentDate) {
                            // toInt drops the fraction, so 420.9 is stored as 420.
                            uaData = UAEntity("NS-1", "2", variable.toInt(), "1", currentDate, deviceId)

                            // 发送
                            baijieAddUA(uaData)
                        }

                    }
                    0x61 -> {
                        if (data_61) {
                            return
                        }
                        // Set before posting, as in the 0x41 branch, so repeated cholesterol
                        // packets start one jump.
                        data_61 = true
                        // 总胆固醇
                        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
                        // The timestamp is taken when the packet arrives, not when the delayed
                        // jump runs 2000 ms later.
                        val currentDate = sdf.format(Date())
                        runOnUiThread {
                            // Unlike the blood sugar dialog, this one has no buttons. It is built
                            // once, and the jump happens by itself.
                            if (commonJumpDialog == null) {
                                commonJumpDialog = Dialog(this@ThreeInOneUricAcidActivity, R.style.Dialog)
                                commonJumpDialog?.setContentView(R.layout.three_in_one_common_jump_dialog)
                            }
                            if (!isFinishing) {
                                commonJumpDialog?.findViewById<TextView>(R.id.tv_jump_tip)
                                    ?.text =
                                    Html.fromHtml("您插入的试纸为<strong><font color='#FD930F'>总胆固醇</font></strong>试纸， \n即将自动跳转到总胆固醇测量页面…")
                                commonJumpDialog?.show()
                                // The Handler is created with the activity on the main thread, so it
                                // is bound to the main looper. The jump runs 2000 ms after the dialog appears.
                                jumpHandler.postDelayed(
                                    {
                                        commonJumpDialog?.cancel()
                                        // variable is captured from this packet, so the
                                        // cholesterol screen receives the value that triggered the
                                        // dialog.
                                        var cData =
                                            CEntity(
                                                "DGC-1",
                                                "2",
                                                CommonUtils.roundDouble(variable, 1),
                                                "1",
                                                currentDate,
                                                deviceId
                                            )

                                        // The activity's own intent is retargeted here as well, so
                                        // extras set earlier, including blood sugar ones if a 0x41
                                        // strip came first, go along with it.
                                        intent.setClass(
                                            this@ThreeInOneUricAcidActivity,
                                            ThreeInOneCholesterolActivity()::class.java
                                        )
                                        intent.putExtra("three_in_one_c_data", cData)
                                        startActivity(intent)
                                    },
                                    2000
                                )
                            }
                        }

                    }
                }
            }


            // 每个连接的状态
            override fun onConnectStateChange(bleState: BleState) {
                // Every connection state change updates the tip and the status label on the main
                // thread; only ERROR schedules a new scan.
                runOnUiThread {
                    when (bleState.order) {
                        // 蓝牙链接
                        BleStateCodeOrder.CS_BLE_CONNECT -> {
                            when (bleState.state) {
                                BleStateCodeState.ING -> {
                                    tv_connect_tip.setText("正在连接")

                                    // While the link is forming, the label keeps the not-connected
                                    // text, orange color and icon. Only FINISH switches it to the
                                    // connected blue look.
                                    tv_bluetooth_state.setText("未连接")
                                    tv_bluetooth_state.setTextColor(Color.parseColor("#FF9041"))
                                    var drawable = ContextCompat.getDrawable(
                                        this@ThreeInOneUricAcidActivity,
                                        R.mipmap.bluetooth_disconnect
                                    )
                                    tv_bluetooth_state.setCompoundDrawablesWithIntrinsicBounds(
                                        drawable,
                                        null,
                                        null,
                                        null
                                    )
                                    tv_bluetooth_state.setCompoundDrawablePadding(5)
                                }
                                // Timeout, interruption and cancel change only the tip text. The
                                // status label keeps what it last showed, and no retry is
                                // scheduled.
                                BleStateCodeState.TIME_OUT -> {
                                    tv_connect_tip.setText("操作已超时")
                                }
                                BleStateCodeState.ERROR -> {
                                    tv_connect_tip.setText("请开启设备，并将设备靠近手机")

                                    tv_bluetooth_state.setText("未连接")
                                    tv_bluetooth_state.setTextColor(Color.parseColor("#FF9041"))
                                    var drawable = ContextCompat.getDrawable(
                                        this@ThreeInOneUricAcidActivity,
                                        R.mipmap.bluetooth_disconnect
                                    )
                                    tv_bluetooth_state.setCompoundDrawablesWithIntrinsicBounds(
                                        drawable,
                                        null,
                                        null,
                                        null
                                    )
                                    tv_bluetooth_state.setCompoundDrawablePadding(5)
                                    // 再次扫描
                                    tv_connect_tip.postDelayed({
                                        if (!isDestroyed) startSearchDevice()
                                    }, 3000)
                                }
                                BleStateCodeState.OUTAGES -> {
                                    tv_connect_tip.setText("操作意外中断")
                                }
                                BleStateCodeState.CANCEL -> {
                                    tv_connect_tip.setText("操作已取消")
                                }

                                BleStateCodeState.FINISH -> {
                                    tv_connect_tip.setText("等待检测")

                                    tv_bluetooth_state.setText("已连接")
                                    tv_bluetooth_state.setTextColor(Color.parseColor("#33B7F5"))
                                    var drawable = ContextCompat.getDrawable(
                                        this@ThreeInOneUricAcidActivity,
                                        R.mipmap.bluetooth_connect
                                    )
                                    tv_bluetooth_state.setCompoundDrawablesWithIntrinsicBounds(
                                        drawable,
                                        null,
                                        null,
                                        null
                                    )
                                    tv_bluetooth_state.setCompoundDrawablePadding(5)
                                }
                                // Failure marks the link as down but, unlike ERROR, does not start
                                // a new scan.
                                BleStateCodeState.FAILURE -> {
                                    tv_connect_tip.setText("操作已失败")

                                    tv_bluetooth_state.setText("未连接")
                                    tv_bluetooth_state.setTextColor(Color.parseColor("#FF9041"))
                                    var drawable = ContextCompat.getDrawable(
                                        this@ThreeInOneUricAcidActivity,
                                        R.mipmap.bluetooth_disconnect
                                    )
                                    tv_bluetooth_state.setCompoundDrawablesWithIntrinsicBounds(
                                        drawable,
                                        null,
                                        null,
                                        null
                                    )
                                    tv_bluetooth_state.setCompoundDrawablePadding(5)
                                }
                                else -> {
                                }
                            }
                        }
                        // 扫描
                        BleStateCodeOrder.CS_BLE_SEARCH -> {
                            // A search-state report from the client resets the look to not
                            // connected and asks the user to bring the meter closer.
                            tv_connect_tip.setText("请开启设备，并将设备靠近手机")

                            tv_bluetooth_state.setText("未连接")
                            tv_bluetooth_state.setTextColor(Color.parseColor("#FF9041"))
                            var drawable = ContextCompat.getDrawable(
                                this@ThreeInOneUricAcidActivity,
                                R.mipmap.bluetooth_disconnect
                            )
                            tv_bluetooth_state.setCompoundDrawablesWithIntrinsicBounds(
                                drawable,
                                null,
                                null,
                                null
                            )
                            tv_bluetooth_state.setCompoundDrawablePadding(5)
                        }
                        else -> {
                        }
                    }
                }
            }
        })
        bgBleClient?.connect(mac)
    }

    /**
     * Both dialogs are created on the first matching packet and kept for later packets of the same
     * kind.
     */
    var commonJumpDialog: Dialog? = null
    var jumpBloodSugarDialog: Dialog? = null

    /**
     * Uploads one uric acid value as a single attribute record. On success it shows the reply's
     * description, posts a refresh event, ends the loading state and fetches the newest stored
     * value. Only onSuccess is overridden, so error handling is left to DefaultObserver.
     */
    fun baijieAddUA(uaEntity: UAEntity?) {
        // The upload time comes from the phone's clock at send time, to the second. The entity's
        // minute-level createTime is not part of the body, only its value.
        var timeStr = TimeUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss")
        val body = UploadHealthBody(
            arrayListOf(
                AttributeValue(
                    "uricAcid", timeStr,
                    "3n1",
                    uaEntity?.value.toString()
                )
            ),
            ScenMap(
                "uricAcid",
                "uricAcid-3n1"
            )
        )

        HealthDataManager.getService().addAttributeValuesBatch(body)
            .compose(RxLifecycleUtils.bindLifecycle(this))
            .subscribe(object : DefaultObserver<BasicResponse<UploadResponse>>() {
                override fun onSuccess(data: BasicResponse<UploadResponse>?) {
                    if (data != null && data.data != null) {
                        // The reply's description becomes the result text; a reply without a body
                        // keeps the previous text.
                        tv_uadata_result_content.text = data.data.description
                    }
                    // Posted on every success, even when the reply has no body.
                    EventBusUtils.post(Event<Any>("event_refresh_datamanage_other"))

                    stopAnimation()
                    // The newest value is requested only after the upload succeeds, so the display
                    // can include the record just sent.
                    getNewestBGData()
                }
            })
    }

    /**
     * Requests the newest uricAcid record for the 3n1 source and fills the value, date and status
     * views.
     */
    private fun getNewestBGData() {
        HealthDataManager.getService()
            .getNewestAttributeValue("uricAcid", "3n1")
            .compose(RxLifecycleUtils.bindLifecycle(this))
            .subscribe(object : DefaultObserver<BasicResponse<HealthDataEntity>>() {
                override fun onSuccess(data: BasicResponse<HealthDataEntity>?) {
                    if (data != null && data.data != null) {
                        var uaEntity = data.data
                        // A missing value or time is shown as --.
                        tv_uadata_value.text = uaEntity.value ?: "--"

                        tv_uadata_date.text = uaEntity.inputTime ?: "--"

                        // Status codes 0, 1 and 4 map to normal, high and low labels with matching
                        // backgrounds; any other code leaves the status view unchanged.
                        when (uaEntity.status) {
                            "0" -> {
                                tv_uadata_status.text = "正常"
                                tv_uadata_status.visibility = View.VISIBLE
                                tv_uadata_status.setBackgroundResource(R.drawable.three_normal_small_bg)
                            }
                            "1" -> {
                                tv_uadata_status.text = "偏高"
                                tv_uadata_status.visibility = View.VISIBLE
                                tv_uadata_status.setBackgroundResource(R.drawable.three_high_small_bg)
                            }
                            "4" -> {
                                tv_uadata_status.text = "偏低"
                                tv_uadata_status.visibility = View.VISIBLE
                                tv_uadata_status.setBackgroundResource(R.drawable.three_low_small_bg)
                            }
                        }

                    } else {
                        // With no record at all, the value and date show -- and the status view is
                        // hidden.
                        tv_uadata_value.text = "--"
                        tv_uadata_date.text = "--"
                        tv_uadata_status.visibility = View.GONE
                    }
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Scanning is stopped and the meter's link closed so neither callback outlives the
        // activity.
        bleScanning?.stopScan()
        bgBleClient?.reset4(true)
        // Removing all callbacks cancels a pending cholesterol jump, so it cannot start the next
        // screen after this one is gone.
        jumpHandler.removeCallbacksAndMessages(null)
    }
}
