/*
 * Connects to a Bluetooth LE device, turns on notifications for one characteristic of one service,
 * and decodes the notified packets into readings. Both classes have the same flow. Each state
 * change goes to the listener on one executor and to a handler on another. A connect RESPONSE
 * records the device and starts service discovery. Enabling notifications then reports a services
 * RESPONSE, and that handler reports connect FINISH. Packets whose first two bytes are 6 and then
 * 0x51, 0x41 or 0x61 are decoded into a value and passed to the listener's onReceive.
 */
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
import app.ble.listener.BleReceiveListener
import kotlin.experimental.and

/**
 * Listens through the getter-style base API (getDevice, getBluetoothGatt, getConnectTimer) and
 * reports to a BleStateListener.
 */
class GlucoseBleController(context: Context) : BaseBleController(context) {

    companion object {
        /**
         * enableNotification uses these two UUIDs to find the service and then the characteristic
         * whose notifications it turns on.
         */
        private val serviceUuid = UUID.fromString("00001808-0000-1000-8000-00805f9b34fb")
        private val characteristicUuid = UUID.fromString("00002a18-0000-1000-8000-00805f9b34fb")
    }

    /**
     * lateinit, so onStateChange and parseReceivedData throw UninitializedPropertyAccessException
     * unless setBleDataListener has been called first.
     */
    lateinit var iBleGetData: BleStateListener
    fun setBleDataListener(listener: BleStateListener) { iBleGetData = listener }
    /**
     * Created fresh on each connect RESPONSE; reset3 clears its address and name but keeps the
     * object.
     */
    protected var connectionInfo: BleDeviceInfo? = null
    /**
     * Built once, when the object is created; reset3 resets every timer in it.
     */
    private val timers = arrayOf(getConnectTimer(), getDiscoverTimer())


