/*
 * Drives a BLE device session through a shared singleton: bindDevice2 replaces the scanner and
 * transfer objects and starts a scan, while getDeviceData2 replaces them, prepares the read
 * options and starts a transfer session to a given address. Both paths store the caller's
 * callback, device type and context in fields, and neither starts work while the registered flag
 * is false. startBpSession connects through BleConnector, then on a LooperHandler sets the options
 * bundle and starts the transfer with the shared options map. disconnect stops whatever scanner
 * and transfer the last call left in place.
 */
package ble.client;

import android.content.Context;
import android.os.Bundle;

import app.ble2.BleManager;
import app.log.FileLog;
import app.log.Logger;
import ble.client.scan.DataTransfer;
import app.scan.DeviceScanner;
import ble.client.scan.ScanLogger;
import ble.client.sync.BundleFactory;
import app.sync.LooperHandler;

import com.ixdadex.lib.common.FailureListener;
import com.ixdadex.lib.common.OMRONBLEErrMsg;
import com.ixdadex.lib.device.DeviceType;
import com.ixdadex.lib.connection.BleConnector;
import com.ixdadex.lib.model.operation.OperationType;
import com.ixdadex.lib.model.user.UserProfile;
import com.ixdadex.lib.model.user.UserRecord;
import com.ixdadex.lib.ohc.common.ConfigKey;
import com.ixdadex.lib.option.ConnectionOption;
import com.ixdadex.lib.option.GattUsage;
import com.ixdadex.lib.option.ProcessUsage;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 蓝牙仪器的操作客户端
 * 包含所有操作仪器的api
 */

public class BleDeviceClient {

    public interface ResultCallback extends FailureListener {
    }

    public interface ConnectCallback extends FailureListener {
    }

    public BleDeviceClient() {
        new HashMap<>();
        new BleConnector();
        new UserProfile();
        new UserRecord();
        new HashMap<>();
        new DeviceScanner.ScanHost() {
        };
        new DataTransfer.TransferListener() {
        };
        new BleManager.ConnectOptions() {
        };
    }

    /**
     * 内部使用，静态内部类
     * 实现类加载时完成对singleton变量的实例化，天然JVM支持懒加载的单例模式
     */
    private static class InstanceHolder {
        /**
         * The constructor is public, so instances made elsewhere are separate from this one and
         * share none of its fields.
         */
        private static final BleDeviceClient INSTANCE = new BleDeviceClient();
    }

    /**
     * 获取单例对象
     */
    public static BleDeviceClient getInstance2() {

        // Each call writes to both Logger and the daily file log before returning the same shared
        // instance.
        Logger.info("IXDADEXLib", "获取OMRONLib单例对象");
        FileLog.appendDailyLog("IXDADEXLib   getInstance()    获取OMRONLib单例对象");

        return InstanceHolder.INSTANCE;
    }

    private boolean registered = false;
    private BleConnector bleConnector = new BleConnector();
    private DeviceType deviceType;
    private ResultCallback callback;
    private Context context;
    /**
     * Target address for startBpSession; only getDeviceData2 sets it, so it stays empty until that
     * runs.
     */
    String macAddress = "";
    private DeviceScanner connection;
    /**
     * When true, disconnect reports IXDADEX_SDK_ConnectFail to the stored callback after stopping
     * a scan; bindDevice2 sets it back to true on each call.
     */
    private boolean notifyOnFail = true;
    /**
     * When true, disconnect leaves the transfer running; bindDevice2 and getDeviceData2 reset it
     * to false at their start.
     */
    private boolean stopped = false;
    /**
     * Passed to DataTransfer.start; resetReadOptions refills it before each data session and
     * startBpSession then adds the wait time, so it holds two keys when start runs.
     */
    Map<ConfigKey, Object> options = new HashMap<>();
    DataTransfer dataTransfer;


