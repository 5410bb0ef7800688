/*
 * Tracks requested device flows, each tagged normal or OTA, and the workers that serve them,
 * driven entirely by event-bus events. Callers add or remove devices through worker publish
 * events; each add records a flow, and dispatchPendingDevices then publishes a search (normal) or
 * a scan (OTA) once the Bluetooth state is PoweredOn. When the BLE layer reports a searched or
 * scanned device that matches a flow, a worker class is picked from the scan model's type fields
 * and created by reflection. Workers report back through upload events, which remove the worker,
 * drop or reset its flow, and dispatch again. User info from setting and global events is handed
 * to each worker when it is created.
 */
package cn.galvilio.icdevicemanager.manager.worker;

import app.core.event.BusEvent;
import app.core.event.EventBus;
import app.model.device.Device;
import app.model.device.UserInfo;
import ble.util.DeviceUtils;
import ble.util.SdkLogger;

import cn.galvilio.icdevicemanager.manager.worker.base.BaseWorker;
import cn.galvilio.icdevicemanager.manager.worker.base.WriteWorker;
import cn.galvilio.icdevicemanager.manager.worker.ota.PPlusOtaWorker;
import cn.galvilio.icdevicemanager.manager.worker.ruler.RulerGemWorker;
import cn.galvilio.icdevicemanager.manager.worker.ruler.RulerGeneralWorker;
import cn.galvilio.icdevicemanager.manager.worker.ruler.RulerWorker;
import cn.galvilio.icdevicemanager.manager.worker.scale.BalanceScaleWorker;
import cn.galvilio.icdevicemanager.manager.worker.scale.BleScaleWorker;
import cn.galvilio.icdevicemanager.manager.worker.scale.BleScaleWorker2;
import cn.galvilio.icdevicemanager.manager.worker.scale.BodyCompositionWorker;
import cn.galvilio.icdevicemanager.manager.worker.scale.BodyScaleWorker;
import cn.galvilio.icdevicemanager.manager.worker.scale.BodyScaleWorker2;
import cn.galvilio.icdevicemanager.manager.worker.scale.BroadcastScaleWorker;
import cn.galvilio.icdevicemanager.manager.worker.scale.BroadcastScaleWorker2;
import cn.galvilio.icdevicemanager.manager.worker.scale.BroadcastWeightWorker;
import cn.galvilio.icdevicemanager.manager.worker.scale.JumpRopeWorker;
import cn.galvilio.icdevicemanager.manager.worker.scale.KitchenScaleWorker;
import cn.galvilio.icdevicemanager.manager.worker.scale.ScaleA4Worker;
import cn.galvilio.icdevicemanager.manager.worker.scale.WeightScaleWorker;
import cn.galvilio.icdevicemanager.model.other.AddDeviceCallback;
import cn.galvilio.icdevicemanager.model.other.ICConstant;
import cn.galvilio.icdevicemanager.model.other.RemoveDeviceCallback;
import cn.galvilio.icdevicemanager.notify.ble.ICBlePublishEvent;
import cn.galvilio.icdevicemanager.notify.ble.model.ICBleUploadEvent;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePScanModel;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.SearchModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.BleDeviceModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.BleStateUpload;
import cn.galvilio.icdevicemanager.notify.global.ICGPublishEvent;
import cn.galvilio.icdevicemanager.notify.setting.ICSettingPublishEvent;
import cn.galvilio.icdevicemanager.notify.setting.SettingCallbackEvent;
import cn.galvilio.icdevicemanager.notify.worker.ICWPublishEvent;
import cn.galvilio.icdevicemanager.notify.worker.ICWUploadEvent;
import cn.galvilio.icdevicemanager.notify.worker.model.publish.DeviceListModel;
import cn.galvilio.icdevicemanager.notify.worker.model.upload.DeviceOperateData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Manages device flows and their workers.
 */
public class ICWorkerManager {

    /**
     * Lazily created singleton; deinit sets it back to null, so the next getInstance call builds
     * and initialises a fresh instance.
     */
    private static ICWorkerManager instance = null;
    /**
     * Monitor object that guards creation of the singleton in getInstance.
     */
    private static final Integer LOCK = 1;
    /**
     * Last state reported by a BLE state-changed event; dispatching and worker creation return
     * early unless it is PoweredOn.
     */
    private ICConstant.ICBleState bleState;
    /**
     * Fallback user info for workers whose device mac has no entry in userInfoMap; replaced on
     * each global UpdateUserInfo event.
     */
    private UserInfo defaultUserInfo;
    /**
     * Passed by reference to every worker at creation; init does not assign it, and the global
     * UpdateUserInfoList event stores the list reference it carries.
     */
    public List<UserInfo> userInfoList;
    /**
     * Keyed by the mac string from SetUserInfo setting events; createNormalWorker looks it up with
     * the flow device's macAddr, so only an exact string match counts, and a hit marks the new
     * worker as authorised.
     */
    HashMap<String, UserInfo> userInfoMap;
    /**
     * One entry per device and flow type; the same device may hold a normal and an OTA flow at
     * once, and dispatchPendingDevices picks which one runs.
     */
    ArrayList<ICDeviceFlowCls> deviceFlows;
    /**
     * Workers created for matched flows; an entry leaves this list only on a worker-over or
     * reconnect event, or through removeWorker.
     */
    ArrayList<BaseWorker> workers;