    /**
     * Runs the base handling first, then logs the raw notified bytes as hex.
     */
    override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
        super.onCharacteristicChanged(gatt, characteristic)
        val value = characteristic.value
        BleLog.w("onCharacteristicChanged" + bytesToHexString(value))
    }

    override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {}

    /**
     * The outer task runs on the state executor. From there the listener call is posted to the
     * callback executor, and handleOrder runs on the state executor. So the listener may see a
     * state before or after the handler has acted on it.
     */
    override fun onStateChange(state: BleState) {
        getStateExecutor().execute {
            getCallbackExecutor().execute {
                iBleGetData.onConnectStateChange(state)
            }
            handleOrder(state)
        }
    }

    /**
     * Only the connect and service-discovery orders are handled; any other order is only logged.
     */
    private fun handleOrder(state: BleState) {
        BleLog.i(BleStateDescriber.describe(state))
        when (state.order) {
            BleStateCodeOrder.CS_BLE_CONNECT -> handleConnectState(state)
            BleStateCodeOrder.CS_BLE_DISCOVERED_SERVICES -> handleServicesState(state)
            else -> BleLog.w("没有处理的命令")
        }
    }

    /**
     * Handles the states reported for service discovery. Only TIME_OUT and RESPONSE take action;
     * the other listed states do nothing.
     */
    private fun handleServicesState(state: BleState) {
        when (state.state) {
            BleStateCodeState.ING -> {
            }

            BleStateCodeState.FINISH -> {
            }

            BleStateCodeState.FAILURE -> {
            }

            // A discovery timeout is sent back through onStateChange as a connect error, so the
            // listener sees it too.
            BleStateCodeState.TIME_OUT -> onStateChange(BleState.newConnectError())
            BleStateCodeState.RESPONSE -> {
                // Stops the discovery timer before announcing the connection as finished. A
                // RESPONSE here comes from enableNotification once notifications are on.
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

    /**
     * Handles the connect order: RESPONSE moves on to discovery, FAILURE, TIME_OUT and OUTAGES
     * become a connect error, and ERROR resets the controller.
     */
    private fun handleConnectState(state: BleState) {
        when (state.state) {
            BleStateCodeState.ING -> {

            }

            BleStateCodeState.RESPONSE -> {
                // Stops the connect timer, then records the device address and name before
                // starting discovery. The !! on getDevice() throws if no device is set.
                getConnectTimer().reset()
                connectionInfo = BleDeviceInfo()
                connectionInfo!!.deviceAddress = getDevice()!!.address
                connectionInfo!!.deviceName = getDevice()!!.name
                discoverServices(true)
            }

            BleStateCodeState.FAILURE -> onStateChange(BleState.newConnectError())
            BleStateCodeState.TIME_OUT -> onStateChange(BleState.newConnectError())
            // Unlike the other failures, ERROR is not re-reported; it calls reset3(true), which
            // resets the base state and both timers.
            BleStateCodeState.ERROR -> reset3(true)
            BleStateCodeState.CANCEL -> {
            }

            BleStateCodeState.FINISH -> {
            }

            BleStateCodeState.OUTAGES -> onStateChange(BleState.newConnectError())
            else -> BleLog.w("没有处理的状态")
        }
    }

    /**
     * Always returns mDataLen, whether a packet matches, does not match, or throws. Any exception
     * is caught and logged, including an index error from a buffer shorter than 12 bytes.
     */
    override fun parseReceivedData(characteristic: BluetoothGattCharacteristic, buffer: ByteArray, mDataLen: Int): Int {
        try {
            if (buffer[0] == 6.toByte() && buffer[1] == 81.toByte()) {
                // Bytes 10 and 11 form a 12-bit number: byte 10 is the low part and the low nibble
                // of byte 11 adds multiples of 256. If byteToInt gives a byte's unsigned value,
                // byte 10 = 44 and byte 11 = 0xB1 give 44 + 1*256 = 300, with 11 (0xB0/16) as the
                // high nibble.
                val variable = byteToInt(buffer[10]) + byteToInt((buffer[11].toInt() and 0x000f).toByte()) * 256
                BleLog.d("variable:$variable")
                val exponent = byteToInt((buffer[11].toInt() and 0x00F0).toByte()) / 16
                BleLog.d("variable:$exponent")
                // The first argument is bytes 3 and 4 read low byte first. Bytes 5 to 9 are passed
                // one at a time. In this 0x51 branch the 12-bit number is passed unscaled and the
                // high nibble is only logged.
                iBleGetData.onReceive(byteToInt(buffer[3]) + byteToInt(buffer[4]) * 256, byteToInt(buffer[5]), byteToInt(buffer[6]), byteToInt(buffer[7]), byteToInt(buffer[8]), byteToInt(buffer[9]), variable.toDouble(), 0x51)
                return mDataLen
            } else if (buffer[0] == 6.toByte() && buffer[1] == 65.toByte()) {
                val variable = byteToInt(buffer[10]) + byteToInt((buffer[11].toInt() and 0x000f).toByte()) * 256
                BleLog.d("variable:$variable")
                val exponent = byteToInt((buffer[11].toInt() and 0x00F0).toByte()) / 16
                BleLog.d("variable:$exponent")
                // The high nibble sets a negative power of ten, from 10^-16 to 10^-1. With 300 and
                // 11 from the example above: 300 * 10^-5 = 0.003, and times 1000 gives 3.0.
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

        // A packet matching none of the three headers is ignored, but its length is still reported
        // as consumed.
        return mDataLen
    }

    /**
     * Finds the service and characteristic on the stored GATT connection, not on the gatt
     * argument. It stops early and only logs if the service, the characteristic or the descriptor
     * is missing.
     */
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
            // setValue only sets the local descriptor value; writeDescriptor below sends it to the
            // device.
            val descResult = descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
            if (!descResult) {
                BleLog.w("descriptor.setValue == 失敗")
                return
            }
            getBluetoothGatt()?.writeDescriptor(descriptor)

            // setCharacteristicNotification turns on local delivery of notifications from this
            // characteristic. The descriptor write turns them on at the device, and both are
            // needed to receive data.
            if (getBluetoothGatt()?.setCharacteristicNotification(characteristic, true)!!) {
                // Blocks the calling thread for 500 ms before the services RESPONSE is sent.
                // handleServicesState turns that RESPONSE into connect FINISH.
                Thread.sleep(500)
                sendState(BleStateCodeOrder.CS_BLE_DISCOVERED_SERVICES, BleStateCodeState.RESPONSE)
            } else {
                BleLog.w("NOTIFY使能失败")
            }
        } else {
            BleLog.w("NOTIFY使能失败")
        }
    }

    /**
     * Runs the base reset before stopping both timers and clearing the recorded device identity.
     */
    override fun reset3(isReal: Boolean) {
        super.reset3(isReal)
        for (bleTimer in timers) {
            bleTimer.reset()
        }
        connectionInfo?.deviceAddress = null
        connectionInfo?.deviceName = null
    }

}

/**
 * Has the same flow as GlucoseBleController but uses the base class's property-style members
 * (device, gatt, service, connectTimer, workExecutor) and reports to a BleReceiveListener.
 */
class BgBleClient(context: Context) : BaseBleController(context) {
    lateinit var iBleGetData: BleReceiveListener
    fun setDataCallback(listener: BleReceiveListener) { iBleGetData = listener }
    /**
     * Set on each connect RESPONSE; reset4 clears its address and name but keeps the object.
     */
    var connectInfo: BleDeviceInfo? = null//要连接的设备信息
    /**
     * Read once, when the object is created; reset4 resets each of them.
     */
    private val timers = arrayOf(
        connectTimer,
        discoverTimer
    )
    companion object {
        private val SERVICE_UUID = UUID.fromString("00001808-0000-1000-8000-00805f9b34fb")
        private val CHARACTERISTIC_UUID = UUID.fromString("00002a18-0000-1000-8000-00805f9b34fb")
    }

    /**
     * Mirrors reset3 above: base reset first, then the timers, then the recorded device identity.
     */
    override fun reset4(isReal: Boolean) {
        super.reset4(isReal)
        for (timer in timers) {
            timer.reset()
        }
        connectInfo?.deviceAddress = null
        connectInfo?.deviceName = null
    }

    /**
     * Has the same byte layout and scaling as parseReceivedData. It catches and logs any exception
     * and always returns mDataLen.
     */
    override fun parseNotification(characteristic: BluetoothGattCharacteristic, data: ByteArray, mDataLen: Int): Int {
        //从notify 中解析数据
        try {
            var result:Double
            if (data[0].toInt() == 0x06 && data[1].toInt() == 0x51) {
                val value0 = decodeDigit(data[10])
                // Byte.and from kotlin.experimental masks within the byte, keeping the low nibble
                // (0 to 15) that counts multiples of 256.
                val value1 = decodeDigit((data[11].and(0x0f)))
                val decodeValue = value0 + value1 * 256
                BleLog.debug("variable:$decodeValue")
                // 0xf0.toByte() is -16 as a signed byte, so the masked result is negative when the
                // top bit of byte 11 is set. The value divided by 16 below then depends on how
                // decodeDigit treats negative bytes.
                val decodeType = decodeDigit((data[11].and(0xf0.toByte())))
                val type = decodeType / 16
                BleLog.debug("variable:$type")
                iBleGetData.onReceive(
                    decodeDigit(data[3]) + decodeDigit(data[4]) * 256,
                    decodeDigit(data[5]), decodeDigit(data[6]), decodeDigit(data[7]),
                    decodeDigit(data[8]), decodeDigit(data[9]), decodeValue.toDouble(),
                    0x51
                )
            } else if (data[0].toInt() == 0x06 && data[1].toInt() == 0x41) {
                val value0 = decodeDigit(data[10])
                val value1 = decodeDigit((data[11].and(0x0f)))
                val decodeValue = value0 + value1 * 256
                BleLog.debug("variable:$decodeValue")
                val decodeType = decodeDigit((data[11].and(0xf0.toByte())))
                val type = decodeType / 16
                BleLog.debug("variable:$type")
                // With 300 and 11 from the example above: 300 * 10^(11-16) = 0.003, times 1000
                // gives 3.0.
                result = 1000 * (decodeValue * Math.pow(
                    10.0,
                    (type - 16).toDouble()
                ))
                BleLog.debug("variable:$decodeValue")
                iBleGetData.onReceive(
                    decodeDigit(data[3]) + decodeDigit(data[4]) * 256,
                    decodeDigit(data[5]), decodeDigit(data[6]), decodeDigit(data[7]),
                    decodeDigit(data[8]), decodeDigit(data[9]), result, 0x41
                )
            } else if (data[0].toInt() == 0x06 && data[1].toInt() == 0x61) {
                val value0 = decodeDigit(data[10])
                val value1 = decodeDigit((data[11].and(0x0f)))
                val decodeValue = value0 + value1 * 256
                BleLog.debug("variable:$decodeValue")
                val decodeType = decodeDigit((data[11].and(0xf0.toByte())))
                val type = decodeType / 16
                BleLog.debug("variable:$type")
                result = 1000 * (decodeValue * Math.pow(
                    10.0,
                    (type - 16).toDouble()
                ))
                BleLog.debug("variable:$decodeValue")
                iBleGetData.onReceive(
                    decodeDigit(data[3]) + decodeDigit(data[4]) * 256,
                    decodeDigit(data[5]), decodeDigit(data[6]), decodeDigit(data[7]),
                    decodeDigit(data[8]), decodeDigit(data[9]), result, 0x61
                )
            }
        } catch (e: Exception) {
            BleLog.error(e)
        }
        return mDataLen
    }

   override fun onCharacteristicChanged(
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic
    ) {
        super.onCharacteristicChanged(gatt, characteristic)
        val data = characteristic.value
        BleLog.info("onCharacteristicChanged" + bytesToHex(data))
    }

    override fun onCharacteristicWrite(
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic,
        status: Int
    ) {

    }

    /**
     * Posts to workExecutor, which posts the listener call to mainExecutor and handles the order
     * on the work thread. The two may run in either order.
     */
    override fun dispatchState(state: BleState) {
        workExecutor.execute {
            mainExecutor.execute { iBleGetData.onConnectStateChange(state) }
            handleOrder(state)
        }

    }


    /**
     * Each handled order returns from inside the when, so the log line below is reached only for
     * orders it does not handle.
     */
    private fun handleOrder(state: BleState) {
        BleLog.verbose(BleStateDescriber.describe(state))
        when (state.order) {

            BleStateCodeOrder.CS_BLE_CONNECT -> {
                handleConnectState(state)
                return
            }
            BleStateCodeOrder.CS_BLE_DISCOVERED_SERVICES->{
                handleDiscoveredServices(state)
                return
            }
            else->{}
        }
        BleLog.info("没有处理的命令")
    }

    /**
     * Only TIME_OUT and RESPONSE act. The other listed states return without logging, and unlisted
     * states fall through to the log.
     */
    private fun handleDiscoveredServices(state: BleState) {
        when (state.state) {
            BleStateCodeState.CANCEL -> {//取消
                return
            }
            BleStateCodeState.FINISH, BleStateCodeState.ING -> {
                return
            }
            BleStateCodeState.FAILURE -> {
                return
            }
            BleStateCodeState.ERROR -> {

                return
            }
            BleStateCodeState.OUTAGES -> {
                return
            }
            BleStateCodeState.TIME_OUT -> {
                dispatchState(BleState.newConnectError())
                return
            }
            // A RESPONSE is dispatched by enableNotify after notifications are on. Stopping the
            // discovery timer first keeps it from later reporting a timeout for a connection
            // already finished.
            BleStateCodeState.RESPONSE -> {
                discoverTimer.reset()
                dispatchState(
                    BleState(
                        BleStateCodeOrder.CS_BLE_CONNECT,
                        BleStateCodeState.FINISH
                    )
                )
                return
            }
            else -> {}
        }
        BleLog.info("没有处理的状态")
    }

    /**
     * FAILURE, OUTAGES and TIME_OUT are re-dispatched as a connect error, which goes through the
     * listener and handleOrder again.
     */
    private fun handleConnectState(state: BleState) {
        when (state.state) {
            BleStateCodeState.CANCEL -> {//取消
                return
            }
            BleStateCodeState.FINISH, BleStateCodeState.ING -> {
                return
            }

            BleStateCodeState.FAILURE -> {
                dispatchState(BleState.newConnectError())
                return
            }
            BleStateCodeState.ERROR -> {
                // Resets instead of re-dispatching, so no extra error state reaches the listener
                // from here.
                reset4(true)
                return
            }
            BleStateCodeState.OUTAGES -> {
                dispatchState(BleState.newConnectError())
                return
            }
            BleStateCodeState.TIME_OUT -> {
                dispatchState(BleState.newConnectError())
                return
            }
            // The !! on device throws if no device is set, and then discovery does not start.
            BleStateCodeState.RESPONSE -> {
                connectTimer.reset()

                connectInfo = BleDeviceInfo()
                connectInfo!!.deviceAddress = device!!.address
                connectInfo!!.deviceName = device!!.name
                discoverServices(true)

                return
            }
            else -> {}
        }
        BleLog.info("没有处理的状态")
    }

    /**
     * Uses the stored gatt and assigns service as a side effect; the gatt parameter is not read.
     * Every early return only logs, so no services RESPONSE is dispatched and the connection never
     * reaches FINISH from here.
     */
    override fun enableNotify(gatt: BluetoothGatt) {
        if (this.gatt == null) return

        //根据蓝牙服务器的UUID获取对应的服务器
        service = this.gatt?.getService(SERVICE_UUID)
        if (service == null) {
            BleLog.info("mBluetoothGattService == null")
            return
        }

        //根据UUID获得特征值
        val mWriteCharacteristic = service?.getCharacteristic(CHARACTERISTIC_UUID)

        //开启消息通知
        val descriptor =
            mWriteCharacteristic?.getDescriptor(descriptorUuids.clientConfig())
        if (descriptor != null) {
            val value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
            val isb = descriptor.setValue(value)
            if (!isb) {
                BleLog.info("descriptor.setValue == 失敗")
                return
            }
            this.gatt?.writeDescriptor(descriptor)

            // The descriptor write above enables notifications at the device; this call enables
            // their local delivery.
            val b = this.gatt?.setCharacteristicNotification(mWriteCharacteristic, true)!!
            if (!b) {
                BleLog.info("NOTIFY使能失败")
                return
            }
            // Wait before reporting the services as discovered
            Thread.sleep(500L)
            dispatchState(
                BleStateCodeOrder.CS_BLE_DISCOVERED_SERVICES,
                BleStateCodeState.RESPONSE
            )

        } else {
            BleLog.info("NOTIFY使能失败")
        }

    }
}
