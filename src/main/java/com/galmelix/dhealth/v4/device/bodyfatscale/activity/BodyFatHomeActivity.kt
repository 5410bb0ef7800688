/*
 * Shows the body-fat scale home screen. It fetches the newest weight summary and fills the page
 * with it. It runs the location-permission and Bluetooth checks before starting the BoeManage
 * driver. Scale readings arrive as string-keyed RxBus events. An unstable reading shows a
 * live-weight dialog. A stable reading replaces it with a confirmation dialog, where floating
 * clothes, phone and food bubbles adjust the weight before confirming uploads it. State shared
 * across these paths is the "bodyfat_sp" preferences, the weight and bodyData fields, and the two
 * dialog fields, each of which the other dialog's method dismisses.
 */
package com.galmelix.dhealth.v4.device.bodyfatscale.activity

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebView
import android.widget.Button
import android.widget.Checkable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.app.ActivityCompat
import com.blankj.rxbus.RxBus
import com.galmelix.dhealth.R
import com.galmelix.dhealth.ViewIds
import com.galmelix.dhealth.network.api.HealthDataManager
import com.galmelix.dhealth.utils.ActivityUtils
import com.galmelix.dhealth.utils.CommonUtils
import com.galmelix.dhealth.utils.DeviceStatusUtils
import com.galmelix.dhealth.utils.LogUtils
import com.galmelix.dhealth.v4.device.bloodPressure.view.IOSDialog
import com.galmelix.dhealth.v4.device.bodyfatscale.entity.BodyData
import com.galmelix.dhealth.v4.device.bodyfatscale.manage.BoeManage
import com.galmelix.dhealth.v4.entity.HealthDataEntity
import com.galmelix.dhealth.v4.extension.getLastClickTime
import com.galmelix.dhealth.v4.extension.setLastClickTime
import com.galmelix.dhealth.v4.view.WaterRippleView
import com.vellanor.common.base.BaseActivity
import com.vellanor.common.net.common.BasicResponse
import com.vellanor.common.net.common.DefaultObserver
import com.robinhood.ticker.TickerUtils
import com.robinhood.ticker.TickerView
import com.vellanor.common.utils.RxLifecycleUtils
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import org.greenrobot.eventbus.EventBus
import device.scan.ScanListener
import app.model.measure.BodyFatData
import app.model.device.ScanDeviceInfo

class BodyFatHomeActivity : BaseActivity() {
    private var weightDialog: Dialog? = null
    private var weightView: TickerView? = null
    /**
     * Weight in the confirmation dialog, first taken from BodyData.weight. showWeight shifts it by
     * 0.1 or 0.2 per bubble tap and rounds it to one decimal. The confirm button writes it back
     * into bodyData before upload.
     */
    private var weight = 0f
    /**
     * Last stable reading from the message_show_weight_dialog_boe event, kept so the confirm
     * button can upload it with the adjusted weight.
     */
    private var bodyData: BodyData? = null
    /**
     * Row in the confirmation dialog that holds the "add back" bubbles. A bubble is attached here
     * only while its item's weight is subtracted, which showTip detects through each bubble's
     * parent.
     */
    private var imageContainer: LinearLayout? = null
    private var ivAddClothes: ImageView? = null
    private var ivAddPhone: ImageView? = null
    private var ivAddFood: ImageView? = null
    /**
     * Floating bubbles of the current confirmation dialog. They are looked up again every time
     * showWeightDialog builds a new dialog.
     */
    private var ivClothes: ImageView? = null
    private var ivPhone: ImageView? = null
    private var ivFood: ImageView? = null
    private var tvState: TextView? = null

    private var ivBack: ImageView? = null
    /**
     * Mirrors of the is_boe_one_add and is_boe_one_checked preference flags, refreshed from sp in
     * initData and in the state-update event.
     */
    private var isBoeOneAdd = false
    private var isBoeOneChecked = false
    /**
     * The "bodyfat_sp" preferences. It is set in initView before initRxBusEvent and initData,
     * whose code dereferences it.
     */
    private var sp: SharedPreferences? = null
    /**
     * Built once by showWeightDialogUnstable and then only shown, dismissed or cancelled, so later
     * unstable readings reuse the same dialog and its ripple animation.
     */
    private var unstableDialog: Dialog? = null
    private var tvBodyFatTip: TextView? = null
    private var tvPbf1: TextView? = null
    private var tvPbf2: TextView? = null
    private var tvPbfDetail: TextView? = null
    private var tvWeight1: TextView? = null
    private var tvWeight2: TextView? = null
    private var tvTitle: TextView? = null

