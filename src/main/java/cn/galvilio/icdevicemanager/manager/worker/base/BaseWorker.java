/*
 * Base for per-device workers that drive one BLE device through an event bus rather than calling
 * the radio directly. One of the init methods stores the device, identifier and user data and
 * registers for BLE upload, setting and global events. After that, commands such as scan, connect,
 * notify, read and write are posted as ICBlePublishEvent objects tagged with the worker's
 * identifier. Replies come back through onEvent, are filtered by identifier or MAC address, and go
 * to empty hook methods that subclasses override. completeWorker or reconnect unregisters the
 * worker and posts a worker event.
 */
package cn.galvilio.icdevicemanager.manager.worker.base;

import ble.util.DeviceUtils;
import ble.util.SdkContext;
import ble.util.SdkLogger;
import app.model.device.Device;
import app.model.device.UserInfo;
import app.core.event.BusEvent;
import app.core.event.EventBus;

import cn.galvilio.icdevicemanager.model.other.ICConstant;
import cn.galvilio.icdevicemanager.notify.ble.ICBlePublishEvent;
import cn.galvilio.icdevicemanager.notify.ble.model.ICBleUploadEvent;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePScanModel;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePWriteDataModel;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.PublishModel;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ReadValueModel;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.SetNotifyModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.BleCharacteristic;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.BleDeviceModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.BleStateUpload;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.CharacteristicsUpload;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ConnectStateModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.NotifyStateModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ReadDataModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.RssiModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ServicesFoundModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.WriteDataModel;
import cn.galvilio.icdevicemanager.notify.global.ICGPublishEvent;
import cn.galvilio.icdevicemanager.notify.setting.ICSettingPublishEvent;
import cn.galvilio.icdevicemanager.notify.setting.SettingCallbackEvent;
import cn.galvilio.icdevicemanager.notify.worker.ICWUploadEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Call initWithParams or initWithPushType before any other method: device and self stay null until
 * then, and most methods dereference them.
 */
public class BaseWorker implements EventBus.EventListener {

    /**
     * Matched case-insensitively against incoming BLE upload events and stamped on each BLE and
     * worker event this worker publishes, which links its commands to their replies.
     */
    public String identifier;
    public Device device = null;
    public UserInfo userInfo = null;
    public List<UserInfo> userInfoList = null;
    public BleDeviceModel scanInfo = null;
    /**
     * True only after forceDisconnect; each init method resets it to false.
     */
    public boolean disconnecting;
    /**
     * Last state reported by a connect-changed event, forced to disconnected when that event
     * carries an error; null until the first such event.
     */
    public ICConstant.ICDeviceConnectState connectState;

    public String otaFilePath;
    /**
     * Set only by initWithPushType; the value 1 makes handleGlobalEvent ignore single user-info
     * updates.
     */
    public int pushType;

    /**
     * When true, scan results reach onScanResult only if their MAC matches this worker's device;
     * the init methods set it to true and startScan overwrites it.
     */
    private boolean scanSelf;

    /**
     * Points to this object once an init method runs and is null before, so onSettingEvent and
     * user-info handling depend on init having run.
     */
    public BaseWorker self = null;

    /**
     * Needs non-null device, userInfo and params, because the MAC is logged, userInfo is cloned
     * and params is queried. onStart runs last, after the three registrations, so subclass
     * start-up code sees every field set.
     */
    public void initWithParams(String identifier,
                               Device device,
                               BleDeviceModel scanInfo,
                               UserInfo userInfo,
                               List<UserInfo> userInfoList,
                               Map<String, Object> params) {

        SdkLogger.logInfo(device.getMac(),
                "create %s worker, userInfo:%s",
                this.getClass().getSimpleName(),
                userInfo);

        self = this;
        scanSelf = true;
        this.identifier = identifier;
        this.device = device;
        this.userInfo = userInfo.clone();
        this.scanInfo = scanInfo;
        this.userInfoList = userInfoList;

        // A missing key leaves otaFilePath null; a value that is not a String makes the cast throw
        // ClassCastException.
        Object otaFilePathObj = params.get("ota_file_path");
        this.otaFilePath = (String) otaFilePathObj;

        this.disconnecting = false;

        ICConstant.ICBleState state = ICConstant.ICBleState.ICBleStatePoweredOn;

        // Only these three event classes are registered, which is what onEvent dispatches on;
        // handlers then filter further by identifier or MAC.
        EventBus.register(ICBleUploadEvent.class, this);
        EventBus.register(ICSettingPublishEvent.class, this);
        EventBus.register(ICGPublishEvent.class, this);

        onStart();
    }

