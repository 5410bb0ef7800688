/*
 * Connects the app's event bus to the Android Bluetooth LE stack through one shared instance.
 * Commands arrive through onEvent and handleBlePublish, which sends them to the scan, search,
 * connect, GATT and advertising methods. Every outcome, including errors and timeouts, goes back
 * out as an ICBleUploadEvent. Scan results are filtered and classified in handleScanResult, then
 * kept in the peripherals map under a random identifier and saved to PrefsCache, so later searches
 * can be answered without scanning. Overlapping scan requests share one radio scan through
 * reference counts, and each device has at most one pending operation timer.
 */
package cn.galvilio.icdevicemanager.manager.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.ParcelUuid;

import app.core.event.BusEvent;
import app.core.event.EventBus;

import ble.util.ScanRecord2;
import ble.util.DeviceUtils;
import ble.util.PacketBuffer;
import ble.util.PeriodicTimer;
import ble.util.PrefsCache;
import ble.util.SdkContext;
import ble.util.SdkLogger;
import ble.util.WorkThreadHelper;

import cn.galvilio.icbleprotocol.ICBleProtocol;
import cn.galvilio.icbleprotocol.ICBleProtocolPacketData;
import cn.galvilio.icdevicemanager.manager.err.ErrorFactory;
import cn.galvilio.icdevicemanager.manager.err.ICErrorCode;
import cn.galvilio.icdevicemanager.model.other.ICConstant;
import cn.galvilio.icdevicemanager.notify.ble.ICBlePublishEvent;
import cn.galvilio.icdevicemanager.notify.ble.model.ICBleUploadEvent;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePScanModel;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePWriteDataModel;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.PublishModel;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ReadValueModel;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.SearchModel;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.SetNotifyModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.BleCharacteristic;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.BleDeviceModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.BleStateUpload;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.CharacteristicsUpload;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ConnectStateModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUBaseModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.NotifyStateModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ReadDataModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.RssiModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ServicesFoundModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.WriteDataModel;
import cn.galvilio.icdevicemanager.notify.global.ICGPublishEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Singleton that owns the Android BLE adapter. It takes commands from ICBlePublishEvent and
 * ICGPublishEvent on the EventBus, runs scans, GATT operations and advertising, and reports
 * results as ICBleUploadEvent. GATT and scan callbacks are moved to the WorkThreadHelper work
 * thread.
 */
public class BleHandler implements EventBus.EventListener {
    /**
     * Created lazily by getInstance and set back to null by destroy, so the next getInstance call
     * builds and initialises a new handler.
     */
    private static BleHandler instance = null;
    /**
     * Lock object for getInstance; its boxed value 1 is also used as PHASE_ACTIVE.
     */
    private static final Integer SINGLETON_LOCK = 1;

    /**
     * The two values that onScanIntervalTimeout alternates scanPhase between; PHASE_ACTIVE takes
     * its value 1 from SINGLETON_LOCK.
     */
    private static final Integer PHASE_IDLE = 0;
    private static final Integer PHASE_ACTIVE = SINGLETON_LOCK;

    /**
     * Preference keys for the saved peripheral list and its version. loadPeripheralCache ignores a
     * saved list whose stored version differs from cacheVersion. Raising the number therefore
     * discards every saved entry, which is needed whenever the saved enum ordinals stop matching.
     */
    private String cacheKey = "ICBLE";
    private String cacheVersionKey = "ICBLE_VER";
    private Integer cacheVersion = 7; // 缓存版本号

    /**
     * init runs inside the lock on the first call only, so registration with the event bus and the
     * broadcast receiver happens once per instance.
     */
    public static BleHandler getInstance() {
        synchronized (SINGLETON_LOCK) {
            if(instance == null) {
                instance = new BleHandler();
                instance.init();
            }
        }
        return instance;
    }

