/*
 * Drives a single BLE blood pressure monitor through BluetoothClient. scan takes the first device
 * whose name contains "Bioland-BPM"; connect opens the link after a 500 ms delay; indicate then
 * subscribes to the readable characteristic, so every device packet reaches onNotify. The single
 * int mState gates every public call, and several checks compare it by order. Commands go to the
 * writeable characteristic. Replies are split by their type byte into live results, history
 * records gathered in mHistoryDataList, or a sync-complete marker. A sync ends on that marker or
 * when mSynchronizeCallback finds no request in the last 3000 ms. The expected call order is scan,
 * connect, then startMeasure; release tears everything down.
 */
package com.galmelix.dhealth.v4.device.bloodPressure.ble.bioland;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;

import com.vellanor.common.utils.ToastUtils;

import com.galmelix.dhealth.utils.LogUtils;
import com.galmelix.dhealth.utils.log.LogUtil;
import com.galmelix.dhealth.v4.device.bloodPressure.BioCallback;
import com.galmelix.dhealth.v4.device.bloodPressure.IBleScanListener;
import com.galmelix.dhealth.v4.device.bloodPressure.entity.BioResult;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.receiver.listener.BluetoothBondListener;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class BioBleHelper {

    private static final String TAG = "BioBleHelper";

    /**
     * The numeric order matters: isConnected, connect and the disconnect branch of the status
     * listener use >= and > comparisons, so keep the values ascending in this sequence.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_FOUND = 1;
    private static final int STATE_CONNECTING = 2;
    private static final int STATE_CONNECTED = 3;
    private static final int STATE_INDICATING = 4;
    private static final int STATE_INDICATED = 5;
    private static final int STATE_IDLE = 6;
    private static final int STATE_SYNCHRONIZING = 7;
    private static final int STATE_MEASURING = 8;

    /**
     * Matched against byte index 2 of each notification; any other value reports onMeasureErr.
     */
    private static final int DATA_TYPE_INFO = 0;
    private static final int DATA_TYPE_PROCESS = 2;
    private static final int DATA_TYPE_RESULT = 3;
    private static final int DATA_TYPE_COMPLETE = 5;

    /**
     * Quiet period after each sync request; if no record or completion arrives within it, the sync
     * is treated as finished.
     */
    private static final long SYNCHRONIZE_TIMEOUT = 3000;

    private BluetoothClient mClient;
    private Disposable mDisposable;
    private Handler mHandler;

    private String curMac;
    private BioCallback<BioResult> mCallback;
    private BluetoothBondListener mBluetoothBondListener;
    private SearchResponse mSearchResponse;
    private BleConnectStatusListener mBleConnectStatusListener;
    private IBleScanListener mIBleScanListener;

    private int mState;
    /**
     * Set when a process packet arrives while not already in STATE_MEASURING; the next live result
     * then clears it and starts a history sync.
     */
    private boolean interrupted;
    /**
     * Stored by connect; decides whether a successful subscription goes straight into a history
     * sync or to STATE_IDLE.
     */
    private boolean autoSynchronize;
    /**
     * The same list object is passed to onDataSynchronized and cleared right after, so a caller
     * that keeps the records must copy them inside the callback.
     */
    private List<BioResult> mHistoryDataList = new ArrayList<>();
    private Runnable mSynchronizeCallback;
    /**
     * Time of the latest sync request write; the timeout runnable uses it to tell whether it is
     * stale.
     */
    private long synchronizeTime;

    /**
     * The raw BioCallback is stored as BioCallback<BioResult>. new Handler() binds to the calling
     * thread's Looper, so construct this on a thread that has one.
     */
    @SuppressLint("HandlerLeak")
    public BioBleHelper(Context context, BioCallback callback) {
        mClient = new BluetoothClient(context);
        mCallback = callback;
        mState = STATE_NONE;

        mHandler = new Handler();
        mSynchronizeCallback = () -> {
            long interval = System.currentTimeMillis() - synchronizeTime;
            LogUtils.logInfoTagged(TAG, "interval:" + interval + ", state:" + mState);
            // Acts only if at least 2500 ms have passed since the latest request and a sync is
            // still running. For example, a runnable posted before a newer request that was
            // written 1000 ms earlier gets 1000 - 3000 = -2000 and does nothing.
            if (interval - SYNCHRONIZE_TIMEOUT >= -500 && mState == STATE_SYNCHRONIZING) {
                mState = STATE_IDLE;
                if (mCallback != null) {
                    mCallback.onDataSynchronized(mHistoryDataList);
                }
                if (null != mHistoryDataList) {
                    mHistoryDataList.clear();
                }
            }
        };
        mSearchResponse = new SearchResponse() {
            @Override
            public void onSearchStarted() {
                if (mIBleScanListener != null) {
                    mIBleScanListener.onScanStarted();
                }
            }

            @Override
            public void onDeviceFounded(SearchResult device) {
                if (device == null) {
                    return;
                }
                // Only the first matching device is kept; later matches are ignored until scan
                // clears curMac.
                if (device.getName().contains("Bioland-BPM")) {
                    if (curMac != null) {
                        return; //已有设备
                    }
                    LogUtils.logInfoTagged(TAG, "onDeviceFound:" + device.getName());
                    curMac = device.getAddress();
                    mState = STATE_FOUND;
                    if (mIBleScanListener != null) {
                        mIBleScanListener.onDeviceFounded(curMac);
                    }
                    cancelScan();
                }
            }

            @Override
            public void onSearchStopped() {
                if (mIBleScanListener != null) {
                    mIBleScanListener.onScanStop();
                }
            }

            @Override
            public void onSearchCanceled() {
            }
        };
        mBleConnectStatusListener = new BleConnectStatusListener() {
            @Override
            public void onConnectStatusChanged(String mac, int status) {
                LogUtils.logInfoTagged(TAG, "onConnectStatusChanged, status:" + status + ",mac:" + mac);
                // Status 16 for the chosen address sets STATE_CONNECTED and subscribes via
                // indicate(), whatever the current state; a link to another address is only
                // logged.
                if (status == 16) { //已连接
                    if (Objects.equals(mac, curMac)) {
                        mState = STATE_CONNECTED;
                        indicate();
                    } else {
                        LogUtils.logInfoTagged(TAG, "连上了另外一台");
                    }
                } else if (status == 32) { //已断开
                    // A disconnect is reported only after a successful subscription (INDICATED,
                    // IDLE, SYNCHRONIZING or MEASURING). Dropping back to STATE_FOUND lets
                    // connect() run again for the same address.
                    if (Objects.equals(mac, curMac) && mState > STATE_INDICATING) {
                        mState = STATE_FOUND;
                        if (mCallback != null) {
                            mCallback.onDisConnected();
                        }
                    }
                }
            }
        };
    }

    /**
     * True from STATE_CONNECTED on, including while the subscription is still pending.
     */
    public boolean isConnected() {
        return mState >= STATE_CONNECTED;
    }

    public void cancelScan() {
        if (mClient != null) {
            mClient.stopSearch();
        }
    }

    /**
     * Leaves mState alone; the status listener resets it when status 32 arrives.
     */
    public void disConnectDevice() {
        if (mClient != null && curMac != null) {
            mClient.disconnect(curMac);
        }
    }

    /**
     * Stops the search, clears pending client requests, drops the cache, unregisters both
     * listeners and unsubscribes. It then nulls every listener and callback, so no later event
     * reaches the caller. Because mSearchResponse becomes null, a later scan() starts no search.
     */
    private void destroy(String mac) {
        mState = STATE_NONE;
        if (mClient != null) {
            mClient.stopSearch();
            mClient.clearRequest(mac, 1);
            mClient.clearRequest(mac, 2);
            mClient.clearRequest(mac, 4);
            mClient.refreshCache(mac);
            mClient.unregisterConnectStatusListener(mac, mBleConnectStatusListener);
            mClient.unregisterBluetoothBondListener(mBluetoothBondListener);
        }
        unIndicate(mac, BiolandConstants.GATT_SERVICE_PRIMARY, BiolandConstants.CHARACTERISTIC_READABLE);

        mBleConnectStatusListener = null;
        mBluetoothBondListener = null;
        mIBleScanListener = null;
        mCallback = null;
        mSearchResponse = null;
        if (mDisposable != null) {
            mDisposable.dispose();
            mDisposable = null;
        }
    }

    /**
     * Only STATE_CONNECTED leads to a subscription; the three earlier states show a toast, and any
     * later state does nothing.
     */
    private void indicate() {
        LogUtils.logInfoTagged(TAG, "indicate, state:" + mState);
        if (mState == STATE_NONE) {
            ToastUtils.showToast("无可用设备,请重新扫描");
            return;
        } else if (mState == STATE_FOUND) {
            ToastUtils.showToast("尚未连接,无法配对");
            return;
        } else if (mState == STATE_CONNECTING) {
            ToastUtils.showToast("正在连接中,请稍后再试");
            return;
        } else if (mState == STATE_CONNECTED) {
            if (mClient == null || curMac == null) {
                return;
            }
            mState = STATE_INDICATING;
            mClient.notify(curMac, UUID.fromString(BiolandConstants.GATT_SERVICE_PRIMARY),
                    UUID.fromString(BiolandConstants.CHARACTERISTIC_READABLE), new BleNotifyResponse() {
                @Override
                public void onNotify(UUID service, UUID character, byte[] value) {
                    // Each notification must hold at least three bytes, because the packet type is
                    // read from index 2.
                    byte type = value[2];
                    LogUtil.logErrorWithThrowable(TAG, "type===" + type, null);
                    if (type == DATA_TYPE_INFO) {
                        LogUtils.logInfoTagged(TAG, "info data");
                    } else if (type == DATA_TYPE_PROCESS) { //测量过程
                        LogUtils.logInfoTagged(TAG, "process data, state:" + mState);
                        // A process packet outside STATE_MEASURING means the measurement started
                        // without startMeasure; marking it interrupted makes the coming result
                        // trigger a sync.
                        if (mState != STATE_MEASURING) {
                            mState = STATE_MEASURING;
                            interrupted = true;
                        }
                    } else if (type == DATA_TYPE_RESULT) { //测量参数
                        // Result packets of any length other than 14 are dropped without a
                        // callback.
                        if (value.length == 14) {
                            BioResult bioResult = parseMeasureResult(value);
                            if (null != bioResult) {
                                // The state changes before onMeasureResult runs, so the callback
                                // already sees STATE_SYNCHRONIZING or STATE_IDLE.
                                if (mState == STATE_MEASURING) { //实时测量结果
                                    if (interrupted) {
                                        interrupted = false;
                                        mState = STATE_SYNCHRONIZING;
                                        synchronizeData(); //中断后恢复测量继续同步数据
                                    } else {
                                        mState = STATE_IDLE;
                                    }
                                    if (mCallback != null) {
                                        mCallback.onMeasureResult(bioResult);
                                    }
                                } else if (mState == STATE_SYNCHRONIZING) { //同步到的历史记录
                                    // Each history record cancels the pending timeout and asks for
                                    // the next record, so the sync proceeds one record per request
                                    // until completion or a 3000 ms silence.
                                    mHistoryDataList.add(bioResult);
                                    mHandler.removeCallbacks(mSynchronizeCallback);
                                    synchronizeData();
                                }
                            }
                        }
                    } else if (type == DATA_TYPE_COMPLETE) { //同步完毕
                        // Completion cancels the timeout so the list is not delivered a second
                        // time.
                        LogUtils.logInfoTagged(TAG, "data synchronize complete");
                        mHandler.removeCallbacks(mSynchronizeCallback);
                        mState = STATE_IDLE;
                        if (mCallback != null) {
                            mCallback.onDataSynchronized(mHistoryDataList);
                        }
                        mHistoryDataList.clear();
                    } else {
                        if (mCallback != null) {
                            mCallback.onMeasureErr();
                        }
                    }

                }

                @Override
                public void onResponse(int i) {
                    // Code 0 means the subscription succeeded. The state passes through
                    // STATE_INDICATED, which startSynchronize requires. Without autoSynchronize it
                    // moves to STATE_IDLE, the only state in which startMeasure sends a command.
                    if (i == 0) {
                        mState = STATE_INDICATED;
                        if (mCallback != null) {
                            mCallback.onConnected(curMac);
                        }
                        if (autoSynchronize) {
                            startSynchronize();
                        } else {
                            mState = STATE_IDLE;
                        }
                    } else if (-1 == i) {
                        // Returns to STATE_FOUND only if still subscribing, so connect() may be
                        // retried; onConnectFail is sent either way.
                        if (mState == STATE_INDICATING) {
                            mState = STATE_FOUND;
                        }
                        if (mCallback != null) {
                            mCallback.onConnectFail();
                        }
                    }
                }
            });
        }
    }

    /**
     * If no device was chosen, only the scan is stopped. Otherwise it disconnects, runs destroy,
     * forgets the address, cancels any pending sync timeout and releases the Handler.
     */
    public void release() {
        cancelScan();
        if (curMac != null) {
            mClient.disconnect(curMac);
            destroy(curMac);
            curMac = null;
            mHandler.removeCallbacks(mSynchronizeCallback);
            mHandler = null;
        }
    }

    /**
     * The unsubscribe result is ignored.
     */
    private void unIndicate(String MAC, String serviceUUID, String characterUUID) {
        if (mClient == null) {
            return;
        }
        mClient.unnotify(MAC, UUID.fromString(serviceUUID),
                UUID.fromString(characterUUID), (i) -> {
                });
    }

    /**
     * Only STATE_IDLE sends the start command. With autoSynchronize, CONNECTED or SYNCHRONIZING
     * show a wait toast. Other states such as CONNECTING or INDICATING do nothing.
     */
    public void startMeasure() {
        if (curMac != null && mState != STATE_NONE) {
            if (mState == STATE_FOUND) {
                ToastUtils.showToast("设备尚未连接,请稍后");
            } else if (autoSynchronize && (mState == STATE_CONNECTED || mState == STATE_SYNCHRONIZING)) {
                ToastUtils.showToast("正在同步数据,请稍后再试");
            } else if (mState == STATE_MEASURING) {
                ToastUtils.showToast("正在测量中");
            } else if (mState == STATE_IDLE) {
                // The state is set before the write, and the write outcome is only logged, so the
                // state is STATE_MEASURING whether or not the write succeeds.
                mState = STATE_MEASURING;
                if (mCallback != null) {
                    mCallback.onMeasuring();
                }
                byte[] startMeasure = BioBleHexUtil.hexStringToBytes(ZDataUtil.getSendHex(1));
                write(curMac, startMeasure);
            }
        } else {
            ToastUtils.showToast("未连接到血压计");
        }
    }


    /**
     * Reached only from a successful subscription with autoSynchronize; the sync itself starts
     * only from STATE_INDICATED.
     */
    private void startSynchronize() {
        LogUtils.logInfoTagged(TAG, "startSynchronize");
        if (curMac != null && mState != STATE_NONE) {
            if (mState == STATE_FOUND) {
                ToastUtils.showToast("设备尚未连接,请稍后");
            } else if (mState == STATE_IDLE) {
                ToastUtils.showToast("已经同步过了");
            } else if (mState == STATE_SYNCHRONIZING) {
                ToastUtils.showToast("正在同步中");
            } else if (mState == STATE_MEASURING) {
                ToastUtils.showToast("正在测量中");
            } else if (mState == STATE_INDICATED) {
                mState = STATE_SYNCHRONIZING;
                if (mCallback != null) {
                    mCallback.onDataSynchronizing();
                }
                mHistoryDataList = new ArrayList<>();
                synchronizeData();
            }
        } else {
            ToastUtils.showToast("未连接到血压计");
        }
    }

    /**
     * Every request writes the command, restamps synchronizeTime and posts a fresh timeout; the
     * restamp is what makes earlier posted timeouts skip.
     */
    private void synchronizeData() {
        write(curMac, BioBleHexUtil.hexStringToBytes(ZDataUtil.getSendHex(3)));
        synchronizeTime = System.currentTimeMillis();
        mHandler.postDelayed(mSynchronizeCallback, SYNCHRONIZE_TIMEOUT);
    }

    /**
     * Writes to the writeable characteristic; the result only reaches the log.
     */
    private void write(String address, byte[] values) {

        if (mClient == null) {
            return;
        }
        mClient.write(address, UUID.fromString(BiolandConstants.GATT_SERVICE_PRIMARY),
                UUID.fromString(BiolandConstants.CHARACTERISTIC_WRITEABLE), values, i -> {
                    if (i == 0) {
                        LogUtils.logInfoTagged(TAG, "write success");
                    } else {
                        LogUtils.logInfoTagged(TAG, "write fail");
                    }
                });
    }

    /**
     * Returns null unless the packet has exactly 14 bytes.
     */
    @SuppressLint("DefaultLocale")
    private BioResult parseMeasureResult(byte[] bytes) {
        if (null != bytes && bytes.length == 14) {
            BioResult bioResult = new BioResult();
            // The values pass through hex text and are parsed back as unsigned numbers. Systolic
            // is 16-bit with byte 10 high and byte 9 low: bytes 9=0x78 and 10=0x00 give "0078",
            // which is 120. Byte 11=0xC8 gives "c8", which is 200, not the signed -56.
            byte[] sys = new byte[]{bytes[10], bytes[9]};
            bioResult.setSystolic(Integer.valueOf(BioBleHexUtil.encodeHexStr(sys), 16));
            byte[] dia = new byte[]{bytes[11]};
            bioResult.setDiastolic(Integer.valueOf(BioBleHexUtil.encodeHexStr(dia), 16));
            byte[] pul = new byte[]{bytes[12]};
            bioResult.setPulse(Integer.valueOf(BioBleHexUtil.encodeHexStr(pul), 16));

            // The date and time bytes are used as signed values directly. The year follows "20"
            // via %d, the other fields are zero-padded to two digits, and the seconds are always
            // 00.
            byte year = bytes[3];
            int month = bytes[4];
            int day = bytes[5];
            int hour = bytes[6];
            int minute = bytes[7];

            String measureTime = String.format("20%d-%02d-%02d %02d:%02d:00",
                    year, month, day, hour, minute);
            LogUtils.logInfoTagged(TAG, "onResult, state:" + mState
                    + ",高压:" + bioResult.getSystolic() + ", 舒张:" + bioResult.getDiastolic()
                    + ", 心率:" + bioResult.getPulse() + ", time:" + measureTime);

            String record = BioBleHexUtil.encodeHexStr(new byte[]{bytes[8]});
            LogUtils.logInfoTagged(TAG, "record:" + bytes[8] + ", encode:" + record + ", encodeInt:" + Integer.valueOf(record, 16));
            // A signed comparison, so record bytes from 0x80 to 0xFF are negative and are not
            // marked as history.
            bioResult.setHistory(bytes[8] > 1);
            bioResult.setMeasureTime(measureTime);
            bioResult.setAddress(curMac);
            return bioResult;
        }

        return null;
    }

    /**
     * Proceeds only from STATE_FOUND, because NONE, CONNECTING and every state from CONNECTED on
     * return early.
     */
    @SuppressLint("CheckResult")
    public void connect(boolean autoSynchronize) {
        if (mState == STATE_NONE) {
            ToastUtils.showToast("无可用设备,请重新扫描");
            return;
        } else if (mState == STATE_CONNECTING) {
            return;
        } else if (mState >= STATE_CONNECTED) {
            ToastUtils.showToast("当前已连接");
            return;
        }
        if (mClient == null || curMac == null) {
            return;
        }
        // STATE_CONNECTING is set at once, so repeated calls during the 500 ms delay return
        // silently.
        mState = STATE_CONNECTING;
        this.autoSynchronize = autoSynchronize;
        // The connect runs on the main thread after 500 ms, with 3 retries and 5000 ms timeouts
        // for both connecting and service discovery. scan() disposes this timer to cancel a
        // connect that has not started yet.
        mDisposable = Flowable.timer(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()) // 这里一定要保证在主线程
                .subscribe(aLong -> {
                    BleConnectOptions.Builder builder = new BleConnectOptions.Builder();
                    builder.setConnectRetry(3);
                    builder.setConnectTimeout(5000);
                    builder.setServiceDiscoverRetry(3);
                    builder.setServiceDiscoverTimeout(5000);
                    BleConnectOptions options = builder.build();

                    mClient.connect(curMac, options, (code, profile) -> {
                        // Acts only if still CONNECTING, since the status listener or a new scan
                        // may already have changed the state.
                        if (code == 0) { //蓝牙已连接
                            if (mState == STATE_CONNECTING) {
                                mState = STATE_CONNECTED;
                                indicate();
                            }
                        } else if (code == -1) {
                            // Falls back to STATE_FOUND so connect() can be retried; the failure
                            // callback fires regardless.
                            if (mState == STATE_CONNECTING) {
                                mState = STATE_FOUND;
                            }
                            if (mCallback != null) {
                                mCallback.onConnectFail();
                            }
                        }
                    });
                });
        // The status listener is registered at once, before the delayed connect runs; scan()
        // unregisters it for the old address.
        mClient.registerConnectStatusListener(curMac, mBleConnectStatusListener);
    }

    public void scan(IBleScanListener listener) {
        // A new scan drops and forgets the current device and disposes a pending connect, so the
        // next matching device is taken.
        mState = STATE_NONE;
        if (mClient != null && curMac != null) {
            unIndicate(curMac, BiolandConstants.GATT_SERVICE_PRIMARY, BiolandConstants.CHARACTERISTIC_READABLE);
            mClient.disconnect(curMac);
            mClient.unregisterConnectStatusListener(curMac, mBleConnectStatusListener);
        }
        curMac = null;
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        // Without a client, the listener is not stored and no search starts.
        if (mClient == null) {
            return;
        }
        mIBleScanListener = listener;
        SearchRequest.Builder builder = new SearchRequest.Builder();
        // Searches for BLE devices in three rounds of 3000 ms each, unless a match stops the
        // search earlier.
        builder.searchBluetoothLeDevice(3000, 3);
        SearchRequest request = builder.build();
        // mSearchResponse is null after release, so no search is started then.
        if (mSearchResponse != null) {
            mClient.search(request, mSearchResponse);
        }
    }
}
