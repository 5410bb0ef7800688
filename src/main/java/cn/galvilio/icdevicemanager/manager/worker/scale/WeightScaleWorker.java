/*
 * Runs one session with a Bluetooth Low Energy weight scale. It connects, reads the standard
 * Device Information service when the scale offers it, enables notifications on the FFB0 service,
 * and turns decoded protocol packets into worker events: live weight, finished body-fat results,
 * history records, connection state and setting results. Each callback starts the next step of the
 * handshake, and the scale's capability packet (command 161) completes it. Outgoing frames go
 * through a queue that, in write-with-response mode, sends one chunk per onDataWritten callback.
 * Shared state includes the rolling package index, the capability snapshot in deviceInfo and the
 * measurement in progress in measureData.
 */
package cn.galvilio.icdevicemanager.manager.worker.scale;

import cn.galvilio.icbleprotocol.ICBleProtocol;
import cn.galvilio.icbleprotocol.ICBleProtocolPacketData;
import cn.galvilio.icdevicemanager.manager.worker.base.BaseWorker;
import app.model.device.UserInfo;
import cn.galvilio.icdevicemanager.model.other.ICConstant;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICBFAType;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICDeviceCommunicationType;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICDeviceConnectState;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICMeasureStep;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICSettingCallBackCode;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICWeightUnit;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePWriteDataModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.BleCharacteristic;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUBaseModel;
import cn.galvilio.icdevicemanager.notify.setting.ICSettingPublishEvent;
import cn.galvilio.icdevicemanager.notify.worker.ICWUploadEvent;
import cn.galvilio.icdevicemanager.notify.worker.model.upload.MeasureStepData;

import app.model.measure.BodyFatData;
import app.model.measure.BodyFatExtraData;
import app.model.measure.HistoryRecord;
import ble.util.DeviceUtils;
import ble.util.PeriodicTimer;
import ble.util.SdkLogger;
import app.model.device.DeviceInfo;

import com.galvilio.icbodyfatalgorithms.BodyFatParam;
import com.galvilio.icbodyfatalgorithms.BodyFatResult;
import com.galvilio.icbodyfatalgorithms.ICBodyFatAlgorithms;
import com.galvilio.icbodyfatalgorithms.ICBodyFatAlgorithmsSex;
import com.galvilio.icbodyfatalgorithms.ICBodyFatAlgorithmsType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * One instance per connected scale. Fields are reset in onStart rather than in a constructor, so
 * every value below is meaningful only after onStart has run.
 */
public class WeightScaleWorker extends BaseWorker {
    /**
     * package_index of the last final-measurement packet (command 163) that was accepted. Set to
     * -1 by onStart and by every live-weight packet, so a new measurement never matches the index
     * of the previous one.
     */
    int lastMeasureIndex;

    /**
     * time field of the last history record that was posted. A record whose time equals this value
     * is dropped as a repeat. Starts at -1.
     */
    int lastHistoryTime;

    /**
     * Becomes true once notifications on FFB3 are enabled. Until then, user-list updates are
     * ignored and setting events are answered with a failure callback.
     */
    boolean isReady;

    /**
     * Set to true after a final measurement has been posted. The next live-weight packet then
     * discards measureData and starts a new BodyFatData. Set to false again by most other packet
     * types and on disconnect.
     */
    boolean isMeasureFinished;

    /**
     * Stays true unless service discovery reports the Device Information service. While it is
     * true, the device-info upload event is not posted after the handshake.
     */
    boolean skipDeviceInfo;

    /**
     * Codec for the weight-general protocol version. It splits incoming bytes into packets and
     * encodes outgoing command maps into byte chunks.
     */
    private ICBleProtocol protocol;

    /**
     * FIFO of outgoing frames. Each entry's list of chunks is written one chunk at a time in
     * write-with-response mode. The head entry is removed only after its last chunk has been
     * acknowledged.
     */
    private ArrayList<PendingData> writeQueue;

    /**
     * Index of the next chunk to write within the head entry of writeQueue. Reset to 0 whenever an
     * entry is finished or the queue is empty.
     */
    private Integer writeIndex;

    /**
     * True while a write-with-response chunk has been issued and its onDataWritten callback has
     * not yet arrived. enqueueWrite only starts a write when this is false.
     */
    private boolean isWriting;

    /**
     * Copied into measureData.score for each final measurement. onStart sets it to 0 and no other
     * shown code changes it.
     */
    double bodyFatOffset;

    /**
     * Defaults to true. Cleared when characteristic FFB1 advertises the write-without-response
     * property, which switches enqueueWrite to writing every chunk immediately.
     */
    boolean useWriteWithResponse;

    /**
     * Device Information characteristic UUIDs, read one after another in list order through the
     * onCharacteristicsDiscovered and onDataRead callbacks.
     */
    private ArrayList<String> deviceInfoUuids;

    /**
     * Position in deviceInfoUuids of the next characteristic to read. It is incremented right
     * after each readValue call, so a value of 7 means every listed read has been issued.
     */
    private int deviceInfoIndex;

    /**
     * Snapshot of the scale: identity strings from the Device Information reads, and capabilities
     * and divisions from command 161. Measurement packets copy divisions, pole count and body-fat
     * type from it.
     */
    private DeviceInfo deviceInfo;

    /**
     * Watchdog started when FFB3 notifications are enabled. If it ticks before command 161 stops
     * it, the worker disconnects.
     */
    PeriodicTimer timer;

    /**
     * Context map passed to the protocol decoder. After a command 161 packet it is that packet's
     * decoded map, so later decodes receive the scale's capability fields.
     */
    private Map lastPacketData;

    /**
     * Rolling outgoing package index. Each sent command uses the current value and then increments
     * it, wrapping from 255 back to 0.
     */
    private int packageIndex;

    /**
     * Last non-1 state from a live-weight packet that has been reported. A repeat of the same
     * state returns early without another notification.
     */
    private int lastWeightState;

    /**
     * Measurement in progress. It is filled by live-weight packets and completed by command 163,
     * and a clone of it is posted each time, so later changes to this object do not reach
     * listeners.
     */
    BodyFatData measureData;

    /**
     * True once the Connected event has been posted. Later command 161 packets still refresh
     * deviceInfo and get a reply, but do not post Connected or resend users.
     */
    boolean isConnectNotified;

    /**
     * Maps the key "EVE_ID:<package_index>" of a sent unit setting to the caller's event id. The
     * entry is removed when a command 160 reply with that reply_package_index arrives.
     */
    HashMap<String, Integer> pendingEventIds;

    /**
     * Resets all session state, then calls connect(), which starts the callback chain. Every field
     * has to be initialised before connect, because the callbacks read them.
     */
    @Override
    public void onStart() {
        // Both -1 values can never match a real index or time, so the first measurement and the
        // first history record are always accepted.
        lastMeasureIndex = -1;
        lastHistoryTime = -1;

        isReady = false;
        isMeasureFinished = false;
        isConnectNotified = false;

        // write-with-response stays the default until characteristic discovery shows that FFB1
        // supports writing without a response.
        bodyFatOffset = 0f;
        useWriteWithResponse = true;
        skipDeviceInfo = true;
        isWriting = false;
        // writeQueue and pendingEventIds are created new here, so anything left over from an
        // earlier session is dropped.
        writeQueue = new ArrayList<>();
        writeIndex = 0;

        packageIndex = 0;

        // -1 means no weight state has been reported yet, so the first non-1 state always produces
        // a notification.
        lastWeightState = -1;
        pendingEventIds = new HashMap<>();

        // The reads happen in this order. onDataRead stores the values it recognises and moves on
        // until deviceInfoIndex reaches the list size (7).
        deviceInfoUuids = new ArrayList<>();
        deviceInfoUuids.add("00002A23-0000-1000-8000-00805F9B34FB");
        deviceInfoUuids.add("00002A24-0000-1000-8000-00805F9B34FB");
        deviceInfoUuids.add("00002A25-0000-1000-8000-00805F9B34FB");
        deviceInfoUuids.add("00002A26-0000-1000-8000-00805F9B34FB");
        deviceInfoUuids.add("00002A28-0000-1000-8000-00805F9B34FB");
        deviceInfoUuids.add("00002A27-0000-1000-8000-00805F9B34FB");
        deviceInfoUuids.add("00002A29-0000-1000-8000-00805F9B34FB");

        deviceInfoIndex = 0;

        deviceInfo = new DeviceInfo();
        // The protocol instance has to exist before connect, because packets and replies are
        // encoded and decoded with it.
        protocol = ICBleProtocol.create(ICBleProtocol.ICBleProtocolVer.ICBleProtocolVerWeightGeneral);

        connect();
    }