    public static ICWorkerManager getInstance() {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new ICWorkerManager();
                // init runs inside the lock, before the instance is published, so the listeners
                // and lists exist before any caller uses them.
                instance.init();
            }
        }

        return instance;
    }

    /**
     * Splits the flows by type, requests removal of each group, then clears every flow and drops
     * the singleton.
     */
    public void deinit() {
        SdkLogger.logInfo("ICWorkerManager", "deinit!");
        ArrayList<Device> devices = new ArrayList<>();
        ArrayList<Device> otadevices = new ArrayList<>();
        // Flows of Unknown type go into neither list and are simply cleared below.
        for (ICDeviceFlowCls cls:this.deviceFlows) {
            if (cls.flowType == ICDeviceFlowType.ICDeviceFlowTypeNormal) {
                devices.add(cls.device);
            } else if (cls.flowType == ICDeviceFlowType.ICDeviceFlowTypeOTA) {
                otadevices.add(cls.device);
            }
        }

        if (devices.size() > 0) {
            // Removal results here are only logged; for a device whose worker is still connected,
            // removeNormalDevices only marks the flow and disconnects, and that flow is then
            // cleared below.
            removeNormalDevices(devices, new RemoveDeviceCallback() {
                @Override
                public void onCallBack(Device device, ICConstant.ICRemoveDeviceCallBackCode icRemoveDeviceCallBackCode) {
                    SdkLogger.logInfo("ICWorkerManager", "remove device:"+device+ ", code="+icRemoveDeviceCallBackCode);
                }
            });
        }

        if (otadevices.size() > 0) {
            removeOtaDevices(otadevices);
        }
        // Clears flows still waiting on a worker disconnect, so no later worker-over event finds
        // them.
        this.deviceFlows.clear();
        instance = null;
    }

    /**
     * Registers one listener per event class; each listener casts the bus event to that class and
     * forwards it to the matching handler on this instance.
     */
    private void init() {
        this.userInfoMap = new HashMap<>();
        EventBus.register(ICBleUploadEvent.class, new EventBus.EventListener(){
            @Override
            public void onEvent(BusEvent event2) {
                onBleUpload((ICBleUploadEvent) event2);
            }
        });
        EventBus.register(ICWUploadEvent.class, new EventBus.EventListener(){
            @Override
            public void onEvent(BusEvent event2) {
                onWorkerUpload((ICWUploadEvent) event2);
            }
        });
        EventBus.register(ICWPublishEvent.class, new EventBus.EventListener(){
            @Override
            public void onEvent(BusEvent event2) {
                onWorkerPublishEvent((ICWPublishEvent) event2);
            }
        });
        EventBus.register(ICGPublishEvent.class, new EventBus.EventListener(){
            @Override
            public void onEvent(BusEvent event2) {
                onGlobalEvent((ICGPublishEvent) event2);
            }
        });
        EventBus.register(ICSettingPublishEvent.class, new EventBus.EventListener(){
            @Override
            public void onEvent(BusEvent event2) {
                onSettingEvent((ICSettingPublishEvent) event2);
            }
        });

        // Starting from Unknown means nothing is dispatched until a state-changed event reports
        // PoweredOn.
        bleState = ICConstant.ICBleState.ICBleStateUnknown;
        defaultUserInfo = new UserInfo();
        workers = new ArrayList<>();
        deviceFlows = new ArrayList<>();
        new ArrayList<>();
    }

    /**
     * One request for one device: searching is set when a search or scan is published and cleared
     * by worker-over, reconnect or power loss; removing marks a removal waiting for its worker to
     * disconnect; removeBlock holds that removal's callback until the worker-over event; filePath
     * carries the OTA file, and is empty for normal flows.
     */
    class ICDeviceFlowCls {
        private Device device;
        private boolean searching = false;
        private boolean removing = false;
        private boolean needStart = true;
        private ICDeviceFlowType flowType = ICDeviceFlowType.ICDeviceFlowTypeUnknown;
        private RemoveDeviceCallback removeBlock;
        private BleDeviceModel scanModel;
        public String filePath;

        public ICDeviceFlowCls() {}
    }

    /**
     * Every outgoing BLE request of this class goes through here as an ICBlePublishEvent on the
     * bus.
     */
    private void publishBleEvent(ICBlePublishEvent.ICBlePublishEventType eventType, String identifier, cn.galvilio.icdevicemanager.notify.ble.model.publish.PublishModel model) {
        ICBlePublishEvent event = ICBlePublishEvent.create(eventType, identifier, model);
        EventBus.post(event);
    }

    /**
    *
    * Dispatch pending device flows: start scan or search
    *
    *
    **/
    private void dispatchPendingDevices() {
        // Pending flows stay in the list while the adapter is off; the state-changed handler calls
        // this again on PoweredOn.
        if (this.bleState != ICConstant.ICBleState.ICBleStatePoweredOn) return;

        ArrayList<ICDeviceFlowCls> noStarts = new ArrayList<>();
        // keep one flow per device, the higher flow type wins
        for (ICDeviceFlowCls cls:this.deviceFlows) {
            boolean bAdd = true;
            for (ICDeviceFlowCls nostart:noStarts) {
                if (cls.device.equals(nostart.device)){
                    // Flow types are compared by ordinal (Unknown < Normal < OTA), so for flows
                    // [Normal A, OTA A] the normal entry is dropped and only OTA A runs; the break
                    // right after the remove keeps the inner loop from iterating a modified list.
                    if (cls.flowType.ordinal() > nostart.flowType.ordinal()) {
                        noStarts.remove(nostart);
                    } else {
                        // An equal or lower type keeps the entry already chosen, so the earlier of
                        // two same-type flows wins.
                        bAdd = false;
                    }
                    break;
                }
            }
            if (bAdd) {
                noStarts.add(cls);
            }
        }


        // skip flows already searching or being removed
        ArrayList<ICDeviceFlowCls> deletes = new ArrayList<>();
        for (ICDeviceFlowCls cls:noStarts) {
            // A flow already searching waits for its worker or for a reset; a flow being removed
            // must not start a new search.
            if (cls.searching || cls.removing) {
                deletes.add(cls);
            }
        }

        if (deletes.size() > 0) {
            noStarts.removeAll(deletes);
        }

        for (ICDeviceFlowCls cls:noStarts) {
            // OTA flow: any worker on the same mac, normal or OTA, is disconnected first; its
            // worker-over event removes it and redispatches, and only then does this branch start
            // a scan.
            if (cls.flowType == ICDeviceFlowType.ICDeviceFlowTypeOTA) {
                boolean bSearch = true;
                BaseWorker worker = findWorkerByDevice(cls.device,ICDeviceFlowType.ICDeviceFlowTypeOTA);
                if (worker != null) {
                    bSearch = false;
                    // The disconnecting flag keeps a second forceDisconnect from being issued
                    // while one is already under way.
                    if (!worker.disconnecting) {
                        worker.forceDisconnect();
                    }
                } else {
                    worker = findWorkerByDevice(cls.device,ICDeviceFlowType.ICDeviceFlowTypeOTA);
                    if (worker != null) {
                        bSearch = false;
                        if (!worker.disconnecting) {
                            worker.forceDisconnect();
                        }
                    }
                }

                if (bSearch) {
                    // Marking the flow searching makes later dispatches skip it until a
                    // worker-over, reconnect or power-off event clears the flag.
                    cls.searching = true;
                    // The scan is generic, with an empty device list; the scanned device is
                    // matched to this flow by mac in createOtaWorker.
                    startScan(cls.device);
                }
            } else if (cls.flowType == ICDeviceFlowType.ICDeviceFlowTypeNormal) {
                cls.searching = true;

                // Both branches publish the same search; needStart only records that the first
                // search for this flow has been sent.
                if (cls.needStart) {
                    cls.needStart = false;
                    searchDevice(cls.device);
                } else {
                    searchDevice(cls.device);
                }
            }
        }
    }

    /**
     *
     * create OTA Worker
     *
     *
     **/
    private void createOtaWorker(BleDeviceModel device) {
        // Runs for each device reported by a scan; nothing happens while the adapter is off or
        // when a worker with this identifier already exists.
        if (this.bleState != ICConstant.ICBleState.ICBleStatePoweredOn) return;
        BaseWorker worker = findWorkerByIdentifier(device.identifier, ICDeviceFlowType.ICDeviceFlowTypeOTA);
        if (worker == null) {
            boolean bNormalDevice = false;
            for (ICDeviceFlowCls cls:this.deviceFlows) {
                Device ICDevice = cls.device;

                // Only OTA flows are candidates; a normal flow for the same mac is served by
                // createNormalWorker instead.
                if (cls.flowType != ICDeviceFlowType.ICDeviceFlowTypeOTA) continue;

                // Uses the tolerant comparison, so a scanned mac in reversed byte order or with
                // the last byte off by one still matches the flow.
                if (isSameMac(ICDevice.macAddr,device.macAddr)){
                    bNormalDevice = true;
                    String filePath = cls.filePath;
                    // Only otaType 2 yields a class; for any other type no worker is built, but
                    // the match still sets bNormalDevice and the scan is stopped below.
                    String className = getOtaWorkerClassName(device);

                    if (className != null) {
                        Class<BaseWorker> myclass = null;
                        try {
                            myclass = (Class<BaseWorker>) Class.forName(className);
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }

                        // The scan model is stored on the OTA flow before the worker is built, so
                        // the flow keeps the model the worker was created from.
                        this.setScanModel(device.macAddr,device,ICDeviceFlowType.ICDeviceFlowTypeOTA);

                        // Returns the flow's own Device copy created in addFlow, which is what the
                        // worker is bound to.
                        Device newDevice = this.findDeviceByMac(device.macAddr,ICDeviceFlowType.ICDeviceFlowTypeOTA);

                        try {
                            HashMap<String,Object> params = new HashMap<>();
                            // The OTA file path from addOtaDevices reaches the worker only through
                            // this params entry.
                            params.put("ota_file_path",filePath);
                            BaseWorker baseWorker = (BaseWorker) myclass.newInstance();
                            // OTA workers always get the default user info, never a per-device
                            // entry from userInfoMap.
                            baseWorker.initWithParams(device.identifier,newDevice,device,this.defaultUserInfo,this.userInfoList,params);
                            this.workers.add(baseWorker);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                        }
                    }
                    // Handling stops at the first matching OTA flow, so one scan result creates at
                    // most one worker.
                    break;
                }
            }

            // an OTA flow matched the scanned device, so scanning can stop
            if (bNormalDevice) {
                ICBlePScanModel model = new ICBlePScanModel();
                model.setDevices(new ArrayList<Device>());
                publishBleEvent(ICBlePublishEvent.ICBlePublishEventType.ICBlePublishEventTypeStopScan,null,model);
            }
        } else {
            return;
        }
    }

    /**
     *
     * create normal worker
     *
     *
     **/
    private void createNormalWorker(BleDeviceModel model) {
        // Runs for each search match; an existing worker with this identifier ends handling, so
        // repeated matches never create a second worker.
        if (this.bleState != ICConstant.ICBleState.ICBleStatePoweredOn) return;
        BaseWorker baseWorker = findWorkerByIdentifier(model.identifier,ICDeviceFlowType.ICDeviceFlowTypeNormal);
        if (baseWorker == null) {
            // A null class name means the device type is not handled and no worker or scan model
            // is recorded.
            String className = getWorkerClassName(model);
            if (className != null) {
                Class<BaseWorker> myclass = null;
                try {
                    myclass = (Class<BaseWorker>) Class.forName(className);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }

                // Stores the scan model on the normal flow found by mac before the worker is
                // created.
                this.setScanModel(model.macAddr,model,ICDeviceFlowType.ICDeviceFlowTypeNormal);

                // The worker is bound to the flow's stored Device copy, not to the scan model.
                Device device = this.findDeviceByMac(model.macAddr, ICDeviceFlowType.ICDeviceFlowTypeNormal);

                BaseWorker worker = null;
                try {
                    worker = (BaseWorker) myclass.newInstance();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

                // A user info stored earlier for this mac by a SetUserInfo setting event is used
                // and bIsAuth becomes 1; otherwise the default user info is used with bIsAuth 0.
                UserInfo userInfo = this.userInfoMap.get(device.macAddr);
                int bIsAuth = 0;
                if (userInfo == null) {
                    userInfo = this.defaultUserInfo;
                } else {
                    bIsAuth = 1;
                }

                if (worker != null) {
                    // The new worker is registered in workers only after initWithPushType returns.
                    worker.initWithPushType(model.identifier, device, model, userInfo, this.userInfoList, bIsAuth);
                    this.workers.add(worker);
                }
            }
        }
    }

    /**
     *
     * Get Ota Worker Class Name
     *
     *
     **/
    public String getOtaWorkerClassName(BleDeviceModel model) {
        // Only otaType 2 maps to a class; 0, 1 and any other value return null, so no OTA worker
        // is created for them.
        int otaType = (int)model.otaType;
        if (otaType == 0) {
            return null;
        } else if (otaType == 1) {
            return null;
        } else if (otaType == 2) {
            return PPlusOtaWorker.class.getName();
        } else {
            return null;
        }
    }

    /**
     *
     * get Worker Class Name
     *
     *
     **/
    private String getWorkerClassName(BleDeviceModel model) {

        // Picks a worker class from deviceType, then communicationType, subType and apiType.
        // Traces: weight scale, broadcast, subType 2, apiType 1 gives BroadcastScaleWorker;
        // connect, apiType 0, subType 8 gives WeightScaleWorker; connect, apiType 0x64 gives
        // BodyCompositionWorker; a device type not listed gives null.
        ICConstant.ICDeviceType icDeviceType = model.deviceType;
        if (icDeviceType == ICConstant.ICDeviceType.ICDeviceTypeSkip) {
            return JumpRopeWorker.class.getName();
        }
        if ((icDeviceType == ICConstant.ICDeviceType.ICDeviceTypeWeightScale) ||
                (icDeviceType == ICConstant.ICDeviceType.ICDeviceTypeFatScale) ||
                (icDeviceType == ICConstant.ICDeviceType.ICDeviceTypeFatScaleWithTemperature)){
            ICConstant.ICDeviceCommunicationType communicationType = model.communicationType;
            if (communicationType == ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeBroadcast) {
                // subType 3 to 6 selects ScaleA4Worker before apiType is looked at; the connect
                // branch below does the same only when apiType is 0.
                int model1 = model.subType;
                if ((model1 == 3) ||
                (model1 ==4) ||
                (model1 == 5) ||
                (model1 == 6)) {
                    return ScaleA4Worker.class.getName();
                } else {
                    // Broadcast scales by apiType: 1 gives BroadcastScaleWorker, 2 gives
                    // BodyScaleWorker, any other value BroadcastWeightWorker.
                    int API = model.apiType;
                    if (API == 0x01) {
                        return BroadcastScaleWorker.class.getName();
                    } else if (API == 0x02) {
                        return BodyScaleWorker.class.getName();
                    } else {
                        return BroadcastWeightWorker.class.getName();
                    }
                }
            } else if (communicationType == ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeConnect) {
                // Connected scales by apiType: 0 goes on to subType, 3, 4 and 0x64 each have their
                // own worker, and any other value falls back to BleScaleWorker2.
                int API = (int)model.apiType;
                if (API == 0x00) {
                    int model1 = model.subType;
                    if ((model1 == 3) ||
                            (model1 == 4) ||
                            (model1 == 5) ||
                            (model1 == 6)) {
                        return ScaleA4Worker.class.getName();
                    } else {
                        // For apiType 0: subType 7 or 9 gives BleScaleWorker, 8 gives
                        // WeightScaleWorker, any other value outside 3 to 6 gives BleScaleWorker2.
                        if ((model1 == 7) || (model1 == 9)) {
                            return BleScaleWorker.class.getName();
                        } else if (model1 == 8) {
                            return WeightScaleWorker.class.getName();
                        } else {
                            return BleScaleWorker2.class.getName();
                        }
                    }
                } else if (API == 0x03) {
                    return BodyScaleWorker2.class.getName();
                } else if (API == 0x04) {
                    return BroadcastScaleWorker2.class.getName();
                } else if (API == 0x64) {
                    return BodyCompositionWorker.class.getName();
                } else {
                    return BleScaleWorker2.class.getName();
                }
            } else {
                // A scale whose communication type is neither broadcast nor connect gets no
                // worker.
                return null;
            }
        } else if (icDeviceType == ICConstant.ICDeviceType.ICDeviceTypeRuler) {
            // Rulers are chosen by subType alone: 1 gives RulerGemWorker, 2 or 3
            // RulerGeneralWorker, anything else RulerWorker.
            int API = (int)model.subType;
            if (API == 1) {
                return RulerGemWorker.class.getName();
            } else if ((API == 2)||
            (API == 3)) {
                return RulerGeneralWorker.class.getName();
            } else {
                return RulerWorker.class.getName();
            }
        } else if (icDeviceType == ICConstant.ICDeviceType.ICDeviceTypeBalance) {
            ICConstant.ICDeviceCommunicationType communicationType = model.communicationType;
            // Broadcast balances share the broadcast weight worker; any other communication type
            // gets BalanceScaleWorker.
            if (communicationType == ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeBroadcast) {
                return BroadcastWeightWorker.class.getName();
            } else {
                return BalanceScaleWorker.class.getName();
            }

        } else if (icDeviceType == ICConstant.ICDeviceType.ICDeviceTypeKitchenScale) {
            return KitchenScaleWorker.class.getName();
        }
        return null;
    }

    /**
     *
     * start scan
     *
     *
     **/
    public void startScan(Device device) {
        // The device argument is not placed in the request; an empty device list is sent, and
        // createOtaWorker filters scan results by mac.
        cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePScanModel model = new cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePScanModel();
        model.setDevices(new ArrayList<Device>());
        publishBleEvent(ICBlePublishEvent.ICBlePublishEventType.ICBlePublishEventTypeStartScan,null,model);
    }

    /**
     *
     * start search device
     *
     *
     **/
    private void searchDevice(Device device) {
        // Publishes a targeted search by mac; the BLE layer answers with Search upload events that
        // reach notifyScanMatch.
        SearchModel model = new SearchModel();
        model.macAddr = device.getMacAddr();
        publishBleEvent(ICBlePublishEvent.ICBlePublishEventType.ICBlePublishEventTypeSearch, null, model);
    }

    /**
     *
     * Compares two MAC addresses, also in reversed byte order
     * or with the last byte off by one
     *
     **/
    private boolean isSameMac(String m1, String m2) {
        // Colons are stripped first, so both the "AA:BB:CC:DD:EE:FF" and "AABBCCDDEEFF" forms are
        // accepted; after stripping, each value needs at least 12 characters, and only the first
        // 12 are compared byte by byte.
        String deviceMac1 = m1.replace(":", "");
        String deviceMac2 = m2.replace(":", "");

        if ((deviceMac1 == null) || (deviceMac2 == null) || (deviceMac1.length() < 12) || (deviceMac2.length() < 12)){
            return false;
        }

        // A case-insensitive match of the whole stripped strings returns at once, so the loops
        // below only handle values that differ.
        if (deviceMac1.toLowerCase().equalsIgnoreCase(deviceMac2)) {
            return true;
        }
        // reversed byte order
        boolean sameValue = true;
        // Reversed byte order: "AABBCCDDEEFF" matches "FFEEDDCCBBAA". The loop keeps running after
        // a mismatch, and a pair that is not hex makes parseInt throw a NumberFormatException to
        // the caller.
        for (int i = 0; i < 6;i++) {
            String v1 = deviceMac1.substring(i*2,i*2+2);
            String v2 = deviceMac2.substring((5-i)*2,(5-i)*2+2);
            int iv1 = Integer.parseInt(v1, 16);
            int iv2 = Integer.parseInt(v2, 16);
            if (iv1 != iv2) {
                sameValue = false;
            }
        }

        if (sameValue) {
            return true;
        }

        // last byte off by one
        sameValue = true;
        for (int i = 0; i < 6;i++) {
            String v1 = deviceMac1.substring(i*2,i*2+2);
            String v2 = deviceMac2.substring(i*2,i*2+2);
            int iv1 = Integer.parseInt(v1, 16);
            int iv2 = Integer.parseInt(v2, 16);
            // Same byte order with only the last byte off by one: "AABBCCDDEE10" matches
            // "AABBCCDDEE11" or "AABBCCDDEE0F"; a last-byte difference of zero was already caught
            // by the equality check above.
            if (i == 5) {
                if (sameValue) {
                    // The last byte is tested only if all five earlier bytes matched; a wrap such
                    // as FF against 00 does not count as off by one.
                    if (!((iv1-1 == iv2) || (iv1+1 == iv2))) {
                        sameValue = false;
                    }
                }
            } else {
                if (iv1 != iv2) {
                    sameValue = false;
                }
            }

        }

        if (sameValue) {
            return true;
        }

        // reversed byte order, last compared byte off by one
        sameValue = true;
        for (int i = 0; i < 6;i++) {
            String v1 = deviceMac1.substring(i*2,i*2+2);
            String v2 = deviceMac2.substring((5-i)*2,(5-i)*2+2);
            int iv1 = Integer.parseInt(v1, 16);
            int iv2 = Integer.parseInt(v2, 16);
            // Reversed order, with m1's last byte compared against m2's first byte within one:
            // "AABBCCDDEE10" matches "11EEDDCCBBAA".
            if (i == 5) {
                if (sameValue) {
                    if (!((iv1-1 == iv2) || (iv1+1 == iv2))) {
                        sameValue = false;
                    }
                }
            } else {
                if (iv1 != iv2) {
                    sameValue = false;
                }
            }
        }

        return sameValue;
    }
    /**
     *
     * find Worker
     *
     *
     **/
    private BaseWorker findWorkerByIdentifier(String identifier, ICDeviceFlowType flowType) {
        // Identifiers match case-insensitively, and the first match is returned for both Normal
        // and OTA; any other flow type returns null.
        BaseWorker worker = null;
        for (BaseWorker baseWorker:this.workers) {
            if (baseWorker.identifier.equalsIgnoreCase(identifier)) {
                if (flowType == ICDeviceFlowType.ICDeviceFlowTypeOTA) {
                    worker = baseWorker;break;
                } else if (flowType == ICDeviceFlowType.ICDeviceFlowTypeNormal) {
                    worker = baseWorker;break;
                }
            }
        }
        return worker;
    }

    /**
     * For OTA only a WriteWorker on the mac is removed; for Normal, the first worker on the mac of
     * any kind; any other type removes nothing. At most one worker is removed per call.
     */
    private void removeWorkerByMac(String mac, ICDeviceFlowType flowType) {
        BaseWorker delegate = null;

        for (BaseWorker worker:this.workers) {
            String workerDeviceMac = worker.device.getMacAddr();
            if (isSameMac(workerDeviceMac,mac)) {
                if (flowType == ICDeviceFlowType.ICDeviceFlowTypeOTA) {
                    if (worker instanceof WriteWorker) {
                        delegate = (BaseWorker)worker;
                        break;
                    }
                } else if (flowType == ICDeviceFlowType.ICDeviceFlowTypeNormal) {
                    delegate = worker;
                    break;
                }
            }
        }

        if (delegate != null) {
            this.workers.remove(delegate);
        }
    }

    public void removeWorker(Device device, ICDeviceFlowType flowType) {
        this.removeWorkerByMac(device.getMacAddr(), flowType);
    }

    /**
     * A device with no flow of the given type gets null even if a worker exists; with such a flow,
     * the first worker on a matching mac is returned whatever its kind, so an OTA lookup can
     * return a normal worker.
     */
    public BaseWorker findWorkerByDevice(Device device, ICDeviceFlowType flowType) {
        ICDeviceFlowCls cls = this.findFlow(device,flowType);
        if (cls == null) {
            return null;
        }

        for (BaseWorker worker:this.workers) {
            String workerDeviceMac = worker.device.getMacAddr();
            if (DeviceUtils.isSameMac(workerDeviceMac,device.getMacAddr())) {
                return worker;
            }
        }

        return null;
    }

    /**
     * Returns the flow's stored Device copy rather than the caller's object, matched with the
     * tolerant isSameMac.
     */
    public Device findDeviceByMac(String macAddress, ICDeviceFlowType flowType) {
        Device forwardDevice = null;
        for (ICDeviceFlowCls cls:this.deviceFlows) {
            if (isSameMac(macAddress, cls.device.getMacAddr())) {
                if (flowType == cls.flowType) {
                    forwardDevice = cls.device;
                    break;
                }
            }
        }
        return forwardDevice;
    }

    /**
     * Silently does nothing when no flow of that type matches the mac.
     */
    public void setScanModel(String mac, BleDeviceModel scanModel, ICDeviceFlowType flowType) {
        ICDeviceFlowCls cls = this.findFlowByMac(mac, flowType);
        if (cls == null) {
            return;
        }
        cls.scanModel = scanModel;
    }

    /**
     *
     * Event From Setting
     * 1.setUserInfo
     * 2.report device not found when no worker exists
     *
     **/
    public void onSettingEvent(ICSettingPublishEvent event) {

        // SetUserInfo only fills userInfoMap, which createNormalWorker reads, so it affects
        // workers created later. For any other code this manager only answers DeviceNotFound when
        // the device has no normal worker, and does nothing here when one exists.
        ICSettingPublishEvent.ICSettingPublishCode settingPublishCode = event.code;
        if (settingPublishCode == ICSettingPublishEvent.ICSettingPublishCode.ICSettingPublishCodeSetUserInfo) {
            this.userInfoMap.put(event.device.macAddr,(UserInfo)event.model);
        } else {
            BaseWorker worker = this.findWorkerByDevice(event.device,ICDeviceFlowType.ICDeviceFlowTypeNormal);
            if (worker == null) {
                ICConstant.ICSettingCallBackCode callBackCode = ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeDeviceNotFound;

                SettingCallbackEvent callbackEvent = new SettingCallbackEvent();
                callbackEvent.callback = event.callback;
                callbackEvent.code = callBackCode;

                EventBus.post(callbackEvent);
            }
        }
    }

    public void onWorkerPublishEvent(ICWPublishEvent event) {
        // Every case casts the event data to DeviceListModel and hands its devices, plus the
        // callback or file path, to the matching add or remove method.
        switch (event.type) {
            case ICWPublishEventTypeAddDevices: {
                DeviceListModel model = (DeviceListModel) event.data;
                addNormalDevices(model.devices, model.addCallback);
                break;
            }
            case ICWPublishEventTypeDeleteDevices: {
                DeviceListModel model = (DeviceListModel) event.data;
                removeNormalDevices(model.devices, model.removeCallback);
                break;
            }
            case ICWPublishEventTypeAddOTADevices: {
                DeviceListModel model = (DeviceListModel) event.data;
                addOtaDevices(model.devices,model.filePath);
                break;
            }

            case ICWPublishEventTypeDeleteOTADevices: {
                DeviceListModel model = (DeviceListModel) event.data;
                removeOtaDevices(model.devices);
            }default:break;
        }
    }

    /**
     *
     * Global Event
     * 1.UpdateUserInfo
     * 2.UpdateUserInfoList
     *
     **/
    public void onGlobalEvent(ICGPublishEvent event) {
        // The user info becomes the default for workers created later; workers already running
        // keep the user info they were given.
        switch (event.type) {
            case ICGPublishEventTypeUpdateUserInfo: {
                UserInfo userInfo = (UserInfo)event.data;

                this.defaultUserInfo = userInfo.clone();
                break;
            }
            case ICGPublishEventTypeUpdateUserInfoList: {
                // The list reference itself is stored and given to later workers.
                this.userInfoList = (List<UserInfo>)event.data;
                break;
            }default:break;
        }
    }

    /***
     * Creates a normal worker when a searched device matches a flow
     * @param macAddress
     * @param newDevice
     */
    public void notifyScanMatch(String macAddress, BleDeviceModel newDevice) {
        // Each flow whose mac matches, normal or OTA, triggers createNormalWorker; only the first
        // call creates a worker, since later calls find it by identifier.
        for (ICDeviceFlowCls cls:this.deviceFlows) {
            if (DeviceUtils.isSameMac(cls.device.getMacAddr(),newDevice.macAddr)) {
                this.createNormalWorker(newDevice);
            }
        }
    }

    /***
     * Add Result
     *
     * @param device
     * @param addBlock
     * @param errorCode
     */
    public void notifyAddResult(Device device, AddDeviceCallback addBlock, ICConstant.ICAddDeviceCallBackCode errorCode) {
        // The callback is not called directly; it travels with the result code in a DeviceOperate
        // upload event posted on the bus.
        DeviceOperateData model = new DeviceOperateData();
        model.addCallback = addBlock;
        model.addCode = errorCode;

        ICWUploadEvent event = ICWUploadEvent.create(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeDeviceOperate,device,null,model,null);
        EventBus.post(event);
    }

    /***
     * Remove Result
     *
     * @param device
     * @param removeBlock
     * @param errorCode
     */
    public void notifyRemoveResult(Device device, RemoveDeviceCallback removeBlock, ICConstant.ICRemoveDeviceCallBackCode errorCode) {
        DeviceOperateData model = new DeviceOperateData();
        model.removeCallback = removeBlock;
        model.removeCode = errorCode;
        ICWUploadEvent event = ICWUploadEvent.create(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeDeviceOperate,device,null,model,null);
        EventBus.post(event);
    }


    /***
     * Add Normal Device
     *
     * @param devices
     * @param addBlock
     */
    public void addNormalDevices(List<Device> devices, AddDeviceCallback addBlock) {
        // A null list is ignored; a null element or a device that already has a normal flow is
        // reported FailedAndExist. Success is reported before the flow is added, and one dispatch
        // covers the whole batch.
        if (devices == null) return;

        for (Device device:devices) {
            if ((device != null) && !this.hasFlow(device, ICDeviceFlowType.ICDeviceFlowTypeNormal)) {
                this.notifyAddResult(device,addBlock, ICConstant.ICAddDeviceCallBackCode.ICAddDeviceCallBackCodeSuccess);
                this.addFlow(device,ICDeviceFlowType.ICDeviceFlowTypeNormal, "");
            } else {
                this.notifyAddResult(device,addBlock, ICConstant.ICAddDeviceCallBackCode.ICAddDeviceCallBackCodeFailedAndExist);
            }
        }
        this.dispatchPendingDevices();
    }


    /**
     * The list must not be null. A device with a live worker is marked removing and disconnected,
     * and its result arrives later through the worker-over event; a device with a flow but no
     * worker is removed at once with a stop-search and Success; a device with no flow gets
     * FailedAndNotExist.
     */
    public void removeNormalDevices(List<Device> devices, RemoveDeviceCallback removeBlock) {
        for (Device device:devices) {
            final Device innerDevice = device;
            final ICConstant.ICRemoveDeviceCallBackCode code = ICConstant.ICRemoveDeviceCallBackCode.ICRemoveDeviceCallBackCodeFailedAndNotExist;
            final RemoveDeviceCallback block = removeBlock;
            BaseWorker worker = this.findWorkerByDevice(device,ICDeviceFlowType.ICDeviceFlowTypeNormal);
            ICDeviceFlowCls cls = this.findFlow(device,ICDeviceFlowType.ICDeviceFlowTypeNormal);
            Device deleteDevice = (cls!=null)?cls.device:null;
            if (deleteDevice != null) {
                if (worker != null) {
                    cls.removing = true;
                    cls.removeBlock = block;
                    worker.forceDisconnect();
                } else {
                    this.removeFlow(deleteDevice, ICDeviceFlowType.ICDeviceFlowTypeNormal);
                    SearchModel model = new SearchModel();
                    model.macAddr = innerDevice.getMacAddr();
                    publishBleEvent(ICBlePublishEvent.ICBlePublishEventType.ICBlePublishEventTypeStopSearch, null, model);
                    this.notifyRemoveResult(innerDevice, block, ICConstant.ICRemoveDeviceCallBackCode.ICRemoveDeviceCallBackCodeSuccess);
                }
            } else {
                this.notifyRemoveResult(innerDevice,block,code);
            }
        }
        this.dispatchPendingDevices();
    }

    /**
     *
     * Worker Callback Event
     *
     **/
    public void onWorkerUpload(cn.galvilio.icdevicemanager.notify.worker.ICWUploadEvent event) {
        // Worker-over and reconnect events both end with the worker removed and a new dispatch,
        // which restarts the search or scan for any flow still pending.
        ICWUploadEvent.ICWUploadEventType eventType = event.type;
        Device device = event.device;
        Object eventObject = event.data;
        switch (eventType) {
            case ICWUploadEventTypeWorkerOver: {
                ICDeviceFlowType type = ICDeviceFlowType.ICDeviceFlowTypeUnknown;
                // Data that is not a BaseWorker leaves the type Unknown, so removeWorker below
                // removes nothing.
                if (eventObject instanceof BaseWorker) {
                    type = ICDeviceFlowType.ICDeviceFlowTypeNormal;
                    ICDeviceFlowCls cls = this.findFlow(device,type);
                    // A WriteWorker counts as OTA, and its OTA flow is removed outright, so a
                    // finished OTA run is not scanned for again.
                    if (eventObject instanceof WriteWorker) {
                        type = ICDeviceFlowType.ICDeviceFlowTypeOTA;
                        this.removeFlow(device,type);
                    } else {
                        // A normal flow marked removing is dropped, and its stored callback gets
                        // Success exactly once; otherwise the flow is only reset to not-searching
                        // so dispatch searches for the device again.
                        if (cls != null && cls.removing) {
                            this.removeFlow(device,type);
                            if (cls.removeBlock != null) {
                                this.notifyRemoveResult(device,cls.removeBlock, ICConstant.ICRemoveDeviceCallBackCode.ICRemoveDeviceCallBackCodeSuccess);
                                cls.removeBlock = null;
                            }
                        } else {
                            this.setFlowSearching(device,type,false);
                        }
                    }
                }
                SdkLogger.logInfo(device.macAddr, "worker over "+type);
                this.removeWorker(device,type);
                this.dispatchPendingDevices();
                break;
            }
            // Reconnect keeps the flow: it is reset to not-searching and the old worker removed,
            // so the dispatch below searches or scans again and a new worker is built on the next
            // match.
            case ICWUploadEventTypeReConnect: {
                ICDeviceFlowType type = ICDeviceFlowType.ICDeviceFlowTypeUnknown;
                if (eventObject instanceof WriteWorker) {
                    type = ICDeviceFlowType.ICDeviceFlowTypeOTA;
                } else if (eventObject instanceof BaseWorker) {
                    type = ICDeviceFlowType.ICDeviceFlowTypeNormal;
                }
                this.setFlowSearching(device,type,false);
                this.removeWorker(device,type);
                this.dispatchPendingDevices();
                break;
            }
            default:break;
        }
    }

    /**
     * Declaration order matters: dispatchPendingDevices compares ordinals, so a later constant
     * wins over an earlier one for the same device.
     */
    enum ICDeviceFlowType {
        ICDeviceFlowTypeUnknown,
        ICDeviceFlowTypeNormal,
        ICDeviceFlowTypeOTA
    }

    /**
     * Matches with Device.equals against the flow's stored copy, not with the tolerant mac
     * comparison, and returns the first flow of the requested type.
     */
    public ICDeviceFlowCls findFlow(Device device, ICDeviceFlowType type) {
        for (ICDeviceFlowCls cls:this.deviceFlows) {
            if (cls.device.equals(device)) {
                if (type == cls.flowType) {
                    return cls;
                }
            }
        }
        return null;
    }

    /**
     * Matches by mac through DeviceUtils.isSameMac, so callers holding only a scanned mac can
     * reach the flow.
     */
    public ICDeviceFlowCls findFlowByMac(String macAddress, ICDeviceFlowType type) {
        for (ICDeviceFlowCls cls:this.deviceFlows) {
            if (DeviceUtils.isSameMac(macAddress, cls.device.getMacAddr())) {
                if (type == cls.flowType) {
                    return cls;
                }
            }
        }
        return null;
    }

    public boolean hasFlow(Device device, ICDeviceFlowType type) {
        ICDeviceFlowCls cls = this.findFlow(device,type);
        return (cls != null);
    }

    /**
     * No duplicate check is done here; addNormalDevices and addOtaDevices check hasFlow first. The
     * flow keeps a new Device with only macAddr copied, and later lookups compare against that
     * copy.
     */
    public void addFlow(Device device, ICDeviceFlowType type, String filePath) {
        Device cDevice = new Device();
        cDevice.macAddr = device.macAddr;

        ICDeviceFlowCls cls = new ICDeviceFlowCls();
        cls.flowType = type;
        cls.device = cDevice;
        cls.filePath = filePath;

        this.deviceFlows.add(cls);
    }

    /**
     * Removes only the first flow found for this device and type.
     */
    public void removeFlow(Device device, ICDeviceFlowType type) {
        ICDeviceFlowCls cls = this.findFlow(device,type);
        if (cls != null) {
            this.deviceFlows.remove(cls);
        }
    }

    /**
     * No-op when the device has no flow of that type.
     */
    public void setFlowSearching(Device device, ICDeviceFlowType type, boolean isStart) {
        ICDeviceFlowCls cls = this.findFlow(device,type);
        if (cls != null) {
            cls.searching = isStart;
        }
    }

    /**
     *
     * Add OTA Devices
     *
     **/
    void addOtaDevices(List<Device> deviceList, String filePath) {
        // A null list is ignored, and null elements or devices that already have an OTA flow are
        // skipped without any result event; no callback is involved here.
        if (deviceList == null) return;
        for (Device device:deviceList) {
            if ((device != null) && !hasFlow(device,ICDeviceFlowType.ICDeviceFlowTypeOTA)) {
                addFlow(device,ICDeviceFlowType.ICDeviceFlowTypeOTA, filePath);
            }
        }
        dispatchPendingDevices();
    }

    /**
     * The list must not be null. With a worker the flow is only marked removing, so dispatch skips
     * it; it is removed when that worker's worker-over event arrives. Without a worker the flow is
     * removed and a stop-scan is published. Devices with no OTA flow are ignored.
     */
    void removeOtaDevices(List<Device> deviceList) {
        for (Device device:deviceList) {
            BaseWorker worker = this.findWorkerByDevice(device,ICDeviceFlowType.ICDeviceFlowTypeOTA);
            ICDeviceFlowCls cls = this.findFlow(device,ICDeviceFlowType.ICDeviceFlowTypeOTA);
            Device deleteDevice = (cls!=null)?cls.device:null;
            if (deleteDevice != null) {
                if (worker != null) {
                    cls.removing = true;
                } else {
                    this.removeFlow(deleteDevice,ICDeviceFlowType.ICDeviceFlowTypeOTA);

                    ICBlePScanModel scanModel = new ICBlePScanModel();
                    scanModel.setDevices(new ArrayList<Device>());
                    publishBleEvent(ICBlePublishEvent.ICBlePublishEventType.ICBlePublishEventTypeStopScan, null, scanModel);
                }
            }
        }
        dispatchPendingDevices();
    }


    /**
     *
     * Ble Event
     *
     **/
    void onBleUpload(ICBleUploadEvent event) {
        switch (event.type) {
            case ICBleUploadEventTypeStateChanged: {
                BleStateUpload model = (BleStateUpload) event.model;
                // The new state is stored before anything else, so the dispatch below sees
                // PoweredOn.
                this.bleState = model.state;

                // When the adapter leaves PoweredOn, normal and OTA flows are reset to not-searching
                // so they are searched or scanned again after the next PoweredOn.
                if (this.bleState == ICConstant.ICBleState.ICBleStatePoweredOn) {
                    this.dispatchPendingDevices();
                } else {
                    ArrayList<ICDeviceFlowCls> temp = new ArrayList<>();
                    for (ICDeviceFlowCls cls:this.deviceFlows) {
                        if (cls.flowType == ICDeviceFlowType.ICDeviceFlowTypeNormal || cls.flowType == ICDeviceFlowType.ICDeviceFlowTypeOTA) {
                            cls.searching = false;
                        }
                    }

                    if (temp.size() > 0) {
                        this.deviceFlows.remove(temp);
                    }

                }
                break;
            }
            case ICBleUploadEventTypeSearch: {
                BleDeviceModel model = (BleDeviceModel) event.model;
                // Search results go to notifyScanMatch, which builds normal workers.
                this.notifyScanMatch(event.identifier, model);
                break;
            }
            case ICBleUploadEventTypeScanDevice: {
                BleDeviceModel model = (BleDeviceModel) event.model;
                // Scan results go to createOtaWorker, which builds OTA workers.
                this.createOtaWorker(model);
            }
            default:break;
        }
    }

}
