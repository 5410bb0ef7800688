/*
 * Turns body-scale advertisement packets into measurement records and posts them as upload events.
 * onScanResult cuts eight bytes out of each advertisement's manufacturer data, the protocol object
 * parses and decodes them, and handlePacket dispatches each decoded map by its package_type. A
 * round's working BodyFatData lives in current, and live weights are posted with valid false. The
 * round ends when a record marked valid is posted by finishMeasure, by the timer from
 * scheduleUpload, by an ADC or metric packet, or by the next round's start; finished then blocks
 * further final posts. The stable weight kept in previous and a fresh pairData then let left/right
 * split packets post DualWeightData records until a closing split packet arrives.
 */
package cn.galvilio.icdevicemanager.manager.worker.scale;

import app.model.measure.BodyFatData;
import app.model.measure.DualWeightData;
import ble.util.BodyFatCalculator;
import ble.util.DeviceUtils;
import ble.util.PeriodicTimer;
import ble.util.SdkLogger;
import cn.galvilio.icbleprotocol.ICBleProtocol;
import cn.galvilio.icbleprotocol.ICBleProtocolPacketData;
import cn.galvilio.icdevicemanager.manager.worker.base.BaseWorker;
import cn.galvilio.icdevicemanager.model.other.ICConstant;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.BleDeviceModel;
import cn.galvilio.icdevicemanager.notify.worker.ICWUploadEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 体脂秤BLE广播数据工作者：负责广播数据的协议解包与测量结果上报。
 */
public class BodyScaleWorker extends BaseWorker {

    /**
     * Created for the scale protocol version in onStart; it does both packet framing (parsePacket)
     * and field decoding (decodeData) for every scan result.
     */
    private ICBleProtocol protocol;
    /**
     * Last stable reading of the round, set by package types 202/170. Its bmi (kg) and leanMass
     * (lb) act as the totals that split packets are subtracted from, and its maxAge, minHeight and
     * bodyType are copied into DualWeightData. It is cleared when a new round starts.
     */
    private BodyFatData previous;
    /**
     * Record being built for the current round. It is mutated in place and every post sends a
     * clone, so later packets don't change records already handed out. It is set to null once a
     * round's final record is posted.
     */
    private BodyFatData current;
    /**
     * Latest temperature taken from packets 169, 202 or 206; it is copied into score on every
     * record the worker posts as valid.
     */
    private double temperature;
    /**
     * Accumulator for left/right split weights. It is non-null only between the end of a round
     * (set to a fresh instance) and either a closing split packet 164/196 or the start of the next
     * round, which both set it to null; split packets are ignored while it is null.
     */
    private DualWeightData pairData;
    /**
     * One-shot delay created by scheduleUpload. Every path that posts a final record, or
     * unregisters, stops it first so the delayed record is not posted a second time.
     */
    private PeriodicTimer timer;
    /**
     * True once a stable weight (202/170) has been seen this round. While it is set, repeated
     * stable packets only restart the upload delay, and the next round start flushes current as a
     * valid record.
     */
    private boolean hasPending;
    /**
     * True after the round's final record is posted. scheduleUpload, finishMeasure and the 169 and
     * 203/171 branches check it, so a round posts its final record only once. It is reset when a
     * new round starts.
     */
    private boolean finished;
    /**
     * Chooses how 203/171 packets finish a round. While true, body composition is computed locally
     * from an ADC value with BodyFatCalculator. While false, metric packets of type 254 and 251
     * supply or close the record, and an ADC value of state 1 is only stored. onStart and package
     * type 16 set it to true.
     */
    private boolean synced;