    /**
     * Stops the handshake watchdog first, so that a pending tick cannot call disconnect on a
     * worker that is already unregistered, then runs the base unregistration.
     */
    @Override
    public void unregister() {
        if(timer != null) {
            timer.stop();
            timer = null;
        }
        super.unregister();
    }

    /**
     * Wraps encoded chunks in a PendingData with eventId 0 and queues them. Every outgoing command
     * in this class goes through here.
     */
    private void sendData(List<byte[]> datas) {
        PendingData data = new PendingData();
        data.eventId = 0;
        data.data = datas;
        enqueueWrite(data);
    }

    /**
     * Write-with-response mode: the entry is appended, but writing starts only when the queue was
     * empty and nothing is in flight. Otherwise writeNext picks it up after the current chunks are
     * acknowledged. Write-without-response mode: all chunks are sent at once. A null entry or one
     * with no chunks is logged and ignored.
     */
    private void enqueueWrite(PendingData data) {
        if (data == null || data.data.size() == 0) {
            SdkLogger.logWarn(tag(), "write data is empty");
            return;
        }

        // The size is taken before the add, so packetCount == 0 means this entry is now the only
        // one and has to be started here.
        Integer packetCount = writeQueue.size();
        writeQueue.add(data);

        if (useWriteWithResponse && !isWriting && packetCount == 0) {
            writeIndex = 0;
            PendingData _dataObj = writeQueue.get(0);
            List<byte[]> _wDatas = _dataObj.data;

            isWriting = true;
            writeData(_wDatas.get(writeIndex), "0000FFB0-0000-1000-8000-00805F9B34FB", "0000FFB1-0000-1000-8000-00805F9B34FB", ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithResponse);
        }

        else if (!useWriteWithResponse) {
            // Without acknowledgements nothing would drive writeNext, so the entry leaves the
            // queue at once and every chunk is written back to back.
            writeQueue.remove(data);
            List<byte[]> _wDatas = data.data;
            for (byte[] _wData : _wDatas) {
                writeData(_wData, "0000FFB0-0000-1000-8000-00805F9B34FB", "0000FFB1-0000-1000-8000-00805F9B34FB", ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithoutResponse);
            }
        }
    }

    /**
     * Called after every acknowledged write. It advances to the next chunk of the head entry, or
     * drops the finished head and starts chunk 0 of the next entry. Example: queue [A with 2
     * chunks, B with 1]. The acks step through A[1], then remove A and write B[0], then remove B,
     * leaving the queue empty and isWriting false.
     */
    private void writeNext() {
        // A callback that arrives with nothing queued (for example in write-without-response mode)
        // only resets the state.
        if (writeQueue.size() == 0) {
            writeIndex = 0;
            isWriting = false;
            return;
        }

        writeIndex++;
        isWriting = false;
        List<byte[]> _wDatas;

        PendingData _dataObj = writeQueue.get(0);
        _wDatas = _dataObj.data;

        // The head entry is done once the index passes its last chunk. It is removed so that
        // writeQueue.get(0) is the next entry.
        if (writeIndex >= _wDatas.size()) {
            writeIndex = 0;
            writeQueue.remove(0);

            if (writeQueue.size() != 0) {
                _dataObj = writeQueue.get(0);
                _wDatas = _dataObj.data;
            } else {
                _wDatas = null;
            }
        }

        // _wDatas is null only when the finished entry was the last one. isWriting then stays
        // false, so the next enqueueWrite starts writing directly.
        if (_wDatas != null) {
            isWriting = true;
            writeData(_wDatas.get(writeIndex), "0000FFB0-0000-1000-8000-00805F9B34FB", "0000FFB1-0000-1000-8000-00805F9B34FB", ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithResponse);
        }
    }


