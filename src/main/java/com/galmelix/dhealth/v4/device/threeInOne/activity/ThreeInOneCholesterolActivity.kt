/*
 * Measures cholesterol with a three-in-one meter, or uploads a reading passed in through the
 * intent. Without a passed reading, the page checks permissions and Bluetooth, scans for the
 * meter, and connects a GlucoseBleController whose onReceive sorts readings by their sequence
 * code. Code 0x61 builds a CEntity and uploads it through baijieAddC. Codes 0x41 and 0x51 show a
 * dialog and forward the reading to the blood sugar or uric acid screen, reusing this activity's
 * intent. After a successful upload, the loading view stops and getNewestBGData fills the result
 * area from the server. The state these paths share is deviceId, set before any reading is built;
 * cData, used to drop same-minute repeats; and the data_41/data_51 flags, cleared on each resume.
 */
package com.galmelix.dhealth.v4.device.threeInOne.activity

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.text.Html
import android.view.View
import android.view.WindowManager
import android.view.animation.CycleInterpolator
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView
import com.github.florent37.viewanimator.ViewAnimator
import com.tbruyelle.rxpermissions2.RxPermissions
import app.ble.listener.BleStateListener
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
import com.galmelix.dhealth.v4.device.threeInOne.entity.CEntity
import com.galmelix.dhealth.v4.entity.AttributeValue
import com.galmelix.dhealth.v4.entity.HealthDataEntity
import com.galmelix.dhealth.v4.entity.ScenMap
import com.galmelix.dhealth.v4.entity.UploadHealthBody
import com.galmelix.dhealth.v4.entity.UploadResponse
import com.galmelix.dhealth.v4.extension.getLastClickTime
import com.galmelix.dhealth.v4.extension.setLastClickTime
import com.lorrorix.blecontroller.core.BLEUtil
import com.lorrorix.blecontroller.core.BleScanManager
import com.lorrorix.blecontroller.core.GlucoseBleController
import com.lorrorix.blecontroller.state.BleState
import com.lorrorix.blecontroller.state.BleStateCodeOrder
import com.lorrorix.blecontroller.state.BleStateCodeState
import com.vellanor.common.base.BaseActivity
import com.vellanor.common.bean.Event
import com.vellanor.common.net.common.BasicResponse
import com.vellanor.common.net.common.DefaultObserver
import com.galmelix.dhealth.v4.device.threeInOne.entity.BGEntity
import com.galmelix.dhealth.v4.device.threeInOne.entity.UAEntity
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.three_in_one_activity_cholesterol.*
import java.text.SimpleDateFormat
import java.util.Date

class ThreeInOneCholesterolActivity : BaseActivity(){
    /**
     * Holds the last cholesterol reading, whether passed in or built from the meter; the 0x61
     * branch compares its createTime with the current minute to skip repeats.
     */
    var cData: CEntity? = null
    /**
     * Created on the first blood sugar strip and reused for later ones; the click listeners are
     * replaced each time so they carry the newest reading.
     */
    var jumpBloodSugarDialog: Dialog? = null
    /**
     * Created on the first uric acid strip and reused afterwards; only its tip text is set again
     * before each show.
     */
    var commonJumpDialog: Dialog? = null
    /**
     * Set in connectDeviceByMac to the MAC with its colons removed, so "AA:BB:CC:11:22:33" becomes
     * "AABBCC112233". Reading it before any connect starts throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var deviceId: String
    private var pushValue = 0.0
    private var dataInitialized = false
    /**
     * Request code checked in onActivityResult to pick out the enable-Bluetooth result from any
     * other result.
     */
    private val REQUEST_ENABLE_BT = 1

    override fun getLayoutId(): Int {
        return R.layout.three_in_one_activity_cholesterol
    }