    /**
     * Same setup as initWithParams, but it records pushType instead of reading an OTA path, so
     * otaFilePath keeps its previous value.
     */
    public void initWithPushType(String identifier,
                                 Device device,
                                 BleDeviceModel scanInfo,
                                 UserInfo userInfo,
                                 List<UserInfo> userInfoList,
                                 int pushType) {

        SdkLogger.logInfo(device.getMac(),
                "create %s worker, userInfo:%s",
                this.getClass().getSimpleName(),
                userInfo);

        self = this;
        scanSelf = true;
        this.identifier = identifier;
        this.device = device;
        this.userInfo = userInfo.clone();
        this.scanInfo = scanInfo;
        this.userInfoList = userInfoList;
        this.pushType = pushType;

        this.disconnecting = false;

        ICConstant.ICBleState state = ICConstant.ICBleState.ICBleStatePoweredOn;
        EventBus.register(ICBleUploadEvent.class, this);
        EventBus.register(ICSettingPublishEvent.class, this);
        EventBus.register(ICGPublishEvent.class, this);

        onStart();
    }

    /**
     * Hook run at the end of both init methods; empty here.
     */
    public void onStart() {
    }

    /** The tag this worker's log lines carry: its device's MAC address. */
    public String tag() {
        return device.getMac();
    }

    /**
     * Detaches this listener from the event bus; completeWorker calls it so a finished worker
     * stops getting callbacks.
     */
    public void unregister() {
        EventBus.unregister(this);
    }

    /**
     * Dispatches by runtime class to the three private handlers and ignores any other event.
     */
    @Override
    public void onEvent(BusEvent event) {

        if(event instanceof ICBleUploadEvent){
            handleBleUpload((ICBleUploadEvent) event);
        }else if(event instanceof ICSettingPublishEvent){
            handleSettingEvent((ICSettingPublishEvent) event);
        }else if(event instanceof ICGPublishEvent){
            handleGlobalEvent((ICGPublishEvent) event);
        }
    }

    // events
    public void onBleStateChanged(ICConstant.ICBleState state) {
    }

    public void onScanResult(BleDeviceModel model) {
    }

    public void onConnectionChanged(ICConstant.ICDeviceConnectState state, Exception error) {
    }

    public void onServicesDiscovered(List<String> services, Exception error) {
    }

    public void onCharacteristicsDiscovered(String service,
                                            List<BleCharacteristic> characteristics,
                                            Exception error) {
    }

    public void onNotifyChanged(String service, BleCharacteristic characteristic, Exception error) {
    }

    public void onDataRead(byte[] data, String service, BleCharacteristic characteristic,
                           Exception error) {
    }

    public void onDataWritten(String service, BleCharacteristic characteristic, Exception error) {
    }

    /**
     * Default reply to any setting request is "function not supported", so a subclass that
     * supports a setting must override this and post its own callback with the same eventId.
     */
    public void onSettingEvent(Integer eventId, ICSettingPublishEvent.ICSettingPublishCode type,
                               Object model) {
        self.postSettingCallback(eventId,
                ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeFunctionIsNotSupport);
    }

    public void onUserInfoUpdated(UserInfo userInfo, UserInfo oldUserInfo) {
    }

