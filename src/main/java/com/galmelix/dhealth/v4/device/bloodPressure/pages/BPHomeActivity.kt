/*
 * Drives a blood-pressure screen that finds, connects to and reads one of three kinds of Bluetooth
 * cuff, then uploads each reading under a scene the user picks. Every onResume rebuilds the
 * listeners, reloads the saved device number from preferences and calls updatePageState. That
 * routes through executeMeasure to maiboboLogic, ixdadexLogic or bioLogic; each of those drops the
 * other two SDK handles and calls doLogic to start a scan. With no saved device the scans chain
 * through the Handler: bio first, then maibobo, then ixdadex. SDK callbacks report progress
 * through updateState, whose stored mState steers clickAction. Finished readings go through a
 * scene dialog to an upload that caches "systolic/diastolic" for the next start.
 */
package com.galmelix.dhealth.v4.device.bloodPressure.pages

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group

import com.vellanor.common.utils.EventBusUtils
import com.vellanor.common.utils.RxLifecycleUtils
import com.vellanor.common.utils.SpUtils
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.tbruyelle.rxpermissions2.RxPermissions

import com.galmelix.dhealth.R
import com.galmelix.dhealth.ViewIds
import com.galmelix.dhealth.network.api.HealthDataManager
import com.galmelix.dhealth.utils.AppUtils
import com.galmelix.dhealth.utils.ActivityUtils
import com.galmelix.dhealth.utils.CommonUtils
import com.galmelix.dhealth.utils.DeviceStatusUtils
import com.galmelix.dhealth.utils.LogUtils
import com.galmelix.dhealth.utils.PrefsUtils
import com.galmelix.dhealth.utils.TimeUtils
import com.galmelix.dhealth.v4.device.bloodPressure.BioCallback
import com.galmelix.dhealth.v4.device.bloodPressure.BioDeviceInfo
import com.galmelix.dhealth.v4.device.bloodPressure.CommonPopupWindow
import com.galmelix.dhealth.v4.device.bloodPressure.IBleScanListener
import com.galmelix.dhealth.v4.device.bloodPressure.ble.bioland.BioBleHelper
import com.galmelix.dhealth.v4.device.bloodPressure.ble.iknetbluetoothlibrary.BluetoothManager
import com.galmelix.dhealth.v4.device.bloodPressure.ble.iknetbluetoothlibrary.MeasurementResult
import com.galmelix.dhealth.v4.device.bloodPressure.ble.ixdadex.BleUtil
import com.galmelix.dhealth.v4.device.bloodPressure.ble.ixdadex.IIxdadexBleScanListener
import com.galmelix.dhealth.v4.device.bloodPressure.ble.ixdadex.IxdadexBleManager
import com.galmelix.dhealth.v4.device.bloodPressure.dialog.DeviceAddDialog
import com.galmelix.dhealth.v4.device.bloodPressure.dialog.DeviceConnectDialog
import com.galmelix.dhealth.v4.device.bloodPressure.entity.BioResult
import com.galmelix.dhealth.v4.device.bloodPressure.entity.MeasureData
import com.galmelix.dhealth.v4.device.bloodPressure.entity.UploadBloodPressureBody
import com.galmelix.dhealth.v4.device.bloodPressure.event.BoeEventCallback
import com.galmelix.dhealth.v4.device.bloodPressure.event.DeviceChangeEvent
import com.galmelix.dhealth.v4.device.bloodPressure.event.EventEmitter
import com.galmelix.dhealth.v4.device.bloodPressure.event.MessageEvent
import com.galmelix.dhealth.v4.entity.AttributeValue
import com.galmelix.dhealth.v4.entity.ScenMap
import com.galmelix.dhealth.v4.entity.UploadHealthBody
import com.galmelix.dhealth.v4.entity.UploadResponse
import com.galmelix.dhealth.v4.extension.singleClick
import com.contrarywind.view.WheelView
import com.vellanor.common.base.BaseActivity
import com.vellanor.common.bean.Event
import com.vellanor.common.net.common.BasicResponse
import com.vellanor.common.net.common.DefaultObserver

import java.util.ArrayList
import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements CommonPopupWindow.ViewInterface so the help and sync popups it builds call back into
 * getChildView. Most methods branch on two values: the device number (0 to 3) and mState.
 * bioLogic, maiboboLogic and ixdadexLogic each set the other two driver fields to null before
 * scanning, so after any of them only its own driver field is set.
 */
class BPHomeActivity : BaseActivity(), CommonPopupWindow.ViewInterface {
    /**
     * The runtime class name, used as the tag for the tagged info logs.
     */
    val TAG = this.javaClass.name
    /**
     * The last value passed to updateState, or 3 when updatePageState sets it directly without
     * painting; clickAction reads it to decide what a tap on the action area does.
     */
    private var mState = 0

    /**
     * Rebuilt on every initComponent and subscribed to "ACTION_DEVICE_CHANGED"; onDestroy
     * unregisters whichever instance is current.
     */
    private var mBPEventCallback: BoeEventCallback<*>? = null
    private var mFamilyEventCallback: BoeEventCallback<*>? = null

    //设备标识，0：无设备；1：麦博博；2：电子血压计；3：臂式血压计
    private var mDeviceNumber = 0

    /**
     * Driver for device 3. bioLogic creates it together with its callbacks; maiboboLogic,
     * ixdadexLogic and updateDeviceUI set it to null when another device takes over.
     */
    private var bioHelper: BioBleHelper? = null

    /**
     * Driver for device 1, taken from BluetoothManager.getInstance in maiboboLogic; doLogic passes
     * mbbListener to its startBTAffair.
     */
    private var mbbBle: BluetoothManager? = null
    private var mbbListener: BluetoothManager.OnBTMeasureListener? = null //麦博博监听

    /**
     * Created once in initComponent. It carries the delayed messages that move the search from one
     * device type to the next, stop the device-1 search, rescan device 2 and hide the device-name
     * label; onDestroy clears its queue.
     */
    private var mHandler: Handler? = null



    /**
     * One slot shared by the add dialog, the connect dialogs and both scene dialogs.
     * showSceneDialog and showBioSceneDialog build a new dialog only when the slot is null and
     * otherwise show whatever it holds. initData (for a saved device) and afterConnected clear it,
     * which lets the scene dialog be built.
     */
    private var dialog: Dialog? = null
    /**
     * Holds the help or sync popup being shown; the connection callbacks dismiss it and set it to
     * null when a device connects.
     */
    private var popupWindow: CommonPopupWindow? = null
    /**
     * Picks which image getChildView puts in the popup; it is set to one of the POP_WINDOW_STATE
     * constants before each popup is built.
     */
    private var popWindowState = 0

    //血压计SDK
    var ixdadexBle: IxdadexBleManager? = null

    ///麦博博参数
    private var memberId: Long = 0
    private var userId: String? = null
    /**
     * MAC address reported by the device-2 scan while no device is saved; here it is only written
     * to the log.
     */
    private var bdaNumber: String? = null
    private var url: String?= null

    //用户选择时间
    private var bpsStatus = ""
    /**
     * bpsStatus and bpdStatus hold the attribute codes picked in a scene dialog, taken from
     * bpsArrays and bpdArrays at the same wheel index. They stay empty until the first pick and
     * then keep the last one.
     */
    private var bpdStatus = ""
    /**
     * Latest device-3 result, set in onMeasureResult and read when the bio scene dialog's complete
     * button is tapped, so a reused dialog uploads the newest result.
     */
    var bioResult = BioResult()


    private var canUpload = true
    private var isFindIxdadex = false

    /**
     * Readings from the device-2 sync and from saveData. A sync replaces the list and saveData
     * appends to it; both the display and the upload read index 0.
     */
    private val arrayListBloodDataIxdadex: ArrayList<MeasureData> = ArrayList<MeasureData>()

    /**
     * Scene labels for the wheel, filled by initData. Their order must match bpsArrays and
     * bpdArrays, since one wheel index picks from all three lists.
     */
    private val listHeight = ArrayList<String>()

    override fun getLayoutId(): Int {
        return R.layout.activity_bp_home
    }

    /**
     * Runs on every return to the screen, so each step must tolerate repeats. initComponent
     * replaces the receiver and the event callback, initData reloads the saved device number, and
     * setBluetooth asks for Bluetooth if it is off. updatePageState then reads the device number
     * again and starts a scan.
     */
    override fun onResume() {
        super.onResume()
        //1血压计页面状态确定
        initComponent()
        //2首先显示数据
        initData()
        //3权限设置及蓝牙checkout
        setBluetooth()

        updatePageState()
    }

