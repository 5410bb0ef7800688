/*
 * Drives a connected body-fat scale through one GATT service: it connects, discovers the service,
 * enables notifications, sends user info, time and weight unit, then turns notified frames into
 * weight, temperature, left/right foot and body-composition events posted through postWorkerEvent.
 * Incoming bytes flow from onDataRead through protocol.parsePacket into handlePacket, which
 * dispatches each decoded map by package_type and updates shared session state (weightData,
 * lastWeightData, dualWeightData, measuring, dataSent, delayTask). A stable fat-scale reading
 * schedules a delayed stabilized post, and an impedance or scale-computed body-fat packet can
 * preempt it by cancelling delayTask. Commands either go straight out without response or, when
 * the write characteristic supports it, through writeQueue, where each batch stays at the head
 * until a 0xCC feedback packet removes it.
 */
package cn.galvilio.icdevicemanager.manager.worker.scale;

import cn.galvilio.icbleprotocol.ICBleProtocol;
import cn.galvilio.icbleprotocol.ICBleProtocolPacketData;
import cn.galvilio.icdevicemanager.manager.worker.base.BaseWorker;
import cn.galvilio.icdevicemanager.model.other.ICConstant;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePWriteDataModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.BleCharacteristic;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUBaseModel;
import cn.galvilio.icdevicemanager.notify.setting.ICSettingPublishEvent;
import cn.galvilio.icdevicemanager.notify.worker.ICWUploadEvent;
import app.model.measure.BodyFatData;
import app.model.measure.DualWeightData;
import app.model.device.UserInfo;
import ble.util.BodyFatCalculator;
import ble.util.DeviceUtils;
import ble.util.PacketBuffer;
import ble.util.PeriodicTimer;
import ble.util.SdkContext;
import ble.util.SdkLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * BLE 体脂秤 Worker
 */
public class BleScaleWorker2 extends BaseWorker {

    /**
     * The scale's 16-bit service FFB0, write characteristic FFB1 and notify characteristic FFB2,
     * written out on the Bluetooth base UUID; the equalsIgnoreCase comparisons below accept them
     * in either letter case.
     */
    private static final String SERVICE_UUID = "0000FFB0-0000-1000-8000-00805F9B34FB";
    private static final String WRITE_CHAR_UUID = "0000FFB1-0000-1000-8000-00805F9B34FB";
    private static final String NOTIFY_CHAR_UUID = "0000FFB2-0000-1000-8000-00805F9B34FB";

    /**
     * Codec for the scale protocol version: encodeData builds outgoing command packets, and
     * parsePacket and decodeData turn notified bytes into maps keyed by field name.
     */
    private ICBleProtocol protocol;
    /**
     * Reading being built and reported for the current session; set to null after a final post or
     * when an unstable frame ends a session, and recreated by whichever weight packet arrives
     * next. Its weightKg is the reference for the change checks, so a repeat of the same weight
     * posts nothing.
     */
    private BodyFatData weightData;
    /**
     * Stable reading of the current session, set when a stable weight is posted; the left/right
     * foot packets derive their right-side values from it and are ignored while it is null.
     */
    private BodyFatData lastWeightData;
    /**
     * Gate and accumulator for left/right foot data: created after a final post (or at a stable
     * 0xAD frame), cleared by unstable frames and after a stable 0xC4 packet; 0xC0 and 0xC4
     * packets are ignored while it is null.
     */
    private DualWeightData dualWeightData;
    /**
     * Most recent temperature seen, copied into stabilized posts so the final reading keeps the
     * temperature from earlier frames.
     */
    private double lastTemperature;
    /**
     * Decimal places from the 0x05 point-info packet: srcPoint describes the raw 0x07 weight, the
     * others the kg, lb and st output. They are 0 until that packet arrives, which is why 0x07
     * frames are dropped while pointInfo is null.
     */
    private int kgPoint;
    private int lbPoint;
    private int stPoint;
    private int srcPoint;
    /**
     * Whole decoded 0x05 map; non-null means the decimal places above have been received.
     */
    private Map<String, Object> pointInfo;
    /**
     * Keeps the point-info request to one per onStart, since every 0x07 frame before the answer
     * would otherwise send it again.
     */
    private boolean pointInfoRequested;
    /**
     * True when the write characteristic advertises the with-response write property; every send
     * method then queues batches and waits for 0xCC feedback instead of writing without response.
     */
    private boolean canWriteWithResponse;
    /**
     * Set on the first successful time feedback so the queued-mode Connected event is posted only
     * once.
     */
    private boolean connectedNotified;
    /**
     * True from the first stable reading until the next unstable one; while set, further stable
     * packets are ignored and an unstable packet first flushes the pending stable reading.
     */
    private boolean measuring;
    /**
     * True once the final reading of a session was posted; the stable 0x07, 0xCA/0xAA, 0xA9 and
     * 0xCB/0xAB branches ignore frames until an unstable packet resets it.
     */
    private boolean dataSent;
    /**
     * Pending delayed post of the stabilized reading; paths that post a final reading or end the
     * session stop it and clear the field first so it cannot post a second time.
     */
    private PeriodicTimer delayTask;
    /**
     * First half of a two-frame packet, held by onDataRead until its continuation arrives.
     */
    private byte[] pendingFrame;
    /**
     * Starts true each onStart; a 0x10 packet sets it false, after which body composition comes
     * from the scale's 0x01 packet instead of local calculation and the 0xCA/0xAA fallback waits 8
     * s instead of 5 s.
     */
    private boolean allowBodyFat;

    /**
     * FIFO of command batches for acknowledged writes. The head batch is the one being written or
     * awaiting its 0xCC feedback, and it is removed only when that feedback arrives.
     */
    private ArrayList<PendingData> writeQueue;
    /**
     * Index of the next packet within the head batch; set to -1 before writeNextPacket so its
     * increment lands on 0 for the following batch.
     */
    private Integer writeIndex;
    /**
     * True while a packet of the head batch is in flight; addWriteBatch starts writing only when
     * the queue was empty and nothing is in flight.
     */
    private boolean writing;

    /**
     * Resets per-connection flags and the write queue, creates a fresh protocol codec, then
     * connects; everything else follows from the connection callbacks. allowBodyFat returns to
     * true, so a 0x10 packet from an earlier connection does not carry over.
     */
    @Override
    public void onStart() {
        pointInfoRequested = false;
        dataSent = false;
        canWriteWithResponse = false;
        writing = false;
        lastTemperature = 0.0;
        writeQueue = new ArrayList<>();
        writeIndex = 0;

        connectedNotified = false;
        measuring = false;
        allowBodyFat = true;
        protocol = ICBleProtocol.create(ICBleProtocol.ICBleProtocolVer.ICBleProtocolVerScale);
        connect();
    }

    /**
     * Cancels the delayed stable post before base cleanup so its callback cannot post after the
     * worker is unregistered.
     */
    @Override
    public void unregister() {
        if (delayTask != null) {
            delayTask.stop();
            delayTask = null;
        }
        super.unregister();
    }

    /**
     * Wraps one command's packets as a batch with eventId 0; onSettingEvent may replace the id
     * afterwards so the 0xCC feedback reaches the right caller.
     */
    private void enqueueDatas(List<byte[]> datas) {

        PendingData dataObj = new PendingData();
        dataObj.eventId = 0;
        dataObj.data = datas;
        addWriteBatch(dataObj);
    }

    /**
     * Appends a batch and writes its first packet only if the queue was empty and idle; otherwise
     * the batch waits until 0xCC feedback removes the ones ahead of it. Empty or null batches are
     * dropped with a warning, so every queued batch has at least one packet for packets.get(0) and
     * writeNextPacket.
     */
    private void addWriteBatch(PendingData data) {
        if (data == null || data.data.size() == 0) {
            SdkLogger.logWarn(tag(), "write data is empty");
            return;
        }

        // Size is read before adding, so count == 0 means this batch has just become the head.
        Integer count = writeQueue.size();
        writeQueue.add(data);

        if (!writing && count == 0) {
            // start write
            writeIndex = 0;
            PendingData pendingData = writeQueue.get(0);
            List<byte[]> packets = pendingData.data;
            writing = true;
            writeData(packets.get(writeIndex), 
                     SERVICE_UUID, WRITE_CHAR_UUID, 
                     ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithResponse);
        }
    }