    /**
     * The handler unregisters from the bus first, so no new command arrives while it tears down.
     * It then stops scanning, the timers and advertising, and disconnects and closes every GATT
     * client. Entries in peripherals are kept but lose their gatt reference. Clearing
     * bluetoothAdapter last matters: tasks still queued on the work thread check it for null and
     * return, which drops late scan, connection and notification callbacks.
     */
    public void destroy() {
        EventBus.unregister(this);

        if(this.stateReceiver != null) {
            SdkContext.getInstance().getContext().unregisterReceiver(this.stateReceiver);
            this.stateReceiver  = null;
        }

        // Any exception from stopping the scan is swallowed so that teardown continues, for
        // example when no scan is running or the adapter is already off.
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                this.bleScanner.stopScan(this.scanCallback);
            }else {
                this.bluetoothAdapter.stopLeScan(this.leScanCallback);
            }
        } catch (Exception e) {

        }
        if(this.advertiseTimer != null) {
            this.advertiseTimer.stop();
            this.advertiseTimer = null;
        }

        if(this.scanIntervalTimer != null) {
            this.scanIntervalTimer.stop();
            this.scanIntervalTimer = null;
        }

        // stopAdvertising is only reachable on API 21 and up, which is also the only place
        // advertiseNext assigns an advertiser.
        if(this.advertiser != null){
            if (Build.VERSION.SDK_INT >= 21) {
                this.advertiser.stopAdvertising(this.advertiseCallback);
            }
            this.advertiser = null;
        }

        // Timers are stopped before the map is cleared so that none can fire its timeout callback
        // afterwards.
        for (PeriodicTimer timer:this.operationTimers.values()) {
            if(timer != null) {
                timer.stop();
            }
        }

        this.operationTimers.clear();

        // disconnect and close run in one try block, so an exception from disconnect skips close
        // for that device; the reference is dropped either way.
        for (BleDeviceInfo peripheral : this.peripherals.values()) {
            if (peripheral.gatt != null) {
                try {
                    peripheral.gatt.disconnect();
                    peripheral.gatt.close();
                } catch (Exception e) {
                    SdkLogger.logWarn(peripheral.macAddr, "close gatt error, " + e.getMessage());
                }
                peripheral.gatt = null;
            }
        }

        this.bluetoothManager = null;
        this.bluetoothAdapter = null;
        instance = null;
    }

    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private ICBleProtocol protocol;
    private BluetoothStateBroadcastReceiver stateReceiver;

    /**
     * refreshBluetooth sets up only one scan path for each API level: leScanCallback below 21, and
     * scanCallback with bleScanner from 21 on.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback;
    private ScanCallback scanCallback;
    private BluetoothLeScanner bleScanner;

    /**
     * One callback object serves every connection; each handler finds its device through
     * identifierOf, using the MAC address of the BluetoothGatt.
     */
    private BluetoothGattCallback gattCallback;

    /**
     * First-in, first-out queue of advertisement payloads. advertiseNext advertises the head entry
     * for its duration, then removes it.
     */
    List<AdvertisementInfo> broadcastQueue;

    PeriodicTimer advertiseTimer;
    BluetoothLeAdvertiser advertiser;
    AdvertiseCallback advertiseCallback;
    /**
     * True between a startAdvertising call and the matching stopAdvertising, so that stop is only
     * called when something was started.
     */
    boolean advertising;

    /**
     * Last known adapter power state. handleBlePublish drops every command unless this is
     * PoweredOn.
     */
    private ICConstant.ICBleState bleState;

    /**
     * Toggled by onScanIntervalTimeout to add and later release an extra unfiltered scan
     * reference.
     */
    private int scanPhase = PHASE_IDLE;
    /**
     * Time in milliseconds of the last radio scan start, or of the stop when the reference count
     * reached zero. onScanIntervalTimeout skips toggling when this is less than SCAN_INTERVAL_MS
     * ago.
     */
    private long lastScanTime = 0;

    /**
     * Number of active scan requests that have no service filter. While it is above zero,
     * buildScanUuids returns null and the scan runs unfiltered.
     */
    private Integer anyServiceScanCount;
    /**
     * One service list for each active filtered scan request. stopScan removes one matching list
     * per release.
     */
    private ArrayList<List<String>> scanServiceGroups;
    /**
     * Count of all active scan requests, filtered or not. The radio scan stops only when stopScan
     * brings this to zero.
     */
    private Integer scanRefCount;
    /**
     * True while a radio scan started by startScan has not been stopped. startScan uses it to stop
     * and restart the scan so that new filters apply.
     */
    private boolean scanning;

    /**
     * At most one exists, because startScanIntervalTimer stops and replaces any earlier timer
     * before creating a new one.
     */
    private PeriodicTimer scanIntervalTimer;

    /**
     * Time in milliseconds before a pending connect, disconnect, discovery or notify setup is
     * reported as timed out. It is also the delay before a throttled connect is retried.
     */
    private static final Integer OPERATION_TIMEOUT_MS = 7000;

    private static final Integer SCAN_INTERVAL_MS = 4000;

    /**
     * Keyed by the random identifier from findOrAddPeripheral, not by MAC address. Lookups by MAC
     * go through findPeripheralByMac.
     */
    private HashMap<String, BleDeviceInfo> peripherals;
    /**
     * An entry is removed when a matching scan result arrives or when stopSearch is called for
     * that address.
     */
    private ArrayList<String> searchingMacs; // 目前正在搜索的mac地址

    /**
     * Holds at most one timer for each device identifier, because startOperationTimer cancels any
     * existing one before storing a new one.
     */
    private HashMap<String, PeriodicTimer> operationTimers;

    /**
     * Receivers are registered before the adapter check, so the handler gets commands and state
     * broadcasts even on devices without BLE.
     */
    private void init() {
        registerReceivers();
        this.scanning = false;

        this.scanRefCount = 0;
        this.anyServiceScanCount = 0;

        this.anyServiceScanCount = 0;
        this.searchingMacs = new ArrayList<>();
        this.scanServiceGroups = new ArrayList<>();
        this.peripherals = new HashMap<>();
        this.operationTimers = new HashMap<>();
        this.advertising = false;
        this.broadcastQueue = new ArrayList<>();

        // This protocol parser is used only in handleScanResult, to decode manufacturer data that
        // starts with -68 and has no advertised services.
        this.protocol = ICBleProtocol.create(ICBleProtocol.ICBleProtocolVer.ICBleProtocolVerBroadcastScaleBM15);
        this.bluetoothManager = (BluetoothManager)SdkContext.getInstance().getContext().getSystemService(Context.BLUETOOTH_SERVICE);

        // Without a BluetoothManager, Unsupported is published and init stops early.
        // bluetoothAdapter stays null and no saved peripherals are loaded.
        if(this.bluetoothManager == null) {
            SdkLogger.logWarn("BleHanlder", "ble not support");
            this.bleState = ICConstant.ICBleState.ICBleStateUnsupported;
            publishBleState(this.bleState);
            return;
        }

        this.bluetoothAdapter = this.bluetoothManager.getAdapter();

        // Must follow the adapter assignment, because refreshBluetooth reads the scanner from
        // bluetoothAdapter.
        refreshBluetooth();

        // The current adapter state is published once at start-up, so listeners do not have to
        // wait for the first state-change broadcast.
        int state = this.bluetoothAdapter.getState();
        this.bleState = toBleState(state);

        publishBleState(this.bleState);

        SdkLogger.logInfo("BleHanlder", "BleHandler Init");

        // Saved entries carry no BluetoothDevice; getPeripheral and findPeripheralByMac fill that
        // in from the adapter on each lookup.
        this.loadPeripheralCache();
    }

    public void onMemoryWarning() {

    }

    /**
     * Subscribes to both event types that onEvent dispatches, and to adapter state-change
     * broadcasts. destroy undoes both.
     */
    private void registerReceivers() {
        EventBus.register(ICBlePublishEvent.class, this);
        EventBus.register(ICGPublishEvent.class, this);

        this.stateReceiver = new BluetoothStateBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        SdkContext.getInstance().getContext().registerReceiver(this.stateReceiver, filter);
    }

    /**
     * Rebuilds the scan and GATT callbacks from the current adapter. It runs at init and after
     * every adapter power change, because on API 21 and up getBluetoothLeScanner returns null
     * while Bluetooth is off, and a scanner must be fetched again once it is on.
     */
    private void refreshBluetooth() {
        SdkLogger.logInfo("BleHanlder", "refresh bluetooth");

        if (Build.VERSION.SDK_INT >= 21) {
            this.bleScanner = this.bluetoothAdapter.getBluetoothLeScanner();

            this.scanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    final BluetoothDevice peripheral = result.getDevice();
                    final String localName = result.getScanRecord().getDeviceName();
                    List<ParcelUuid> uuids = result.getScanRecord().getServiceUuids();
                    // uuidsToStrings returns null for an empty list, so handleScanResult can tell
                    // "no advertised services" from a real list.
                    List<String> services = BleHandler.this.uuidsToStrings(uuids);
                    final byte[] manfactureData = result.getScanRecord().getBytes();
                    BleHandler.this.handleScanResult(peripheral,localName,services, result.getRssi(), manfactureData);
                }

                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    super.onBatchScanResults(results);
                }

                @Override
                public void onScanFailed(int errorCode) {
                    // A scan failure is only logged; no event is posted and the reference counts
                    // are left as they are.
                    SdkLogger.logDebug("BleHanlder", "scan device failed " + errorCode);
                    super.onScanFailed(errorCode);
                }
            };
        } else {
            this.leScanCallback = new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice bluetoothDevice, int rssi, final byte[] bytes) {

                    // The legacy callback gives no parsed name or services. Passing null makes
                    // handleScanResult fall back to the device name and to the service UUIDs that
                    // ScanRecord2 parses from the raw bytes.
                    BleHandler.this.handleScanResult(bluetoothDevice, null, null, rssi, bytes);
                }
            };
        }

        this.gattCallback = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
                // A null adapter means destroy has run, so late callbacks are dropped before any
                // work is queued.
                if(bluetoothAdapter == null) {
                    return;
                }

                WorkThreadHelper.getInstance().postToWork(new WorkThreadHelper.Task() {
                    @Override
                    public void run() {
                        String identifier = BleHandler.this.identifierOf(gatt.getDevice());
                        BleDeviceInfo peripheral = BleHandler.this.getPeripheral(identifier);
                        // Captured before connectState is overwritten below, so a repeated
                        // disconnected callback can be detected and the client is not closed
                        // twice.
                        ICConstant.ICDeviceConnectState state = peripheral.connectState;

                        if (status == 133) {
                        }

                        if (newState == BluetoothProfile.STATE_CONNECTED) {
                            SdkLogger.logInfo(peripheral.macAddr, "connected, gatt=%d, lastState=%s", status, state);
                        } else if (newState == BluetoothProfile.STATE_CONNECTING){
                            SdkLogger.logInfo(peripheral.macAddr, "connecting, gatt=%d, lastState=%s", status, state);
                            return;
                        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                            SdkLogger.logInfo(peripheral.macAddr, "disconnected, gatt=%d, lastState=%s", status, state);
                        } else if (newState == BluetoothProfile.STATE_DISCONNECTING) {
                            SdkLogger.logInfo(peripheral.macAddr, "disconnecting, gatt=%d, lastState=%s", status, state);
                            return;
                        }

                        // Cancels whichever operation timer is pending for the device, which can
                        // be a connect timeout, a connect retry or a disconnect timeout.
                        BleHandler.this.cancelTimer(identifier);

                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            if (newState == BluetoothProfile.STATE_CONNECTED) {
                                peripheral.connectState = ICConstant.ICDeviceConnectState.ICDeviceConnectStateConnected;
                                peripheral.gatt = gatt;
                            }else {
                                peripheral.connectState = ICConstant.ICDeviceConnectState.ICDeviceConnectStateDisconnected;
                                // Only a real transition from another state closes the client. A
                                // second disconnected callback for the same device leaves it
                                // alone.
                                if (state != peripheral.connectState) {
                                    try {
                                        gatt.disconnect();
                                        gatt.close();
                                        SdkLogger.logInfo(peripheral.macAddr, "close gatt");
                                    }catch (Exception e) {
                                        SdkLogger.logWarn(peripheral.macAddr, "close gatt error, " + e.getMessage());
                                    }

                                }
                            }
                        }else {
                            // Any non-success status ends the connection attempt, so the client is
                            // released here even when newState reports connected.
                            gatt.disconnect();
                            gatt.close();
                            SdkLogger.logInfo(peripheral.macAddr, "close gatt");
                            peripheral.connectState = ICConstant.ICDeviceConnectState.ICDeviceConnectStateDisconnected;
                        }

                        ConnectStateModel model = new ConnectStateModel();
                        model.state = peripheral.connectState;

                        ICBleUploadEvent event = ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeConnectChanged, identifier, model, null);
                        EventBus.post(event);
                    }
                });
            }

            @Override
            public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
                WorkThreadHelper.getInstance().postToWork(new WorkThreadHelper.Task() {
                    @Override
                    public void run() {
                        String identifier = BleHandler.this.identifierOf(gatt.getDevice());
                        BleHandler.this.cancelTimer(identifier);
                        BleDeviceInfo peripheral = BleHandler.this.getPeripheral(identifier);
                        ICBleUploadEvent event;
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            ArrayList<String> services = new ArrayList<>();
                            for(BluetoothGattService gattService : gatt.getServices()) {
                                services.add(BleHandler.this.uuidToString(gattService.getUuid()));
                            }
                            SdkLogger.logInfo(peripheral.macAddr, "upload discover services, %s", DeviceUtils.listToJson(services));
                            ServicesFoundModel model = new ServicesFoundModel();
                            model.services = services;
                            event = ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeDiscoverService,
                                    identifier, model, null);
                        }else {
                            SdkLogger.logWarn(peripheral.macAddr, "upload discover services err=%d", status);
                            Exception err = ErrorFactory.createCodeException(status, "GATT Exception:" + status);
                            event = ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeDiscoverService,
                                    identifier, null, err);
                        }

                        EventBus.post(event);
                    }
                });
            }

            @Override
            public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
                WorkThreadHelper.getInstance().postToWork(new WorkThreadHelper.Task() {
                    @Override
                    public void run() {
                        byte[] data = characteristic.getValue();
                        if (data == null || data.length == 0) {
                            return;
                        }

                        // The value is copied so that the posted model holds its own bytes and not
                        // the characteristic's buffer, which a later read or notification can
                        // overwrite.
                        byte[] mData = Arrays.copyOf(data, data.length);

                        String identifier = BleHandler.this.identifierOf(gatt.getDevice());
                        BleDeviceInfo peripheral = BleHandler.this.getPeripheral(identifier);
                        String serviceID = BleHandler.this.uuidToString(characteristic.getService().getUuid());
                        String characteristicUUID = BleHandler.this.uuidToString(characteristic.getUuid());
                        ReadDataModel model = new ReadDataModel();
                        BleCharacteristic bleChar = new BleCharacteristic();
                        bleChar.uuid = characteristicUUID;
                        bleChar.property = BleHandler.this.toCharacteristicProperty(characteristic.getProperties());
                        model.characteristic = bleChar;
                        model.serviceID = serviceID;

                        Exception err = null;
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            model.data = mData;
                            SdkLogger.logInfo(peripheral.macAddr, "upload data: %s", DeviceUtils.bytesToHex(mData));
                        }else {
                            SdkLogger.logWarn(peripheral.macAddr, "upload data error: %d", status);
                            err = ErrorFactory.createCodeException(status, "GATT Exception:" + status);
                        }
                        EventBus.post(ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeReadData, identifier, model, err));
                    }
                });
            }

            // Like the other GATT callbacks, this one is moved to the work thread, where the
            // WriteData event is built and posted.
            @Override
            public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
                WorkThreadHelper.getInstance().postToWork(new WorkThreadHelper.Task() {
                    @Override
                    public void run() {
                        String serviceID = BleHandler.this.uuidToString(characteristic.getService().getUuid());

                        WriteDataModel model = new WriteDataModel();
                        BleCharacteristic bleChar = new BleCharacteristic();

                        bleChar.uuid = BleHandler.this.uuidToString(characteristic.getUuid());
                        bleChar.property = BleHandler.this.toCharacteristicProperty(characteristic.getProperties());
                        model.characteristic = bleChar;
                        model.serviceID = serviceID;

                        Exception err = null;

                        String identifier = BleHandler.this.identifierOf(gatt.getDevice());
                        BleDeviceInfo peripheral = BleHandler.this.getPeripheral(identifier);

                        // A failed write asks the stack to drop its cached service table through
                        // refresh, so the next discovery reads the services from the device again.
                        if (status != BluetoothGatt.GATT_SUCCESS) {
                            SdkLogger.logWarn(peripheral.macAddr, "write data error:%d", status);

                            // Hidden BluetoothGatt.refresh() clears the cached services
                            try {
                                // The boolean returned by refresh is discarded; reflection
                                // failures are only printed, and the error event is still posted
                                // below.
                                Method localMethod = gatt.getClass().getMethod("refresh");
                                ((Boolean) localMethod.invoke(gatt)).booleanValue();
                            }catch (NoSuchMethodException e) {
                                e.printStackTrace();
                            }catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }catch (InvocationTargetException e) {
                                e.printStackTrace();
                            }

                            err = ErrorFactory.createCodeException(status, "GATT Exception:" + status);
                        }else {
                            // No operation timer is cancelled here, because writeValue does not
                            // start one.
                            SdkLogger.logInfo(peripheral.macAddr, "write data success");
                        }

                        EventBus.post(ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeWriteData, BleHandler.this.identifierOf(gatt.getDevice()), model, err));
                    }
                });
            }

            @Override
            public void onCharacteristicChanged(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                byte[] data = characteristic.getValue();
                final byte[] mData = Arrays.copyOf(data, data.length);

                WorkThreadHelper.getInstance().postToWork(new WorkThreadHelper.Task() {
                    @Override
                    public void run() {
                        // A null adapter means destroy has run, so the notification is dropped.
                        if(bluetoothAdapter == null) {
                            return;
                        }

                        String identifier = BleHandler.this.identifierOf(gatt.getDevice());
                        String serviceID = BleHandler.this.uuidToString(characteristic.getService().getUuid());
                        String characteristicUUID = BleHandler.this.uuidToString(characteristic.getUuid());
                        ReadDataModel model = new ReadDataModel();
                        BleCharacteristic bleChar = new BleCharacteristic();
                        bleChar.uuid = characteristicUUID;
                        bleChar.property = toCharacteristicProperty(characteristic.getProperties());
                        model.characteristic = bleChar;
                        model.serviceID = serviceID;
                        model.data = mData;
                        BleDeviceInfo peripheral = BleHandler.this.getPeripheral(identifier);
                        SdkLogger.logInfo(peripheral.macAddr, "upload data2: %s", DeviceUtils.bytesToHex(mData));
                        // Notifications are posted with the same ReadData type as explicit reads
                        // and never carry an error, so listeners handle both the same way.
                        EventBus.post(ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeReadData, identifier, model, null));
                    }
                });
            }

            @Override
            public void onReadRemoteRssi(final BluetoothGatt gatt, final int rssi, final int status) {
                WorkThreadHelper.getInstance().postToWork(new WorkThreadHelper.Task() {
                    @Override
                    public void run() {
                        String identifier = BleHandler.this.identifierOf(gatt.getDevice());
                        Exception exception = null;
                        RssiModel model = new RssiModel();
                        BleDeviceInfo peripheral = BleHandler.this.getPeripheral(identifier);
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            model.rssi = rssi;
                            SdkLogger.logInfo(peripheral.macAddr, "upload rssi: %d", rssi);
                        }else {
                            SdkLogger.logWarn(peripheral.macAddr, "upload rssi error: %d", status);
                            exception = ErrorFactory.createCodeException(status, "GATT Exception:" + status);

                        }
                        EventBus.post(ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeReadRSSI, identifier, model, exception));
                    }
                });
            }
        };
    }

    /**
     * Clears scan bookkeeping, pending searches and operation timers. It leaves the known
     * peripherals, the advertising queue and the radio scan itself alone. The existing lists are
     * replaced, not cleared.
     */
    public void reset() {
        // 重置所有蓝牙状态, 主要搜索状态
        SdkLogger.logInfo("BleHanlder", "re-init");
        this.scanRefCount = 0;
        this.anyServiceScanCount = 0;
        this.scanning = false;
        // Stopped here because, without it, the timer would keep toggling scans with counters that
        // have just been reset.
        this.stopScanIntervalTimer();

        this.searchingMacs = new ArrayList<>();
        this.scanServiceGroups = new ArrayList<>();

        for (PeriodicTimer timer : this.operationTimers.values()) {
            timer.stop();
        };

        this.operationTimers.clear();
    }

    /**
     * The event carries no identifier because it describes the adapter, not a device.
     */
    public void publishBleState(ICConstant.ICBleState bleState) {
        BleStateUpload model = new BleStateUpload();
        model.state = bleState;

        ICBleUploadEvent event = new ICBleUploadEvent();
        event.type = ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeStateChanged;
        event.model = model;
        EventBus.post(event);
    }

    /**
     * The scan interval timer is stopped on every non-on state, even when the state has not
     * changed. A real change then resets scan state, rebuilds callbacks and publishes. Example:
     * turning Bluetooth off gives state 10, which maps to PoweredOff; the timer stops, reset runs,
     * PoweredOff is published, and handleBlePublish ignores every later command until PoweredOn
     * returns.
     */
    public void onAdapterStateChanged(int state) {
        ICConstant.ICBleState bleStateNew = toBleState(state);

        SdkLogger.logInfo("BleHanlder", "ble state changed: old %s, new %d", this.bleState, state);

        if (bleStateNew != ICConstant.ICBleState.ICBleStatePoweredOn) {
            // 关闭蓝牙，需要停止调整
            this.stopScanIntervalTimer();
        }

        // Repeated broadcasts of the same state stop here, so callbacks are not rebuilt and
        // listeners get no duplicate event.
        if(bleStateNew == this.bleState) {
            return;
        }

        this.bleState = bleStateNew;

        this.reset();
        this.refreshBluetooth();

        this.publishBleState(bleStateNew);
    }

    /**
     * Each result is processed on the work thread. The advertisement is matched against configured
     * services and manufacturer data, and the device type is derived from it. Recognised devices
     * are registered in peripherals, pending searches for them are answered, and a ScanDevice
     * event is posted. Results that are unrecognised, or that classify as unknown, return quietly;
     * only the unknown-type case is logged.
     */
    private void handleScanResult(final BluetoothDevice peripheral, final String advName, final List<String> advServices,final Integer rssi,final byte[] manfactureData){
        WorkThreadHelper.getInstance().postToWork(new WorkThreadHelper.Task() {
            @Override
            public void run() {
                if(bluetoothAdapter == null) {
                    return;
                }

                String localName = advName;
                List<String> services = advServices;

                // Name fallback order: the advertised name, then the system's cached device name,
                // then a fixed default. This keeps the name checks below from ever seeing null or
                // an empty string.
                if (localName == null) {
                    localName = peripheral.getName();
                }

                if (localName == null || localName.length() == 0) {
                    localName = "galvilio";
                }
                String macAddr = peripheral.getAddress();
                // The uppercase address is used for comparisons and for the posted model; the
                // address as reported by the system is what goes into peripherals.
                String pMacAddr = macAddr.toUpperCase();
                ScanRecord2 scanRecord = ScanRecord2.parse(manfactureData);
                // When the record holds exactly two manufacturer entries, the second one is used,
                // and the advertised services are replaced by the single FFB0 service UUID. That
                // sends the result down the service-matching branch below.
                if (scanRecord.manufacturerDataList.size() == 2) {
                    scanRecord.manufacturerData = scanRecord.manufacturerDataList.get(1);
                    services = new ArrayList<>();
                    services.add("0000FFB0-0000-1000-8000-00805F9B34FB");
                }

                byte[] manfactureData2;

                boolean hasTemp = true;

                boolean isBM15 = false;
                boolean isMigu = false;
                boolean isGalviLio = false;

                int deviceType = 0;

                int otaType = 0;
                // For a device with this fixed name, 10 bytes of manufacturer data that start 0x04
                // 0x05 are rewritten in place to start 0xAC 0x60. This lets the 0xAC header check
                // further down accept it; services are also forced to FFB0 and otaType is set to
                // 2.
                if(localName.equalsIgnoreCase("PPlusOTA")) {
                    if(scanRecord.manufacturerData != null && scanRecord.manufacturerData.length == 10) {
                        byte[] manfDatas = scanRecord.manufacturerData;
                        if (manfDatas[0] == 0x04 && manfDatas[1] == 0x05) {
                            scanRecord.manufacturerData[0] = (byte)0xAC;
                            scanRecord.manufacturerData[1] = (byte)0x60;
                            services = new ArrayList<>();
                            services.add("0000FFB0-0000-1000-8000-00805F9B34FB");
                            otaType = 2;
                        }
                    }
                }

                // On the legacy scan path no services are passed in, so the UUIDs parsed from the
                // raw record are used.
                if (services == null) {
                    services = scanRecord.uuids;
                }
                // The device is recognised on the first configured service that equals any
                // advertised service, ignoring case. The labelled break ends both loops at that
                // first match, so configured services that come later are not considered.
                if (services != null && services.size() > 0) {
                    List<String> allservices = SdkContext.getInstance().getServices();
                    ll: for (String s: allservices) {
                        for (String s2 : services) {
                            if (!s.equalsIgnoreCase(s2)) {
                                continue;
                            }
                            isGalviLio = true;
                            // Only taken when the matching configured entry is the literal short
                            // string FFB0, compared case-insensitively.
                            if (s.equalsIgnoreCase("FFB0")) {
                                if (scanRecord.manufacturerData != null && scanRecord.manufacturerData.length == 16) {
                                    manfactureData2 = new byte[16];
                                    // -84 and 38 are the signed byte forms of 0xAC and 0x26. When
                                    // they sit in the last two bytes, the 16 bytes are reordered
                                    // to bytes 14-15, then 8-13, then 0-7, giving
                                    // [b14,b15,b8..b13,b0..b7]. This puts the 0xAC header at index
                                    // 0, where the header parse below reads it.
                                    if (scanRecord.manufacturerData[14] == -84 && scanRecord.manufacturerData[15] == 38) {
                                        System.arraycopy(scanRecord.manufacturerData, 14, manfactureData2, 0, 2);
                                        System.arraycopy(scanRecord.manufacturerData, 8, manfactureData2, 2, 6);
                                        System.arraycopy(scanRecord.manufacturerData, 0, manfactureData2, 8, 8);
                                        scanRecord.manufacturerData = manfactureData2;
                                    }
                                }
                            }
                            break ll;
                        }
                    }
                    // A name containing this marker gets deviceType 100 and counts as recognised,
                    // but only inside this branch, which needs a non-empty service list.
                    if (localName.contains("InBody")) {
                        deviceType = 100;
                        isGalviLio = true;
                    }
                }else if(scanRecord.manufacturerData != null && scanRecord.manufacturerData.length > 5){
                    // Compares advName, not localName, so on the legacy scan path, where advName
                    // is null, this case never matches.
                    if(scanRecord.manufacturerData[0] == -68 && scanRecord.manufacturerData[1] == 1 && ("MGV2060".equalsIgnoreCase(advName) || "MGV2070".equalsIgnoreCase(advName))) {
                        isMigu = true;
                        isGalviLio = true;
                    }else if(scanRecord.manufacturerData[0] == -68 && (services == null || services.size() == 0)) {
                        // Only a packet the protocol parser reports as perfect is decoded. If
                        // decoding yields no records, the device stays unrecognised.
                        ICBleProtocolPacketData bmData = protocol.parsePacket(scanRecord.manufacturerData);
                        if(bmData.status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusPerfect) {
                            List<Map<String, Object>> datas = protocol.decodeData(bmData.data, 0);

                            if(datas != null && datas.size() > 0) {
                                // The first decoded record's temp value decides between FatScale
                                // and FatScaleWithTemperature in the BM15 branch below; it is cast
                                // to Integer, so that entry must hold an Integer.
                                if ((Integer)(datas.get(0).get("temp")) != 0) {
                                    hasTemp = true;
                                }else {
                                    hasTemp = false;
                                }
                                isGalviLio = true;
                                isBM15 = true;
                            }
                        }
                    }
                }

                if(!isGalviLio) {
                    return;
                }

                BleDeviceModel model = new BleDeviceModel();
                model.name = localName;
                model.rssi = rssi;
                model.services = services;
                model.manufacturerData = scanRecord.manufacturerData;

                // Classification is checked in order: the deviceType 100 marker, then isMigu, then
                // the 0xAC header parse for everything not recognised as BM15, and finally the
                // BM15 broadcast scale.
                if(deviceType == 100) {
                    model.subType = 100;
                    model.communicationType = ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeConnect;
                    model.deviceType = ICConstant.ICDeviceType.ICDeviceTypeFatScale;
                    model.deviceSubType = 4;
                }else if(isMigu) {
                    model.subType = 3;
                    model.communicationType = ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeConnect;
                    model.deviceType = ICConstant.ICDeviceType.ICDeviceTypeFatScale;
                }else if(!isBM15) {
                    // Devices recognised only by service still need 0xAC-headed manufacturer data
                    // here. Otherwise they are dropped without a log.
                    if (scanRecord.manufacturerData == null || scanRecord.manufacturerData.length == 0) {
                        return;
                    }

                    PacketBuffer buffer = PacketBuffer.wrap(scanRecord.manufacturerData);

                    // After the 0xAC byte, the next byte is split into bit 7 (consult), bits 6-4
                    // (bType) and bits 3-0 (sType). Example: 0xA1 gives consult 1, so Broadcast;
                    // bType (0xA1 & 0x70) >> 4 = 2; sType 1. The switch below then yields
                    // FatScaleWithTemperature, with deviceSubType 1 and otaType 2.
                    int u8 = buffer.readUnsignedByte();

                    if (u8 != 0xAC) {
                        return;
                    }
                    u8 = buffer.readUnsignedByte() & 0xff;

                    Integer consult = DeviceUtils.getBit(u8, 7);
                    Integer bType = (u8 & 0x70) >> 4;
                    Integer sType = u8 & 0x0F;

                    // With bType 0 the whole byte is compared to small codes. Example: u8 = 3
                    // gives Connect and FatScaleWithTemperature with subType 0. A byte such as
                    // 0x82 also has bType 0 but matches no code, so it becomes Connect with
                    // Unknown type and is rejected further down.
                    if(bType == 0) {
                        model.subType = 0;

                        if (u8 == 0xA) {
                            buffer.skip(3);
                        }

                        if (u8 == 0 || u8 == 1) {
                            model.communicationType = ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeBroadcast;
                            model.subType = 2;
                        }else if (u8 == 2 || u8 == 3) {
                            model.communicationType = ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeConnect;
                        }else {
                            model.communicationType = ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeConnect;
                        }

                        if (u8 == 0 || u8 == 2) {
                            model.deviceType = ICConstant.ICDeviceType.ICDeviceTypeFatScale;
                        }else if (u8 == 1 || u8 == 3) {
                            model.deviceType = ICConstant.ICDeviceType.ICDeviceTypeFatScaleWithTemperature;
                        }else if (u8 == 0xA) {
                            model.deviceType = ICConstant.ICDeviceType.ICDeviceTypeRuler;
                        }else if (u8 == 4) {
                            model.deviceType = ICConstant.ICDeviceType.ICDeviceTypeKitchenScale;
                        }else {
                            model.deviceType = ICConstant.ICDeviceType.ICDeviceTypeUnKnown;
                        }
                    }else {
                        // Bit 7 set means the device only broadcasts its readings; clear means it
                        // needs a connection.
                        if(consult == 0) {
                            model.communicationType = ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeConnect;
                        }else {
                            model.communicationType = ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeBroadcast;
                        }
                        model.deviceSubType = sType;

                        // The bType 2 and sType 0 pair is the only combination that sets subType 4
                        // here; other non-zero bType values leave subType at its default.
                        if(sType == 0 && bType == 2) {
                            model.subType = 4;
                        }

                        // These five fixed addresses get deviceSubType 8 whatever sType they
                        // advertise, overriding the value just set.
                        if( (pMacAddr.equalsIgnoreCase("CC:A7:63:23:A4:97"))
                            || (pMacAddr.equalsIgnoreCase("11:12:01:00:06:AA"))
                            || (pMacAddr.equalsIgnoreCase("42:00:8E:01:02:3C"))
                            || (pMacAddr.equalsIgnoreCase("11:12:04:00:02:0F"))
                            || (pMacAddr.equalsIgnoreCase("11:12:03:00:06:C5"))) {
                            model.deviceSubType = 8;
                        }


                        // Maps bType to a device type; bType 2 with sType 1 and bType 6 with sType
                        // 0 also set otaType 2. Any bType outside 1-6, or 6 with a non-zero sType,
                        // becomes Unknown.
                        switch (bType) {
                            case 1 :
                                // 体重秤
                                model.deviceType = ICConstant.ICDeviceType.ICDeviceTypeWeightScale;
                                break;
                            case 2 :
                                // 体脂秤
                                model.deviceType = ICConstant.ICDeviceType.ICDeviceTypeFatScale;
                                if (sType == 1) {
                                    // 带体温的脂肪秤
                                    model.deviceType = ICConstant.ICDeviceType.ICDeviceTypeFatScaleWithTemperature;
                                    otaType = 2;
                                }
                                break;
                            case 3 :
                                // 平衡测试仪
                                model.deviceType = ICConstant.ICDeviceType.ICDeviceTypeBalance;
                                break;
                            case 4 :
                                model.deviceType = ICConstant.ICDeviceType.ICDeviceTypeKitchenScale;
                                break;
                            case 5 :
                                model.deviceType = ICConstant.ICDeviceType.ICDeviceTypeRuler;
                                break;
                            case 6 :
                                if (sType == 0) {
                                    model.deviceType = ICConstant.ICDeviceType.ICDeviceTypeSkip;
                                    otaType = 2;
                                }else {
                                    model.deviceType = ICConstant.ICDeviceType.ICDeviceTypeUnKnown;
                                }
                                break;
                            default:
                                model.deviceType = ICConstant.ICDeviceType.ICDeviceTypeUnKnown;
                                break;
                        }
                    }
                }else {
                    // BM15 broadcast scales are always broadcast-only with subType 1; the type
                    // depends on whether the decoded temperature was non-zero.
                    model.subType = 1;
                    model.communicationType = ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeBroadcast;
                    if(hasTemp){
                        model.deviceType = ICConstant.ICDeviceType.ICDeviceTypeFatScaleWithTemperature;
                    }else {
                        model.deviceType = ICConstant.ICDeviceType.ICDeviceTypeFatScale;
                    }
                }

                ICConstant.ICDeviceType deviceType2 = model.deviceType;

                // Null and Unknown types are logged and dropped, so only classified devices reach
                // peripherals or any listener.
                if (deviceType2 == null || deviceType2 == ICConstant.ICDeviceType.ICDeviceTypeUnKnown) {
                    SdkLogger.logWarn("BleHanlder", "scan result[unknown], name=%s, manfacture=%s, services=%s", localName, DeviceUtils.bytesToHex(manfactureData), DeviceUtils.listToJson(services));
                    return;
                }

                model.macAddr = pMacAddr;
                model.otaType = otaType;

                SdkLogger.logInfo("BleHanlder", "scan result, name=%s,mac=%s,type=%s,com_type=%s,rssi=%d, manfacture=%s, services=%s, bm15=%d",
                        localName, macAddr, deviceType2, model.communicationType, model.rssi, DeviceUtils.bytesToHex(manfactureData), DeviceUtils.listToJson(services), model.subType);

                // A device already known by MAC keeps its stored identifier and stored details;
                // this result's classification does not update the saved entry.
                String identifier = BleHandler.this.findOrAddPeripheral(peripheral, services, macAddr, localName, model.deviceType, model.communicationType, model.subType, model.deviceSubType);

                model.identifier = identifier;

                // 处理搜索设备
                for (String mac:BleHandler.this.searchingMacs){
                    if(!DeviceUtils.isSameMac(pMacAddr, mac)) {
                        continue;
                    }

                    BleHandler.this.searchingMacs.remove(mac);
                    SdkLogger.logInfo("BleHanlder", "already search device:%s", macAddr);
                    BleHandler.this.stopScan(SdkContext.getInstance().getServices());

                    // 发送搜索消息
                    ICBleUploadEvent event = ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeSearch, model.identifier, model, null);
                    EventBus.post(event);
                    break;
                }

                // Posted for every accepted result, including one that just satisfied a search, so
                // a search listener sees both a Search and a ScanDevice event.
                ICBleUploadEvent event = ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeScanDevice, identifier, model, null);
                EventBus.post(event);
            }
        });
    }

    /**
     * Returns null, meaning no filter, while any unfiltered request is active. Otherwise it
     * returns the union of every request's service list. Example: groups [[A,B],[B,C]] give
     * {A,B,C}, an array of length 3. The HashSet is case-sensitive, so the same UUID in two letter
     * cases appears twice. A malformed string makes UUID.fromString throw IllegalArgumentException
     * out of startScan.
     */
    private UUID[] buildScanUuids() {
        if(this.anyServiceScanCount > 0) {
            // 有服务为空，也就是可能需要扫描所有服务的设备 再扫描过滤就显得多余。
            return null;
        }
        HashSet<Object> temps = new HashSet<>();
        for (List<String> services :this.scanServiceGroups) {
            temps.addAll(services);
        }

        UUID scanUUIDs[] = new UUID[temps.size()];
        int i = 0;

        for(Object serviceUUID : temps) {
            UUID uuid = UUID.fromString(serviceUUID.toString());
            if(uuid != null) {
                scanUUIDs[i] = uuid;
                i++;
            }
        }
        return scanUUIDs;
    }

    /**
     * A MAC already being searched is ignored. A MAC in peripherals, whether seen this session or
     * loaded from the saved cache, is answered at once with rssi 0 and no manufacturer data,
     * without scanning. Otherwise the MAC is queued and an unfiltered scan reference is added;
     * handleScanResult posts the answer when the device appears.
     */
    private void startSearch(String macAddr) {
        SdkLogger.logInfo("BleHanlder", "start search %s", macAddr);
        for (String mac:this.searchingMacs){
            if(!DeviceUtils.isSameMac(macAddr, mac)) {
                continue;
            }
            SdkLogger.logWarn("BleHanlder", "%s already in cache", macAddr);
            // 已经搜索过
            return;
        }

        BleDeviceInfo peripheral = BleHandler.this.findPeripheralByMac(macAddr);
        if(peripheral != null){
            SdkLogger.logInfo("BleHanlder", "already search device:%s", macAddr);
            BleDeviceModel model = new BleDeviceModel();
            model.identifier = peripheral.identifier;
            model.services = peripheral.services;
            model.name = peripheral.name;
            model.macAddr = peripheral.macAddr;
            model.deviceType = peripheral.deviceType;
            model.communicationType = peripheral.communicationType;
            model.rssi = 0;
            model.subType = peripheral.subType;
            model.deviceSubType = peripheral.deviceSubType;
            model.manufacturerData = null;

            ICBleUploadEvent event = ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeSearch,
                    peripheral.identifier, model, null);

            EventBus.post(event);
        }else {
            SdkLogger.logInfo("BleHanlder", "cache no device:%s, start scan", macAddr);
            this.searchingMacs.add(macAddr);
            this.startScan(new ArrayList<String>());
        }
    }

    /**
     * Removing through the list and not the iterator works only because the loop breaks straight
     * after. If the MAC is not being searched, no scan reference is released.
     */
    private void stopSearch(String macAddr) {
        //1.从缓存列表删除
        //2.停止扫描
        SdkLogger.logInfo("BleHanlder", "stop search %s", macAddr);
        for (ListIterator iterator = this.searchingMacs.listIterator(); iterator.hasNext();) {
            String mac = (String)iterator.next();
            if(!DeviceUtils.isSameMac(macAddr, mac)) {
                continue;
            }
            this.searchingMacs.remove(mac);
            SdkLogger.logInfo("BleHanlder", "remove search %s", macAddr);
            this.stopScan(SdkContext.getInstance().getServices());
            break;
        }
    }

    /**
     * Records the request first: a non-empty list becomes a filter group, and an empty or null
     * list counts as unfiltered. It then rebuilds the filter, stops any running radio scan and
     * starts a new one, so the combined filter takes effect. Counters below zero are clamped to
     * zero. scanRefCount grows by one on every call and must be balanced by stopScan calls.
     */
    private void startScan(List<String> serviceUUIDs) {
        if(this.scanRefCount < 0) {
            this.scanRefCount = 0;
        }

        if(this.anyServiceScanCount < 0) {
            this.anyServiceScanCount = 0;
        }

        if(serviceUUIDs != null && serviceUUIDs.size() > 0) {
            this.scanServiceGroups.add(serviceUUIDs);
        }else {
            this.anyServiceScanCount++;
        }

        UUID[] scanUUIDs = this.buildScanUuids();

        // The one scan callback is stopped before it is started again, because starting a scan
        // with a callback that is already scanning fails with an already-started error.
        if (this.scanning) {

            try {
                // This sleep and the one below block the calling thread for 30 ms each around the
                // stop and start.
                Thread.sleep(30);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            try {
                if (Build.VERSION.SDK_INT >= 21) {
                    bleScanner.stopScan(scanCallback); // 停止搜索，再搜索
                } else {
                    bluetoothAdapter.stopLeScan(leScanCallback); // 停止搜索，再搜索
                }
            } catch (Exception ex) {
                SdkLogger.logInfo("BleHanlder", "stop scan exception: " + ex.getLocalizedMessage());
            }
        }

        this.scanRefCount++;
        this.scanning = true;

        try {
            Thread.sleep(30);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT >= 21) {
            //只搜索一个service的话可以使用filter
            if (serviceUUIDs == null || serviceUUIDs.size() == 0) {
                SdkLogger.logInfo("BleHanlder", "start scan1, refCount=%d", this.scanRefCount);

                ArrayList<ScanFilter> bleScanFilters = new ArrayList<>();
                // Low-latency mode scans continuously, giving the fastest discovery.
                ScanSettings bleScanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
                SdkLogger.logInfo("BleHanlder", "start scan2, refCount=%d", this.scanRefCount);
                this.lastScanTime = System.currentTimeMillis();

                // The interval timer is restarted with every scan start, so its next tick counts
                // from this scan.
                startScanIntervalTimer();

                try {
                    bleScanner.startScan(bleScanFilters, bleScanSettings, scanCallback);
                } catch (Exception ex) {
                    SdkLogger.logInfo("BleHanlder", "start scan exception: " + ex.getLocalizedMessage());
                }
            } else {
                // A request with services uses the filter union from buildScanUuids. Each UUID
                // becomes one ScanFilter, and the scanner matches any of them.
                ArrayList<ScanFilter> bleScanFilters = new ArrayList<>();

                // No UUID list means an unfiltered scan is also running
                if (scanUUIDs != null) {
                    for (UUID uuid : scanUUIDs) {
                        ScanFilter filter = new ScanFilter.Builder()
                                .setServiceUuid(ParcelUuid.fromString(uuid.toString()))
                                .build();

                        bleScanFilters.add(filter);
                    }
                }
                ScanSettings bleScanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
                SdkLogger.logInfo("BleHanlder", "start scan2, refCount=%d", this.scanRefCount);
                this.lastScanTime = System.currentTimeMillis();

                startScanIntervalTimer();

                try {
                    bleScanner.startScan(bleScanFilters, bleScanSettings, scanCallback);
                } catch (Exception ex) {
                    SdkLogger.logInfo("BleHanlder", "start scan exception: " + ex.getLocalizedMessage());
                }
            }
        } else {
            SdkLogger.logInfo("BleHanlder", "start scan3, refCount=%d", this.scanRefCount);
            this.lastScanTime = System.currentTimeMillis();

            startScanIntervalTimer();

            // scanUUIDs is null when an unfiltered request is active, which makes startLeScan
            // report all devices.
            bluetoothAdapter.startLeScan(scanUUIDs, leScanCallback);
        }
    }

    /**
     * Replaces any running timer, so calling this repeatedly never leaves two interval timers
     * ticking.
     */
    private void startScanIntervalTimer() {
        if(this.scanIntervalTimer != null) {
            this.scanIntervalTimer.stop();
            this.scanIntervalTimer = null;
        }

        this.scanIntervalTimer = PeriodicTimer.create(SCAN_INTERVAL_MS, new PeriodicTimer.TimerCallback(){
            @Override
            public void onTick() {
                BleHandler.this.onScanIntervalTimeout();
            }
        });

        this.scanIntervalTimer.start();
        SdkLogger.logInfo("BleHanlder", "start scan interval timer");
    }

    /**
     * The timer is replaced first, so ticks keep coming even when this tick returns early. A tick
     * less than SCAN_INTERVAL_MS after lastScanTime does nothing. Otherwise it alternates: from
     * idle it adds an unfiltered reference with startScan(null), which restarts the radio scan;
     * from active it releases that reference with stopScan(null). Example: with one outside
     * request, refCount goes 1 to 2 and back to 1, so the radio only stops if the outside request
     * was also released.
     */
    private void onScanIntervalTimeout() {
        SdkLogger.logInfo("BleHanlder", "scan interval timeout");
        this.startScanIntervalTimer();
        if((System.currentTimeMillis() - this.lastScanTime) < BleHandler.SCAN_INTERVAL_MS) {
            SdkLogger.logInfo("BleHanlder", "last scan interval is too short");
            return;
        }
        if (this.scanPhase == BleHandler.PHASE_IDLE) {
            this.scanPhase = BleHandler.PHASE_ACTIVE;
            this.startScan(null);
        }else {
            this.scanPhase = BleHandler.PHASE_IDLE;
            this.stopScan(null);
        }
    }

    private void stopScanIntervalTimer() {
        if (this.scanIntervalTimer != null) {
            SdkLogger.logInfo("BleHanlder", "stop scan interval timer");
            this.scanIntervalTimer.stop();
            this.scanIntervalTimer = null;
        }
    }

    /**
     * Releases one scan request. Calling it with no active requests only clamps the counters and
     * stops the interval timer. An empty or null list releases an unfiltered request. A non-empty
     * list removes the first group with the same size in which every requested UUID is found,
     * ignoring case and order; for example [b,a] removes group [A,B]. scanRefCount drops even when
     * no group matches.
     */
    public void stopScan(List<String> serviceUUIDs) {
        if (this.scanRefCount <= 0) {
            SdkLogger.logInfo("BleHanlder", "no start scan, so no stop scan");
            this.scanRefCount = 0;

            this.stopScanIntervalTimer();
            return;
        }
        if(serviceUUIDs == null || serviceUUIDs.size() == 0) {
            this.anyServiceScanCount--;
        }else {
            int findIndex = -1;
            boolean found = false;
            for (List<String> services : this.scanServiceGroups) {
                findIndex++;
                if (serviceUUIDs.size() != services.size()) {
                    continue;
                }
                boolean bSame = true;

                for (String service : serviceUUIDs) {
                    boolean bSame2 = false;
                    for (Object service2 : services) {
                        if (service.equalsIgnoreCase(service2.toString())) {
                            bSame2 = true;
                            break;
                        }
                    }
                    if(!bSame2) {
                        bSame = false;
                        break;
                    }
                }

                if(bSame) {
                    found = true;
                    break;
                }
            }

            // found is only set inside the loop after findIndex has been incremented, so the index
            // always points at the matched group.
            if(found && findIndex >= 0) {
                this.scanServiceGroups.remove(findIndex);
            }
        }

        this.scanRefCount--;
        SdkLogger.logInfo("BleHanlder", "stop scan, ref count = %d", this.scanRefCount);

        // Keeps the unfiltered count from going negative when more unfiltered releases arrive than
        // starts.
        if(this.anyServiceScanCount <= 0) {
            this.anyServiceScanCount = 0;
        }

        // At zero the interval timer stops, both counters are zeroed and the radio scan is
        // stopped; scanServiceGroups is left as it is. lastScanTime is stamped so the interval
        // timer's short-interval check counts from this stop.
        if (this.scanRefCount <= 0) {

            this.stopScanIntervalTimer();

            this.scanRefCount = 0;
            this.anyServiceScanCount = 0;
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (Build.VERSION.SDK_INT >= 21) {
                this.lastScanTime = System.currentTimeMillis();
                bleScanner.stopScan(scanCallback);
            } else {
                this.lastScanTime = System.currentTimeMillis();
                bluetoothAdapter.stopLeScan(leScanCallback);
            }
            this.scanning = false;
            SdkLogger.logInfo("BleHanlder", "no scan ref count , so stop scan");
        }
    }

    /**
     * Connection attempts for a device are throttled to one every 5 seconds using lastConnectTime
     * in whole seconds. A too-early request is retried by the operation timer after
     * OPERATION_TIMEOUT_MS. Example: attempts at second 100 and 103 give 103 - 100 = 3, below 5,
     * so the second one waits 7 s and then passes. An unknown identifier gets an immediate
     * ConnectChanged error.
     */
    private void connect(String identifier) {
        BleDeviceInfo peripheral = BleHandler.this.getPeripheral(identifier);
        if (peripheral != null) {
            SdkLogger.logInfo(peripheral.macAddr, "start connect...");
            int curTime = (int)(System.currentTimeMillis() / 1000 );
            if (curTime - peripheral.lastConnectTime >= 5) {

                // The connect timeout is armed before connecting; onConnectionStateChange cancels
                // it when a connected or disconnected state arrives.
                BleHandler.this.startOperationTimer(identifier, new PeriodicTimer.TimerCallback() {
                    @Override
                    public void onTick() {
                        // On timeout the client is only disconnected, not closed; closing is left
                        // to the connection-state callback, if one comes.
                        if (peripheral.gatt != null) {
                            SdkLogger.logInfo(peripheral.macAddr, "close gatt");
                            peripheral.gatt.disconnect();
                        }
                        SdkLogger.logWarn(peripheral.macAddr, "connect timeout...");
                        Exception error = ErrorFactory.createException(ICErrorCode.BLE_ERROR_CONNECT_TIMEOUT);
                        ICBleUploadEvent event = ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeConnectChanged, identifier, null, error);
                        EventBus.post(event);
                    }
                });

                final BluetoothDevice device = peripheral.device;
                // The stamp is written before the connect is queued, so a second request within 5
                // seconds is deferred even if this attempt has not completed.
                peripheral.lastConnectTime = curTime;

                BluetoothGatt gattRef = peripheral.gatt;
                if (gattRef != null) {
                    // The previous client is closed before connectGatt creates a new one, so it is
                    // released and not left open beside the new one.
                    gattRef.close();
                }

                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // connectGatt runs on the main thread with autoConnect false. peripheral.gatt
                // still refers to the closed client until this task runs.
                WorkThreadHelper.getInstance().postToMain(new WorkThreadHelper.Task() {
                    @Override
                    public void run() {
                        BluetoothGatt gatt = device.connectGatt(SdkContext.getInstance().getContext(), false, BleHandler.this.gattCallback);
                        peripheral.gatt = gatt;
                    }
                });
            }else {
                SdkLogger.logInfo(peripheral.macAddr, "connect speed too fast, wait connect...");
                // The retry callback calls connect again from the timer; startOperationTimer
                // removes the fired timer before calling back, so the timer the retry creates is
                // not lost.
                BleHandler.this.startOperationTimer(identifier, new PeriodicTimer.TimerCallback() {
                    @Override
                    public void onTick() {
                        BleHandler.this.connect(identifier);
                    }
                });
            }
        }else {
            SdkLogger.logWarn("BleHanlder", "connect mac=%@ not found", identifier);
            Exception error = ErrorFactory.createException(ICErrorCode.BLE_ERROR_CONNECT_IDENTIFIER_NIL);
            ICBleUploadEvent event = ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeConnectChanged, identifier, null, error);
            EventBus.post(event);
        }
    }

    /**
     * The timeout is armed before the gatt check, so the no-client path must cancel it. When the
     * device was not Connected, Disconnected is reported right after the disconnect call, without
     * waiting for a callback. The timer stays armed until a connection-state callback cancels it
     * or it reports a timeout.
     */
    private void disconnect(final String identifier) {
        BleDeviceInfo peripheral = this.getPeripheral(identifier);
        if (peripheral != null) {
            BleHandler.this.startOperationTimer(identifier, new PeriodicTimer.TimerCallback() {
                @Override
                public void onTick() {
                    SdkLogger.logWarn(peripheral.macAddr, "disconnect timeout");
                    Exception error = ErrorFactory.createException(ICErrorCode.BLE_ERROR_DISCONNECT_TIMEOUT);
                    ICBleUploadEvent event = ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeConnectChanged, identifier, null, error);
                    EventBus.post(event);
                }
            });
            if (peripheral.gatt == null) {
                SdkLogger.logWarn(peripheral.macAddr, "gatt is null");
                Exception error = ErrorFactory.createException(ICErrorCode.BLE_ERROR_NO_CONNECT);
                BleHandler.this.cancelTimer(identifier);
                ICBleUploadEvent event = ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeConnectChanged, identifier, null, error);
                EventBus.post(event);
            }else {
                SdkLogger.logInfo(peripheral.macAddr, "disconnect...");

                final BluetoothGatt gatt = peripheral.gatt;
                final ICConstant.ICDeviceConnectState state = peripheral.connectState;

                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                gatt.disconnect();

                if (state != ICConstant.ICDeviceConnectState.ICDeviceConnectStateConnected) {
                    // 已经不是connected了<disconnect|connecting>
                    ConnectStateModel model = new ConnectStateModel();
                    model.state = ICConstant.ICDeviceConnectState.ICDeviceConnectStateDisconnected;
                    ICBleUploadEvent event = ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeConnectChanged, identifier, model, null);
                    EventBus.post(event);
                }
            }
        }else {
            SdkLogger.logWarn("BleHanlder", " disconnect mac=%s not found", identifier);
            Exception error = ErrorFactory.createException(ICErrorCode.BLE_ERROR_CONNECT_IDENTIFIER_NIL);
            ICBleUploadEvent event = ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeConnectChanged, identifier, null, error);
            EventBus.post(event);
        }
    }

    /**
     * The discovery timeout is armed before the gatt check, so the no-client path must cancel it.
     * discoverServices' boolean result is not checked; the outcome is reported either by
     * onServicesDiscovered, which cancels the timer, or by the timeout after 7000 ms.
     */
    private void discoverServices(final String identifier) {
        BleDeviceInfo peripheral = getPeripheral(identifier);
        if (peripheral != null) {
            BleHandler.this.startOperationTimer(identifier, new PeriodicTimer.TimerCallback() {
                @Override
                public void onTick() {
                    SdkLogger.logWarn(peripheral.macAddr, "discover services timeout");
                    Exception error = ErrorFactory.createException(ICErrorCode.BLE_ERROR_DISCOVER_SERVICE_TIMEOUT);
                    ICBleUploadEvent event = ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeDiscoverService, identifier, null, error);
                    EventBus.post(event);
                }
            });

            if (peripheral.gatt == null) {
                SdkLogger.logWarn(peripheral.macAddr, "gatt is null");
                Exception error = ErrorFactory.createException(ICErrorCode.BLE_ERROR_NO_CONNECT);
                BleHandler.this.cancelTimer(identifier);
                ICBleUploadEvent event = ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeDiscoverService, identifier, null, error);
                EventBus.post(event);
                return;
            }

            SdkLogger.logInfo(peripheral.macAddr, "discover services");

            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            final BluetoothGatt gatt = peripheral.gatt;
            gatt.discoverServices();
        }else {
            SdkLogger.logWarn("BleHanlder", "discover services, mac=%s not found", identifier);
            Exception error = ErrorFactory.createException(ICErrorCode.BLE_ERROR_CONNECT_IDENTIFIER_NIL);
            ICBleUploadEvent event = ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeDiscoverService, identifier, null, error);
            EventBus.post(event);
        }
    }

    /**
     * Works entirely from the services the client has already discovered, so discoverServices must
     * have succeeded first. No GATT request is sent; the timer is normally armed and cancelled in
     * the same call, and the result is posted right away.
     */
    private void discoverCharacteristics(final String identifier, final String serviceID) {
        BleDeviceInfo peripheral = getPeripheral(identifier);
        if (peripheral != null) {
            BleHandler.this.startOperationTimer(identifier, new PeriodicTimer.TimerCallback() {
                @Override
                public void onTick() {
                    SdkLogger.logWarn(peripheral.macAddr, "discover characteristics timeout");
                    Exception error = ErrorFactory.createException(ICErrorCode.BLE_ERROR_DISCOVER_CHARACTERISTIC_TIMEOUT);
                    ICBleUploadEvent event = ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeDiscoverCharacteristic, identifier, null, error);
                    EventBus.post(event);
                }
            });

            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // getService returns null both when discovery has not run and when the device lacks
            // the service; both cases are reported as service not found.
            BluetoothGattService service = peripheral.gatt.getService(this.parseUuid(serviceID));
            if (service == null) {
                SdkLogger.logWarn(peripheral.macAddr, "gatt is null");
                BleHandler.this.cancelTimer(identifier);
                Exception error = ErrorFactory.createException(ICErrorCode.BLE_ERROR_NOT_FOUND_SERVICE);
                ICBleUploadEvent event = ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeDiscoverCharacteristic, identifier, null, error);
                EventBus.post(event);
                return;
            }

            SdkLogger.logInfo(peripheral.macAddr, "discover characteristics");

            List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
            ArrayList<BleCharacteristic> characters = new ArrayList<>();
            StringBuffer str = new StringBuffer();
            // Every characteristic of the service is reported with its flags converted by
            // toCharacteristicProperty; the joined UUID string is only used for the log line.
            for (BluetoothGattCharacteristic characteristic : characteristics) {
                BleCharacteristic bleChar = new BleCharacteristic();
                bleChar.uuid = this.uuidToString(characteristic.getUuid());
                bleChar.property = toCharacteristicProperty(characteristic.getProperties());
                ((ArrayList) characters).add(bleChar);
                str.append(bleChar.uuid + ",");
            }
            SdkLogger.logInfo(peripheral.macAddr, "upload characteristics:%s", str.toString());
            CharacteristicsUpload model = new CharacteristicsUpload();
            model.serviceID = this.uuidToString(service.getUuid());
            model.characteristics = (List<BleCharacteristic>) (List) characters;

            BleHandler.this.cancelTimer(identifier);
            ICBleUploadEvent event = ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeDiscoverCharacteristic, identifier, model, null);
            EventBus.post(event);
        }else {
            SdkLogger.logWarn("BleHanlder", "discover characteristics, mac=%s not found", identifier);
            Exception error = ErrorFactory.createException(ICErrorCode.BLE_ERROR_CONNECT_IDENTIFIER_NIL);
            ICBleUploadEvent event = ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeDiscoverCharacteristic, identifier, null, error);
            EventBus.post(event);
        }
    }

    /**
     * No timer is used; the value arrives through onCharacteristicRead. A missing client, service
     * or characteristic all give the same not-found error, because findCharacteristic returns null
     * in each case. The characteristic must have the read flag. A refused read request is reported
     * at once with a fixed error code.
     */
    private void readValue(final String identifier, final String serviceID, final String characteristicID) {
        BleDeviceInfo peripheral = getPeripheral(identifier);
        if (peripheral != null) {
            SdkLogger.logInfo(peripheral.macAddr, "read value ,service=%s, characteristic=%s", serviceID, characteristicID);
            BluetoothGattCharacteristic characteristic = this.findCharacteristic(identifier, serviceID, characteristicID);
            if (characteristic != null) {
                if((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
                    BluetoothGatt gatt = peripheral.gatt;

                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // A true result only means the request was queued; success or failure is
                    // reported later by onCharacteristicRead.
                    boolean isSuccess = gatt.readCharacteristic(characteristic);

                    if (!isSuccess) {
                        SdkLogger.logWarn(peripheral.macAddr, "read value error");
                        String characteristicUUID = uuidToString(characteristic.getUuid());
                        ReadDataModel model = new ReadDataModel();
                        BleCharacteristic bleChar = new BleCharacteristic();
                        bleChar.uuid = characteristicUUID;
                        bleChar.property = toCharacteristicProperty(characteristic.getProperties());
                        model.characteristic = bleChar;
                        model.serviceID = serviceID;
                        model.data = null;

                        Exception error = ErrorFactory.createExceptionWithMessage(-15663102, "Read Exception:"+-15663102);
                        ICBleUploadEvent event = ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeReadData,
                                identifier, model, error);
                        EventBus.post(event);
                    }
                }else {
                    SdkLogger.logWarn(peripheral.macAddr, "read value error, not support read");
                    Exception error = ErrorFactory.createException(ICErrorCode.BLE_ERROR_READDATA_CHARACTERISTIC_NOT_READ);
                    ICBleUploadEvent event = ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeReadData, identifier, null, error);
                    EventBus.post(event);
                }
            }else {
                SdkLogger.logWarn(peripheral.macAddr, "read value error, not found");
                Exception error = ErrorFactory.createException(ICErrorCode.BLE_ERROR_NOT_FOUND_CHARACTERISTIC);
                ICBleUploadEvent event = ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeReadData, identifier, null, error);
                EventBus.post(event);
            }
        }else {
            SdkLogger.logWarn("BleHanlder", "read value, mac=%s not found", identifier);
            Exception error = ErrorFactory.createException(ICErrorCode.BLE_ERROR_CONNECT_IDENTIFIER_NIL);
            ICBleUploadEvent event = ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeReadData, identifier, null, error);
            EventBus.post(event);
        }
    }

    /**
     * Empty or null data is rejected before the device is looked up. The characteristic must allow
     * write or write-without-response. The value is set, then the thread sleeps for the caller's
     * delay before writing. A refused write is reported at once; otherwise onCharacteristicWrite
     * reports the result. A negative delay makes Thread.sleep throw IllegalArgumentException.
     */
    private void writeValue(byte[] data, String identifier, String serviceID, String characteristicID, ICBlePWriteDataModel.ICBlePWriteDataType type, int time) {
        if(data == null || data.length == 0) {
            Exception error = ErrorFactory.createException(ICErrorCode.BLE_ERROR_WRITEDATA_DATA_NIL);
            ICBleUploadEvent event = ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeWriteData, identifier, null, error);
            EventBus.post(event);
            return;
        }

        BleDeviceInfo peripheral = getPeripheral(identifier);
        if (peripheral != null) {
            SdkLogger.logInfo(peripheral.macAddr, "write value ,service=%s, characteristic=%s", serviceID, characteristicID);
            BluetoothGattCharacteristic characteristic = this.findCharacteristic(identifier, serviceID, characteristicID);
            if (characteristic != null) {
                if( (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0
                        || (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0){
                    BluetoothGatt gatt = peripheral.gatt;

                    // setValue happens before the sleep, so the characteristic already holds the
                    // new bytes while this thread waits.
                    characteristic.setValue(data);
                    try {
                        Thread.sleep((long)time);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    boolean isSuccess = gatt.writeCharacteristic(characteristic);

                    if(!isSuccess) {
                        SdkLogger.logWarn(peripheral.macAddr, "write value error");
                        WriteDataModel model = new WriteDataModel();
                        BleCharacteristic bleChar = new BleCharacteristic();
                        bleChar.uuid = uuidToString(characteristic.getUuid());
                        bleChar.property = toCharacteristicProperty(characteristic.getProperties());
                        model.characteristic = bleChar;
                        model.serviceID = serviceID;

                        Exception err = ErrorFactory.createExceptionWithMessage(-15663103, "Write Exception:"+-15663103);

                        EventBus.post(ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeWriteData, identifierOf(gatt.getDevice()), model, err));
                    }
                }else {
                    SdkLogger.logWarn(peripheral.macAddr, "write value error, not support write");
                    Exception error = ErrorFactory.createException(ICErrorCode.BLE_ERROR_WRITEDATA_CHARACTERISTIC_NOT_WRITE);
                    ICBleUploadEvent event = ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeWriteData, identifier, null, error);
                    EventBus.post(event);
                }
            }else {
                SdkLogger.logWarn(peripheral.macAddr, "write value error, not found");
                Exception error = ErrorFactory.createException(ICErrorCode.BLE_ERROR_NOT_FOUND_CHARACTERISTIC);
                ICBleUploadEvent event = ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeWriteData, identifier, null, error);
                EventBus.post(event);
            }
        }else {
            SdkLogger.logWarn("BleHanlder", "write value, mac=%s not found", identifier);
            Exception error = ErrorFactory.createException(ICErrorCode.BLE_ERROR_CONNECT_IDENTIFIER_NIL);
            ICBleUploadEvent event = ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeWriteData, identifier, null, error);
            EventBus.post(event);
        }
    }

    /**
     * Needs the notify or indicate flag. After a 100 ms pause, notifications are switched on
     * locally, and the chosen value is written to every descriptor of the characteristic. The
     * result is posted immediately from setCharacteristicNotification's return value alone;
     * descriptor writes are queued but not waited for, and the timer is cancelled in the same
     * call.
     */
    private void setNotify(boolean enable, final String identifier, final String serviceID, final String characteristicID){
        final BleDeviceInfo peripheral = getPeripheral(identifier);
        if (peripheral != null) {
            SdkLogger.logInfo(peripheral.macAddr, "set notify, characteristic:%s", characteristicID);
            BluetoothGattCharacteristic characteristic = this.findCharacteristic(identifier, serviceID, characteristicID);

            if(characteristic != null ) {
                final NotifyStateModel model = new NotifyStateModel();
                model.characteristic = new BleCharacteristic();
                // The model echoes the characteristic ID exactly as the caller passed it, without
                // normalising case.
                model.characteristic.uuid = characteristicID;
                model.characteristic.property = toCharacteristicProperty(characteristic.getProperties());
                model.serviceID = serviceID;

                if( (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0
                        || (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0) {

                    BleHandler.this.startOperationTimer(identifier, new PeriodicTimer.TimerCallback() {
                        @Override
                        public void onTick() {
                            SdkLogger.logInfo(peripheral.macAddr, "set notify timeout, characteristic:%s", characteristicID);
                            Exception error = ErrorFactory.createException(ICErrorCode.BLE_ERROR_SETNOTIFY_TIMEOUT);
                            ICBleUploadEvent event = ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeSetNotify, identifier, model, error);
                            EventBus.post(event);
                        }
                    });

                    ICBleUploadEvent event;
                    BluetoothGatt gatt = peripheral.gatt;

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    boolean notifySet = gatt.setCharacteristicNotification(characteristic, enable);
                    if(notifySet) {
                        List<BluetoothGattDescriptor> descriptorList = characteristic.getDescriptors();
                        if(descriptorList != null && descriptorList.size() > 0) {

                            for (BluetoothGattDescriptor descriptor : descriptorList) {
                                byte[] value = null;
                                // When a characteristic supports both, the indicate check runs
                                // second and its value wins. DISABLE_NOTIFICATION_VALUE clears
                                // both bits of the descriptor, so it also turns indications off.
                                if( (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0 ) {

                                    if (enable) {
                                        value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
                                    }else {
                                        value = BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
                                    }
                                }
                                if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0 ) {

                                    if (enable) {
                                        value = BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;
                                    }else {
                                        value = BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
                                    }
                                }
                                descriptor.setValue(value);
                                gatt.writeDescriptor(descriptor);
                            }

                        }
                    }

                    BleHandler.this.cancelTimer(identifier);

                    if(notifySet) {
                        SdkLogger.logInfo(peripheral.macAddr, "set notify success");

                        event = ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeSetNotify, identifier, model, null);
                    }else {
                        SdkLogger.logWarn(peripheral.macAddr, "set notify error");
                        Exception err = ErrorFactory.createCodeException(-15663104, "GATT Exception:"+ -15663104);
                        // A failed setup posts no model, while a not-supported error does include
                        // it.
                        event = ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeSetNotify, identifier, null, err);
                    }
                    EventBus.post(event);
                }else {
                    SdkLogger.logWarn(peripheral.macAddr, "set notify error, not support");
                    Exception error = ErrorFactory.createException(ICErrorCode.BLE_ERROR_SETNOTIFY_CHARACTERISTIC_NOT_SUPPORT);
                    EventBus.post(ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeSetNotify, identifier, model, error));
                }
            }else {
                SdkLogger.logWarn(peripheral.macAddr, "set notify error, not found");
                Exception error = ErrorFactory.createException(ICErrorCode.BLE_ERROR_SETNOTIFY_CHARACTERISTIC_NIL);
                EventBus.post(ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeSetNotify, identifier, null, error));
            }
        }else {
            SdkLogger.logWarn("BleHanlder", "set notify failed, mac=%@ not found", identifier);
            Exception error = ErrorFactory.createException(ICErrorCode.BLE_ERROR_CONNECT_IDENTIFIER_NIL);
            EventBus.post(ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeSetNotify, identifier, null, error));
        }
    }

    /**
     * No timer is used; the result is posted by onReadRemoteRssi. A missing client gives an
     * immediate no-connect error.
     */
    private void readRssi(String identifier) {
        BleDeviceInfo peripheral = getPeripheral(identifier);
        if (peripheral != null) {
            SdkLogger.logInfo(peripheral.macAddr, "read rssi");
            BluetoothGatt gattRef = peripheral.gatt;
            if (gattRef != null) {
                BluetoothGatt gattRef2 = peripheral.gatt;
                gattRef2.readRemoteRssi();
            } else {
                SdkLogger.logInfo(peripheral.macAddr, "read rssi error");
                Exception error = ErrorFactory.createException(ICErrorCode.BLE_ERROR_NO_CONNECT);
                ICBleUploadEvent event = ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeReadRSSI, identifier, null, error);
                EventBus.post(event);
            }
        }else {
            SdkLogger.logWarn("BleHanlder", "read rssi failed, mac=%s not found", identifier);
            Exception error = ErrorFactory.createException(ICErrorCode.BLE_ERROR_CONNECT_IDENTIFIER_NIL);
            ICBleUploadEvent event = ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeReadRSSI, identifier, null, error);
            EventBus.post(event);
        }
    }

    /**
     * A payload that matches an entry still in the queue, byte for byte, is ignored. Otherwise the
     * bytes are read in pairs, and each pair becomes one 16-bit service UUID in the Bluetooth base
     * UUID, advertised for 1000 ms. Example: {0x12, 0x34, 0x56} gives one UUID
     * 00001234-0000-1000-8000-00805F9B34FB, and the odd trailing 0x56 is dropped. Once an entry
     * has been removed, the same payload can be queued again.
     */
    private void queueBroadcast(byte[] data) {
        for (AdvertisementInfo xdata : this.broadcastQueue) {
            if(data.length == xdata.payload.length) {
                boolean isSame = true;
                for(int i = 0; i < data.length; i++) {
                    byte x1 = data[i];
                    byte x2 = xdata.payload[i];
                    if(x1 != x2) {
                        isSame = false;
                    }
                }
                if(isSame) {
                    return;
                }
            }
        }
        AdvertisementInfo broadcastData = new AdvertisementInfo();
        broadcastData.payload = data;
        broadcastData.duration = 1000;
        ArrayList<ParcelUuid> uuids = new ArrayList<>();
        for (int i = 0; i != data.length / 2; i++) {
            byte[] dsx = { data[i * 2 + 0], data[i * 2 + 1], };
            String s = DeviceUtils.bytesToHex(dsx);
            uuids.add(ParcelUuid.fromString(String.format("0000%s-0000-1000-8000-00805F9B34FB", s)));
        }
        broadcastData.serviceUuids = uuids;
        this.broadcastQueue.add(broadcastData);
        this.scheduleAdvertise();
    }

    /**
     * Creates the 100 ms ticking timer only when none is running; advertiseNext stops it and sets
     * it to null once the queue is empty.
     */
    void scheduleAdvertise() {
        if (this.advertiseTimer == null) {
            this.advertiseTimer = PeriodicTimer.create(100, new PeriodicTimer.TimerCallback() {
                @Override
                public void onTick() {
                    BleHandler.this.advertiseNext();
                }
            });
            this.advertiseTimer.start();
        }
    }

    /**
     * Runs on every 100 ms tick. An empty queue stops the timer and any advertising. A head entry
     * that has not started is started. A started head is removed once its duration has passed, and
     * the next entry starts in the same tick. startTime is in whole seconds, so a 1000 ms entry
     * started at 100.9 s is removed at the 101.0 s tick after 0.1 s, while one started at 100.0 s
     * lasts a full second.
     */
    void advertiseNext() {
        if (this.broadcastQueue.size() == 0) {
            if (this.advertiseTimer != null) {
                this.advertiseTimer.stop();
                this.advertiseTimer = null;
            }
            if (this.advertiser != null) {
                if (this.advertising) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        this.advertiser.stopAdvertising(this.advertiseCallback);
                    }
                    this.advertising = false;
                }
            }
            return;
        } else {
            // The advertiser is fetched lazily on the first non-empty tick and reused afterwards.
            if (Build.VERSION.SDK_INT >= 21 && this.advertiser == null) {
                this.advertiser = this.bluetoothAdapter.getBluetoothLeAdvertiser();
            }
            AdvertisementInfo broadcastData = this.broadcastQueue.get(0);
            int curTime = (int)(System.currentTimeMillis() / 1000 );
            if (broadcastData.startTime > 0) {
                if ((curTime - broadcastData.startTime) * 1000 >= broadcastData.duration) {
                    this.broadcastQueue.remove(0);
                    if (this.advertising) {
                        if (Build.VERSION.SDK_INT >= 21) {
                            this.advertiser.stopAdvertising(this.advertiseCallback);
                        }
                        this.advertising = false;
                    }
                } else {
                    return;
                }
            }

            // The queue can become empty right after the head is removed; the timer then stops,
            // and the next queueBroadcast creates a new one.
            if (this.broadcastQueue.size() == 0) {
                if (this.advertiseTimer != null) {
                    this.advertiseTimer.stop();
                    this.advertiseTimer = null;
                }
                return;
            }

            // Any running advertisement is stopped before the next one starts, so only one
            // advertisement set is active at a time.
            if (this.advertising) {
                if (Build.VERSION.SDK_INT >= 21) {
                    this.advertiser.stopAdvertising(this.advertiseCallback);
                }
                this.advertising = false;
            }

            if (Build.VERSION.SDK_INT >= 21) {
                AdvertiseSettings.Builder mSettingsbuilder = new AdvertiseSettings.Builder();
                mSettingsbuilder.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY);
                mSettingsbuilder.setConnectable(false);
                // A timeout of 0 means no time limit; advertiseNext decides when to stop through
                // the entry's duration.
                mSettingsbuilder.setTimeout(0);
                mSettingsbuilder.setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH);
                AdvertiseSettings mAdvertiseSettings = mSettingsbuilder.build();
                AdvertiseData.Builder mDataBuilder = new AdvertiseData.Builder();
                // The payload holds only the service UUIDs and the TX power; the device name is
                // left out, and the advertisement cannot be connected to.
                mDataBuilder.setIncludeDeviceName(false);
                mDataBuilder.setIncludeTxPowerLevel(true);

                for (ParcelUuid uuid : broadcastData.serviceUuids) {
                    mDataBuilder.addServiceUuid(uuid);
                }

                AdvertiseData mAdvertiseData = mDataBuilder.build();
                // A new callback is created for each start; stopAdvertising later uses this field,
                // so it always stops the advertisement that was started last.
                this.advertiseCallback = new AdvertiseCallback() {
                    @Override
                    public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                        super.onStartSuccess(settingsInEffect);
                    }

                    @Override
                    public void onStartFailure(int errorCode) {
                    }
                };

                this.advertiser.startAdvertising(mAdvertiseSettings, mAdvertiseData, this.advertiseCallback);
                // startTime is set right after the start call, without waiting for onStartSuccess;
                // a start that fails still uses up its duration.
                broadcastData.startTime = curTime;
                this.advertising = true;
            }
        }
    }


    /**
     * 12 and 10 are the values of BluetoothAdapter.STATE_ON and STATE_OFF. Every other state,
     * including the turning-on and turning-off transitions, maps to PoweredOff, so commands are
     * refused until the adapter is fully on.
     */
    private ICConstant.ICBleState toBleState(int state) {
        ICConstant.ICBleState mState = ICConstant.ICBleState.ICBleStatePoweredOff;
        if (12 == state) {
            mState = ICConstant.ICBleState.ICBleStatePoweredOn;
        }else if (10 == state){
            mState = ICConstant.ICBleState.ICBleStatePoweredOff;
        }
        return mState;
    }


    @Override
    public void onEvent(BusEvent event) {
        // Dispatches on the runtime type; any other event type is ignored.
        if (event instanceof ICBlePublishEvent) {
            this.handleBlePublish((ICBlePublishEvent)event);
        }else if(event instanceof ICGPublishEvent) {
            this.handleGlobalEvent((ICGPublishEvent)event);
        }
    }
    /**
     * UUID.toString gives lowercase text, so UUIDs from the stack are lowercase, while the FFB0
     * strings inserted in handleScanResult are uppercase; comparisons elsewhere use
     * equalsIgnoreCase.
     */
    private String uuidToString(UUID uuid) {
        return uuid.toString();
    }

    private String uuidToString(ParcelUuid uuid) {
        return uuid.toString();
    }

    private UUID parseUuid(String uuidStr) {
        return UUID.fromString(uuidStr);
    }

    /**
     * Returns null instead of an empty list, so handleScanResult falls back to the services parsed
     * from the raw record.
     */
    private List<String> uuidsToStrings(List<ParcelUuid> uuids) {
        if (uuids == null || uuids.size() == 0) {
            return null;
        }

        ArrayList<String> strs = new ArrayList<>();

        for (ParcelUuid uuid : uuids) {
            strs.add(uuidToString(uuid));
        }

        return strs;
    }

    /**
     * The device must already be in peripherals, through a scan result or the saved cache, because
     * the MAC lookup result is used directly.
     */
    private String identifierOf(BluetoothDevice peripheral) {
        return this.findPeripheralByMac(peripheral.getAddress()).identifier;
    }

    /**
     * Returns null when the identifier is unknown or the device has no client; otherwise it
     * searches the client's discovered services.
     */
    private BluetoothGattService findService(String identifier, String serviceID) {
        BleDeviceInfo p = this.getPeripheral(identifier);
        if (p != null) {
            BluetoothGatt gattRef = p.gatt;
            if (gattRef != null) {
                return gattRef.getService(UUID.fromString(serviceID));
            }
        }
        return null;
    }

    /**
     * Builds the SDK's property bitmask by OR-ing one flag per supported Android property,
     * starting from the UnSupport value. Notify and indicate both map to the single Notify flag.
     * Example: READ | NOTIFY gives the UnSupport value | Read | Notify.
     */
    private int toCharacteristicProperty(int properties) {
        int property = ICBleUBaseModel.ICBleCharacteristicProperty.ICBleCharacteristicPropertyUnSupport.getValue();
        if((properties & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
            property |= ICBleUBaseModel.ICBleCharacteristicProperty.ICBleCharacteristicPropertyRead.getValue();
        }
        if((properties & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
            property |= ICBleUBaseModel.ICBleCharacteristicProperty.ICBleCharacteristicPropertyWrite.getValue();
        }
        if((properties & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0) {
            property |= ICBleUBaseModel.ICBleCharacteristicProperty.ICBleCharacteristicPropertyWriteWithoutResponse.getValue();
        }
        if((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0 || (properties & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0) {
            property |= ICBleUBaseModel.ICBleCharacteristicProperty.ICBleCharacteristicPropertyNotify.getValue();
        }
        return property;
    }

    /**
     * Returns null when the device, the client or the service is missing, or when the service
     * lacks the characteristic; a malformed characteristic ID makes UUID.fromString throw.
     */
    private BluetoothGattCharacteristic findCharacteristic(String identifier, String serviceID, String characteristicID){
        BluetoothGattService service = this.findService(identifier, serviceID);
        if (service == null) {
            return null;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(characteristicID));
        return characteristic;

    }

    /**
     * Each device tracks one operation at a time; a new timer replaces the old one. When the timer
     * fires, it stops itself and removes itself from the map before calling back. That order lets
     * the callback start a new timer for the same device, as the connect retry does, without the
     * new timer being removed.
     */
    private void startOperationTimer(final String identifier, final PeriodicTimer.TimerCallback callback) {
        if(this.hasTimer(identifier)) {
            // 在操作之前务必结束上一个操作
            this.cancelTimer(identifier);
        }
        PeriodicTimer timer = PeriodicTimer.create(OPERATION_TIMEOUT_MS, new PeriodicTimer.TimerCallback(){
            @Override
            public void onTick() {
                PeriodicTimer pending = operationTimers.get(identifier);
                pending.stop();
                operationTimers.remove(identifier);
                if(callback != null) {
                    callback.onTick();
                }
            }
        });

        this.operationTimers.put(identifier, timer);

        timer.start();
    }

    private boolean hasTimer(String identifier) {
        PeriodicTimer timer = this.operationTimers.get(identifier);
        return timer != null;
    }

    /**
     * Does nothing when no timer is pending, so GATT callbacks can call it without checking first.
     */
    private void cancelTimer(String identifier) {
        PeriodicTimer timer = this.operationTimers.get(identifier);
        if (timer != null) {
            timer.stop();
            this.operationTimers.remove(identifier);
        }
    }

    /**
     * Restores saved devices only when the stored version equals cacheVersion; on a mismatch
     * nothing is loaded, and the old list stays stored until savePeripheralCache runs. Enum values
     * are rebuilt from stored ordinals, so reordering ICDeviceType or ICDeviceCommunicationType
     * needs a version bump. Restored entries get no device, client or connectState, unlike entries
     * from findOrAddPeripheral.
     */
    private void loadPeripheralCache() {
        int bleVer = PrefsCache.getInstance().getInt(this.cacheVersionKey);

        if(bleVer != this.cacheVersion) {
            SdkLogger.logInfo("BleHanlder", "refresh ble cache");
            return;
        }

        List<Object> temps = PrefsCache.getInstance().getList(this.cacheKey);
        if (temps == null) {
            return;
        }

        for (Object item : temps) {
            Map<String, Object> dict = (Map<String, Object>)item;

            // Values are parsed from their string form, so both numbers and numeric strings in the
            // saved map are accepted.
            int communicationType = Integer.parseInt(dict.get("communicationType").toString());

            ICConstant.ICDeviceCommunicationType type = ICConstant.ICDeviceCommunicationType.values()[communicationType];

            int deviceTypeIndex = Integer.parseInt(dict.get("deviceType").toString());

            BleDeviceInfo icperipheral = new BleDeviceInfo();
            icperipheral.name = dict.get("name").toString();
            icperipheral.macAddr = dict.get("macAddr").toString();
            icperipheral.identifier = dict.get("identifier").toString();
            icperipheral.deviceType = ICConstant.ICDeviceType.values()[deviceTypeIndex];
            icperipheral.communicationType = type;
            icperipheral.services = (List<String>)dict.get("services");
            icperipheral.subType = Integer.parseInt(dict.get("subType").toString());
            icperipheral.deviceSubType = Integer.parseInt(dict.get("deviceSubType").toString());
            this.peripherals.put(icperipheral.identifier, icperipheral);
        }
    }

    /**
     * Rewrites the whole list each time. Entries with a null identifier, name, MAC or service list
     * are skipped, so a device accepted without a service list, such as one found on the legacy
     * path with no parsed UUIDs, is never saved. The version is written after the list.
     */
    private void savePeripheralCache() {
        ArrayList<Object> temps = new ArrayList<>();

        for (BleDeviceInfo peripheral : this.peripherals.values()) {
            if(peripheral.identifier == null || peripheral.name == null || peripheral.macAddr == null || peripheral.services == null) {
                continue;
            }
            HashMap<String, Object> dict = new HashMap<>();
            dict.put("identifier", peripheral.identifier);
            dict.put("deviceType", peripheral.deviceType.ordinal());
            dict.put("name", peripheral.name);
            dict.put("macAddr", peripheral.macAddr);
            dict.put("subType", peripheral.subType);
            dict.put("deviceSubType", peripheral.deviceSubType);
            dict.put("communicationType", peripheral.communicationType.ordinal());
            dict.put("services", peripheral.services);
            temps.add(dict);
        }

        PrefsCache.getInstance().putList(this.cacheKey, temps);
        PrefsCache.getInstance().putInt(this.cacheVersionKey, this.cacheVersion);
    }

    /**
     * Returns the existing identifier for a known MAC without changing the stored entry. A new
     * device gets a random identifier, falls back to the system name, starts Disconnected and is
     * saved at once, so its identifier stays the same across restarts.
     */
    private String findOrAddPeripheral(BluetoothDevice peripheral, List<String> services, String macAddr,
                                        String name, ICConstant.ICDeviceType deviceType,
                                        ICConstant.ICDeviceCommunicationType communicationType,
                                        int subType, int deviceSubType) {
        BleDeviceInfo peripheral_t = null;
        String identifier = null;

        Set<String> keys = this.peripherals.keySet();

        for (String key : keys) {
            BleDeviceInfo p = this.peripherals.get(key);
            if(DeviceUtils.isSameMac(p.macAddr, macAddr)) {
                peripheral_t = p;
                identifier = key;
                break;
            }
        }

        if(peripheral_t != null) {
            return identifier;
        }

        identifier = DeviceUtils.randomUuid();
        if(name == null) {
            name = peripheral.getName();
        }

        peripheral_t = new BleDeviceInfo();
        peripheral_t.name = name;
        peripheral_t.macAddr = macAddr;
        peripheral_t.identifier = identifier;
        peripheral_t.services = services;
        peripheral_t.deviceType = deviceType;
        peripheral_t.subType = subType;
        peripheral_t.communicationType = communicationType;
        peripheral_t.device = peripheral;
        peripheral_t.deviceSubType = deviceSubType;
        peripheral_t.connectState = ICConstant.ICDeviceConnectState.ICDeviceConnectStateDisconnected;
        this.peripherals.put(identifier, peripheral_t);

        savePeripheralCache();
        return identifier;
    }

    /**
     * Every lookup refreshes device from the adapter using the normalised MAC, which is how
     * entries restored from the cache get a BluetoothDevice. A null identifier or an unknown key
     * returns null.
     */
    private BleDeviceInfo getPeripheral(final String identifier) {
        if(identifier == null) {
            return null;
        }

        BleDeviceInfo peripheral = this.peripherals.get(identifier);

        if(peripheral != null) {
            BluetoothDevice device = this.bluetoothAdapter.getRemoteDevice(DeviceUtils.formatMac(peripheral.macAddr));
            if(device != null) {
                peripheral.device = device;
                return peripheral;
            }
            return null;
        }
        return null;
    }

    /**
     * Linear search with DeviceUtils.isSameMac, so the caller's address format does not have to
     * match the stored one exactly; the first match wins.
     */
    private BleDeviceInfo findPeripheralByMac(String macAddr) {
        if(macAddr == null) {
            return null;
        }

        BleDeviceInfo peripheral = null;

        Set<String> keys = this.peripherals.keySet();

        for (String key : keys) {
            BleDeviceInfo p = this.peripherals.get(key);
            if(DeviceUtils.isSameMac(p.macAddr, macAddr)) {
                peripheral = p;
                break;
            }
        }

        if(peripheral == null) {
            return null;
        }

        BluetoothDevice device = this.bluetoothAdapter.getRemoteDevice(DeviceUtils.formatMac(macAddr));
        if(device != null) {
            peripheral.device = device;
            return peripheral;
        }
        return null;
    }

    private void handleGlobalEvent(ICGPublishEvent event) {
        if(event.type == ICGPublishEvent.ICGPublishEventType.ICGPublishEventTypeMemoryWaring) {
            this.onMemoryWarning();
        }else if(event.type == ICGPublishEvent.ICGPublishEventType.ICGPublishEventTypeEnableBle) {

        }else if(event.type == ICGPublishEvent.ICGPublishEventType.ICGPublishEventTypeDisableBle) {

        }
    }

    /**
     * Every command is dropped without an error event unless the adapter is PoweredOn. The event's
     * identifier names the target device for the GATT commands.
     */
    private void handleBlePublish(ICBlePublishEvent event) {
        if(this.bleState != ICConstant.ICBleState.ICBleStatePoweredOn) {
            return;
        }
        PublishModel model = event.model;
        String identifier = event.identifier;

        switch(event.type) {
            case ICBlePublishEventTypePostAdv:
                byte[] data = (byte[]) event.data;
                this.queueBroadcast(data);
                break;
            case ICBlePublishEventTypeStartScan:
                ICBlePScanModel info = (ICBlePScanModel) model;
                // A missing scan model starts an unfiltered scan, and a missing stop model
                // releases an unfiltered request, so the two stay balanced.
                if (info == null) {
                    this.startScan(new ArrayList<String>());
                } else {
                    this.startScan(((ICBlePScanModel) info).getServiceUUIDs());
                }
                break;
            case ICBlePublishEventTypeStopScan:
                info = (ICBlePScanModel) model;
                if(info == null) {
                    this.stopScan(new ArrayList<String>());
                }else {
                    this.stopScan(info.getServiceUUIDs());
                }
                break;
            case ICBlePublishEventTypeSearch:
                SearchModel info2 = (SearchModel) model;
                String macAddr = ((SearchModel) info2).macAddr;
                // The MAC is normalised before searching, so searchingMacs and later comparisons
                // use the same format.
                macAddr = DeviceUtils.formatMac(macAddr);
                this.startSearch(macAddr);
                break;
            case ICBlePublishEventTypeStopSearch:
                info2 = (SearchModel) model;
                macAddr = ((SearchModel) info2).macAddr;
                macAddr = DeviceUtils.formatMac(macAddr);
                this.stopSearch(macAddr);
                break;
            case ICBlePublishEventTypeConnect:
                this.connect(identifier);
                break;
            case ICBlePublishEventTypeDisconnect:
                this.disconnect(identifier);
                break;
            case ICBlePublishEventTypeDiscoverService:
                info = (ICBlePScanModel)model;
                if (info == null) {
                    this.discoverServices(identifier);
                } else {
                    this.discoverServices(identifier);
                }
                break;
            case ICBlePublishEventTypeDiscoverCharacteristic:
                info = (ICBlePScanModel)model;
                // Takes the first map entry, in the map's iteration order, whose value is
                // non-null. Only its service key is passed on, and discoverCharacteristics reports
                // every characteristic of that service.
                Map<String, List<String>> uuids = (Map<String, List<String>>)((ICBlePScanModel)info).getServiceCharacteristics();
                List<String> characteristicIDs = null;
                String serviceID = null;
                for (String key : uuids.keySet()) {
                    serviceID = key;
                    Object obj = uuids.get(serviceID);
                    if (obj != null) {
                        characteristicIDs = uuids.get(serviceID);
                        break;
                    }
                    characteristicIDs = null;
                }
                if (characteristicIDs != null && characteristicIDs.size() == 0) {

                }
                this.discoverCharacteristics(identifier, serviceID);
                break;
            case ICBlePublishEventTypeReadValue:
                ReadValueModel info3 = (ReadValueModel)model;
                if (info3 != null) {
                    this.readValue(identifier, info3.serviceID, info3.characteristicID);
                } else {
                    Exception error = ErrorFactory.createException(ICErrorCode.BLE_ERROR_READDATA_MODEL_NIL);
                    ICBleUploadEvent event2 = ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeReadData, identifier, null, error);
                    EventBus.post(event2);
                }
                break;
            case ICBlePublishEventTypeWriteValue:
                ICBlePWriteDataModel info4 = (ICBlePWriteDataModel)model;
                if (info4 != null) {
                    this.writeValue(info4.data, identifier, info4.serviceID, info4.characteristicID, info4.writeType, info4.delay);
                } else {
                    Exception error = ErrorFactory.createException(ICErrorCode.BLE_ERROR_READDATA_MODEL_NIL);
                    ICBleUploadEvent event2 = ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeWriteData, identifier, null, error);
                    EventBus.post(event2);
                }
                break;
            case ICBlePublishEventTypeSetNotify:
                SetNotifyModel info5 = (SetNotifyModel)model;
                if (info5 != null) {
                    this.setNotify(info5.enable, identifier, info5.serviceID, info5.characteristicID);
                } else {
                    Exception error = ErrorFactory.createException(ICErrorCode.BLE_ERROR_WRITEDATA_MODEL_NIL);
                    ICBleUploadEvent event3 = ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeSetNotify, identifier, null, error);
                    EventBus.post(event3);
                }
                break;
            case ICBlePublishEventTypeReadRSSI:
                this.readRssi(identifier);
                break;
            default:
                break;
        }
    }
}
