/*
 * Runs one blood sugar reading from a three-in-one meter, from the device link through a scene
 * choice to a server upload and a refresh of the latest stored value. Readings come from one of
 * two places. One is a reading carried in the launch intent. The other is found by scanning over
 * Bluetooth, connecting with BleGattHandler and receiving packets in onReceive. Both paths end in
 * showSceneDialog, whose complete button calls baijieAddBG; a successful upload then calls
 * stopAnimation and getNewestBGData. Packets for other strip types show a notice and hand over to
 * the matching activity.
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
import android.graphics.drawable.Drawable
import android.os.Handler
import android.text.Html
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.CycleInterpolator
import android.widget.Checkable
import android.widget.TextView

import androidx.core.content.ContextCompat

import app.ble.listener.BleConnectListener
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
import com.galmelix.dhealth.v4.extension.lastClickTime
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.contrarywind.view.WheelView
import com.github.florent37.viewanimator.ViewAnimator
import com.tbruyelle.rxpermissions2.RxPermissions
import com.lorrorix.blecontroller.core.BLEUtil
import com.lorrorix.blecontroller.core.BleGattHandler
import com.lorrorix.blecontroller.core.BleScanManager
import com.lorrorix.blecontroller.state.BleState
import com.lorrorix.blecontroller.state.BleStateCodeOrder
import com.lorrorix.blecontroller.state.BleStateCodeState
import com.vellanor.common.base.BaseActivity
import com.vellanor.common.bean.Event
import com.vellanor.common.net.common.BasicResponse
import com.vellanor.common.net.common.DefaultObserver

import kotlinx.android.synthetic.main.three_in_one_activity_blood_sugar.*
import kotlinx.android.synthetic.main.three_in_one_common_jump_dialog.*

import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

class ThreeInOneBloodSugarActivity : BaseActivity() {
    /**
     * Read from the launch intent. Only the two known mode values assign type, so callers must
     * pass one of them before any reading is built.
     */
    private var workMode: String? = null
    /**
     * Set either from the launch intent or from a 0x41 packet. Its measureTime is also used to
     * drop repeated packets within the same minute.
     */
    var BGData: BGEntity? = null
    /**
     * Created on the first scan and reused for later restarts, such as the retry after a connect
     * error; stopped in onDestroy.
     */
    private var bleScanning: BleScanManager? = null
    /**
     * A new handler is made on each connectDeviceByMac call; onDestroy resets the latest one.
     */
    private var bgBleClient: BleGattHandler? = null
    private var dialog: Dialog? = null
    var commonJumpDialog: Dialog? = null
    private var wheelView: WheelView? = null
    /**
     * Record type copied into each BGEntity built from a packet; assigned only in initView, so
     * reading it for another mode throws.
     */
    private lateinit var type: String
    private val REQUEST_ENABLE_BT = 1
    /**
     * One-shot guards so that repeated 0x51 or 0x61 packets raise the jump notice only once;
     * onResume clears both.
     */
    var data_51: Boolean = false
    var data_61: Boolean = false
    /**
     * MAC address without colons, for example AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF; assigned
     * only once a device is found.
     */
    private lateinit var deviceId: String
    private var isDiabetes: String? = null
    private var pushValue: Double = 0.0
    /**
     * Keeps initData to the first onResume, so coming back from another screen does not restart
     * scanning or reopen the scene dialog.
     */
    private var dataInitialized = false


    /**
     * Wheel labels for the scene picker. Each position must match the same position in
     * statusArrays; both hold ten entries.
     */
    private val listHeight: ArrayList<String> = ArrayList()
    private var status: String = ""
    /**
     * Scene codes sent to the server, indexed by the wheel's selected item. Adding or reordering
     * one list without the other sends the wrong scene.
     */
    private val statusArrays = arrayOf(
        "fbg",
        "fbg-breakfast",
        "pbg-breakfast",
        "fbg-lunch",
        "pbg-lunch",
        "fbg-dinner",
        "pbg-dinner",
        "bg-beforesleep",
        "bg-random",
        "bg-night"
    )
    override fun getLayoutId(): Int {

        return R.layout.three_in_one_activity_blood_sugar
    }

    /**
     * Only sets up the title, the record type and the back button; loading the data waits until
     * the first onResume.
     */
    override fun initView() {
        AppUtils.resetStatusBar(this)
        // The mode decides the title and the record type before any reading arrives.
        workMode = intent.getStringExtra("three_in_one_blood_sugar_mode")
        // There is no else branch, so any other mode leaves the title unchanged and type unset.
        when (workMode) {
            "three_in_one_blood_sugar_mode_1" -> {
                tv_title1.text = "测血糖"
                type = "2"
            }
            "three_in_one_blood_sugar_mode_2" -> {
                tv_title1.text = "测血糖"
                type = "9"
            }
        }

        // ignore repeated taps within 800 ms
        val backView: View = iv_back
        backView.setOnClickListener {
            val curTime = System.currentTimeMillis()
            // Example: taps at 1000 ms and 1500 ms are 500 ms apart, which is not over 800, so the
            // second tap is ignored; a Checkable view passes every time.
            if (curTime - backView.lastClickTime > 800L || backView is Checkable) {
                backView.lastClickTime = curTime
                finish()
            }
        }

    }

    /**
     * Picks the path. An intent reading goes straight to the scene choice with the Bluetooth label
     * hidden; otherwise the device flow starts.
     */
    private fun initData() {
        // Cleared first so that the labels never pile up.
        listHeight.clear()
        listHeight.add("空腹")
        listHeight.add("早餐前")
        listHeight.add("早餐后")
        listHeight.add("午餐前")
        listHeight.add("午餐后")
        listHeight.add("晚餐前")
        listHeight.add("晚餐后")
        listHeight.add("睡前")
        listHeight.add("随机")
        listHeight.add("夜间")
        workMode = intent.getStringExtra("three_in_one_blood_sugar_mode")
        // The extra is cast to the nullable type, so a missing extra gives null and selects the
        // Bluetooth path.
        BGData = intent.getSerializableExtra("three_in_one_bg_data") as BGEntity?
        if (BGData != null) {
            tv_bluetooth_state.visibility = View.GONE
            showSceneDialog()
        } else {
            tv_bluetooth_state.visibility = View.VISIBLE
            initBluetooth()
        }

    }

    /**
     * The dialog and its wheel are built once and then reused. Each later reading shows the same
     * instance, and the selection from the previous use is left in place.
     */
    fun showSceneDialog() {
        if (dialog == null) {
            dialog = Dialog(this, R.style.IxdadexDialog)
            // Back presses cannot close the dialog, so it is left only through cancel or complete.
            dialog!!.setCancelable(false)
            dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog!!.setContentView(R.layout.dialog_scene)
            dialog!!.window!!.setGravity(Gravity.BOTTOM)
            dialog!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            wheelView = dialog!!.findViewById(R.id.set_wheel_view)
            wheelView?.adapter = ArrayWheelAdapter(listHeight)
            wheelView?.isCenterLabel(false)
            wheelView?.setCyclic(false)
            // ignore repeated taps within 800 ms
            val cancelView: View = dialog!!.findViewById(R.id.layout_tv_cancel)
            // Cancel closes the dialog without uploading. BGData stays set, so a later packet in
            // the same minute is still dropped as a repeat.
            cancelView.setOnClickListener {
                val curTime = System.currentTimeMillis()
                if (curTime - cancelView.lastClickTime > 800L || cancelView is Checkable) {
                    cancelView.lastClickTime = curTime
                    if (dialog!!.isShowing) dialog!!.dismiss()
                }
            }
            dialog!!.findViewById<TextView>(R.id.layout_tv_complete).setOnClickListener {
                // The wheel index selects the code. Example: item 2, the third label, gives
                // "pbg-breakfast".
                status = statusArrays[wheelView!!.currentItem]

                if (dialog!!.isShowing) dialog!!.dismiss()
                // Uploads whichever reading BGData holds when complete is pressed, from either the
                // intent or the latest packet.
                baijieAddBG(BGData)
            }
        }
        dialog!!.show()
    }

    override fun onResume() {
        super.onResume()
        // Cleared on every resume, so after returning from a hand-over screen a new 0x51 or 0x61
        // packet can trigger the jump again.
        data_51 = false
        data_61 = false
        // Runs on the first resume only. An intent carrying bg data asks for its scene before
        // uploading; otherwise the bluetooth flow starts.
        if (!dataInitialized) {
            dataInitialized = true
            initData()
        }
    }

    private fun initBluetooth() {
        // The permission request runs asynchronously. The Bluetooth check below proceeds at once
        // and does not wait for the user's answers; a denial only shows a toast.
        DeviceStatusUtils.promptEnableLocation(this)
        RxPermissions(this).requestEach(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        ).subscribe {
            if (!it.granted) {
                if (it.shouldShowRequestPermissionRationale) {
                    ToastUtils.show("请开启存储和定位权限")
                } else {
                    ToastUtils.show("请开启存储和定位权限")
                }
            }
        }
        val isOpen = DeviceStatusUtils.isBluetoothEnabled(this)
        // With Bluetooth off, the system enable prompt is shown and scanning resumes in
        // onActivityResult; with it on, scanning starts only if the BLE support check returns its
        // success value.
        if (!isOpen) {
            val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT)
        } else {
            if (BLEUtil.checkBleSupport(this) == BLEUtil.BLEError.初始化成功) {
                startSearchDevice()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_ENABLE_BT) {
            // Refusing to enable Bluetooth closes the screen, since this path has no reading
            // without the device.
            if (resultCode == Activity.RESULT_CANCELED) {
                finish()
            } else {
                if (BLEUtil.checkBleSupport(this) == BLEUtil.BLEError.初始化成功) {
                    startSearchDevice()
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Reuses the scanner if it exists, so the 3 s retry after a connect error restarts the same
     * scan instead of creating a new one.
     */
    fun startSearchDevice() {
        val bluetoothManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        val mBluetoothAdapter = bluetoothManager.adapter
        if (bleScanning == null) {
            bleScanning = BleScanManager(this, mBluetoothAdapter, object : ScanListener {
                override fun onScanStateChange(bleState: BleState, scanning: BleScanManager) {
                }

                override fun onScan(
                    device: BluetoothDevice,
                    rssi: Int,
                    scanning: BleScanManager,
                    scanRecord: ByteArray
                ): Boolean {
                    // The first device whose advertised name contains the marker text is taken.
                    // The scan is stopped before connecting, and true reports the match to the
                    // scanner.
                    return if (device.getName() != null && device.getName().contains("BeneCheck")) {
                        bleScanning?.stopScan()
                        connectDeviceByMac(device.getAddress())
                        true
                    } else {
                        false
                    }
                }
            })
        }
        bleScanning?.startScan(0)
        startAnimation()
    }

    /**
     * Switches the screen to the waiting state and hides the result area until an upload succeeds.
     */
    private fun startAnimation() {
        tv_connect_tip.visibility = View.VISIBLE
        iv_blood_sugar_measure_finish.visibility = View.GONE
        iv_blood_sugar_loading.visibility = View.VISIBLE
        iv_blood_sugar_loading_bg.visibility = View.VISIBLE
        tv_bgdata_unit_explain.visibility = View.GONE
        rl_blood_sugar_measure_result.visibility = View.GONE
        ll_blood_sugar_measure_tip.visibility = View.VISIBLE
        rl_bgdata.visibility = View.GONE
        val animator = ViewAnimator.animate(iv_blood_sugar_loading)
        animator.rotation(0f, 359f)
        // CycleInterpolator returns sin(2π·0.24·t). At t = 1 this is about 0.998, so each 2 s pass
        // turns roughly 358° and then restarts; −1 repeats without end.
        animator.interpolator(CycleInterpolator(0.24f))
        animator.duration(2000L)
        animator.repeatCount(-1)
        animator.start()
    }

    /**
     * Reverses startAnimation's visibility changes and clears the spinner's animation; called only
     * after a successful upload.
     */
    private fun stopAnimation() {
        iv_blood_sugar_measure_finish.visibility = View.VISIBLE
        iv_blood_sugar_loading.visibility = View.GONE
        iv_blood_sugar_loading_bg.visibility = View.GONE

        tv_bgdata_unit_explain.visibility = View.VISIBLE
        tv_connect_tip.visibility = View.GONE
        rl_bgdata.visibility = View.VISIBLE
        rl_blood_sugar_measure_result.visibility = View.VISIBLE
        iv_blood_sugar_loading.clearAnimation()
        ll_blood_sugar_measure_tip.visibility = View.GONE

    }

    private fun connectDeviceByMac(mac: String) {
        deviceId = mac.replace(":", "")
        bgBleClient = BleGattHandler(this)
        bgBleClient?.setBleConnectListener(object : BleConnectListener {
            override fun onConnectStateChange(bleState: BleState) {
                // Connection callbacks may arrive off the main thread, so every view change is
                // posted to the UI thread.
                runOnUiThread {
                    when (bleState.order) {
                        BleStateCodeOrder.CS_BLE_CONNECT ->
                            when (bleState.state) {
                                BleStateCodeState.ING -> {
                                    tv_connect_tip.text = "正在连接"
                                    tv_bluetooth_state.text = "未连接"
                                    tv_bluetooth_state.setTextColor(Color.parseColor("#FF9041"))
                                    val drawableLeft: Drawable? = ContextCompat.getDrawable(
                                        this@ThreeInOneBloodSugarActivity, R.mipmap.bluetooth_disconnect
                                    )
                                    tv_bluetooth_state.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null)
                                    tv_bluetooth_state.compoundDrawablePadding = 5

                                }
                                BleStateCodeState.FINISH -> {
                                    tv_connect_tip.text = "等待检测"
                                    tv_bluetooth_state.text = "已连接"
                                    tv_bluetooth_state.setTextColor(Color.parseColor("#33B7F5"))
                                    val drawableLeft: Drawable? = ContextCompat.getDrawable(
                                        this@ThreeInOneBloodSugarActivity, R.mipmap.bluetooth_connect
                                    )
                                    tv_bluetooth_state.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null)
                                    tv_bluetooth_state.compoundDrawablePadding = 5

                                }
                                BleStateCodeState.FAILURE -> {
                                    tv_connect_tip.text = "操作已失败"
                                    tv_bluetooth_state.text = "未连接"
                                    tv_bluetooth_state.setTextColor(Color.parseColor("#FF9041"))
                                    val drawableLeft: Drawable? = ContextCompat.getDrawable(
                                        this@ThreeInOneBloodSugarActivity, R.mipmap.bluetooth_disconnect
                                    )
                                    tv_bluetooth_state.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null)
                                    tv_bluetooth_state.compoundDrawablePadding = 5
                                }
                                BleStateCodeState.ERROR -> {
                                    tv_connect_tip.text = "请开启设备，并将设备靠近手机"
                                    tv_bluetooth_state.text = "未连接"
                                    tv_bluetooth_state.setTextColor(Color.parseColor("#FF9041"))
                                    val drawableLeft: Drawable? = ContextCompat.getDrawable(
                                        this@ThreeInOneBloodSugarActivity, R.mipmap.bluetooth_disconnect
                                    )
                                    tv_bluetooth_state.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null)
                                    tv_bluetooth_state.compoundDrawablePadding = 5
                                    // Retries the whole scan 3 s after each connect error. This
                                    // repeats on every error until the screen is destroyed.
                                    tv_connect_tip.postDelayed({ if (!isDestroyed) startSearchDevice() }, 3000)
                                }
                                // These three outcomes update only the tip text; the status label
                                // keeps whatever the previous state set.
                                BleStateCodeState.TIME_OUT -> tv_connect_tip.text = "操作已超时"
                                BleStateCodeState.CANCEL -> tv_connect_tip.text = "操作已取消"
                                BleStateCodeState.OUTAGES -> tv_connect_tip.text = "操作意外中断"
                            }
                        BleStateCodeOrder.CS_BLE_SEARCH -> {
                            tv_connect_tip.text = "请开启设备，并将设备靠近手机"
                            tv_bluetooth_state.text = "未连接"
                            tv_bluetooth_state.setTextColor(Color.parseColor("#FF9041"))
                            val drawableLeft: Drawable? = ContextCompat.getDrawable(
                                this@ThreeInOneBloodSugarActivity, R.mipmap.bluetooth_disconnect
                            )
                            tv_bluetooth_state.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null)
                            tv_bluetooth_state.compoundDrawablePadding = 5
                        }

                    }
                }
            }

            // The packet's own date fields are not used; each branch stamps the phone's current
            // time to the minute. The sequence code tells which strip type sent the value.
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
                when (sequence) {
                    0x41 -> {
                        val format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                        val currentDate = format.format(Date())
                        // Drops a repeated blood sugar packet in the same minute. Example: a
                        // reading stored at 10:05 blocks another packet at 10:05, but one at 10:06
                        // replaces it.
                        if (BGData != null && BGData!!.measureTime != null) {
                            if (BGData!!.measureTime == currentDate) return
                        }
                        BGData = BGEntity(
                            "XT-1",
                            "2",
                            type,
                            CommonUtils.roundDouble(variable, 1),
                            "1",
                            currentDate,
                            deviceId
                        )
                        // The callback can be off the main thread, and the dialog must be shown on
                        // the UI thread.
                        runOnUiThread { showSceneDialog() }

                    }

                    0x51 -> {
                        if (data_51) return
                        data_51 = true
                        val format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                        val currentDate = format.format(Date())
                        //测量完成一项后自动跳往另一项页面
                        runOnUiThread {
                            // The jump dialog is created once and shared by the 0x51 and 0x61
                            // branches; only its text changes.
                            if (null == commonJumpDialog) {
                                commonJumpDialog =
                                    Dialog(this@ThreeInOneBloodSugarActivity, R.style.Dialog)
                                commonJumpDialog?.setContentView(R.layout.three_in_one_common_jump_dialog)
                            }
                            // Skips the notice and hand-over while the activity is finishing.
                            if (!this@ThreeInOneBloodSugarActivity.isFinishing) {
                                commonJumpDialog?.tv_jump_tip
                                    ?.text = Html.fromHtml("您插入的试纸为<strong><font color='#3ECB74'>尿酸</font></strong>试纸， \n即将自动跳转到尿酸测量页面…")
                                commonJumpDialog?.show()

                                // Waits 2 s so the notice can be read, and checks again because
                                // the screen may close during the wait.
                                Handler().postDelayed({
                                    if (isFinishing || isDestroyed) return@postDelayed
                                    commonJumpDialog?.cancel()
                                    //为插入的试纸为“尿酸”，将自动跳到尿酸
                                    val uaData = UAEntity("NS-1", "2", variable.toInt(), "1", currentDate, deviceId)
                                    // Reuses this activity's own intent, so its existing extras,
                                    // such as the mode, travel to the next screen along with the
                                    // new reading.
                                    intent.setClass(this@ThreeInOneBloodSugarActivity, ThreeInOneUricAcidActivity()::class.java)
                                    intent.putExtra("three_in_one_ua_data", uaData)
                                    startActivity(intent)
                                }, 2000)
                            }
                        }


                    }

                    0x61 -> {
                        if (data_61) return
                        data_61 = true
                        val format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                        val currentDate = format.format(Date())
                        //测量完成一项后自动跳往另一项页面
                        runOnUiThread {
                            if (null == commonJumpDialog) {
                                commonJumpDialog = Dialog(this@ThreeInOneBloodSugarActivity, R.style.Dialog)
                                commonJumpDialog?.setContentView(R.layout.three_in_one_common_jump_dialog)
                            }
                            if (!this@ThreeInOneBloodSugarActivity.isFinishing) {
                                commonJumpDialog?.tv_jump_tip
                                    ?.text = Html.fromHtml("您插入的试纸为<strong><font color='#FD930F'>总胆固醇</font></strong>试纸， \n即将自动跳转到总胆固醇测量页面…")
                                commonJumpDialog?.show()

                                Handler().postDelayed({
                                    if (isFinishing || isDestroyed) return@postDelayed
                                    commonJumpDialog?.cancel()
                                    //为插入的试纸为“胆固醇”，将自动跳到胆固醇
                                    val cData = CEntity("DGC-1", "2", CommonUtils.roundDouble(variable, 1), "1", currentDate, deviceId)
                                    intent.setClass(this@ThreeInOneBloodSugarActivity, ThreeInOneCholesterolActivity()::class.java)
                                    intent.putExtra("three_in_one_c_data", cData)
                                    startActivity(intent)
                                }, 2000)
                            }
                        }


                    }
                }


            }
        })
        bgBleClient?.connect(mac)
    }

    /**
     * Builds a one-item batch from the chosen scene code, the reading's time and its value, and
     * tags the scene map with the device group.
     */
    private fun baijieAddBG(entity: BGEntity?) {
        //添加血糖接口调用
        val attributeValueData =
            AttributeValue(status, uploadTime(entity?.measureTime), "3n1", entity?.value.toString())
        val body: UploadHealthBody = UploadHealthBody(arrayListOf(attributeValueData), ScenMap(status, "bg-3n1"))


        HealthDataManager.getService().addAttributeValuesBatch(body)
            .compose(RxLifecycleUtils.bindToLifecycle(this@ThreeInOneBloodSugarActivity))
            .subscribe(object :
                DefaultObserver<BasicResponse<UploadResponse>>() {
                // On success, the result area shows the server's description, other screens are
                // told to refresh, the spinner stops and the latest stored reading is fetched.
                override fun onSuccess(response: BasicResponse<UploadResponse>?) {
                    if (response != null) {
                        if (response.data != null) {
                            tv_bgdata_result_content.text = response.data!!.description
                        }
                    }
                    EventBusUtils.post(Event<Any>("event_refresh_datamanage_other"))
                    stopAnimation()
                    getNewestBGData()
                }
            })


    }

    /**
     * Turns minute precision into second precision, for example "10:05" becomes "10:05:00" within
     * the same date. With ParsePosition, a parse failure gives null instead of throwing, so the
     * current time is used.
     */
    private fun uploadTime(measureTime: String?): String {
        val date = measureTime?.let { SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).parse(it, ParsePosition(0)) }
        return if (date != null) SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date)
        else TimeUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss")
    }

    /**
     * Fills the summary from the newest stored blood sugar value for this device group, not from
     * the reading just sent.
     */
    private fun getNewestBGData() {
        HealthDataManager.getService().getNewestAttributeValue("bg", "3n1")
            .compose(RxLifecycleUtils.bindToLifecycle(this@ThreeInOneBloodSugarActivity))
            .subscribe(object : DefaultObserver<BasicResponse<HealthDataEntity>>() {
                override fun onSuccess(response: BasicResponse<HealthDataEntity>?) {
                    if (response != null && response.data != null) {
                        val bloodSugarData = response.data
                        // A missing value or input time shows "--" instead of being left blank.
                        tv_bgdata_value.text = bloodSugarData!!.value ?: "--"
                        tv_bgdata_date.text = bloodSugarData!!.inputTime ?: "--"
                        tv_bgdata_status.visibility = View.VISIBLE
                        // Only codes 0, 1 and 4 set text and a background. Any other code leaves
                        // the badge visible with its previous content.
                        when (bloodSugarData.status) {
                            "0" -> {
                                tv_bgdata_status.text = "正常"
                                tv_bgdata_status.setBackgroundResource(R.drawable.three_normal_small_bg)
                            }
                            "1" -> {
                                tv_bgdata_status.text = "偏高"
                                tv_bgdata_status.setBackgroundResource(R.drawable.three_high_small_bg)
                            }
                            "4" -> {
                                tv_bgdata_status.text = "偏低"
                                tv_bgdata_status.setBackgroundResource(R.drawable.three_low_small_bg)
                            }
                        }
                    } else {
                        // With no response data, all three fields are reset and the status badge
                        // is hidden.
                        tv_bgdata_value.text = "--"
                        tv_bgdata_date.text = "--"
                        tv_bgdata_status.visibility = View.GONE
                    }
                }
            })


    }


    override fun onDestroy() {
        super.onDestroy()
        // Stops any scan still running and closes the meter's link, so neither outlives this
        // screen.
        bleScanning?.stopScan()
        bgBleClient?.reset2(true)
    }
}