    public void onUserInfoListUpdated(List<UserInfo> userInfoList) {
    }

    public void onRssiRead(Integer RSSI, Exception error) {
    }

    public void onMemoryWarning() {
    }

    // functions
    public void forceDisconnect() {
        // The flag is set before the disconnect is posted, so it is already true when the
        // resulting connection change arrives; disconnect() leaves it unchanged.
        this.disconnecting = true;
        publishBleEvent(ICBlePublishEvent.ICBlePublishEventType.ICBlePublishEventTypeDisconnect,
                null);
    }

    public void startScanDefault() {
        startScan(true);
    }

    /**
     * Records the filter mode, then requests a device scan with an empty service list; with false,
     * every scan result tagged with this identifier reaches onScanResult.
     */
    public void startScan(boolean scanSelf) {
        this.scanSelf = scanSelf;
        ICBlePScanModel model = new ICBlePScanModel();
        ICBlePScanModel.ICBlePScanType type = ICBlePScanModel.ICBlePScanType.ICBlePScanTypeScanDevice;
        model.setServices(new ArrayList<>());
        publishBleEvent(ICBlePublishEvent.ICBlePublishEventType.ICBlePublishEventTypeStartScan,
                model);
    }

    /**
     * Stop requests carry the SDK-wide service list from SdkContext, unlike startScan's empty
     * list.
     */
    public void stopScan() {
        ICBlePScanModel model = new ICBlePScanModel();
        ICBlePScanModel.ICBlePScanType type = ICBlePScanModel.ICBlePScanType.ICBlePScanTypeScanDevice;
        model.setServices(SdkContext.getInstance().getServices());
        publishBleEvent(ICBlePublishEvent.ICBlePublishEventType.ICBlePublishEventTypeStopScan,
                model);
    }

    public void connect() {
        publishBleEvent(ICBlePublishEvent.ICBlePublishEventType.ICBlePublishEventTypeConnect, null);
    }

    public void disconnect() {
        publishBleEvent(ICBlePublishEvent.ICBlePublishEventType.ICBlePublishEventTypeDisconnect,
                null);
    }

    /**
     * Sends an empty model; the result returns as a discover-service upload and reaches
     * onServicesDiscovered.
     */
    public void discoverServices() {
        ICBlePScanModel model = new ICBlePScanModel();
        publishBleEvent(ICBlePublishEvent.ICBlePublishEventType.ICBlePublishEventTypeDiscoverService
                , model);
    }

    /**
     * Names the service with an empty characteristic list; results return through
     * onCharacteristicsDiscovered.
     */
    public void discoverCharacteristics(String service) {
        ICBlePScanModel model = new ICBlePScanModel();
        model.setService(service, new ArrayList<>());
        publishBleEvent(
                ICBlePublishEvent.ICBlePublishEventType.ICBlePublishEventTypeDiscoverCharacteristic
                , model);
    }

    /**
     * The outcome returns through onNotifyChanged with the same service and characteristic.
     */
    public void setNotify(boolean enable, String service, String characteristic) {
        SetNotifyModel model = new SetNotifyModel();
        model.serviceID = service;
        model.characteristicID = characteristic;
        model.enable = enable;
        publishBleEvent(ICBlePublishEvent.ICBlePublishEventType.ICBlePublishEventTypeSetNotify
                , model);
    }

    /**
     * Logs the payload as hex under the device MAC, then publishes; WriteWorker overrides this
     * without the log.
     */
    public void writeData(byte[] data, String service, String characteristic,
                          ICBlePWriteDataModel.ICBlePWriteDataType type) {

        SdkLogger.logInfo(device.getMac(), "write data:%s, type=%s", DeviceUtils.bytesToHex(data),
                type);
        ICBlePWriteDataModel model = new ICBlePWriteDataModel();
        model.serviceID = service;
        model.characteristicID = characteristic;
        model.data = data;
        model.writeType = type;
        publishBleEvent(ICBlePublishEvent.ICBlePublishEventType.ICBlePublishEventTypeWriteValue,
                model);
    }