    private var tvWeightDetail: TextView? = null
    // 保存驱动
    private var boeManage: BoeManage? = null

    private var userId: String? = null
    private lateinit var handler: Handler
    private var tvSetting: TextView? = null
    private var canChangeView = true
    private var pageNo = 1
    private val pageSize = 20
    private var isLoadingMore = false
    private var isNoDataAdd = false
    private var isClaimAdd = false
    private var headTopView: View? = null
    private var headNoDataView: View? = null
    private var headClaimView: View? = null
    private var headWebView: WebView? = null
    private var view1: View? = null
    private var view2: View? = null
    private var view3: View? = null
    private var tvCreateTime: TextView? = null
    private var tvClaimTip: TextView? = null
    private var buyDialog: Dialog? = null
    private var progressBar: ProgressBar? = null
    private var tvLoadingTip: TextView? = null
    private var footLoadingView: View? = null
    private var url: String? = null

    /**
     * Tag passed to LogUtils for this screen's log lines.
     */
    val TAG: String = javaClass.name

    override fun getLayoutId(): Int {
        return R.layout.activity_home_bodyfat
    }

    /**
     * Bus subscriptions are registered before initData creates the driver, so driver events are
     * not missed. initData also runs again from checkBle or onActivityResult once the permission
     * and Bluetooth checks pass. The newest-data request does not wait for any device step.
     */
    override fun initView() {
        LogUtils.logInfoTagged(TAG, "initView")
        tvState = findViewById(R.id.tv_state)

        // Must be assigned before initRxBusEvent and initData, which read it.
        sp = getSharedPreferences("bodyfat_sp", MODE_PRIVATE)

        // 忽略 800 毫秒内的重复点击
        val tvRight = findViewById<TextView>(ViewIds.tv_right)
        // Taps within 800 ms of the last accepted tap on the same view are ignored, using the time
        // kept by the getLastClickTime/setLastClickTime extensions. For example, taps at 1000 and
        // 1500 ms open the settings screen only once. A Checkable view skips the check.
        tvRight.setOnClickListener {
            val curTime = System.currentTimeMillis()
            if (curTime - tvRight.getLastClickTime() > 800 || tvRight is Checkable) {
                tvRight.setLastClickTime(curTime)
                ActivityUtils.startActivity(this, BodyFatSettingActivity::class.java)
            }
        }
        // Same 800 ms per-view tap guard, here closing the screen.
        val backView = findViewById<ImageView>(ViewIds.iv_back)
        backView.setOnClickListener {
            val curTime = System.currentTimeMillis()
            if (curTime - backView.getLastClickTime() > 800 || backView is Checkable) {
                backView.setLastClickTime(curTime)
                finish()
            }
        }
        // Called with the default lightMode = false, so the light-status-bar flag is not set.
        immerseStatusBar()
        handler = Handler()

        initRxBusEvent()
        initData()


        // Starts the chain permission → checkBle → initData. Each step can instead end in a system
        // dialog whose answer comes back through onRequestPermissionsResult or onActivityResult.
        checkLocationPermission()

        loadNewestData()
    }