    /**
     * Builds the bundle from a flat list in which each option name is followed by its value, 12
     * pairs in 24 entries; a new option needs both entries in that order or every later pair
     * shifts by one. The times are long literals, so they are boxed as Long rather than Integer.
     */
    final Bundle buildOptionsBundle(final Context context) {
        GattUsage GATT_USAGE = GattUsage.UsedBeforeGattConnection;
        ProcessUsage BLUETOOTH_CLASSIC_USAGE = ProcessUsage.NotUse;
        List<Object> objects = new ArrayList<>();
        objects.add(ConnectionOption.CreateBondOption.name());
        objects.add(GATT_USAGE);
        objects.add(ConnectionOption.RemoveBondOption.name());
        objects.add(BLUETOOTH_CLASSIC_USAGE);
        objects.add(ConnectionOption.AssistPairingDialogEnabled.name());
        objects.add(true);
        objects.add(ConnectionOption.AutoPairingEnabled.name());
        objects.add(false);
        objects.add(ConnectionOption.AutoEnterThePinCodeEnabled.name());
        objects.add(false);
        objects.add(ConnectionOption.PinCode.name());
        objects.add("000000");
        objects.add(ConnectionOption.StableConnectionEnabled.name());
        objects.add(true);
        objects.add(ConnectionOption.StableConnectionWaitTime.name());
        objects.add(1500L);
        objects.add(ConnectionOption.ConnectionRetryEnabled.name());
        objects.add(true);
        objects.add(ConnectionOption.ConnectionRetryDelayTime.name());
        objects.add(1000L);
        objects.add(ConnectionOption.ConnectionRetryCount.name());
        objects.add(0);
        objects.add(ConnectionOption.UseRefreshWhenDisconnect.name());
        objects.add(true);

        return BundleFactory.build(objects.toArray());
    }

    private List<String> sensors = new ArrayList<>();

