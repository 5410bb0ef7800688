/*
 * Drives one BLE device connection on top of BaseBleController and turns its notification frames
 * into listener readings. States enter onStateChanged, which posts them to the listener on the
 * callback executor and routes them on the work executor through dispatchOrder to the connect or
 * discovery handler. Those handlers may emit new states that re-enter onStateChanged. A connect
 * RESPONSE records the device and starts discovery, and onServicesDiscovered enables notifications
 * and then reports a discovery RESPONSE. setBleConnectListener must be called before any of this
 * runs.
 */
package com.lorrorix.blecontroller.core

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.content.Context
import app.ble.BleDeviceInfo
import app.ble.listener.BleConnectListener
import app.ble.text.BleStateDescriber
import app.log.util.BleLog
import com.lorrorix.blecontroller.state.BleState
import com.lorrorix.blecontroller.state.BleStateCodeOrder
import com.lorrorix.blecontroller.state.BleStateCodeState
import com.lorrorix.blecontroller.state.BleTimer
import java.util.UUID

class BleGattHandler(context: Context) : BaseBleController(context) {


    companion object {
        private var glucoseServiceUuid = UUID
            .fromString("00001808-0000-1000-8000-00805f9b34fb")
        private var glucoseMeasurementUuid = UUID.fromString(
            "00002a18-0000-1000-8000-00805f9b34fb")
    }

    /**
     * 接口的实现
     */
    lateinit var iBleGetData: BleConnectListener
    /**
     * iBleGetData is lateinit, so reading it before this call throws
     * UninitializedPropertyAccessException; parseNotification catches and logs that, but the state
     * callbacks do not.
     */
    fun setBleConnectListener(listener: BleConnectListener) { iBleGetData = listener }
    /**
     * 设备附加信息
     */
    protected var deviceInfo: BleDeviceInfo? = null

    /**
     * 定时器
     */
    private val timers: Array<BleTimer> = arrayOf(connectTimer(), discoverTimer())

    /**
     * 复位
     *
     * @param isReal
     */
    public override fun reset2(isReal: Boolean) {
        super.reset2(isReal)
        // Resets the connect and discovery timers captured at construction, after the base reset.
        for (timer in timers) {
            timer.reset()
        }
        // Only the address and name are cleared; the object itself stays until the next connect
        // RESPONSE replaces it.
        deviceInfo?.deviceAddress = null
        deviceInfo?.deviceName = null
    }