    /**
     * On Lollipop and later, the window draws its own transparent status bar, and content lays out
     * underneath it. lightMode additionally asks for dark status-bar icons. Older versions only
     * get the translucent-status flag.
     */
    fun immerseStatusBar(lightMode: Boolean = false) {
        // android版本大于等于android5.0采用下面的方案
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

            //需要设置这个 flag 才能设置状态栏颜色（还需要根据android api判断版本）
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

            //设置状态栏颜色
            window.statusBarColor = Color.TRANSPARENT

            // LAYOUT_FULLSCREEN lets content extend under the status bar. LAYOUT_STABLE keeps the
            // reported insets fixed when system bars change.
            var systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            if (lightMode) {
                systemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
            window.decorView.systemUiVisibility = systemUiVisibility
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    /**
     * Only the location request is handled. An empty grantResults array, as happens when the
     * request is interrupted, changes nothing. A grant continues to checkBle. A refusal either
     * finishes the screen or, when the permission can no longer be requested, offers the app
     * settings page.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            REQUEST_CODE_LOCATION -> if (grantResults.isNotEmpty()) {
                //权限被允许
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkBle()
                } else {
                    // shouldShowRequestPermissionRationale returns false once the user has chosen
                    // not to be asked again. That case cannot be solved by requesting again, so
                    // the settings dialog is shown.
                    val showRequestPermission =
                        ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])
                    //权限被彻底拒绝
                    if (!showRequestPermission) {
                        IOSDialog(this)
                            .builder()
                            .setMsg("蓝牙功能需要位置权限，前往应用设置页权限管理中开启权限")
                            .setNegativeButton("") { //取消

                                finish()
                            }
                            .setPositiveButton("前往") {
                                //跳转到应用授权管理页
                                routeToAppSettings(this)
                            }.show()

                    } else {
                        finish()
                    }
                }
            }
        }
    }

    /**
     * 前往应用设置页面
     */
    fun routeToAppSettings(act: Activity) {
        // Opens the system details page for this app by passing its "package:" URI. It is started
        // for a result so the return can be caught by the request code.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.parse("package:" + act.packageName)
        act.startActivityForResult(intent, REQUEST_CODE_PERMISSION_SETTING)
    }

    /**
     * A Bluetooth-enable answer of RESULT_OK proceeds to initData, and any other answer closes the
     * screen. Coming back from app settings restarts the permission check from the top.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_BT) {
            if (resultCode == Activity.RESULT_OK) {
                initData()
            } else {
                finish()
            }
        } else if (requestCode == REQUEST_CODE_PERMISSION_SETTING) {
            checkLocationPermission()
        }
    }

    /**
     * Dialogs are switched to the no-animation style while the screen is paused.
     * showWeightDialogUnstable sets WeightDialogAnimation again before each show.
     */
    override fun onPause() {
        resetDialogAnimation()
        super.onPause()
    }

    /**
     * Each dialog's window animation is changed only when the dialog and its window exist.
     */
    private fun resetDialogAnimation() {
        weightDialog?.let {
            if (it.window != null) {
                weightDialog!!.window!!.setWindowAnimations(R.style.DialogNoAnimation)
            }
        }
        unstableDialog?.let {
            if (it.window != null) {
                unstableDialog!!.window!!.setWindowAnimations(R.style.DialogNoAnimation)
            }
        }
    }


    companion object {
        /**
         * Public, unlike the other two codes, so code outside this class can refer to it. All
         * three codes only need to differ from one another in this activity's result callbacks.
         */
        const val REQUEST_CODE_PERMISSION_SETTING = 102
        private const val REQUEST_CODE_LOCATION = 16
        private const val REQUEST_CODE_BT = 17

        /**
         * A null context is ignored and nothing is started.
         */
        fun pageIn(ctx: Context?) {
            if (null != ctx) {
                ctx.startActivity(Intent(ctx, BodyFatHomeActivity::class.java))
            }
        }
    }

    /**
     * Below Android M, location is granted at install, so the check goes straight to Bluetooth.
     * From M on, a missing ACCESS_FINE_LOCATION triggers the runtime request, and the flow
     * continues in onRequestPermissionsResult.
     */
    private fun checkLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (this.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                this.requestPermissions(
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    REQUEST_CODE_LOCATION
                )
            } else {
                checkBle()
            }
        } else {
            checkBle()
        }
    }

    /**
     * If Bluetooth is off, the system enable dialog is started, and its answer arrives in
     * onActivityResult under REQUEST_CODE_BT.
     */
    private fun checkBle() {
        if (!DeviceStatusUtils.isBluetoothEnabled(this)) {
            val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            startActivityForResult(enableBtIntent, REQUEST_CODE_BT)
        } else {
            initData()
        }
    }

    /**
     * Prompts for system location, then reads is_boe_one_add. Only when that flag is true does it
     * build a BoeManage on tvState and ask it to connect using the "boe_mac_one" preference key.
     */
    private fun initData() {
        LogUtils.logInfoTagged(TAG, "initData")
        DeviceStatusUtils.promptEnableLocation(this)
        isBoeOneAdd = sp?.getBoolean("is_boe_one_add", false) ?: false
        LogUtils.logInfoTagged(TAG, "isBoeOneAdd===" + isBoeOneAdd)
        if (isBoeOneAdd) {
            boeManage = tvState?.let { BoeManage(this, it) }
            boeManage!!.boeConnect("boe_mac_one")
        }


    }