    /**
     * Starts one transfer session: a running dataTransfer makes it return with a warning;
     * otherwise BleConnector.connect runs and success and failure alike lead to the same posted
     * start. dataTransfer must already exist, which getDeviceData2 ensures by creating it first.
     */
    private void startBpSession(final Context context) {

        Logger.info("IXDADEXLib", "startBpSession");

        if (dataTransfer.isStarted()) {
            ScanLogger.warn("Already started session.");
            return;
        }

        final LooperHandler handler = new LooperHandler();

        bleConnector.connect(new BleConnector.Callback() {

            @Override
            public void onSuccess() {
                postCallback();
            }

            @Override
            public void onFailure() {
                postCallback();
            }

            private void postCallback() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The bundle is set before start so start sees it, and the wait time goes
                        // into the shared map just before the map is passed.
                        dataTransfer.setOptions(buildOptionsBundle(context));

                        options.put(ConfigKey.ConnectionWaitTimeKey, 60000L);

                        dataTransfer.start(macAddress, options);
                    }
                });
            }
        });
    }

    /**
     * Clears keys left from an earlier session, such as the wait time, then turns on reading
     * measurement records.
     */
    private void resetReadOptions() {
        options.clear();
        options.put(ConfigKey.ReadMeasurementRecordsKey, true);
    }

    /**
     * Stops the scanner and the transfer left by the last bind or data call; if neither was
     * created it does nothing.
     */
    public void disconnect() {
        if (connection != null) {
            connection.stopScan();

            if (notifyOnFail) {
                callback.onFailure(OMRONBLEErrMsg.IXDADEX_SDK_ConnectFail);
            }
        }

        if (dataTransfer != null) {
            if (!stopped) {
                dataTransfer.stop();
            }
        }
    }

    /**
     * Shared listeners handed to every new DeviceScanner and DataTransfer made in bindDevice2 and
     * getDeviceData2.
     */
    public DeviceScanner.ScanHost connectListener = new DeviceScanner.ScanHost() {

    };

    public DataTransfer.TransferListener transferListener = new DataTransfer.TransferListener() {

    };

    public BleManager.ConnectOptions measureListener = new BleManager.ConnectOptions() {



    };

    /**
     * 绑定设备
     */
    public void bindDevice2(final Context context, final DeviceType type, final ResultCallback callback) {
        try {
            // Both flags are reset so a later disconnect stops the transfer and reports a failure.
            stopped = false;
            notifyOnFail = true;

            Logger.info("IXDADEXLib", "绑定设备  bindDevice");

            this.callback = callback;
            this.deviceType = type;
            this.context = context;

            // A null type makes getPrefix throw here; the catch below then only logs, with
            // callback, type and context already stored.
            FileLog.appendDailyLog("IXDADEXLib   bindDevice()    绑定设备" + deviceType.getPrefix());

            // Stops and replaces any scanner and transfer from an earlier call.
            if (connection != null) {
                connection.stopScan();
            }
            if (dataTransfer != null && dataTransfer.isStarted()) {
                dataTransfer.stop();
            }
            connection = new DeviceScanner(connectListener, callback);
            dataTransfer = new DataTransfer(transferListener, measureListener);

            OperationType operationType = OperationType.Register;

            // Scanning starts only when registered. Otherwise the callback gets
            // IXDADEX_SDK_UnRegister at once and nothing else happens.
            if (registered) {
                connection.startScanByState();
            } else {
                callback.onFailure(OMRONBLEErrMsg.IXDADEX_SDK_UnRegister);
            }
        } catch (Exception e) {
            // The stack trace goes to standard error and, written through a byte stream into text,
            // to the file log; no callback is made from here.
            e.printStackTrace();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(baos);
            e.printStackTrace(ps);
            String str = baos.toString();

            FileLog.appendLog("IXDADEXLib    UpdateLog()    " + str);
        }
    }

    /**
     * 获取设备数据
     */
    public void getDeviceData2(final Context context, final DeviceType type, final String bindId,
                              final ResultCallback callback, String address) {
        try {
            // Unlike bindDevice2, a running session is kept: the call returns without changing
            // fields or calling the callback.
            if (dataTransfer != null && dataTransfer.isStarted()) {
                ScanLogger.warn("Already started session.");
                return;
            }

            stopped = false;

            Logger.info("IXDADEXLib", "获取设备血压数据  getDeviceData");

            FileLog.appendDailyLog("IXDADEXLib   getDeviceData()    获取设备血压数据");
            // bindId is only logged; it plays no other part in the session.
            Logger.info("IXDADEXLib", "设备ID  mBindId " + bindId);
            FileLog.appendDailyLog("IXDADEXLib   getDeviceData()    设备ID  mBindId " + bindId);
            Logger.info("IXDADEXLib", "设备mac地址  address " + address);
            FileLog.appendDailyLog("IXDADEXLib   getDeviceData()    设备mac地址  address " + address);

            // Only the scanner is stopped; the guard above has already returned if the old
            // transfer was started, so the transfer is simply replaced.
            if (this.connection != null) {
                this.connection.stopScan();
            }
            this.connection = new DeviceScanner(connectListener, callback);
            this.dataTransfer = new DataTransfer(transferListener, measureListener);
            this.callback = callback;
            this.deviceType = type;
            this.context = context;
            this.macAddress = address;
            OperationType operationType = OperationType.Transfer;

            if (registered) {


                // Reset first so startBpSession works from a map holding only the read flag.
                resetReadOptions();
                startBpSession(this.context);
            } else {
                callback.onFailure(OMRONBLEErrMsg.IXDADEX_SDK_UnRegister);
            }
        } catch (Exception e) {
            e.printStackTrace();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(baos);
            e.printStackTrace(ps);
            String str = baos.toString();

            FileLog.appendLog("IXDADEXLib    UpdateLog()    " + str);

            // The check covers a null callback argument, which would otherwise throw again inside
            // this handler.
            if (callback != null) {
                callback.onFailure(OMRONBLEErrMsg.IXDADEX_SDK_ConnectFail);
            }
        }
    }
}
