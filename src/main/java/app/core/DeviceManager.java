/*
 * Turns app calls into work-thread tasks and event-bus events, and turns bus upload events back
 * into listener calls on the main thread. init posts initSdk to the work thread. initSdk checks
 * BLE support and permission, registers handlers for BLE and worker uploads, creates the
 * sub-module singletons and publishes the user info. Init is reported as finished only when
 * handleBleUpload sees the first BLE state change. Public device and scan methods check their
 * input on the calling thread, post the rest to the work thread and answer through DeviceListener,
 * ScanListener or per-call callbacks. bleState, sdkInited, connectedMacs, scanDelegate and
 * userInfo are shared by these paths, and deinit clears them and the singleton itself.
 */
package app.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import app.core.event.BusEvent;
import app.core.event.EventBus;
import device.scan.ScanListener;
import app.model.device.Device;
import app.model.device.DeviceInfo;
import app.model.device.ScanDeviceInfo;
import app.model.device.UserInfo;
import app.model.measure.BodyFatData;
import app.model.measure.CoordData;
import app.model.measure.DualWeightData;
import app.model.measure.HistoryRecord;
import app.model.measure.KitchenScaleData;
import app.model.measure.RulerData;
import app.model.measure.SkipConfig;
import app.setting.notify.SettingEventHandler;

import ble.util.PrefsCache;
import ble.util.SdkContext;
import ble.util.SdkLogger;
import ble.util.WorkThreadHelper;

import cn.galvilio.icdevicemanager.manager.ble.BleHandler;
import cn.galvilio.icdevicemanager.manager.worker.ICWorkerManager;
import cn.galvilio.icdevicemanager.model.other.AddDeviceCallback;
import cn.galvilio.icdevicemanager.model.other.ICConstant;
import cn.galvilio.icdevicemanager.model.other.RemoveDeviceCallback;
import cn.galvilio.icdevicemanager.model.other.SdkConfig;
import cn.galvilio.icdevicemanager.notify.ble.ICBlePublishEvent;
import cn.galvilio.icdevicemanager.notify.ble.model.ICBleUploadEvent;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePScanModel;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.PublishModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.BleDeviceModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.BleStateUpload;
import cn.galvilio.icdevicemanager.notify.global.ICGPublishEvent;
import cn.galvilio.icdevicemanager.notify.worker.ICWPublishEvent;
import cn.galvilio.icdevicemanager.notify.worker.ICWUploadEvent;
import cn.galvilio.icdevicemanager.notify.worker.model.publish.DeviceListModel;
import cn.galvilio.icdevicemanager.notify.worker.model.publish.WorkerModel;
import cn.galvilio.icdevicemanager.notify.worker.model.upload.DeviceOperateData;
import cn.galvilio.icdevicemanager.notify.worker.model.upload.MeasureStepData;

import com.galvilio.logger.ICLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Singleton; all fields are plain (not volatile) and are read and written mostly from tasks posted
 * to the work thread.
 */
public class DeviceManager {

    /**
     * Created lazily by getInstance under lock and set back to null by deinit, so the next
     * getInstance after a deinit builds a fresh object with default fields.
     */
    private static DeviceManager instance = null;

    /**
     * Handlers copy this into a local before posting a task, so a task already posted calls the
     * listener that was set when the event was handled, even if setDelegate or deinit changes the
     * field later.
     */
    private DeviceListener delegate = null;
    /**
     * Non-null means a scan was started here and not yet stopped; startScan sets it, stopScan and
     * deinit clear it, and scan results arriving while it is null are dropped.
     */
    private ScanListener scanDelegate;
    /**
     * Written by checkBleSupport as a side effect, so a public call to that method can change it
     * after init.
     */
    private boolean bleSupported = false;
    /**
     * Filled with a default in initSdk only when still null, replaced in setUserInfo, and its
     * weightUnit, rulerUnit and rulerMode fields are overwritten in place when a device reports a
     * change.
     */
    private UserInfo userInfo;
    /**
     * Only created empty and published during init; no method here adds to it.
     */
    private List<UserInfo> userInfoList = new ArrayList<>();
    /**
     * Stays false after initSdk and becomes true only on the first BLE state change handled after
     * it; until then addDevices and removeDevices answer with the SDK-not-init code.
     */
    private boolean sdkInited = false;
    /**
     * initSdk sets this to Unknown so the first real state upload counts as a change; startScan
     * does nothing unless it is PoweredOn.
     */
    private ICConstant.ICBleState bleState = ICConstant.ICBleState.ICBleStatePoweredOff;
    /**
     * Blocks a second initSdk while one is pending or done; reset on the failure paths and in
     * deinit.
     */
    private boolean initializing = false;
    /**
     * Null until a successful initSdk creates it; it keeps connect and disconnect callbacks to one
     * per change of a MAC's state.
     */
    private HashSet<String> connectedMacs; // 已连接设备
    /**
     * Guards singleton creation and the posting of tasks in the public methods; the posted task
     * bodies run later without holding it.
     */
    private final static Integer lock = 1; // 单例及公开方法的同步锁


    // 这个是单例，内部保护性构造，使用 getInstance 获取实例
    protected DeviceManager() {
    }