    /**
     * Every subscription is bound to this activity and removed together by RxBus.unregister(this)
     * in onDestroy.
     */
    private fun initRxBusEvent() {
        LogUtils.logInfoTagged(TAG, "initRxBusEvent")
        // The event payload is ignored, and the handler re-reads the flags from sp. Added, checked
        // and with a stored MAC, the driver is reused or created and connects. Added and checked
        // but with no MAC, both flags are cleared and any driver is torn down. In every other case
        // any driver is torn down. Tearing down also cancels both weight dialogs.
        RxBus.getDefault().subscribe(this, "message_update_boe_one_state",
            object : RxBus.Callback<String>() {
                override fun onEvent(s: String) {
                    isBoeOneAdd = sp!!.getBoolean("is_boe_one_add", false)
                    isBoeOneChecked = sp!!.getBoolean("is_boe_one_checked", false)

                    if (isBoeOneAdd && isBoeOneChecked) {
                        // A missing key reads as "" and so falls into the reset branch.
                        val mac = sp!!.getString("boe_mac_one", "")
                        if (!mac.isNullOrEmpty()) {
                            if (boeManage == null) {
                                boeManage = BoeManage(this@BodyFatHomeActivity, tvState!!)

                            }
                            boeManage!!.boeConnect("boe_mac_one")
                        } else {
                            // The two flags are written with separate editors, each applied
                            // asynchronously.
                            sp!!.edit().putBoolean("is_boe_one_checked", false)
                                .apply()
                            sp!!.edit().putBoolean("is_boe_one_add", false).apply()
                            if (boeManage != null) {
                                boeManage!!.destroy("boe_mac_one")
                                boeManage = null
                                if (unstableDialog != null) {
                                    unstableDialog!!.cancel()
                                }
                                if (weightDialog != null) {
                                    weightDialog!!.cancel()
                                }
                            }
                        }
                    } else {
                        if (boeManage != null) {
                            boeManage!!.destroy("boe_mac_one")
                            boeManage = null
                            if (unstableDialog != null) {
                                unstableDialog!!.cancel()
                            }
                            if (weightDialog != null) {
                                weightDialog!!.cancel()
                            }
                        }
                    }
                }
            })



        // Stable reading. It is stored for upload, its weight seeds the adjustable weight, and the
        // confirmation dialog opens.
        RxBus.getDefault().subscribe(this, "message_show_weight_dialog_boe",
            object : RxBus.Callback<BodyData>() {
                override fun onEvent(boeData: BodyData) {
                    bodyData = boeData
                    weight = boeData.weight
                    showWeightDialog("boe")
                }
            })

        // Live reading. weightKg is rounded half-up to one decimal before display, for example
        // 63.46 to 63.5.
        RxBus.getDefault().subscribe(this, "message_show_weight_dialog_boe_unstable",
            object : RxBus.Callback<BodyFatData>() {
                override fun onEvent(boeData: BodyFatData) {
                    showWeightDialogUnstable(formatNumber(boeData.weightKg))
                }
            })

        // Only dismisses, leaving unstableDialog set so the next live reading reuses it.
        RxBus.getDefault().subscribe(
            this,
            "message_dismiss_weight_dialog_boe_unstable",
            object : RxBus.Callback<String>() {
                override fun onEvent(message: String) {
                    if (unstableDialog != null) {
                        unstableDialog!!.dismiss()
                    }
                }
            })


        // Both this event and the next one re-run the newest-data request to refresh the summary.
        RxBus.getDefault().subscribe(this, "message_upload_success",
            object : RxBus.Callback<String>() {
                override fun onEvent(s: String) {
                    updateViewAfterMeasure()
                }
            })

        RxBus.getDefault().subscribe(this, "message_refresh_bodyfat_home",
            object : RxBus.Callback<String>() {
                override fun onEvent(s: String) {
                    updateViewAfterMeasure()
                }
            })

    }

    /**
     * Shows the scanning status text and starts the device search.
     */
    private fun scanDevices() {
        LogUtils.logInfoTagged(TAG, "scanDevices")
        tvState?.visibility = View.VISIBLE
        tvState?.text = "正在扫描设备"

        searchBoeDevice()
    }

