/*
 * Drives a Bluetooth body-composition scale using the ICBleProtocol ScaleA4 format, either over a
 * connection (service FFB0, writes to FFB1, notifications on FFB2) or in broadcast mode, where
 * readings arrive as scan manufacturer data. Both paths pass raw bytes through
 * protocol.parsePacket into handlePacket. handlePacket decodes records and steps through a
 * measurement sequence: changing weight, stable weight, optional left/right center-of-gravity
 * readings, impedance results run through ICBodyFatAlgorithms, and an optional heart-rate result.
 * Each step is posted as a MeasureStepData event. The fields currentData, lastData, centerData,
 * measuring and finished carry that sequence between packets. Outgoing user-info packets go
 * through a small queue that, on the with-response path, sends one chunk per onDataWritten
 * callback.
 */
package cn.galvilio.icdevicemanager.manager.worker.scale;

import cn.galvilio.icbleprotocol.ICBleProtocol;
import cn.galvilio.icbleprotocol.ICBleProtocolPacketData;
import cn.galvilio.icdevicemanager.manager.worker.base.BaseWorker;
import cn.galvilio.icdevicemanager.model.other.ICConstant;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePWriteDataModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.BleCharacteristic;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.BleDeviceModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUBaseModel;
import cn.galvilio.icdevicemanager.notify.setting.ICSettingPublishEvent;
import cn.galvilio.icdevicemanager.notify.worker.ICWUploadEvent;
import cn.galvilio.icdevicemanager.notify.worker.model.upload.MeasureStepData;

import app.model.measure.BodyFatData;
import app.model.measure.DualWeightData;
import app.model.measure.HistoryRecord;
import app.model.device.UserInfo;
import ble.util.DeviceUtils;
import ble.util.PeriodicTimer;
import ble.util.SdkLogger;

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
 * Callbacks inherited from BaseWorker drive this class: start, BLE state, connection, discovery,
 * data, write and scan events. It reads self.scanInfo and self.userInfo from the base class and
 * reports every result through postWorkerEvent.
 */