    /**
     * Receives MessageEvent posts on the main thread; only "measureFail" is handled, and it moves
     * the screen to state 10.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun synDeviceState(messageEvent: MessageEvent) {
        val message = messageEvent.message
        if (message == "measureFail") {
            updateState(10)
        }
    }

    /**
     * Called with the popup's inflated view. The image depends on popWindowState at that moment,
     * and any other value leaves the layout's own image. The close button only dismisses, so
     * popupWindow still points at the closed popup.
     */
    override fun getChildView(view: View, layoutResId: Int) {

        val ivSkipPop: ImageView = view.findViewById(R.id.iv_skip_pop)
        when (popWindowState) {
            POP_WINDOW_STATE_IXDADEX_DATA -> {
                ivSkipPop.setImageResource(R.mipmap.icon_ixdadex_sydata)
            }
            POP_WINDOW_STATE_HELP_MAIBOBO -> {
                ivSkipPop.setImageResource(R.mipmap.icon_maibobo_usehlep)
            }
            POP_WINDOW_STATE_HELP_IXDADEX -> {
                ivSkipPop.setImageResource(R.mipmap.icon_ixdadex_usehlep)
            }
            POP_WINDOW_STATE_HELP_BIOLAND -> {
                ivSkipPop.setImageResource(R.mipmap.icon_bioland_use_help)
            }
        }
        val ivShutDownPop: ImageView = view.findViewById(R.id.iv_shut_down_pop)
        ivShutDownPop.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (popupWindow != null) {
                    popupWindow?.dismiss()
                }
            }
        })

    }

    /**
     * Shows the cached reading, fills the scene labels and loads the saved device. BP_VALUE must
     * be two integers joined by "/", as the upload success handlers write it; a value without "/"
     * or with non-digits makes split or toInt throw here. For "128/84", dataType gives "2":
     * neither value is under the low limits, they are not both under 120/80, and they are not at
     * or over 135/85.
     */
    private fun initData() {

        //数据loading
        val bpValue = SpUtils.get(BP_VALUE, "").toString()
        findViewById<TextView>(ViewIds.tv_blood_pressure).text = if (bpValue.isEmpty()) "- -" else bpValue
        if (!TextUtils.isEmpty(bpValue)) {
            val split = bpValue.split("/")
            changeDataBackground(
                dataType(
                    split[0].toInt(),
                    split[1].toInt()
                )
            )
        }
        // Heart rate and time come from the launching intent. A missing "heart" extra sets null
        // text, which TextView shows as empty; a missing or empty "time" shows the placeholder
        // instead of being reformatted.
        findViewById<TextView>(ViewIds.tv_heart_rate).text = intent.getStringExtra("heart")
        findViewById<TextView>(ViewIds.tv_time).text = if(intent.getStringExtra("time").isNullOrEmpty()) "--年--月--日 --:--" else CommonUtils.reformatDate(
            intent.getStringExtra("time"),
            "yyyy-MM-dd HH:mm"
        )

        // Cleared first because initData runs on every onResume; without it the wheel would gain
        // five more labels each time.
        listHeight.clear()
        listHeight.add("服药前")
        listHeight.add("服药后")
        listHeight.add("早晨")
        listHeight.add("中午")
        listHeight.add("晚上")

        // connectWindowState is reset here so that a connect dialog from before the pause no
        // longer sends a later connection through afterConnected.
        mDeviceNumber = PrefsUtils.getInt(this, "deviceNumber", 0)
        LogUtils.logError("initData, deviceNumber:$mDeviceNumber")
        connectWindowState = 0
        // initComponent ran first and may have shown the add dialog based on the previous
        // mDeviceNumber (0 on the first resume); when a device is saved, that dialog is dismissed
        // here.
        if (mDeviceNumber != 0) {
            dialog?.dismiss()
            dialog = null
        }

    }

    @SuppressLint("HandlerLeak")
    private fun initComponent() {

        // For device 2, TYPE_ADD stores device 2 and its add flag, closes any popup and runs
        // afterConnected(2). TYPE_REMOVE only reloads, and any other type stores device 2 and then
        // reloads. Events for other devices only reload through updatePageState.
        mBPEventCallback = object : BoeEventCallback<DeviceChangeEvent>() {
            override fun onEvent(event: DeviceChangeEvent) {
                LogUtils.logError("onEvent,event:" + event.eventString)
                if (event.deviceNumber == 2) {
                    if (event.type == DeviceChangeEvent.TYPE_ADD) {
                        LogUtils.logError("ixdadex connected, bdaNumber:$bdaNumber")
                        if (null != popupWindow) {
                            popupWindow!!.dismiss()
                            popupWindow = null
                        }
                        PrefsUtils.putInt2(this@BPHomeActivity, "deviceNumber", 2)
                        PrefsUtils.putBoolean2(this@BPHomeActivity, "isAddIxdadex", true)
                        afterConnected(2)
                    } else if (event.type == DeviceChangeEvent.TYPE_REMOVE) {
                        updatePageState()
                    } else {
                        PrefsUtils.putInt2(this@BPHomeActivity, "deviceNumber", 2)
                        updatePageState()
                    }
                } else {
                    updatePageState()
                }
            }
        }

        // initComponent runs on every onResume, so the previous receiver is unregistered before
        // the new one is registered at the end of this method; otherwise each resume would leave
        // one more live receiver.
        mBleReceiver?.let { unregisterReceiver(it) }
        mBleReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val action = intent.action
                // Bluetooth turning off paints state 1. Turning on paints state 2 and restarts the
                // scan for the current device, which also covers the enable request made in
                // setBluetooth.
                if (BluetoothAdapter.ACTION_STATE_CHANGED == action) {
                    val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)
                    LogUtils.logError("on ble state changed:$state")
                    if (state == BluetoothAdapter.STATE_OFF) {
                        updateState(1)
                    } else if (state == BluetoothAdapter.STATE_ON) {
                        updateState(2)
                        executeMeasure(mDeviceNumber)
                    }
                }
            }
        }

        // Built only once, so queued messages survive resumes. The first two messages continue the
        // search with the next device type after a scan finds nothing; the others hide the name
        // label, stop the device-1 search and rescan device 2.
        if (mHandler == null) mHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    MSG_PULSE_WAVE_SCAN_NOT_FOUND -> ixdadexLogic()
                    MSG_BIO_SCAN_NOT_FOUND -> {
                        maiboboLogic()
                    }
                    MSG_DEVICE_CONNECTED -> {
                        findViewById<TextView>(ViewIds.tv_device_name).setVisibility(View.GONE)
                    }
                    MSG_CANCEL_MAIBOBO_SCAN -> {
                        mbbBle?.stopDiscovery()
                    }
                    MSG_RECONNECT_IXDADEX -> {
                        ixdadexBle?.startScan()
                    }
                    else -> {
                    }
                }
            }
        }

        val intentFilter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        registerReceiver(mBleReceiver, intentFilter)

        // The isRegistered check keeps a repeated onResume from registering twice, which EventBus
        // rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        EventEmitter.subscribe("ACTION_DEVICE_CHANGED", mBPEventCallback)
        // mDeviceNumber here still holds the value from the previous updatePageState, because
        // initData reloads it only after this method returns.
        if (mDeviceNumber == 0) {
            dialog?.dismiss()
            initViewFirstEnter(0)
        }

    }

    /**
     * Reloads the saved device and restarts discovery. Devices 0 and 3 both go to the bio scan, so
     * a first run starts with bio and the Handler chain moves on to the other two. mState is set
     * to 3 without painting; for device 1 the screen is painted as state 3 only if mState is still
     * 3 after executeMeasure returns.
     */
    private fun updatePageState() {
        isFindIxdadex = false
        mDeviceNumber = PrefsUtils.getInt(this, "deviceNumber", 0)
        mState = 3
        LogUtils.logInfoTagged(TAG, "updatePageState, deviceNumber:$mDeviceNumber")
        updateDeviceUI()

        when(mDeviceNumber){
            0,3->{
                executeMeasure(3)
            }
            else->{
                executeMeasure(mDeviceNumber)

            }
        }

        if (mState == 3 && mDeviceNumber == 1) {
            updateState(3)
        }
    }

    /**
     * Shows the control group for the current device, and device 0 hides all of them. Devices 1
     * and 3 share the device group and the action area. Device 2 shows its own group, hides the
     * action area, and also stops and drops the device-1 and device-3 drivers.
     */
    private fun updateDeviceUI() {
        if (mDeviceNumber == 0) {
            findViewById<TextView>(ViewIds.tv_device_name).visibility = View.GONE
            findViewById<Group>(ViewIds.group_ixdadex).visibility = View.GONE
            findViewById<Group>(ViewIds.group_device).visibility = View.GONE
            findViewById<ConstraintLayout>(ViewIds.cl_action).visibility = View.GONE
            findViewById<TextView>(ViewIds.tv_device_buy).visibility = View.GONE
        }
        if (mDeviceNumber == 1 || mDeviceNumber == 3) {//麦博博、臂式血压计
            findViewById<Group>(ViewIds.group_ixdadex).visibility = View.GONE
            findViewById<Group>(ViewIds.group_device).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.tv_device_buy).visibility = View.GONE

            findViewById<ConstraintLayout>(ViewIds.cl_action).visibility = View.VISIBLE
        } else if (mDeviceNumber == 2) {//ixdadex
            if (mbbBle != null) {
                mbbBle!!.stopBTAffair()
                mbbBle = null
            }

            if (bioHelper != null) {
                bioHelper!!.release()
                bioHelper = null
            }
            findViewById<Group>(ViewIds.group_ixdadex).visibility = View.VISIBLE
            findViewById<Group>(ViewIds.group_device).visibility = View.GONE
            findViewById<ConstraintLayout>(ViewIds.cl_action).visibility = View.GONE
            findViewById<TextView>(ViewIds.tv_device_buy).visibility = View.GONE
        }
    }

    /**
     * Type 0 shows the add dialog. Types 1 to 3 show the connect dialog for that device and record
     * the type in connectWindowState, which the connect callbacks compare with their own device
     * number. The dialog field is overwritten without dismissing the old one, and any other type
     * just shows the current dialog again.
     */
    internal fun initViewFirstEnter(type: Int) {
        LogUtils.logInfoTagged(TAG, "initViewFirstEnter, state:$type")
        if (type == 0) dialog = DeviceAddDialog(this )
        else if (type == 1) {
            connectWindowState = 1
            initConnectDialogCallback()
            dialog = DeviceConnectDialog(this, 1, mConnectDialogCallback)
        }else if (type == 2) {
            connectWindowState = 2
            initConnectDialogCallback()
            dialog = DeviceConnectDialog(this, 2, mConnectDialogCallback)
        }else if (type == 3) {
            connectWindowState = 3
            initConnectDialogCallback()
            dialog = DeviceConnectDialog(this, 3, mConnectDialogCallback)
        }
        dialog?.show()
    }


    /**
     * 0 when no connect dialog is pending, otherwise the device number of the last connect dialog
     * shown. The device-1 and device-3 onConnected callbacks call afterConnected only on a match;
     * otherwise they just paint state 6.
     */
    private var connectWindowState = 0
    private var mConnectDialogCallback: DeviceConnectDialog.DeviceConnectCallback? = null

    /**
     * Built once and shared by every connect dialog. Device 2 opens BindIxdadexActivity. Devices 1
     * and 3 ask their current driver to connect, so a tap does nothing when that driver is null.
     */
    private fun initConnectDialogCallback() {
        if (null == mConnectDialogCallback) {
            mConnectDialogCallback = object : DeviceConnectDialog.DeviceConnectCallback {
                override fun onConnectClick(deviceNumber: Int) {
                    LogUtils.logInfoTagged(
                        TAG,
                        "onConnectDialog connect click, device:$deviceNumber"
                    )
                    if (deviceNumber == 2) {//ixdadex
                        ActivityUtils.startActivity(
                            this@BPHomeActivity,
                            BindIxdadexActivity::class.java
                        )
                    } else if (deviceNumber == 1) {
                        mbbBle?.connectToBT()
                    } else if (deviceNumber == 3) {
                        bioHelper?.connect(true)
                    }
                }
            }
        }
    }

    /**
     * Switches the screen to the newly connected device: it updates the groups, sets the help
     * image and the name label, and shows the help popup. MSG_DEVICE_CONNECTED then hides the
     * label after 3000 ms. Devices 1 and 3 also paint state 6, while device 2 leaves mState
     * unchanged. connectWindowState is reset so that later reconnects only repaint.
     */
    private fun afterConnected(type: Int) {
        mDeviceNumber = type
        // As initData does for a saved device: the connect dialog is dropped, so the scene dialog
        // can be built for the first reading.
        dialog?.dismiss()
        dialog = null
        updateDeviceUI()
        if (mDeviceNumber == 1) {
            // Set before the popup is built because getChildView reads it to choose the image;
            // device 3 uses the same popup method and differs only by this state.
            popWindowState = POP_WINDOW_STATE_HELP_MAIBOBO
            findViewById<TextView>(ViewIds.tv_device_name).setText("您现在使用的是脉搏波血压计")
            updateState(6)
            showPopWindowMaiboboUseHelp()
        }else if (mDeviceNumber == 3) {
            popWindowState = POP_WINDOW_STATE_HELP_BIOLAND
            findViewById<TextView>(ViewIds.tv_device_name).setText("您现在使用的是云禾臂式血压计")
            updateState(6)
            showPopWindowMaiboboUseHelp()
        } else {
            popWindowState = POP_WINDOW_STATE_HELP_IXDADEX
            findViewById<TextView>(ViewIds.tv_device_name).setText("您现在使用的是欧姆龙血压计")
            showPopWindowIxdadexUseHelp()
        }
        findViewById<TextView>(ViewIds.tv_device_name).setVisibility(View.VISIBLE)
        mHandler?.sendEmptyMessageDelayed(MSG_DEVICE_CONNECTED, 3000)
        connectWindowState = 0
    }

    @SuppressLint("SetJavaScriptEnabled", "ClickableViewAccessibility")
    override fun initView() {
        // Sets up the static controls. The settings button opens device management and finishes
        // this screen. The sync button, shown only in the device-2 group, opens the data popup.
        AppUtils.resetStatusBar(this)

        findViewById<ImageView>(ViewIds.iv_back).singleClick {
            finish()
        }

        findViewById<TextView>(ViewIds.tv_setting).singleClick {
            ActivityUtils.startActivity(
                this@BPHomeActivity,
                BPDeviceManagerActivity::class.java
            )
            finish()
        }
        findViewById<ConstraintLayout>(ViewIds.cl_action).singleClick {
            clickAction()
        }
        findViewById<TextView>(ViewIds.tv_device_buy).singleClick({
            LogUtils.logError("buy device")
        })

        findViewById<TextView>(ViewIds.tv_sync).singleClick {
            popWindowState = POP_WINDOW_STATE_IXDADEX_DATA
            showPopWindowSynchronousData()
        }
    }

    /**
     * Acts only for devices 1 and 3, by mState. 4 or 7 retries the search. 6 starts a measurement
     * and moves to 9. 9 stops it (device 1 only) and returns to 6. 10 rescans for device 3 or
     * measures again on device 1. Any other state ignores the tap; for example, a tap during state
     * 5 (connecting) does nothing.
     */
    internal fun clickAction() {
        if (mDeviceNumber == 1||mDeviceNumber == 3) {
            if (mState == 4 || mState == 7) {
                updateState(3)
                if (mDeviceNumber == 1) {//脉搏波
                    maiboboLogic()
                } else if (mDeviceNumber == 3) {//bio
                    bioLogic()
                }
            } else if (mState == 6) {//连接
                if (mDeviceNumber == 1) mbbBle?.startMeasure()
                else {//bio
                    LogUtils.logError("bio startMeasure")
                    bioHelper?.startMeasure()
                }
                updateState(9)
            } else if (mState == 9) {//取消测量
                if (mDeviceNumber == 1) {
                    mbbBle?.stopMeasure()
                    updateState(6)
                }
            } else if (mState == 10) {
                if (mDeviceNumber == 3) {
                    bioLogic()
                } else {
                    mbbBle?.startMeasure()
                    updateState(9)
                }
            }
        }
    }

    //状态：1蓝牙已关闭 2、3搜索中 4搜索失败 5连接中 6已连接 7连接失败 8电量低 9测量中 10测量失败 11同步中 12已同步
    fun updateState(state: Int) {
        // Repaints the action area, device image and texts only for devices 1 and 3; for 0 and 2
        // it only records the state. States 4, 6, 7, 10 and 12, and 9 on device 1, mark the action
        // area selected. 4 and 7 change the button text to search again, and 9 on device 1 changes
        // it to stop. Unlisted values paint nothing.
        LogUtils.logError("updateState, state:$state")
        if (mDeviceNumber == 1||mDeviceNumber == 3) {
            when (state) {
                1 -> {
                    findViewById<ConstraintLayout>(ViewIds.cl_action).isSelected = false
                    if (mDeviceNumber == 1) findViewById<ImageView>(ViewIds.iv_device)
                        .setImageResource(R.mipmap.ic_bp_device_mbb)
                    else findViewById<ImageView>(ViewIds.iv_device).setImageResource(R.mipmap.ic_bp_device_bio)
                    findViewById<TextView>(ViewIds.tv_action).setText("点击测量")
                    findViewById<TextView>(ViewIds.tv_device_state).setText("蓝牙已关闭")
                }
                3 -> {
                    findViewById<ConstraintLayout>(ViewIds.cl_action).isSelected = false
                    if (mDeviceNumber == 1) findViewById<ImageView>(ViewIds.iv_device)
                        .setImageResource(R.mipmap.ic_bp_device_mbb)
                    else findViewById<ImageView>(ViewIds.iv_device).setImageResource(R.mipmap.ic_bp_device_bio)
                    findViewById<TextView>(ViewIds.tv_action).setText("点击测量")
                    findViewById<TextView>(ViewIds.tv_device_state).setText("设备搜索中...")
                }

                2 -> {
                    findViewById<ConstraintLayout>(ViewIds.cl_action).isSelected = false
                    if (mDeviceNumber == 1) findViewById<ImageView>(ViewIds.iv_device)
                        .setImageResource(R.mipmap.ic_bp_device_mbb)
                    else findViewById<ImageView>(ViewIds.iv_device).setImageResource(R.mipmap.ic_bp_device_bio)
                    findViewById<TextView>(ViewIds.tv_action).setText("点击测量")
                    findViewById<TextView>(ViewIds.tv_device_state).setText("设备搜索中")
                }
                5 -> {
                    findViewById<ConstraintLayout>(ViewIds.cl_action).isSelected = false
                    if (mDeviceNumber == 1) findViewById<ImageView>(ViewIds.iv_device)
                        .setImageResource(R.mipmap.ic_bp_device_mbb)
                    else findViewById<ImageView>(ViewIds.iv_device).setImageResource(R.mipmap.ic_bp_device_bio)
                    findViewById<TextView>(ViewIds.tv_action).setText("点击测量")
                    findViewById<TextView>(ViewIds.tv_device_state).setText("设备连接中...")

                }
                4 -> {
                    findViewById<ConstraintLayout>(ViewIds.cl_action).isSelected = true
                    if (mDeviceNumber == 1) findViewById<ImageView>(ViewIds.iv_device)
                        .setImageResource(R.mipmap.ic_bp_device_mbb)
                    else findViewById<ImageView>(ViewIds.iv_device).setImageResource(R.mipmap.ic_bp_device_bio)
                    findViewById<TextView>(ViewIds.tv_action).setText("重新搜索")
                    findViewById<TextView>(ViewIds.tv_device_state).setText("搜索失败\n请确认血压计已开启并靠近手机")
                }
                7 -> {
                    findViewById<ConstraintLayout>(ViewIds.cl_action).isSelected = true
                    if (mDeviceNumber == 1) findViewById<ImageView>(ViewIds.iv_device)
                        .setImageResource(R.mipmap.ic_bp_device_mbb)
                    else findViewById<ImageView>(ViewIds.iv_device).setImageResource(R.mipmap.ic_bp_device_bio)
                    findViewById<TextView>(ViewIds.tv_action).setText("重新搜索")
                    findViewById<TextView>(ViewIds.tv_device_state).setText("连接失败\n请确认血压计已开启并靠近手机")
                }

                6 -> {
                    findViewById<ConstraintLayout>(ViewIds.cl_action).isSelected = true
                    if (mDeviceNumber == 1) findViewById<ImageView>(ViewIds.iv_device)
                        .setImageResource(R.mipmap.ic_bp_device_mbb)
                    else findViewById<ImageView>(ViewIds.iv_device).setImageResource(R.mipmap.ic_bp_device_bio)
                    findViewById<TextView>(ViewIds.tv_action).setText("点击测量")
                    findViewById<TextView>(ViewIds.tv_device_state).setText("已连接")
                }
                9 -> {
                    if (mDeviceNumber == 1) {
                        findViewById<ConstraintLayout>(ViewIds.cl_action).isSelected = true
                        findViewById<ImageView>(ViewIds.iv_device).setImageResource(R.mipmap.ic_bp_device_mbb)
                        findViewById<TextView>(ViewIds.tv_action).setText("中断测量")
                        findViewById<TextView>(ViewIds.tv_device_state).setText("测量中...")
                    } else {
                        findViewById<ConstraintLayout>(ViewIds.cl_action).isSelected = false
                        findViewById<ImageView>(ViewIds.iv_device).setImageResource(R.mipmap.ic_bp_device_bio)
                        findViewById<TextView>(ViewIds.tv_action).setText("点击测量")
                        findViewById<TextView>(ViewIds.tv_device_state).setText("测量中...")
                    }
                }
                10 -> {
                    findViewById<ConstraintLayout>(ViewIds.cl_action).isSelected = true
                    if (mDeviceNumber == 1) findViewById<ImageView>(ViewIds.iv_device)
                        .setImageResource(R.mipmap.ic_bp_device_mbb)
                    else findViewById<ImageView>(ViewIds.iv_device).setImageResource(R.mipmap.ic_bp_device_bio)
                    findViewById<TextView>(ViewIds.tv_action).setText("点击测量")
                    findViewById<TextView>(ViewIds.tv_device_state).setText("测量失败\n请确认是否正确佩戴袖带")
                }
                8 -> {
                    findViewById<ConstraintLayout>(ViewIds.cl_action).isSelected = false
                    if (mDeviceNumber == 1) findViewById<ImageView>(ViewIds.iv_device)
                        .setImageResource(R.mipmap.ic_bp_device_mbb)
                    else findViewById<ImageView>(ViewIds.iv_device).setImageResource(R.mipmap.ic_bp_device_bio)
                    findViewById<TextView>(ViewIds.tv_action).setText("点击测量")
                    findViewById<TextView>(ViewIds.tv_device_state).setText("血压计电量低，请充电")
                }
                11 -> {
                    findViewById<ConstraintLayout>(ViewIds.cl_action).isSelected = false
                    if (mDeviceNumber == 1) findViewById<ImageView>(ViewIds.iv_device)
                        .setImageResource(R.mipmap.ic_bp_device_mbb)
                    else findViewById<ImageView>(ViewIds.iv_device).setImageResource(R.mipmap.ic_bp_device_bio)
                    findViewById<TextView>(ViewIds.tv_action).setText("点击测量")
                    findViewById<TextView>(ViewIds.tv_device_state).setText("正在同步数据")
                }
                12 -> {
                    findViewById<ConstraintLayout>(ViewIds.cl_action).isSelected = true
                    if (mDeviceNumber == 1) findViewById<ImageView>(ViewIds.iv_device)
                        .setImageResource(R.mipmap.ic_bp_device_mbb)
                    else findViewById<ImageView>(ViewIds.iv_device).setImageResource(R.mipmap.ic_bp_device_bio)
                    findViewById<TextView>(ViewIds.tv_action).setText("点击测量")
                    findViewById<TextView>(ViewIds.tv_device_state).setText("数据已同步")
                }
            }
        }
        // Stored for every value after painting, so clickAction sees the state even when nothing
        // was painted.
        mState = state
    }

    /**
     * Maps a device number to its logic method, and any value other than 1 to 3 does nothing. For
     * device 2 the device-1 handle is set to null first; for device 3 that driver is also stopped.
     */
    fun executeMeasure(deviceNumberParam: Int) {
        LogUtils.logError("executeMeasure, param:$deviceNumberParam")
        when (deviceNumberParam) {
            1 -> {
                maiboboLogic()
            }
            2 -> {//ixdadex
                if (mbbBle != null) mbbBle = null
                ixdadexLogic()
            }
            3 -> {//bio
                if (mbbBle != null) {
                    mbbBle?.stopBTAffair()
                    mbbBle = null
                }
                bioLogic()

            }
        }
    }

    /**
     * Creates the device-2 manager once, stops the device-1 driver, cancels the device-3 scan and
     * drops that helper, then starts the device-2 scan through doLogic(2). The Handler also calls
     * it when the other scans have found nothing.
     */
    fun ixdadexLogic() {//ixdadex
        if (null == ixdadexBle) initIxdadexBle()
        if (mbbBle != null) {
            mbbBle!!.stopBTAffair()
            mbbBle = null
        }

        bioHelper?.cancelScan()
        bioHelper = null

        doLogic(2)
    }

    private fun initIxdadexBle()
    {
        // Scan start paints 3. A found device opens the connect dialog when nothing is saved, or
        // binds it (state 5) otherwise. When a scan stops, a saved device 2 rescans after 5000 ms;
        // any other device number reruns ixdadexLogic after 200 ms, so with no saved device the
        // device-2 scan repeats. Sync start paints 9 and failures paint 7. onBindEnd acts only
        // when no device is saved.
        if (null == ixdadexBle) ixdadexBle = IxdadexBleManager(this, object : IIxdadexBleScanListener {
            override fun onBleState(state: Int) {
                LogUtils.logError("onBleState, s:$state")
            }

            override fun onDataAbnormal(data: String?) {
                LogUtils.logError("onDataAbnormal")
            }

            override fun onScanStart() {
                LogUtils.logError("ixdadex onScanStart")
                updateState(3)
            }

            override fun onScanStop() {
                LogUtils.logError("ixdadex onScanStop")
                //如果配对了血压计欧姆龙，启动欧姆龙搜索
                if (mDeviceNumber == 2) {
                    mHandler?.sendEmptyMessageDelayed(MSG_RECONNECT_IXDADEX, 5000)
                } else mHandler?.sendEmptyMessageDelayed(MSG_PULSE_WAVE_SCAN_NOT_FOUND, 200)
            }

            override fun onDeviceFounded(mac: String?) {
                LogUtils.logError("ixdadex onDeviceFounded, deviceNumber:$mDeviceNumber, mac:$mac")
                if (mDeviceNumber == 0) {
                    if (null != dialog){
                        dialog?.dismiss()
                        dialog = null
                    }
                    bdaNumber = mac
                    initViewFirstEnter(2)
                } else {
                    updateState(5)
                    ixdadexBle?.bindMeasureDevice()
                }
            }

            override fun onBindStart() {
                LogUtils.logError("ixdadex onBindStart")
                updateState(3)
            }

            override fun onBindEnd(success: Boolean, message: String?) {
                LogUtils.logError("ixdadex onBindEnd, $message")
                if (mDeviceNumber == 0) {
                    if (success) {
                        initViewFirstEnter(2)
                        findViewById<TextView>(ViewIds.tv_device_name).setVisibility(View.VISIBLE)
                    } else {
                        updateState(7)
                    }
                }
            }

            override fun onSyncDataStart() {
                LogUtils.logError("ixdadex onSyncDataStart")
                updateState(9)
            }

            override fun onSyncDataEnd(success: Boolean, message: String?) {
                LogUtils.logError("ixdadex onSyncDataEnd")
                if (!success) {
                    updateState(7)
                }
            }

            // Null or empty data counts as a failed sync (state 7). New readings replace the kept
            // ones, and the text views show index 0, the first reading of this sync.
            // The scene dialog then asks for the scene to upload with.
            override fun onDiscoveredDataSuccess(data: List<MeasureData>?) {
                LogUtils.logError("ixdadex onDiscoveredDataSuccess, size:" + data?.size)
                if (!data.isNullOrEmpty()) {
                    //保存数据用来上传
                    arrayListBloodDataIxdadex.clear()
                    arrayListBloodDataIxdadex.addAll(data)
                    updateState(12)
                    runOnUiThread {
                        findViewById<TextView>(ViewIds.tv_blood_pressure).text =
                            arrayListBloodDataIxdadex[0].getBPS().toString() + "/" + arrayListBloodDataIxdadex[0].getBPD()
                        findViewById<TextView>(ViewIds.tv_heart_rate).text =
                            arrayListBloodDataIxdadex[0].getPulseRate().toString()
                    }
                    showSceneDialog(arrayListBloodDataIxdadex)
                } else {
                    updateState(7)
                }
            }

            override fun onDiscoveredDataError() {
                LogUtils.logError("ixdadex onDiscoveredDataError")
                updateState(7)
            }
        })
    }

    /**
     * Builds the scene dialog only when the dialog slot is null; otherwise it shows whatever the
     * slot holds. The only caller passes the activity's own list, so a reused dialog still uploads
     * that list's current contents. Cancel closes the whole screen. Complete takes codes at the
     * wheel index and uploads; index 2 gives "sbp-morning" and "dbp-morning".
     */
    internal fun showSceneDialog(arrayListBloodDataIxdadex: List<MeasureData>) {
        if (dialog == null) {
            dialog = Dialog(this, R.style.IxdadexDialog)
            dialog?.setCancelable(false)
            dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog?.setContentView(R.layout.dialog_scene)
            dialog?.getWindow()!!.setGravity(Gravity.BOTTOM)
            dialog?.getWindow()!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            wheelView = dialog!!.findViewById(R.id.set_wheel_view) as WheelView?//获取dialog中的控件
            wheelView?.adapter = ArrayWheelAdapter(listHeight)
            wheelView?.isCenterLabel(false)
            wheelView?.setCyclic(false)

            dialog?.findViewById<View>(R.id.layout_tv_cancel)?.singleClick {//点击取消键
                dialog!!.dismiss()
                finish()
            }
            dialog?.findViewById<TextView>(R.id.layout_tv_complete)?.setOnClickListener {
                //取当前选择的场景
                bpsStatus = bpsArrays[wheelView!!.currentItem]
                bpdStatus = bpdArrays[wheelView!!.currentItem]
                // Dismissed but not set to null, so the next showSceneDialog call shows this same
                // dialog with the listeners built here.
                if (dialog!!.isShowing) dialog!!.dismiss()
                uploadDataIxdadex(arrayListBloodDataIxdadex)
            }
        }
        dialog?.show()
    }

    /**
     * Appends one reading, parsed by BleUtil.getBloodData from the raw string. The device id is
     * the saved "bdaNumber" with its colons removed, so "AA:BB:CC" becomes "AABBCC", and a missing
     * id stays null. The views show index 0, so when the list already holds a synced reading, that
     * older reading stays on screen.
     */
    internal fun saveData(data: String) {

        var deviceId: String?
        deviceId = PrefsUtils.getString(this, "bdaNumber", null)
        if (!TextUtils.isEmpty(deviceId)) {
            deviceId = deviceId?.replace(":", "")
        }

        arrayListBloodDataIxdadex.add(
            BleUtil.getBloodData(
                data,
                deviceId
            )
        )
        LogUtils.logInfoTagged(TAG, "data===" + arrayListBloodDataIxdadex[0]?.getBPS())
        runOnUiThread {
            findViewById<TextView>(ViewIds.tv_blood_pressure).text =
                arrayListBloodDataIxdadex[0]?.getBPS().toString() + "/" + arrayListBloodDataIxdadex[0]?.getBPD()
            findViewById<TextView>(ViewIds.tv_heart_rate).text =
                arrayListBloodDataIxdadex[0]?.getPulseRate().toString()
        }
    }

    /**
     * Sends only the first reading, and an empty list sends nothing. The three attribute names are
     * the scene codes in bpsStatus and bpdStatus plus "heart", all stamped with the upload time;
     * the scene map carries the systolic code. On success "systolic/diastolic" is cached under
     * BP_VALUE (for example "128/84"), initData shows it on the next resume, and a refresh event
     * is posted.
     */
    fun uploadDataIxdadex(arrayListBloodDataIxdadex: List<MeasureData>) {
        LogUtils.logInfoTagged(TAG, "listData===" + arrayListBloodDataIxdadex.toString())
        if (arrayListBloodDataIxdadex.isNotEmpty()) {
            LogUtils.logError("uploadDataIxdadex")
            val bps = AttributeValue(
                bpsStatus,
                TimeUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"),
                "XYJ-IXDADEX",
                arrayListBloodDataIxdadex[0].getBPS().toString()
            )
            val bpd = AttributeValue(
                bpdStatus,
                TimeUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"),
                "XYJ-IXDADEX",
                arrayListBloodDataIxdadex[0].getBPD().toString()
            )
            val heart = AttributeValue(
                "heart",
                TimeUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"),
                "XYJ-IXDADEX",
                arrayListBloodDataIxdadex[0].getPulseRate().toString()
            )

            val scenMap = ScenMap(bpsStatus,"")

            val attributes: MutableList<AttributeValue> = mutableListOf()
            attributes.add(bps)
            attributes.add(bpd)
            attributes.add(heart)

            val body = UploadHealthBody(
                attributes,scenMap
            )

            HealthDataManager.getService().addAttributeValuesBatch(body)
                .compose(RxLifecycleUtils.bind(this@BPHomeActivity)).subscribe(object :
                    DefaultObserver<BasicResponse<UploadResponse?>>() {
                    override fun onSuccess(response: BasicResponse<UploadResponse?>) {
                        SpUtils.put(BP_VALUE, bps.value + "/" + bpd.value)
                        //刷新血压页面结果
                        EventBusUtils.post(Event<Any>("event_device_data_h5_torefresh"))
                    }
                })

        }
    }

    /**
     * Scan listener for device 3, rebuilt together with bioHelper and passed to scan by doLogic.
     */
    private var mBioScanCallback: IBleScanListener? = null

    /**
     * Creates the device-3 helper and its callbacks only when none exists. It then stops the
     * device-1 driver and closes the device-2 connection before scanning through doLogic(3). With
     * no saved device, a found cuff opens the connect dialog and an empty scan hands over to
     * maiboboLogic after 200 ms. With device 3 saved, it connects (state 5) or shows search
     * failure (4).
     */
    private fun bioLogic() {
        if (bioHelper == null) {
            mBioScanCallback = object : IBleScanListener {
                override fun onScanStarted() {
                    LogUtils.logInfoTagged(TAG, "onScanStarted,deviceNumber:$mDeviceNumber")
                    updateState(3)
                }

                override fun onScanStop() {
                    LogUtils.logInfoTagged(TAG, "onScanStop, deviceNumber:$mDeviceNumber")
                    if (mDeviceNumber == 0) {
                        mHandler?.sendEmptyMessageDelayed(MSG_BIO_SCAN_NOT_FOUND, 200)
                    } else if (mDeviceNumber == 3) {
                        updateState(4)
                    }
                }

                override fun onDeviceFounded(mac: String) {
                    LogUtils.logInfoTagged(TAG, "onDeviceFounded, deviceNumber:$mDeviceNumber")
                    if (mDeviceNumber == 0) {
                        if (null != dialog) {
                            dialog!!.dismiss()
                            dialog = null
                        }
                        initViewFirstEnter(3)
                    } else {
                        if (null != bioHelper) {
                            updateState(5)
                            bioHelper?.connect(true)
                        }
                    }
                }
            }

            // A connection saves device 3 and its add flag and closes any popup. It runs
            // afterConnected only while the connect dialog for device 3 is pending, and otherwise
            // paints state 6. Connect failure and disconnect both paint 7, measuring paints 9 and
            // measure errors paint 10.
            val bioCallback1 = object : BioCallback<BioResult> {
                override fun onConnected(mac: String) {
                    LogUtils.logInfoTagged(TAG, "onConnectSuccess")
                    PrefsUtils.putInt2(this@BPHomeActivity, "deviceNumber", 3) //设备标识，0：无设备；1：麦博博；2：电子血压计；3：臂式血压计
                    PrefsUtils.putBoolean2(this@BPHomeActivity, "isAddBioland", true)

                    if(popupWindow != null) {
                        popupWindow!!.dismiss()
                        popupWindow = null
                    }

                    if (connectWindowState == 3) {
                        afterConnected(3)
                    } else {
                        updateState(6)
                    }
                }

                override fun onConnectFail() {
                    LogUtils.logInfoTagged(TAG, "onConnectFail")
                    updateState(7)
                }

                override fun onDisConnected() {
                    updateState(7)
                }

                override fun onReceiveDeviceInfo(deviceInfo: BioDeviceInfo) {
                }

                override fun onDataSynchronizing() {
                    LogUtils.logInfoTagged(TAG, "onDataSynchronizing")
                }

                override fun onMeasuring() {
                    updateState(9)
                }

                // Paints 11, sets the status image from the result's values, keeps the result in
                // bioResult and asks for a scene; the upload starts from the dialog's complete
                // button.
                override fun onMeasureResult(result: BioResult) {
                    LogUtils.logInfoTagged(TAG, "onMeasureResult, result===" + result.toString())
                    updateState(11)

                    changeDataBackground(
                        dataType(
                            result.getSystolic(),
                            result.getDiastolic()
                        )
                    )

                    bioResult = result

                    showBioSceneDialog()
                }

                override fun onMeasureErr() {
                    updateState(10)
                }

                // Synced history is only written to the log here; nothing is uploaded.
                override fun onDataSynchronized(historyList: List<BioResult>) {
                    LogUtils.logInfoTagged(TAG, "onDataSynchronized")
                    LogUtils.logInfoTagged(
                        TAG,
                        "data===" + historyList.toString() + "," + "size===" + historyList.size
                    )
                }
            }

            bioHelper = BioBleHelper(this, bioCallback1)
        }
        if (mbbBle != null) {
            mbbBle!!.stopBTAffair()
            mbbBle = null
        }

        if (null != ixdadexBle) {
            ixdadexBle!!.closeConnect(true)
            ixdadexBle = null
        }
        doLogic(3)
    }

    /**
     * Receiver for Bluetooth on/off, replaced on every initComponent and unregistered in
     * onDestroy.
     */
    private var mBleReceiver: BroadcastReceiver? = null

    /**
     * Same layout, wheel and null check on dialog as showSceneDialog. Here cancel only dismisses,
     * and complete uploads bioResult as it stands at tap time through uploadBioData.
     */
    private fun showBioSceneDialog() {
        if (dialog == null) {
            LogUtils.logInfoTagged(TAG, "new Dialog")
            dialog = Dialog(this, R.style.IxdadexDialog)
            dialog!!.setCancelable(false)
            dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog!!.setContentView(R.layout.dialog_scene)
            dialog!!.getWindow()!!.setGravity(Gravity.BOTTOM)
            dialog!!.getWindow()!!.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            wheelView = dialog!!.findViewById(R.id.set_wheel_view) as WheelView?

            wheelView?.adapter = ArrayWheelAdapter(listHeight)
            wheelView?.isCenterLabel(false)
            wheelView?.setCyclic(false)

            dialog!!.findViewById<View>(R.id.layout_tv_cancel)?.singleClick {
                dialog!!.dismiss()
            }

            dialog!!.findViewById<TextView>(R.id.layout_tv_complete)?.setOnClickListener {
                //取当前选择的场景
                bpsStatus = bpsArrays[wheelView!!.currentItem]
                bpdStatus = bpdArrays[wheelView!!.currentItem]
                if (dialog!!.isShowing) dialog!!.dismiss()
                //直接上传数据
                LogUtils.logInfoTagged(
                    TAG,
                    "showBioSceneDialog, result===" + bioResult.toString()
                )
                uploadBioData(bioResult)
            }
        }
        dialog!!.show()
    }

    /**
     * Systolic attribute codes, one per entry of listHeight and in the same order; bpdArrays is
     * the matching diastolic list. Index 0 gives "sbp-bm" with "dbp-bm".
     */
    private val bpsArrays = arrayOf(
        "sbp-bm",
        "sbp-am",
        "sbp-morning",
        "sbp-noon",
        "sbp-night"
    )
    private val bpdArrays = arrayOf(
        "dbp-bm",
        "dbp-am",
        "dbp-morning",
        "dbp-noon",
        "dbp-night"
    )

    /**
     * Shows the result with its own measure time, then uploads systolic, diastolic and pulse as
     * three attributes named by the chosen scene codes plus "heart", with the current time and its
     * own device code. On success the screen returns to state 6 so the next tap measures again,
     * and BP_VALUE caches text such as "128/84" for initData.
     */
    private fun uploadBioData(result: BioResult) {
        findViewById<TextView>(ViewIds.tv_blood_pressure).text = String.format(
            Locale.getDefault(),
            "%d/%d",
            result.getSystolic(),
            result.getDiastolic()
        )
        findViewById<TextView>(ViewIds.tv_heart_rate).text = result.getPulse().toString()
        findViewById<TextView>(ViewIds.tv_time).text = result.getMeasureTime()


        val systolic: Int? = result.getSystolic()
        val diastolic: Int? = result.getDiastolic()

        findViewById<TextView>(ViewIds.tv_blood_pressure).text =
            systolic.toString() + "/" + diastolic
        findViewById<TextView>(ViewIds.tv_heart_rate).text = result.getPulse().toString()

        val bps = AttributeValue(
            bpsStatus,
            TimeUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"),
            "XYJ-BOE",
            systolic.toString()
        )
        val bpd = AttributeValue(
            bpdStatus,
            TimeUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"),
            "XYJ-BOE",
            diastolic.toString()
        )

        val heart = AttributeValue(
            "heart",
            TimeUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"),
            "XYJ-BOE",
            result.getPulse().toString()
        )

        val scenMap = ScenMap(bpsStatus,"")

        val attributes: MutableList<AttributeValue> = mutableListOf()
        attributes.add(bps)
        attributes.add(bpd)
        attributes.add(heart)

        val body = UploadHealthBody(attributes,scenMap)

        HealthDataManager.getService().addAttributeValuesBatch(body)
            .compose(RxLifecycleUtils.bind(this@BPHomeActivity)).subscribe(object :
                DefaultObserver<BasicResponse<UploadResponse?>>() {
                override fun onSuccess(response: BasicResponse<UploadResponse?>) {
                    updateState(6)
                    SpUtils.put(BP_VALUE, bps.value + "/" + bpd.value)

                    //刷新血压页面结果
                    EventBusUtils.post(Event<Any>("event_device_data_h5_torefresh"))
                }
            })
    }


    /**
     * Uploads the first entry of historyList the same way as uploadBioData, without changing
     * mState. The list must not be empty, since get(0) on an empty list throws.
     */
    fun uploadBioHistoryData(historyList: List<BioResult>) {
        val systolic: Int? = historyList.get(0).getSystolic()
        val diastolic: Int? = historyList.get(0).getDiastolic()

        findViewById<TextView>(ViewIds.tv_blood_pressure).text =
            systolic.toString() + "/" + diastolic
        findViewById<TextView>(ViewIds.tv_heart_rate).text = historyList.get(0).getPulse().toString()


        val bps = AttributeValue(
            bpsStatus,
            TimeUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"),
            "XYJ-BOE",
            systolic.toString()
        )
        val bpd = AttributeValue(
            bpdStatus,
            TimeUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"),
            "XYJ-BOE",
            diastolic.toString()
        )

        val heart = AttributeValue(
            "heart",
            TimeUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"),
            "XYJ-BOE",
            historyList.get(0).getPulse().toString()
        )

        val scenMap = ScenMap(bpsStatus,"")

        val attributes: MutableList<AttributeValue> = mutableListOf()
        attributes.add(bps)
        attributes.add(bpd)
        attributes.add(heart)

        val body = UploadHealthBody(attributes,scenMap)

        HealthDataManager.getService().addAttributeValuesBatch(body)
            .compose(RxLifecycleUtils.bind(this@BPHomeActivity)).subscribe(object :
                DefaultObserver<BasicResponse<UploadResponse?>>() {
                override fun onSuccess(response: BasicResponse<UploadResponse?>) {
                    SpUtils.put(BP_VALUE, bps.value + "/" + bpd.value)

                    //刷新血压页面结果
                    EventBusUtils.post(Event<Any>("event_device_data_h5_torefresh"))
                }
            })


    }


    /**
     * Gets the device-1 driver and its listener once. It then disconnects the device-3 helper and
     * closes the device-2 connection before starting discovery through doLogic(1).
     */
    private fun maiboboLogic() {
        LogUtils.logError("maiboboLogic")
        if (mbbBle == null) {
            mbbBle = BluetoothManager.getInstance(this)
            mbbBle?.initSDK()
            mbbListener = object : BluetoothManager.OnBTMeasureListener {
                // When nothing is found, no saved device hands over to ixdadexLogic after 200 ms,
                // and a saved device 1 shows search failure (4). When devices are found, no saved
                // device opens the connect dialog; otherwise it connects (state 5).
                override fun onFoundFinish(deviceList: List<BluetoothDevice>) {
                    LogUtils.logError("maibobo onFoundFinish, deviceList size:" + deviceList.size)
                    if (deviceList.isEmpty()) {
                        if (mDeviceNumber == 0) {//没有连接血压计时候的搜索，脉搏波没搜索到
                            mHandler?.sendEmptyMessageDelayed(MSG_PULSE_WAVE_SCAN_NOT_FOUND, 200)
                        } else if (mDeviceNumber == 1) {
                            updateState(4)
                        }
                    } else {
                        if (mDeviceNumber == 0) {
                            if (null != dialog) {
                                dialog!!.dismiss()
                                dialog = null
                            }
                            initViewFirstEnter(1)
                        } else {
                            updateState(5)
                            mbbBle?.connectToBT()
                        }
                    }

                }

                override fun onConnected(isConnected: Boolean, device: BluetoothDevice) {
                    LogUtils.logError("mmb, onConnected, device:" + device.address)
                    // A connection saves device 1 and its add flag and closes any popup. It runs
                    // afterConnected only while the device-1 connect dialog is pending, and
                    // otherwise only paints state 6.
                    if (isConnected) {
                        if (null != popupWindow) {
                            popupWindow!!.dismiss()
                            popupWindow = null
                        }
                        PrefsUtils.putInt2(
                            this@BPHomeActivity,
                            "deviceNumber",
                            1
                        ) //设备标识，0：无设备；1：麦博博；2：电子血压计；3：臂式血压计
                        PrefsUtils.putBoolean2(this@BPHomeActivity, "isAddMaibobo", true)

                        if (connectWindowState == 1) {
                            afterConnected(1)
                        } else {
                            updateState(6)
                        }
                    } else {//连接失败
                        updateState(7)
                    }

                }


                override fun onPower(power: String) {
                    LogUtils.logError("onPower, $power")
                    // Power arrives as text and is parsed with toInt, so a non-numeric value
                    // throws NumberFormatException; any value of 3600 or less paints state 8.
                    if (power.toInt() <= 3600) updateState(8)
                }

                override fun onRunning(running: String) {
                }

                override fun onMeasureError() {
                    updateState(10)
                }

                override fun onMeasureResult(result: MeasurementResult) {
                    // Paints state 6 first so the action button measures again. It then shows the
                    // values with the current time, sets the status image and passes everything to
                    // uploadData with the reported equipPid.
                    updateState(6)
                    val systolic = result.checkShrink
                    val diastolic = result.checkDiastole
                    val heartRate = result.checkHeartRate
                    findViewById<TextView>(ViewIds.tv_blood_pressure).text =
                        String.format(Locale.getDefault(), "%d/%d", systolic, diastolic)
                    findViewById<TextView>(ViewIds.tv_heart_rate).text =
                        heartRate.toString()
                    val createTime = TimeUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss")
                    findViewById<TextView>(ViewIds.tv_time).text = createTime

                    changeDataBackground(
                        dataType(
                            systolic,
                            diastolic
                        )
                    )

                    uploadData(systolic, diastolic, heartRate, createTime, result.equipPid)
                }

                override fun onDisconnected(device: BluetoothDevice?) {
                    LogUtils.logError("onDisconnected")
                    updateState(7)
                }
            }
        }

        if (bioHelper != null) {
            bioHelper!!.disConnectDevice()
            bioHelper = null
        }

        if (null != ixdadexBle) {
            ixdadexBle!!.closeConnect(true)
            ixdadexBle = null
        }

        doLogic(1)

    }

    /**
     * Starts the scan for one device type. With no saved device, the device-1 search is cut off
     * after 10000 ms by MSG_CANCEL_MAIBOBO_SCAN. 0 and 3 both start the device-3 scan. A null
     * helper makes the call do nothing, and other values start nothing.
     */
    private fun doLogic(checkDeviceNumber: Int) {
        LogUtils.logInfoTagged(
            TAG,
            "doLogic, checkDeviceNumber:$checkDeviceNumber, device:$mDeviceNumber"
        )
        if (checkDeviceNumber == 1) {
            if (mDeviceNumber == 0) mHandler?.sendEmptyMessageDelayed(
                MSG_CANCEL_MAIBOBO_SCAN,
                10000
            )//10秒后停止搜索麦博博
            mbbBle?.startBTAffair(mbbListener)
        } else if (checkDeviceNumber == 0 || checkDeviceNumber == 3) {
            bioHelper?.scan(mBioScanCallback)
        } else if (checkDeviceNumber == 2) {
            ixdadexBle?.startScan()
        }

    }

    //权限
    @SuppressLint("CheckResult")
    private fun setBluetooth() {
        // Prompts for location and asks for location and storage permissions without acting on the
        // answer. If Bluetooth is off, it launches the system enable request with request code 17;
        // turning Bluetooth on reaches mBleReceiver, which restarts the scan.
        DeviceStatusUtils.promptEnableLocation(this)

        RxPermissions(this)
            .requestEach(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            .subscribe { }


        var isOpen = DeviceStatusUtils.isBluetoothEnabled(this)
        //未打开则请求打开
        if (!isOpen) {
            val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            startActivityForResult(enableBtIntent, 17)
        }

    }

    private fun uploadData(
        bps: Int,
        bpd: Int,
        pulseRate: Int,
        createTime: String,
        deviceId: String?
    ) {
        //脉博波
        val requestData = UploadBloodPressureBody(memberId, bps, bpd, pulseRate, createTime)
        if (null != deviceId && deviceId.isNotBlank()) {
            requestData.deviceId = deviceId
        }
        //XYJ-1 为脉搏波
        requestData.deviceNo = "XYJ-1"
    }

    override fun onDestroy() {
        LogUtils.logError("onDestroy")
        // Stops and drops the device-1 driver, closes device 2, releases device 3 and dismisses
        // the popup before the teardown below.
        if (null != mbbBle) {
            mbbBle!!.stopBTAffair()
            mbbBle = null
        }
        if (mbbListener != null) {
            mbbListener = null
        }

        ixdadexBle?.closeConnect(true)
        bioHelper?.release()
        popupWindow?.dismiss()


        // Clears every pending message so no delayed scan, reconnect or label change runs after
        // destruction; then the bus, the emitter and the receiver are unregistered.
        mHandler?.removeCallbacksAndMessages(null)
        EventBus.getDefault().unregister(this)
        EventEmitter.unregister("ACTION_DEVICE_CHANGED", mBPEventCallback)
        unregisterReceiver(mBleReceiver)

        super.onDestroy()
    }

    /**
     * Shows the full-screen popup over rl_root; getChildView fills it using popWindowState, which
     * the sync button sets to POP_WINDOW_STATE_IXDADEX_DATA just before.
     */
    internal fun showPopWindowSynchronousData() {
        //同步完成弹出方式
        popupWindow = CommonPopupWindow.Builder(this)
            .setView(R.layout.item_pupuwindow_pop_blood)
            .setWidthAndHeight(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
            .setBackGroundLevel(0.5f)
            .setAnimationStyle(R.anim.push_bottom_in_2).setOutsideTouchable(true)
            .setViewOnclickListener(this).create()
        popupWindow?.setBackgroundDrawable(BitmapDrawable())
        popupWindow?.setFocusable(true)
        popupWindow?.showAtLocation(findViewById<ConstraintLayout>(ViewIds.rl_root), Gravity.CENTER, 0, 0)
    }

    private fun showPopWindowIxdadexUseHelp() {
        // The popup is skipped when the activity is already finishing.
        if (!this@BPHomeActivity.isFinishing) {
            popupWindow = CommonPopupWindow.Builder(this).setView(R.layout.item_pupuwindow_pop_blood)
                .setWidthAndHeight(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
                .setBackGroundLevel(0.5f)
                .setAnimationStyle(R.anim.push_bottom_in_2).setOutsideTouchable(true)
                .setViewOnclickListener(this).create()
            popupWindow?.setBackgroundDrawable(BitmapDrawable())
            popupWindow?.setFocusable(true)
            popupWindow?.showAtLocation(findViewById<ConstraintLayout>(ViewIds.rl_root), Gravity.CENTER, 0, 0)
        }
    }

    /**
     * Used for both devices 1 and 3; the image differs only through popWindowState.
     */
    private fun showPopWindowMaiboboUseHelp() {
        popupWindow = CommonPopupWindow.Builder(this).setView(R.layout.item_pupuwindow_pop_blood)
            .setWidthAndHeight(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
            .setBackGroundLevel(0.5f)
            .setAnimationStyle(R.anim.push_bottom_in_2).setOutsideTouchable(true)
            .setViewOnclickListener(this).create()
        popupWindow?.setBackgroundDrawable(BitmapDrawable())
        popupWindow?.setFocusable(true)
        popupWindow?.showAtLocation(findViewById<ConstraintLayout>(ViewIds.rl_root), Gravity.CENTER, 0, 0)
    }

    /**
     * Wheel of the scene dialog held in dialog; it is replaced only when a new scene dialog is
     * built.
     */
    private var wheelView: WheelView? = null

    //收缩压正常数据标准
    private fun dataType(valueBPS: Int, valueBPD: Int): String {
        // Returns the code read by changeDataBackground. "-1" when systolic is 0. "4" when
        // systolic is below 90 or diastolic is below 60. "0" when systolic is below 120 and
        // diastolic below 80. "1" when systolic is 135 or more or diastolic 85 or more. Otherwise "2".
        // Examples: (0, 70) gives "-1", (85, 70) gives "4", (115, 70) gives "0", (140, 90) and
        // (160, 70) give "1", (120, 80) gives "2", (125, 82) gives "2".
        var dataType = "2"
        // The zero check comes first, so an unmeasured systolic gives "-1" even though 0 is under
        // the low limit.
        if (valueBPS == 0) {
            dataType = "-1"
        } else if (valueBPS >= 9 * 10 && valueBPD >= 6 * 10) {
            if (valueBPS < 12 * 10 && valueBPD < 8 * 10) {
                dataType = "0"
            } else if (valueBPS >= 135 || valueBPD >= 85) {
                dataType = "1"
            }
        } else {
            dataType = "4" //低血压
        }
        return dataType
    }

    /**
     * Maps the dataType code to the status image; null or any other code leaves the current image
     * in place.
     */
    private fun changeDataBackground(dataState: String?) {
        if ("-1" == dataState) { //未测量
            findViewById<ImageView>(ViewIds.iv_data_status).setImageResource(R.mipmap.icon_blood_status_none)
        } else if ("4" == dataState) { //低血压
            findViewById<ImageView>(ViewIds.iv_data_status).setImageResource(R.mipmap.icon_blood_status_low)
        } else if ("0" == dataState) { //正常血压
            findViewById<ImageView>(ViewIds.iv_data_status).setImageResource(R.mipmap.icon_blood_status_regular)
        } else if ("2" == dataState) { //正常高血压
            findViewById<ImageView>(ViewIds.iv_data_status).setImageResource(R.mipmap.icon_blood_status_regular_hight)
        } else if ("1" == dataState) { //高血压
            findViewById<ImageView>(ViewIds.iv_data_status).setImageResource(R.mipmap.icon_blood_status_hight)
        }
    }

    /**
     * Message ids for mHandler and popup states for getChildView. BP_VALUE is the SpUtils key for
     * the last uploaded "systolic/diastolic" text.
     */
    companion object {
        //脉搏波血压计未搜索到时，去搜索欧姆龙电子血压计
        private const val MSG_PULSE_WAVE_SCAN_NOT_FOUND = 1
        //臂式血压计未搜索到时，去搜索脉搏波血压计
        private const val MSG_BIO_SCAN_NOT_FOUND = 2
        /**
         * Sent 3000 ms after afterConnected to hide tv_device_name.
         */
        private const val MSG_DEVICE_CONNECTED = 3
        /**
         * Sent by doLogic(1) only when no device is saved, and stops the device-1 discovery.
         */
        private const val MSG_CANCEL_MAIBOBO_SCAN = 4
        /**
         * Sent 5000 ms after a device-2 scan stops while device 2 is saved, and starts that scan
         * again.
         */
        private const val MSG_RECONNECT_IXDADEX = 5


        private const val POP_WINDOW_STATE_IXDADEX_DATA = 1
        private const val POP_WINDOW_STATE_HELP_MAIBOBO = 2
        private const val POP_WINDOW_STATE_HELP_IXDADEX = 3
        private const val POP_WINDOW_STATE_HELP_BIOLAND = 4

        private const val AUTHORIZE_NO = "0" // 是未授权
        private const val AUTHORIZE_YES = "1" // 是授权用户
        private const val BLOOD_SERVICE_SOURCE_DATA = "1" // 是有实时数据用户
        const val BP_VALUE = "bp_value"
    }

}