    /**
     * Builds a new BoeManage on tvState and, if it exposes icDeviceManager, starts a scan. The
     * first non-null result stops the scan, connects through the "boe_mac_one" key and writes the
     * preference flags. Of the five device checked flags, is_boe_one_checked is set true and the
     * rest false. The scanned MAC is saved under boe_mac_three, and message_update_boe_three_state
     * is posted.
     */
    private fun searchBoeDevice() {
        LogUtils.logInfoTagged(TAG, "searchBoeDevice")

        boeManage = tvState?.let { BoeManage(this, it) }
        if (boeManage != null) {
            if (boeManage!!.icDeviceManager != null) {
                boeManage!!.icDeviceManager!!.startScan(object : ScanListener {
                    override fun onScanResult(icScanDeviceInfo: ScanDeviceInfo?) {
                        LogUtils.logInfoTagged(TAG, "deviceInfo===" + icScanDeviceInfo)
                        if (icScanDeviceInfo != null) {
                            boeManage?.icDeviceManager?.stopScan()
                            boeManage!!.boeConnect("boe_mac_one")
                            val spEditor =
                                getSharedPreferences("bodyfat_sp", MODE_PRIVATE).edit()
                            spEditor.putBoolean("is_s5_checked", false)
                                .putBoolean("is_inbody_checked", false)
                                .putBoolean("is_boe_one_checked", true)
                                .putBoolean("is_boe_two_checked", false)
                                .putBoolean("is_boe_three_checked", false)
                                .putBoolean("is_boe_one_add", true)
                                .putString("boe_mac_three", icScanDeviceInfo.mac)
                                .apply()

                            RxBus.getDefault().post(
                                "message_update_boe_three_state",
                                "message_update_boe_three_state"
                            )
                        }
                    }
                })
            }
        }
    }