    /**
     * The value read returns through onDataRead.
     */
    public void readValue(String service, String characteristic) {
        ReadValueModel model = new ReadValueModel();
        model.serviceID = service;
        model.characteristicID = characteristic;
        publishBleEvent(ICBlePublishEvent.ICBlePublishEventType.ICBlePublishEventTypeReadValue,
                model);
    }

    /**
     * Unregisters before posting the worker-over event, so no further BLE, setting or global
     * events reach a worker that has reported itself finished.
     */
    public void completeWorker() {
        unregister();
        SdkLogger.logInfo(device.getMac(), "worker over");
        postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeWorkerOver, this);
    }

    /**
     * Unregisters like completeWorker but posts a reconnect event, again with the worker itself as
     * the model.
     */
    public void reconnect() {

        EventBus.unregister(this);
        postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeReConnect, this);
    }

    /**
     * Raw advertising bytes are not a PublishModel, so they go through the Object-typed private
     * publisher.
     */
    public void postAdvertising(byte[] advertising) {
        publishBleEventWithObject(ICBlePublishEvent.ICBlePublishEventType.ICBlePublishEventTypePostAdv
                , advertising);
    }

    /**
     * Carries the device, the identifier and a caller-chosen model; the last create argument is
     * null.
     */
    public void postWorkerEvent(ICWUploadEvent.ICWUploadEventType type, Object model) {
        ICWUploadEvent event = ICWUploadEvent.create(type, device, identifier, model, null);
        EventBus.post(event);
    }

    public void publishBleEvent(ICBlePublishEvent.ICBlePublishEventType type,
                                PublishModel model) {
        ICBlePublishEvent event = ICBlePublishEvent.create(type, identifier, model);
        EventBus.post(event);
    }

    private void publishBleEventWithObject(ICBlePublishEvent.ICBlePublishEventType type
            , Object model) {
        ICBlePublishEvent event = ICBlePublishEvent.create(type, identifier, model);
        EventBus.post(event);
    }

    /**
     * Setting replies are keyed by the request's eventId and the device, not by identifier.
     */
    public void postSettingCallback(Integer feedbackEventId, ICConstant.ICSettingCallBackCode
            code) {
        SettingCallbackEvent event = new SettingCallbackEvent();
        event.eventId = feedbackEventId;
        event.code = code;
        event.device = device;
        EventBus.post(event);
    }

    /**
     * Events tagged with this worker's identifier go to the per-connection hooks; untagged or
     * foreign events are checked only for BLE state changes. A state-change event carrying this
     * identifier lands in the first switch, which has no case for it, and is dropped.
     */
    private void handleBleUpload(ICBleUploadEvent event) {
        if (event.identifier != null && event.identifier.equalsIgnoreCase(this.identifier)) {

            switch (event.type) {
                case ICBleUploadEventTypeScanDevice: {
                    BleDeviceModel model = (BleDeviceModel) event.model;

                    if (scanSelf) {
                        if (DeviceUtils.isSameMac(this.device.getMac(), model.macAddr)) {
                            onScanResult(model);
                        }
                    } else {
                        onScanResult(model);
                    }
                }
                break;
                case ICBleUploadEventTypeConnectChanged: {
                    // An error overrides any reported state, and the model is then never read, so
                    // it may be null in that case.
                    ConnectStateModel model = (ConnectStateModel) event.model;
                    if (event.error != null) {
                        connectState = ICConstant.ICDeviceConnectState.ICDeviceConnectStateDisconnected;
                    } else {
                        connectState = model.state;
                    }
                    onConnectionChanged(connectState, event.error);
                }
                break;
                case ICBleUploadEventTypeDiscoverService: {
                    ServicesFoundModel model = (ServicesFoundModel) event.model;
                    // A missing model turns into null or empty arguments so the hook is still
                    // called, with event.error describing the failure.
                    onServicesDiscovered(model != null ? model.services : null, event.error);
                }
                break;
                case ICBleUploadEventTypeDiscoverCharacteristic: {
                    CharacteristicsUpload model = (CharacteristicsUpload) event.model;
                    onCharacteristicsDiscovered(model != null ? model.serviceID : "",
                            model != null ? model.characteristics : null,
                            event.error);
                }
                break;
                case ICBleUploadEventTypeSetNotify: {
                    NotifyStateModel model = (NotifyStateModel) event.model;
                    onNotifyChanged(model != null ? model.serviceID : "",
                            model != null ? model.characteristic : null,
                            event.error);
                }
                break;
                case ICBleUploadEventTypeWriteData: {
                    WriteDataModel model = (WriteDataModel) event.model;
                    onDataWritten(model != null ? model.serviceID : null,
                            model != null ? model.characteristic : null,
                            event.error);
                }
                break;
                case ICBleUploadEventTypeReadData: {
                    ReadDataModel model = (ReadDataModel) event.model;
                    onDataRead(model != null ? model.data : null,
                            model != null ? model.serviceID : null,
                            model != null ? model.characteristic : null,
                            event.error);
                }
                break;
                case ICBleUploadEventTypeReadRSSI: {
                    RssiModel model = (RssiModel) event.model;
                    // With no model, 0xFF (255) is passed as the RSSI.
                    onRssiRead(model != null ? model.rssi : 0xFF,
                            event.error);
                }
                break;
            }
        } else {
            switch (event.type) {
                case ICBleUploadEventTypeStateChanged: {
                    // The model is dereferenced without a null check, so a state-change event must
                    // carry one.
                    BleStateUpload model = (BleStateUpload) event.model;
                    onBleStateChanged(model.state);
                }
                break;
            }
        }
    }

    /**
     * Memory warnings are forwarded as they are; user-info updates are skipped for pushType 1;
     * list updates replace userInfoList.
     */
    private void handleGlobalEvent(ICGPublishEvent globalEvent) {
        if (globalEvent.type ==
                ICGPublishEvent.ICGPublishEventType.ICGPublishEventTypeMemoryWaring) {
            onMemoryWarning();
        } else if (globalEvent.type == ICGPublishEvent.ICGPublishEventType.ICGPublishEventTypeUpdateUserInfo) {

            // Workers created with pushType 1 keep the userInfo they were created with.
            if (self.pushType == 1) {
                return;
            }

            UserInfo newUserInfo = (UserInfo) globalEvent.data;
            // The old value is captured before replacement so the hook gets both; the worker keeps
            // clone() results rather than the published object.
            UserInfo oldUserInfo = userInfo.clone();
            this.userInfo = newUserInfo.clone();
            SdkLogger.logInfo(device.getMac(), "update user info:%s",
                    newUserInfo);
            onUserInfoUpdated(userInfo, oldUserInfo);
        } else if (globalEvent.type == ICGPublishEvent.ICGPublishEventType.ICGPublishEventTypeUpdateUserInfoList) {
            List<UserInfo> userInfoList = (List<UserInfo>) globalEvent.data;
            // Stored as given, without clone(), unlike the single userInfo.
            self.userInfoList = (List) userInfoList;
            onUserInfoListUpdated((List) userInfoList);
        }
    }

    private void handleSettingEvent(ICSettingPublishEvent event) {

        // Setting events are matched by MAC, not identifier, so event.device must be non-null.
        if (DeviceUtils.isSameMac(this.device.getMac(), event.device.getMac())) {

            onSettingEvent(event.eventId, event.code, event.model);
        }
    }

    /**
     * Non-static inner class, so each instance needs an enclosing BaseWorker; it pairs an event id
     * with a list of byte chunks.
     */
    public class PendingData {
        public Integer eventId;
        public List<byte[]> data;
    }
}