    /**
     * 解析通知数据
     */
    override fun parseNotification(characteristic: BluetoothGattCharacteristic,
                                   mBuffer: ByteArray, mDataLen: Int): Int {
        // Fields are read by fixed index: byte 0 must be 6 and byte 1 selects the type (0x51, 0x41
        // or 0x61). Bytes 3–4 form a 16-bit value with byte 4 high, and bytes 5–9 pass singly. The
        // last argument repeats the type code. An out-of-range index throws, is caught and logged,
        // and mDataLen is still returned, as on every path.
        try {
            if (mBuffer[0] == 6.toByte() && mBuffer[1] == 0x51.toByte()) {
                // With toUnsignedInt giving 0–255 per byte, the value takes byte 10 as its low 8
                // bits and the low nibble of byte 11 as its high 4 (0–4095). The high nibble,
                // divided by 16, is a 0–15 field. Type 0x51 passes the value unscaled.
                var variable = toUnsignedInt(mBuffer[10]) + toUnsignedInt((mBuffer[11].toInt() and 0X0F).toByte()) * 256
                BleLog.debug("variable:" + variable)
                var idxinfo = toUnsignedInt((mBuffer[11].toInt() and 0XF0).toByte()) / 16
                BleLog.debug("variable:" + idxinfo)

                iBleGetData
                    .onReceive(toUnsignedInt(mBuffer[3])
                        + toUnsignedInt(mBuffer[4]) * 256, toUnsignedInt(mBuffer[5]),
                        toUnsignedInt(mBuffer[6]), toUnsignedInt(mBuffer[7]),
                        toUnsignedInt(mBuffer[8]), toUnsignedInt(mBuffer[9]),
                        variable.toDouble(), 0x51)
                return mDataLen
            } else if (mBuffer[0] == 6.toByte()
                && mBuffer[1] == 0x41.toByte()) {
                var variable = toUnsignedInt(mBuffer[10]) + toUnsignedInt((mBuffer[11].toInt() and 0X0F).toByte()) * 256
                BleLog.debug("variable:" + variable)
                // Scaling is 1000 · value · 10^(idx−16): byte 10 = 0x2C and byte 11 = 0xD1 give
                // value 44 + 256 = 300 and idx 13, so scaled = 1000 · 300 · 10^−3 = 300.0.
                var idxinfo = toUnsignedInt((mBuffer[11].toInt() and 0XF0).toByte()) / 16
                BleLog.debug("variable:" + idxinfo)

                //把数据都放大
                val scaled = 1000 * (variable * Math
                    .pow(10.0, (idxinfo - 16).toDouble()))
                BleLog.debug("variable:" + variable)
                iBleGetData
                    .onReceive(toUnsignedInt(mBuffer[3])
                        + toUnsignedInt(mBuffer[4]) * 256, toUnsignedInt(mBuffer[5]),
                        toUnsignedInt(mBuffer[6]), toUnsignedInt(mBuffer[7]),
                        toUnsignedInt(mBuffer[8]), toUnsignedInt(mBuffer[9]),
                        scaled, 0x41)
                return mDataLen
            } else if (mBuffer[0] == 6.toByte()
                && mBuffer[1] == 0x61.toByte()) {
                // Same layout and scaling as 0x41; only the type code passed on differs.
                var variable = toUnsignedInt(mBuffer[10]) + toUnsignedInt((mBuffer[11].toInt() and 0X0F).toByte()) * 256
                BleLog.debug("variable:" + variable)
                var idxinfo = toUnsignedInt((mBuffer[11].toInt() and 0XF0).toByte()) / 16
                BleLog.debug("variable:" + idxinfo)

                val scaled = 1000 * (variable * Math
                    .pow(10.0, (idxinfo - 16).toDouble()))
                BleLog.debug("variable:" + variable)
                iBleGetData
                    .onReceive(toUnsignedInt(mBuffer[3])
                        + toUnsignedInt(mBuffer[4]) * 256, toUnsignedInt(mBuffer[5]),
                        toUnsignedInt(mBuffer[6]), toUnsignedInt(mBuffer[7]),
                        toUnsignedInt(mBuffer[8]), toUnsignedInt(mBuffer[9]),
                        scaled, 0x61)
                return mDataLen
            } else if (mBuffer[1] == 0x51.toByte()) {
                iBleGetData.onReceive(0, 0, 0, 0, 0, 0, 0.0, 0x51)
                return mDataLen
            } else if (mBuffer[1] == 0x61.toByte()) {
                iBleGetData.onReceive(0, 0, 0, 0, 0, 0, 0.0, 0x61)
                return mDataLen
            }
        } catch (e: Exception) {
            BleLog.error(e)
        }

        return mDataLen
    }

    /**
     * 特征改变,即下位机发送数据过来了
     */
    override fun onCharacteristicChanged(gatt: BluetoothGatt,
                                         characteristic: BluetoothGattCharacteristic) {
        super.onCharacteristicChanged(gatt, characteristic)
        val value = characteristic.value
        // Beyond the base handling, this override only logs the raw bytes.
        BleLog.warn("onCharacteristicChanged" + bytesToString(value))
    }

    /**
     * 写数据
     */
    override fun onCharacteristicWrite(gatt: BluetoothGatt,
                                       characteristic: BluetoothGattCharacteristic, status: Int) {
    }

    /**
     * 连接状态改变
     */
    override fun onStateChanged(state: BleState) {
        // 通告服务层，一般不处理数据包，不占用太多时间
        val connectRunnable = Runnable {
            // dispatchOrder runs right after posting on the work thread and does not wait for the
            // listener call.
            callbackExecutor().execute {
                // 交给界面处理
                this.iBleGetData.onConnectStateChange(state)
            }
            // 转发回主控制器，这可能是耗时操作
            dispatchOrder(state)
        }
        // 转发数据包
        workExecutor().execute(connectRunnable)
    }

    /**
     * 转发状态
     * 每条命令的各个状态的处理
     *
     * @param state 蓝牙状态
     */
    private fun dispatchOrder(state: BleState) {
        val describe = BleStateDescriber
            .describe(state)
        BleLog.info(describe)
        val order = state.order
        // States without an order, or with one other than connect or service discovery, end at the
        // warning.
        if (order != null) {
            when (order) {

                BleStateCodeOrder.CS_BLE_CONNECT -> {
                    handleConnectState(state)
                    return
                }

                BleStateCodeOrder.CS_BLE_DISCOVERED_SERVICES -> {
                    handleDiscoveredState(state)
                    return
                }

                else -> {
                }
            }
        }
        BleLog.warn("没有处理的命令")
    }