    /**
     * The dialog is built once: layout, translucent window, screen kept on and ripple started.
     * Each call then restores the show animation, shows it full screen and updates the ticker. Any
     * open confirmation dialog is dismissed and dropped, so only one of the two dialogs stays up.
     */
    private fun showWeightDialogUnstable(weight: Float) {
        if (unstableDialog == null) {
            unstableDialog = Dialog(this, R.style.Dialog)
            unstableDialog!!.setContentView(R.layout.dialog_bodyfat_measure_unstable)
            if (unstableDialog!!.window != null) {
                // Translucent status and navigation bars let the dialog cover the whole screen.
                // FLAG_KEEP_SCREEN_ON stops the display sleeping while the user stands on the
                // scale.
                unstableDialog!!.window!!
                    .setFlags(
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    )
                unstableDialog!!
                    .window!!
                    .setFlags(
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                    )
                unstableDialog!!.window!!.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
            val waveView =
                unstableDialog!!.findViewById<View>(R.id.waterRippleView) as WaterRippleView
            waveView.addWave()
            waveView.start()
        }
        if (unstableDialog!!.window != null) {
            unstableDialog!!.window!!.setWindowAnimations(R.style.WeightDialogAnimation)
        }
        unstableDialog!!.show()
        // The MATCH_PARENT size is written into the window attributes after show(). The decor
        // padding is zeroed so the content reaches the screen edges.
        val window = unstableDialog!!.window
        val lp = window!!.attributes
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT
        unstableDialog!!.window!!.decorView.setPadding(0, 0, 0, 0)
        unstableDialog!!.window!!.attributes = lp
        // This local shadows the weightView field, which belongs to the confirmation dialog. The
        // number character list lets the ticker animate digit changes. For example, 63.5f is shown
        // as "63.5".
        val weightView = unstableDialog!!.findViewById<View>(R.id.weight_view) as TickerView
        weightView.setCharacterLists(TickerUtils.provideNumberList())
        weightView.setText("" + weight.toString())

        if (weightDialog != null) {
            weightDialog!!.dismiss()
            weightDialog = null
        }
    }

    /**
     * Always discards any previous confirmation dialog and builds a new one. Its bubbles start
     * un-subtracted, and weight starts at the value the caller set. Only type "boe" triggers an
     * upload on confirm. Any open live-reading dialog is dismissed at the end.
     */
    private fun showWeightDialog(type: String) {
        if (weightDialog != null) {
            weightDialog!!.dismiss()
            weightDialog = null
        }

        weightDialog = Dialog(this, R.style.Dialog)
        weightDialog!!.setContentView(R.layout.dialog_bodyfat_measure)
        if (weightDialog!!.window != null) {
            weightDialog!!
                .window!!
                .setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                )
            weightDialog!!
                .window!!
                .setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                )
            weightDialog!!.window!!.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        val waterRippleView =
            weightDialog!!.findViewById<View>(R.id.waterRippleView) as WaterRippleView
        waterRippleView.addWave()
        waterRippleView.start()

        val ensureBtn = weightDialog!!.findViewById<Button>(R.id.btn_ensure)
        // Confirm dismisses the dialog. For type "boe" with a driver present, the adjusted weight
        // is written into bodyData, which is sent as a one-element list through
        // uploadBoeData(list, true). Its message_upload_success subscription above refreshes the
        // summary.
        ensureBtn.setOnClickListener {
            if (weightDialog != null) {
                weightDialog!!.dismiss()
            }
            if (type == "boe") {
                if (boeManage != null) {
                    if (weightDialog != null && weightDialog!!.window != null) {
                        weightDialog!!.window!!.setWindowAnimations(R.style.WeightDialogAnimation)
                    }
                    var boeData = bodyData
                    if (boeData != null) {
                        boeData.weight = weight
                        var list = mutableListOf<BodyData>()
                        list.add(boeData)
                        boeManage?.uploadBoeData(list, true)
                    }
                }
            }
        }

        // These fields are rebound to the new dialog's views, which showWeight and showTip then
        // use.
        tvBodyFatTip = weightDialog!!.findViewById<TextView>(R.id.bodyfat_tip)
        weightView = weightDialog!!.findViewById<TickerView>(R.id.weight_view)
        imageContainer = weightDialog!!.findViewById<LinearLayout>(R.id.image_container)
        ivFood = weightDialog!!.findViewById<ImageView>(R.id.iv_food)
        ivPhone = weightDialog!!.findViewById<ImageView>(R.id.iv_phone)
        ivClothes = weightDialog!!.findViewById<ImageView>(R.id.iv_clothes)

        ivAddFood = weightDialog!!.findViewById<ImageView>(R.id.iv_add_food)
        ivAddPhone = weightDialog!!.findViewById<ImageView>(R.id.iv_add_phone)
        ivAddClothes = weightDialog!!.findViewById<ImageView>(R.id.iv_add_clothes)

        // Detaches every add-back bubble, so nothing counts as subtracted when the dialog opens.
        imageContainer?.removeAllViews()

        // Start delays of 0, 300 and 600 ms keep the three bubbles from floating in step.
        floatAnim(ivClothes, 0)
        floatAnim(ivPhone, 300)
        floatAnim(ivFood, 600)
        // The add-back bubble is inserted invisible, and both bubbles are disabled until the move
        // ends. After 200 ms the clothes bubble flies to the add-back bubble and 0.2 is
        // subtracted. startMove reads the target's x and y, so it runs only after the inserted
        // bubble has been laid out.
        ivClothes?.setOnClickListener {
            imageContainer?.addView(ivAddClothes)
            ivAddClothes?.visibility = View.VISIBLE
            ivAddClothes?.alpha = 0f
            ivAddClothes?.isEnabled = false
            ivClothes?.isEnabled = false
            ivAddClothes?.postDelayed({
                if (ivClothes != null && ivAddClothes != null) {
                    startMove(ivClothes!!, ivAddClothes!!, 500);
                }
                showWeight(true, false)
            }, 200)

        }
        // Putting clothes back detaches the add-back bubble, shows the clothes bubble again and
        // adds 0.2.
        ivAddClothes?.setOnClickListener {
            imageContainer?.removeView(ivAddClothes)
            ivClothes?.visibility = View.VISIBLE
            showTip()
            showWeight(true, true)
        }


        // Phone bubble. It works like the clothes bubble but subtracts 0.1.
        ivPhone?.setOnClickListener {
            imageContainer?.addView(ivAddPhone)
            ivAddPhone?.visibility = View.VISIBLE
            ivAddPhone?.alpha = 0f
            ivAddPhone?.isEnabled = false
            ivPhone?.isEnabled = false
            ivAddPhone?.postDelayed({
                if (ivPhone != null && ivAddPhone != null) {
                    startMove(ivPhone!!, ivAddPhone!!, 500);
                }
                showWeight(false, false)
            }, 200)
        }
        // Putting the phone back adds 0.1.
        ivAddPhone?.setOnClickListener {
            imageContainer?.removeView(ivAddPhone)
            ivPhone?.visibility = View.VISIBLE
            showTip()
            showWeight(false, true)
        }
        // Food bubble. It subtracts 0.1, with a slower 800 ms move.
        ivFood?.setOnClickListener {
            imageContainer?.addView(ivAddFood)
            ivAddFood?.visibility = View.VISIBLE
            ivAddFood?.alpha = 0f
            ivAddFood?.isEnabled = false
            ivFood?.isEnabled = false
            ivAddFood?.postDelayed({
                if (ivFood != null && ivAddFood != null) {
                    startMove(ivFood!!, ivAddFood!!, 800);
                }
                showWeight(false, false)
            }, 200)
        }
        // Putting the food back adds 0.1.
        ivAddFood?.setOnClickListener {
            imageContainer?.removeView(ivAddFood)
            ivFood?.visibility = View.VISIBLE
            showTip()
            showWeight(false, true)
        }
        // Shows the starting weight before any bubble is tapped.
        weightView?.setCharacterLists(TickerUtils.provideNumberList())
        weightView?.setText("" + weight.toString())
        weightDialog?.show()

        // Same full-screen sizing as the live-reading dialog, null-guarded at each step.
        var window = weightDialog?.window
        var lp = if (weightDialog != null && window != null) {
            window.attributes
        } else {
            null
        }
        if (lp != null) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        }
        if (lp != null) {
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT
        }
        weightDialog?.window?.decorView?.setPadding(0, 0, 0, 0)
        weightDialog?.window?.attributes = lp