    override fun initView() {
        AppUtils.resetStatusBar(this)
        // Keeps the display awake while the page waits for the meter and the strip reading.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        iv_back.setOnClickListener {
            val curTime = System.currentTimeMillis()
            // Ignores taps that come within 800 ms of the last recorded one: a last tap at 10,000
            // ms and a new one at 10,500 ms give 500, which is not above 800, so nothing happens.
            // A view that implements Checkable skips the gap check.
            if (curTime - getLastClickTime(iv_back) > 800 || iv_back is Checkable) {
                setLastClickTime(iv_back, curTime)
                finish()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Cleared on every resume, so after coming back from the blood sugar or uric acid screen
        // another strip of that type can show its dialog again.
        data_51 = false
        data_41 = false
        // Runs on the first resume only, so a passed reading is uploaded once and Bluetooth is set
        // up once.
        if (!dataInitialized) {
            dataInitialized = true
            initData()
        }
    }

    private fun initData() {
        // Gives null when the extra is absent, which leads to the Bluetooth path. A serializable
        // extra of another type would throw ClassCastException here.
        cData = intent.getSerializableExtra("three_in_one_c_data") as CEntity?
        if (cData != null) {
            // The badge is hidden because a passed reading is uploaded without any meter
            // connection.
            tv_bluetooth_state.visibility = View.GONE
            baijieAddC(cData)
        } else {
            tv_bluetooth_state.visibility = View.VISIBLE
            initBluetooth()
        }
    }

    private fun initBluetooth() {
        // The permission request below is asynchronous, so the Bluetooth check that follows runs
        // without waiting for the user to answer.
        DeviceStatusUtils.promptEnableLocation(this)
        RxPermissions(this).requestEach(Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION ,Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(Consumer {
            // 权限未授予时提示开启
            if (!it.granted) {
                if (it.shouldShowRequestPermissionRationale) {
                    ToastUtils.show("请开启存储和定位权限")
                } else {
                    ToastUtils.show("请开启存储和定位权限")
                }
            }
        })
        val isOpen = DeviceStatusUtils.isBluetoothEnabled(this)
        // When Bluetooth is off, the system enable dialog is shown and scanning continues from
        // onActivityResult instead of here.
        if (!isOpen) {// 蓝牙未开启
            val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT)
        }else{
            // Scanning starts only when checkBleSupport returns the success value; on any other
            // value this path does nothing further.
            if(BLEUtil.instance.checkBleSupport(this) === BLEUtil.BLEError.初始化成功){
                startSearchDevice()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_ENABLE_BT) {
            // If the user declines to turn Bluetooth on, the page closes, because it has no other
            // way to get a reading.
            if (resultCode == Activity.RESULT_CANCELED) {
                finish()
            } else {
                if(BLEUtil.instance.checkBleSupport(this) === BLEUtil.BLEError.初始化成功){
                    startSearchDevice()
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Built once on the first search and reused by every later search, including the one the
     * connect-error retry triggers.
     */
    private var bleScanning: BleScanManager? = null
    fun startSearchDevice() {
        val bluetoothManager = getSystemService(BLUETOOTH_SERVICE) as BluetoothManager
        val mBluetoothAdapter = bluetoothManager.adapter
        // Reusing the manager means repeated searches do not create more managers or listeners.
        if (bleScanning == null) {
            bleScanning = BleScanManager(this, mBluetoothAdapter,
                    object : ScanListener {


                        override fun onScanStateChange(bleState: BleState, scanning: BleScanManager) {
                            runOnUiThread {
                                when (bleState.order) {

                                }
                            }
                        }

                        override fun onScan(device: BluetoothDevice, rssi: Int, scanning: BleScanManager, scanRecord: ByteArray): Boolean {
                            var isHandle = false;
                            // Devices with a null name are skipped. The first device whose name
                            // contains the filter text stops the scan and is connected. Returning
                            // true marks the device as handled.
                            if (device.name != null && device.name.contains("BeneCheck")) {
                                isHandle = true
                                bleScanning?.stopScan()
                                connectDeviceByMac(device.address)
                            }
                            return isHandle
                        }




                    })
        }
        // Runs on every call, so each retry rescans with the same manager.
        bleScanning?.startScan(0)

        // The loading view is reset on each search, which also hides any result shown earlier.
        startAnimation()
    }


    /**
     * Puts the page into its waiting state: connect tip and spinner shown, result and value areas
     * hidden. It is the reverse of stopAnimation.
     */
    private fun startAnimation(){
        tv_connect_tip.visibility = View.VISIBLE
        iv_cholesterol_measure_finish.visibility = View.GONE
        iv_cholesterol_loading.visibility = View.VISIBLE
        iv_cholesterol_loading_bg.visibility = View.VISIBLE
        tv_cdata_unit_explain.visibility = View.GONE
        rl_cholesterol_measure_result.visibility = View.GONE
        ll_cholesterol_measure_tip.visibility = View.VISIBLE
        rl_cdata.visibility = View.GONE

        val animation =  ViewAnimator.animate(iv_cholesterol_loading)
        animation.rotation(0f, 359f)
        animation.interpolator(CycleInterpolator(0.24f))
        animation.duration(2000L) // 设置动画执行的时间
        animation.repeatCount(-1) // 设置重复次数(-1表示不停止)
        animation.start() // 开始执行动画
    }
    /**
     * Shows the result and value areas and hides the spinner and tip. It is called only from a
     * successful upload in baijieAddC.
     */
    private fun stopAnimation(){
        iv_cholesterol_measure_finish.visibility = View.VISIBLE
        iv_cholesterol_loading.visibility = View.GONE
        iv_cholesterol_loading_bg.visibility = View.GONE
        tv_cdata_unit_explain.visibility = View.VISIBLE
        tv_connect_tip.visibility = View.GONE
        rl_cdata.visibility = View.VISIBLE

        rl_cholesterol_measure_result.visibility = View.VISIBLE
        iv_cholesterol_loading.clearAnimation()
        ll_cholesterol_measure_tip.visibility = View.GONE
    }

    private var bgBleClient: GlucoseBleController? = null
    /**
     * A single Runnable instance, so onDestroy can remove a retry that is still pending with
     * removeCallbacks.
     */
    private val retrySearch = Runnable { startSearchDevice() }
    private fun connectDeviceByMac(mac: String) {
        // Stored before the listener is attached, so every reading built in onReceive carries this
        // device's id.
        deviceId = mac.replace(":","");
        bleScanning?.stopScan()
        // A new controller is created for each connect call and replaces the field.
        bgBleClient = GlucoseBleController(this)
        bgBleClient?.setBleDataListener(object : BleStateListener {
            override fun onConnectStateChange(bleState: BleState) {
                // All view changes from the connect callback are posted to the UI thread.
                runOnUiThread {
                    when (bleState.order) {
                        // ING, ERROR, FAILURE and FINISH update both the tip and the connection
                        // badge; OUTAGES, CANCEL and TIME_OUT change only the tip text.
                        BleStateCodeOrder.CS_BLE_CONNECT -> when (bleState.state) {
                            BleStateCodeState.ING -> {
                                tv_connect_tip.text = "正在连接"
                                tv_bluetooth_state.text = "未连接"
                                tv_bluetooth_state.setTextColor(Color.parseColor("#FF9041"))
                                var drawableLeft = resources.getDrawable(R.mipmap.bluetooth_disconnect)
                                tv_bluetooth_state.setCompoundDrawablesWithIntrinsicBounds(drawableLeft,null, null,null)
                                tv_bluetooth_state.setCompoundDrawablePadding(5)
                            }
                            BleStateCodeState.OUTAGES -> tv_connect_tip.text = "操作意外中断"
                            BleStateCodeState.CANCEL -> tv_connect_tip.text = "操作已取消"
                            BleStateCodeState.ERROR -> {
                                tv_connect_tip.text = "请开启设备，并将设备靠近手机"
                                tv_bluetooth_state.text = "未连接"
                                tv_bluetooth_state.setTextColor(Color.parseColor("#FF9041"))
                                var drawableLeft = resources.getDrawable(R.mipmap.bluetooth_disconnect)
                                tv_bluetooth_state.setCompoundDrawablesWithIntrinsicBounds(drawableLeft,null, null,null)
                                tv_bluetooth_state.setCompoundDrawablePadding(5)
                                // Only ERROR schedules a new search, 3000 ms later, which restarts
                                // the scan and the spinner; FAILURE and TIME_OUT leave the page
                                // waiting.
                                tv_connect_tip.postDelayed(retrySearch,3000)
                            }
                            BleStateCodeState.FAILURE -> {
                                tv_connect_tip.text = "操作已失败"
                                tv_bluetooth_state.text = "未连接"
                                tv_bluetooth_state.setTextColor(Color.parseColor("#FF9041"))
                                var drawableLeft = resources.getDrawable(R.mipmap.bluetooth_disconnect)
                                tv_bluetooth_state.setCompoundDrawablesWithIntrinsicBounds(drawableLeft,null, null,null)
                                tv_bluetooth_state.setCompoundDrawablePadding(5)
                            }
                            BleStateCodeState.TIME_OUT -> tv_connect_tip.text = "操作已超时"
                            // Connected: the badge turns blue and the page waits for the meter to
                            // send a strip reading.
                            BleStateCodeState.FINISH -> {
                                tv_connect_tip.text = "等待检测"
                                tv_bluetooth_state.text = "已连接"
                                tv_bluetooth_state.setTextColor(Color.parseColor("#33B7F5"))
                                var drawableLeft = resources.getDrawable(R.mipmap.bluetooth_connect)
                                tv_bluetooth_state.setCompoundDrawablesWithIntrinsicBounds(drawableLeft,null, null,null)
                                tv_bluetooth_state.setCompoundDrawablePadding(5)
                            }
                        }
                        // A search state from the controller shows the page as disconnected and
                        // asks the user to switch the meter on and bring it close.
                        BleStateCodeOrder.CS_BLE_SEARCH -> {
                            tv_connect_tip.text = "请开启设备，并将设备靠近手机"
                            tv_bluetooth_state.text = "未连接"
                            tv_bluetooth_state.setTextColor(Color.parseColor("#FF9041"))
                            var drawableLeft = resources.getDrawable(R.mipmap.bluetooth_disconnect)
                            tv_bluetooth_state.setCompoundDrawablesWithIntrinsicBounds(drawableLeft,null, null,null)
                            tv_bluetooth_state.setCompoundDrawablePadding(5)
                        }
                    }
                }
            }

            // The date fields sent by the meter are not used; each reading is stamped with the
            // phone's clock at minute precision. The sequence value decides the strip type and
            // what is done with the reading.
            override fun onReceive(year: Int, month: Int, day: Int, hour: Int, minute: Int, secound: Int, variable: Double, sequence: Int) {
                when (sequence) {
                    0x51->{
                        // Later 0x51 readings are dropped until the next onResume clears the flag.
                        if(data_51){
                            return
                        }
                        data_51 = true
                        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
                        val currentDate = sdf.format(Date())

                        //尿酸试纸：提示后自动跳转到尿酸测量页面
                        runOnUiThread {
                            if (commonJumpDialog == null) {
                                commonJumpDialog = Dialog(this@ThreeInOneCholesterolActivity, R.style.Dialog)
                                commonJumpDialog?.setContentView(R.layout.three_in_one_common_jump_dialog)
                            }
                            // The dialog may already be built, but nothing is shown if the page is
                            // closing.
                            if (isFinishing) {
                                return@runOnUiThread
                            }
                            commonJumpDialog?.findViewById<TextView>(R.id.tv_jump_tip)?.text = Html.fromHtml("您插入的试纸为<strong><font color='#3ECB74'>尿酸</font></strong>试纸， \n即将自动跳转到尿酸测量页面…")
                            commonJumpDialog?.show()
                            // Created inside runOnUiThread, so the delayed block runs on the main
                            // looper about 2000 ms after the dialog appears.
                            Handler().postDelayed({
                                // Skips the forward when the page was closed during the delay.
                                if (isFinishing || isDestroyed) return@postDelayed
                                commonJumpDialog?.cancel()

                                // toInt truncates the reading, so 412.7 is sent as 412.
                                val uaData = UAEntity("NS-1", "2", variable.toInt(), "1", currentDate, deviceId)
                                // Reuses this activity's own intent, so any extras it already
                                // holds travel along with the uric acid data.
                                intent.setClass(this@ThreeInOneCholesterolActivity, ThreeInOneUricAcidActivity()::class.java)
                                intent.putExtra("three_in_one_ua_data", uaData)
                                startActivity(intent)
                            }, 2000)
                        }
                    }
                    0x41->{
                        // Later 0x41 readings are dropped until the next onResume clears the flag.
                        if(data_41){
                            return
                        }
                        data_41 = true
                        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
                        val currentDate = sdf.format(Date())
                        runOnUiThread {
                            // The dialog and its layout are set up only on the first blood sugar
                            // strip. The click listeners are set again for every strip so they
                            // carry its reading, then the tip text is updated and it is shown.
                            if (jumpBloodSugarDialog == null) {
                                jumpBloodSugarDialog = Dialog(this@ThreeInOneCholesterolActivity, R.style.Dialog)
                                jumpBloodSugarDialog?.setContentView(R.layout.three_in_one_jump_blood_sugar_dialog)
                            }
                                // The two options build the same BGEntity except for the third
                                // argument and the mode extra. The reading is passed through
                                // roundDouble with 1, against 2 for cholesterol.
                                jumpBloodSugarDialog?.findViewById<TextView>(R.id.tv_measure_mode_1)?.setOnClickListener {
                                    var bgData = BGEntity("XT-1","2","2",CommonUtils.roundDouble(variable, 1),"1",currentDate,deviceId)
                                    jumpBloodSugarDialog?.cancel()
                                    intent.putExtra("three_in_one_blood_sugar_mode","three_in_one_blood_sugar_mode_1")
                                    intent.putExtra("three_in_one_bg_data",bgData)
                                    intent.setClass(this@ThreeInOneCholesterolActivity, ThreeInOneBloodSugarActivity()::class.java)
                                    startActivity(intent)
                                }
                                jumpBloodSugarDialog?.findViewById<TextView>(R.id.tv_measure_mode_2)?.setOnClickListener {
                                    var bgData = BGEntity("XT-1","2","9",CommonUtils.roundDouble(variable, 1),"1",currentDate,deviceId)
                                    jumpBloodSugarDialog?.cancel()
                                    intent.putExtra("three_in_one_blood_sugar_mode","three_in_one_blood_sugar_mode_2")
                                    intent.setClass(this@ThreeInOneCholesterolActivity, ThreeInOneBloodSugarActivity()::class.java)
                                    intent.putExtra("three_in_one_bg_data",bgData)
                                    startActivity(intent)
                                }
                                // Closing the dialog closes the whole page, not only the dialog.
                                jumpBloodSugarDialog?.findViewById<ImageView>(R.id.close)?.setOnClickListener {
                                    finish()
                                }
                            // The listeners are set before this check, but the dialog is not shown
                            // on a finishing page.
                            if (isFinishing) {
                                return@runOnUiThread
                            }
                            jumpBloodSugarDialog?.findViewById<TextView>(R.id.tv_jump_tip)?.text = Html.fromHtml("您插入的试纸为<strong><font color='#33B7F5'>血糖</font></strong>试纸， \n请选择测量时间")
                            jumpBloodSugarDialog?.show()
                        }
                    }
                    0x61-> {
                        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
                        var currentDate = sdf.format(Date())
                        // Drops a second reading in the same minute: a reading at 10:15:05 is
                        // stored with "…10:15", so one at 10:15:40 matches and is skipped, while
                        // one at 10:16:02 is uploaded.
                        if(cData != null && cData?.createTime != null && cData?.createTime.equals(currentDate)){
                            return
                        }
                        // cData is replaced before the upload, so the same-minute check applies to
                        // the next reading even if this upload fails.
                        cData = CEntity("DGC-1","2",CommonUtils.roundDouble(variable, 2),"1",currentDate,deviceId)
                        baijieAddC(cData)
                    }
                }
            }
        })
        bgBleClient?.connect(mac)
    }

    /**
     * Uploads one cholesterol value. The timestamp is the upload time with seconds, not the
     * entity's createTime. A null entity gives the text "null" as the value, because a null
     * receiver's toString returns "null".
     */
    fun baijieAddC(entity: CEntity?){
        val timeNow: String = TimeUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss")
        val stringBuilder = StringBuilder()
        val cValue = stringBuilder.append(entity?.value.toString()).toString()
        // The value is sent under the "cholesterol" attribute with the "3n1" source, and the
        // scenario below uses the same pair.
        val attributeValue = AttributeValue("cholesterol", timeNow, "3n1", cValue)
        val scenMap = ScenMap("cholesterol", "cholesterol-3n1")
        val valueList = ArrayList<AttributeValue>()
        valueList.add(attributeValue)
        val uploadHealthBody = UploadHealthBody(valueList, scenMap)
        HealthDataManager.getService().addAttributeValuesBatch(uploadHealthBody)
                .compose(RxLifecycleUtils.bindLifecycle(this))
                .subscribe(object : DefaultObserver<BasicResponse<UploadResponse>>() {


                    // Only onSuccess is overridden, so the spinner keeps running when the upload
                    // fails. The result description is shown only when the response carries data.
                    override fun onSuccess(value: BasicResponse<UploadResponse>?) {


                        if (value?.data != null) {
                            tv_cdata_result_content.text = value?.data?.description
                        }
                        // Posts a refresh event for other pages that show data before this page
                        // updates its own views.
                        EventBusUtils.post(Event<Any>("event_refresh_datamanage_other"))
                        stopAnimation()
                        getNewestBGData()
                    }
                })

    }

    /**
     * Fetches the newest server value for the "cholesterol" attribute from the "3n1" source and
     * shows its value, time and status badge.
     */
    private fun getNewestBGData() {
        HealthDataManager.getService().getNewestAttributeValue("cholesterol", "3n1")
                .compose(RxLifecycleUtils.bindLifecycle(this))
                .subscribe(object : DefaultObserver<BasicResponse<HealthDataEntity>>() {
                    override fun onSuccess(value: BasicResponse<HealthDataEntity>?) {
                        if (value != null && value.data != null) {
                            // A missing value or time is shown as "--" instead of being left
                            // empty.
                            tv_cdata_value.text = value.getData().value ?: "--"
                            tv_cdata_date.text = value.getData().inputTime ?: "--"
                            // Status "4", "0" and "1" map to low, normal and high, as on the cholesterol tab and
                            // result screen. Any other value leaves the badge as it was.
                            when(value.getData().status){
                                "4" -> {
                                    tv_cdata_status.text = "偏低"
                                    tv_cdata_status.visibility = View.VISIBLE
                                    tv_cdata_status.setBackgroundResource(R.drawable.three_low_small_bg)
                                }
                                "0" -> {
                                    tv_cdata_status.text = "正常"
                                    tv_cdata_status.visibility = View.VISIBLE
                                    tv_cdata_status.setBackgroundResource(R.drawable.three_normal_small_bg)
                                }
                                "1" -> {
                                    tv_cdata_status.text = "偏高"
                                    tv_cdata_status.visibility = View.VISIBLE
                                    tv_cdata_status.setBackgroundResource(R.drawable.three_high_small_bg)
                                }
                            }
                        }else{
                            // With no data the fields show "--" and the status badge is hidden.
                            tv_cdata_value.text = "--"
                            tv_cdata_date.text = "--"
                            tv_cdata_status.visibility = View.GONE
                        }
                    }

                })
    }

    override fun onDestroy() {
        // Removed before super.onDestroy so that a retry still pending cannot restart scanning
        // after the page is gone.
        tv_connect_tip.removeCallbacks(retrySearch)
        super.onDestroy()
        // Stops any scan still running when the page is destroyed, including one restarted by the
        // connect-error retry, and closes the meter's link.
        bleScanning?.stopScan()
        bgBleClient?.reset3(true)
    }

    /**
     * Set in onReceive on the first blood sugar (0x41) and uric acid (0x51) reading, and cleared
     * in onResume.
     */
    var data_41 = false
    var data_51 = false

}