    @Override
    public void onStart() {
        // Each start begins with no pending stable weight, nothing finished and local computation
        // mode (synced true).
        this.finished = false;
        this.temperature = 0.0d;
        new ArrayList<>();
        Integer.valueOf(0);
        this.hasPending = false;
        this.synced = true;
        // The protocol instance must exist before scanning starts, because every scan result is
        // parsed with it.
        this.protocol = ICBleProtocol.create(ICBleProtocol.ICBleProtocolVer.ICBleProtocolVerScale);
        // Connected is reported right away with no connection step; data then arrives only through
        // onScanResult.
        postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeConnected, null);
        startScanDefault();
    }

    @Override
    public void unregister() {
        // Stops the pending upload delay before the base class unregisters, so a delayed record is
        // not posted afterwards.
        PeriodicTimer periodicTimer = this.timer;
        if (periodicTimer != null) {
            periodicTimer.stop();
            this.timer = null;
        }
        super.unregister();
    }

    // 将磅数拆分为英石和剩余磅数
    private List splitStonePounds(double pounds) {
        // Returns [whole stone as Integer, leftover pounds as Double], and callers read indexes 0
        // and 1 with casts. The int cast truncates toward zero. For example, 150 lb gives 150/14 =
        // 10.71, so 10 st and 150 - 140 = 10.0 lb; a negative input such as -3 gives 0 st and -3.0
        // lb.
        int stone = (int) (pounds / 14.0d);
        double stonePounds = pounds - (stone * 14);
        ArrayList<Object> result = new ArrayList<>();
        result.add(Integer.valueOf(stone));
        result.add(Double.valueOf(stonePounds));
        return result;
    }

    /**
     * Arms a delayed final upload and needs current to be set. It returns false without doing
     * anything if the round is already finished; otherwise it replaces any running timer and
     * returns true. Calling it again before the timer ticks cancels the old timer, so each new
     * stable packet pushes the upload back.
     */
    public boolean scheduleUpload() {
        if (this.finished) {
            return false;
        }
        cancelTimer();
        // The record is cloned now, so the posted values are the ones at scheduling time; BMI is
        // computed into leftLeg from the kilogram weight held in bmi.
        final BodyFatData bodyFatDataClone = this.current.clone();
        bodyFatDataClone.valid = true;
        bodyFatDataClone.score = this.temperature;
        bodyFatDataClone.leftLeg = BodyFatCalculator.calcBmi(
                (float) this.current.bmi,
                this.userInfo.height,
                this.userInfo.bfaType.getValue(),
                this.userInfo.peopleType.ordinal());
        // deviceTime is whole seconds since the Unix epoch (milliseconds divided by 1000,
        // truncated).
        bodyFatDataClone.deviceTime = System.currentTimeMillis() / 1000;
        // The callback stops and clears its own timer on the first tick, so it fires once. It then
        // marks the round finished, posts the captured clone and opens pairData so that split
        // packets that follow can be reported.
        this.timer = PeriodicTimer.create(5000, new PeriodicTimer.TimerCallback() {
            @Override
            public void onTick() {
                if (BodyScaleWorker.this.timer != null) {
                    BodyScaleWorker.this.timer.stop();
                    BodyScaleWorker.this.timer = null;
                }
                BodyScaleWorker.this.finished = true;
                BodyScaleWorker.this.postWorkerEvent(
                        ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData,
                        bodyFatDataClone);
                BodyScaleWorker.this.pairData = new DualWeightData();
            }
        });
        this.timer.start();
        return true;
    }

    /**
     * Posts the round's final record at once instead of after the delay, filling the same fields
     * as scheduleUpload. Any pending timer is cancelled so no second copy is posted, and current
     * is cleared afterwards. It does nothing once finished is set; the split-weight branch calls
     * it when splits arrive while a stable weight is still pending.
     */
    public void finishMeasure() {
        if (this.finished) {
            return;
        }
        cancelTimer();
        BodyFatData bodyFatDataClone = this.current.clone();
        bodyFatDataClone.valid = true;
        bodyFatDataClone.score = this.temperature;
        bodyFatDataClone.leftLeg = BodyFatCalculator.calcBmi(
                (float) this.current.bmi,
                this.userInfo.height,
                this.userInfo.bfaType.getValue(),
                this.userInfo.peopleType.ordinal());
        bodyFatDataClone.deviceTime = System.currentTimeMillis() / 1000;
        this.finished = true;
        postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, bodyFatDataClone);
        // A fresh pairData starts split-weight reporting, and with current null the next weight
        // packet builds a new record.
        this.pairData = new DualWeightData();
        this.current = null;
    }

    /**
     * Stops and forgets the delay timer; it does nothing when none is running.
     */
    public void cancelTimer() {
        PeriodicTimer periodicTimer = this.timer;
        if (periodicTimer != null) {
            periodicTimer.stop();
            this.timer = null;
        }
    }

    /**
     * Dispatches one parsed packet by status: error and verify-error packets are only logged,
     * imperfect ones are dropped, and only perfect ones are decoded. Each decoded map is handled
     * by its package_type. Some branches return from the whole method, skipping the remaining
     * maps, while others continue to the next map.
     */
    private void handlePacket(ICBleProtocolPacketData packet, String deviceType) {
        ICBleProtocolPacketData.ICBlePacketStatus status = packet.status;
        if (status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusError) {
            SdkLogger.logWarn(this.device.getLogTag(), "packet data error");
            return;
        }
        if (status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusPerfect) {
            // One 8-byte packet may decode into several maps. An empty list skips the loop and
            // reaches the decode-failed log below.
            List<Map<String, Object>> decodeData = this.protocol.decodeData(packet.data, 0);
            for (Map<String, Object> map : decodeData) {
                Integer packageType = (Integer) map.get("package_type");
                // The whole decoded list is logged again for each map, not once per packet.
                SdkLogger.logInfo(this.device.getLogTag(), "decode data:%s", DeviceUtils.listToJson(decodeData));
                // package_type is unboxed for these comparisons, so every decoded map must carry
                // that key.
                if (packageType == 204 || packageType == 206 || packageType == 174) {
                    // 新一轮称重开始：先上报上一轮未完成的结果，再重置状态
                    if (this.hasPending) {
                        // The flush happens only if a stable weight was pending. Its timer is
                        // stopped and, unless the round is already finished, current is posted as
                        // valid with the latest temperature, so the pending round is not dropped.
                        cancelTimer();
                        if (!this.finished && this.current != null) {
                            this.current.valid = true;
                            this.current.score = this.temperature;
                            this.current.deviceTime = System.currentTimeMillis() / 1000;
                            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, this.current.clone());
                        }
                        this.current = null;
                    }
                    // Round state is reset on each of these packets, not only the first. previous
                    // and pairData therefore stay null until another stable weight arrives, and
                    // split packets are ignored meanwhile.
                    this.finished = false;
                    this.hasPending = false;
                    this.pairData = null;
                    this.previous = null;
                    // current survives when nothing was pending, so the weight below is compared
                    // with the last live value and unchanged readings are not re-posted. For
                    // example, 70.00 then 70.00 posts once, while 70.00 then 70.05 posts twice.
                    if (this.current == null) {
                        this.current = new BodyFatData();
                        this.current.bfaType = this.userInfo.bfaType;
                    }
                    // These values are unboxed into primitives, so a decoded map lacking any of
                    // these keys stops processing with an exception.
                    double weightKg = (Double) map.get("weight_kg");
                    double weightLb = (Double) map.get("weight_lb");
                    Integer weightSt = (Integer) map.get("weight_st");
                    double weightStLb = (Double) map.get("weight_st_lb");
                    Integer precision = (Integer) map.get("precision");
                    Integer weightG = (Integer) map.get("weight_g");
                    Integer kgScaleDivision = (Integer) map.get("kg_scale_division");
                    Integer lbScaleDivision = (Integer) map.get("lb_scale_division");
                    Integer hasTemperature = (Integer) map.get("has_temperature");
                    // changed decides whether a live (not yet valid) record is posted. For 206, a
                    // temperature shift of more than about 0.001 also counts; for 204 and 174,
                    // only a weight shift of more than about 0.0001 kg counts.
                    boolean changed = false;
                    if (packageType == 206) {
                        if (Math.abs(weightKg - this.current.bmi) > 9.999999747378752E-5d) {
                            changed = true;
                        }
                        if (hasTemperature == 1) {
                            double temperature = (Double) map.get("temperature");
                            if (Math.abs(temperature - this.current.score) > 0.0010000000474974513d) {
                                changed = true;
                                // The new temperature is also kept in the field, so final records
                                // posted later carry it in score.
                                this.temperature = temperature;
                                this.current.score = this.temperature;
                            }
                        }
                    } else if (Math.abs(weightKg - this.current.bmi) > 9.999999747378752E-5d) {
                        changed = true;
                    }
                    if (changed) {
                        // Field mapping shared by all weight branches: bmi = kg, leanMass = lb,
                        // resolution/waist = stone and its leftover pounds, impedance = grams,
                        // maxHeight/bodyType = kg/lb scale division, and precision in minAge,
                        // minHeight and maxAge. The split branch reads bmi, leanMass, bodyType,
                        // maxAge and minHeight back with these meanings.
                        BodyFatData bodyFatData = this.current;
                        bodyFatData.impedance = weightG;
                        bodyFatData.maxHeight = kgScaleDivision;
                        bodyFatData.bodyType = lbScaleDivision;
                        bodyFatData.minAge = precision;
                        bodyFatData.minHeight = precision;
                        bodyFatData.maxAge = precision;
                        bodyFatData.bmi = weightKg;
                        bodyFatData.leanMass = weightLb;
                        bodyFatData.resolution = weightSt;
                        bodyFatData.waist = weightStLb;
                        bodyFatData.deviceTime = System.currentTimeMillis() / 1000;
                        // valid false marks this as a live reading; the final posts set it true.
                        bodyFatData.valid = false;
                        postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, this.current.clone());
                    }
                } else if (packageType == 169) {
                    // 169 is ignored once the round is finished, and this return also skips any
                    // remaining maps of the packet.
                    if (this.finished) {
                        return;
                    }
                    double temperature = (Double) map.get("temperature");
                    double weightKg = (Double) map.get("weight_kg");
                    double weightLb = (Double) map.get("weight_lb");
                    Integer weightSt = (Integer) map.get("weight_st");
                    double weightStLb = (Double) map.get("weight_st_lb");
                    Integer weightG = (Integer) map.get("weight_g");
                    Integer kgScaleDivision = (Integer) map.get("kg_scale_division");
                    Integer lbScaleDivision = (Integer) map.get("lb_scale_division");
                    Integer precision = (Integer) map.get("precision");
                    this.temperature = temperature;
                    // Package type 169 always refreshes the temperature. current is created here if
                    // no earlier weight packet of this round did.
                    if (this.current == null) {
                        this.current = new BodyFatData();
                        this.current.bfaType = this.userInfo.bfaType;
                    }
                    this.current.score = this.temperature;
                    // Unlike 206, a temperature change alone does not post here. The weight must
                    // move by more than about 0.0001 kg, and the new temperature, already in
                    // score, rides along on the next post.
                    if (Math.abs(weightKg - this.current.bmi) > 9.999999747378752E-5d) {
                        BodyFatData bodyFatData = this.current;
                        bodyFatData.impedance = weightG;
                        bodyFatData.maxHeight = kgScaleDivision;
                        bodyFatData.bodyType = lbScaleDivision;
                        bodyFatData.minAge = precision;
                        bodyFatData.minHeight = precision;
                        bodyFatData.maxAge = precision;
                        bodyFatData.bmi = weightKg;
                        bodyFatData.leanMass = weightLb;
                        bodyFatData.resolution = weightSt;
                        bodyFatData.waist = weightStLb;
                        bodyFatData.valid = false;
                        bodyFatData.deviceTime = System.currentTimeMillis() / 1000;
                        postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, this.current.clone());
                    }
                } else if (packageType == 202 || packageType == 170) {
                    // A repeat stable packet only restarts the upload delay through scheduleUpload
                    // and returns, so the values in this map and any later maps of the packet are
                    // not read.
                    if (this.hasPending) {
                        scheduleUpload();
                        return;
                    }
                    if (this.current == null) {
                        this.current = new BodyFatData();
                        this.current.bfaType = this.userInfo.bfaType;
                    }
                    double weightKg = (Double) map.get("weight_kg");
                    double weightLb = (Double) map.get("weight_lb");
                    Integer weightSt = (Integer) map.get("weight_st");
                    double weightStLb = (Double) map.get("weight_st_lb");
                    Integer weightG = (Integer) map.get("weight_g");
                    Integer kgScaleDivision = (Integer) map.get("kg_scale_division");
                    Integer lbScaleDivision = (Integer) map.get("lb_scale_division");
                    Integer precision = (Integer) map.get("precision");
                    Integer hasTemperature = (Integer) map.get("has_temperature");
                    // hasPending was false to get here, so changed always starts true and the
                    // first stable packet of a round is always posted and scheduled; the checks
                    // below then only refresh the temperature.
                    boolean changed = !this.hasPending;
                    this.hasPending = true;
                    if (packageType == 202) {
                        if (Math.abs(weightKg - this.current.bmi) > 9.999999747378752E-5d) {
                            changed = true;
                        }
                        if (hasTemperature == 1) {
                            double temperature = (Double) map.get("temperature");
                            if (Math.abs(temperature - this.current.score) > 0.0010000000474974513d) {
                                changed = true;
                                this.temperature = temperature;
                                this.current.score = temperature;
                            }
                        }
                    } else if (Math.abs(weightKg - this.current.bmi) > 9.999999747378752E-5d) {
                        changed = true;
                    }
                    if (changed) {
                        BodyFatData bodyFatData = this.current;
                        bodyFatData.impedance = weightG;
                        bodyFatData.maxHeight = kgScaleDivision;
                        bodyFatData.bodyType = lbScaleDivision;
                        bodyFatData.minAge = precision;
                        bodyFatData.minHeight = precision;
                        bodyFatData.maxAge = precision;
                        bodyFatData.bmi = weightKg;
                        bodyFatData.leanMass = weightLb;
                        bodyFatData.resolution = weightSt;
                        bodyFatData.waist = weightStLb;
                        // previous points at the same object as current, not at a copy. When
                        // current is later set to null, previous still holds this object for the
                        // split branch.
                        this.previous = bodyFatData;
                        postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, bodyFatData.clone());
                        // After the live copy is posted, the final valid record is deferred
                        // through the timer. The timer is cancelled if finishMeasure, an ADC or
                        // metric packet, or a new round gets there first.
                        scheduleUpload();
                    }
                } else if (packageType == 160 || packageType == 164 || packageType == 192 || packageType == 196) {
                    // 左右分重数据
                    if (this.previous != null && !this.finished && this.hasPending) {
                        finishMeasure();
                    }
                    if (this.pairData != null && this.previous != null) {
                        // Only the left kilogram, the grams, the percentages and the precision
                        // feed the result; the right kilogram share is taken from the stable total
                        // instead.
                        double leftKg = (Double) map.get("weight_kg_l");
                        ((Double) map.get("weight_lb_l")).doubleValue();
                        ((Integer) map.get("weight_st_l")).intValue();
                        ((Double) map.get("weight_st_lb_l")).doubleValue();
                        ((Double) map.get("weight_kg_r")).doubleValue();
                        ((Double) map.get("weight_lb_r")).doubleValue();
                        ((Integer) map.get("weight_st_r")).intValue();
                        ((Double) map.get("weight_st_lb_r")).doubleValue();
                        int precision = (Integer) map.get("precision");
                        int leftPercent = (Integer) map.get("weight_percent_l");
                        int rightPercent = (Integer) map.get("weight_percent_r");
                        Integer leftGram = (Integer) map.get("weight_g_l");
                        Integer rightGram = (Integer) map.get("weight_g_r");
                        map.get("kg_scale_division");
                        map.get("lb_scale_division");
                        // 160 and 192 are live splits, posted only when the left weight moves by
                        // 0.001 kg or more; 164 and 196 are final splits, posted as valid. state
                        // is 0 for 160/164 and 3 for 192/196. An unchanged 160 returns from the
                        // method, while an unchanged 192 moves on to the next map.
                        if (packageType == 160) {
                            if (Math.abs(leftKg - this.pairData.leftWeightKg) < 0.001d) {
                                return;
                            }
                            this.pairData.valid = false;
                            this.pairData.state = 0;
                        } else if (packageType == 164) {
                            this.pairData.valid = true;
                            this.pairData.state = 0;
                        } else if (packageType == 192) {
                            if (Math.abs(leftKg - this.pairData.leftWeightKg) < 0.001d) {
                                continue;
                            }
                            this.pairData.valid = false;
                            this.pairData.state = 3;
                        } else {
                            this.pairData.valid = true;
                            this.pairData.state = 3;
                        }
                        // The right share is the stable total minus the left: for example,
                        // previous.bmi 70.0 and leftKg 33.5 give rightKg 36.5.
                        double rightKg = this.previous.bmi - leftKg;
                        DualWeightData dualWeightData = this.pairData;
                        dualWeightData.leftWeightG = leftGram;
                        dualWeightData.rightWeightG = rightGram;
                        dualWeightData.bodyType = this.previous.bodyType;
                        dualWeightData.timestamp = System.currentTimeMillis() / 1000;
                        dualWeightData.leftPercent = leftPercent;
                        dualWeightData.rightPercent = rightPercent;
                        dualWeightData.leftWeightKg = leftKg;
                        dualWeightData.rightWeightKg = rightKg;
                        // Pounds follow the same pattern. The left is converted from kg with the
                        // stored precision (previous.maxAge), the right is the stable pound total
                        // (leanMass) minus it, and both are split into stone and leftover pounds;
                        // a right share of 80.3 lb gives 5 st and about 10.3 lb.
                        double leftLb = DeviceUtils.kgToLb(leftKg, this.previous.maxAge);
                        double rightLb = this.previous.leanMass - leftLb;
                        List stPoundsList = splitStonePounds(rightLb);
                        double rightStLb = (Double) stPoundsList.get(1);
                        int rightSt = (Integer) stPoundsList.get(0);
                        List stPoundsList2 = splitStonePounds(leftLb);
                        double leftStLb = (Double) stPoundsList2.get(1);
                        int leftSt = (Integer) stPoundsList2.get(0);
                        dualWeightData.leftWeightLb = leftLb;
                        dualWeightData.rightWeightLb = rightLb;
                        dualWeightData.leftWeightSt = leftSt;
                        dualWeightData.rightWeightSt = rightSt;
                        dualWeightData.leftWeightStLb = leftStLb;
                        dualWeightData.rightWeightStLb = rightStLb;
                        dualWeightData.precision = precision;
                        dualWeightData.maxAge = this.previous.maxAge;
                        dualWeightData.minHeight = this.previous.minHeight;
                        // A clone is posted so that pairData keeps the last left weight for the
                        // next unchanged check.
                        postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, dualWeightData.clone());
                        // A final split ends split reporting until another round ends and creates
                        // a new pairData.
                        if (packageType == 164 || packageType == 196) {
                            this.pairData = null;
                        }
                    }
                } else if (packageType == 203 || packageType == 171) {
                    // ADC 与体脂指标数据
                    if (this.finished) {
                        continue;
                    }
                    // type selects the payload: 253 or 40961 carry an ADC reading with a state,
                    // 254 carries one body-composition metric from the device, and 251 is a close
                    // signal. The nested data map holds the values.
                    Integer type = (Integer) map.get("type");
                    Map<String, Object> data = (Map<String, Object>) map.get("data");
                    if (type != 253 && type != 40961) {
                        if (type == 254) {
                            // Metric packets apply only in device-supplied mode (synced false) and
                            // while a record exists. Each one marks the record valid and stores
                            // one metric in the same field the local calculation in the ADC branch
                            // uses; for example, subType 2 puts fatRate into rightLeg.
                            if (!this.synced && this.current != null) {
                                Integer subType = (Integer) data.get("type");
                                Integer isOver = (Integer) data.get("state");
                                BodyFatData bodyFatData = this.current;
                                bodyFatData.valid = true;
                                bodyFatData.score = this.temperature;
                                // subType 0 and any subtype above 10 store nothing but still mark
                                // the record valid.
                                if (subType != 0) {
                                    if (subType == 1) {
                                        this.current.leftLeg = (Double) data.get("bmi");
                                    } else if (subType == 2) {
                                        this.current.rightLeg = (Double) data.get("fatRate");
                                    } else if (subType == 3) {
                                        this.current.leftArm = (Double) data.get("subcutaneousFat");
                                    } else if (subType == 4) {
                                        this.current.rightArm = ((Integer) data.get("visceralFat")).intValue();
                                    } else if (subType == 5) {
                                        this.current.trunk = (Double) data.get("muscle");
                                    } else if (subType == 6) {
                                        this.current.segmentCount = (Integer) data.get("bmr");
                                    } else if (subType == 7) {
                                        this.current.leftLegImp = (Double) data.get("boneMass");
                                    } else if (subType == 8) {
                                        this.current.rightLegImp = (Double) data.get("moisture");
                                    } else if (subType == 9) {
                                        this.current.leftArmImp = ((Integer) data.get("physicalAge")).intValue();
                                    } else if (subType == 10) {
                                        this.current.rightArmImp = (Double) data.get("proteinRate");
                                    }
                                }
                                // state 1 on a metric packet closes the round: the timer is
                                // stopped, the record is posted once, and pairData opens split
                                // reporting.
                                if (isOver == 1) {
                                    PeriodicTimer periodicTimer = this.timer;
                                    if (periodicTimer != null) {
                                        periodicTimer.stop();
                                        this.timer = null;
                                    }
                                    this.finished = true;
                                    this.current.deviceTime = System.currentTimeMillis() / 1000;
                                    postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, this.current.clone());
                                    this.current = null;
                                    this.pairData = new DualWeightData();
                                }
                            }
                        } else if (type == 251) {
                            // 251 closes the round under the same conditions as 254, without new
                            // values, posting whatever metrics current already holds.
                            if (this.finished) {
                                continue;
                            }
                            if (this.synced) {
                                continue;
                            }
                            if (this.current == null) {
                                continue;
                            }
                            PeriodicTimer periodicTimer = this.timer;
                            if (periodicTimer != null) {
                                periodicTimer.stop();
                                this.timer = null;
                            }
                            Integer height = self.userInfo.height;
                            BodyFatData bodyFatData = this.current;
                            double weightKg = bodyFatData.bmi;
                            bodyFatData.valid = true;
                            bodyFatData.score = this.temperature;
                            bodyFatData.deviceTime = System.currentTimeMillis() / 1000;
                            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, this.current.clone());
                            this.finished = true;
                            this.current = null;
                            this.pairData = new DualWeightData();
                        }
                    } else if (this.current != null) {
                        // ADC readings need a record from an earlier weight packet. state 1
                        // carries the value, while state 2 ends the round with weight and BMI
                        // only.
                        Integer state = (Integer) data.get("state");
                        if (state == 1) {
                            double adc = (Double) data.get("adc");
                            Integer sex = this.userInfo.sex.ordinal();
                            Integer height = this.userInfo.height;
                            Integer age = this.userInfo.age;
                            BodyFatData bodyFatData = this.current;
                            float weight = (float) bodyFatData.bmi;
                            // In local mode BMI is always recomputed. With a positive ADC, every
                            // metric is computed from it together with the user's sex, age, height
                            // and weight, and the round closes. A zero or negative ADC only logs
                            // and leaves the round open for a later reading. In device mode the
                            // ADC is just stored for the metric packets that follow.
                            if (this.synced) {
                                bodyFatData.leftLeg = BodyFatCalculator.calcBmi(weight, height,
                                        this.userInfo.bfaType.getValue(), this.userInfo.peopleType.ordinal());
                                if (adc > 0.0d) {
                                    cancelTimer();
                                    BodyFatData result = this.current;
                                    result.valid = true;
                                    result.score = this.temperature;
                                    result.deviceTime = System.currentTimeMillis() / 1000;
                                    result.adc = adc;
                                    result.leftLeg = BodyFatCalculator.calcBmi(weight, height,
                                            this.userInfo.bfaType.getValue(), this.userInfo.peopleType.ordinal());
                                    // Each calculator call gets 0.0 as its second argument and the
                                    // user's bfaType value and peopleType ordinal last. The
                                    // results go into the same fields the 254 branch fills, so
                                    // both modes post records with the same layout.
                                    result.rightLeg = BodyFatCalculator.calcFatRate(adc, 0.0d, sex, age, weight, height,
                                            this.userInfo.bfaType.getValue(), this.userInfo.peopleType.ordinal());
                                    result.leftArm = BodyFatCalculator.calcSubcutaneousFat(adc, 0.0d, sex, age, weight, height,
                                            this.userInfo.bfaType.getValue(), this.userInfo.peopleType.ordinal());
                                    result.rightArm = BodyFatCalculator.calcVisceralFat(adc, 0.0d, sex, age, weight, height,
                                            this.userInfo.bfaType.getValue(), this.userInfo.peopleType.ordinal());
                                    result.trunk = BodyFatCalculator.calcMuscle(adc, 0.0d, sex, age, weight, height,
                                            this.userInfo.bfaType.getValue(), this.userInfo.peopleType.ordinal());
                                    result.segmentCount = (int) BodyFatCalculator.calcBmr(adc, 0.0d, sex, age, weight, height,
                                            this.userInfo.bfaType.getValue(), this.userInfo.peopleType.ordinal());
                                    result.leftLegImp = BodyFatCalculator.calcBoneMass(adc, 0.0d, sex, age, weight, height,
                                            this.userInfo.bfaType.getValue(), this.userInfo.peopleType.ordinal());
                                    result.rightLegImp = BodyFatCalculator.calcMoisture(adc, 0.0d, sex, age, weight, height,
                                            this.userInfo.bfaType.getValue(), this.userInfo.peopleType.ordinal());
                                    result.leftArmImp = BodyFatCalculator.calcPhysicalAge(adc, 0.0d, sex, age, weight, height,
                                            this.userInfo.bfaType.getValue(), this.userInfo.peopleType.ordinal()).intValue();
                                    result.rightArmImp = BodyFatCalculator.calcProteinRate(adc, 0.0d, sex, age, weight, height,
                                            this.userInfo.bfaType.getValue(), this.userInfo.peopleType.ordinal());
                                    result.adcIndex = BodyFatCalculator.calcAdcIndex(adc, 0.0d, sex, age, weight, height,
                                            this.userInfo.bfaType.getValue(), this.userInfo.peopleType.ordinal());
                                    this.finished = true;
                                    postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, this.current.clone());
                                    this.current = null;
                                    this.pairData = new DualWeightData();
                                } else {
                                    SdkLogger.logInfo(this.device.getLogTag(), "imp...");
                                }
                            } else {
                                bodyFatData.adc = adc;
                            }
                        } else if (state == 2) {
                            // state 2 ends the round even when no ADC was seen, as long as it is
                            // not finished: the timer is cancelled and current is posted as valid
                            // with only BMI computed.
                            if (this.finished) {
                                continue;
                            }
                            cancelTimer();
                            Integer height = self.userInfo.height;
                            BodyFatData bodyFatData = this.current;
                            float weight = (float) bodyFatData.bmi;
                            bodyFatData.valid = true;
                            bodyFatData.score = this.temperature;
                            bodyFatData.deviceTime = System.currentTimeMillis() / 1000;
                            this.current.leftLeg = BodyFatCalculator.calcBmi(weight, height,
                                    this.userInfo.bfaType.getValue(), this.userInfo.peopleType.ordinal());
                            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, this.current.clone());
                            this.finished = true;
                            this.current = null;
                            this.pairData = new DualWeightData();
                        }
                    }
                } else if (packageType == 16) {
                    // Package type 16 switches the worker to local computation mode for the
                    // 203/171 packets that follow.
                    this.synced = true;
                }
            }
            // This log comes after the loop, so a perfect packet that decodes to nothing is
            // reported with its raw bytes; branches that returned early never reach it.
            if (decodeData.size() == 0) {
                SdkLogger.logWarn(this.device.getLogTag(), "decode failed:%s", DeviceUtils.bytesToHex(packet.data));
            }
            return;
        }
        // Imperfect packets are dropped without a log line.
        if (status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusImperfect) {
            return;
        }
        if (status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusVerifyError) {
            SdkLogger.logWarn(this.device.getLogTag(), "verify data error");
        }
    }

    @Override
    public void forceDisconnect() {
        // Marks the worker as disconnecting, stops scanning, and then completes the worker.
        this.disconnecting = true;
        stopScan();
        completeWorker();
    }

    @Override
    public void onBleStateChanged(ICConstant.ICBleState state) {
        // Any BLE state change, whatever its value, ends the worker.
        completeWorker();
    }

    @Override
    public void onScanResult(BleDeviceModel bleDeviceModel) {
        // Only the 8 bytes at offsets 12 through 19 of the manufacturer data form a protocol
        // packet. Data that is missing or shorter than 20 bytes is ignored: 19 bytes is dropped,
        // while 20 or more are cut to that slice.
        byte[] payload = bleDeviceModel.manufacturerData;
        if (payload != null && payload.length >= 12 + 8) {
            byte[] data = new byte[8];
            System.arraycopy(payload, 12, data, 0, 8);
            handlePacket(this.protocol.parsePacket(data), "BM02");
        }
    }
}
