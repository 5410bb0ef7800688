/*
 * Runs the binding flow for an Ixdadex blood-pressure monitor. A tap on the bind button prompts
 * for location, asks for permissions and Bluetooth, then builds an IxdadexBleManager whose
 * listener callbacks drive the rest of the flow. After initSucceed, scanning starts, a search
 * dialog with a ripple animation opens, and a delayed handler message arms the timeout. The first
 * device reported is connected and its address is kept in bdaNumber. pairSuccess then posts
 * message 1, which saves the device to prefs, emits a device-changed event and opens the success
 * screen; message 4 or pairFail open the failure screen instead.
 */
package com.galmelix.dhealth.v4.device.bloodPressure.pages

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.vellanor.common.utils.ToastUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import com.galmelix.dhealth.R
import com.galmelix.dhealth.ViewIds
import com.galmelix.dhealth.utils.ActivityUtils
import com.galmelix.dhealth.utils.AppUtils
import com.galmelix.dhealth.utils.DeviceStatusUtils
import com.galmelix.dhealth.utils.LogUtils
import com.galmelix.dhealth.utils.PrefsUtils
import com.galmelix.dhealth.utils.TextUtil
import com.galmelix.dhealth.v4.device.bloodPressure.ble.ixdadex.BleListener
import com.galmelix.dhealth.v4.device.bloodPressure.ble.ixdadex.ClsUtils
import com.galmelix.dhealth.v4.device.bloodPressure.ble.ixdadex.IxdadexBleManager
import com.galmelix.dhealth.v4.device.bloodPressure.event.DeviceChangeEvent
import com.galmelix.dhealth.v4.device.bloodPressure.event.EventEmitter
import com.galmelix.dhealth.v4.extension.singleClick
import com.galmelix.dhealth.v4.view.WaterRippleView
import com.vellanor.common.base.BaseActivity

/**
 * Binding screen for an Ixdadex blood-pressure monitor. It scans, connects to the first device
 * found, and on success stores that device's address and announces the new device. A pair failure
 * or the 30 s timeout opens OmBindFailedActivity.
 */
class BindIxdadexActivity : BaseActivity(), View.OnClickListener {
    val TAG: String = this.javaClass.name
    var ixdadexBle: IxdadexBleManager? = null
    /**
     * Address of the device picked in findDeviceListener. pairSuccess posts the success message
     * only when this is non-empty, and message 1 saves it under the "bdaNumber" key.
     */
    private var bdaNumber: String? = null
    private var waterRippleView: WaterRippleView? = null
    private var dialog: Dialog? = null
    /**
     * Set only in initSucceed. onDestroy uses it as the sign that ixdadexBle is non-null and a
     * connection needs closing.
     */
    private var isIxdadexInit = false
    override fun getLayoutId(): Int {
        return R.layout.blood_pressure_bind_ixdadex_act
    }

    /**
     * Becomes true on the first found device, so later findDeviceListener calls neither reconnect
     * nor overwrite bdaNumber.
     */
    private var isBind = false
    override fun initView() {
        AppUtils.resetStatusBar(this)
        findViewById<ImageView>(ViewIds.iv_back_bind_ixdadex).singleClick(this)
        findViewById<Button>(ViewIds.tv_bind_ixdadex).singleClick(this)
    }

    private fun ixdadexLogic() {
        setBluetooth()
    }

    /**
     * The permission results only lead to a toast. The Bluetooth check below runs as soon as the
     * request is issued and does not wait for the user's answer.
     */
    private fun setBluetooth() {
        DeviceStatusUtils.promptEnableLocation(this)
        RxPermissions(this).requestEach(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        ).subscribe { permissions ->
            if (permissions.granted) {
            } else if (permissions.shouldShowRequestPermissionRationale) {
                ToastUtils.show("请开启存储和定位权限")
            } else {
                ToastUtils.show("请开启存储和定位权限")
            }
        }
        val isOpen: Boolean = DeviceStatusUtils.isBluetoothEnabled(this)
        // When Bluetooth is off, the system enable dialog is launched and initIxdadexBle waits for
        // onActivityResult; otherwise it runs at once.
        if (!isOpen) {
            val enableBtIntent =
                Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            startActivityForResult(
                enableBtIntent,
                REQUEST_ENABLE_BT
            )
        } else {
            initIxdadexBle()
        }
    }