public class ScaleA4Worker extends BaseWorker {
    /**
     * Created in onStart for the ScaleA4 version. It parses incoming packets, decodes them into
     * key/value maps and encodes the outgoing user-info packet.
     */
    private ICBleProtocol protocol;
    /**
     * The record being built for the current measurement. It is created by the first weight
     * record, cleared after MeasureOver is posted, and posted only as clones.
     */
    BodyFatData currentData;
    /**
     * Non-null only between a stable weight on a scale reporting supportPh and the final
     * center-of-gravity record. The center handlers ignore records while it is null.
     */
    DualWeightData centerData;
    /**
     * Set to the same object as currentData when a stable weight arrives. The center handlers read
     * the total weight and precision back from it.
     */
    BodyFatData lastData;
    /**
     * Set by the first stable weight record. Cleared by the next state-0 weight record or a
     * disconnect. While it is set, further stable records are ignored.
     */
    boolean measuring;
    /**
     * Set when a measurement ends, either after the ADC result on a scale without heart rate or
     * after the heart-rate result. It blocks further heart-rate records until a state-0 weight
     * record clears it.
     */
    boolean finished;
    /**
     * Copied into currentData.score when the ADC result arrives.
     */
    double lastSample;
    boolean supportsPh;
    /**
     * Refreshed from every weight record. The ADC handler uses it to decide whether a heart-rate
     * stage follows.
     */
    boolean supportsHr;
    /**
     * True selects the paced path in queueAndWrite: one chunk written with response per
     * completion. False, set when FFB1 offers write-without-response, writes every chunk at once.
     */
    boolean writeWithoutResponse;
    /**
     * Index of the next chunk to send within the head item of writeQueue.
     */
    private Integer writeIndex;
    /**
     * Pending items, each a list of encoded chunks. Only the head item is ever being sent.
     */
    private ArrayList<PendingData> writeQueue;
    /**
     * True only while a chunk has been handed to writeData and its completion callback has not yet
     * arrived.
     */
    private boolean writing;
    /**
     * Idle timer restarted by each state-0 weight record. It is stopped by a stable record or a
     * disconnect.
     */
    PeriodicTimer timeoutTimer;
    /**
     * Stopped and cleared on arrival of every live measurement record, in unregister and on
     * disconnect.
     */
    private PeriodicTimer measureTimer;
    /**
     * Resets all per-session state before the transport starts, so a restarted worker keeps no
     * queue, flags or timer from an earlier run. In broadcast mode there is no link to set up, so
     * Connected is posted at once and scanning begins. In connect mode Connected is posted later,
     * from onCharacteristicsDiscovered, after the user info is queued.
     */
    @Override
    public void onStart() {
        timeoutTimer = null;
        measuring = false;
        finished = false;
        lastSample = 0.0;
        supportsPh = false;
        supportsHr = false;
        // Starts true; onCharacteristicsDiscovered may switch it to false before the first write.
        writeWithoutResponse = true;
        writing = false;
        writeQueue = new ArrayList<>();
        writeIndex = 0;
        // Must exist before any scan result or notification arrives, because onScanResult and
        // onDataRead both parse with it.
        protocol = ICBleProtocol.create(ICBleProtocol.ICBleProtocolVer.ICBleProtocolVerScaleA4);
        if (self.scanInfo.communicationType == ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeBroadcast) {
            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeConnected, null);
            startScanDefault();
        } else {
            connect();
        }
    }
    /**
     * Stops and clears measureTimer before the base class cleanup runs.
     */
    @Override
    public void unregister() {
        PeriodicTimer timer = measureTimer;
        if (timer != null) {
            timer.stop();
            measureTimer = null;
        }
        super.unregister();
    }
    /**
     * Wraps a list of encoded chunks as one queue item with eventId 0. All chunks of one item are
     * sent before the next item starts.
     */
    private void queueDatas(List<byte []> datas) {
        PendingData data = new PendingData();
        data.eventId = 0;
        data.data = datas;
        this.queueAndWrite(data);
    }
    /**
     * Adds an item to the queue and, when nothing else is pending, starts sending it. On the paced
     * path only the first chunk is written here, and the rest follow from writeNext as each
     * onDataWritten arrives. On the other path the item is written out completely at once.
     */
    private void queueAndWrite(PendingData data) {
        // Null or empty items are logged and dropped. As a result every queued item has at least
        // one chunk, which writeNext relies on when it reads chunk 0 of the next item.
        if (data == null || data.data.size() == 0) {
            SdkLogger.logWarn(tag(),"write data is empty");
            return;
        }
        // The length is read before the add, so packetCount == 0 means the new item is the only
        // one in the queue.
        Integer packetCount = writeQueue.size();
        writeQueue.add(data);
        // If a write is already in flight or other items are waiting, the new item just stays
        // queued. writeNext reaches it after the earlier ones finish.
        if (writeWithoutResponse && !writing && packetCount == 0) {
            writeIndex = 0;
            PendingData _dataObj = writeQueue.get(0);
            List<byte[]> _wDatas = _dataObj.data;
            writing = true;
            this.writeData(_wDatas.get(writeIndex), "0000FFB0-0000-1000-8000-00805F9B34FB", "0000FFB1-0000-1000-8000-00805F9B34FB", ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithResponse);
        }
        else if ((!writeWithoutResponse)) {
            writeQueue.remove(data);
            for (byte[] _wData : data.data) {
                this.writeData(_wData, "0000FFB0-0000-1000-8000-00805F9B34FB", "0000FFB1-0000-1000-8000-00805F9B34FB", ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithoutResponse);
            }
       }
    }
    /**
     * Advances the write cursor after each completed write and sends the next chunk, moving on to
     * the next item once the current one is used up.
     */
    private void writeNext() {
        // Runs on every onDataWritten, even when nothing is pending, so an empty queue just resets
        // the cursor and the writing flag.
        if (writeQueue.size() == 0) {
            writeIndex = 0;
            writing = false;
            return;
        }
        writeIndex += 1;
        writing = false;
        PendingData _dataObj = writeQueue.get(0);
        List<byte[]> _wDatas = _dataObj.data;
        // Once the cursor passes the last chunk, the head item is removed and the next item starts
        // at chunk 0. Example with items A (2 chunks) and B (1 chunk): A0 is sent by
        // queueAndWrite. The first callback moves to index 1 and sends A1. The next moves to index
        // 2, which is at least 2, so A is removed and B0 is sent. The next moves to index 1, so B
        // is removed, the queue is empty and writing stays false.
        if (writeIndex >= _wDatas.size()) {
            writeIndex = 0;
            writeQueue.remove(0);
            if (writeQueue.size() != 0) {
                _wDatas = writeQueue.get(0).data;
            }
            else {
                _wDatas = null;
            }
        }
        if (_wDatas != null) {
            writing = true;
            this.writeData(_wDatas.get(writeIndex), "0000FFB0-0000-1000-8000-00805F9B34FB", "0000FFB1-0000-1000-8000-00805F9B34FB", ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithResponse);
        }
    }
    /**
     * Splits pounds into whole stones of 14 lb and leftover pounds, returned as [Integer, Double].
     * Example: 150 lb / 14 = 10.71, truncated to 10 st, leaving 150 − 140 = 10.0 lb. The int cast
     * truncates toward zero, so −20 lb gives −1 st and −6.0 lb.
     */
    private List splitStonePounds(double lb) {
        int st = (int)(lb / 14.0);
        double st_lb = lb - st*14;
        ArrayList<Object> ret = new ArrayList<>();
        ret.add(st);
        ret.add(st_lb);
        return ret;

    }
    /**
     * Sends every measurement step to listeners through one event type; the step value tells them
     * how to read data. Callers pass clone() results rather than the live objects, which this
     * worker keeps editing after posting.
     */
    private void notifyMeasure(ICConstant.ICMeasureStep step, Object data) {
        MeasureStepData model = new MeasureStepData();
        model.step = step;
        model.data = data;
        postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadDataEx,model);
    }
    /**
     * Only Perfect packets are decoded. Error and VerifyError are logged, and Imperfect or any
     * other status does nothing here. A decoded packet may hold several records, each a map of
     * field names distinguished by package_type. The casts below expect the decoder's boxed types
     * and would throw ClassCastException or NullPointerException if a key were missing or had
     * another type.
     */
    private void handlePacket(ICBleProtocolPacketData packetData, String tag) {
        ICBleProtocolPacketData.ICBlePacketStatus status = packetData.status;
        if (status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusError) {
            SdkLogger.logWarn(tag(),"packet data error");
        }
        else {
            if (status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusPerfect) {
                List <Map <String, Object>> datas = protocol.decodeData(packetData.data, 0);
                for (Map <String, Object>data_dict : datas) {
                    Integer packetType = (Integer) data_dict.get("package_type");
                    // Logs the whole decoded list once for each record in it.
                    SdkLogger.logInfo(tag(),"decode data:%s",DeviceUtils.listToJson(datas));
                    // weight data
                    if (packetType == 165) {
                        // state 0 and a nonzero state take different branches below. State 0 ends
                        // any running measurement and tracks the live weight. A nonzero state
                        // fixes the weight and starts the measurement sequence.
                        int type  = (Integer)data_dict.get("state");
                        int dianji = (Integer)data_dict.get("dianji");
                        int supportZx = (Integer)data_dict.get("supportZx");
                        int supportPh = (Integer)data_dict.get("supportPh");
                        int supportHr = (Integer)data_dict.get("supportHr");
                        int unit = (Integer)data_dict.get("unit");
                        int precision_lb = (Integer)data_dict.get("precision_lb");
                        int precision_kg = (Integer)data_dict.get("precision_kg");
                        double weight_st_lb =  (Double)data_dict.get("weight_st_lb");
                        int weight_st = (Integer)data_dict.get("weight_st");
                        double weight_lb = (Double)data_dict.get("weight_lb");
                        int weight_g = (Integer)data_dict.get("weight_g");
                        double weight_kg = (Double)data_dict.get("weight_kg");
                        int kg_scale_division = (Integer)data_dict.get("kg_scale_division");
                        int lb_scale_division = (Integer)data_dict.get("lb_scale_division");
                        int has_temperature = (Integer)data_dict.get("has_temperature");
                        supportsHr = supportHr == 1;
                        if (type == 0) {
                            // A state-0 record during a measurement ends that sequence. Whatever
                            // has been gathered is posted as MeasureOver with valid set, then
                            // discarded.
                            if (measuring) {
                                if (measureTimer != null) {
                                    measureTimer.stop();
                                    measureTimer = null;
                                }
                                if (currentData != null) {
                                    currentData.valid = true;
                                    notifyMeasure(ICConstant.ICMeasureStep.ICMeasureStepMeasureOver, currentData.clone());
                                    currentData = null;
                                }
                            }
                            // Clears the flags and center state. Center records are then ignored
                            // by their null check until the next stable weight creates centerData
                            // again.
                            finished = false;
                            measuring = false;
                            centerData = null;
                            lastData = null;
                            boolean new_weight = false;
                            // currentData persists across state-0 records, so its bmi field keeps
                            // the last posted kilogram weight for the change test below.
                            if (currentData == null) {
                                currentData = new BodyFatData();
                                currentData.bfaType = userInfo.bfaType;
                            }
                            // A unit reported by the scale is copied into userInfo and announced
                            // once, as a map with the unit and type 1. The same check is repeated
                            // in the stable-weight and ADC branches.
                            ICConstant.ICWeightUnit cur_unit = ICConstant.ICWeightUnit.valueOf(unit);
                            if (cur_unit != self.userInfo.weightUnit) {
                                self.userInfo.weightUnit = cur_unit;
                                HashMap <String, Integer> unitDict = new HashMap<>();
                                unitDict.put("unit",unit);
                                unitDict.put("type",1);
                                postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, unitDict);
                            }
                            // A reading counts as new only if it differs from the stored kilograms
                            // by more than 1.0e-4, a float literal widened to double. Example:
                            // stored 70.00 and record 70.00 is not new; record 70.05 is new and
                            // gets posted.
                            if (Math.abs(weight_kg - currentData.bmi) > 1.0e-4f) {
                               new_weight = true;
                            }
                            currentData.ready = supportHr == 1;
                            if (timeoutTimer != null) {
                                timeoutTimer.stop();
                                timeoutTimer = null;
                            }
                            // reports a zero weight when the scale stays idle
                            timeoutTimer = PeriodicTimer.create(600, new PeriodicTimer.TimerCallback() {
                                @Override
                                public void onTick() {
                                    // Runs once: the timer stops and clears itself on its first
                                    // tick.
                                    if (timeoutTimer != null) {
                                        timeoutTimer.stop();
                                        timeoutTimer = null;
                                    }
                                    currentData.impedance = 0;
                                    currentData.bmi = 0.0;
                                    currentData.leanMass = 0.0;
                                    currentData.resolution = 0;
                                    currentData.waist = 0.0;
                                    currentData.deviceTime = System.currentTimeMillis()/1000;
                                    currentData.valid = false;
                                    notifyMeasure(ICConstant.ICMeasureStep.ICMeasureStepMeasureWeightData, currentData.clone());
                                }
                            });
                            timeoutTimer.start();
                            // Unchanged readings end here without a post, but only after the idle
                            // timer has already been restarted.
                            if (!new_weight)
                                continue;
                            // The weight readings are stored in BodyFatData fields with other
                            // names. kg division goes in maxHeight, lb division in bodyType, kg
                            // precision in minAge, and lb precision in both minHeight and maxAge.
                            // Grams go in impedance, kilograms in bmi, pounds in leanMass, whole
                            // stones in resolution and leftover pounds in waist. The center and
                            // ADC handlers read these values back under the same names.
                            currentData.maxHeight = kg_scale_division;
                            currentData.bodyType = lb_scale_division;
                            // A dianji value of 1 gives version 8; any other value gives 4.
                            currentData.version = (dianji == 1) ? 8 : 4;
                            currentData.minAge = precision_kg;
                            currentData.minHeight = precision_lb;
                            currentData.maxAge = precision_lb;
                            currentData.impedance = weight_g;
                            currentData.bmi = weight_kg;
                            currentData.leanMass = weight_lb;
                            currentData.resolution = weight_st;
                            currentData.waist = weight_st_lb;
                            currentData.deviceTime = System.currentTimeMillis()/1000;
                            // Posted with valid false. Only the stable branch, the ADC result and
                            // the close-out paths set valid to true.
                            currentData.valid = false;
                            notifyMeasure(ICConstant.ICMeasureStep.ICMeasureStepMeasureWeightData, currentData.clone());
                        }
                        else {
                            // A stable record ends idle tracking, so the zero-weight timer from
                            // the state-0 branch cannot fire during the measurement.
                            if (timeoutTimer != null) {
                                timeoutTimer.stop();
                                timeoutTimer = null;
                            }
                            ICConstant.ICWeightUnit cur_unit = ICConstant.ICWeightUnit.valueOf(unit);
                            if (cur_unit != self.userInfo.weightUnit) {
                                self.userInfo.weightUnit = cur_unit;
                                HashMap <String, Integer> unitDict = new HashMap<>();
                                unitDict.put("unit",unit);
                                unitDict.put("type",1);
                                postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, unitDict);
                            }
                            // Once measuring is set, repeated stable records return from the
                            // handler at once, which skips any later records decoded from the same
                            // packet.
                            if (measuring)
                                return;
                            if (currentData == null) {
                                currentData = new BodyFatData();
                                currentData.bfaType = userInfo.bfaType;
                            }
                            boolean new_weight = !measuring;
                            measuring = true;
                            if (Math.abs(weight_kg - currentData.bmi) > 1.0e-4f) {
                                new_weight = true;
                            }
                            currentData.ready = supportHr == 1;
                            // Decides below whether a center-of-gravity stage comes before the
                            // impedance stage.
                            supportsPh = supportPh == 1;
                            if (!new_weight)
                                continue;
                            currentData.valid = true;
                            currentData.maxHeight = kg_scale_division;
                            currentData.bodyType = lb_scale_division;
                            currentData.version = (dianji == 1) ? 8 : 4;
                            currentData.minAge = precision_kg;
                            currentData.minHeight = precision_lb;
                            currentData.maxAge = precision_lb;
                            currentData.impedance = weight_g;
                            currentData.bmi = weight_kg;
                            currentData.leanMass = weight_lb;
                            currentData.resolution = weight_st;
                            currentData.waist = weight_st_lb;
                            notifyMeasure(ICConstant.ICMeasureStep.ICMeasureStepMeasureWeightData, currentData.clone());
                            // lastData now refers to the same object as currentData, not a copy.
                            // Later writes to currentData, such as impedances and heart rate, are
                            // therefore visible through lastData too.
                            lastData = currentData;
                            // With supportsPh, a fresh centerData enables the center handlers, and
                            // AdcStart waits for a final center record. Without it, AdcStart is
                            // posted right away.
                            if (supportsPh)
                                centerData = new DualWeightData();
                            else {
                                notifyMeasure(ICConstant.ICMeasureStep.ICMeasureStepAdcStart, lastData.clone());
                            }
                        }
                        continue;
                    }
                    // center-of-gravity data, still changing
                    if (packetType == 160) {
                        double weight_kg_l = (Double)data_dict.get("weight_kg_l");
                        double weight_lb_l = (Double)data_dict.get("weight_lb_l");
                        int weight_st_l = (Integer)data_dict.get("weight_st_l");
                        double weight_st_lb_l = (Double)data_dict.get("weight_st_lb_l");
                        double weight_kg_r = (Double)data_dict.get("weight_kg_r");
                        double weight_lb_r = (Double)data_dict.get("weight_lb_r");
                        int weight_st_r = (Integer)data_dict.get("weight_st_r");
                        double weight_st_lb_r = (Double)data_dict.get("weight_st_lb_r");
                        int precision = (Integer)data_dict.get("precision");
                        int weight_percent_l = (Integer)data_dict.get("weight_percent_l");
                        int weight_percent_r = (Integer)data_dict.get("weight_percent_r");
                        int weight_g_l = (Integer)data_dict.get("weight_g_l");
                        int weight_g_r = (Integer)data_dict.get("weight_g_r");
                        int kg_scale_division = (Integer)data_dict.get("kg_scale_division");
                        int lb_scale_division = (Integer)data_dict.get("lb_scale_division");
                        // Like the other live measurement branches, this one stops measureTimer as
                        // soon as the record arrives.
                        if (measureTimer != null) {
                            measureTimer.stop();
                            measureTimer = null;
                        }
                        // Center records are ignored unless a stable weight has set up both
                        // centerData and lastData.
                        if (centerData == null || lastData == null)
                            continue;
                        // If the left weight moved by less than 0.001 kg since the last post, the
                        // handler returns, which also skips any later records in the same packet.
                        if (Math.abs(weight_kg_l - centerData.leftWeightKg) < 0.001)
                            return;
                        // The right side is derived from the total rather than taken from the
                        // record. Example: a total of 70.0 kg and a left side of 33.5 kg give 36.5
                        // kg on the right. The decoded weight_kg_r is overwritten.
                        weight_kg_r = lastData.bmi - weight_kg_l;
                        centerData.leftWeightG = weight_g_l;
                        centerData.rightWeightG = weight_g_r;
                        // Mode 0 marks plain center data. The heart-rate variants below use 3, the
                        // same value history records use when supportHr is 1.
                        centerData.mode = 0;
                        centerData.divisionLb = lastData.bodyType;
                        centerData.valid = false;
                        centerData.timestamp = System.currentTimeMillis()/1000;
                        centerData.leftPercent = weight_percent_l;
                        centerData.rightPercent = weight_percent_r;
                        centerData.leftWeightKg = weight_kg_l;
                        centerData.rightWeightKg = weight_kg_r;
                        // Left pounds are converted from kilograms using the lb precision held in
                        // lastData.maxAge. Right pounds are the stored total in lastData.leanMass
                        // minus the left side, so the two sides add up to that total. Each side is
                        // then split into stones and leftover pounds.
                        weight_lb_l = DeviceUtils.kgToLb(weight_kg_l, lastData.maxAge);
                        weight_lb_r = lastData.leanMass - weight_lb_l;
                        List split = splitStonePounds(weight_lb_r);
                        weight_st_r = (int)split.get(0);
                        weight_st_lb_r = (Double)split.get(1);
                        split = splitStonePounds(weight_lb_l);
                        weight_st_l = (int)split.get(0);
                        weight_st_lb_l = (Double)split.get(1);
                        centerData.leftWeightLb = weight_lb_l;
                        centerData.rightWeightLb = weight_lb_r;
                        centerData.leftWeightSt = weight_st_l;
                        centerData.rightWeightSt = weight_st_r;
                        centerData.leftWeightStLb = weight_st_lb_l;
                        centerData.rightWeightStLb = weight_st_lb_r;
                        centerData.precision = precision;
                        // Both precision bounds come from the weight record, because maxAge and
                        // minHeight each hold the lb precision.
                        centerData.precisionMax = lastData.maxAge;
                        centerData.precisionMin = lastData.minHeight;
                        notifyMeasure(ICConstant.ICMeasureStep.ICMeasureStepMeasureCenterData, centerData.clone());
                        continue;
                    }
                    // center-of-gravity data, final
                    if (packetType == 164) {
                        double weight_kg_l = (Double)data_dict.get("weight_kg_l");
                        double weight_lb_l = (Double)data_dict.get("weight_lb_l");
                        int weight_st_l = (Integer)data_dict.get("weight_st_l");
                        double weight_st_lb_l = (Double)data_dict.get("weight_st_lb_l");
                        double weight_kg_r = (Double)data_dict.get("weight_kg_r");
                        double weight_lb_r = (Double)data_dict.get("weight_lb_r");
                        int weight_st_r = (Integer)data_dict.get("weight_st_r");
                        double weight_st_lb_r = (Double)data_dict.get("weight_st_lb_r");
                        int precision = (Integer)data_dict.get("precision");
                        int weight_percent_l = (Integer)data_dict.get("weight_percent_l");
                        int weight_percent_r = (Integer)data_dict.get("weight_percent_r");
                        int weight_g_l = (Integer)data_dict.get("weight_g_l");
                        int weight_g_r = (Integer)data_dict.get("weight_g_r");
                        int kg_scale_division = (Integer)data_dict.get("kg_scale_division");
                        int lb_scale_division = (Integer)data_dict.get("lb_scale_division");
                        if (measureTimer != null) {
                            measureTimer.stop();
                            measureTimer = null;
                        }
                        if (centerData == null || lastData == null)
                            continue;
                        weight_kg_r = lastData.bmi - weight_kg_l;
                        centerData.leftWeightG = weight_g_l;
                        centerData.rightWeightG = weight_g_r;
                        centerData.mode = 0;
                        centerData.divisionLb = lastData.bodyType;
                        // Here valid is true, marking the final left/right split.
                        centerData.valid = true;
                        centerData.timestamp = System.currentTimeMillis()/1000;
                        centerData.leftPercent = weight_percent_l;
                        centerData.rightPercent = weight_percent_r;
                        centerData.leftWeightKg = weight_kg_l;
                        centerData.rightWeightKg = weight_kg_r;
                        weight_lb_l = DeviceUtils.kgToLb(weight_kg_l, lastData.maxAge);
                        weight_lb_r = lastData.leanMass - weight_lb_l;
                        List split = splitStonePounds(weight_lb_r);
                        weight_st_r = (int)split.get(0);
                        weight_st_lb_r = (Double)split.get(1);
                        split = splitStonePounds(weight_lb_l);
                        weight_st_l = (int)split.get(0);
                        weight_st_lb_l = (Double)split.get(1);
                        centerData.leftWeightLb = weight_lb_l;
                        centerData.rightWeightLb = weight_lb_r;
                        centerData.leftWeightSt = weight_st_l;
                        centerData.rightWeightSt = weight_st_r;
                        centerData.leftWeightStLb = weight_st_lb_l;
                        centerData.rightWeightStLb = weight_st_lb_r;
                        centerData.precision = precision;
                        centerData.precisionMax = lastData.maxAge;
                        centerData.precisionMin = lastData.minHeight;
                        notifyMeasure(ICConstant.ICMeasureStep.ICMeasureStepMeasureCenterData, centerData.clone());
                        // Clearing centerData makes later center records fall through the null
                        // check, so the final split is posted once per measurement. The impedance
                        // stage then starts with AdcStart on currentData, which is the same object
                        // as lastData.
                        centerData = null;
                        notifyMeasure(ICConstant.ICMeasureStep.ICMeasureStepAdcStart,currentData.clone());
                        continue;
                    }
                    // center-of-gravity data with heart rate, still changing
                    if (packetType == 192) {
                        double weight_kg_l = (Double)data_dict.get("weight_kg_l");
                        double weight_lb_l = (Double)data_dict.get("weight_lb_l");
                        int weight_st_l = (Integer)data_dict.get("weight_st_l");
                        double weight_st_lb_l = (Double)data_dict.get("weight_st_lb_l");
                        double weight_kg_r = (Double)data_dict.get("weight_kg_r");
                        double weight_lb_r = (Double)data_dict.get("weight_lb_r");
                        int weight_st_r = (Integer)data_dict.get("weight_st_r");
                        double weight_st_lb_r = (Double)data_dict.get("weight_st_lb_r");
                        int precision = (Integer)data_dict.get("precision");
                        int weight_percent_l = (Integer)data_dict.get("weight_percent_l");
                        int weight_percent_r = (Integer)data_dict.get("weight_percent_r");
                        int weight_g_l = (Integer)data_dict.get("weight_g_l");
                        int weight_g_r = (Integer)data_dict.get("weight_g_r");
                        int kg_scale_division = (Integer)data_dict.get("kg_scale_division");
                        int lb_scale_division = (Integer)data_dict.get("lb_scale_division");
                        if (measureTimer != null) {
                            measureTimer.stop();
                            measureTimer = null;
                        }
                        if (centerData == null || lastData == null)
                            continue;
                        // Same duplicate-left test as the plain changing record, with the same
                        // early return.
                        if (Math.abs(weight_kg_l - centerData.leftWeightKg) < 0.001)
                            return;
                        weight_kg_r = lastData.bmi - weight_kg_l;
                        centerData.leftWeightG = weight_g_l;
                        centerData.rightWeightG = weight_g_r;
                        // Mode 3 marks the heart-rate variant; the other steps match the plain
                        // changing record.
                        centerData.mode = 3;
                        centerData.divisionLb = lastData.bodyType;
                        centerData.valid = false;
                        centerData.timestamp = System.currentTimeMillis()/1000;
                        centerData.leftPercent = weight_percent_l;
                        centerData.rightPercent = weight_percent_r;
                        centerData.leftWeightKg = weight_kg_l;
                        centerData.rightWeightKg = weight_kg_r;
                        weight_lb_l = DeviceUtils.kgToLb(weight_kg_l, lastData.maxAge);
                        weight_lb_r = lastData.leanMass - weight_lb_l;
                        List split = splitStonePounds(weight_lb_r);
                        weight_st_r = (int)split.get(0);
                        weight_st_lb_r = (Double)split.get(1);
                        split = splitStonePounds(weight_lb_l);
                        weight_st_l = (int)split.get(0);
                        weight_st_lb_l = (Double)split.get(1);
                        centerData.leftWeightLb = weight_lb_l;
                        centerData.rightWeightLb = weight_lb_r;
                        centerData.leftWeightSt = weight_st_l;
                        centerData.rightWeightSt = weight_st_r;
                        centerData.leftWeightStLb = weight_st_lb_l;
                        centerData.rightWeightStLb = weight_st_lb_r;
                        centerData.precision = precision;
                        centerData.precisionMax = lastData.maxAge;
                        centerData.precisionMin = lastData.minHeight;
                        notifyMeasure(ICConstant.ICMeasureStep.ICMeasureStepMeasureCenterData, centerData.clone());
                        continue;
                    }
                    // center-of-gravity data with heart rate, final
                    if (packetType == 196) {
                        double weight_kg_l = (Double)data_dict.get("weight_kg_l");
                        double weight_lb_l = (Double)data_dict.get("weight_lb_l");
                        int weight_st_l = (Integer)data_dict.get("weight_st_l");
                        double weight_st_lb_l = (Double)data_dict.get("weight_st_lb_l");
                        double weight_kg_r = (Double)data_dict.get("weight_kg_r");
                        double weight_lb_r = (Double)data_dict.get("weight_lb_r");
                        int weight_st_r = (Integer)data_dict.get("weight_st_r");
                        double weight_st_lb_r = (Double)data_dict.get("weight_st_lb_r");
                        int precision = (Integer)data_dict.get("precision");
                        int weight_percent_l = (Integer)data_dict.get("weight_percent_l");
                        int weight_percent_r = (Integer)data_dict.get("weight_percent_r");
                        int weight_g_l = (Integer)data_dict.get("weight_g_l");
                        int weight_g_r = (Integer)data_dict.get("weight_g_r");
                        int kg_scale_division = (Integer)data_dict.get("kg_scale_division");
                        int lb_scale_division = (Integer)data_dict.get("lb_scale_division");
                        if (measureTimer != null) {
                            measureTimer.stop();
                            measureTimer = null;
                        }
                        if (centerData == null || lastData == null)
                            continue;
                        // Same derivation as the plain final record: the right side equals the
                        // total minus the left side, in kilograms and in pounds.
                        weight_kg_r = lastData.bmi - weight_kg_l;
                        centerData.leftWeightG = weight_g_l;
                        centerData.rightWeightG = weight_g_r;
                        centerData.mode = 3;
                        centerData.divisionLb = lastData.bodyType;
                        centerData.valid = true;
                        centerData.timestamp = System.currentTimeMillis()/1000;
                        centerData.leftPercent = weight_percent_l;
                        centerData.rightPercent = weight_percent_r;
                        centerData.leftWeightKg = weight_kg_l;
                        centerData.rightWeightKg = weight_kg_r;
                        weight_lb_l = DeviceUtils.kgToLb(weight_kg_l, lastData.maxAge);
                        weight_lb_r = lastData.leanMass - weight_lb_l;
                        List split = splitStonePounds(weight_lb_r);
                        weight_st_r = (int)split.get(0);
                        weight_st_lb_r = (Double)split.get(1);
                        split = splitStonePounds(weight_lb_l);
                        weight_st_l = (int)split.get(0);
                        weight_st_lb_l = (Double)split.get(1);
                        centerData.leftWeightLb = weight_lb_l;
                        centerData.rightWeightLb = weight_lb_r;
                        centerData.leftWeightSt = weight_st_l;
                        centerData.rightWeightSt = weight_st_r;
                        centerData.leftWeightStLb = weight_st_lb_l;
                        centerData.rightWeightStLb = weight_st_lb_r;
                        centerData.precision = precision;
                        centerData.precisionMax = lastData.maxAge;
                        centerData.precisionMin = lastData.minHeight;
                        notifyMeasure(ICConstant.ICMeasureStep.ICMeasureStepMeasureCenterData, centerData.clone());
                        // As with the plain final record, the split is posted once and the
                        // impedance stage starts.
                        centerData = null;
                        notifyMeasure(ICConstant.ICMeasureStep.ICMeasureStepAdcStart,currentData.clone());
                        continue;
                    }
                    // impedance (ADC) result
                    if (packetType == 166) {
                        // adcs holds either one or five impedance values. Any other length leaves
                        // the impedance fields unchanged before valid is set.
                        List <Double>adcs = (List)data_dict.get("adcs");
                        int unitVal = (int)data_dict.get("unit");
                        int deviceType = (int)data_dict.get("device_type");
                        if (measureTimer != null) {
                            measureTimer.stop();
                            measureTimer = null;
                        }
                        ICConstant.ICWeightUnit cur_unit = ICConstant.ICWeightUnit.valueOf(unitVal);
                        if (cur_unit != self.userInfo.weightUnit) {
                            self.userInfo.weightUnit = cur_unit;
                            HashMap <String, Integer> unitDict = new HashMap<>();
                            unitDict.put("unit",unitVal);
                            unitDict.put("type",1);
                            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, unitDict);
                        }
                        if (currentData != null) {
                            // Five values are reordered into fields that later feed the algorithm:
                            // [4] goes to muscleRate (imp1), [0] to boneMass (imp2), [1] to
                            // proteinRate (imp3), [2] to bmr (imp4) and [3] to visceralFat (imp5).
                            // The history branch uses the same order for impedance1 through
                            // impedance5.
                            if (adcs.size() == 5) {
                                currentData.muscleRate = adcs.get(4);
                                currentData.boneMass = adcs.get(0);
                                currentData.proteinRate = adcs.get(1);
                                currentData.bmr = adcs.get(2);
                                currentData.visceralFat = adcs.get(3);
                            }
                            else if (adcs.size() == 1) {
                                // A single value fills only muscleRate, which becomes imp1.
                                currentData.muscleRate = adcs.get(0);
                            }
                            currentData.valid = true;
                            currentData.score = lastSample;
                            currentData.deviceTime = System.currentTimeMillis()/1000;
                            // bfaType is replaced with the library default before the algorithm
                            // type is derived from it. The user's bfaType, copied when currentData
                            // was created, is not used here.
                            currentData.bfaType = DeviceUtils.defaultBfaType();
                            // Sex is passed as its enum ordinal and looked up in
                            // ICBodyFatAlgorithmsSex by that number, so the two enums must list
                            // their values in the same order.
                            int user_sex = (int)self.userInfo.sex.ordinal();
                            int user_height = self.userInfo.height;
                            int user_age = self.userInfo.age;
                            // The weight comes from bmi, which holds the kilogram reading stored
                            // by the stable-weight branch.
                            float user_weight = (float)currentData.bmi;
                            // Device types 38 and 166 run the body-fat algorithm and set unitType
                            // 0. Types 36 and 164 skip it and set unitType 2. Any other type skips
                            // both and keeps its earlier unitType.
                            if (deviceType == 38 || deviceType == 166) {
                                currentData.unitType = 0;
                                int bia_rst_type = adcs.size();
                                BodyFatParam algParam = new BodyFatParam();
                                algParam.weight = user_weight;
                                algParam.height = user_height;
                                algParam.sex = ICBodyFatAlgorithmsSex.valueOf(user_sex);
                                algParam.age = user_age;
                                algParam.type = ICBodyFatAlgorithmsType.valueOf((int)currentData.bfaType.getValue());
                                algParam.imp1 = currentData.muscleRate;
                                algParam.imp2 = currentData.boneMass;
                                algParam.imp3 = currentData.proteinRate;
                                algParam.imp4 = currentData.bmr;
                                algParam.imp5 = currentData.visceralFat;
                                // Only the segment values and segment impedances assigned below
                                // are copied back from the result.
                                BodyFatResult bia_res = ICBodyFatAlgorithms.calculate(algParam);
                                currentData.rightLeg = bia_res.rightLeg;
                                currentData.leftArm = bia_res.leftArm;
                                currentData.rightArm = bia_res.rightArm;
                                currentData.trunk = bia_res.trunk;
                                currentData.segmentCount = bia_res.segmentCount;
                                currentData.leftLegImp = bia_res.leftLegImp;
                                currentData.rightLegImp = bia_res.rightLegImp;
                                currentData.leftArmImp = bia_res.leftArmImp;
                                currentData.rightArmImp = bia_res.rightArmImp;
                                currentData.trunkImp = bia_res.trunkImp;
                            }
                            else if (deviceType == 36 || deviceType == 164) {
                                currentData.unitType = 2;
                                currentData.bfaType = DeviceUtils.defaultBfaType();
                            }
                            // After the ADC result, supportsHr from the latest weight record
                            // decides how the measurement ends. With heart rate, currentData is
                            // kept for the heart-rate record. Without it, the measurement ends
                            // here: finished is set and currentData is dropped.
                            notifyMeasure(ICConstant.ICMeasureStep.ICMeasureStepAdcResult, currentData.clone());
                            if (supportsHr) {
                                notifyMeasure(ICConstant.ICMeasureStep.ICMeasureStepHrStart,currentData.clone());
                            }
                            else {
                                finished = true;
                                notifyMeasure(ICConstant.ICMeasureStep.ICMeasureStepMeasureOver, currentData.clone());
                                currentData = null;
                            }
                        }
                        else
                            SdkLogger.logWarn(tag(),"no weight data");
                        continue;
                    }
                    // heart rate result
                    if (packetType == 167) {
                        if (measureTimer != null) {
                            measureTimer.stop();
                            measureTimer = null;
                        }
                        // finished blocks a second heart-rate result. The handler returns,
                        // skipping later records in the packet, until a state-0 weight record
                        // resets the flag.
                        if (finished)
                            return;
                        int data_type = (Integer)data_dict.get("data_type");
                        // Only data_type 0 completes the measurement; records with other data
                        // types are skipped without a post.
                        if (data_type == 0) {
                            finished = true;
                            int hr = (Integer)data_dict.get("hr");
                            // The heart rate is stored in the record's deviceType field.
                            currentData.deviceType = hr;
                            notifyMeasure(ICConstant.ICMeasureStep.ICMeasureStepHrResult, currentData.clone());
                            notifyMeasure(ICConstant.ICMeasureStep.ICMeasureStepMeasureOver, currentData.clone());
                            // Dropping currentData means the next weight record starts a new
                            // record.
                            currentData = null;
                        }
                        continue;
                    }
                    // stored history record
                    if (packetType == 205) {
                        // History records carry the weight map, an optional coordinate map and the
                        // impedances together. They are posted as a HistoryRecord through
                        // UploadData, outside the live step sequence, without touching
                        // currentData, the flags or the timers.
                        Map weight_data = (Map)data_dict.get("weight");
                        Map coord_data = (Map)data_dict.get("coord");
                        List <Double>adcs = (List)data_dict.get("adcs");
                        int hr = (Integer)data_dict.get("hr");
                        int time = (Integer)data_dict.get("time");
                        int unit = (Integer)data_dict.get("uint");
                        int algType = (Integer)data_dict.get("alg_type");
                        int deviceType = (int)data_dict.get("device_type");
                        HistoryRecord historyData = new HistoryRecord();
                        historyData.bfaType = self.userInfo.bfaType;
                        // The impedances in the live measurement's order; five of them come from
                        // eight electrodes.
                        if (adcs.size() == 5) {
                            historyData.electrodeCount = 8;
                            historyData.impedance1 = adcs.get(4);
                            historyData.impedance2 = adcs.get(0);
                            historyData.impedance3 = adcs.get(1);
                            historyData.impedance4 = adcs.get(2);
                            historyData.impedance5 = adcs.get(3);
                        }
                        else if (adcs.size() == 1) {
                            historyData.impedance1 = adcs.get(0);
                        }
                        historyData.heartRate = hr;
                        // The division defaults are overwritten from the weight map right away.
                        // The left/right defaults are overwritten only when supportPh is 1.
                        int weight_percent_l = -1;
                        int weight_percent_r = -1;
                        int kg_scale_division = -1;
                        int lb_scale_division = -1;
                        double weight_kg_l = 0.0;
                        double weight_lb_l = 0.0;
                        double weight_st_lb_l = 0.0;
                        double weight_kg_r = 0.0;
                        double weight_lb_r = 0.0;
                        double weight_st_lb_r = 0.0;
                        int weight_st_l = 0;
                        int weight_st_r = 0;
                        int weight_g_l = 0;
                        int weight_g_r = 0;
                        int precision = 0;
                        int dianji = (Integer)weight_data.get("dianji");
                        int supportZx = (Integer)weight_data.get("supportZx");
                        int supportPh = (Integer)weight_data.get("supportPh");
                        int supportHr = (Integer)weight_data.get("supportHr");
                        int precision_lb = (Integer)weight_data.get("precision_lb");
                        int precision_kg = (Integer)weight_data.get("precision_kg");
                        // Here the decoder supplies Float for weights, unlike the Double of live
                        // records. Each cast must match the boxed type or it throws
                        // ClassCastException.
                        float weight_st_lb = (Float)weight_data.get("weight_st_lb");
                        int weight_st = (Integer)weight_data.get("weight_st");
                        float weight_lb = (Float)weight_data.get("weight_lb");
                        int weight_g = (Integer)weight_data.get("weight_g");
                        float weight_kg = (Float)weight_data.get("weight_kg");
                        kg_scale_division = (Integer)weight_data.get("kg_scale_division");
                        lb_scale_division = (Integer)weight_data.get("lb_scale_division");
                        int has_temperature = (Integer)weight_data.get("has_temperature");
                        historyData.kgScaleDivision = kg_scale_division;
                        historyData.lbScaleDivision = lb_scale_division;
                        // Same mapping as live records: dianji 1 gives version 8 and any other
                        // value gives 4. precisionLb and precisionLb2 both receive the lb
                        // precision.
                        historyData.version = (dianji == 1) ? 8 : 4;
                        historyData.precisionKg = precision_kg;
                        historyData.precisionLb2 = precision_lb;
                        historyData.precisionLb = precision_lb;
                        historyData.weightG = weight_g;
                        historyData.weightKg = weight_kg;
                        historyData.weightLb = weight_lb;
                        historyData.weightSt = weight_st;
                        historyData.weightStLb = weight_st_lb;
                        historyData.time = time;
                        // Left/right values are copied as decoded instead of derived from the
                        // total as in live center records. They are stamped with the record's own
                        // time.
                        if (supportPh == 1) {
                            weight_kg_l = (Float)coord_data.get("weight_kg_l");
                            weight_lb_l = (Float)coord_data.get("weight_lb_l");
                            weight_st_l = (Integer)coord_data.get("weight_st_l");
                            weight_st_lb_l = (Float)coord_data.get("weight_st_lb_l");
                            weight_kg_r = (Float)coord_data.get("weight_kg_r");
                            weight_lb_r = (Float)coord_data.get("weight_lb_r");
                            weight_st_r = (Integer)coord_data.get("weight_st_r");
                            weight_st_lb_r = (Float)coord_data.get("weight_st_lb_r");
                            precision = (Integer)coord_data.get("precision");
                            weight_percent_l = (Integer)coord_data.get("weight_percent_l");
                            weight_percent_r = (Integer)coord_data.get("weight_percent_r");
                            weight_g_l = (Integer)coord_data.get("weight_g_l");
                            weight_g_r = (Integer)coord_data.get("weight_g_r");
                            // The coordinate map's divisions replace the weight map's in the local
                            // variables, but only the lb division is stored, as divisionLb. The
                            // HistoryRecord's own divisions were already set from the weight map.
                            kg_scale_division = (Integer)coord_data.get("kg_scale_division");
                            lb_scale_division = (Integer)coord_data.get("lb_scale_division");
                            historyData.dualWeightData = new DualWeightData();
                            historyData.dualWeightData.leftWeightG = weight_g_l;
                            historyData.dualWeightData.rightWeightG = weight_g_r;
                            // Mode follows the same rule as live center data: 3 when heart rate is
                            // supported, otherwise 0.
                            historyData.dualWeightData.mode = (supportHr == 1) ? 3 : 0;
                            historyData.dualWeightData.divisionLb = lb_scale_division;
                            historyData.dualWeightData.valid = true;
                            historyData.dualWeightData.timestamp = time;
                            historyData.dualWeightData.leftPercent = weight_percent_l;
                            historyData.dualWeightData.rightPercent = weight_percent_r;
                            historyData.dualWeightData.leftWeightKg = weight_kg_l;
                            historyData.dualWeightData.rightWeightKg = weight_kg_r;
                            historyData.dualWeightData.leftWeightLb = weight_lb_l;
                            historyData.dualWeightData.rightWeightLb = weight_lb_r;
                            historyData.dualWeightData.leftWeightSt = weight_st_l;
                            historyData.dualWeightData.rightWeightSt = weight_st_r;
                            historyData.dualWeightData.leftWeightStLb = weight_st_lb_l;
                            historyData.dualWeightData.rightWeightStLb = weight_st_lb_r;
                            historyData.dualWeightData.precision = precision;
                            historyData.dualWeightData.precisionMax = historyData.precisionLb;
                            historyData.dualWeightData.precisionMin = historyData.precisionLb2;
                        }
                        // algType 0 or 2 mirrors unitType in the live ADC branch. Both known
                        // device families reset bfaType to the default; other device types keep
                        // the user's bfaType.
                        if (deviceType == 38 || deviceType == 166) {
                            historyData.algType = 0;
                            historyData.bfaType = DeviceUtils.defaultBfaType();
                            int bia_rst_type = adcs.size();
                        }
                        else if (deviceType == 36 || deviceType == 164) {
                            historyData.algType =  2;
                            historyData.bfaType = DeviceUtils.defaultBfaType();
                        }
                        postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, historyData);
                    }
                }
                // A Perfect packet that decodes to no records is logged with its raw bytes in hex.
                if (datas.size() == 0)
                    SdkLogger.logWarn(tag(), "decode failed:%s", DeviceUtils.bytesToHex(packetData.data));
            }
            else if (status != ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusImperfect) {
                if (status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusVerifyError) {
                    SdkLogger.logWarn(tag(),"verify data error");
                }
            }
        }
    }
    /**
     * Builds the device_type value for the user-info packet from the scanned device type. Example:
     * a type value of 0x03 gives 0x23 in connect mode and 0xA3 otherwise.
     */
    private int getDeviceType() {
        BleDeviceModel device = self.scanInfo;
        // the high bits mark the communication mode
        if (device.communicationType == ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeConnect) {
            return device.deviceType.getValue() | 0x20;
        }
        return device.deviceType.getValue() | 0xa0;
    }
    /**
     * Encodes the current time, time zone and user profile into packets and queues them. It is
     * called after service setup and after a unit change, so the scale receives whatever unit
     * userInfo holds at that moment.
     */
    private void sendUserInfo(){
        // Seconds since the epoch, cast to int.
        int time = (int)(System.currentTimeMillis()/1000);
        // getRawOffset gives the zone's standard offset in milliseconds, without daylight saving.
        int utc_offset = TimeZone.getDefault().getRawOffset();
        HashMap <String, Object> dict = new HashMap<>();
        dict.put("device_type",getDeviceType());
        dict.put("time",time);
        dict.put("utc_offset",utc_offset);
        dict.put("unit",(int)self.userInfo.weightUnit.getValue());
        dict.put("user_index",1);
        dict.put("height",self.userInfo.height);
        dict.put("weight",self.userInfo.weight);
        // Sex ordinal 1 is sent as 1; every other ordinal is sent as 2.
        dict.put("sex",(self.userInfo.sex.ordinal()==1) ? 1 : 2);
        dict.put("age",self.userInfo.age);
        // The encoder result is skipped if it is null or empty.
        List <byte []>datas = protocol.encodeData(dict,1);
        if (datas != null && datas.size() > 0)
            this.queueDatas(datas);
    }
    /**
     * Any Bluetooth state change ends the worker, whatever the new state is.
     */
    @Override
    public void onBleStateChanged(ICConstant.ICBleState state) {
        completeWorker();
    }
    /**
     * On connect, the setup chain starts: services, then FFB0 characteristics, then notifications
     * and user info. Any other state stops both timers, clears measuring and completes the worker
     * before Disconnected is posted. currentData, lastData and centerData are not cleared here.
     */
    @Override
    public void onConnectionChanged(ICConstant.ICDeviceConnectState state, Exception error) {
        if (state == ICConstant.ICDeviceConnectState.ICDeviceConnectStateConnected) {
            discoverServices();
        }
        else
        {
            if (measureTimer != null) {
                measureTimer.stop();
                measureTimer = null;
            }
            if (timeoutTimer != null) {
                timeoutTimer.stop();
                timeoutTimer = null;
            }
            measuring = false;
            this.completeWorker();
            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeDisConnected, null);
        }
    }
    /**
     * The discovered list and error are not checked; FFB0 is always requested next.
     */
    @Override
    public void onServicesDiscovered(List<String> services, Exception error) {
        discoverCharacteristics("0000FFB0-0000-1000-8000-00805F9B34FB");

    }
    /**
     * Only the FFB0 service continues the setup.
     */
    @Override
    public void onCharacteristicsDiscovered(String service, List<BleCharacteristic> characteristics, Exception error) {
        if (service.equalsIgnoreCase("0000FFB0-0000-1000-8000-00805F9B34FB")) {
            for (BleCharacteristic model: characteristics) {
                if (model.uuid.equalsIgnoreCase("0000FFB1-0000-1000-8000-00805F9B34FB")) {
                    // If FFB1 lists write-without-response, writeWithoutResponse becomes false,
                    // and queueAndWrite then sends all chunks at once without waiting for
                    // callbacks. This has to be settled before sendUserInfo below queues the first
                    // packet.
                    if ((model.property & ICBleUBaseModel.ICBleCharacteristicProperty.ICBleCharacteristicPropertyWriteWithoutResponse.getValue()) != 0) {
                        writeWithoutResponse = false;
                        break;
                    }
                }
            }
            // Notifications arrive on FFB2 and reach onDataRead.
            setNotify(true, "0000FFB0-0000-1000-8000-00805F9B34FB","0000FFB2-0000-1000-8000-00805F9B34FB");
            try {
                // Blocks the calling thread for 100 ms between enabling notifications and the
                // first write.
                Thread.sleep(100);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
            sendUserInfo();
            // Connected is posted once the user info is queued, not after it has been written.
            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeConnected,null);
        }
    }
    /**
     * Notifications from FFB0 take the same parse and handlePacket path as broadcast data. The
     * characteristic's UUID is passed as the tag argument.
     */
    @Override
    public void onDataRead(byte[] data, String service, BleCharacteristic characteristic, Exception error) {
        if (service.equalsIgnoreCase("0000FFB0-0000-1000-8000-00805F9B34FB")) {
            ICBleProtocolPacketData packetData = protocol.parsePacket(data);
            handlePacket(packetData, characteristic.uuid);
        }
    }
    /**
     * Only forwards to the base class and sends no packet. A changed profile reaches the scale
     * only on the next sendUserInfo.
     */
    @Override
    public void onUserInfoUpdated(UserInfo userInfo, UserInfo oldInfo) {
        super.onUserInfoUpdated(userInfo, oldInfo);
    }
    /**
     * Broadcast devices have no write path, so every setting is refused. In connect mode only
     * SetScaleUnit is supported. The cast assumes data is an ICWeightUnit, which is stored in
     * userInfo before sendUserInfo reads it. Success is reported once the packet is queued, not
     * after it is written.
     */
    @Override
    public void onSettingEvent(Integer seq, ICSettingPublishEvent.ICSettingPublishCode code, Object data) {
        if (this.self.scanInfo.communicationType == ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeBroadcast) {
            this.self.postSettingCallback(seq, ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeFunctionIsNotSupport);
            return;
        }
        if (code == ICSettingPublishEvent.ICSettingPublishCode.ICSettingPublishCodeSetScaleUnit) {
            ICConstant.ICWeightUnit unit = (ICConstant.ICWeightUnit)data;
            this.self.userInfo.weightUnit = unit;
            sendUserInfo();
            this.self.postSettingCallback(seq, ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeSuccess);
        } else {
            this.self.postSettingCallback(seq, ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeFunctionIsNotSupport);
        }
    }
    /**
     * Each write completion advances the queue, whether or not error is set.
     */
    @Override
    public void onDataWritten(String service, BleCharacteristic characteristic, Exception error) {
        writeNext();
    }
    /**
     * In broadcast mode there is no connection to close, so the worker sets disconnecting, stops
     * scanning and completes directly. Connect mode uses the base class disconnect.
     */
    @Override
    public void forceDisconnect() {
        if (this.scanInfo.communicationType == ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeBroadcast){
            disconnecting = true;
            stopScan();
            this.completeWorker();
            return;
        }
        super.forceDisconnect();
    }
    /**
     * In broadcast mode, each advertisement's manufacturer data is parsed as a packet, and
     * advertisements without it are ignored. A null tag is passed because no characteristic is
     * involved.
     */
    @Override
    public void onScanResult(BleDeviceModel deviceInfo) {
        byte[] data = deviceInfo.manufacturerData;
        if (data != null) {
            ICBleProtocolPacketData packetData = protocol.parsePacket(data);
            handlePacket(packetData, null);
        }
    }
}