    /**
     * Runs after each write completes and after each 0xCC feedback. With an empty queue it only
     * resets. Otherwise it advances writeIndex: inside the head batch the next packet is written,
     * and past its end the index resets and writing stops, leaving the batch at the head until its
     * feedback. Example: a 2-packet batch writes packet 0, packet 1 on the first write callback,
     * and on the second callback index 2 ≥ 2 ends it.
     */
    private void writeNextPacket() {
        if (writeQueue.size() == 0) {
            writeIndex = 0;
            writing = false;
            return;
        }

        // next
        writeIndex++;
        // Cleared before choosing, so it stays false once the batch is finished and is set again
        // only when another packet is actually written.
        writing = false;
        PendingData pendingData = writeQueue.get(0);
        List<byte[]> packets = pendingData.data;

        if (writeIndex >= packets.size()) {
            writeIndex = 0;
            packets = null;
        }

        if (packets != null) {
            writing = true;
            writeData(packets.get(writeIndex), 
                     SERVICE_UUID, WRITE_CHAR_UUID, 
                     ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithResponse);
        }
    }

    // 计算小数点位数转换
    private int toGrams(int weight) {
        // Scales the raw weight to grams from srcPoint decimals: raw 6543 with srcPoint 2 is 65.43
        // kg and gives 6543 × 10 = 65430 g; with srcPoint above 3 the factor is fractional and the
        // cast truncates.
        return (int)(weight * Math.pow(10, 3 - srcPoint));
    }

    /**
     * Converts the raw value to kg with kgPoint decimals, rounding half up on the first dropped
     * digit. With srcPoint 2 and kgPoint 1: raw 6543 → 65.43 → 654.3, fraction .3 so 654 → 65.4;
     * raw 6547 → 654.7, fraction .7 adds 1 to 655.7, truncated to 655 → 65.5.
     */
    private double toKg(Integer weight) {
        double we = weight.doubleValue() / Math.pow(10, srcPoint);
        we *= Math.pow(10, kgPoint);
        double f = we % 1;
        if ((int)(f * 10) >= 5) {
            we += 1;
        }
        return (int)(we) / Math.pow(10, kgPoint);
    }

    /**
     * Converts to pounds with lbPoint decimals, truncating instead of rounding. The first multiply
     * and divide run in int arithmetic before widening to double: raw 6543 × 22046 / 10000 =
     * 14424, / 100 for srcPoint 2 = 144.24, and with lbPoint 1 this becomes 1442 → 144.2.
     */
    private double toLb(Integer weight) {
        double we = weight * 22046 / 10000;
        we = we / Math.pow(10, srcPoint);
        return (int)(we * Math.pow(10, lbPoint)) / Math.pow(10, lbPoint);
    }

    /**
     * Splits pounds into whole stones and remaining pounds, returned as [Integer stones, Double
     * pounds] that callers cast back. Example: 144.2 lb gives 144.2 / 14 = 10.3, so 10 st and
     * 144.2 − 140 = 4.2 lb.
     */
    private List splitStoneLb(double lb) {
        int st = (int)(lb / 14);
        double st_lb = lb - st * 14;
        List<Object> ret = new ArrayList<>();
        ret.add(st);
        ret.add(st_lb);
        return ret;
    }

    /**
     * Truncates to point decimals and rounds up only when the dropped part exceeds 0.9, so a
     * binary value such as 653.9999 for 65.4 comes back as 65.4, while 123.7 with point 1 gives
     * 12.3, not 12.4.
     */
    private double roundTo(double weight, int point) {
        double we = weight * Math.pow(10, point);
        int intValue = (int)we;
        if (we - intValue > 0.9f) {
            intValue++;
        }
        return intValue / Math.pow(10, point);
    }