    /**
     * 服务发现后的状态处理
     *
     * @param state 蓝牙状态
     */
    private fun handleDiscoveredState(state: BleState) {
        when (state.state) {
            BleStateCodeState.FAILURE, BleStateCodeState.ING, BleStateCodeState.CANCEL,
            BleStateCodeState.OUTAGES, BleStateCodeState.ERROR, BleStateCodeState.FINISH -> return
            BleStateCodeState.TIME_OUT -> {
                // A discovery time-out becomes a connect error fed back through onStateChanged, so
                // it reaches the listener and dispatchOrder again.
                val sleepError = BleState
                    .newConnectError()
                onStateChanged(sleepError)
                return
            }

            BleStateCodeState.RESPONSE -> {
                // On success the discovery timer stops and a CONNECT FINISH state is emitted; it
                // reaches the listener and handleConnectState then ignores it.
                discoverTimer().reset()
                val connect = BleState(BleStateCodeOrder.CS_BLE_CONNECT, BleStateCodeState.FINISH)
                onStateChanged(connect)
                return
            }

            else -> {
            }
        }
        BleLog.warn("没有处理的状态")
    }

    /**
     * 连接上的
     *
     * @param state 蓝牙状态
     */
    private fun handleConnectState(state: BleState) {
        // TIME_OUT, FAILURE and OUTAGES each become a new connect error state; only ERROR resets
        // the controller, through reset2(true).
        when (state.state) {
            BleStateCodeState.TIME_OUT -> {
                val sleepError = BleState
                    .newConnectError()
                onStateChanged(sleepError)
                return
            }

            BleStateCodeState.FAILURE -> {
                val badConnect = BleState
                    .newConnectError()
                onStateChanged(badConnect)
                return
            }

            BleStateCodeState.ING, BleStateCodeState.CANCEL, BleStateCodeState.FINISH -> return
            BleStateCodeState.ERROR -> {
                reset2(true)
                return
            }

            BleStateCodeState.OUTAGES -> {
                val badConnect = BleState
                    .newConnectError()
                onStateChanged(badConnect)
                return
            }

            BleStateCodeState.RESPONSE -> {
                // currentBluetoothDevice must be non-null here, or the !! below throws on the work
                // thread.
                connectTimer().reset()
                /*
                 * 此时应当清空保存的设备信息
                 */
                deviceInfo = BleDeviceInfo()
                deviceInfo!!.deviceAddress  = currentBluetoothDevice!!.address
                deviceInfo!!.deviceName    = currentBluetoothDevice!!.name
                discoverService(true)
                return
            }

            else -> {
            }
        }
        BleLog.warn("没有处理的状态")
    }

    /**
     * 发现服务之后回调，此方法运行时间不能过久，否则GATT会阻塞
     */
    override fun onServicesDiscovered(gatt: BluetoothGatt) {
        // The bluetoothGatt field, not the gatt argument, is checked and used for every call that
        // follows.
        if (bluetoothGatt == null) {
            // 未连接
            return
        }
        mBluetoothGattService = bluetoothGatt?.getService(glucoseServiceUuid)
        if (mBluetoothGattService == null) {
            // 不支持这个服务
            BleLog.warn("mBluetoothGattService == null")
            return
        }

        val characteristic = mBluetoothGattService?.getCharacteristic(glucoseMeasurementUuid)
        // The descriptor is found by clientConfigDescriptorUuid(); if it or the characteristic is
        // missing, nothing is enabled and no state is reported.
        val descriptor = characteristic?.getDescriptor(BaseBleController.clientConfigDescriptorUuid())
        if (characteristic == null || descriptor == null) {
            BleLog.warn("NOTIFY使能失败")
            return
        }
        // The steps run in order: set the descriptor value, write it, then enable local
        // notification. Any false result returns without reporting a discovery RESPONSE.
        var b = descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
        if (!b) {
            BleLog.warn("descriptor.setValue == 失敗")
            return
        }

        bluetoothGatt?.writeDescriptor(descriptor)
        b = bluetoothGatt?.setCharacteristicNotification(characteristic, true)!!
        if (!b) {
            BleLog.warn("NOTIFY使能失败")
            return
        }
        // Blocks the calling thread for 500 ms before the discovery RESPONSE is reported.
        Thread.sleep(500)
        // 特征值设置完成
        notifyState(BleStateCodeOrder.CS_BLE_DISCOVERED_SERVICES, BleStateCodeState.RESPONSE)
    }
}
