/*
 * Receives the ixdadex BleListener callbacks and drives BPHomeActivity through its fields. When
 * init succeeds, a scan starts. Each discovery either takes the first device found or connects to
 * the saved address, depending on mDeviceNumber. Each synced record is saved at once, and the
 * first record of a burst starts a 3-second timer that then offers the collected list in the scene
 * dialog. Connection states show toasts, and a disconnect opens discovery again.
 */
package com.galmelix.dhealth.v4.device.bloodPressure.pages

import android.bluetooth.BluetoothDevice

import com.vellanor.common.utils.ToastUtils

import com.galmelix.dhealth.utils.LogUtils
import com.galmelix.dhealth.utils.PrefsUtils
import com.galmelix.dhealth.v4.device.bloodPressure.ble.ixdadex.BleListener

/**
 * Ixdadex scan and sync callbacks. They read and change BPHomeActivity fields directly.
 */
class IxdadexBleListener(private val activity: BPHomeActivity) : BleListener {

    /**
     * Scanning starts only from here, after init has succeeded.
     */
    override fun initSucceed() {
        LogUtils.logInfoTagged(activity.TAG, "ixdadex init success, start scan")
        activity.ixdadexBle?.startScan()
    }

    /**
     * Pairing results are only logged and change no state.
     */
    override fun pairSuccess() {
        LogUtils.logInfoTagged(activity.TAG, "pairSuccess")
    }

    override fun pairFail() {
        LogUtils.logInfoTagged(activity.TAG, "pairFail")
    }

    /**
     * With mDeviceNumber 0, only the first device found is taken. isFindIxdadex blocks later ones:
     * its address is stored, pending handler messages are cleared and the page is switched. With
     * 2, a connection is made only to the address saved as "bdaNumber"; if nothing is saved, there
     * is no match.
     */
    override fun findDeviceListener(bluetoothDevice: BluetoothDevice?) {
        LogUtils.logInfoTagged(activity.TAG, "ixdadex find device: " + bluetoothDevice + ", deviceNumber:" + activity.mDeviceNumber)
        if (bluetoothDevice == null) {
            return
        }
        if (activity.mDeviceNumber == 0) {
            if (!activity.isFindIxdadex) {
                activity.isFindIxdadex = true
                activity.dialog?.cancel()
                activity.bdaNumber = bluetoothDevice.address
                activity.mHandler?.removeCallbacksAndMessages(null)
                activity.initViewFirstEnter(2)
            }
        } else if (activity.mDeviceNumber == 2) {
            val bdaNumber = PrefsUtils.getString(activity, "bdaNumber", null)
            if (bluetoothDevice.address == bdaNumber) {
                LogUtils.logInfoTagged(activity.TAG, "connectDevByAdr, $bdaNumber")
                activity.ixdadexBle?.connectDevByAdr(bdaNumber)
            }
        }
    }

    override fun timeSynFinishListener() {
        LogUtils.logInfoTagged(activity.TAG, "timeSynFinish")
    }

    override fun batterySynFinishListener(level: Int) {
        // The low-battery toast shows at level 10 or below, so level 10 shows it and level 11 does
        // not.
        LogUtils.logInfoTagged(activity.TAG, "batterySynFinish, level:$level")
        //show low battery tip
        if (level <= 10) {
            //低电量提示
            ToastUtils.show("欧姆龙血压计电量低请及时更换电池！")
        }
    }

    override fun dataSynListener(state: String, data: String) {
        LogUtils.logInfoTagged(activity.TAG, "ixdadex data syn, state:$state, data:$data")
        // Every record is saved at once, whether or not a timer is already pending.
        activity.saveData(data)
        // canUpload gates the timer. The first record closes it and schedules one task 3000 ms
        // later. Records that arrive in that window are only saved. The task opens the gate again,
        // then shows the scene dialog if arrayListBloodDataIxdadex is not empty.
        if (activity.canUpload) {
            activity.canUpload = false
            activity.mHandler?.postDelayed({
                ToastUtils.show("同步结束")
                LogUtils.logInfoTagged(activity.TAG, "upload ixdadex task")
                activity.canUpload = true
                if (!activity.arrayListBloodDataIxdadex.isNullOrEmpty()) {
                    LogUtils.logInfoTagged(activity.TAG, "listData is not null")
                    activity.showSceneDialog(activity.arrayListBloodDataIxdadex)
                }
            }, 3000)
        }
    }

    override fun connectStateListener(i: Int) {
        // Only codes 111, 222, 333 and 555 are acted on. Each of them shows its own toast and log,
        // and any other code is ignored.
        if (i == 111) {
            ToastUtils.show("正在连接")
            LogUtils.logInfoTagged(activity.TAG, "connectStateListener: 正在连接")
        } else if (i == 222) {
            ToastUtils.show("连接成功")
            LogUtils.logInfoTagged(activity.TAG, "connectStateListener: 连接成功")
        } else if (i == 333) {
            ToastUtils.show("开始同步")
            LogUtils.logInfoTagged(activity.TAG, "connectStateListener: 开始同步")
        } else if (i == 555) {
            ToastUtils.show("连接断开")
            // Clearing isFindIxdadex lets the next discovery be accepted again.
            activity.isFindIxdadex = false
            LogUtils.logInfoTagged(activity.TAG, "connectStateListener: 连接断开")
            // Also queues message 5 on mHandler after 300 ms. That handler decides what the
            // message does.
            activity.mHandler?.sendEmptyMessageDelayed(5, 300)
        }
    }


}
