/*
 * Runs a BLE scan that a timer stops and restarts again and again until an optional timeout or an
 * explicit stop, and passes every device it finds to the scan listener. The constructor builds the
 * callbacks. On API 21 and above, BluetoothLeScanner results are routed through the legacy
 * LeScanCallback, so both paths reach the listener's onScan the same way. startScan arms the
 * timeout and then starts the restart cycle in startCrazyScan. stopScan and the timeout both end
 * in stopCrazyScan. The scanTimer field, read under the instance lock, tells a running cycle
 * whether it is still the current one.
 */
package com.lorrorix.blecontroller.core

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.Build
import app.ble.listener.ScanListener
import app.log.util.BleLog
import com.lorrorix.blecontroller.state.BleState
import com.lorrorix.blecontroller.state.BleStateCodeOrder
import com.lorrorix.blecontroller.state.BleStateCodeState
import java.util.Timer
import java.util.TimerTask

/**
 * 蓝牙扫描管理器。
 *
 * 提供扫描和停止扫描功能
 */
class BleScanManager internal constructor(
    val context: Context,
    private val bluetoothAdapter : BluetoothAdapter?,
    private val scanListener : ScanListener?
) {
    /**
     * Set only on API 21 and above by startCrazyScan; stopCrazyScan stops through the scanner when
     * it is non-null and through the adapter's stopLeScan otherwise.
     */
    private var leScanner : BluetoothLeScanner? = null
    private var timeoutTimer : Timer? = null
    /**
     * Identity of the active restart cycle: each cycle task compares it with its own Timer, and
     * stopCrazyScan sets it to null.
     */
    private var scanTimer : Timer? =  null
    private var leScanCallback : BluetoothAdapter.LeScanCallback? = null
    private var scanCallback : ScanCallback? = null


    init {

        // Both callbacks must exist before any scan starts, because the scan calls pass them in
        // directly.
        initCallbacks()
    }

    /**
     * 初始化扫描回调。
     */
    private fun initCallbacks() {

        leScanCallback = object : BluetoothAdapter.LeScanCallback {

            override fun onLeScan(device : BluetoothDevice, rssi: Int, scanRecord: ByteArray) {

                // Throws NullPointerException on the callback thread when no listener was given.
                with (scanListener ?: throw NullPointerException()) {

                    onScan(device, rssi, this@BleScanManager, scanRecord)
                }
            }

        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // Built only on API 21 and above; every result path here ends in leScanCallback, so
            // the listener gets the same onScan call either way.
            scanCallback = object : ScanCallback() {

                override fun onScanResult(callbackType: Int, result: ScanResult) {

                    super.onScanResult(callbackType, result)

                    leScanCallback ?: throw NullPointerException()
                    with (leScanCallback!!) {

                        onLeScan(
                            result.device,
                            result.rssi,
                            (result.scanRecord ?: throw NullPointerException()).bytes
                        )
                    }
                }

                override fun onBatchScanResults(results: MutableList<ScanResult>) {

                    super.onBatchScanResults(results)

                     // Results in a batch are passed on one at a time, in list order.
                     for (result : ScanResult in results) {

                         leScanCallback ?: throw NullPointerException()
                         with (leScanCallback!!) {

                             onLeScan(
                                 result.device,
                                 result.rssi,
                                 (result.scanRecord ?: throw NullPointerException()).bytes
                             )
                         }
                     }
                }


                override fun onScanFailed(errorCode: Int) {

                    super.onScanFailed(errorCode)
                    // A failed scan start is reported as a CS_BLE_SEARCH state with FAILURE; a
                    // null listener throws instead.
                    scanListener
                        ?: throw NullPointerException()
                        scanListener.onScanStateChange(
                            BleState(BleStateCodeOrder.CS_BLE_SEARCH, BleStateCodeState.FAILURE),
                            this@BleScanManager
                        )
                    }

            }
        }
    }

    /**
     * 停止蓝牙扫描。
     */
    internal fun stopScan() {

        // The timeout is cancelled first, so a manual stop never produces the FINISH report.
        timeoutTimer?.cancel()
        stopCrazyScan()

    }

    /**
     * 开始BLE蓝牙搜索。
     *
     * @param bleScanTimeOut 停止扫描时间。
     *                      单位：毫秒（ms）。
     */
    internal fun startScan(bleScanTimeOut : Int) {

        timeoutTimer?.cancel()
        // The task cancels this local timer, not the field, so it shuts down its own thread even
        // after a later startScan has replaced timeoutTimer.
        val timer = Timer()
        timeoutTimer = timer
        // With a zero or negative timeout nothing is scheduled and scanning goes on until
        // stopScan. For example, 10000 reports FINISH and stops the cycle about 10 s after this
        // call.
        if (bleScanTimeOut > 0) {

            timeoutTimer!!.schedule(object : TimerTask() {

                override fun run() {

                    scanListener?.onScanStateChange(
                        BleState(BleStateCodeOrder.CS_BLE_SEARCH, BleStateCodeState.FINISH),
                        this@BleScanManager
                    )
                    this@BleScanManager.stopCrazyScan()
                    timer.cancel()
                }
            }, bleScanTimeOut.toLong())
        }

        // Scanning itself begins only inside the cycle's first run, about 2 s from now: the 1 s
        // initial delay plus the 1 s pause.
        this.startCrazyScan()
    }

    /**
     * 开始扫描。
     * 定时停止并重新开启扫描。
     */
    @Synchronized
    private fun startCrazyScan() {

        BleLog.debug("BleManager.crazyScanStart()")
        // Cancelling the previous cycle keeps two timers from stopping and starting the same scan.
        scanTimer?.cancel()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            BleLog.debug("crazyScanStart 21")
            // Throws NullPointerException when the adapter is null.
            leScanner = bluetoothAdapter!!.bluetoothLeScanner

            val scanSettings = ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build()

            val scanFilters = ArrayList<ScanFilter>()

            // A single empty filter matches every advertisement.
            scanFilters.add(ScanFilter.Builder().build())

            val timer = Timer()
            scanTimer = timer

            // The first run comes after 1 s, then one every 15 s. Each run stops the scan, waits 1
            // s and restarts it, so the scanner is on for about 14 s and off for about 1 s in each
            // cycle.
            scanTimer!!.schedule(object : TimerTask() {

                override fun run() {

                    if (leScanner != null) {

                        try {

                            leScanner!!.stopScan(scanCallback)
                            Thread.sleep(1000)
                            // stopCrazyScan nulls scanTimer and startCrazyScan replaces it, so a
                            // stop or restart that lands during the one-second pause keeps this
                            // run from restarting the scan.
                            if (synchronized(this@BleScanManager) { scanTimer !== timer }) {

                                return
                            }

                            val bluetoothManager = context.getSystemService("bluetooth") as BluetoothManager
                            // 7: BluetoothProfile.GATT
                            val connected = bluetoothManager.getConnectedDevices(7).listIterator()
                            // 由最后一个已连接设备的回调结果决定是否重新开始扫描
                            var isStop = false
                            while (connected.hasNext()) {

                                val device = connected.next()
                                // Every GATT-connected device still gets the ranges call; with no
                                // connected devices isStop stays false and the scan restarts.
                                isStop = (scanListener?.ranges(device, 0 , this@BleScanManager)  ?: throw NullPointerException())
                            }

                            if (!isStop) {

                                // The check is made under the lock, so a stopCrazyScan that runs
                                // between the check and the start cannot leave a scan running
                                // after the stop.
                                synchronized(this@BleScanManager) {
                                    if (scanTimer === timer) {
                                        leScanner!!.startScan(scanFilters, scanSettings, scanCallback)
                                    }
                                }
                            }

                        } catch (e : Exception) {

                            // Any failure, including a missing listener in ranges, is only logged,
                            // and the timer keeps its schedule.
                            BleLog.error("", e)
                        }
                    }
                }
            }, 1000L, 15000L)

        } else {

            val timer = Timer()
            scanTimer = timer
            // Before API 21 the period is 2.5 s, so after the 1 s pause the scan runs for about
            // 1.5 s before the next stop.
            scanTimer!!.schedule(object : TimerTask() {

                override fun run() {

                    if (bluetoothAdapter != null) {
                        try {
                            bluetoothAdapter!!.stopLeScan(leScanCallback)
                            Thread.sleep(1000)
                            if (synchronized(this@BleScanManager) { scanTimer !== timer }) {
                                return
                            }
                        } catch (e : InterruptedException) {
                            e.printStackTrace()
                        }

                        synchronized(this@BleScanManager) {
                            if (scanTimer === timer) {
                                bluetoothAdapter!!.startLeScan(leScanCallback)
                            }
                        }
                    }
                }
            }, 1000L, 2500L)
        }
    }

    /**
     * 关闭定时扫描
     */
    @Synchronized
    private fun stopCrazyScan() {

        BleLog.debug("BleManager.crazyScanStop()")
        if (scanTimer != null) {
            scanTimer!!.cancel()
            // Running cycle tasks see this null as a request to stop.
            scanTimer = null
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            if (leScanner != null) {
                try {
                    leScanner!!.stopScan(scanCallback)
                } catch (e : Exception) {
                    e.printStackTrace()
                }

                // Returning here skips stopLeScan; on API 21 and above the adapter call below runs
                // only when no scanner was ever obtained.
                return
            }
        }
        bluetoothAdapter?.stopLeScan(leScanCallback)
    }
}