        // Leaves only the confirmation dialog on screen.
        unstableDialog?.let {
            unstableDialog!!.dismiss()
        }
    }

    /**
     * Clothes change the weight by 0.2 and phone or food by 0.1. The sum is then rounded half-up
     * to one decimal to remove float drift. For example, 63.5f minus 0.2f becomes about
     * 63.29999923706055 as a double, and setScale(1) turns that into 63.3. Requires weightView to
     * belong to the open dialog.
     */
    private fun showWeight(isClothes: Boolean, isAdd: Boolean) {
        if (isClothes) {
            if (isAdd) {
                weight = weight + 0.2f
            } else {
                weight = weight - 0.2f
            }
        } else {
            if (isAdd) {
                weight = weight + 0.1f
            } else {
                weight = weight - 0.1f
            }
        }
        weight =
            BigDecimal(weight.toDouble()).setScale(1, BigDecimal.ROUND_HALF_UP).toFloat()
        weightView!!.setText("" + weight.toString())
    }

    /**
     * All three add-back bubbles detached means nothing is subtracted, so the tip explains that
     * tapping a bubble subtracts it. Otherwise the tip explains that tapping a bubble adds it
     * back.
     */
    private fun showTip() {
        if (ivAddClothes!!.parent == null && ivAddFood!!.parent == null && ivAddPhone!!.parent == null) {
            tvBodyFatTip!!.text = "点击小气泡即可从体重中减去哦"
        } else {
            tvBodyFatTip!!.text = "点击小气泡可加回体重哦"
        }
    }

    /**
     * Fetches the newest "weight" value for "TZC-YX" and binds the request to this activity's
     * lifecycle. A null response or null data puts "--" placeholders in every summary field and
     * hides the trend arrow.
     */
    private fun loadNewestData() {
        LogUtils.logInfoTagged(TAG, "loadNewestData")
        HealthDataManager.getInstance().getNewestAttributeValue("weight", "TZC-YX")
            .compose(RxLifecycleUtils.bindToLifecycle(this))
            .subscribe(object : DefaultObserver<BasicResponse<HealthDataEntity>?>() {
                override fun onSuccess(value: BasicResponse<HealthDataEntity>?) {
                    LogUtils.logError("onSuccessBodyFatHomeActivity, response===" + value)
                    if (value != null && value.getData() != null) {
                        val data: HealthDataEntity = value.getData()
                        findViewById<TextView>(ViewIds.tv_time).text = data.inputTime ?: ""
                        findViewById<TextView>(ViewIds.tv_weight1).text = data.value ?: "--"
                        // FLOOR rounds toward negative infinity, so "1.57" shows as "1.5" and
                        // "-0.34" as "-0.4". "0.#" also drops a trailing zero, so "2.0" shows as
                        // "2".
                        val df = DecimalFormat("0.#")
                        df.roundingMode = RoundingMode.FLOOR
                        if (data.differ.isNullOrEmpty()) {
                            findViewById<TextView>(ViewIds.tv_weight_detail).text = "体重：-- kg"
                        } else {
                            val differ = df.format(data.differ.toDouble())
                            findViewById<TextView>(ViewIds.tv_weight_detail).text =
                                "体重：$differ kg"
                        }
                        // "1" shows the up arrow, "-1" the down arrow and "0" hides it. Any other
                        // value leaves the arrow as it was.
                        when (data.change) {
                            "0" -> {
                                findViewById<ImageView>(ViewIds.iv_status).visibility = View.GONE
                            }
                            "1" -> {
                                findViewById<ImageView>(ViewIds.iv_status).setImageResource(R.mipmap.arrow_up)
                                findViewById<ImageView>(ViewIds.iv_status).visibility = View.VISIBLE
                            }
                            "-1" -> {
                                findViewById<ImageView>(ViewIds.iv_status).setImageResource(R.mipmap.arrow_down)
                                findViewById<ImageView>(ViewIds.iv_status).visibility = View.VISIBLE
                            }
                        }
                    } else {
                        findViewById<TextView>(ViewIds.tv_time).text = "--"
                        findViewById<TextView>(ViewIds.tv_weight1).text = "--"
                        findViewById<TextView>(ViewIds.tv_weight_detail).text = "体重：--"
                        findViewById<ImageView>(ViewIds.iv_status).visibility = View.GONE
                    }
                }

                // Failures are only logged after the default handling, so the summary keeps its
                // previous contents.
                override fun onError(e: Throwable) {
                    super.onError(e)
                    LogUtils.logError("onError, BodyFatHomeActivity, erroer===" + e.message)
                }

            })
    }

    /**
     * Called by both refresh events, and only re-runs the newest-data request.
     */
    private fun updateViewAfterMeasure() {
        loadNewestData()
    }

    /**
     * Rounds half-up to one decimal, for example 70.25 to 70.3, then narrows the result to Float
     * for display.
     */
    private fun formatNumber(numberStr: Double): Float {
        val number =
            BigDecimal(numberStr).setScale(1, BigDecimal.ROUND_HALF_UP).toFloat()

        return number
    }

    /**
     * Loops the view between -3 and 3 pixels horizontally and -9 and 9 pixels vertically. Each
     * loop lasts 3 s, repeats forever and starts after the given delay.
     */
    private fun floatAnim(view: View?, delay: Int) {
        var animators = ArrayList<Animator>()

        var json =
            ObjectAnimator.ofFloat(view, "translationX", -3f, 3f, -3f).setDuration(3000)
        json.repeatCount = ValueAnimator.INFINITE
        json.repeatMode = ValueAnimator.RESTART
        animators.add(json)

        json = ObjectAnimator.ofFloat(view, "translationY", -9f, 9f, -9f).setDuration(3000)
        json.repeatCount = ValueAnimator.INFINITE
        json.repeatMode = ValueAnimator.RESTART
        animators.add(json)

        var animatorSet = AnimatorSet()

        animatorSet.playTogether(animators)
        animatorSet.startDelay = delay.toLong()
        animatorSet.start()
    }

    /**
     * The destination is the target's position plus dpToPx(50) and dpToPx(46). The source view's
     * translation is animated by the difference from its own x and y. For example, with from.x =
     * 100, to.x = 300 and dpToPx(50) = 100, translationX runs to 300 over the given time.
     */
    private fun startMove(from: View, to: View, time: Int) {
        val startLocation =
            intArrayOf(from.x.toInt(), from.y.toInt())


        val endLocation =
            intArrayOf(
                to.x.toInt() + CommonUtils.dpToPx(this, 50f),
                to.y.toInt() + CommonUtils.dpToPx(this, 46f)
            )


        var animators = ArrayList<Animator>()
        var json = ObjectAnimator.ofFloat(
            from,
            "translationX",
            (endLocation[0] - startLocation[0]).toFloat()
        ).setDuration(time.toLong())
        animators.add(json)
        json = ObjectAnimator.ofFloat(
            from,
            "translationY",
            (endLocation[1] - startLocation[1]).toFloat()
        ).setDuration(time.toLong())
        animators.add(json)

        var animatorSet = AnimatorSet()
        animatorSet.playTogether(animators)
        animatorSet.start()
        // The listener is attached after start(), which still catches the end. The end of the move
        // hides the source bubble, re-enables both bubbles, reveals the add-back bubble, sets it
        // floating and refreshes the tip.
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(p0: Animator?) {
            }

            override fun onAnimationEnd(p0: Animator?) {
                from.visibility = View.GONE
                from.isEnabled = true
                to.isEnabled = true
                to.alpha = 1f;
                floatAnim(to, 0)
                showTip()
            }

            override fun onAnimationCancel(p0: Animator?) {
            }

            override fun onAnimationRepeat(p0: Animator?) {
            }

        })

    }

    /**
     * Unregisters both buses so no callback reaches this screen after destruction. The driver is
     * destroyed with an empty key and released, and pending handler messages are dropped.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        RxBus.getDefault().unregister(this)

        if (boeManage != null) {
            boeManage!!.destroy("")
            boeManage = null
        }
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
