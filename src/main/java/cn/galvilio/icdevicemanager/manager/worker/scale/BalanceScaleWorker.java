/*
 * Drives one balance or body-fat scale over a BLE connection, turning device notifications into
 * weight, temperature and progress events and sending it user, time and unit commands. After
 * connect, service discovery and characteristic discovery, notifications are enabled and three
 * commands are queued, which pass through a single FIFO of pending writes. Only the head command
 * is sent, packet by packet, and the next command starts only after the device acknowledges the
 * head with a 0xCC frame. Decoded frames update one shared BodyFatData buffer, and the
 * inMeasurement flag decides which stable and progress frames are passed on.
 */
package cn.galvilio.icdevicemanager.manager.worker.scale;

import cn.galvilio.icbleprotocol.ICBleProtocol;
import cn.galvilio.icbleprotocol.ICBleProtocolPacketData;
import cn.galvilio.icdevicemanager.manager.worker.base.BaseWorker;
import cn.galvilio.icdevicemanager.model.other.ICConstant;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePWriteDataModel;
import cn.galvilio.icdevicemanager.notify.setting.ICSettingPublishEvent;
import cn.galvilio.icdevicemanager.notify.worker.ICWUploadEvent;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.BleCharacteristic;
import app.model.device.UserInfo;
import app.model.measure.BodyFatData;
import app.model.measure.MeasureListenerAdapter;
import ble.util.DeviceUtils;
import ble.util.PeriodicTimer;
import ble.util.SdkLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BalanceScaleWorker extends BaseWorker {

    /**
     * Buffer shared by the weight branches of handlePacket; the kg weight is kept in its bmi
     * field, so the change checks compare new kg values against bmi.
     */
    private BodyFatData weightData;
    private ICBleProtocol protocol;
    /**
     * FIFO of queued commands; the head entry is the one being written or awaiting its 0xCC
     * acknowledgement.
     */
    private ArrayList<PendingData> pendingWrites;
    /**
     * Index of the packet being written within the head entry's packet list; handlePacket sets it
     * to -1 so that writeNextPacket's increment lands on 0 for the next entry.
     */
    private Integer writeIndex;

    private boolean isWriting;
    private PeriodicTimer scheduler;

    /**
     * Last known temperature, copied into each frame's score so a reading persists across frames
     * that carry none.
     */
    private double temperature;
    /**
     * Ensures the connected event is posted at most once per start, on the first successful time
     * acknowledgement.
     */
    private boolean connectedNotified;
    /**
     * Set by the first stable frame and cleared by real-time frames or a disconnect; it lets only
     * one stable result through per weighing and gates the progress frames.
     */
    private boolean inMeasurement;

    @Override
    public void onStart() {
        SdkLogger.logDebug(this.getClass().getName(), "scanInfo: " + this.scanInfo.identifier);

        // Resets all per-session state before connecting, so a restarted worker does not inherit a
        // stale queue or flags.
        this.isWriting = false;
        this.temperature = 0;
        this.pendingWrites = new ArrayList<PendingData>();
        this.writeIndex = 0;
        this.connectedNotified = false;
        this.inMeasurement = false;

        this.protocol = ICBleProtocol.create(ICBleProtocol.ICBleProtocolVer.ICBleProtocolVerBalanceScale);

        this.connect();
    }

    @Override
    public void unregister() {
        // Stops the periodic timer, if one exists, before the base class unregisters.
        if (this.scheduler != null) {
            this.scheduler.stop();
            this.scheduler = null;
        }

        super.unregister();
    }

    /**
     * Commands are queued with id 0; onSettingEvent sets the caller's id on the unit command it
     * queues, so its setting callback reports that id.
     */
    private void enqueueData(List<byte[]> datas) {
        PendingData pendingData = new PendingData();

        pendingData.eventId = 0;
        pendingData.data = datas;

        this.sendNextPacket(pendingData);
    }

    /**
     * Appends a command and, only if nothing was queued and no write is in flight, writes packet 0
     * of the head; otherwise the command waits until the acknowledgement chain reaches it. Null or
     * empty packet lists are dropped without being queued.
     */
    private void sendNextPacket(PendingData data) {
        if (data == null) {
            return;
        }

        if (data.data.size() == 0) {
            return;
        }

        Integer oldCount = this.pendingWrites.size();
        this.pendingWrites.add(data);

        // oldCount is checked as well as isWriting, because after the last packet of the head is
        // written isWriting is false while the head still awaits its acknowledgement; starting
        // here would interleave two commands.
        if (!this.isWriting && oldCount == 0) {
            this.writeIndex = 0;

            PendingData firstData = this.pendingWrites.get(0);
            List<byte[]> packets = firstData.data;

            this.isWriting = true;

            this.writeData(packets.get(this.writeIndex.intValue()), "0000FFB0-0000-1000-8000-00805F9B34FB", "0000FFB1-0000-1000-8000-00805F9B34FB", ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithResponse);
        }
    }

    /**
     * Called after each completed write and after each acknowledgement; it advances to the next
     * packet of the head, or stops at the end of the list. Example: the head has 2 packets; after
     * packet 0 the index becomes 1 and packet 1 is written; after that the index becomes 2, which
     * is not less than 2, so it resets to 0 and waits for the 0xCC acknowledgement.
     */
    private void writeNextPacket() {
        List<byte[]> packets = null;
        // An empty queue means nothing remains to send, so the writer returns to idle.
        if (this.pendingWrites.size() == 0) {
            this.writeIndex = 0;
            this.isWriting = false;
            return;
        }

        this.writeIndex += 1;
        this.isWriting = false;

        PendingData firstData = this.pendingWrites.get(0);
        packets = firstData.data;

        if (this.writeIndex.intValue() >= packets.size()) {
            this.writeIndex = 0;
            packets = null;
        }

        if (packets != null) {
            this.isWriting = true;
            this.writeData(packets.get(this.writeIndex.intValue()), "0000FFB0-0000-1000-8000-00805F9B34FB", "0000FFB1-0000-1000-8000-00805F9B34FB", ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithResponse);
        }
    }

    /**
     * Only perfect packets are decoded, and only the first decoded map is used; error and
     * verify-error packets are logged, and any other status is ignored.
     */
    private void handlePacket(ICBleProtocolPacketData packetData, String type) {
        if (packetData.status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusError) {
            SdkLogger.logWarn(tag(), "packet data error");
            return;
        }

        if (packetData.status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusPerfect) {
            List<Map<String, Object>> maps = this.protocol.decodeData(packetData.data, 0);
            if (maps.size() > 0) {
                Map<String, Object> map = maps.get(0);
                int body_datatype = ((Integer) map.get("package_type")).intValue();
                SdkLogger.logInfo(tag(), "decode data:%s", DeviceUtils.listToJson(maps));
                // 0xCC acknowledges the head command; types 2, 3 and 4 match the encodeData
                // command numbers used by sendUserInfo, sendTime and sendWeightUnit, and a state
                // of 0 counts as failure, any other value as success.
                if (body_datatype == 0xCC) {
                    Integer packet_type = (Integer) map.get("type");
                    Integer status = (Integer) map.get("state");
                    SdkLogger.logDebug(ICBleProtocol.class.getName(), "type : " + packet_type + "\t" + status);

                    if (this.pendingWrites.size() > 0) {

                        // send ok
                        PendingData pack = this.pendingWrites.get(0);

                        if (packet_type == 2 || packet_type == 3 || packet_type == 4) {
                            ICConstant.ICSettingCallBackCode code = ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeSuccess;

                            if (status == 0) {
                                code = ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeFailed;
                            }

                            // The connected event waits for the time acknowledgement, so callers
                            // see the device as connected only after the setup commands have been
                            // taken.
                            if (packet_type == 3 && !this.connectedNotified) {
                                if (code == ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeSuccess) {
                                    this.connectedNotified = true;
                                    this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeConnected, null);
                                }
                            }
                            this.postSettingCallback(pack.eventId, code);
                        }

                        // Dropping the head and calling writeNextPacket with the index at -1 makes
                        // it start packet 0 of the next command; if the queue is now empty it
                        // resets to idle.
                        this.writeIndex = -1;
                        this.pendingWrites.remove(0);
                        this.writeNextPacket();
                    }
                } else if (body_datatype == 0xA9) {
                    // Frame 0xA9 is posted as unconfirmed data, and only when the kg weight
                    // differs from the buffered one by more than 0.0001. For example, 60.0 against
                    // 60.0 posts nothing, while 60.1 against 60.0 posts a frame.
                    this.temperature = (double) map.get("temperature");

                    double weight_kg = (double) map.get("weight_kg");
                    double weight_lb = (double) map.get("weight_lb");
                    Integer weight_st_int = (Integer) map.get("weight_st");
                    double weight_st_lb = (double) map.get("weight_st_lb");
                    int weight_g = (int) map.get("weight_g");

                    Integer kg_scale_int = (Integer) map.get("kg_scale_division");
                    Integer lb_scale_intl = (Integer) map.get("lb_scale_division");
                    Integer precisionNum = (Integer) map.get("precision");

                    if (this.weightData == null) {
                        this.weightData = new BodyFatData();
                        this.weightData.bfaType = this.userInfo.bfaType;
                    }

                    this.weightData.score = temperature;

                    if (Math.abs(weight_kg - this.weightData.bmi) > 0.0001f) {
                        this.weightData.impedance = weight_g;
                        this.weightData.maxHeight = kg_scale_int;
                        this.weightData.bodyType = lb_scale_intl;
                        this.weightData.minAge = precisionNum;
                        this.weightData.minHeight = precisionNum;
                        this.weightData.maxAge = precisionNum;

                        this.weightData.bmi = weight_kg;
                        this.weightData.leanMass = weight_lb;
                        this.weightData.resolution = weight_st_int;
                        this.weightData.waist = weight_st_lb;
                        this.weightData.valid = false;
                        this.weightData.deviceTime = System.currentTimeMillis() / 1000;
                        this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, this.weightData.clone());
                    }
                    return;


                } else if (body_datatype == 0xCA || body_datatype == 0xAA) {
                    // stable data upload
                    if (this.inMeasurement) {
                        return;
                    }
                    if (this.weightData == null) {
                        this.weightData = new BodyFatData();
                        this.weightData.bfaType = this.userInfo.bfaType;
                    }

                    this.inMeasurement = true;

                    double weight_kg = (double) map.get("weight_kg");
                    double weight_lb = (double) map.get("weight_lb");
                    Integer weight_st_int = (Integer) map.get("weight_st");
                    double weight_st_lb = (double) map.get("weight_st_lb");
                    int weight_g = (int) map.get("weight_g");

                    Integer kg_scale_int = (Integer) map.get("kg_scale_division");
                    Integer lb_scale_intl = (Integer) map.get("lb_scale_division");
                    Integer precisionNum = (Integer) map.get("precision");

                    Integer has_temp = (Integer) map.get("has_temperature");

                    if (has_temp == 1) {
                        double temp = (double) map.get("temperature");
                        if (Math.abs(temp - this.weightData.score) > 0.001f) {
                            this.temperature = temp;
                            this.weightData.score = temp;
                        }
                    }


                    this.weightData.impedance = weight_g;
                    this.weightData.maxHeight = kg_scale_int;
                    this.weightData.bodyType = lb_scale_intl;
                    this.weightData.minAge = precisionNum;
                    this.weightData.minHeight = precisionNum;
                    this.weightData.maxAge = precisionNum;

                    this.weightData.bmi = weight_kg;
                    this.weightData.leanMass = weight_lb;
                    this.weightData.resolution = weight_st_int;
                    this.weightData.waist = weight_st_lb;
                    this.weightData.score = temperature;
                    // The stable result is the only one posted as valid; the buffer is cleared
                    // after posting a clone, so the next weighing starts from a new object.
                    this.weightData.valid = true;
                    this.weightData.deviceTime = System.currentTimeMillis() / 1000;

                    this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, this.weightData.clone());
                    this.weightData = null;
                    return;


                } else if (body_datatype == 0xCE || body_datatype == 0xAE) {
                    // real-time data upload
                    this.inMeasurement = false;

                    if (this.weightData == null) {
                        this.weightData = new BodyFatData();
                        this.weightData.bfaType = this.userInfo.bfaType;
                    }

                    double weight_kg = (double) map.get("weight_kg");
                    double weight_lb = (double) map.get("weight_lb");
                    Integer weight_st_int = (Integer) map.get("weight_st");
                    double weight_st_lb = (double) map.get("weight_st_lb");

                    Integer precisionNum = (Integer) map.get("precision");

                    Integer has_temp = (Integer) map.get("has_temperature");

                    boolean bodySuccess = false;
                    int weight_g = (int) map.get("weight_g");

                    Integer kg_scale_int = (Integer) map.get("kg_scale_division");
                    Integer lb_scale_intl = (Integer) map.get("lb_scale_division");

                    // A 0xCE frame is posted when either the kg weight changes by more than 0.0001
                    // or a reported temperature changes by more than 0.001; a 0xAE frame looks
                    // only at weight.
                    if (body_datatype == 0xCE) {
                        if (Math.abs(weight_kg - this.weightData.bmi) > 0.0001f) {
                            bodySuccess = true;
                        }

                        if (has_temp == 1) {
                            double temp = (double) map.get("temperature");
                            if (Math.abs(temp - this.weightData.score) > 0.001f) {
                                bodySuccess = true;
                                this.temperature = temp;
                                this.weightData.score = this.temperature;
                            }
                        }
                    } else {
                        if (Math.abs(weight_kg - this.weightData.bmi) > 0.0001f) {
                            bodySuccess = true;
                        }
                    }

                    if (bodySuccess) {
                        this.weightData.impedance = weight_g;
                        this.weightData.maxHeight = kg_scale_int;
                        this.weightData.bodyType = lb_scale_intl;

                        this.weightData.bmi = weight_kg;
                        this.weightData.leanMass = weight_lb;

                        this.weightData.minAge = precisionNum;
                        this.weightData.minHeight = precisionNum;
                        this.weightData.maxAge = precisionNum;

                        this.weightData.bmi = weight_kg;
                        this.weightData.leanMass = weight_lb;
                        this.weightData.resolution = weight_st_int;
                        this.weightData.waist = weight_st_lb;
                        this.weightData.deviceTime = System.currentTimeMillis() / 1000;

                        this.weightData.valid = false;
                        this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, this.weightData.clone());
                    }


                } else if (body_datatype == 0xC1) {
                    // Progress frames are forwarded only between a stable frame and the next
                    // real-time frame; x goes to the adapter's count and y to its progress, with
                    // the time in seconds.
                    if (!this.inMeasurement) {
                        return;
                    }

                    Integer x = (Integer) map.get("x");
                    Integer y = (Integer) map.get("y");
                    MeasureListenerAdapter progressAdapter = new MeasureListenerAdapter();
                    progressAdapter.onTime(System.currentTimeMillis() / 1000);
                    progressAdapter.onCount(x.intValue());
                    progressAdapter.onProgress(y);
                    this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, progressAdapter);
                }
            } else {
                SdkLogger.logWarn(tag(), "decode failed:%s", DeviceUtils.bytesToHex(packetData.data));
            }
        } else if (packetData.status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusVerifyError) {
            SdkLogger.logWarn(tag(), "verify data error");
        }
    }

    /**
     * Maps the scanned type and link mode to the device_type code used in every command: fat scale
     * and balance give 2 when connected, 0 otherwise; the temperature model gives 3 or 1; any
     * other type gives 0.
     */
    private Integer getDeviceType() {
        ICConstant.ICDeviceType type = this.scanInfo.deviceType;

        switch (type) {
            case ICDeviceTypeFatScale:
                if (this.scanInfo.communicationType == ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeConnect)
                    return 2;
                else
                    return 0;
            case ICDeviceTypeFatScaleWithTemperature:
                if (this.scanInfo.communicationType == ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeConnect)
                    return 3;
                else
                    return 1;
            case ICDeviceTypeBalance:
                if (this.scanInfo.communicationType == ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeConnect)
                    return 2;
                else
                    return 0;
        }
        return 0;
    }

    /**
     * Encodes the user profile as command 2 and queues it behind any pending commands.
     */
    private void sendUserInfo() {
        HashMap<String, Object> dict = new HashMap<>();

        dict.put("device_type", this.getDeviceType());
        dict.put("sex", this.userInfo.sex.ordinal());
        dict.put("age", this.userInfo.age);
        dict.put("height", this.userInfo.height);
        dict.put("user_index", this.userInfo.userIndex);

        List<byte[]> datas = this.protocol.encodeData(dict, 2);
        this.enqueueData(datas);
    }

    private void sendTime() {
        HashMap<String, Object> dict = new HashMap<>();

        dict.put("device_type", this.getDeviceType());
        // Seconds since the epoch, truncated to an int, encoded as command 3.
        dict.put("time", (int) (System.currentTimeMillis() / 1000));
        List<byte[]> datas = this.protocol.encodeData(dict, 3);
        this.enqueueData(datas);
    }

    private void sendWeightUnit(ICConstant.ICWeightUnit unit) {
        SdkLogger.logInfo(tag(), "update weight unit:%s", unit);
        HashMap<String, Object> dict = new HashMap<>();

        dict.put("device_type", this.getDeviceType());
        // The unit is sent as the enum's getValue result, not its ordinal, while sex above uses
        // its ordinal.
        dict.put("unit", unit.getValue());

        List<byte[]> datas = this.protocol.encodeData(dict, 4);
        this.enqueueData(datas);
    }


    @Override
    public void onBleStateChanged(ICConstant.ICBleState newState) {
        // Any Bluetooth adapter state change ends this worker.
        this.completeWorker();
    }

    @Override
    public void onConnectionChanged(ICConstant.ICDeviceConnectState state, Exception error) {
        // A connected state reported together with an error is treated as a failed link and torn
        // down instead of being used.
        if (error != null && state == ICConstant.ICDeviceConnectState.ICDeviceConnectStateConnected) {
            this.disconnect();
            return;
        }

        if (state == ICConstant.ICDeviceConnectState.ICDeviceConnectStateConnected) {
            this.discoverServices();
        } else {
            // Any state other than connected ends the session: the timer stops, measurement state
            // resets, the worker completes and a disconnected event is posted.
            if (this.scheduler != null) {
                this.scheduler.stop();
                this.scheduler = null;
            }

            this.inMeasurement = false;

            this.completeWorker();

            this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeDisConnected, null);
        }
    }

    @Override
    public void onServicesDiscovered(List<String> services, Exception error) {
        // Service discovery results are not inspected; characteristics are requested for FFB0
        // directly.
        this.discoverCharacteristics("0000FFB0-0000-1000-8000-00805F9B34FB");
    }

    @Override
    public void onCharacteristicsDiscovered(String service, List<BleCharacteristic> characteristics, Exception error) {
        if (service.equalsIgnoreCase("0000FFB0-0000-1000-8000-00805F9B34FB")) {
            // Notifications on FFB2 are enabled before the three setup commands are queued; only
            // the user info is written at once, and time and unit wait for the acknowledgements in
            // turn.
            this.setNotify(true, "0000FFB0-0000-1000-8000-00805F9B34FB", "0000FFB2-0000-1000-8000-00805F9B34FB");

            this.sendUserInfo();

            this.sendTime();

            this.sendWeightUnit(this.userInfo.weightUnit);
        }
    }

    @Override
    public void onDataRead(byte[] data, String service, BleCharacteristic characteristic, Exception error) {
        // Only data from the FFB0 service is parsed; the characteristic UUID is passed to
        // handlePacket as the type.
        if (service.equalsIgnoreCase("0000FFB0-0000-1000-8000-00805F9B34FB")) {
            ICBleProtocolPacketData packetData = this.protocol.parsePacket(data);
            handlePacket(packetData, characteristic.uuid);
        }
    }

    @Override
    public void onDataWritten(String service, BleCharacteristic characteristic, Exception error) {
        // Each write completion drives the next packet of the head command, keeping one write
        // outstanding at a time.
        this.writeNextPacket();
    }

    @Override
    public void onUserInfoUpdated(UserInfo newUserInfo, UserInfo oldUserInfo) {
        // Re-sends the profile on every update; it joins the queue behind any unacknowledged
        // command.
        this.sendUserInfo();
    }

    @Override
    public void onSettingEvent(Integer eventId, ICSettingPublishEvent.ICSettingPublishCode type, Object model) {
        if (type == ICSettingPublishEvent.ICSettingPublishCode.ICSettingPublishCodeSetScaleUnit) {
            // 设置称的单位
            ICConstant.ICWeightUnit unitPtr = (ICConstant.ICWeightUnit) model;
            // The queue size before the call is the index where the new command lands, if one is
            // added. For example, with 2 entries pending, before is 2 and the unit command sits at
            // index 2. When encodeData yields no packets nothing is queued, and no id is set.
            int before = this.pendingWrites.size();
            this.sendWeightUnit(unitPtr);
            if (this.pendingWrites.size() > before) {
                this.pendingWrites.get(before).eventId = eventId;
            }
        } else {
            // Setting events other than the scale unit are answered as not supported.
            self.postSettingCallback(eventId, ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeFunctionIsNotSupport);
        }
    }
}
