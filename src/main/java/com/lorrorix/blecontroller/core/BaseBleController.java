/*
 * GATT client base. connect resolves an address to a device and opens a connection, and
 * gattCallback turns connection and discovery results into BleState values passed down
 * onStateChanged, onStateChange and dispatchState. After a successful discovery the hooks
 * onServicesDiscovered, enableNotification and enableNotify run in that order. Each notification's
 * bytes go to parseNotification and then parseReceivedData. reset2 is the teardown connect also
 * uses: it resets both timers and drops the connection.
 */
package com.lorrorix.blecontroller.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.log.util.BleLog;

import com.lorrorix.blecontroller.state.BleState;
import com.lorrorix.blecontroller.state.BleStateCodeOrder;
import com.lorrorix.blecontroller.state.BleStateCodeState;
import com.lorrorix.blecontroller.state.BleTimer;

import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * GATT client the meter controllers build on: connects to a device by address, discovers its services,
 * hands notifications to the subclass's parser and reports each step as a BleState. Subclasses hook in
 * under the names they use (onStateChanged / onStateChange / dispatchState for states, onServicesDiscovered /
 * enableNotification / enableNotify after discovery, parseNotification / parseReceivedData for data).
 */
public abstract class BaseBleController {
    /**
     * Bluetooth Client Characteristic Configuration descriptor (0x2902), which a client writes to
     * turn notifications on; all three accessors below return it.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final DescriptorUuids descriptorUuids = new DescriptorUuids();
    protected final Context context;
    public BluetoothGatt bluetoothGatt;
    public BluetoothGattService mBluetoothGattService;
    public BluetoothDevice currentBluetoothDevice;
    /**
     * connect starts the connect timer and discoverService starts the discover timer; reset2
     * resets both.
     */
    private final BleTimer connectTimer = new BleTimer(10000, 3, this, BleStateCodeOrder.CS_BLE_CONNECT);
    private final BleTimer discoverTimer = new BleTimer(10000, 3, this, BleStateCodeOrder.CS_BLE_DISCOVERED_SERVICES);
    /**
     * One background thread, also returned by getStateExecutor; its tasks run one at a time in
     * submission order.
     */
    private final Executor workExecutor = Executors.newSingleThreadExecutor();
    /**
     * Runs each task on the main thread by posting to a main-looper Handler; getMainExecutor
     * returns it too.
     */
    private final Executor callbackExecutor = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                notifyState(BleStateCodeOrder.CS_BLE_CONNECT, BleStateCodeState.RESPONSE);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // A disconnect with GATT_SUCCESS is reported as OUTAGES and any other status as
                // FAILURE. States other than connected and disconnected send nothing.
                notifyState(BleStateCodeOrder.CS_BLE_CONNECT, status == BluetoothGatt.GATT_SUCCESS
                        ? BleStateCodeState.OUTAGES : BleStateCodeState.FAILURE);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // On a failed discovery none of the three hooks run; only the failure state is sent.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                notifyState(BleStateCodeOrder.CS_BLE_DISCOVERED_SERVICES, BleStateCodeState.FAILURE);
                return;
            }
            // Qualified because this anonymous class's own onServicesDiscovered(gatt, status)
            // hides the outer one-argument method.
            BaseBleController.this.onServicesDiscovered(gatt);
            enableNotification(gatt);
            enableNotify(gatt);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Qualified so it reaches the outer method; unqualified, it would call itself and
            // recurse.
            BaseBleController.this.onCharacteristicChanged(gatt, characteristic);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            BaseBleController.this.onCharacteristicWrite(gatt, characteristic, status);
        }
    };

    protected BaseBleController(Context context) {
        // Keeps the application context, so the controller does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    public static UUID clientConfigDescriptorUuid() {
        return CLIENT_CONFIG;
    }

    public static UUID clientConfigUuid() {
        return CLIENT_CONFIG;
    }

    /** Connects to the device with this address; the steps arrive as states. */
    public void connect(String mac) {
        // Any earlier connection is closed first, so a controller holds at most one GATT at a
        // time.
        reset2(true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // No adapter, a null address or a malformed one reports a connect error and returns, since
        // getRemoteDevice throws IllegalArgumentException on a bad address.
        if (adapter == null || mac == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            onStateChanged(BleState.newConnectError());
            return;
        }
        currentBluetoothDevice = adapter.getRemoteDevice(mac);
        connectTimer.timeingBegins();
        // autoConnect is false, so this makes a direct attempt; the results arrive in
        // gattCallback.
        bluetoothGatt = currentBluetoothDevice.connectGatt(context, false, gattCallback);
    }

    public void discoverService(boolean start) {
        if (bluetoothGatt == null) {
            return;
        }
        // The timer starts even when start is false, and then no discovery is requested here.
        discoverTimer.timeingBegins();
        // false means the request was not sent, which is reported as a failure at once; a sent
        // request answers later in onServicesDiscovered.
        if (start && !bluetoothGatt.discoverServices()) {
            notifyState(BleStateCodeOrder.CS_BLE_DISCOVERED_SERVICES, BleStateCodeState.FAILURE);
        }
    }

    /**
     * With isReal false the GATT reference is only forgotten, not disconnected or closed.
     */
    public void reset2(boolean isReal) {
        connectTimer.reset();
        discoverTimer.reset();
        // Cleared before the disconnect, whose state callback may come back here at once.
        BluetoothGatt gatt = bluetoothGatt;
        bluetoothGatt = null;
        if (isReal && gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
        mBluetoothGattService = null;
    }

    /** Forwards to onStateChange, which forwards to dispatchState; subclasses override the one they use. */
    public void onStateChanged(BleState state) {
        onStateChange(state);
    }

    public void onStateChange(BleState state) {
        dispatchState(state);
    }

    public void dispatchState(BleState state) {
    }

    public void notifyState(BleStateCodeOrder order, BleStateCodeState state) {
        onStateChanged(new BleState(order, state));
    }

    public void onServicesDiscovered(BluetoothGatt gatt) {
    }

    public void enableNotification(BluetoothGatt gatt) {
    }

    public void enableNotify(BluetoothGatt gatt) {
    }

    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // A notification with no value is dropped; otherwise both parsers get the same array and
        // its full length, and their return values are not used.
        byte[] value = characteristic.getValue();
        if (value == null) {
            return;
        }
        parseNotification(characteristic, value, value.length);
        parseReceivedData(characteristic, value, value.length);
    }

    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
    }

    public int parseNotification(BluetoothGattCharacteristic characteristic, byte[] buffer, int length) {
        // The default consumes nothing and returns the length unchanged.
        return length;
    }

    public int parseReceivedData(BluetoothGattCharacteristic characteristic, byte[] buffer, int length) {
        return length;
    }

    public static int toUnsignedInt(byte b) {
        // Masking gives 0–255, e.g. (byte) 0xF0, which is -16, becomes 240.
        return b & 0xff;
    }

    public static String bytesToString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                // Each byte becomes two upper-case hex digits and a space, trimmed at the end:
                // {0x0A, 0xFF} gives "0A FF", and null or empty gives "".
                sb.append(String.format("%02X ", b));
            }
        }
        return sb.toString().trim();
    }

    public BleTimer connectTimer() {
        return connectTimer;
    }

    public BleTimer discoverTimer() {
        return discoverTimer;
    }

    public Executor workExecutor() {
        return workExecutor;
    }

    public Executor callbackExecutor() {
        return callbackExecutor;
    }

    // The names the other controllers call for the same members.

    public BleTimer getConnectTimer() { return connectTimer; }
    public BleTimer getDiscoverTimer() { return discoverTimer; }
    public Executor getWorkExecutor() { return workExecutor; }
    /**
     * The same single worker thread as workExecutor.
     */
    public Executor getStateExecutor() { return workExecutor; }
    public Executor getCallbackExecutor() { return callbackExecutor; }
    public Executor getMainExecutor() { return callbackExecutor; }
    public BluetoothDevice getDevice() { return currentBluetoothDevice; }
    public BluetoothGatt getBluetoothGatt() { return bluetoothGatt; }
    public BluetoothGatt getGatt() { return bluetoothGatt; }
    public BluetoothGattService getBluetoothGattService() { return mBluetoothGattService; }
    public void setBluetoothGattService(BluetoothGattService service) { mBluetoothGattService = service; }
    public BluetoothGattService getService() { return mBluetoothGattService; }
    public void setService(BluetoothGattService service) { mBluetoothGattService = service; }
    public void discoverServices(boolean start) { discoverService(start); }
    /**
     * Starts service discovery, not a connection; connect(String) opens the connection.
     */
    public void connectDevice(boolean start) { discoverService(start); }
    public void reset3(boolean isReal) { reset2(isReal); }
    public void reset4(boolean isReal) { reset2(isReal); }
    public void sendState(BleStateCodeOrder order, BleStateCodeState state) { notifyState(order, state); }
    /**
     * Two-argument overload that builds and sends a state; the one-argument dispatchState is the
     * end of the state chain.
     */
    public void dispatchState(BleStateCodeOrder order, BleStateCodeState state) { notifyState(order, state); }
    public static int byteToInt(byte b) { return toUnsignedInt(b); }
    public static int decodeDigit(byte b) { return toUnsignedInt(b); }
    public static String bytesToHexString(byte[] bytes) { return bytesToString(bytes); }
    public static String bytesToHex(byte[] bytes) { return bytesToString(bytes); }

    /**
     * Gives the same descriptor UUID through the descriptorUuids field.
     */
    public static class DescriptorUuids {
        public UUID clientConfig() {
            return CLIENT_CONFIG;
        }
    }
}
