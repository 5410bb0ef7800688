package com.lorrorix.blecontroller.core

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.content.Context
import app.ble.BleDeviceInfo
import app.ble.listener.BleStateListener
import app.ble.text.BleStateDescriber
import app.log.util.BleLog
import com.lorrorix.blecontroller.state.BleState
import com.lorrorix.blecontroller.state.BleStateCodeOrder
import com.lorrorix.blecontroller.state.BleStateCodeState
import java.util.UUID
import kotlin.math.pow

class GlucoseBleController(context: Context) : BaseBleController(context) {

    companion object {
        /**
         * These are the Bluetooth SIG Glucose service and Glucose Measurement characteristic.
         */
        private val serviceUuid = UUID.fromString("00001808-0000-1000-8000-00805f9b34fb")
        private val characteristicUuid = UUID.fromString("00002a18-0000-1000-8000-00805f9b34fb")
    }

    /**
     * This must be assigned before any state change or notification arrives, or the first access
     * throws.
     */
    lateinit var iBleGetData: BleStateListener
    protected var connectionInfo: BleDeviceInfo? = null
    private val timers = arrayOf(getConnectTimer(), getDiscoverTimer())


    override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
        super.onCharacteristicChanged(gatt, characteristic)
        val value = characteristic.value
        BleLog.w("onCharacteristicChanged" + bytesToHexString(value))
    }

    override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {}

    override fun onStateChange(state: BleState) {
        // State handling is serialised on the state executor. The listener call is queued first
        // but runs elsewhere, so it may finish after handleOrder. Nested onStateChange calls queue
        // rather than recurse.
        getStateExecutor().execute {
            getCallbackExecutor().execute {
                iBleGetData.onConnectStateChange(state)
            }
            handleOrder(state)
        }
    }

    private fun handleOrder(state: BleState) {
        BleLog.i(BleStateDescriber.describe(state))
        when (state.order) {
            BleStateCodeOrder.CS_BLE_CONNECT -> handleConnectState(state)
            BleStateCodeOrder.CS_BLE_DISCOVERED_SERVICES -> handleServicesState(state)
            else -> BleLog.w("没有处理的命令")
        }
    }

    private fun handleServicesState(state: BleState) {
        when (state.state) {
            BleStateCodeState.ING -> {
            }

            BleStateCodeState.FINISH -> {
            }

            BleStateCodeState.FAILURE -> {
            }

            BleStateCodeState.TIME_OUT -> onStateChange(BleState.newConnectError())
            BleStateCodeState.RESPONSE -> {
                // The discover timer is stopped before reporting success, so it cannot later raise
                // TIME_OUT.
                getDiscoverTimer().reset()

                /**
                 * 当接收到指令状态为响应时证明连接已完成
                 */
                onStateChange(BleState(BleStateCodeOrder.CS_BLE_CONNECT, BleStateCodeState.FINISH))
            }

            BleStateCodeState.ERROR -> {
            }

            BleStateCodeState.CANCEL -> {
            }

            BleStateCodeState.OUTAGES -> {
            }

            else -> BleLog.w("没有处理的状态")
        }
    }

    private fun handleConnectState(state: BleState) {
        when (state.state) {
            BleStateCodeState.ING -> {

            }

            BleStateCodeState.RESPONSE -> {
                // The connect timer is stopped before discovery starts. The lines below throw if
                // no device is set.
                getConnectTimer().reset()
                connectionInfo = BleDeviceInfo()
                connectionInfo!!.deviceAddress = getDevice()!!.address
                connectionInfo!!.deviceName = getDevice()!!.name
                discoverServices(true)
            }

            BleStateCodeState.FAILURE -> onStateChange(BleState.newConnectError())
            BleStateCodeState.TIME_OUT -> onStateChange(BleState.newConnectError())
            BleStateCodeState.ERROR -> reset3(true)
            BleStateCodeState.CANCEL -> {
            }

            BleStateCodeState.FINISH -> {
            }

            BleStateCodeState.OUTAGES -> onStateChange(BleState.newConnectError())
            else -> BleLog.w("没有处理的状态")
        }
    }

    override fun parseReceivedData(characteristic: BluetoothGattCharacteristic, buffer: ByteArray, mDataLen: Int): Int {
        try {
            // Frames are told apart by byte 0 being 6 and byte 1 being 0x51, 0x41 or 0x61, and
            // that byte is passed on as the last argument. A frame shorter than 12 bytes throws,
            // is logged, and still reports mDataLen as consumed.
            if (buffer[0] == 6.toByte() && buffer[1] == 81.toByte()) {
                // The 12-bit mantissa is byte 10 plus the low nibble of byte 11 times 256. For
                // example, byte 10 = 120 and byte 11 = 0x72 give 120 + 2 * 256 = 632.
                val variable = byteToInt(buffer[10]) + byteToInt((buffer[11].toInt() and 0x000f).toByte()) * 256
                BleLog.d("variable:$variable")
                // The high nibble of byte 11 is the exponent, so 0x72 gives 7. In the 0x51 branch
                // it is only logged, and the raw mantissa is reported.
                val exponent = byteToInt((buffer[11].toInt() and 0x00F0).toByte()) / 16
                BleLog.d("variable:$exponent")
                iBleGetData.onReceive(byteToInt(buffer[3]) + byteToInt(buffer[4]) * 256, byteToInt(buffer[5]), byteToInt(buffer[6]), byteToInt(buffer[7]), byteToInt(buffer[8]), byteToInt(buffer[9]), variable.toDouble(), 0x51)
                return mDataLen
            } else if (buffer[0] == 6.toByte() && buffer[1] == 65.toByte()) {
                val variable = byteToInt(buffer[10]) + byteToInt((buffer[11].toInt() and 0x000f).toByte()) * 256
                BleLog.d("variable:$variable")
                val exponent = byteToInt((buffer[11].toInt() and 0x00F0).toByte()) / 16
                BleLog.d("variable:$exponent")
                // The exponent can only be 0..15, so the scale runs from 10^-16 to 10^-1. With 632
                // and 7 this gives 632 * 10^-9 * 1000 = 6.32e-4.
                var value = variable * 10.0.pow((exponent - 16).toDouble())
                value *= 1000
                BleLog.d("variable:$variable")
                iBleGetData.onReceive(byteToInt(buffer[3]) + byteToInt(buffer[4]) * 256, byteToInt(buffer[5]), byteToInt(buffer[6]), byteToInt(buffer[7]), byteToInt(buffer[8]), byteToInt(buffer[9]), value, 0x41)
                return mDataLen
            } else if (buffer[0] == 6.toByte() && buffer[1] == 97.toByte()) {
                val variable = byteToInt(buffer[10]) + byteToInt((buffer[11].toInt() and 0x000f).toByte()) * 256
                BleLog.d("variable:$variable")
                val exponent = byteToInt((buffer[11].toInt() and 0x00F0).toByte()) / 16
                BleLog.d("variable:$exponent")
                var value = variable * 10.0.pow((exponent - 16).toDouble())
                value *= 1000
                BleLog.d("variable:$variable")
                iBleGetData.onReceive(byteToInt(buffer[3]) + byteToInt(buffer[4]) * 256, byteToInt(buffer[5]), byteToInt(buffer[6]), byteToInt(buffer[7]), byteToInt(buffer[8]), byteToInt(buffer[9]), value, 0x61)
                return mDataLen
            }
        } catch (error: Exception) {
            BleLog.e(error)
        }

        return mDataLen
    }

    override fun enableNotification(gatt: BluetoothGatt) {
        if (getBluetoothGatt() == null) return
        setBluetoothGattService(getBluetoothGatt()?.getService(GlucoseBleController.serviceUuid))
        if (getBluetoothGattService() == null) {
            BleLog.w("mBluetoothGattService == null")
            return
        }
        val characteristic = getBluetoothGattService()?.getCharacteristic(GlucoseBleController.characteristicUuid)
        val descriptor = characteristic?.getDescriptor(BaseBleController.clientConfigUuid())
        if (descriptor != null) {
            val descResult = descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
            if (!descResult) {
                BleLog.w("descriptor.setValue == 失敗")
                return
            }
            getBluetoothGatt()?.writeDescriptor(descriptor)

            // This posts a services RESPONSE, which handleServicesState turns into connect FINISH.
            // The sleep blocks the calling thread for 500 ms first.
            if (getBluetoothGatt()?.setCharacteristicNotification(characteristic, true)!!) {
                Thread.sleep(500)
                sendState(BleStateCodeOrder.CS_BLE_DISCOVERED_SERVICES, BleStateCodeState.RESPONSE)
            } else {
                BleLog.w("NOTIFY使能失败")
            }
        } else {
            BleLog.w("NOTIFY使能失败")
        }
    }

    override fun reset3(isReal: Boolean) {
        super.reset3(isReal)
        for (bleTimer in timers) {
            bleTimer.reset()
        }
        // The info object is kept, but its address and name are cleared.
        connectionInfo?.deviceAddress = null
        connectionInfo?.deviceName = null
    }

}