    // 处理数据包
    private void handlePacket(ICBleProtocolPacketData packetData, String charUuid) {
        // The status is read from packetData.status. Only a Perfect packet is decoded, and each decoded
        // entry is dispatched by its package_type.
        ICBleProtocolPacketData.ICBlePacketStatus status = packetData.status;

        // Error, verify-error and imperfect statuses change no state; an imperfect one just waits
        // for the rest of the packet.
        if (status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusError) {
            SdkLogger.logWarn(tag(), "packet data error");
        } else if (status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusPerfect) {
            // 实际解包
            List<Map<String, Object>> decodeDatas = protocol.decodeData(packetData.data, 0);
            // Entries are handled in order, and several branches use return rather than continue,
            // which drops every later entry of the same packet.
            for (Map<String, Object> dict : decodeDatas) {
                Integer packageType = (Integer) dict.get("package_type");
                // Logs the whole decoded list again for each entry, not only the current map.
                SdkLogger.logInfo(tag(), "decode data:%s", DeviceUtils.listToJson(decodeDatas));
                if (packageType == 0xCC) { // 返回控制反馈
                    Integer type = (Integer) dict.get("type");
                    Integer state = (Integer) dict.get("state");
                    // Feedback is matched only to the head batch; with an empty queue, as in
                    // fire-and-forget mode, it is ignored. Types 2, 3 and 4 are the command
                    // numbers used by sendUserInfo, sendTime and sendWeightUnit, and state 0
                    // reports failure.
                    if (writeQueue.size() > 0) {
                        PendingData pendingData = writeQueue.get(0);
                        if (type == 2 || type == 3 || type == 4) { // 单位、时间以及用户信息
                            ICConstant.ICSettingCallBackCode code = ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeSuccess;
                            if (state == 0) {
                                code = ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeFailed;
                            }

                            // The first successful time feedback marks the connection as ready; in
                            // queued mode this is where Connected is posted, because
                            // onCharacteristicsDiscovered posts it directly only in
                            // fire-and-forget mode.
                            if (type == 3 && !connectedNotified && code == ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeSuccess) {
                                // notify connected
                                connectedNotified = true;
                                if (canWriteWithResponse) {
                                    postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeConnected, null);
                                }
                            }
                            // Reports to whoever queued the batch; batches from enqueueDatas carry
                            // eventId 0 unless onSettingEvent replaced it.
                            postSettingCallback(pendingData.eventId, code);
                        }
                        // With -1, writeNextPacket's increment starts the next batch at packet 0
                        // once the head is removed; the return skips this packet's remaining
                        // entries.
                        writeIndex = -1;
                        writeQueue.remove(0);
                        writeNextPacket();
                        return;
                    }
                } else if (packageType == 0x05) { // 点位信息
                    // Stores the decimal places that the 0x07 conversions need; 0x07 frames are
                    // dropped until this arrives.
                    pointInfo = dict;
                    srcPoint = (Integer) dict.get("point_src");
                    stPoint = (Integer) dict.get("point_st");
                    lbPoint = (Integer) dict.get("point_lb");
                    kgPoint = (Integer) dict.get("point_kg");
                } else if (packageType == 0x07) { // 实时体重
                    // Raw 0x07 weights cannot be converted without the decimal places, so the
                    // first such frame sends one point-info request and every frame is skipped
                    // until the 0x05 answer.
                    if (pointInfo == null) {
                        if (!pointInfoRequested) {
                            sendPointInfoRequest();
                            pointInfoRequested = true;
                        }
                        continue;
                    }

                    int state = (Integer) dict.get("state");
                    int weight = (Integer) dict.get("weight");
                    double temp = (double) dict.get("temp");
                    int has_temperature = (Integer) dict.get("has_temperature");

                    // An unstable frame ends any stable session: the pending timer is cancelled
                    // and, unless the final reading already went out, the last reading is posted
                    // as stabilized now; weightData is then discarded.
                    if (state == 1) { // weight not stable yet
                        if (measuring) {
                            if (delayTask != null) {
                                delayTask.stop();
                                delayTask = null;
                            }
                            if (!dataSent) {
                                weightData.isStabilized = true;
                                weightData.temperature = lastTemperature;
                                weightData.time = System.currentTimeMillis() / 1000;
                                postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, weightData.clone());
                            }
                            weightData = null;
                        }

                        // Reset for a new session; clearing lastWeightData and dualWeightData
                        // makes left/right packets wait for the next stable reading.
                        dataSent = false;
                        measuring = false;
                        lastWeightData = null;
                        dualWeightData = null;

                        // If no session was running, the previous weightData is kept, so the
                        // change checks below compare with the last reported value and an
                        // identical frame posts nothing.
                        if (weightData == null) {
                            weightData = new BodyFatData();
                            weightData.bfaType = userInfo.bfaType;
                        }

                        int weight_g = toGrams(weight);
                        double weight_kg = toKg(weight);
                        double weight_lb = toLb(weight);
                        List stone = splitStoneLb(weight_lb);
                        int weight_st = (int) stone.get(0);
                        double weight_st_lb = (double) stone.get(1);

                        boolean call = false;
                        // Posts only on a kg change above 0.0001 or, for frames reporting
                        // temperature, a temperature change above 0.001; two frames that both
                        // convert to 65.4 kg at the same temperature produce one event.
                        if (Math.abs(weight_kg - weightData.weightKg) > 0.0001f) {
                            call = true;
                        }

                        if (has_temperature == 1 && Math.abs(temp - weightData.temperature) > 0.001f) {
                            call = true;
                            lastTemperature = temp;
                            weightData.temperature = lastTemperature;
                        }

                        if (call) {
                            weightData.weightG = weight_g;

                            // Scale division is 3 when the unit has one decimal place and 0
                            // otherwise; the precision fields copy the point-info decimals.
                            if (kgPoint == 1) {
                                weightData.kgScaleDivision = 3;
                            } else {
                                weightData.kgScaleDivision = 0;
                            }
                            if (lbPoint == 1) {
                                weightData.lbScaleDivision = 3;
                            } else {
                                weightData.lbScaleDivision = 0;
                            }

                            weightData.precisionKg = kgPoint;
                            weightData.precisionSt = stPoint;
                            weightData.precisionLb = lbPoint;

                            // Each unit is rounded with roundTo at its own precision; stone-pounds
                            // use the st decimals while stones stay whole.
                            weightData.weightKg = roundTo(weight_kg, weightData.precisionKg);
                            weightData.weightLb = roundTo(weight_lb, weightData.precisionLb);
                            weightData.weightSt = weight_st;
                            weightData.weightStLb = roundTo(weight_st_lb, weightData.precisionSt);
                            weightData.time = System.currentTimeMillis() / 1000;
                            weightData.isStabilized = false;
                            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, weightData.clone());
                        }
                    } else if (state == 2 || state == 3) { // weight stable
                        // A stable frame is handled once per session: while measuring or after the
                        // final post, repeats are ignored.
                        if (measuring) {
                            continue;
                        }
                        if (dataSent) {
                            continue;
                        }
                        if (weightData == null) {
                            weightData = new BodyFatData();
                            weightData.bfaType = userInfo.bfaType;
                        }

                        int weight_g = toGrams(weight);
                        double weight_kg = toKg(weight);
                        double weight_lb = toLb(weight);
                        List stone = splitStoneLb(weight_lb);
                        int weight_st = (int) stone.get(0);
                        double weight_st_lb = (double) stone.get(1);

                        boolean call = false;

                        // measuring is false here because of the early continue, so call is always
                        // true and the first stable frame is always posted.
                        if (!measuring) {
                            call = true;
                        }
                        measuring = true;

                        if (Math.abs(weight_kg - weightData.weightKg) > 0.0001f) {
                            call = true;
                        }
                        if (has_temperature == 1) {
                            double temperature = temp;
                            if (Math.abs(temperature - weightData.temperature) > 0.001f) {
                                call = true;
                                lastTemperature = temperature;
                                weightData.temperature = lastTemperature;
                            }
                        }

                        // The live copy is posted first; then a stabilized copy with BMI is frozen
                        // for the timer, so later changes to weightData are not in it.
                        if (call) {
                            weightData.weightG = weight_g;
                            weightData.weightG = weight_g;

                            if (kgPoint == 1) {
                                weightData.kgScaleDivision = 3;
                            } else {
                                weightData.kgScaleDivision = 0;
                            }
                            if (lbPoint == 1) {
                                weightData.lbScaleDivision = 3;
                            } else {
                                weightData.lbScaleDivision = 0;
                            }

                            weightData.precisionKg = kgPoint;
                            weightData.precisionSt = stPoint;
                            weightData.precisionLb = lbPoint;

                            weightData.weightKg = roundTo(weight_kg, weightData.precisionKg);
                            weightData.weightLb = roundTo(weight_lb, weightData.precisionLb);
                            weightData.weightSt = weight_st;
                            weightData.weightStLb = roundTo(weight_st_lb, weightData.precisionSt);
                            // Records this stable reading as the total that left/right foot data
                            // is split from.
                            lastWeightData = weightData;
                            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, weightData.clone());

                            BodyFatData data = weightData.clone();
                            data.isStabilized = true;
                            data.temperature = lastTemperature;
                            Integer height = self.userInfo.height;
                            data.bmi = BodyFatCalculator.calcBmi((float) weightData.weightKg, height, userInfo.bfaType.getValue(), userInfo.peopleType.ordinal());
                            // 延时上报稳定数据，等待阻抗结果
                            delayTask = PeriodicTimer.create(5000, new PeriodicTimer.TimerCallback() {
                                @Override
                                public void onTick() {
                                    if (delayTask != null) {
                                        delayTask.stop();
                                        delayTask = null;
                                    }
                                    dataSent = true;
                                    data.time = System.currentTimeMillis() / 1000;
                                    postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, data);
                                    dualWeightData = new DualWeightData();
                                }
                            });
                            delayTask.start();
                        }
                    }
                } else if (packageType == 0xCE || packageType == 0xAE) { // 未稳定体重
                    // Same session end as an unstable 0x07 frame, but weightData may be null here,
                    // so the flush is guarded.
                    if (measuring) {
                        if (delayTask != null) {
                            delayTask.stop();
                            delayTask = null;
                        }
                        if (!dataSent) {
                            if (weightData != null) {
                                weightData.isStabilized = true;
                                weightData.temperature = lastTemperature;
                                weightData.time = System.currentTimeMillis() / 1000;
                                postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, weightData.clone());
                            }
                        }
                        weightData = null;
                    }

                    dataSent = false;
                    measuring = false;
                    dualWeightData = null;
                    lastWeightData = null;

                    if (weightData == null) {
                        weightData = new BodyFatData();
                        weightData.bfaType = userInfo.bfaType;
                    }

                    // These packets carry values already converted by the protocol, so no point
                    // info is needed and one precision applies to kg, lb and st alike.
                    double weight_kg = (double) dict.get("weight_kg");
                    double weight_lb = (double) dict.get("weight_lb");
                    Integer weight_st = (Integer) dict.get("weight_st");
                    double weight_st_lb = (double) dict.get("weight_st_lb");

                    Integer precision = (Integer) dict.get("precision");

                    Integer weight_g = (Integer) dict.get("weight_g");
                    Integer kg_scale_division = (Integer) dict.get("kg_scale_division");
                    Integer lb_scale_division = (Integer) dict.get("lb_scale_division");

                    Integer has_temperature = (Integer) dict.get("has_temperature");

                    boolean call = false;

                    // Only 0xCE checks the temperature field; 0xAE compares the weight alone.
                    if (packageType == 0xCE) {
                        if (Math.abs(weight_kg - weightData.weightKg) > 0.0001f) {
                            call = true;
                        }
                        if (has_temperature == 1) {
                            double temperature = (double) dict.get("temperature");
                            if (Math.abs(temperature - weightData.temperature) > 0.001f) {
                                call = true;
                                lastTemperature = temperature;
                                weightData.temperature = lastTemperature;
                            }
                        }
                    } else {
                        if (Math.abs(weight_kg - weightData.weightKg) > 0.0001f) {
                            call = true;
                        }
                    }

                    if (call) {
                        weightData.weightG = weight_g;
                        weightData.kgScaleDivision = kg_scale_division;
                        weightData.lbScaleDivision = lb_scale_division;

                        weightData.precisionKg = precision;
                        weightData.precisionSt = precision;
                        weightData.precisionLb = precision;

                        weightData.weightKg = weight_kg;
                        weightData.weightLb = weight_lb;
                        weightData.weightSt = weight_st;
                        weightData.weightStLb = weight_st_lb;
                        weightData.time = System.currentTimeMillis() / 1000;
                        weightData.isStabilized = false;
                        postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, weightData.clone());
                    }
                } else if (packageType == 0xA9) { // 带温度的体重数据
                    // weightData is created here if no earlier weight packet did. The return skips
                    // any remaining decoded entries in this packet.
                    if (dataSent) {
                        // Once the final reading is out, temperature frames are ignored; this
                        // branch does not touch measuring or the timer.
                        return;
                    }
                    double temperature = (double) dict.get("temperature");
                    double weight_kg = (double) dict.get("weight_kg");
                    double weight_lb = (double) dict.get("weight_lb");
                    Integer weight_st = (Integer) dict.get("weight_st");
                    double weight_st_lb = (double) dict.get("weight_st_lb");
                    Integer weight_g = (Integer) dict.get("weight_g");
                    Integer kg_scale_division = (Integer) dict.get("kg_scale_division");
                    Integer lb_scale_division = (Integer) dict.get("lb_scale_division");
                    Integer precision = (Integer) dict.get("precision");

                    if (weightData == null) {
                        weightData = new BodyFatData();
                        weightData.bfaType = userInfo.bfaType;
                    }
                    // Temperature is stored on every frame, but a post happens only when kg
                    // changes by more than 0.0001, so a temperature-only change goes out with the
                    // next weight change or stabilized post.
                    lastTemperature = temperature;
                    weightData.temperature = lastTemperature;

                    if (Math.abs(weight_kg - weightData.weightKg) > 0.0001f) {
                        weightData.weightG = weight_g;
                        weightData.kgScaleDivision = kg_scale_division;
                        weightData.lbScaleDivision = lb_scale_division;

                        weightData.precisionKg = precision;
                        weightData.precisionSt = precision;
                        weightData.precisionLb = precision;

                        weightData.weightKg = weight_kg;
                        weightData.weightLb = weight_lb;
                        weightData.weightSt = weight_st;
                        weightData.weightStLb = weight_st_lb;
                        weightData.isStabilized = false;
                        weightData.time = System.currentTimeMillis() / 1000;
                        postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, weightData.clone());
                    }
                } else if (packageType == 0xCA || packageType == 0xAA) { // 稳定体重
                    // Stable converted weight, handled once per session; the return also drops the
                    // rest of the packet.
                    if (dataSent || measuring) {
                        return;
                    }
                    if (weightData == null) {
                        weightData = new BodyFatData();
                        weightData.bfaType = userInfo.bfaType;
                    }

                    double weight_kg = (double) dict.get("weight_kg");
                    double weight_lb = (double) dict.get("weight_lb");
                    Integer weight_st = (Integer) dict.get("weight_st");
                    double weight_st_lb = (double) dict.get("weight_st_lb");

                    Integer weight_g = (Integer) dict.get("weight_g");
                    Integer kg_scale_division = (Integer) dict.get("kg_scale_division");
                    Integer lb_scale_division = (Integer) dict.get("lb_scale_division");
                    Integer precision = (Integer) dict.get("precision");

                    Integer has_temperature = (Integer) dict.get("has_temperature");

                    boolean call = false;

                    // As with 0x07, measuring is false here, so the first stable packet always
                    // posts.
                    if (!measuring) {
                        call = true;
                    }
                    measuring = true;

                    if (packageType == 0xCA) {
                        if (Math.abs(weight_kg - weightData.weightKg) > 0.0001f) {
                            call = true;
                        }
                        if (has_temperature == 1) {
                            double temperature = (double) dict.get("temperature");
                            if (Math.abs(temperature - weightData.temperature) > 0.001f) {
                                call = true;
                                lastTemperature = temperature;
                                weightData.temperature = temperature;
                            }
                        }
                    } else {
                        if (Math.abs(weight_kg - weightData.weightKg) > 0.0001f) {
                            call = true;
                        }
                    }

                    if (call) {
                        weightData.weightG = weight_g;
                        weightData.kgScaleDivision = kg_scale_division;
                        weightData.lbScaleDivision = lb_scale_division;

                        weightData.precisionKg = precision;
                        weightData.precisionSt = precision;
                        weightData.precisionLb = precision;

                        weightData.weightKg = weight_kg;
                        weightData.weightLb = weight_lb;
                        weightData.weightSt = weight_st;
                        weightData.weightStLb = weight_st_lb;
                        lastWeightData = weightData;
                        postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, weightData.clone());

                        BodyFatData data = weightData.clone();
                        data.isStabilized = true;
                        data.temperature = lastTemperature;
                        data.bmi = BodyFatCalculator.calcBmi((float) weightData.weightKg, userInfo.height, userInfo.bfaType.getValue(), userInfo.peopleType.ordinal());
                        // When the scale computes body fat itself (after 0x10), the fallback waits
                        // 8 s instead of 5 s, leaving more time for the 0x01 result that cancels
                        // it.
                        int delayCBTime = 5000;
                        if (!allowBodyFat) {
                            delayCBTime = 8000;
                        }
                        // Same one-shot fallback as the 0x07 path: the stabilized copy is posted,
                        // dataSent is set and a new dualWeightData is created.
                        delayTask = PeriodicTimer.create(delayCBTime, new PeriodicTimer.TimerCallback() {
                            @Override
                            public void onTick() {
                                if (delayTask != null) {
                                    delayTask.stop();
                                    delayTask = null;
                                }
                                dataSent = true;
                                data.time = System.currentTimeMillis() / 1000;
                                postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, data);
                                dualWeightData = new DualWeightData();
                            }
                        });
                        delayTask.start();
                    }
                } else if (packageType == 0xC0) { // 双脚体重数据
                    // Left/right frames count only after a final post created dualWeightData and
                    // while lastWeightData holds the total.
                    if (dualWeightData == null || lastWeightData == null) {
                        continue;
                    }
                    double weight_kg_l = (double) dict.get("weight_kg_l");
                    double weight_lb_l = (double) dict.get("weight_lb_l");
                    int weight_st_l = (int) dict.get("weight_st_l");
                    double weight_st_lb_l = (double) dict.get("weight_st_lb_l");
                    double weight_kg_r = (double) dict.get("weight_kg_r");
                    double weight_lb_r = (double) dict.get("weight_lb_r");
                    int weight_st_r = (int) dict.get("weight_st_r");
                    double weight_st_lb_r = (double) dict.get("weight_st_lb_r");
                    int precision = (int) dict.get("precision");
                    int weight_percent_l = (int) dict.get("weight_percent_l");
                    int weight_percent_r = (int) dict.get("weight_percent_r");
                    Integer weight_g_l = (Integer) dict.get("weight_g_l");
                    Integer weight_g_r = (Integer) dict.get("weight_g_r");
                    dict.get("kg_scale_division");
                    dict.get("lb_scale_division");

                    // Skips frames whose left kg moved less than 0.001 from the last one reported.
                    if (Math.abs(weight_kg_l - dualWeightData.leftWeightKg) < 0.001) {
                        continue;
                    }
                    // The right side is derived from the stable total rather than taken from the
                    // packet, so left plus right equals the reported weight: total 70.0 kg with
                    // left 33.5 gives right 36.5.
                    weight_kg_r = lastWeightData.weightKg - weight_kg_l;
                    dualWeightData.isStabilized = false;
                    dualWeightData.leftWeightG = weight_g_l;
                    dualWeightData.rightWeightG = weight_g_r;

                    dualWeightData.kgScaleDivision = 3;
                    dualWeightData.lbScaleDivision = lastWeightData.lbScaleDivision;
                    dualWeightData.timestamp = System.currentTimeMillis() / 1000;
                    dualWeightData.leftPercent = weight_percent_l;
                    dualWeightData.rightPercent = weight_percent_r;

                    dualWeightData.leftWeightKg = weight_kg_l;
                    dualWeightData.rightWeightKg = weight_kg_r;

                    // Left lb is converted from left kg at the stable reading's lb precision,
                    // right lb is total lb minus left, and each stone split follows from those lb
                    // values.
                    weight_lb_l = DeviceUtils.kgToLb(weight_kg_l, lastWeightData.precisionLb);
                    weight_lb_r = lastWeightData.weightLb - weight_lb_l;

                    List stone = splitStoneLb(weight_lb_r);
                    weight_st_lb_r = (double) stone.get(1);
                    weight_st_r = (int) stone.get(0);
                    stone = splitStoneLb(weight_lb_l);
                    weight_st_lb_l = (double) stone.get(1);
                    weight_st_l = (int) stone.get(0);

                    dualWeightData.leftWeightLb = weight_lb_l;
                    dualWeightData.rightWeightLb = weight_lb_r;
                    dualWeightData.leftWeightSt = weight_st_l;
                    dualWeightData.rightWeightSt = weight_st_r;
                    dualWeightData.leftWeightStLb = weight_st_lb_l;
                    dualWeightData.rightWeightStLb = weight_st_lb_r;

                    // kg precision comes from this packet, lb and st precision from the stable
                    // reading.
                    dualWeightData.precisionKg = precision;
                    dualWeightData.precisionLb = lastWeightData.precisionLb;
                    dualWeightData.precisionSt = lastWeightData.precisionSt;

                    postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, dualWeightData.clone());
                } else if (packageType == 0xC4) { // 双脚体重数据（稳定）
                    // Stable left/right result: it is posted without a change check, then
                    // dualWeightData is cleared so further 0xC0 and 0xC4 frames are ignored until
                    // a new one is created.
                    if (dualWeightData == null || lastWeightData == null) {
                        continue;
                    }

                    double weight_kg_l = (double) dict.get("weight_kg_l");
                    double weight_lb_l = (double) dict.get("weight_lb_l");
                    int weight_st_l = (int) dict.get("weight_st_l");
                    double weight_st_lb_l = (double) dict.get("weight_st_lb_l");
                    double weight_kg_r = (double) dict.get("weight_kg_r");
                    double weight_lb_r = (double) dict.get("weight_lb_r");
                    int weight_st_r = (int) dict.get("weight_st_r");
                    double weight_st_lb_r = (double) dict.get("weight_st_lb_r");
                    int precision = (int) dict.get("precision");
                    int weight_percent_l = (int) dict.get("weight_percent_l");
                    int weight_percent_r = (int) dict.get("weight_percent_r");
                    Integer weight_g_l = (Integer) dict.get("weight_g_l");
                    Integer weight_g_r = (Integer) dict.get("weight_g_r");
                    dict.get("kg_scale_division");
                    dict.get("lb_scale_division");
                    weight_kg_r = lastWeightData.weightKg - weight_kg_l;
                    dualWeightData.isStabilized = true;
                    dualWeightData.leftWeightG = weight_g_l;
                    dualWeightData.rightWeightG = weight_g_r;

                    dualWeightData.kgScaleDivision = 3;
                    dualWeightData.lbScaleDivision = lastWeightData.lbScaleDivision;
                    dualWeightData.timestamp = System.currentTimeMillis() / 1000;
                    dualWeightData.leftPercent = weight_percent_l;
                    dualWeightData.rightPercent = weight_percent_r;

                    dualWeightData.leftWeightKg = weight_kg_l;
                    dualWeightData.rightWeightKg = weight_kg_r;

                    weight_lb_l = DeviceUtils.kgToLb(weight_kg_l, lastWeightData.precisionLb);
                    weight_lb_r = lastWeightData.weightLb - weight_lb_l;

                    List stone = splitStoneLb(weight_lb_r);
                    weight_st_lb_r = (double) stone.get(1);
                    weight_st_r = (int) stone.get(0);
                    stone = splitStoneLb(weight_lb_l);
                    weight_st_lb_l = (double) stone.get(1);
                    weight_st_l = (int) stone.get(0);

                    dualWeightData.leftWeightLb = weight_lb_l;
                    dualWeightData.rightWeightLb = weight_lb_r;
                    dualWeightData.leftWeightSt = weight_st_l;
                    dualWeightData.rightWeightSt = weight_st_r;
                    dualWeightData.leftWeightStLb = weight_st_lb_l;
                    dualWeightData.rightWeightStLb = weight_st_lb_r;

                    dualWeightData.precisionKg = precision;
                    dualWeightData.precisionLb = lastWeightData.precisionLb;
                    dualWeightData.precisionSt = lastWeightData.precisionSt;

                    postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, dualWeightData.clone());

                    dualWeightData = null;
                } else if (packageType == 0xAD) { // 扩展体重数据
                    // Extended weight frame with its own unit and converted values; state 0 is
                    // handled as an unstable reading, any other state as stable.
                    int state = (Integer) dict.get("state");
                    int unit = (Integer) dict.get("unit");
                    double weight_kg = (double) dict.get("weight_kg");
                    double weight_lb = (double) dict.get("weight_lb");
                    int weight_st = (int) dict.get("weight_st");
                    double weight_st_lb = (double) dict.get("weight_st_lb");
                    Integer weight_g = (Integer) dict.get("weight_g");
                    Integer kg_scale_division = (Integer) dict.get("kg_scale_division");
                    Integer lb_scale_division = (Integer) dict.get("lb_scale_division");
                    // valueOf maps the numeric unit to the enum, which is compared with the user's
                    // current unit below.
                    ICConstant.ICWeightUnit wunit = ICConstant.ICWeightUnit.valueOf(unit);
                    int precision_kg = (int) dict.get("precision_kg");
                    int precision_lb = (int) dict.get("precision_lb");

                    // Same session end as other unstable frames, except weightData is not
                    // discarded, so the change check below compares with the last value.
                    if (state == 0) {
                        if (measuring) {
                            if (delayTask != null) {
                                delayTask.stop();
                                delayTask = null;
                            }
                            if (!dataSent) {
                                weightData.isStabilized = true;
                                weightData.temperature = lastTemperature;
                                weightData.time = System.currentTimeMillis() / 1000;
                                postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, weightData.clone());
                            }
                        }

                        dataSent = false;
                        measuring = false;
                        dualWeightData = null;
                        lastWeightData = null;

                        boolean call = false;

                        if (weightData == null) {
                            weightData = new BodyFatData();
                            weightData.bfaType = userInfo.bfaType;
                        }

                        // A unit changed on the scale is copied to self.userInfo and posted
                        // as a map with type 1, separately from the weight data.
                        if (wunit != self.userInfo.weightUnit) {
                            self.userInfo.weightUnit = wunit;
                            Map<String, Object> d = new HashMap<>();
                            d.put("unit", unit);
                            d.put("type", 1);
                            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, d);
                        }

                        // Posts only when kg moves by more than 0.0001 from weightData.
                        if (Math.abs(weight_kg - weightData.weightKg) > 0.0001f) {
                            call = true;
                        }

                        if (call) {
                            weightData.weightG = weight_g;
                            weightData.kgScaleDivision = kg_scale_division;
                            weightData.lbScaleDivision = lb_scale_division;

                            // St precision follows the lb precision, as this packet carries none
                            // of its own.
                            weightData.precisionKg = precision_kg;
                            weightData.precisionSt = precision_lb;
                            weightData.precisionLb = precision_lb;

                            weightData.weightKg = weight_kg;
                            weightData.weightLb = weight_lb;
                            weightData.weightSt = weight_st;
                            weightData.weightStLb = weight_st_lb;
                            weightData.time = System.currentTimeMillis() / 1000;
                            weightData.isStabilized = false;
                            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, weightData.clone());
                        }
                    } else {
                        // In the stable state the unit change is reported before the measuring
                        // check, so it goes out even for frames that are otherwise ignored.
                        if (wunit != self.userInfo.weightUnit) {
                            self.userInfo.weightUnit = wunit;
                            Map<String, Object> d = new HashMap<>();
                            d.put("unit", unit);
                            d.put("type", 1);
                            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, d);
                        }

                        // One stable reading per session; later stable frames exit the packet.
                        if (measuring) {
                            return;
                        }

                        if (weightData == null) {
                            weightData = new BodyFatData();
                            weightData.bfaType = userInfo.bfaType;
                        }
                        // Opens left/right handling right away for this packet type, before the
                        // final post.
                        dualWeightData = new DualWeightData();

                        boolean call = false;

                        // measuring is false here because of the return above, so call is always
                        // true.
                        if (!measuring) {
                            call = true;
                        }
                        measuring = true;

                        if (Math.abs(weight_kg - weightData.weightKg) > 0.0001f) {
                            call = true;
                        }

                        if (call) {
                            weightData.weightG = weight_g;
                            weightData.kgScaleDivision = kg_scale_division;
                            weightData.lbScaleDivision = lb_scale_division;

                            weightData.precisionKg = precision_kg;
                            weightData.precisionSt = precision_lb;
                            weightData.precisionLb = precision_lb;

                            weightData.weightKg = weight_kg;
                            weightData.weightLb = weight_lb;
                            weightData.weightSt = weight_st;
                            weightData.weightStLb = weight_st_lb;
                            weightData.time = System.currentTimeMillis() / 1000;
                            lastWeightData = weightData;

                            // 体重秤无体脂数据，直接上报稳定体重
                            if (self.scanInfo.deviceType == ICConstant.ICDeviceType.ICDeviceTypeWeightScale) {
                                // A plain weight scale has no body-fat stage: the reading is
                                // posted once as stabilized, the session is closed and no timer is
                                // scheduled.
                                weightData.isStabilized = true;
                                postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, weightData.clone());

                                dualWeightData = new DualWeightData();
                                dataSent = true;
                                weightData = null;
                                continue;
                            }
                            // Fat scales get the live post plus a 5 s fallback; unlike the other
                            // timers, the copy's time is stamped now, at scheduling.
                            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, weightData.clone());

                            BodyFatData data = weightData.clone();
                            data.isStabilized = true;
                            data.temperature = lastTemperature;
                            int height = self.userInfo.height;
                            data.bmi = BodyFatCalculator.calcBmi((float)weightData.weightKg, height, userInfo.bfaType.getValue(), userInfo.peopleType.ordinal());

                            data.time = System.currentTimeMillis() / 1000;

                            delayTask = PeriodicTimer.create(5000, new PeriodicTimer.TimerCallback() {
                                @Override
                                public void onTick() {
                                    if (delayTask != null) {
                                        delayTask.stop();
                                        delayTask = null;
                                    }
                                    dataSent = true;
                                    postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, data);
                                }
                            });
                            delayTask.start();
                        }
                    }
                } else if (packageType == 0xCB || packageType == 0xAB) { // 体脂数据反馈
                    // Body-fat feedback after the final post is ignored.
                    if (dataSent) {
                        continue;
                    }
                    Integer type = (Integer) dict.get("type");
                    Map<String, Object> data = (Map<String, Object>) dict.get("data");

                    // 0xFD and 0xA001 carry a measurement state, 1 with an impedance value and 2
                    // without; with no weightData there is no reading to attach them to.
                    if (type == 0xFD || type == 0xA001) {
                        if (weightData == null) {
                            continue;
                        }
                        Integer state = (Integer) data.get("state");
                        // State 1 with local calculation: a positive adc cancels the fallback
                        // timer and posts the full body composition as the session's final
                        // reading, while a zero or negative adc only logs and leaves the timer to
                        // post the plain stabilized weight.
                        if (state == 1) {
                            double adc = (double) data.get("adc");
                            Integer sex = userInfo.sex.ordinal();
                            Integer height = userInfo.height;
                            Integer age = userInfo.age;
                            float weight = (float)weightData.weightKg;
                            if (allowBodyFat) {
                                weightData.bmi = BodyFatCalculator.calcBmi(weight, height, userInfo.bfaType.getValue(), userInfo.peopleType.ordinal());

                                if (adc > 0) {
                                    if (delayTask != null) {
                                        delayTask.stop();
                                        delayTask = null;
                                    }
                                    weightData.isStabilized = true;
                                    weightData.temperature = lastTemperature;
                                    weightData.time = System.currentTimeMillis() / 1000;
                                    weightData.adc = adc;
                                    weightData.bmi = BodyFatCalculator.calcBmi(weight, height, userInfo.bfaType.getValue(), userInfo.peopleType.ordinal());
                                    // Each metric takes the same adc, a second impedance argument
                                    // of 0, sex ordinal, age, kg weight, height, bfaType value and
                                    // peopleType ordinal.
                                    weightData.bodyFatPercent = BodyFatCalculator.calcBodyFatRate(adc, 0, sex, age, weight, height, userInfo.bfaType.getValue(), userInfo.peopleType.ordinal());
                                    weightData.subcutaneousFat = BodyFatCalculator.calcSubcutaneousFat(adc, 0, sex, age, weight, height, userInfo.bfaType.getValue(), userInfo.peopleType.ordinal());
                                    weightData.visceralFat = BodyFatCalculator.calcVisceralFat(adc, 0, sex, age, weight, height, userInfo.bfaType.getValue(), userInfo.peopleType.ordinal());
                                    weightData.musclePercent = BodyFatCalculator.calcMuscleMass(adc, 0, sex, age, weight, height, userInfo.bfaType.getValue(), userInfo.peopleType.ordinal());
                                    weightData.bmr = BodyFatCalculator.calcBmr(adc, 0, sex, age, weight, height, userInfo.bfaType.getValue(), userInfo.peopleType.ordinal());
                                    weightData.boneMass = BodyFatCalculator.calcBoneMass(adc, 0, sex, age, weight, height, userInfo.bfaType.getValue(), userInfo.peopleType.ordinal());
                                    weightData.waterRate = BodyFatCalculator.calcWaterRate(adc, 0, sex, age, weight, height, userInfo.bfaType.getValue(), userInfo.peopleType.ordinal());
                                    weightData.bodyAge = BodyFatCalculator.calcPhysicalAge(adc, 0, sex, age, weight, height, userInfo.bfaType.getValue(), userInfo.peopleType.ordinal()).intValue();
                                    weightData.proteinPercent = BodyFatCalculator.calcProteinRate(adc, 0, sex, age, weight, height, userInfo.bfaType.getValue(), userInfo.peopleType.ordinal());
                                    weightData.fatFreeMass = BodyFatCalculator.calcFatFreeMass(adc, 0, sex, age, weight, height, userInfo.bfaType.getValue(), userInfo.peopleType.ordinal());

                                    dataSent = true;
                                    postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, weightData.clone());
                                    weightData = null;
                                    // A new dualWeightData after the final post lets left/right
                                    // frames be reported.
                                    dualWeightData = new DualWeightData();
                                } else {
                                    SdkLogger.logInfo(tag(), "imp...");
                                }
                            } else {
                                // With scale-side calculation only the impedance is stored; the
                                // 0x01 packet supplies the metrics and makes the final post.
                                weightData.adc = adc;
                            }
                        } else if (state == 2) {
                            // State 2 has no impedance value, so the stabilized weight goes out
                            // now with BMI only, ending the session without waiting for the timer.
                            if (dataSent) {
                                continue;
                            }
                            if (delayTask != null) {
                                delayTask.stop();
                                delayTask = null;
                            }
                            Integer height = self.userInfo.height;
                            float weight = (float)weightData.weightKg;

                            weightData.isStabilized = true;
                            weightData.temperature = lastTemperature;
                            weightData.time = System.currentTimeMillis() / 1000;

                            weightData.bmi = BodyFatCalculator.calcBmi(weight, height, userInfo.bfaType.getValue(), userInfo.peopleType.ordinal());
                            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, weightData.clone());

                            dataSent = true;
                            weightData = null;
                            dualWeightData = new DualWeightData();
                        }
                    } else if (type == 0xFE) {
                        // Taken together the condition holds only when SdkContext is enabled,
                        // local calculation is allowed and weightData exists; a fixed adc of 520
                        // then feeds the same metric calculations and final post as state 1.
                        if ((allowBodyFat || weightData == null) && (SdkContext.getInstance().enabled && allowBodyFat && weightData != null)) {
                            double adc = 520;
                            Integer sex = userInfo.sex.ordinal();
                            Integer height = userInfo.height;
                            Integer age = userInfo.age;
                            float weight = (float)weightData.weightKg;
                            weightData.bmi = BodyFatCalculator.calcBmi(weight, height, userInfo.bfaType.getValue(), userInfo.peopleType.ordinal());

                            if (delayTask != null) {
                                delayTask.stop();
                                delayTask = null;
                            }
                            weightData.isStabilized = true;
                            weightData.temperature = lastTemperature;
                            weightData.time = System.currentTimeMillis() / 1000;
                            weightData.adc = adc;
                            weightData.bmi = BodyFatCalculator.calcBmi(weight, height, userInfo.bfaType.getValue(), userInfo.peopleType.ordinal());
                            weightData.bodyFatPercent = BodyFatCalculator.calcBodyFatRate(adc, 0, sex, age, weight, height, userInfo.bfaType.getValue(), userInfo.peopleType.ordinal());
                            weightData.subcutaneousFat = BodyFatCalculator.calcSubcutaneousFat(adc, 0, sex, age, weight, height, userInfo.bfaType.getValue(), userInfo.peopleType.ordinal());
                            weightData.visceralFat = BodyFatCalculator.calcVisceralFat(adc, 0, sex, age, weight, height, userInfo.bfaType.getValue(), userInfo.peopleType.ordinal());
                            weightData.musclePercent = BodyFatCalculator.calcMuscleMass(adc, 0, sex, age, weight, height, userInfo.bfaType.getValue(), userInfo.peopleType.ordinal());
                            weightData.bmr = BodyFatCalculator.calcBmr(adc, 0, sex, age, weight, height, userInfo.bfaType.getValue(), userInfo.peopleType.ordinal());
                            weightData.boneMass = BodyFatCalculator.calcBoneMass(adc, 0, sex, age, weight, height, userInfo.bfaType.getValue(), userInfo.peopleType.ordinal());
                            weightData.waterRate = BodyFatCalculator.calcWaterRate(adc, 0, sex, age, weight, height, userInfo.bfaType.getValue(), userInfo.peopleType.ordinal());
                            weightData.bodyAge = BodyFatCalculator.calcPhysicalAge(adc, 0, sex, age, weight, height, userInfo.bfaType.getValue(), userInfo.peopleType.ordinal()).intValue();
                            weightData.proteinPercent = BodyFatCalculator.calcProteinRate(adc, 0, sex, age, weight, height, userInfo.bfaType.getValue(), userInfo.peopleType.ordinal());
                            weightData.fatFreeMass = BodyFatCalculator.calcFatFreeMass(adc, 0, sex, age, weight, height, userInfo.bfaType.getValue(), userInfo.peopleType.ordinal());

                            dataSent = true;
                            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, weightData.clone());
                            weightData = null;
                            dualWeightData = new DualWeightData();
                        }
                    }
                } else if (packageType == 0x10) { // 秤端自行计算体脂
                    // Switches this connection to scale-side body-fat calculation until onStart
                    // resets it.
                    allowBodyFat = false;
                } else if (packageType == 0x01 && !allowBodyFat && weightData != null) { // 秤端上报的体脂数据
                    // Reached only after a 0x10 packet and with a reading in progress; the scale's
                    // own metrics are copied in, the fallback timer is cancelled and the session
                    // ends.
                    double adc = (double) dict.get("adc");
                    weightData.isStabilized = true;
                    weightData.temperature = lastTemperature;
                    weightData.adc = adc;
                    weightData.bmi = (double) dict.get("bmi");
                    weightData.bodyFatPercent = (double) dict.get("fatRate");
                    weightData.subcutaneousFat = (double) dict.get("subcutaneousFat");
                    weightData.visceralFat = (double) dict.get("visceralFat");
                    weightData.musclePercent = (double) dict.get("muscle");
                    // bmr arrives as a Double and is truncated to int, while physicalAge arrives
                    // as an Integer.
                    weightData.bmr = (int) ((Double) dict.get("bmr")).doubleValue();
                    weightData.boneMass = (double) dict.get("boneMass");
                    weightData.waterRate = (double) dict.get("moisture");
                    weightData.bodyAge = ((Integer) dict.get("physicalAge")).intValue();
                    weightData.proteinPercent = (double) dict.get("proteinRate");
                    if (delayTask != null) {
                        delayTask.stop();
                        delayTask = null;
                    }
                    dataSent = true;
                    // dataCalcType 1 marks the metrics as scale-computed; fat-free mass is not
                    // read from the packet but computed locally with adc cut to a whole number, so
                    // 512.7 becomes 512.0.
                    weightData.dataCalcType = 1;
                    double adcValue = (int) weightData.adc;
                    Integer sex = self.userInfo.sex.ordinal();
                    UserInfo holderUser = self.userInfo;
                    weightData.fatFreeMass = BodyFatCalculator.calcFatFreeMass(adcValue, 0.0, sex, holderUser.age, weightData.weightKg, holderUser.height, holderUser.bfaType.getValue(), self.userInfo.peopleType.ordinal());
                    weightData.time = System.currentTimeMillis() / 1000;
                    postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, weightData.clone());
                    weightData = null;
                    dualWeightData = new DualWeightData();
                }
            }
            // A Perfect packet that decodes to nothing is logged with its bytes in hex.
            if (decodeDatas.size() == 0) {
                SdkLogger.logWarn(tag(), "decode failed:%s", DeviceUtils.bytesToHex(packetData.data));
            }
        } else if (status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusImperfect) {
            // 正常，还有后续
        } else if (status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusVerifyError) {
            // 校验失败
            SdkLogger.logWarn(tag(), "verify data error");
        }
    }

    // 获取设备类型代码
    private Integer getDeviceTypeCode() {
        // Code sent as device_type in every command: connect-type fat scales and balances give
        // 0x02, connect-type temperature fat scales 0x03, their other communication types 0x00 and
        // 0x01, and any other device type 0x00.
        ICConstant.ICDeviceType type = scanInfo.deviceType;
        switch (type) {
            case ICDeviceTypeFatScale:
                if (scanInfo.communicationType == ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeConnect) {
                    return 0x02;
                }
                return 0x00;
            case ICDeviceTypeFatScaleWithTemperature:
                if (scanInfo.communicationType == ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeConnect) {
                    return 0x03;
                }
                return 0x01;
            case ICDeviceTypeBalance:
                if (scanInfo.communicationType == ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeConnect) {
                    return 0x02;
                }
                return 0x00;
        }
        return 0x00;
    }

    /**
     * Sends sex ordinal, age, height and user index as command 2, whose 0xCC feedback of type 2
     * reports the result. In fire-and-forget mode each packet is written without response and
     * nothing is queued, so no feedback is matched; otherwise the packets form one queued batch.
     */
    private void sendUserInfo() {
        Map<String, Object> dict = new HashMap<>();
        dict.put("device_type", getDeviceTypeCode());
        dict.put("sex", userInfo.sex.ordinal());
        dict.put("age", userInfo.age);
        dict.put("height", userInfo.height);
        dict.put("user_index", self.userInfo.userIndex);
        List<byte[]> datas = protocol.encodeData(dict, 2);

        if (!canWriteWithResponse) {
            for (byte[] data : datas) {
                writeData(data, SERVICE_UUID, WRITE_CHAR_UUID, ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithoutResponse);
            }
        } else {
            enqueueDatas(datas);
        }
    }

    /**
     * Sends the current Unix time in seconds as an int with command 3; in queued mode its
     * successful feedback triggers the Connected event.
     */
    private void sendTime() {
        Map<String, Object> dict = new HashMap<>();
        dict.put("device_type", getDeviceTypeCode());
        dict.put("time", (int) (System.currentTimeMillis() / 1000));
        List<byte[]> datas = protocol.encodeData(dict, 3);

        if (!canWriteWithResponse) {
            for (byte[] data : datas) {
                writeData(data, SERVICE_UUID, WRITE_CHAR_UUID, ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithoutResponse);
            }
        } else {
            enqueueDatas(datas);
        }
    }

    /**
     * Sends the unit's value with command 4, queued or written directly like the other commands.
     */
    private void sendWeightUnit(ICConstant.ICWeightUnit unit) {
        SdkLogger.logInfo(tag(), "update weight unit:%s", unit);
        Map<String, Object> dict = new HashMap<>();
        dict.put("device_type", getDeviceTypeCode());
        dict.put("unit", unit.getValue());
        List<byte[]> datas = protocol.encodeData(dict, 4);

        if (!canWriteWithResponse) {
            for (byte[] data : datas) {
                writeData(data, SERVICE_UUID, WRITE_CHAR_UUID, ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithoutResponse);
            }
        } else {
            enqueueDatas(datas);
        }
    }

    /**
     * Asks for the decimal places with command 5; the answer comes as a 0x05 packet, and in queued
     * mode a 0xCC feedback of type 5 only removes the batch without a setting callback.
     */
    private void sendPointInfoRequest() {
        SdkLogger.logInfo(tag(), "get point info");
        Map<String, Object> dict = new HashMap<>();
        dict.put("device_type", getDeviceTypeCode());
        List<byte[]> datas = protocol.encodeData(dict, 5);

        if (!canWriteWithResponse) {
            for (byte[] data : datas) {
                writeData(data, SERVICE_UUID, WRITE_CHAR_UUID, ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithoutResponse);
            }
        } else {
            enqueueDatas(datas);
        }
    }

    /**
     * Any Bluetooth adapter state change ends this worker.
     */
    @Override
    public void onBleStateChanged(ICConstant.ICBleState state) {
        completeWorker();
    }

    /**
     * Connected leads to service discovery; any other state cancels the pending stable post,
     * clears measuring, ends the worker and reports the disconnect.
     */
    @Override
    public void onConnectionChanged(ICConstant.ICDeviceConnectState state, Exception error) {
        if (state == ICConstant.ICDeviceConnectState.ICDeviceConnectStateConnected) {
            discoverServices();
        } else {
            if (delayTask != null) {
                delayTask.stop();
                delayTask = null;
            }
            measuring = false;
            completeWorker();
            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeDisConnected, null);
        }
    }

    /**
     * Discovers the scale service's characteristics without checking the found services or the
     * error.
     */
    @Override
    public void onServicesDiscovered(List<String> services, Exception error) {
        discoverCharacteristics(SERVICE_UUID);
    }

    @Override
    public void onCharacteristicsDiscovered(String serviceUuid, List<BleCharacteristic> characteristics, Exception error) {
        // Any other service disconnects; for the scale service the write mode is chosen from the
        // write characteristic's properties before any command is sent.
        if (serviceUuid.equalsIgnoreCase(SERVICE_UUID)) {
            // 检查写特征是否支持带响应写入
            for (BleCharacteristic characteristic : characteristics) {
                if (characteristic.uuid.equalsIgnoreCase(WRITE_CHAR_UUID)) {
                    // Bit test on the property mask: a nonzero result for the write flag enables
                    // queued, acknowledged writes.
                    if ((characteristic.property & ICBleUBaseModel.ICBleCharacteristicProperty.ICBleCharacteristicPropertyWrite.getValue()) > 0) {
                        canWriteWithResponse = true;
                    }
                }
            }

            // 开启通知
            setNotify(true, SERVICE_UUID, NOTIFY_CHAR_UUID);

            // Blocks the callback thread for 100 ms after enabling notifications, before the first
            // command; an interrupt is only printed and the sequence continues.
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Queued mode sends each command once and waits for the time feedback to post
            // Connected. Fire-and-forget mode gets no matched feedback, so each command is written
            // twice and Connected is posted at once.
            if (canWriteWithResponse) {
                sendUserInfo();
                sendTime();
                sendWeightUnit(userInfo.weightUnit);
            } else {
                sendUserInfo();
                sendUserInfo();
                sendTime();
                sendTime();
                sendWeightUnit(userInfo.weightUnit);
                sendWeightUnit(userInfo.weightUnit);
                postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeConnected, null);
            }
        } else {
            disconnect();
        }
    }

    @Override
    public void onDataRead(byte[] data, String serviceUuid, BleCharacteristic characteristic, Exception error) {
        // Frames from other services are ignored.
        if (serviceUuid.equalsIgnoreCase(SERVICE_UUID)) {
            // 两帧拼接的数据：先缓存首帧，收到续帧后一起解析
            if (data.length == 20) {
                PacketBuffer buffer = PacketBuffer.wrap(data);
                int first = buffer.readUnsignedByte();
                if (first == 0xAC) {
                    buffer.skip(1);
                    int third = buffer.readUnsignedByte();
                    if (third == 0xFF) {
                        pendingFrame = data;
                        return;
                    }
                } else if (first == 1) {
                    if (pendingFrame != null && pendingFrame.length > 0) {
                        protocol.parsePacket(pendingFrame);
                        ICBleProtocolPacketData packetData = protocol.parsePacket(data);
                        pendingFrame = null;
                        handlePacket(packetData, characteristic.uuid);
                        return;
                    }
                }
            }

            ICBleProtocolPacketData packetData = protocol.parsePacket(data);
            handlePacket(packetData, characteristic.uuid);
        }
    }

    /**
     * Each completed write advances the queue; with an empty queue writeNextPacket only resets its
     * index.
     */
    @Override
    public void onDataWritten(String serviceUuid, BleCharacteristic characteristic, Exception error) {
        writeNextPacket();
    }

    /**
     * User info is always resent; the unit only when it differs from the old value.
     */
    @Override
    public void onUserInfoUpdated(UserInfo userInfo, UserInfo oldUserInfo) {
        sendUserInfo();
        ICConstant.ICWeightUnit newUnit = userInfo.weightUnit;
        if (newUnit != oldUserInfo.weightUnit) {
            sendWeightUnit(newUnit);
        }
    }

    /**
     * Only the scale-unit setting is supported; every other code gets FunctionIsNotSupport at
     * once.
     */
    @Override
    public void onSettingEvent(Integer eventId, ICSettingPublishEvent.ICSettingPublishCode type, Object model) {
        if (type == ICSettingPublishEvent.ICSettingPublishCode.ICSettingPublishCodeSetScaleUnit) {
            ICConstant.ICWeightUnit unit = (ICConstant.ICWeightUnit) model;
            // The unit is stored before sending, so a later 0xAD frame carrying this unit is not
            // reported as a change.
            self.userInfo.weightUnit = unit;
            // The queue size before sending shows whether sendWeightUnit appended a batch; if so
            // that batch, at index queued, takes this eventId so its 0xCC feedback reaches the
            // caller. With one batch already pending, queued is 1 and writeQueue.get(1) is tagged.
            int queued = writeQueue.size();
            sendWeightUnit(unit);
            if (writeQueue.size() > queued) {
                writeQueue.get(queued).eventId = eventId;
            } else if (!canWriteWithResponse) {
                self.postSettingCallback(eventId, ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeSuccess);
            }
        } else {
            self.postSettingCallback(eventId, ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeFunctionIsNotSupport);
        }
    }
}