    private fun initIxdadexBle() {
        // Each call builds a new manager and replaces ixdadexBle. Only initSucceed, pairSuccess,
        // pairFail and findDeviceListener act; the other callbacks are empty.
        ixdadexBle = IxdadexBleManager(this, object : BleListener {
            override fun connectStateListener(i: Int) {
            }

            override fun timeSynFinishListener() {
            }

            override fun batterySynFinishListener(level: Int) {
            }

            override fun dataSynListener(state: String, data: String) {

            }

            override fun initSucceed() {
                isIxdadexInit = true
                ixdadexBle?.startScan()
                // The dialog is kept in the field so pairSuccess and onDestroy can cancel it; the
                // local val below only shadows it for convenience.
                dialog = Dialog(this@BindIxdadexActivity, R.style.IxdadexDialog)
                val dialog = dialog!!
                dialog.setContentView(R.layout.layout_dialog_blood_ixdadex_search)
                waterRippleView = dialog.findViewById(R.id.waterRippleView)
                val waterRippleView = waterRippleView!!
                waterRippleView.setWidth(36)
                dialog.show()
                waterRippleView.addWave()
                waterRippleView.start()
                // treat the pairing as failed if nothing happens within 30 s
                val message = Message()
                message.what = 4
                // 15 * 2000 gives 30000 ms. If success comes first, the pending timeout is dropped
                // by removeCallbacksAndMessages in onDestroy, which follows the finish() in
                // message 1.
                mHandler.sendMessageDelayed(message, (15 * 2000).toLong())
            }

            override fun pairSuccess() {
                dialog?.cancel()
                // With no address stored, the dialog closes but nothing else happens, and the flow
                // falls through to the timeout message.
                if (!TextUtil.isNullOrEmpty(bdaNumber)) {
                    // Routing through mHandler makes the prefs writes and navigation run in
                    // handleMessage instead of inside the BLE callback.
                    runOnUiThread {
                        val message = Message()
                        message.what = 1
                        mHandler.sendMessage(message)
                    }
                }
            }

            override fun pairFail() {
                ActivityUtils.startActivity(this@BindIxdadexActivity, OmBindFailedActivity::class.java)
                finish()
            }

            override fun findDeviceListener(bluetoothDevice: BluetoothDevice) {
                LogUtils.logInfoTagged(
                    TAG,
                    "findDeviceListener, isBind===$isBind"
                )
                if (!isBind) {
                    try {
                        // If removeBond throws, the exception is only printed, so connectDev below
                        // still runs.
                        ClsUtils.removeBond(bluetoothDevice.javaClass, bluetoothDevice)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    ixdadexBle?.connectDev(bluetoothDevice)
                    bdaNumber = bluetoothDevice.address
                    isBind = true
                }
            }
        })
    }

    // what 1: pairing succeeded, what 4: pairing timed out
    @SuppressLint("HandlerLeak")
    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> {
                    PrefsUtils.put(this@BindIxdadexActivity, "isAddIxdadex", true)
                    // The value 2 saved here is the same value passed as the first argument of the
                    // DeviceChangeEvent below.
                    PrefsUtils.put(this@BindIxdadexActivity, "deviceNumber", 2)
                    PrefsUtils.put(this@BindIxdadexActivity, "bdaNumber", bdaNumber)
                    LogUtils.logInfoTagged(
                        TAG,
                        "address===" + PrefsUtils.getString(
                            this@BindIxdadexActivity,
                            "bdaNumber",
                            ""
                        )
                    )
                    EventEmitter.emit(
                        "ACTION_DEVICE_CHANGED",
                        DeviceChangeEvent(
                            2,
                            DeviceChangeEvent.TYPE_ADD
                        )
                    )
                    ActivityUtils.startActivity(this@BindIxdadexActivity, OmBindSuccessActivity::class.java)
                    finish()
                }
                4 -> {
                    ActivityUtils.startActivity(this@BindIxdadexActivity, OmBindFailedActivity::class.java)
                    // Scanning is stopped here because the timeout path never got a device to
                    // connect to.
                    ixdadexBle?.stopScan()
                    finish()
                }
            }
            super.handleMessage(msg)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request code, or a refused enable request, shows the toast and leaves the
        // screen idle until the bind button is tapped again.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK) {
            initIxdadexBle()
        } else {
            ToastUtils.show("请打开蓝牙")
        }
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.iv_back_bind_ixdadex ->finish()
            // Every tap restarts the whole sequence, from the location prompt to a fresh manager.
            R.id.tv_bind_ixdadex ->
                ixdadexLogic()
        }
    }


    override fun onDestroy() {
        if (isIxdadexInit) {
            ixdadexBle!!.closeConnect(false)
        }
        if (dialog != null) {
            dialog!!.cancel()
        }
        // Clearing queued messages stops a pending timeout or success message from opening another
        // screen after this one is gone.
        mHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
    companion object{
        private const val REQUEST_ENABLE_BT = 1
    }
}