    /**
     * Wraps a measurement step and its payload and posts them as an extended upload event.
     * Live-weight and final-measurement handling both report through this method.
     */
    private void notifyMeasureStep(ICMeasureStep step, Object data) {
        MeasureStepData model = new MeasureStepData();
        model.step = step;
        model.data = data;
        postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadDataEx, model);

    }

    /**
     * Dispatches each decoded map by its cmd value: 160 is a setting reply, 161 the capability
     * packet, 162 live weight, 163 the final measurement with impedances and 164 a history record.
     * Error and verify-error packets are only logged, and imperfect packets are ignored. An early
     * return inside the loop skips the remaining maps of the same packet.
     */
    private void handlePacketData(ICBleProtocolPacketData packetData, String uuid) {
        if (packetData.status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusError) {
            SdkLogger.logWarn(tag(), "packet data error");
        } else if (packetData.status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusPerfect) {
            // The decoder is always given a non-null context map, even before any capability
            // packet has been seen.
            if (lastPacketData == null) {
                lastPacketData = new HashMap();
            }

            // A single packet can decode to several maps, and each one is handled in order below.
            List<Map<String, Object>> datas = protocol.decodeWithParams(packetData.data, 0, lastPacketData);

            for (Map<String, Object> dict : datas) {
                Integer package_index = (Integer) dict.get("package_index");
                Integer unitPtr = (Integer) dict.get("unit");

                Integer type = (Integer) dict.get("cmd");
                SdkLogger.logInfo( tag(), "decode data:%s", DeviceUtils.listToJson(datas));

                // Runs for every decoded map, whatever its cmd. When the unit reported by the
                // scale differs from the user's unit, the user's unit is overwritten and a type-1
                // upload event carries the raw unit value.
                ICWeightUnit unit = ICWeightUnit.valueOf(unitPtr);
                if (unit != self.userInfo.weightUnit) {
                    self.userInfo.weightUnit = unit;
                    HashMap<String, Integer> unitDict = new HashMap<>();
                    unitDict.put("unit", unitPtr);
                    unitDict.put("type", 1);
                    postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, unitDict);
                }

                // Setting reply. It resolves the event id stored when the matching unit setting
                // was sent. State 1 reports success, and any other state reports failure. A reply
                // whose index has no pending entry is ignored.
                if (type == 160) {
                    isMeasureFinished = false;

                    Integer state = (Integer) dict.get("state");
                    Integer reply_package_index = (Integer) dict.get("reply_package_index");
                    String key = "EVE_ID:" + reply_package_index;
                    // remove both fetches and clears the id, so a duplicate reply for the same
                    // index does not produce a second callback.
                    if (pendingEventIds.containsKey(key)) {
                        int event_id = pendingEventIds.remove(key);
                        if (state == 1) {
                            postSettingCallback(event_id, ICSettingCallBackCode.ICSettingCallBackCodeSuccess);
                        } else {
                            postSettingCallback(event_id, ICSettingCallBackCode.ICSettingCallBackCodeFailed);
                        }
                    }
                } else if (type == 161) {

                    // The Connected event is posted only on the first capability packet of the
                    // session. Later ones only refresh deviceInfo.
                    isMeasureFinished = false;
                    boolean isCall = false;
                    if (!isConnectNotified) {
                        isCall = true;
                    }

                    // This packet becomes the decoder context, so later packets are decoded with
                    // this scale's parameters.
                    lastPacketData = dict;
                    // A capability packet ends the handshake wait, so the watchdog started when
                    // FFB3 notifications were enabled is stopped here.
                    if(timer != null) {
                        timer.stop();
                        timer = null;
                    }

                    // All of these values are unboxed by the comparisons and assignments below, so
                    // the decoder has to supply every key for a cmd 161 map.
                    Integer kg_division = (Integer) dict.get("kg_division");
                    Integer lb_division = (Integer) dict.get("lb_division");

                    Integer supportHr = (Integer) dict.get("supportHr"); // 是否支持HR
                    Integer supportGravity = (Integer) dict.get("supportGravity"); // 是否支持重力
                    Integer supportBalance = (Integer) dict.get("supportBanlance"); // 是否支持平衡
                    Integer supportOTA = (Integer) dict.get("supportOTA"); // 是否支持OTA
                    Integer supportOffline = (Integer) dict.get("supportOffline"); // 是否支持离线测量
                    Integer calc_type = (Integer) dict.get("calc_type");
                    Integer supportUserInfo = (Integer) dict.get("supportUserInfo"); // 是否支持存储用户信息
                    Integer userCount_max = (Integer) dict.get("userCount_max");  //  支持用户数量
                    Integer unit_support_kg = (Integer) dict.get("unit_support_kg"); //  支持的单位 kg
                    Integer unit_support_lb = (Integer) dict.get("unit_support_lb"); //  支持的单位 lb
                    Integer unit_support_st = (Integer) dict.get("unit_support_st"); //  支持的单位 st
                    Integer unit_support_jin = (Integer) dict.get("unit_support_jin"); //  支持的单位 斤
                    Integer pole = (Integer) dict.get("pole");
                    Integer freq_count = (Integer) dict.get("freq_count"); // 频率数
                    Integer fun_open_imp = (Integer) dict.get("fun_open_imp"); // 是否开启阻抗功能
                    Integer fun_open_banlance = (Integer) dict.get("fun_open_banlance"); // 是否开启平衡功能
                    Integer fun_open_hr = (Integer) dict.get("fun_open_hr"); // 是否开启心率功能
                    Integer fun_open_gravity = (Integer) dict.get("fun_open_gravity"); // 是否开启重力功能
                    Integer battery_type = (Integer) dict.get("battery_type"); // 电池类型
                    Integer alg_type = (Integer) dict.get("alg_type"); // 算法类型
                    Integer imp_property = (Integer) dict.get("imp_property"); // imp 类型
                    Integer imp_precision = (Integer) dict.get("imp_precision"); // imp 精度
                    Integer imp_count = (Integer) dict.get("imp_count"); // imp 个数
                    Integer alg_type2 = (Integer) dict.get("alg_type2"); // 算法类型2
                    Integer pole_support = (Integer) dict.get("pole_support"); // 8电极是否支持

                    deviceInfo.kgDivision = kg_division;
                    deviceInfo.lbDivision = lb_division;

                    // Capability flags arrive as integers. Any value above 0 counts as true.
                    deviceInfo.supportHr = supportHr > 0;
                    deviceInfo.supportBalance = supportBalance > 0;
                    deviceInfo.supportGravity = supportGravity > 0;
                    deviceInfo.supportOTA = supportOTA > 0;
                    deviceInfo.supportOffline = supportOffline > 0;
                    deviceInfo.calcType = calc_type;
                    deviceInfo.supportUserInfo = supportUserInfo > 0;
                    deviceInfo.userCountMax = userCount_max;
                    deviceInfo.unitSupportKg = unit_support_kg > 0;
                    deviceInfo.unitSupportLb = unit_support_lb > 0;
                    deviceInfo.unitSupportSt = unit_support_st > 0;
                    deviceInfo.unitSupportJin = unit_support_jin > 0;
                    // The raw pole value 1 maps to 8 electrodes, and every other value maps to 4.
                    deviceInfo.pole = pole == 1 ? 8 : 4;
                    deviceInfo.freqCount = freq_count;

                    deviceInfo.impCount = imp_count;
                    deviceInfo.impPrecision = imp_precision;
                    deviceInfo.supportPole = pole_support > 0;

                    deviceInfo.funOpenBalance = fun_open_banlance > 0;
                    deviceInfo.funOpenImp = fun_open_imp > 0;
                    deviceInfo.funOpenGravity = fun_open_gravity > 0;
                    deviceInfo.funOpenHr = fun_open_hr > 0;

                    deviceInfo.batteryType = battery_type;
                    // A raw algorithm type of 0 is kept as Unknown. Later measurements then fall
                    // back to the user's configured type.
                    deviceInfo.bfaType = alg_type == 0 ? ICBFAType.ICBFATypeUnknown : DeviceUtils.bfaTypeOf(alg_type);
                    deviceInfo.bfaType2 = alg_type2 == 0 ? ICBFAType.ICBFATypeUnknown : DeviceUtils.bfaTypeOf(alg_type2);

                    deviceInfo.impProperty = imp_property;
                    // The reply acknowledges this package_index before the Connected event is
                    // posted.
                    sendReply(package_index, true);
                    // The user list is pushed only to scales that report user-info support.
                    // Connected is posted after the push has been queued.
                    if (isCall) {
                        if (deviceInfo.supportUserInfo) {
                            sendUserInfos();
                        }
                        isConnectNotified = true;
                        postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeConnected, null);
                        if (!skipDeviceInfo) {
                            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadDeviceInfo, deviceInfo.clone());
                        }
                    }
                } else if (type == 162) {
                    if (lastPacketData == null) {
                        lastPacketData = new HashMap();
                    }

                    // Each live-weight packet clears lastMeasureIndex, so the following final
                    // measurement is never rejected as a repeat.
                    lastMeasureIndex = -1;
                    // After a finished measurement, the next live weight starts from a new
                    // BodyFatData, so values from the previous result are not carried over.
                    if (isMeasureFinished) {
                        measureData = null;
                    }
                    isMeasureFinished = false;
                    Integer precision_kg = (Integer) dict.get("precision_kg");
                    Integer precision_lb = (Integer) dict.get("precision_lb");
                    Integer weight_g = (Integer) dict.get("weight_g");
                    Double weight_kg = (Double) dict.get("weight_kg");
                    Double weight_lb = (Double) dict.get("weight_lb");
                    Double weight_st_lb = (Double) dict.get("weight_st_lb");
                    Integer weight_st = (Integer) dict.get("weight_st");
                    Integer state = (Integer) dict.get("state");
                    Integer hr = (Integer) dict.get("hr");

                    boolean call = false;

                    // For a new measurement the body-fat type comes from the scale's capability
                    // when it is known, and from the user's setting when it is Unknown.
                    if (measureData == null) {
                        measureData = new BodyFatData();
                        if (deviceInfo.bfaType == ICBFAType.ICBFATypeUnknown) {
                            measureData.bfaType = userInfo.bfaType;
                        } else {
                            measureData.bfaType = deviceInfo.bfaType;
                        }
                    }

                    // bmi, sex and deviceType hold the previous packet's weight_kg, state and hr
                    // (set below). call is true only when one of the three has changed, so
                    // identical repeats are not reposted. Example: 70.00 then 70.00 with the same
                    // state and hr gives call false.
                    if (Math.abs(weight_kg.doubleValue() - measureData.bmi) > 1e-4f) {
                        call = true;
                    } else {
                        if (state != measureData.sex) {
                            call = true;
                        } else {
                            if (hr != measureData.deviceType) {
                                call = true;
                            }
                        }
                    }

                    // ready mirrors whether the scale reported heart-rate support.
                    measureData.ready = deviceInfo.supportHr;

                    measureData.sex = state;
                    measureData.deviceType = hr;

                    // Only when something changed are the raw weight fields, the scale's divisions
                    // and the timestamp copied into measureData.
                    if (call) {
                        measureData.maxHeight = deviceInfo.kgDivision;
                        measureData.bodyType = deviceInfo.lbDivision;
                        measureData.version = deviceInfo.pole;
                        measureData.minAge = precision_kg;
                        measureData.minHeight = precision_lb;
                        measureData.maxAge = precision_lb;
                        measureData.impedance = weight_g;
                        measureData.bmi = weight_kg;
                        measureData.leanMass = weight_lb;
                        measureData.resolution = weight_st;
                        measureData.waist = weight_st_lb;
                        measureData.deviceTime = System.currentTimeMillis() / 1000;
                        measureData.valid = false;
                        measureData.impProperty = deviceInfo.impProperty;
                        measureData.level = deviceInfo.freqCount;
                        measureData.sex = state;

                        // State 1 is posted as weight data on every change. Other states are
                        // posted once each: 2 and 3 as an ADC start, 4 as a heart-rate start.
                        // lastWeightState only changes on non-1 states, so for the sequence 2, 1,
                        // 2 the second 2 returns early.
                        if (state != 1) {
                            // This return leaves handlePacketData, so any later maps of the same
                            // packet are not handled.
                            if (lastWeightState == state) {
                                return;
                            }
                            lastWeightState = state;
                            measureData.valid = true;

                            // Other non-1 states still update lastWeightState and valid, but no
                            // step is posted for them.
                            if (state == 2) {
                                notifyMeasureStep(ICConstant.ICMeasureStep.ICMeasureStepAdcStart, measureData.clone());
                            } else if (state == 3) {
                                notifyMeasureStep(ICConstant.ICMeasureStep.ICMeasureStepAdcStart, measureData.clone());
                            } else if (state == 4) {
                                notifyMeasureStep(ICConstant.ICMeasureStep.ICMeasureStepHrStart, measureData.clone());
                            }
                        } else {
                            notifyMeasureStep(ICConstant.ICMeasureStep.ICMeasureStepMeasureWeightData, measureData.clone());
                        }
                    }
                } else if (type == 163) {
                    if (lastPacketData == null) {
                        lastPacketData = new HashMap();
                    }

                    Integer precision_kg = (Integer) dict.get("precision_kg");
                    Integer precision_lb = (Integer) dict.get("precision_lb");
                    Integer bfaType = (Integer) dict.get("bfaType");
                    Integer weight_g = (Integer) dict.get("weight_g");
                    Double weight_kg = (Double) dict.get("weight_kg");
                    Double weight_lb = (Double) dict.get("weight_lb");
                    Double weight_st_lb = (Double) dict.get("weight_st_lb");
                    Integer weight_st = (Integer) dict.get("weight_st");
                    Integer hr = (Integer) dict.get("hr");
                    List<Double> imps = (List<Double>) dict.get("imps");

                    // The timestamp is taken when the packet is handled, not from the packet, so
                    // it is the phone's time in Unix seconds.
                    int curTime = (int) (System.currentTimeMillis() / 1000);

                    // A final measurement can arrive without an earlier live weight, in which case
                    // a new object is used and no duplicate check is done. When the current
                    // measurement is valid, a repeat of the same package_index returns early.
                    if (measureData == null) {
                        measureData = new BodyFatData();
                    } else {
                        if (measureData.valid) {
                            if (lastMeasureIndex == package_index) {
                                return;
                            }
                            lastMeasureIndex = package_index;
                        }
                    }

                    // A body-fat type of 0 in the packet falls back to the scale's type, and then
                    // to the user's type. A non-zero value overrides both.
                    if (bfaType == 0) {
                        if (deviceInfo.bfaType == ICBFAType.ICBFATypeUnknown) {
                            measureData.bfaType = self.userInfo.bfaType;
                        } else {
                            measureData.bfaType = deviceInfo.bfaType;
                        }
                    } else {
                        measureData.bfaType = DeviceUtils.bfaTypeOf(bfaType);
                    }
                    measureData.maxHeight = deviceInfo.kgDivision;
                    measureData.bodyType = deviceInfo.lbDivision;
                    measureData.version = deviceInfo.pole;

                    measureData.impProperty = deviceInfo.impProperty;
                    measureData.level = deviceInfo.freqCount;

                    measureData.sex = 0;
                    measureData.deviceType = hr;
                    measureData.minAge = precision_kg;
                    measureData.minHeight = precision_lb;
                    measureData.maxAge = precision_lb;
                    measureData.impedance = weight_g;
                    measureData.bmi = weight_kg;
                    measureData.leanMass = weight_lb;
                    measureData.resolution = weight_st;
                    measureData.waist = weight_st_lb;
                    measureData.valid = true;
                    measureData.deviceTime = curTime;
                    // The raw impedance list is spread over five BodyFatData fields first:
                    // muscleRate, boneMass, proteinRate, bmr and visceralFat hold impedances 1 to
                    // 5 here, not body values. The branches below may replace them with derived
                    // segment values.
                    measureData.score = bodyFatOffset;

                    if (imps.size() > 0) {
                        measureData.muscleRate = imps.get(0);
                    }
                    if (imps.size() > 1) {
                        measureData.boneMass = imps.get(1);
                    }
                    if (imps.size() > 2) {
                        measureData.proteinRate = imps.get(2);
                    }
                    if (imps.size() > 3) {
                        measureData.bmr = imps.get(3);
                    }
                    if (imps.size() > 4) {
                        measureData.visceralFat = imps.get(4);
                    }
                    measureData.impedances = imps;
                    measureData.version = deviceInfo.pole;
                    // Weight, height, sex and age are taken from the current user before the
                    // impedances are settled, and the sex is mapped by ordinal position.
                    int height = self.userInfo.height;
                    float weight = (float) measureData.bmi;
                    BodyFatParam param = new BodyFatParam();
                    param.weight = weight;
                    param.height = height;
                    param.sex = ICBodyFatAlgorithmsSex.valueOf(self.userInfo.sex.ordinal());
                    param.age = self.userInfo.age;

                    // Type value 10 uses six electrode-pair readings, and this branch runs only
                    // when there are exactly six. All six above 10 gives five derived values and
                    // version 8. Otherwise z34 above 10 on a scale with supportPole gives a
                    // four-electrode result with z34 first. In every other case the raw list stays
                    // unchanged.
                    if (measureData.bfaType.getValue() == 10) {
                        if (imps.size() == 6) {
                            double z12 = imps.get(0);
                            double z13 = imps.get(1);
                            double z14 = imps.get(2);
                            double z23 = imps.get(3);
                            double z24 = imps.get(4);
                            double z34 = imps.get(5);
                            if (z12 > 10 && z13 > 10 && z14 > 10 && z23 > 10 && z24 > 10 && z34 > 10) { // 全部都大于10 就显示8电极阻抗
                                // Example with z12=500, z13=600, z14=550, z23=540, z24=520,
                                // z34=480: imp2=(500+550-520)/2=265, imp3=235,
                                // imp4=(480+540-520)/2=250, imp5=230, and
                                // imp1=(600+550+540+520-1000-960)/4=62.5.
                                double imp2 = (z12 + z14 - z24) / 2;
                                double imp3 = (z12 + z24 - z14) / 2;
                                double imp4 = (z34 + z23 - z24) / 2;
                                double imp5 = (z34 + z24 - z23) / 2;

                                double imp1 = (z13 + z14 + z23 + z24 - 2 * z12 - 2 * z34) / 4;
                                measureData.muscleRate = imp1;
                                measureData.boneMass = imp2;
                                measureData.proteinRate = imp3;
                                measureData.bmr = imp4;
                                measureData.visceralFat = imp5;
                                measureData.version = 8;

                                ArrayList<Double> newImps = new ArrayList<>();
                                newImps.add(imp1);
                                newImps.add(imp2);
                                newImps.add(imp3);
                                newImps.add(imp4);
                                newImps.add(imp5);
                                imps = newImps;
                            } else if (z34 > 10 && deviceInfo.supportPole == true) {
                                measureData.muscleRate = z34;
                                measureData.version = 4;

                                ArrayList<Double> newImps = new ArrayList<>();
                                newImps.add(z34);
                                newImps.add(0.0);
                                newImps.add(0.0);
                                newImps.add(0.0);
                                newImps.add(0.0);
                                imps = newImps;
                            }
                        }

                    } else if (measureData.bfaType.getValue() == 17 || deviceInfo.pole != 8) {
                    } else {
                        // This branch reads imps.get(0) through get(5), so it is taken only with at
                        // least six readings. If all six pass it switches the type value to 10 and marks the
                        // data as eight-electrode.
                        if (measureData.bfaType.getValue() == 8 && imps.size() >= 6) {

                            ArrayList<Double> imps2 = new ArrayList<>();
                            double z12 = imps.get(0);
                            double z13 = imps.get(1);
                            double z14 = imps.get(2);
                            double z23 = imps.get(3);
                            double z24 = imps.get(4);
                            double z34 = imps.get(5);
                            // When all six pass, imps2 stays empty, so the list handed on is
                            // empty, while the five fields keep the raw values copied earlier.
                            if (z12 > 10 && z13 > 10 && z14 > 10 && z23 > 10 && z24 > 10 && z34 > 10) {
                                measureData.version = 8;
                                measureData.bfaType = ICBFAType.valueOf(10);
                            } else if (z34 > 10) {
                                measureData.muscleRate = z34;
                                measureData.version = 4;
                                imps2.add(z34);
                            }
                            imps = imps2;
                        } else if (imps.size() > 0 && imps.size() % 6 == 0) {

                            // For other types on an 8-pole scale, the list is read as groups of
                            // six readings. Each group gives five values. Example: 12 readings
                            // give up to 10 values, and the first five fill the fields below.
                            ArrayList<Double> imps2 = new ArrayList<>();
                            for (int segment = 0; segment < imps.size() / 6; segment++) {
                                double z12 = imps.get(segment * 6 + 0);
                                double z13 = imps.get(segment * 6 + 1);
                                double z14 = imps.get(segment * 6 + 2);
                                double z23 = imps.get(segment * 6 + 3);
                                double z24 = imps.get(segment * 6 + 4);
                                double z34 = imps.get(segment * 6 + 5);
                                // A group with every reading above 10 gives the same five derived
                                // values as the type-10 branch.
                                if (z12 > 10 && z13 > 10 && z14 > 10 && z23 > 10 && z24 > 10 && z34 > 10) {
                                    double imp2 = (z12 + z14 - z24) / 2;
                                    double imp3 = (z12 + z24 - z14) / 2;
                                    double imp4 = (z34 + z23 - z24) / 2;
                                    double imp5 = (z34 + z24 - z23) / 2;

                                    double imp1 = (z13 + z14 + z23 + z24 - 2 * z12 - 2 * z34) / 4;

                                    imps2.add(imp1);
                                    imps2.add(imp2);
                                    imps2.add(imp3);
                                    imps2.add(imp4);
                                    imps2.add(imp5);
                                } else {
                                    // With supportPole, a failed group gives z34 plus four zeros
                                    // and the loop ends. Without it, the group gives five zeros
                                    // and the loop goes on to the next group.
                                    if (deviceInfo.supportPole == true) {
                                        imps2.add(z34);
                                        imps2.add(0.0);
                                        imps2.add(0.0);
                                        imps2.add(0.0);
                                        imps2.add(0.0);
                                        break;
                                    } else {
                                        imps2.add(0.0);
                                        imps2.add(0.0);
                                        imps2.add(0.0);
                                        imps2.add(0.0);
                                        imps2.add(0.0);
                                    }
                                }
                            }
                            // imps2 always holds at least five values here, because the list size
                            // is a positive multiple of six and every group adds five or breaks
                            // after adding five.
                            imps = imps2;

                            measureData.muscleRate = imps.get(0);
                            measureData.boneMass = imps.get(1);
                            measureData.proteinRate = imps.get(2);
                            measureData.bmr = imps.get(3);
                            measureData.visceralFat = imps.get(4);
                            measureData.impedances = imps;
                        }
                    }

                    // Whatever list the branches produced, it is stored and passed to the
                    // algorithm together with the five impedance fields.
                    measureData.impedances = imps;
                    param.imp1 = measureData.muscleRate;
                    param.imp2 = measureData.boneMass;
                    param.imp3 = measureData.proteinRate;
                    param.imp4 = measureData.bmr;
                    param.imp5 = measureData.visceralFat;
                    param.impedances = imps;
                    // The algorithm type is looked up by the numeric body-fat type, so a switch to
                    // type 10 above also changes the algorithm used.
                    param.type = ICBodyFatAlgorithmsType.valueOf(measureData.bfaType.getValue());
                    measureData.impedances = imps;

                    // The algorithm's results overwrite weightKg, sex and height with the values
                    // it reports, alongside the segment values and rates.
                    BodyFatResult result = ICBodyFatAlgorithms.calculate(param);

                    measureData.leftLeg = result.leftLeg;
                    measureData.rightLeg = result.rightLeg;
                    measureData.leftArm = result.leftArm;
                    measureData.rightArm = result.rightArm;
                    measureData.trunk = result.trunk;
                    measureData.segmentCount = result.segmentCount;

                    measureData.leftLegImp = result.leftLegImp;
                    measureData.rightLegImp = result.rightLegImp;
                    measureData.leftArmImp = result.leftArmImp;
                    measureData.rightArmImp = result.rightArmImp;
                    measureData.trunkImp = result.trunkImp;

                    measureData.weightKg = result.bodyWeight;
                    measureData.sex = result.sex;
                    measureData.height = result.height;

                    measureData.fatRate = result.fatMassRate;
                    measureData.waterRate = result.waterRate;

                    // The extended detail block is filled only for eight-electrode results
                    // (version 8). Four-electrode results keep only the base fields.
                    if (measureData.version == 8) {
                        measureData.detail = new BodyFatExtraData();
                        measureData.detail.boneMass = result.boneMass;
                        measureData.detail.proteinRate = result.proteinRate;
                        measureData.detail.visceralFat = result.visceralFat;
                        measureData.detail.bmi = result.bmi;
                        measureData.detail.muscleRate = result.muscleRate;

                        measureData.detail.bodyScore = result.bodyScore;
                        measureData.detail.bodyAge = result.bodyAge;
                        measureData.detail.bodyType = result.bodyType;

                        measureData.detail.idealWeight = result.idealWeight;
                        measureData.detail.impedance = result.impedance;
                        measureData.detail.subcutaneousFat = result.subcutaneousFat;

                        measureData.detail.visceralLevel = result.visceralLevel;
                        measureData.detail.skeletalMuscle = result.skeletalMuscle;
                        measureData.detail.bodyWater = result.bodyWater;

                        measureData.detail.leanMass = result.leanMass;
                        measureData.detail.fatMass = result.fatMass;
                        measureData.detail.sex = result.sexValue;

                        measureData.detail.upperLimb = result.upperLimb;
                        measureData.detail.lowerLimb = result.lowerLimb;
                        measureData.detail.muscleMass = result.muscleMass;
                    }

                    // The reply is queued before the result is posted. isMeasureFinished is then
                    // set, so the next live weight starts a new measurement.
                    sendReply(package_index, true);
                    notifyMeasureStep(ICConstant.ICMeasureStep.ICMeasureStepMeasureOver, measureData.clone());
                    isMeasureFinished = true;
                } else if (type == 164) {

                    if (lastPacketData == null) {
                        lastPacketData = new HashMap();
                    }

                    Integer time = (Integer) dict.get("time");
                    Integer precision_kg = (Integer) dict.get("precision_kg");
                    Integer precision_lb = (Integer) dict.get("precision_lb");
                    Integer weight_g = (Integer) dict.get("weight_g");
                    Double weight_kg = (Double) dict.get("weight_kg");
                    Double weight_lb = (Double) dict.get("weight_lb");
                    Double weight_st_lb = (Double) dict.get("weight_st_lb");
                    Integer weight_st = (Integer) dict.get("weight_st");
                    Integer bfaType = (Integer) dict.get("bfaType");
                    Integer hr = (Integer) dict.get("hr");
                    List<Double> imps = (List<Double>) dict.get("imps");

                    // History records are deduplicated by their time field only, so two different
                    // records with the same time are reduced to the first one.
                    if (lastHistoryTime == time) {
                        return;
                    }
                    lastHistoryTime = time;

                    // Same body-fat type fallback and impedance reshaping as the final
                    // measurement, but applied to a new HistoryRecord with impedance1 to 5 fields,
                    // and no algorithm run.
                    HistoryRecord data = new HistoryRecord();

                    if (bfaType == 0) {
                        if (deviceInfo.bfaType == ICBFAType.ICBFATypeUnknown) {
                            data.bfaType = self.userInfo.bfaType;
                        } else {
                            data.bfaType = deviceInfo.bfaType;
                        }
                    } else {
                        data.bfaType = DeviceUtils.bfaTypeOf(bfaType);
                    }
                    data.kgScaleDivision = deviceInfo.kgDivision;
                    data.lbScaleDivision = deviceInfo.lbDivision;
                    data.pole = deviceInfo.pole;
                    data.impProperty = deviceInfo.impProperty;
                    data.freqCount = deviceInfo.freqCount;

                    data.heartRate = hr;
                    data.precisionKg = precision_kg;
                    data.precisionLb = precision_lb;
                    data.precisionLb2 = precision_lb;
                    data.weightG = weight_g;
                    data.weightKg = weight_kg;
                    data.weightLb = weight_lb;
                    data.weightSt = weight_st;
                    data.weightStLb = weight_st_lb;
                    data.time = time;

                    // Raw values go into impedance1 to 5 first. The type-specific branches below
                    // may replace them with derived segment values.
                    if (imps.size() > 0) {
                        data.impedance1 = imps.get(0);
                    }
                    if (imps.size() > 1) {
                        data.impedance2 = imps.get(1);
                    }
                    if (imps.size() > 2) {
                        data.impedance3 = imps.get(2);
                    }
                    if (imps.size() > 3) {
                        data.impedance4 = imps.get(3);
                    }
                    if (imps.size() > 4) {
                        data.impedance5 = imps.get(4);
                    }
                    data.impedances = imps;

                    // Exactly six readings of type 10 are checked as in the live path. Example:
                    // the six readings 500, 600, 550, 540, 520, 480 give impedance1=62.5 and
                    // impedance2=265, and the pole becomes 8.
                    if (data.bfaType.getValue() == 10) {
                        if (imps.size() == 6) {
                            double z12 = imps.get(0);
                            double z13 = imps.get(1);
                            double z14 = imps.get(2);
                            double z23 = imps.get(3);
                            double z24 = imps.get(4);
                            double z34 = imps.get(5);
                            if (z12 > 10 && z13 > 10 && z14 > 10 && z23 > 10 && z24 > 10 && z34 > 10) {

                                double imp2 = (z12 + z14 - z24) / 2;
                                double imp3 = (z12 + z24 - z14) / 2;
                                double imp4 = (z34 + z23 - z24) / 2;
                                double imp5 = (z34 + z24 - z23) / 2;

                                double imp1 = (z13 + z14 + z23 + z24 - 2 * z12 - 2 * z34) / 4;
                                data.impedance1 = imp1;
                                data.impedance2 = imp2;
                                data.impedance3 = imp3;
                                data.impedance4 = imp4;
                                data.impedance5 = imp5;
                                data.pole = 8;

                                ArrayList<Double> newImps = new ArrayList<>();
                                newImps.add(imp1);
                                newImps.add(imp2);
                                newImps.add(imp3);
                                newImps.add(imp4);
                                newImps.add(imp5);
                                imps = newImps;
                            } else if (z34 > 10 && deviceInfo.supportPole == true) {
                                data.impedance1 = z34;
                                data.pole = 4;

                                ArrayList<Double> newImps = new ArrayList<>();
                                newImps.add(z34);
                                newImps.add(0.0);
                                newImps.add(0.0);
                                newImps.add(0.0);
                                newImps.add(0.0);
                                imps = newImps;
                            }
                        }

                    } else if (data.bfaType.getValue() == 17 || deviceInfo.pole != 8) {
                    } else {
                        // For type 8 with at least six readings, passing all six marks the record
                        // as 8-pole type 10 and leaves an empty list. Otherwise z34 above 10 keeps
                        // only that reading.
                        if (data.bfaType.getValue() == 8 && imps.size() >= 6) {

                            ArrayList<Double> imps2 = new ArrayList<>();
                            double z12 = imps.get(0);
                            double z13 = imps.get(1);
                            double z14 = imps.get(2);
                            double z23 = imps.get(3);
                            double z24 = imps.get(4);
                            double z34 = imps.get(5);
                            if (z12 > 10 && z13 > 10 && z14 > 10 && z23 > 10 && z24 > 10 && z34 > 10) {
                                data.pole = 8;
                                data.bfaType = ICBFAType.valueOf(10);
                            } else if (z34 > 10) {
                                data.impedance1 = z34;
                                data.pole = 4;
                                imps2.add(z34);
                            }
                            // When neither condition holds, imps2 is empty and replaces the list,
                            // while impedance1 to 5 keep the raw values.
                            imps = imps2;
                        } else if (imps.size() > 0 && imps.size() % 6 == 0) {

                            ArrayList<Double> imps2 = new ArrayList<>();

                            // The group loop matches the live path: five derived values per
                            // passing group. On a failed group, supportPole gives z34 and four
                            // zeros and stops, and without supportPole the group gives five zeros.
                            for (int segment = 0; segment < imps.size() / 6; segment++) {
                                double z12 = imps.get(segment * 6 + 0);
                                double z13 = imps.get(segment * 6 + 1);
                                double z14 = imps.get(segment * 6 + 2);
                                double z23 = imps.get(segment * 6 + 3);
                                double z24 = imps.get(segment * 6 + 4);
                                double z34 = imps.get(segment * 6 + 5);
                                if (z12 > 10 && z13 > 10 && z14 > 10 && z23 > 10 && z24 > 10 && z34 > 10) {
                                    double imp2 = (z12 + z14 - z24) / 2;
                                    double imp3 = (z12 + z24 - z14) / 2;
                                    double imp4 = (z34 + z23 - z24) / 2;
                                    double imp5 = (z34 + z24 - z23) / 2;

                                    double imp1 = (z13 + z14 + z23 + z24 - 2 * z12 - 2 * z34) / 4;

                                    imps2.add(imp1);
                                    imps2.add(imp2);
                                    imps2.add(imp3);
                                    imps2.add(imp4);
                                    imps2.add(imp5);
                                } else {
                                    if (deviceInfo.supportPole == true) {
                                        imps2.add(z34);
                                        imps2.add(0.0);
                                        imps2.add(0.0);
                                        imps2.add(0.0);
                                        imps2.add(0.0);
                                        break;
                                    } else {
                                        imps2.add(0.0);
                                        imps2.add(0.0);
                                        imps2.add(0.0);
                                        imps2.add(0.0);
                                        imps2.add(0.0);
                                    }
                                }
                            }
                            imps = imps2;

                            data.impedance1 = imps.get(0);
                            data.impedance2 = imps.get(1);
                            data.impedance3 = imps.get(2);
                            data.impedance4 = imps.get(3);
                            data.impedance5 = imps.get(4);
                            data.impedances = imps;
                        }
                    }
                    data.impedances = imps;

                    // The scale gets a reply for every new history record. A repeated time returns
                    // earlier without a reply.
                    sendReply(package_index, true);
                    postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadHistoryData, data.clone());
                }
            }

            // Only a packet that decoded to no maps at all is logged, with its raw bytes in hex.
            if (datas.size() == 0) {
                SdkLogger.logWarn(tag(), "decode failed:%s", DeviceUtils.bytesToHex(packetData.data));
            }
        } else if (packetData.status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusImperfect) {
        } else if (packetData.status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusVerifyError) {
            SdkLogger.logWarn(tag(), "verify data error");
        }
    }

    /**
     * Acknowledges a received package_index with a fresh package index of its own and the user's
     * current unit. Note the encoding: success is sent as state 0, while incoming setting replies
     * treat state 1 as success.
     */
    private void sendReply(int package_index, boolean isSuccess) {
        HashMap<String, Object> dict = new HashMap<>();
        dict.put("reply_package_index", package_index);
        dict.put("state", isSuccess == true ? 0 : 1);
        dict.put("package_index", packageIndex);
        dict.put("unit", self.userInfo.weightUnit.getValue());
        // The index wraps after 255. Example: 255 increments to 256, which is reset to 0, so every
        // sent index fits 0 to 255.
        packageIndex++;

        if (packageIndex > 0xff) {
            packageIndex = 0;
        }
        // Encoding with command 0xB0 can give several chunks. Nothing is queued when the encoder
        // returns null or an empty list.
        List<byte[]> datas = protocol.encodeData(dict, 0xB0);
        if (datas != null && datas.size() > 0) {
            sendData(datas);
        }
    }

    /**
     * Sends the unit together with the time, the time-zone offset and the current user's profile
     * and feature switches. Returns the package index used, so a caller can match the scale's
     * command 160 reply.
     */
    private int sendUnitSetting(ICWeightUnit weightUnit) {
        int time = (int) (System.currentTimeMillis() / 1000);
        // getRawOffset gives the zone's standard offset from UTC in milliseconds, without
        // daylight-saving time.
        int utc_offset = TimeZone.getDefault().getRawOffset();

        HashMap<String, Object> dict = new HashMap<>();

        // The index is read before the increment, so the returned value is the one the scale will
        // quote back as reply_package_index.
        int package_index = packageIndex;
        dict.put("package_index", package_index);
        dict.put("unit", weightUnit.getValue());
        packageIndex++;

        if (packageIndex > 0xff) {
            packageIndex = 0;
        }

        dict.put("time", time);
        dict.put("utc_offset", utc_offset);

        dict.put("user_index", self.userInfo.userIndex);
        dict.put("height", self.userInfo.height);
        dict.put("weight", self.userInfo.weight);
        // Sex is sent as 1 when the enum ordinal is 1, and as 0 for every other value.
        dict.put("sex", self.userInfo.sex.ordinal() == 1 ? 1 : 0);
        dict.put("age", self.userInfo.age);
        dict.put("target_weight", self.userInfo.weight);

        dict.put("fun_open_imp", self.userInfo.funOpenImp ? 1 : 0);
        dict.put("fun_open_banlance", self.userInfo.funOpenBalance ? 1 : 0);
        dict.put("fun_open_hr", self.userInfo.funOpenHr ? 1 : 0);
        dict.put("fun_open_gravity", self.userInfo.funOpenGravity ? 1 : 0);

        List<byte[]> datas = protocol.encodeData(dict, 0xB1);
        if (datas != null && datas.size() > 0) {
            sendData(datas);
        }

        // The value is returned even when the encoder produced nothing to send.
        return package_index;
    }

    /**
     * Sends every user profile in one command 0xB2 frame, with the current package index and the
     * user's unit. The index advances even though no reply to this frame is tracked.
     */
    private void sendUserInfos() {
        // The raw cast turns the inherited list into a list of UserInfo without a check. A list
        // with another element type would fail inside the loop.
        List<UserInfo> userInfos = (List<UserInfo>) (List) userInfoList;
        ArrayList<HashMap<String, Object>> users = new ArrayList<>();

        for (UserInfo o : (List<UserInfo>) (List) userInfos) {
            HashMap<String, Object> dict = new HashMap<>();
            dict.put("user_index", o.userIndex);
            dict.put("height", o.height);
            dict.put("weight", o.weight);
            dict.put("target_weight", o.weight);
            dict.put("sex", o.sex.ordinal() == 1 ? 1 : 0);
            dict.put("age", o.age);
            users.add(dict);
        }

        HashMap<String, Object> dict = new HashMap<>();
        dict.put("users", users);
        dict.put("package_index", packageIndex);
        dict.put("unit", self.userInfo.weightUnit.getValue());
        packageIndex++;

        if (packageIndex > 0xff) {
            packageIndex = 0;
        }

        List<byte[]> datas = protocol.encodeData(dict, 0xb2);
        if (datas != null && datas.size() > 0) {
            sendData(datas);
        }
    }

    /**
     * Any change of the Bluetooth adapter state ends this worker, whatever the new state is.
     */
    @Override
    public void onBleStateChanged(ICConstant.ICBleState state) {
        completeWorker();
    }

    /**
     * A connection continues the handshake with service discovery. Any other state clears the
     * finished flag, ends the worker and posts Disconnected.
     */
    @Override
    public void onConnectionChanged(ICConstant.ICDeviceConnectState state, Exception error) {
        if (state == ICDeviceConnectState.ICDeviceConnectStateConnected) {
            discoverServices();
        } else {
            isMeasureFinished = false;
            completeWorker();
            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeDisConnected, null);
        }
    }

    /**
     * A discovery error disconnects. When the Device Information service is present, its reads
     * come first and deviceInfo is posted after the handshake. Otherwise the chain goes straight
     * to FFB0.
     */
    @Override
    public void onServicesDiscovered(List<String> services, Exception error) {
        if (error != null) {
            disconnect();
            return;
        }
        if (services.contains("0000180A-0000-1000-8000-00805F9B34FB")) {
            skipDeviceInfo = false;
            discoverCharacteristics("0000180A-0000-1000-8000-00805F9B34FB");
        } else {
            discoverCharacteristics("0000FFB0-0000-1000-8000-00805F9B34FB");
        }
    }

    /**
     * For the Device Information service, this starts the read loop with the first UUID, and
     * onDataRead continues it. For FFB0, it chooses the write mode and enables notifications on
     * FFB3. Any error disconnects.
     */
    @Override
    public void onCharacteristicsDiscovered(String service, List<BleCharacteristic> characteristics, Exception error) {
        if (error != null) {
            disconnect();
            return;
        }

        // The index is incremented after the read call, so onDataRead sees how many reads have
        // been issued.
        if (service.equalsIgnoreCase("0000180A-0000-1000-8000-00805F9B34FB")) {
            readValue("0000180A-0000-1000-8000-00805F9B34FB", deviceInfoUuids.get(deviceInfoIndex));
            deviceInfoIndex++;
        } else if (service.equalsIgnoreCase("0000FFB0-0000-1000-8000-00805F9B34FB")) {
            // Only FFB1 is checked. If it advertises write-without-response, that mode is used for
            // all outgoing frames.
            for (BleCharacteristic model : characteristics) {
                if (model.uuid.equalsIgnoreCase("0000FFB1-0000-1000-8000-00805F9B34FB")) {
                    if ((model.property & ICBleUBaseModel.ICBleCharacteristicProperty.ICBleCharacteristicPropertyWriteWithoutResponse.getValue()) != 0) {
                        useWriteWithResponse = false;
                        break;
                    }
                }
            }
            // FFB3 is enabled first. Its notify callback then enables FFB2, so the two
            // subscriptions never overlap.
            setNotify(true, "0000FFB0-0000-1000-8000-00805F9B34FB", "0000FFB3-0000-1000-8000-00805F9B34FB");
        }
    }

    /**
     * Device Information reads store their value and issue the next read, until all seven are done
     * and the FFB0 service is discovered. Values from FFB0 are parsed as protocol packets.
     */
    @Override
    public void onDataRead(byte[] data, String service, BleCharacteristic characteristic, Exception error) {
        if (service.equalsIgnoreCase("0000180A-0000-1000-8000-00805F9B34FB")) {
            if (characteristic.uuid.equalsIgnoreCase("00002A23-0000-1000-8000-00805F9B34FB")) {
                // The system ID bytes are turned into a hex string, spaces are removed, and the
                // result is formatted.
                deviceInfo.systemId = DeviceUtils.formatMac(DeviceUtils.bytesToHex(data).replace(" ", ""));
            } else if (characteristic.uuid.equalsIgnoreCase("00002A24-0000-1000-8000-00805F9B34FB")) {
                deviceInfo.modelNumber = new String(data);
            } else if (characteristic.uuid.equalsIgnoreCase("00002A25-0000-1000-8000-00805F9B34FB")) {
                // Only the serial number has an empty-data guard, and it stores an empty string in
                // that case.
                if (data == null || data.length == 0) {
                    deviceInfo.serialNumber = "";
                } else {
                    deviceInfo.serialNumber = new String(data);
                }
            } else if (characteristic.uuid.equalsIgnoreCase("00002A28-0000-1000-8000-00805F9B34FB")) {
                deviceInfo.softwareRevision = new String(data);
            } else if (characteristic.uuid.equalsIgnoreCase("00002A27-0000-1000-8000-00805F9B34FB")) {
                deviceInfo.hardwareRevision = new String(data);
            } else if (characteristic.uuid.equalsIgnoreCase("00002A29-0000-1000-8000-00805F9B34FB")) {
                deviceInfo.manufacturerName = new String(data);
            }
            // Reaching the list size means every read has completed, so the chain moves on to the
            // scale's own service.
            if (deviceInfoIndex >= deviceInfoUuids.size()) {
                discoverCharacteristics("0000FFB0-0000-1000-8000-00805F9B34FB");
            } else {
                readValue("0000180A-0000-1000-8000-00805F9B34FB", deviceInfoUuids.get(deviceInfoIndex));
                deviceInfoIndex++;
            }
        } else if (service.equalsIgnoreCase("0000FFB0-0000-1000-8000-00805F9B34FB")) {

            // The parser collects raw fragments. handlePacketData acts only on packets with the
            // Perfect status.
            ICBleProtocolPacketData packetData = protocol.parsePacket(data);
            handlePacketData(packetData, characteristic.uuid);
        }
    }

    /**
     * Every user-profile change sends a unit setting right away, even before isReady is set, and
     * no event id is registered for it.
     */
    @Override
    public void onUserInfoUpdated(UserInfo userInfo, UserInfo oldUserInfo) {
        super.onUserInfoUpdated(userInfo, oldUserInfo);
        sendUnitSetting(userInfo.weightUnit);
    }

    /**
     * User-list changes are pushed to the scale only after notifications on FFB3 are ready.
     */
    @Override
    public void onUserInfoListUpdated(List<UserInfo> userInfoList) {
        if (!isReady) {
            return;
        }
        sendUserInfos();
    }

    /**
     * Settings are rejected until the worker is ready, and broadcast-only devices report the
     * function as unsupported. Only the scale-unit setting is handled. It stores the unit, sends
     * it, and keeps the event id until the reply arrives.
     */
    @Override
    public void onSettingEvent(Integer eventId, ICSettingPublishEvent.ICSettingPublishCode type, Object model) {
        if (!isReady) {
            self.postSettingCallback(eventId, ICSettingCallBackCode.ICSettingCallBackCodeFailed);
            return;
        }
        // Broadcast devices have no connection to write to, so the request gets an immediate
        // unsupported callback.
        if (self.scanInfo.communicationType == ICDeviceCommunicationType.ICDeviceCommunicationTypeBroadcast) {
            self.postSettingCallback(eventId, ICSettingCallBackCode.ICSettingCallBackCodeFunctionIsNotSupport);
            return;
        }

        if (type == ICSettingPublishEvent.ICSettingPublishCode.ICSettingPublishCodeSetScaleUnit) {
            ICWeightUnit unitPtr = (ICWeightUnit) model;

            self.userInfo.weightUnit = unitPtr;
            int package_index = sendUnitSetting((ICWeightUnit) unitPtr);
            // The key uses the package index returned by sendUnitSetting, which is the one the
            // scale quotes in its command 160 reply.
            String key = "EVE_ID:" + package_index;
            pendingEventIds.put(key, eventId);
        }

    }

    /**
     * Continues the handshake. Once FFB3 notify is on, the worker is marked ready, the watchdog is
     * started and FFB2 notify is requested. Once FFB2 notify is on, the first unit setting is
     * sent.
     */
    @Override
    public void onNotifyChanged(String service, BleCharacteristic characteristic, Exception error) {
        if (service.equalsIgnoreCase("0000FFB0-0000-1000-8000-00805F9B34FB")) {
            if (characteristic.uuid.equalsIgnoreCase("0000FFB3-0000-1000-8000-00805F9B34FB")) {
                // The watchdog is created with an interval of 3000. Its tick stops the timer and
                // disconnects, so a scale that never sends command 161 does not keep the
                // connection open.
                timer = PeriodicTimer.create(3000, new PeriodicTimer.TimerCallback() {
                    @Override
                    public void onTick() {
                        if(timer != null) {
                            timer.stop();
                            timer = null;
                        }
                        disconnect();
                    }
                });
                // isReady is set before FFB2 is subscribed, so settings and user-list updates are
                // accepted from this point on.
                isReady = true;
                // Blocks the calling thread for 160 milliseconds before the second subscription.
                // An interrupt is printed and does not stop the handshake.
                try {
                    Thread.sleep(160);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                setNotify(true, "0000FFB0-0000-1000-8000-00805F9B34FB", "0000FFB2-0000-1000-8000-00805F9B34FB");
            } else if (characteristic.uuid.equalsIgnoreCase("0000FFB2-0000-1000-8000-00805F9B34FB")) {
                // Waits 60 milliseconds after FFB2 notify is enabled before the first outgoing
                // frame.
                try {
                    Thread.sleep(60);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The scale answers this setting (and then sends command 161), which stops the
                // watchdog and completes the connection.
                sendUnitSetting(self.userInfo.weightUnit);
            }
        }
    }

    /**
     * Every write acknowledgement advances the outgoing queue. Errors are not checked, so a failed
     * write still moves on to the next chunk.
     */
    @Override
    public void onDataWritten(String service, BleCharacteristic characteristic, Exception error) {
        writeNext();
    }

    /**
     * Broadcast devices only stop scanning and end the worker. Connected devices first turn off
     * both notifications and then use the base disconnect.
     */
    @Override
    public void forceDisconnect() {

        if (scanInfo.communicationType == ICDeviceCommunicationType.ICDeviceCommunicationTypeBroadcast) {
            disconnecting = true;
            stopScan();
            completeWorker();
        } else {
            // Notifications are turned off only while connected, and FFB2 is disabled before FFB3,
            // the reverse of the order in which they were enabled.
            if (connectState == ICDeviceConnectState.ICDeviceConnectStateConnected) {
                setNotify(false, "0000FFB0-0000-1000-8000-00805F9B34FB", "0000FFB2-0000-1000-8000-00805F9B34FB");
                setNotify(false, "0000FFB0-0000-1000-8000-00805F9B34FB", "0000FFB3-0000-1000-8000-00805F9B34FB");
            }
            super.forceDisconnect();
        }

    }

}