    /**
     * The null check and creation happen inside the lock, so two threads calling at once get the
     * same object.
     */
    public static DeviceManager getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new DeviceManager();
            }
        }
        return instance;
    }

    // 使用Config 中的参数初始化 上下文中的内容
    private void applyConfig(final SdkConfig config) {
        // checkBleSupport reads the context back from SdkContext, so this must run before that
        // check in initSdk.
        SdkContext.getInstance().setContext(config.context);
        SdkContext.getInstance().enabled = config.enabled;
    }

    // 异步初始化sdk 这个函数是串行执行的
    private void initSdk(final SdkConfig config) {
        // A second init before the first finished, or after success, is ignored without any
        // onInitFinish callback.
        if (initializing) {
            SdkLogger.logInfo("ICDMGR", "repeat init sdk");
            return;
        }
        // sdkInited only turns true in handleBleUpload, so this branch is reached when init is
        // called again after the first BLE state arrived.
        if (sdkInited) {
            SdkLogger.logWarn("ICDMGR", "SDK already Init Finish!");
            return;
        }
        // initializing is reset on the unsupported and missing-permission paths so a later init
        // can run again. Otherwise only deinit clears it, so later init calls on this instance
        // log "repeat init sdk" and return.
        initializing = true;
        //  重新把总线唤起
        EventBus.init();

        // Taken before any check, so both failure callbacks below and none of the later events
        // depend on setDelegate being called after init.
        final DeviceListener tempDelegate = delegate; // 拷贝出当前代理供回调使用
        applyConfig(config); // 上下文赋值

        // The logger gets the config context here; the version line right after is the first
        // message logged through it.
        SdkLogger.init(config.context);
        SdkLogger.logInfo("ICDMGR", "SDK Version:" + getVersion());

        // checkBleSupport also assigns bleSupported itself; the assignment here stores the same
        // value again.
        bleSupported = checkBleSupport(SdkContext.getInstance().getContext());
        if (!bleSupported) {  // 不支持蓝牙时通过 onInitFinish(false) 通知
            SdkLogger.logError("ICDMGR", "don't support ble");
            initializing = false;
            // Posted to the main thread so the failure callback arrives on the same thread as the
            // success callback from handleBleUpload.
            WorkThreadHelper.getInstance().postToMain(new WorkThreadHelper.Task() {
                @Override
                public void run() {
                    if (tempDelegate != null) tempDelegate.onInitFinish(false);
                }
            });
        } else {

            // 安卓 6.0 及以上检查权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // checkBlePermission repeats the SDK level test and returns true below Android
                // 6.0, so the outer test only skips the call.
                boolean bPermission = checkBlePermission(config.context);
                if (!bPermission) {
                    SdkLogger.logError("ICDMGR", "no ble permission");
                    initializing = false;

                    // 同上，权限不足时通过 onInitFinish(false) 通知
                    WorkThreadHelper.getInstance().postToMain(new WorkThreadHelper.Task() {
                        @Override
                        public void run() {
                            if (tempDelegate != null) tempDelegate.onInitFinish(false);
                        }
                    });
                    // Leaves sdkInited false, registers no upload handlers and creates no
                    // sub-modules, so a later init can retry the whole sequence.
                    return;
                }
            }

            // 注册蓝牙服务 UUID
            ArrayList<String> services = new ArrayList<>();
            services.add("0000FFB0-0000-1000-8000-00805F9B34FB");
            services.add("0000FEB0-0000-1000-8000-00805F9B34FB");
            SdkContext.getInstance().setServices(services);  // 存两组蓝牙 service UUID
            // A fresh set on each successful init, so connection state remembered from an earlier
            // session is dropped and devices will be reported as connected again.
            this.connectedMacs = new HashSet<>();
            // A userInfo stored earlier by a setUserInfo task is kept; only a missing one is
            // replaced with defaults before being published below.
            if (userInfo == null) {
                userInfo = new UserInfo(); // 默认用户信息
            }

            // BLE uploads (state changes and scan results) go to handleBleUpload; the cast relies
            // on the bus delivering only events of the subscribed class.
            EventBus.subscribe(ICBleUploadEvent.class, new EventBus.EventListener() {
                @Override
                public void onEvent(BusEvent event) {
                    DeviceManager.this.handleBleUpload((ICBleUploadEvent) event); // 处理蓝牙状态变化和扫描结果
                }
            });
            // Worker uploads (connections, measurements, history, device info and add/remove
            // results) go to handleWorkerUpload.
            EventBus.subscribe(ICWUploadEvent.class, new EventBus.EventListener() {
                @Override
                public void onEvent(BusEvent event) {
                    DeviceManager.this.handleWorkerUpload((ICWUploadEvent) event); // 处理设备上报的数据
                }
            });

            onReady();
            // 这里只设置初始状态，初始化完成在首次收到蓝牙状态变化时回调
            bleState = ICConstant.ICBleState.ICBleStateUnknown; // 蓝牙 状态未知
            // Kept false on purpose; the first state change in handleBleUpload flips it and posts
            // onInitFinish(true).
            sdkInited = false;

            // 初始化事件总线
            EventBus.init();

            // 创建各子模块单例
            SettingEventHandler.getInstance();
            // These are created after the upload subscriptions above, so any upload they publish
            // from here on already has a handler registered.
            ICWorkerManager.getInstance();
            BleHandler.getInstance();

            // 通过事件总线发布用户信息
            publishGlobalEvent(ICGPublishEvent.ICGPublishEventType.ICGPublishEventTypeUpdateUserInfo, userInfo);
            // The list is published as the same object held in userInfoList.
            publishGlobalEvent(ICGPublishEvent.ICGPublishEventType.ICGPublishEventTypeUpdateUserInfoList, userInfoList);
            // Only a log line; the listener has not been told about init yet at this point.
            SdkLogger.logInfo("ICDMGR", "SDK Init Finish!");
        }
    }

    // 检查蓝牙扫描所需的定位权限（安卓 6.0 及以上）
    public static boolean checkBlePermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only the coarse location permission decides the result.
            boolean bPermission = ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED;
            if (bPermission) {
                // 存储权限只查询，不影响结果
                ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE");
            }
            return bPermission;
        }
        // Below Android 6.0 permissions are granted at install time, so the check always passes
        // there.
        return true;
    }

    // 初始化 sdk
    // 实际初始化工作在工作线程中异步执行
    public void init(final SdkConfig config) {
        // The lock only covers posting the task; initSdk runs later on the work thread, so init
        // returns before any check and the outcome arrives through onInitFinish.
        synchronized (lock) {
            WorkThreadHelper.getInstance().postToWork(new WorkThreadHelper.Task() {
                @Override
                public void run() {
                    initSdk(config);
                }
            });
        }
    }

    // 方法名为 反初始化 sdk
    public void deinit() {
        // Not done under lock; all teardown happens inside the posted task on the work thread.
        WorkThreadHelper.getInstance().postToWork(new WorkThreadHelper.Task() {
            @Override
            public void run() {
                SdkLogger.logInfo("ICDMGR", "deinit sdk");
                // Both flags are cleared, so this object would accept a new init, though
                // getInstance will hand out a new object after this task.
                initializing = false;
                sdkInited = false;
                // Main-thread tasks already posted with a copied listener still run and call it
                // after this point.
                delegate = null;
                scanDelegate = null;
                // Order: event bus first, then worker, settings and BLE modules, then shared
                // context, the prefs cache and the work thread helper itself.
                EventBus.release();
                ICWorkerManager.getInstance().deinit();
                SettingEventHandler.getInstance().release();
                BleHandler.getInstance().destroy();
                SdkContext.reset();
                PrefsCache.getInstance().release();
                WorkThreadHelper.getInstance().release();
                // The next getInstance creates a new DeviceManager with null delegates and default
                // flags, so callers must set the listener and init again.
                instance = null; // 回收实例
                ICLogger.shutdown(); //  关闭 SDK 日志
            }
        });
    }

    // 更新用户信息
    // 由于后面使用了 内部事件总线（观察者技术）去通知每个组件，所以采用了异步处理
    public void setUserInfo(final UserInfo userInfo) {
        // The caller's object is cloned when the task runs on the work thread, not when this
        // method is called, so edits made before the task runs are included.
        synchronized (lock) {
            WorkThreadHelper.getInstance().postToWork(new WorkThreadHelper.Task() {
                @Override
                public void run() {
                    // The context is null before init, and the log call is only made once
                    // applyConfig has set it.
                    if (SdkContext.getInstance().getContext() != null) {
                        SdkLogger.logInfo("ICDMGR", "update user info : " + userInfo);
                    }
                    // The stored clone, not the caller's object, is what gets published and what
                    // later unit and mode updates write into.
                    DeviceManager.this.userInfo = userInfo.clone();
                    DeviceManager.this.publishGlobalEvent(ICGPublishEvent.ICGPublishEventType.ICGPublishEventTypeUpdateUserInfo, DeviceManager.this.userInfo);
                }
            });
        }
    }

    // 检查 安卓设备 是否支持 低功耗蓝牙模块
    public boolean checkBleSupport(Context context) {
        // Public and overwrites the bleSupported field each time it is called.
        bleSupported = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        return bleSupported;
    }


    //  开始请求扫描方法
    public void startScan(final ScanListener delegate) {
        // The lock only orders posting; all scan state checks happen in the task on the work
        // thread.
        synchronized (lock) {
            WorkThreadHelper.getInstance().postToWork(new WorkThreadHelper.Task() {
                @Override
                public void run() {
                    // Before the first state upload bleState is Unknown, so a scan requested right
                    // after init is dropped with only a log line and no listener call.
                    if (bleState != ICConstant.ICBleState.ICBleStatePoweredOn) { // 蓝牙未开启时不扫描
                        SdkLogger.logInfo("ICDMGR", "start scan...failed,ble is disable");
                        return;
                    }
                    SdkLogger.logInfo("ICDMGR", "start scan...");
                    // Start and stop events here both carry a model with an empty device list.
                    ICBlePScanModel model = new ICBlePScanModel();
                    model.setDeviceList(new ArrayList());
                    if (DeviceManager.this.scanDelegate != null) {
                        // 已在扫描时先停止当前扫描
                        publishBleEvent(ICBlePublishEvent.ICBlePublishEventType.ICBlePublishEventTypeStopScan, model);
                    }
                    // Replaced before publishing start, so results from the new scan reach the new
                    // listener.
                    DeviceManager.this.scanDelegate = delegate;
                    publishBleEvent(ICBlePublishEvent.ICBlePublishEventType.ICBlePublishEventTypeStartScan, model);
                }
            });
        }
    }

    // 停止扫描
    public void stopScan() {
        // As with startScan, the decision to stop is made on the work thread, after any startScan
        // posted earlier has run.
        synchronized (lock) {
            WorkThreadHelper.getInstance().postToWork(new WorkThreadHelper.Task() {
                @Override
                public void run() {
                    // Without an active scan delegate nothing is published, so calling stopScan
                    // twice sends only one stop event.
                    if (DeviceManager.this.scanDelegate != null) {
                        SdkLogger.logInfo("ICDMGR", "stop scan");
                        DeviceManager.this.scanDelegate = null;
                        ICBlePScanModel model = new ICBlePScanModel();
                        model.setDeviceList(new ArrayList());
                        publishBleEvent(ICBlePublishEvent.ICBlePublishEventType.ICBlePublishEventTypeStopScan, model);
                    } else {
                        SdkLogger.logInfo("ICDMGR", "no start scan, so don't stop scan");
                    }
                }
            });
        }
    }

    // 添加设备
    public void addDevice(final Device device, final AddDeviceCallback callback) {
        synchronized (lock) {
            // Only the length is checked after dropping colons: "AA:BB:CC:DD:EE:FF" becomes
            // "AABBCCDDEEFF" (12 chars) and passes, "AA:BB:CC" becomes 6 chars and fails; the
            // device is forwarded unchanged.
            String mac = device.getMac();
            if (mac == null) {
                mac = "";
            }
            // 删除mac地址中的 英文冒号
            mac = mac.replace(":", "");

            // 去掉冒号后的 mac 应为 12 位
            if (mac.length() != 12) {
                // On this path the failure callback receives the device itself, unlike the
                // per-item failures in addDevices, which pass null.
                SdkLogger.logWarn("ICDMGR", "add device failed, no mac");

                // 条件判断不通过时 设置回调 在回调中设置设备错误信息
                postCallback(new WorkThreadHelper.Task() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onCallBack(device, ICConstant.ICAddDeviceCallBackCode.ICAddDeviceCallBackCodeFailedAndDeviceParamError);
                        }
                    }
                });
            } else {
                // 单个设备也走批量添加的流程
                ArrayList<Device> devices = new ArrayList<Device>();
                devices.add(device);
                // addDevices takes the same lock again, which Java allows for the same thread, and
                // repeats the MAC check.
                addDevices(devices, callback);
            }
        }
    }

    /**
     * Splits the list into rejected and accepted devices on the calling thread, then checks init
     * state and publishes the accepted ones from the work thread.
     */
    public void addDevices(final List<Device> devices, final AddDeviceCallback callback) {
        synchronized (lock) {
            // A null or empty list gives exactly one failure callback with a null device.
            if (devices == null || devices.size() == 0) {
                SdkLogger.logWarn("ICDMGR", "add device failed, no device");
                postCallback(new WorkThreadHelper.Task() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onCallBack(null, ICConstant.ICAddDeviceCallBackCode.ICAddDeviceCallBackCodeFailedAndDeviceParamError);
                        }
                    }
                });
                return;
            }

            final ArrayList<Device> temp = new ArrayList<>();
            for (Device device : devices) {
                String mac = device.getMac();
                if (mac == null) {
                    mac = "";
                }

                // 去掉 mac 中的冒号
                mac = mac.replace(":", "");
                // Each rejected entry gets its own failure callback with a null device; for three
                // devices where one has MAC "12:34", one such callback is posted and the other two
                // go on.
                if (mac.length() != 12) {
                    SdkLogger.logWarn("ICDMGR", "add device failed, no mac");
                    postCallback(new WorkThreadHelper.Task() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onCallBack(null, ICConstant.ICAddDeviceCallBackCode.ICAddDeviceCallBackCodeFailedAndDeviceParamError);
                            }
                        }
                    });
                } else {
                    temp.add(device);
                }
            }

            // 没有有效设备时直接返回
            if (temp.size() == 0) {
                // Every input was rejected; their failure callbacks are already posted, so nothing
                // is published.
                return;
            }

            // Init state is read when the task runs, so an addDevices call made before the first
            // BLE state upload fails even if init was called first.
            WorkThreadHelper.getInstance().postToWork(new WorkThreadHelper.Task() {
                @Override
                public void run() {
                    // Every accepted device gets its own SDK-not-init callback on the main thread;
                    // with a null callback nothing is reported.
                    if (!sdkInited) { // 判断SDK 是否初始化
                        SdkLogger.logWarn("ICDMGR", "add device failed, sdk not init");
                        for (final Device d : temp) {
                            if (callback != null) {
                                postCallback(new WorkThreadHelper.Task() {
                                    @Override
                                    public void run() {
                                        callback.onCallBack(d, ICConstant.ICAddDeviceCallBackCode.ICAddDeviceCallBackCodeFailedAndSDKNotInit);
                                    }
                                });
                            }
                        }
                        return;
                    }
                    SdkLogger.logInfo("ICDMGR", "add devices: %s", temp);
                    DeviceListModel model = new DeviceListModel();
                    model.devices = temp;
                    model.addCallback = callback;
                    // The callback travels inside the model; handleWorkerUpload later calls an
                    // addCallback it finds in a DeviceOperateData upload.
                    publishWorkerEvent(ICWPublishEvent.ICWPublishEventType.ICWPublishEventTypeAddDevices, null, model);
                }
            });
        }
    }


    // 移除设备
    public void removeDevice(final Device device, final RemoveDeviceCallback callback) {
        // Same MAC rule as addDevice: a missing MAC counts as empty, colons are dropped and
        // exactly 12 characters are required.
        synchronized (lock) {
            String mac = device.getMac();
            if (mac == null) {
                mac = "";
            }
            mac = mac.replace(":", "");
            if (mac.length() != 12) {
                SdkLogger.logWarn("ICDMGR", "remove device failed, no mac");
                postCallback(new WorkThreadHelper.Task() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onCallBack(device, ICConstant.ICRemoveDeviceCallBackCode.ICRemoveDeviceCallBackCodeFailedAndDeviceParamError);
                        }
                    }
                });
            } else {
                // 单个设备也走批量移除的流程
                ArrayList<Device> devices = new ArrayList<>();
                devices.add(device);
                removeDevices(devices, callback);
            }
        }
    }

    /**
     * Same flow as addDevices, with remove result codes and a delete event.
     */
    public void removeDevices(final List<Device> devices, final RemoveDeviceCallback callback) {
        synchronized (lock) {
            if (devices == null || devices.size() == 0) {
                SdkLogger.logWarn("ICDMGR", "add device failed, no devices");
                postCallback(new WorkThreadHelper.Task() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onCallBack(null, ICConstant.ICRemoveDeviceCallBackCode.ICRemoveDeviceCallBackCodeFailedAndDeviceParamError);
                        }
                    }
                });
                return;
            }

            final ArrayList<Device> temp = new ArrayList<>();
            for (Device device : devices) {
                String mac = device.getMac();
                if (mac == null) {
                    mac = "";
                }
                mac = mac.replace(":", "");
                if (mac.length() != 12) {
                    SdkLogger.logWarn("ICDMGR", "remove device failed, no mac");
                    postCallback(new WorkThreadHelper.Task() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onCallBack(null, ICConstant.ICRemoveDeviceCallBackCode.ICRemoveDeviceCallBackCodeFailedAndDeviceParamError);
                            }
                        }
                    });
                } else {
                    temp.add(device);
                }
            }
            if (temp.size() == 0) {
                return;
            }

            WorkThreadHelper.getInstance().postToWork(new WorkThreadHelper.Task() {
                @Override
                public void run() {
                    if (!sdkInited) {
                        SdkLogger.logWarn("ICDMGR", "remove device failed, sdk not init");
                        for (final Device d : temp) {
                            if (callback != null) {
                                postCallback(new WorkThreadHelper.Task() {
                                    @Override
                                    public void run() {
                                        callback.onCallBack(d, ICConstant.ICRemoveDeviceCallBackCode.ICRemoveDeviceCallBackCodeFailedAndSDKNotInit);
                                    }
                                });
                            }
                        }
                        return;
                    }
                    SdkLogger.logInfo("ICDMGR", "remove devices: %s", devices);
                    DeviceListModel model = new DeviceListModel();
                    model.devices = temp;
                    model.removeCallback = callback;
                    // The removeCallback set in the model is what handleWorkerUpload invokes for a
                    // DeviceOperateData upload without an addCallback.
                    publishWorkerEvent(ICWPublishEvent.ICWPublishEventType.ICWPublishEventTypeDeleteDevices, null, model);
                }
            });
        }
    }

    /**
     * Not locked or posted; handlers read the new value from the next event on.
     */
    public void setDelegate(DeviceListener delegate) {
        this.delegate = delegate;
    }


    // 投递到主线程
    private void postCallback(WorkThreadHelper.Task task) {
        // Posts whether or not a listener is set; used for per-call callbacks, which carry their
        // own receiver.
        WorkThreadHelper.getInstance().postToMain(task);
    }

    // 有代理时才投递到主线程
    private void dispatchCallback(WorkThreadHelper.Task task) {
        // The tasks built in handleWorkerUpload call the copied listener without a null check, and
        // this test on the current field keeps them from being posted when there is none.
        if (delegate != null && task != null) {
            postCallback(task);
        }
    }

    private void publishWorkerEvent(ICWPublishEvent.ICWPublishEventType type, Device device, WorkerModel model) {
        // Worker events carry an optional device; add and delete requests pass null and put the
        // devices in the model.
        ICWPublishEvent event = ICWPublishEvent.create(type, device, model);
        EventBus.publish(event);
    }

    private void publishGlobalEvent(ICGPublishEvent.ICGPublishEventType type, Object model) {
        ICGPublishEvent event = ICGPublishEvent.create(type, model);
        // The data field is set explicitly to the same model that was passed to create.
        event.data = model;
        EventBus.publish(event);
    }

    private void publishBleEvent(ICBlePublishEvent.ICBlePublishEventType type, PublishModel model) {
        // Scan events are not tied to a device, so the device slot is always null here.
        ICBlePublishEvent event = ICBlePublishEvent.create(type, null, model);
        EventBus.publish(event);
    }

    private void onReady() {
    }

    private void handleBleUpload(ICBleUploadEvent event) {
        // Copied once so both callbacks posted for one event use the same listener.
        final DeviceListener tempDelegate = delegate;
        switch (event.type) {
            case ICBleUploadEventTypeStateChanged:
                BleStateUpload model = (BleStateUpload) event.model;
                // A repeat of the current state is ignored completely, with no callbacks at all.
                if (bleState != model.state) {
                    bleState = model.state; // 现在 bleState 变为 当前蓝牙状态
                    if (bleState != ICConstant.ICBleState.ICBleStatePoweredOn) { // 蓝牙未开启
                        // Any state other than PoweredOn, including Unknown, forgets every
                        // connected MAC, so later disconnect uploads for them are not reported.
                        connectedMacs.clear();// 清空所有 连接在蓝牙上的设备的地址
                    }
                    // Whatever the first state is, init completes: after init bleState is Unknown,
                    // an upload of PoweredOff differs, so onInitFinish(true) is posted, then
                    // onBleState(PoweredOff).
                    if (!sdkInited) {// 首次收到蓝牙状态时回调初始化完成
                        SdkLogger.logInfo("ICDMGR", "callback sdk init state=1");
                        sdkInited = true; // 标记 sdk 初始化完成
                        WorkThreadHelper.getInstance().postToMain(new WorkThreadHelper.Task() {
                            @Override
                            public void run() {
                                if (tempDelegate != null) {
                                    tempDelegate.onInitFinish(true);
                                }
                            }
                        });
                    }
                    SdkLogger.logInfo("ICDMGR", "callback ble state=%s", bleState);

                    // 回调最新蓝牙状态
                    final ICConstant.ICBleState stateSnapshot = bleState;
                    WorkThreadHelper.getInstance().postToMain(new WorkThreadHelper.Task() {
                        @Override
                        public void run() {
                            if (tempDelegate != null) {
                                tempDelegate.onBleState(stateSnapshot);
                            }
                        }
                    });
                }
                break;
            case ICBleUploadEventTypeScanDevice: { // 扫描到设备
                BleDeviceModel model2 = (BleDeviceModel) event.model;
                // A scan upload without a model is ignored.
                if (model2 != null) {
                    if (scanDelegate != null) { // 正在扫描时，通过 ScanListener 回调扫描结果
                        final ScanDeviceInfo scanModel = new ScanDeviceInfo();
                        scanModel.setMac(model2.macAddr);
                        scanModel.setName(model2.name);
                        scanModel.setRssi(model2.rssi);
                        scanModel.setIdentifier(model2.identifier);
                        scanModel.setDeviceType(model2.deviceType);
                        scanModel.setCommunicationType(model2.communicationType);
                        //筛选 sub type
                        ICConstant.ICDeviceType deviceType = model2.deviceType;
                        // Ruler subType 3 maps to Height; for the three scale types 4 or 6 map to
                        // EightElectrode and 8 to EightElectrode2; any other value or device type
                        // leaves the subtype unset.
                        if (deviceType == ICConstant.ICDeviceType.ICDeviceTypeRuler) {
                            if (model2.subType == 3) {
                                scanModel.setSubType(ICConstant.ICDeviceSubType.ICDeviceSubTypeHeight);
                            }
                        } else if (deviceType == ICConstant.ICDeviceType.ICDeviceTypeFatScale ||
                                deviceType == ICConstant.ICDeviceType.ICDeviceTypeWeightScale ||
                                deviceType == ICConstant.ICDeviceType.ICDeviceTypeFatScaleWithTemperature) {
                            int subType = model2.subType;
                            if (subType == 4 || subType == 6) {
                                scanModel.setSubType(ICConstant.ICDeviceSubType.ICDeviceSubTypeEightElectrode);
                            } else if (subType == 8) {
                                scanModel.setSubType(ICConstant.ICDeviceSubType.ICDeviceSubTypeEightElectrode2);
                            }
                        }
                        // Copied so a result already posted is still delivered after stopScan
                        // clears the field.
                        final ScanListener tempDelegate2 = scanDelegate;
                        WorkThreadHelper.getInstance().postToMain(new WorkThreadHelper.Task() {
                            @Override
                            public void run() {
                                if (tempDelegate2 != null) {
                                    tempDelegate2.onScanResult(scanModel);
                                }
                            }
                        });
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    private void handleWorkerUpload(ICWUploadEvent event) {
        // Used by every case below; the connection cases read its MAC, so they require a device in
        // the event.
        final Device device = event.device;
        // Effectively final, so the anonymous tasks below can capture it.
        DeviceListener tempDelegate = delegate;
        switch (event.type) {
            case ICWUploadEventTypeConnected: // 设备已连接
                // MACs are compared as exact strings, so a repeated Connected for the same MAC
                // gives a single callback until a Disconnected removes it.
                if (!this.connectedMacs.contains(device.getMac())) { // 去重
                    SdkLogger.logInfo("ICDMGR", "callback %s connected", device.getMac());
                    this.connectedMacs.add(device.getMac());

                    dispatchCallback(new WorkThreadHelper.Task() {
                        @Override
                        public void run() {
                            tempDelegate.onDeviceConnectionChanged(device, ICConstant.ICDeviceConnectState.ICDeviceConnectStateConnected);
                        }
                    });
                }
                break;
            case ICWUploadEventTypeDisConnected:
                // A disconnect is reported only for a MAC currently in the set; one not seen as
                // connected, or forgotten when BLE left PoweredOn, is silent.
                if (this.connectedMacs.contains(device.getMac())) {
                    this.connectedMacs.remove(device.getMac());
                    SdkLogger.logInfo("ICDMGR", "callback %s disconnected", device.getMac());
                    dispatchCallback(new WorkThreadHelper.Task() {
                        @Override
                        public void run() {
                            tempDelegate.onDeviceConnectionChanged(device, ICConstant.ICDeviceConnectState.ICDeviceConnectStateDisconnected);
                        }
                    });
                }
                break;
            case ICWUploadEventTypeUploadDataEx:
                Object data2 = event.data;
                // A step upload without data ends the handler with no callback.
                if (data2 == null) {
                    return;
                } else {
                    final MeasureStepData measureData = (MeasureStepData) data2;
                    final ICConstant.ICMeasureStep step = measureData.step;
                    final Object data = measureData.data;

                    // For valid body-fat data at the ADC-result or measure-over step with an empty
                    // impedance list, the list is rebuilt in place: version 8 gives five entries
                    // (muscleRate, boneMass, proteinRate, bmr, visceralFat), any other version one
                    // (muscleRate).
                    if (data instanceof BodyFatData) {
                        // 阻抗列表为空时补全
                        BodyFatData weightData = (BodyFatData) data;
                        if (weightData.valid) {
                            if (step == ICConstant.ICMeasureStep.ICMeasureStepAdcResult || step == ICConstant.ICMeasureStep.ICMeasureStepMeasureOver) {
                                List<Double> list = weightData.impedances;
                                if (list == null || list.size() == 0) {
                                    weightData.impedances = new ArrayList<Double>();
                                    weightData.impedances.add(weightData.muscleRate);
                                    if (weightData.version == 8) {
                                        weightData.impedances.add(weightData.boneMass);
                                        weightData.impedances.add(weightData.proteinRate);
                                        weightData.impedances.add(weightData.bmr);
                                        weightData.impedances.add(weightData.visceralFat);
                                    }
                                }
                            }
                        }
                    }
                    // Every step is forwarded, whatever the data type and whether or not the list
                    // was rebuilt.
                    dispatchCallback(new WorkThreadHelper.Task() {
                        @Override
                        public void run() {
                            tempDelegate.onReceiveMeasureStepData(device, step, data);
                        }
                    });
                }
                break;
            case ICWUploadEventTypeUploadData:
                Object payload = event.data;
                if (payload == null) {
                    return;
                }
                // Same rebuild as the step path but without any step condition, and the object is
                // changed in place before the listener sees it.
                if (payload instanceof BodyFatData) {
                    BodyFatData weightData = (BodyFatData) payload;
                    if (weightData.valid) {
                        List<Double> list = weightData.impedances;
                        if (list == null || list.size() == 0) {
                            weightData.impedances = new ArrayList<Double>();
                            weightData.impedances.add(weightData.muscleRate);
                            if (weightData.version == 8) {
                                weightData.impedances.add(weightData.boneMass);
                                weightData.impedances.add(weightData.proteinRate);
                                weightData.impedances.add(weightData.bmr);
                                weightData.impedances.add(weightData.visceralFat);
                            }
                        }
                    }
                    // Forwarded even when valid is false; only the impedance rebuild depends on
                    // it.
                    dispatchCallback(new WorkThreadHelper.Task() {
                        @Override
                        public void run() {
                            tempDelegate.onReceiveWeightData(device, weightData);
                        }
                    });
                } else if (payload instanceof RulerData) {
                    // event.data is the same object as payload, so the cast in the task matches
                    // the instanceof test above.
                    dispatchCallback(new WorkThreadHelper.Task() {
                        @Override
                        public void run() {
                            tempDelegate.onReceiveRulerData(device, (RulerData) event.data);
                        }
                    });
                } else if (payload instanceof CoordData) {
                    dispatchCallback(new WorkThreadHelper.Task() {
                        @Override
                        public void run() {
                            tempDelegate.onReceiveCoordData(device, (CoordData) event.data);
                        }
                    });
                } else if (payload instanceof KitchenScaleData) {
                    dispatchCallback(new WorkThreadHelper.Task() {
                        @Override
                        public void run() {
                            tempDelegate.onReceiveKitchenScaleData(device, (KitchenScaleData) event.data);
                        }
                    });
                } else if (payload instanceof SkipConfig) {
                    dispatchCallback(new WorkThreadHelper.Task() {
                        @Override
                        public void run() {
                            tempDelegate.onReceiveSkipData(device, (SkipConfig) event.data);
                        }
                    });
                } else if (payload instanceof Integer) {
                    // A bare Integer payload is treated as a kitchen-scale unit code and converted
                    // before posting.
                    final Integer unitPtr = (Integer) payload;
                    final ICConstant.ICKitchenScaleUnit unit = ICConstant.ICKitchenScaleUnit.valueOf(unitPtr);
                    dispatchCallback(new WorkThreadHelper.Task() {
                        @Override
                        public void run() {
                            tempDelegate.onReceiveKitchenScaleUnitChanged(device, unit);
                        }
                    });
                } else if (payload instanceof Map) {
                    // The "type" key picks the change: 1 weight unit, 2 ruler unit, 3 ruler mode,
                    // 4 skip battery, 5 upgrade status and percent, 0x00100000 debug text; any
                    // other type is ignored.
                    Map dict = (Map) payload;
                    Integer type = (Integer) dict.get("type");
                    if (type == 1) {
                        Integer unitPtr = (Integer) dict.get("unit");
                        final ICConstant.ICWeightUnit unit = ICConstant.ICWeightUnit.valueOf(unitPtr.intValue());
                        // The stored userInfo is updated in place; no user-info event is published
                        // on the bus for this change.
                        userInfo.weightUnit = unit;
                        dispatchCallback(new WorkThreadHelper.Task() {
                            @Override
                            public void run() {
                                tempDelegate.onReceiveWeightUnitChanged(device, unit);
                            }
                        });
                    } else if (type == 2) {
                        // Unlike type 1, the map already holds the enum value, so it is stored and
                        // forwarded without conversion.
                        final ICConstant.ICRulerUnit unitPtr = (ICConstant.ICRulerUnit) dict.get("unit");
                        userInfo.rulerUnit = unitPtr;
                        dispatchCallback(new WorkThreadHelper.Task() {
                            @Override
                            public void run() {
                                tempDelegate.onReceiveRulerUnitChanged(device, unitPtr);
                            }
                        });
                    } else if (type == 3) {
                        final ICConstant.ICRulerMeasureMode unit = (ICConstant.ICRulerMeasureMode) dict.get("mode");
                        userInfo.rulerMode = unit;
                        dispatchCallback(new WorkThreadHelper.Task() {
                            @Override
                            public void run() {
                                tempDelegate.onReceiveRulerMeasureModeChanged(device, unit);
                            }
                        });
                    } else if (type == 4) {
                        // Battery and percent are unboxed from the map, so those keys must hold
                        // integers.
                        final int battery = (int) dict.get("battery");
                        dispatchCallback(new WorkThreadHelper.Task() {
                            @Override
                            public void run() {
                                tempDelegate.onReceiveSkipBattery(device, battery);
                            }
                        });
                    } else if (type == 5) {
                        final ICConstant.ICUpgradeStatus status = (ICConstant.ICUpgradeStatus) dict.get("status");
                        final int percent = (int) dict.get("percent");
                        dispatchCallback(new WorkThreadHelper.Task() {
                            @Override
                            public void run() {
                                tempDelegate.onReceiveUpgradePercent(device, status, percent);
                            }
                        });
                    } else if (type == 0x00100000) {
                        final String datac = (String) dict.get("data");
                        dispatchCallback(new WorkThreadHelper.Task() {
                            @Override
                            public void run() {
                                // 1048576 equals the 0x00100000 type matched above.
                                tempDelegate.onReceiveDebugData(device, 1048576, datac);
                            }
                        });
                    }
                } else if (payload instanceof DualWeightData) {
                    final DualWeightData centerModel = (DualWeightData) payload;
                    dispatchCallback(new WorkThreadHelper.Task() {
                        @Override
                        public void run() {
                            // The center-of-weight data is forwarded as received, with no rebuild.
                            tempDelegate.onReceiveWeightCenterData(device, centerModel);
                        }
                    });
                } else if (payload instanceof HistoryRecord) {
                    // A HistoryRecord arriving as live data is still reported through the history
                    // callback, not the weight callback.
                    final HistoryRecord weightData = (HistoryRecord) payload;
                    // History impedances are filled the same way: 1 entry (weight), or 5 when
                    // electrodeCount is 8, adding impedance2 to impedance5.
                    List<Double> list = weightData.impedances;
                    if (list == null || list.size() == 0) {
                        weightData.impedances = new ArrayList<Double>();
                        weightData.impedances.add(weightData.impedance1);
                        if (weightData.electrodeCount == 8) {
                            weightData.impedances.add(weightData.impedance2);
                            weightData.impedances.add(weightData.impedance3);
                            weightData.impedances.add(weightData.impedance4);
                            weightData.impedances.add(weightData.impedance5);
                        }
                    }
                    dispatchCallback(new WorkThreadHelper.Task() {
                        @Override
                        public void run() {
                            tempDelegate.onReceiveWeightHistoryData(device, weightData);
                        }
                    });
                }
                break;
            // The HistoryRecord test and the Ruler/Skip chain are separate, but a payload matches
            // at most one of them since the types differ.
            case ICWUploadEventTypeUploadHistoryData:
                Object payload2 = event.data;
                if (payload2 == null) {
                    return;
                }
                if (payload2 instanceof HistoryRecord) {
                    final HistoryRecord weightData = (HistoryRecord) payload2;
                    List<Double> list = weightData.impedances;
                    if (list == null || list.size() == 0) {
                        weightData.impedances = new ArrayList<Double>();
                        weightData.impedances.add(weightData.impedance1);
                        if (weightData.electrodeCount == 8) {
                            weightData.impedances.add(weightData.impedance2);
                            weightData.impedances.add(weightData.impedance3);
                            weightData.impedances.add(weightData.impedance4);
                            weightData.impedances.add(weightData.impedance5);
                        }
                    }
                    dispatchCallback(new WorkThreadHelper.Task() {
                        @Override
                        public void run() {
                            tempDelegate.onReceiveWeightHistoryData(device, weightData);
                        }
                    });
                }
                // Reads event.data again; it is the same object tested as payload2.
                Object payload3 = event.data;
                if (payload3 instanceof RulerData) {
                    dispatchCallback(new WorkThreadHelper.Task() {
                        @Override
                        public void run() {
                            tempDelegate.onReceiveRulerHistoryData(device, (RulerData) event.data);
                        }
                    });
                } else if (payload3 instanceof SkipConfig) {
                    dispatchCallback(new WorkThreadHelper.Task() {
                        @Override
                        public void run() {
                            tempDelegate.onReceiveHistorySkipData(device, (SkipConfig) event.data);
                        }
                    });
                }
                break;
            case ICWUploadEventTypeUploadDeviceInfo:
                // Forwarded without a type check; the cast happens in the main-thread task.
                dispatchCallback(new WorkThreadHelper.Task() {
                    @Override
                    public void run() {
                        tempDelegate.onReceiveDeviceInfo(device, (DeviceInfo) event.data);
                    }
                });
                break;
            case ICWUploadEventTypeDeviceOperate:
                // If both callbacks are set only the add result is reported; with neither, nothing
                // is reported. postCallback is used, so results arrive even without a listener.
                DeviceOperateData model = (DeviceOperateData) event.data;
                if (model.addCallback != null) {
                    SdkLogger.logInfo("ICDMGR", "add device result, mac=%s, state=%s", device.getMac(), model.addCode);
                    postCallback(new WorkThreadHelper.Task() {
                        @Override
                        public void run() {
                            model.addCallback.onCallBack(device, model.addCode);
                        }
                    });
                } else if (model.removeCallback != null) {
                    SdkLogger.logInfo("ICDMGR", "remove device result, mac=%s, state=%s", device.getMac(), model.removeCode);
                    postCallback(new WorkThreadHelper.Task() {
                        @Override
                        public void run() {
                            model.removeCallback.onCallBack(device, model.removeCode);
                        }
                    });

                }
                break;
            default:
                break;
        }
    }

    // SDK的版本信息
    public String getVersion() {
        // A fixed string, also written to the log during initSdk.
        return "1.1.0_build_235_c426caf_20200818112735";
    }
}
