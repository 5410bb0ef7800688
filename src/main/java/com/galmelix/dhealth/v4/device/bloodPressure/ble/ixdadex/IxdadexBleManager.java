/*
 * Runs one blood pressure meter's Bluetooth LE session for a screen. The constructor binds
 * IxdadexBleService and subscribes to named RxBus events. When the binder arrives, the listener
 * gets initSucceed. From then on, scan, stop and connect requests are queued on mHandler, which
 * drops them while no service is bound. Device events are decoded here (battery level, device
 * clock, measurement record) and handed to the BleListener. The flags isServiceExist, isConnecting
 * and isBindConnect are shared between the RxBus callbacks and the handler, and they decide which
 * requests and events take effect.
 */
package com.galmelix.dhealth.v4.device.bloodPressure.ble.ixdadex;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.blankj.rxbus.RxBus;
import com.galmelix.dhealth.utils.LogUtils;
import com.galmelix.dhealth.v4.device.bloodPressure.entity.ByteData;
import com.vellanor.common.base.BaseActivity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

/**
 * Bridges the activity and IxdadexBleService: it binds the service, turns RxBus events into
 * BleListener callbacks, and sends scan and connect requests through mHandler.
 */
public class IxdadexBleManager {
    private String logTag = "IxdadexBleManager";

    // 连接状态
    public static final int DEVICE_CONNECTTING = 111;
    /**
     * Together with DEVICE_CONNECTTING above, these codes are the only values passed to
     * connectStateListener; the bridge compares against DEVICE_CONNECTTING and DEVICE_SYN_START to
     * raise its extra bind-start and sync-start callbacks.
     */
    public static final int DEVICE_CONNECTED = 222;
    public static final int DEVICE_SYN_START = 333;
    public static final int DEVICE_DISCONNECTED = 555;

    /**
     * Set only in onBleServiceConnected and cleared by destroyService; startScan returns early
     * while it is null.
     */
    private IxdadexBleService mIxdadexBleService;    // ble服务类
    private BaseActivity mActivity;
    /**
     * Service filter for every scan: a single entry, the blood pressure service UUID declared by
     * IxdadexBleService.
     */
    private UUID[] mScanServiceUuids;
    private ServiceConnection mConnection;        // ble服务开启连接
    protected Handler mHandler;                    // 主线程handler
    private BleListener mBleListener;            // ble监听器
    /**
     * Written only by the bridge's findDeviceListener; each new advert replaces the previous
     * device, and bindMeasureDevice connects to whatever is stored here.
     */
    private BluetoothDevice foundDevice;

    // ------------------------ message ---------------------------
    private static final int MSG_CONNECT_DEV = 12;    // 连接设备
    /**
     * Private codes understood only by onReceiveMessage; any other value is ignored there.
     */
    private static final int MSG_START_SCAN = 14;        // 开启扫描
    private static final int MSG_STOP_SCAN = 15;        // 停止扫描

    // ------------------------ flag ---------------------------
    private boolean isServiceExist;    // ble服务是否存在的标志
    /**
     * Set by the connecting event and cleared by startScan or by a handled disconnect; while true,
     * a queued scan request is abandoned in onReceiveMessage.
     */
    private boolean isConnecting;        // 监听当前是否连接中
    /**
     * Set by startScan and cleared by the first clock event after it, so each scan lets exactly
     * one clock reading through to timeSynFinishListener.
     */
    private boolean isBindConnect;        // 开启扫描后是否等待时间同步
    /**
     * Millisecond time of the last disconnect event acted on; it starts at 0, so the first event
     * always passes the one-second check.
     */
    private long lastDisconnect;

    /**
     * The no-argument Handler binds to the calling thread's Looper, so the constructor must run on
     * a thread that has one. Binding is asynchronous, so nothing can be scanned or connected until
     * onServiceConnected sets isServiceExist.
     */
    @SuppressLint("HandlerLeak")
    public IxdadexBleManager(BaseActivity activity, BleListener bleListener) {
        mBleListener = bleListener;
        mActivity = activity;
        mScanServiceUuids = new UUID[]{IxdadexBleService.Blood_Pressure_SERVICE_UUID};
        mConnection = new ServiceConnection() {
            public void onServiceConnected(ComponentName className, IBinder service) {
                LogUtils.logInfoTagged(logTag, "onServiceConnected");
                // Set before onBleServiceConnected, which checks it; it also unblocks connectDev,
                // the address lookups and onReceiveMessage.
                isServiceExist = true;
                onBleServiceConnected(service);
            }

            public void onServiceDisconnected(ComponentName className) {
                LogUtils.logInfoTagged(logTag, "onServiceDisconnected");
                // Only the flag is cleared, but that is enough to make handler messages and
                // address calls skip the service.
                isServiceExist = false;
            }
        };
        // 初始化handler
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                onReceiveMessage(msg);
            }
        };
        // 开启ble服务
        mActivity.bindService(new Intent(mActivity, IxdadexBleService.class), mConnection, Context.BIND_AUTO_CREATE);
        // Every subscription is keyed to mActivity, which lets closeConnect remove all of them
        // with one unregister call.
        initListener();
    }

    /**
     * Reports the steps to an IIxdadexBleScanListener; bindMeasureDevice connects the meter found last.
     */
    public IxdadexBleManager(BaseActivity activity, IIxdadexBleScanListener scanListener) {
        // this() binds the service and subscribes before the bridge's manager field is set, so the
        // field is filled straight after; initSucceed, findDeviceListener and dataSynListener all
        // dereference it.
        this(activity, new ScanListenerBridge(scanListener));
        ((ScanListenerBridge) mBleListener).manager = this;
    }

    /**
     * Does nothing until the bridge has recorded a device. The connect is then queued through
     * connectDev, so it is dropped when the service is not bound.
     */
    public void bindMeasureDevice() {
        if (foundDevice != null) {
            connectDev(foundDevice);
        }
    }

    /**
     * Turns BleListener events into IIxdadexBleScanListener calls and stores the found device on
     * the owning manager.
     */
    private static class ScanListenerBridge implements BleListener {
        private final IIxdadexBleScanListener listener;
        private IxdadexBleManager manager;

        ScanListenerBridge(IIxdadexBleScanListener listener) {
            this.listener = listener;
        }

        @Override
        public void dataSynListener(String data, String result) {
            try {
                // Strips colons from the last found address, for example AA:BB:CC:DD:EE:FF becomes
                // AABBCCDDEEFF; mac is null when no device has been found.
                String mac = manager.foundDevice == null ? null : manager.foundDevice.getAddress().replace(":", "");
                java.util.List<com.galmelix.dhealth.v4.device.bloodPressure.entity.MeasureData> list = new java.util.ArrayList<>();
                // result is the comma-separated record built by the bpmDataRecv handler, and data
                // is its hex measurement status, which is what onSyncDataEnd receives.
                list.add(BleUtil.getBloodData(result, mac));
                listener.onDiscoveredDataSuccess(list);
                listener.onSyncDataEnd(true, data);
            } catch (RuntimeException e) {
                listener.onDataAbnormal(result);
                listener.onDiscoveredDataError();
            }
        }

        /**
         * This bridge ignores battery and clock events.
         */
        @Override
        public void batterySynFinishListener(int battery) {
        }

        /** The scan the screen asked for before the service was bound starts now. */
        @Override
        public void initSucceed() {
            manager.startScan();
        }

        @Override
        public void pairSuccess() {
            listener.onBindEnd(true, "pair success");
        }

        @Override
        public void pairFail() {
            listener.onBindEnd(false, "pair fail");
        }

        @Override
        public void timeSynFinishListener() {
        }

        @Override
        public void connectStateListener(int connectState) {
            // Every state is forwarded first. Connecting and sync start then also raise the
            // matching bind and sync callbacks; connected and disconnected get no extra call.
            listener.onBleState(connectState);
            if (connectState == DEVICE_CONNECTTING) {
                listener.onBindStart();
            } else if (connectState == DEVICE_SYN_START) {
                listener.onSyncDataStart();
            }
        }

        @Override
        public void findDeviceListener(BluetoothDevice device) {
            // Overwrites any earlier device, so bindMeasureDevice targets the most recent advert.
            manager.foundDevice = device;
            listener.onDeviceFounded(device.getAddress());
        }
    }

    // ------------------------ listener ---------------------------

    /**
     * 初始化Ble监听rxBus
     */
    private void initListener() {
        // 蓝牙配对成功
        RxBus.getDefault().subscribe(mActivity, "blePairSuccess", new RxBus.Callback<String>() {
            @Override
            public void onEvent(final String value) {
                LogUtils.logInfoTagged(logTag, "ble pair success");
                LogUtils.logInfoTagged(logTag, "配对成功");
                // Each handler posts its listener call with runOnUiThread and checks mBleListener
                // inside the posted block, because destroyService may null it before the block
                // runs.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mBleListener != null) {
                            mBleListener.pairSuccess();
                        }
                    }
                });
            }
        });
        // 蓝牙配对失败
        RxBus.getDefault().subscribe(mActivity, "blePairFail", new RxBus.Callback<String>() {
            @Override
            public void onEvent(final String value) {
                LogUtils.logInfoTagged(logTag, "ble pair fail");
                LogUtils.logInfoTagged(logTag, "配对失败");
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mBleListener != null) {
                            mBleListener.pairFail();
                        }
                    }
                });
            }
        });
        // 蓝牙连接中
        RxBus.getDefault().subscribe(mActivity, "bleConnectting", new RxBus.Callback<String>() {
            @Override
            public void onEvent(final String value) {
                LogUtils.logInfoTagged(logTag, "ble connecting");
                LogUtils.logInfoTagged(logTag, "开始连接");
                // Set at once, outside the posted block, so a scan message handled afterwards
                // already sees the connection in progress.
                isConnecting = true;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mBleListener != null) {
                            mBleListener.connectStateListener(DEVICE_CONNECTTING);
                        }
                    }
                });
            }
        });
        // 蓝牙连接状态接收
        RxBus.getDefault().subscribe(mActivity, "bleConnectionStateRecv", new RxBus.Callback<Integer>() {
            @Override
            public void onEvent(final Integer value) {
                LogUtils.logInfoTagged(logTag, "ble state receive, o:" + value);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mBleListener != null) {
                            // Only codes 2 and 4 are mapped: 2 stops scanning and reports
                            // DEVICE_CONNECTED, and 4 reports DEVICE_SYN_START; any other value is
                            // only logged.
                            if (value == 2) {
                                // stopScan also clears every queued handler message, including a
                                // pending scan or connect.
                                stopScan();
                                mBleListener.connectStateListener(DEVICE_CONNECTED);
                            } else if (value == 4) {
                                mBleListener.connectStateListener(DEVICE_SYN_START);
                            }
                        }
                    }
                });
            }
        });
        // 蓝牙连接断开
        RxBus.getDefault().subscribe(mActivity, "bleDisconnected", new RxBus.Callback<String>() {
            @Override
            public void onEvent(String value) {
                LogUtils.logInfoTagged(logTag, "ble dis connected");
                // Events within one second of the last handled one are dropped. Example: with
                // events at 0 ms, 600 ms and 1200 ms, the 600 ms event is skipped without updating
                // lastDisconnect, and the 1200 ms event is handled.
                if (System.currentTimeMillis() - lastDisconnect > 1000) {
                    lastDisconnect = System.currentTimeMillis();
                    LogUtils.logInfoTagged(logTag, "连接断开");
                    // The service is told to drop the link before the state is reported. Clearing
                    // isConnecting lets a scan queued after this point run.
                    mIxdadexBleService.bleDisconnect();
                    isConnecting = false;
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mBleListener != null) {
                                mBleListener.connectStateListener(IxdadexBleManager.DEVICE_DISCONNECTED);
                            }
                        }
                    });
                }
            }
        });
        // 蓝牙广播捕获
        RxBus.getDefault().subscribe(mActivity, "bleAdvCatchDevice", new RxBus.Callback<BluetoothDevice>() {
            @Override
            public void onEvent(final BluetoothDevice value) {
                LogUtils.logInfoTagged(logTag, "ble catch device");
                // Null devices are dropped, so findDeviceListener always gets a device whose
                // address the bridge can read.
                if (value != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mBleListener != null) {
                                mBleListener.findDeviceListener(value);
                            }
                        }
                    });
                }
            }
        });
        // 蓝牙电池数据接收
        RxBus.getDefault().subscribe(mActivity, "batteryDataRecv", new RxBus.Callback<ByteData>() {
            @Override
            public void onEvent(final ByteData byteData) {
                LogUtils.logInfoTagged(logTag, "ble battery data receive");
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mBleListener != null) {
                            // The battery level is the first payload byte, a signed byte widened
                            // to int.
                            mBleListener.batterySynFinishListener(byteData.getData()[0]);
                        }
                    }
                });
                LogUtils.logInfoTagged(logTag, "Battery Level Data:" + byteData.getData()[0]);
            }
        });

        // 蓝牙时间数据接收
        RxBus.getDefault().subscribe(mActivity, "ctSDataRecv", new RxBus.Callback<ByteData>() {
            @Override
            public void onEvent(final ByteData byteData) {
                LogUtils.logInfoTagged(logTag, "ble cts data receive");
                // Only the first clock event after startScan is processed. isBindConnect is
                // cleared before the post, so repeat events are skipped.
                if (isBindConnect) {
                    isBindConnect = false;
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mBleListener != null) {
                                byte[] resData = byteData.getData();

                                // Bytes 0 and 1 form a little-endian year, for example 0x01 0x02
                                // reads as 0x0201 = 513. Bytes 2 to 6 are month, day, hour, minute
                                // and second, and byte 9 is printed as the adjust reason.
                                System.arraycopy(resData, 0, byteData.getData(), 0, 2);
                                ByteBuffer yearBuffer = ByteBuffer.wrap(byteData.getData());
                                yearBuffer.order(ByteOrder.LITTLE_ENDIAN);
                                short yearUnit = yearBuffer.getShort();

                                byte monthUnit = resData[2];
                                byte dayUnit = resData[3];
                                byte hourUnit = resData[4];
                                byte minUnit = resData[5];
                                byte secUnit = resData[6];

                                // The yyyy-MM-dd HH:mm:ss text is built for the log only; the
                                // listener gets no clock values.
                                String cts = String.format("%1$04d", yearUnit) + "-" +      //年
                                        String.format("%1$02d", monthUnit) + "-" +                            //月
                                        String.format("%1$02d", dayUnit) + " " +                            //日
                                        String.format("%1$02d", hourUnit) + ":" +                            //时
                                        String.format("%1$02d", minUnit) + ":" +                                //分
                                        String.format("%1$02d", secUnit) + " " +                            //秒
                                        "(AdjustReason:" + resData[9] + ")";

                                LogUtils.logInfoTagged(logTag, "CTS Data:" + cts);
                                mBleListener.timeSynFinishListener();
                            }
                        }
                    });
                }
            }
        });

        // 血压测量数据接收
        RxBus.getDefault().subscribe(mActivity, "bpmDataRecv", new RxBus.Callback<ByteData>() {
            @Override
            public void onEvent(final ByteData byteData) {
                LogUtils.logInfoTagged(logTag, "ble bpm data receive");
                // Unlike the other handlers, this one calls the listener directly on the
                // delivering thread, not through runOnUiThread.
                if (mBleListener != null) {
                    byte[] resData = byteData.getData();

                    // Bits of byte 0 set the layout: 0x01 picks kPa over mmHg, 0x02 adds a 7-byte
                    // timestamp, 0x04 a 2-byte pulse rate, 0x08 a 1-byte user id and 0x10 a 2-byte
                    // status. For example, 0x14 means a pulse rate and a status follow the three
                    // pressures.
                    byte flagsUnit = resData[0];
                    // BPM Unit
                    Boolean Unit_isKpa = ((flagsUnit & 0x01) > 0) ? true : false;
                    Boolean Has_Timestamp = ((flagsUnit & 0x02) > 0) ? true : false;
                    Boolean Has_PulseRate = ((flagsUnit & 0x04) > 0) ? true : false;
                    Boolean Has_UserID = ((flagsUnit & 0x08) > 0) ? true : false;
                    Boolean Has_MeasurementStatus = ((flagsUnit & 0x10) > 0) ? true : false;
                    String Unit = (Unit_isKpa) ? "kPa" : "mmHg";
                    // nextIndex walks the packet. The pressures sit at 1, 3 and 5, and optional
                    // fields start at 7 in flag order, so an absent field shifts every later one
                    // forward.
                    int nextIndex = 1;

                    // Each 2-byte field is copied to the front of the data array and read there as
                    // a little-endian short, for example 0x78 0x00 gives 120.
                    System.arraycopy(resData, nextIndex, byteData.getData(), 0, 2);

                    ByteBuffer systolicBuffer = ByteBuffer.wrap(byteData.getData());
                    systolicBuffer.order(ByteOrder.LITTLE_ENDIAN);
                    short systolicUnit = systolicBuffer.getShort();

                    nextIndex += 2;

                    System.arraycopy(resData, nextIndex, byteData.getData(), 0, 2);

                    ByteBuffer diastolicBuffer = ByteBuffer.wrap(byteData.getData());
                    diastolicBuffer.order(ByteOrder.LITTLE_ENDIAN);
                    short diastolicUnit = diastolicBuffer.getShort();

                    nextIndex += 2;

                    System.arraycopy(resData, nextIndex, byteData.getData(), 0, 2);

                    ByteBuffer meanApBuffer = ByteBuffer.wrap(byteData.getData());
                    meanApBuffer.order(ByteOrder.LITTLE_ENDIAN);
                    short meanApUnit = meanApBuffer.getShort();

                    nextIndex += 2;

                    // The raw shorts are logged with the unit chosen by bit 0x01; no kPa to mmHg
                    // conversion is done.
                    LogUtils.logInfoTagged(logTag, "systolicValue:" + systolicUnit + " " + Unit);
                    LogUtils.logInfoTagged(logTag, "diastolicValue:" + diastolicUnit + " " + Unit);
                    LogUtils.logInfoTagged(logTag, "meanApValue:" + meanApUnit + " " + Unit);

                    // "----" marks an absent field in the record and also serves as the
                    // missing-status test before the callback.
                    String timestamp = "----";
                    if (Has_Timestamp) {
                        // Timestamp
                        System.arraycopy(resData, nextIndex, byteData.getData(), 0, 2);
                        nextIndex += 2;

                        ByteBuffer tsYBuffer = ByteBuffer.wrap(byteData.getData());
                        tsYBuffer.order(ByteOrder.LITTLE_ENDIAN);
                        short tsyUnit = tsYBuffer.getShort();

                        // After the 2-byte year, month, day, hour, minute and second take one byte
                        // each, 7 bytes in total.
                        byte tsmUnit = resData[nextIndex];
                        nextIndex += 1;
                        byte tsdUnit = resData[nextIndex];
                        nextIndex += 1;
                        byte tshUnit = resData[nextIndex];
                        nextIndex += 1;
                        byte tsiUnit = resData[nextIndex];
                        nextIndex += 1;
                        byte tssUnit = resData[nextIndex];
                        nextIndex += 1;
                        timestamp = String.format("%1$04d", tsyUnit) + "-" + String.format("%1$02d", tsmUnit) + "-" + String.format("%1$02d", tsdUnit)
                                + " " + String.format("%1$02d", tshUnit) + ":" + String.format("%1$02d", tsiUnit) + ":" + String.format("%1$02d", tssUnit);
                        LogUtils.logInfoTagged(logTag, "Timestamp Data:" + timestamp);
                    }

                    String pulseRate = "----";
                    if (Has_PulseRate) {
                        // PulseRate
                        System.arraycopy(resData, nextIndex, byteData.getData(), 0, 2);
                        nextIndex += 2;

                        ByteBuffer prBuffer = ByteBuffer.wrap(byteData.getData());
                        prBuffer.order(ByteOrder.LITTLE_ENDIAN);
                        pulseRate = Short.toString(prBuffer.getShort());
                        LogUtils.logInfoTagged(logTag, "PulseRate Data:" + pulseRate);
                    }

                    if (Has_UserID) {
                        // UserID
                        LogUtils.logInfoTagged(logTag, "UserID Data:" + String.valueOf(resData[nextIndex]));
                        nextIndex += 1;
                    }

                    String measurementStatus = "----";
                    if (Has_MeasurementStatus) {
                        // MeasurementStatus
                        System.arraycopy(resData, nextIndex, byteData.getData(), 0, 2);
                        nextIndex += 2;

                        ByteBuffer wrap1 = ByteBuffer.wrap(byteData.getData());
                        wrap1.order(ByteOrder.LITTLE_ENDIAN);
                        // Printed as four hex digits, for example status 0x0001 becomes 0001.
                        measurementStatus = String.format("%1$04x", wrap1.getShort());
                        LogUtils.logInfoTagged(logTag, "MeasurementStatus Data:" + measurementStatus);
                    }
                    final String measurementStatus_final = measurementStatus;
                    // Record order is timestamp, systolic, diastolic, mean, pulse, flags as two
                    // hex digits, then status. With flags 0x14, pressures 120/80/93, pulse 72 and
                    // status 0 it reads ----,120,80,93,72,14,0000.
                    String data = timestamp + "," + systolicUnit + "," + diastolicUnit + "," + meanApUnit + "," + pulseRate + "," + String.format("%1$02x", flagsUnit) + "," + measurementStatus;
                    // The record reaches the listener only when the status bit was set and both
                    // systolic and diastolic are above zero; otherwise it is dropped.
                    if (!measurementStatus_final.equals("----")) {
                        if (systolicUnit > 0 && diastolicUnit > 0) {
                            mBleListener.dataSynListener(measurementStatus_final, data);
                        }
                    }
                }
            }
        });

        // 血压特性数据接收
        RxBus.getDefault().subscribe(mActivity, "bpfDataRecv", new RxBus.Callback<ByteData>() {
            @Override
            public void onEvent(final ByteData byteData) {
                byte[] resData = byteData.getData();

                System.arraycopy(resData, 0, byteData.getData(), 0, 2);

                ByteBuffer wrap = ByteBuffer.wrap(byteData.getData());
                wrap.order(ByteOrder.LITTLE_ENDIAN);
            }
        });
    }

    // ------------------------ thread ---------------------------

    /**
     * 蓝牙连接设备
     *
     * @param dev 设备
     */
    public void connectDev(BluetoothDevice dev) {
        LogUtils.logInfoTagged(logTag, "connectDev");
        // The request is queued rather than run directly. While the service is not bound it is
        // dropped, and no callback reports it.
        if (isServiceExist) {
            Message message = new Message();
            message.what = MSG_CONNECT_DEV;
            message.obj = dev;
            mHandler.sendMessage(message);
        }
    }

    /**
     * 蓝牙开启扫描
     */
    public void startScan() {
        // Returns silently until onBleServiceConnected has stored the service. initSucceed fires
        // right after that, so a scan started from there is not lost.
        if (mIxdadexBleService == null) return;
        LogUtils.logInfoTagged(logTag, "startScan");
        isConnecting = false;
        isBindConnect = true;
        // Drops any queued connect or stop request, so the scan is the only pending message.
        mHandler.removeCallbacksAndMessages(null);
        Message message = new Message();
        message.what = MSG_START_SCAN;
        mHandler.sendMessage(message);
    }

    /**
     * Clearing the listener and the service stops posted callbacks and handler messages from
     * reaching either; after this, startScan and connectDev do nothing.
     */
    private void destroyService() {
        isServiceExist = false;
        mHandler.removeCallbacksAndMessages(null);
        mBleListener = null;
        mIxdadexBleService = null;
    }

    /**
     * 关闭连接
     */
    public void closeConnect(boolean disconnect) {
        // Any exception ends the teardown early and is swallowed, so the steps after the failing
        // one are skipped without notice.
        try {
            // Removes every RxBus subscription made with mActivity, so no further device events
            // reach this manager.
            RxBus.getDefault().unregister(mActivity);
            // Unbinds once, even before the binding completes. Nulling mActivity makes a second call skip the unbind.
            if (mConnection != null && mActivity != null) {
                mActivity.unbindService(mConnection);
                mActivity = null;
            }
            // With false, the service reference and isServiceExist are kept. With true, scanning
            // also stops, the link is dropped and all state is cleared.
            if (disconnect) {
                if (mIxdadexBleService != null) mIxdadexBleService.bleScanOff();
                if (mIxdadexBleService != null) mIxdadexBleService.bleDisconnect();
                destroyService();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 停止扫描
     */
    public void stopScan() {
        // Also drops queued connect and scan requests, so calling it right after connectDev
        // cancels that connect if the connect has not run yet.
        mHandler.removeCallbacksAndMessages(null);
        Message message = new Message();
        message.what = MSG_STOP_SCAN;
        mHandler.sendMessage(message);
    }

    /**
     * Calls the service directly, bypassing the handler, and returns null while the service is not
     * bound.
     */
    public BluetoothDevice findDevByAdr(String address) {
        if (isServiceExist) {
            return mIxdadexBleService.findDeviceByAddress(address);
        } else {
            LogUtils.logInfoTagged(logTag, "onBleServiceFail");
            return null;
        }
    }

    /**
     * Also bypasses the handler; when the service is not bound it only logs and nothing else
     * happens.
     */
    public void connectDevByAdr(String address) {
        LogUtils.logInfoTagged(logTag, "connectDevByAdr");
        if (isServiceExist) {
            mIxdadexBleService.connect(address);
        } else {
            LogUtils.logInfoTagged(logTag, "onBleServiceFail");
        }
    }

    // ------------------------ dealService ---------------------------

    /**
     * Ble服务已建立
     *
     * @param service ibinder
     */
    private void onBleServiceConnected(IBinder service) {
        if (isServiceExist) {
            LogUtils.logInfoTagged(logTag, "[IN]onBleReceiveMessage");
            // 获取服务
            mIxdadexBleService = ((IxdadexBleService.MyServiceLocalBinder) service).getService();
            // Applied before initSucceed, so it is already set for any scan the listener starts
            // there.
            mIxdadexBleService.setWriteCts(true);
            LogUtils.logInfoTagged(logTag, "onBleServiceConnected");
            if (mBleListener != null) {
                mBleListener.initSucceed();
            }
        }
    }

    /**
     * 处理消息
     *
     * @param message 消息
     */
    private void onReceiveMessage(Message message) {
        // Runs on the handler's thread. Every message is discarded while isServiceExist is false,
        // including one queued before the service went away.
        LogUtils.logInfoTagged(logTag, "onReceiveMessage, what:" + message.what);
        // 如果service存在
        if (isServiceExist) {
            // 处理message
            switch (message.what) {
                case MSG_CONNECT_DEV:
                    LogUtils.logInfoTagged(logTag, "连接蓝牙设备");
                    // 开启ble连接
                    mIxdadexBleService.BleConnectDev((BluetoothDevice) (message.obj));
                    break;
                case MSG_START_SCAN:
                    // 连接中或蓝牙未开启时中断扫描
                    if (isConnecting || !BleUtil.isOpenBt()) {
                        LogUtils.logInfoTagged(logTag, "扫描中断");
                        return;
                    }
                    LogUtils.logInfoTagged(logTag, "发起扫描成功");
                    // 发起ble扫描
                    mIxdadexBleService.bleScan(mScanServiceUuids);
                    break;
                case MSG_STOP_SCAN:
                    // 停止ble扫描
                    mIxdadexBleService.bleScanOff();
                    LogUtils.logInfoTagged(logTag, "扫描停止");
                    break;
            }
        }
    }
}
