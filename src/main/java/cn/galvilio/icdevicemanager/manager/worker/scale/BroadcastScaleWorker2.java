/*
 * Turns weight-scale packets into upload events for a worker that reads the scale either by
 * scanning advertisements (broadcast mode) or over a GATT connection on service 0000FFB0. Scan
 * results and notified reads both go through the protocol parser and then handlePacket, which
 * dispatches on each decoded entry's package_type. Live weight frames fill a shared BodyFatData; a
 * countdown from scheduleUpload, an impedance frame, or a zero-state frame then posts the final
 * result. Two-sided weight frames build a DualWeightData from the live weight already stored in
 * pendingData. The flags uploaded and dataStarted, plus the three data fields, hold all session
 * state between packets.
 */
package cn.galvilio.icdevicemanager.manager.worker.scale;

import static cn.galvilio.icdevicemanager.notify.worker.ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeConnected;
import static cn.galvilio.icdevicemanager.notify.worker.ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeDisConnected;
import static cn.galvilio.icdevicemanager.notify.worker.ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData;

import app.model.measure.BodyFatData;
import app.model.measure.DualWeightData;
import app.model.measure.HistoryRecord;
import app.model.device.UserInfo;
import ble.util.BodyFatCalculator;
import ble.util.DeviceUtils;
import ble.util.PeriodicTimer;
import ble.util.SdkLogger;
import cn.galvilio.icbleprotocol.ICBleProtocol;
import cn.galvilio.icbleprotocol.ICBleProtocolPacketData;
import cn.galvilio.icdevicemanager.manager.worker.base.BaseWorker;
import cn.galvilio.icdevicemanager.model.other.ICConstant;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePWriteDataModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.BleCharacteristic;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.BleDeviceModel;
import cn.galvilio.icdevicemanager.notify.setting.ICSettingPublishEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Worker bound to one scale; the base class drives the connection, scan and notification callbacks
 * that this class overrides.
 */
public class BroadcastScaleWorker2 extends BaseWorker {
    /**
     * Resets the session flags and builds a fresh protocol codec before any packet can arrive. A
     * broadcast device is reported as connected at once and read by scanning; any other device
     * goes through connect(), and the connected event comes later from
     * onCharacteristicsDiscovered.
     */
    @Override
    public void onStart() {
        // Clearing these here lets a restarted worker start a new measurement, since a leftover
        // uploaded=true would block every upload.
        this.dataStarted = false;
        this.uploaded = false;
        this.temperature = 0.0;
        this.protocol = ICBleProtocol.create(ICBleProtocol.ICBleProtocolVer.ICBleProtocolVerScaleNew);
        if (self.scanInfo.communicationType == ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeBroadcast) {
            postWorkerEvent(ICWUploadEventTypeConnected, null);
            startScanDefault();
            return;
        }
        connect();
    }

    /**
     * Stops a pending upload countdown before the base class unregisters, so the timer callback
     * cannot post an event after teardown.
     */
    @Override
    public void unregister() {
        if (this.delayedTask != null) {
            this.delayedTask.stop();
            this.delayedTask = null;
        }
        super.unregister();
    }

    /**
     * Splits pounds into whole stones (14 lb each) and leftover pounds, returned as [Integer,
     * Double]. Example: 150 lb gives 10 st and 150 − 140 = 10 lb. The int cast truncates toward
     * zero, so −20 lb gives −1 st and −6 lb.
     */
    private List splitStones(double lb) {
        int st = (int)(lb / 14.0);
        double st_lb = lb - st * 14;
        ArrayList<Object> ret = new ArrayList<>();
        ret.add(Integer.valueOf(st));
        ret.add(Double.valueOf(st_lb));
        return ret;
    }
    /**
     * Single pending upload countdown; null means none is running. scheduleUpload, cancelTimer,
     * unregister and onConnectionChanged all stop it and set it to null.
     */
    private PeriodicTimer delayedTask;

    /**
     * Arms a delayed upload of a snapshot of currentData, and returns false without arming if this
     * session already uploaded. It cancels any running countdown first. Calling it again therefore
     * restarts the wait, so the upload only fires once calls stop coming. It needs currentData and
     * userInfo to be non-null.
     */
    public boolean scheduleUpload() {
        if (this.uploaded) {
            return false;
        }
        cancelTimer();

        // The snapshot is taken now, so later changes to currentData do not reach this upload. The
        // only exception is score, which the callback refreshes.
        final BodyFatData tempData = this.currentData.clone();
        tempData.valid = true;
        tempData.score = this.temperature;
        // leftLeg is filled from the kg weight stored in bmi, together with the user's height,
        // bfaType and peopleType.
        tempData.leftLeg = BodyFatCalculator.calcBmi((float) this.currentData.bmi, this.userInfo.height, this.userInfo.bfaType.getValue(), this.userInfo.peopleType.ordinal());
        tempData.deviceTime = System.currentTimeMillis() / 1000;

        // The callback stops and clears its own timer on the first tick, so each arming posts at
        // most one upload.
        delayedTask = PeriodicTimer.create(5000, new PeriodicTimer.TimerCallback() {

            @Override
            public void onTick() {
                if (BroadcastScaleWorker2.this.delayedTask != null) {
                    BroadcastScaleWorker2.this.delayedTask.stop();
                    BroadcastScaleWorker2.this.delayedTask = null;
                }
                // Setting uploaded before posting makes later scheduleUpload and uploadNow calls
                // return early until a zero-state frame clears the flag.
                BroadcastScaleWorker2.this.uploaded = true;
                // Re-reads temperature at fire time, because an 0xA9 frame may have updated it
                // during the wait.
                tempData.score = BroadcastScaleWorker2.this.temperature;
                BroadcastScaleWorker2.this.postWorkerEvent(ICWUploadEventTypeUploadData, tempData);
                // A fresh holdData lets the next two-sided frames after this upload be filled and
                // posted.
                BroadcastScaleWorker2.this.holdData = new DualWeightData();
            }
        });
        delayedTask.start();

        return true;
    }

    /**
     * Posts the same snapshot as scheduleUpload, but immediately and without a timer. It also
     * drops currentData, so the next live frame starts a new BodyFatData. It does nothing if this
     * session already uploaded.
     */
    public void uploadNow() {

        if (this.uploaded) {
            return;
        }
        cancelTimer();

        final BodyFatData tempData = this.currentData.clone();
        tempData.valid = true;
        tempData.score = this.temperature;
        tempData.leftLeg = BodyFatCalculator.calcBmi((float) this.currentData.bmi, this.userInfo.height, this.userInfo.bfaType.getValue(), this.userInfo.peopleType.ordinal());
        tempData.deviceTime = System.currentTimeMillis() / 1000;
        this.uploaded = true;
        this.postWorkerEvent(ICWUploadEventTypeUploadData, tempData);
        this.holdData = new DualWeightData();
        currentData = null;
    }

    /**
     * Stops and forgets the pending countdown. It is safe to call when none is running.
     */
    public void cancelTimer() {
        if (this.delayedTask != null) {
            this.delayedTask.stop();
            this.delayedTask = null;
        }
    }

    /**
     * Acts only on packets the parser marks Perfect; error and verify-error packets are just
     * logged. One packet can decode into several entries. Some branches return instead of
     * continuing, and that drops the entries still waiting in the list.
     */
    private void handlePacket(ICBleProtocolPacketData packetData, String tag) {
        List<Map<String, Object>> datas;
        ICBleProtocolPacketData.ICBlePacketStatus status = packetData.status;
        if (status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusError) {
            SdkLogger.logWarn(tag(), "packet data error");
            return;
        }

        if (status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusPerfect) {
            // Decodes the packet payload into a list of key/value maps. Each map carries a
            // package_type plus fields that depend on that type.
            datas = this.protocol.decodeData(packetData.data, Integer.valueOf(0));

            for (Map<String, Object> dict2 : datas) {
                int weu;
                Integer packetType = (Integer) dict2.get("package_type");
                SdkLogger.logInfo(tag(), "decode data:%s", DeviceUtils.listToJson(datas));
                // 0xA5 and 0xAD are the live-weight frames handled in the else branch. Every other
                // type is matched one by one below, and a type not listed there is skipped.
                if (packetType != 0xA5 && packetType != 0xAD) {
                    //0XA0的话，左右脚重量会一直上传，我们接受左重量相同的话，则放弃一次。
                    if (packetType == 0xA0) {
                        double weight_kg_l = (double) dict2.get("weight_kg_l");
                        double weight_lb_l = (double) dict2.get("weight_lb_l");
                        int weight_st_l = (int) dict2.get("weight_st_l");
                        double weight_st_lb_l = (double) dict2.get("weight_st_lb_l");
                        double weight_kg_r = (double) dict2.get("weight_kg_r");
                        double weight_lb_r = (double) dict2.get("weight_lb_r");
                        int weight_st_r = (int) dict2.get("weight_st_r");
                        double weight_st_lb_r = (double) dict2.get("weight_st_lb_r");
                        int precision = (int) dict2.get("precision");
                        int weight_percent_l = (int) dict2.get("weight_percent_l");
                        int weight_percent_r = (int) dict2.get("weight_percent_r");
                        int weight_g_l = (int) dict2.get("weight_g_l");
                        int weight_g_r = (int) dict2.get("weight_g_r");
                        int kg_scale_division = (int) dict2.get("kg_scale_division");
                        weu = (int) dict2.get("lb_scale_division");
                        // A two-sided frame that arrives while a live measurement is still pending
                        // forces that measurement out first. This gives the two-sided data a fresh
                        // holdData to fill.
                        if (this.pendingData != null && !this.uploaded && this.dataStarted) {
                            uploadNow();
                        }
                        // Two-sided data needs both the holder and the live weight in pendingData.
                        // Without them the frame is skipped, for example before any live frame or
                        // after 0xA4 has cleared holdData.
                        if (this.holdData == null || this.pendingData == null) {
                            continue;
                        }
                        // A repeated left weight (within 0.001 kg of the held one) returns from
                        // the whole method, so a steady reading is posted only once.
                        if (Math.abs(weight_kg_l - this.holdData.leftWeightKg) < 0.001) return;
                        // Right weight is derived as total minus left, where total is the kg
                        // weight stored in pendingData.bmi. Example: total 70.0 kg and left 34.6
                        // kg give right 35.4 kg. The decoded weight_kg_r is overwritten.
                        weight_kg_r = this.pendingData.bmi - weight_kg_l;

                        this.holdData.leftWeightG = weight_g_l;
                        this.holdData.rightWeightG = weight_g_r;
                        this.holdData.kgScaleDivision = 0;
                        // The lb scale division is copied from the live frame's value, which the
                        // live branch stored in bodyType.
                        this.holdData.lbScaleDivision = this.pendingData.bodyType;
                        this.holdData.valid = false;
                        this.holdData.timestamp = System.currentTimeMillis() / 1000;
                        this.holdData.leftPercent = weight_percent_l;
                        this.holdData.rightPercent = weight_percent_r;
                        this.holdData.leftWeightKg = weight_kg_l;
                        this.holdData.rightWeightKg = weight_kg_r;

                        // Converts left kg to lb using pendingData.maxAge, which the live branch
                        // set from precision_lb. The right lb is then total lb (stored in
                        // leanMass) minus left lb, which keeps left and right summing to the
                        // scale's total.
                        weight_lb_l = DeviceUtils.kgToLb(weight_kg_l, this.pendingData.maxAge);
                        weight_lb_r = this.pendingData.leanMass - weight_lb_l;

                        // Stones are recomputed from the derived pound values, not taken from the
                        // frame. This keeps the stone fields consistent with the pounds above.
                        List l = splitStones(weight_lb_r);
                        weight_st_r = (int) l.get(0);
                        weight_st_lb_r = (double) l.get(1);

                        l = splitStones(weight_lb_l);
                        weight_st_l = (int) l.get(0);
                        weight_st_lb_l = (double) l.get(1);

                        this.holdData.leftWeightLb = weight_lb_l;
                        this.holdData.rightWeightLb = weight_lb_r;
                        this.holdData.leftWeightSt = weight_st_l;
                        this.holdData.rightWeightSt = weight_st_r;
                        this.holdData.leftWeightStLb = weight_st_lb_l;
                        this.holdData.rightWeightStLb = weight_st_lb_r;

                        this.holdData.precision = precision;

                        // Both fields come from precision_lb of the live frame.
                        this.holdData.maxAge = this.pendingData.maxAge;
                        this.holdData.minHeight = this.pendingData.minHeight;

                        // A clone is posted because holdData stays live as the comparison base for
                        // the next frame's duplicate check.
                        postWorkerEvent(ICWUploadEventTypeUploadData,this.holdData.clone());
                        continue;
                    }
                    // Same derivation as 0xA0, but the result is marked valid and there is no
                    // duplicate check.
                    if (packetType == 0xA4) {
                        double weight_kg_l = (double) dict2.get("weight_kg_l");
                        double weight_lb_l = (double) dict2.get("weight_lb_l");
                        int weight_st_l = (int) dict2.get("weight_st_l");
                        double weight_st_lb_l = (double) dict2.get("weight_st_lb_l");
                        double weight_kg_r = (double) dict2.get("weight_kg_r");
                        double weight_lb_r = (double) dict2.get("weight_lb_r");
                        int weight_st_r = (int) dict2.get("weight_st_r");
                        double weight_st_lb_r = (double) dict2.get("weight_st_lb_r");
                        int precision = (int) dict2.get("precision");
                        int weight_percent_l = (int) dict2.get("weight_percent_l");
                        int weight_percent_r = (int) dict2.get("weight_percent_r");
                        int weight_g_l = (int) dict2.get("weight_g_l");
                        int weight_g_r = (int) dict2.get("weight_g_r");
                        int kg_scale_division = (int) dict2.get("kg_scale_division");
                        weu = (int) dict2.get("lb_scale_division");
                        if (this.pendingData != null && !this.uploaded && this.dataStarted) {
                            uploadNow();
                        }
                        if (this.holdData == null || this.pendingData == null) {
                            continue;
                        }
                        weight_kg_r = this.pendingData.bmi - weight_kg_l;
                        this.holdData.leftWeightG = weight_g_l;
                        this.holdData.rightWeightG = weight_g_r;
                        this.holdData.kgScaleDivision = 0;
                        this.holdData.lbScaleDivision = this.pendingData.bodyType;
                        this.holdData.valid = true;
                        this.holdData.timestamp = System.currentTimeMillis() / 1000;
                        this.holdData.leftPercent = weight_percent_l;
                        this.holdData.rightPercent = weight_percent_r;
                        this.holdData.leftWeightKg = weight_kg_l;
                        this.holdData.rightWeightKg = weight_kg_r;
                        weight_lb_l = DeviceUtils.kgToLb(weight_kg_l, this.pendingData.maxAge);
                        weight_lb_r = this.pendingData.leanMass - weight_lb_l;
                        List l = splitStones(weight_lb_r);
                        weight_st_r = (int) l.get(0);
                        weight_st_lb_r = (double) l.get(1);
                        l = splitStones(weight_lb_l);
                        weight_st_l = (int) l.get(0);
                        weight_st_lb_l = (double) l.get(1);
                        this.holdData.leftWeightLb = weight_lb_l;
                        this.holdData.rightWeightLb = weight_lb_r;
                        this.holdData.leftWeightSt = weight_st_l;
                        this.holdData.rightWeightSt = weight_st_r;
                        this.holdData.leftWeightStLb = weight_st_lb_l;
                        this.holdData.rightWeightStLb = weight_st_lb_r;
                        this.holdData.precision = precision;
                        this.holdData.maxAge = this.pendingData.maxAge;
                        this.holdData.minHeight = this.pendingData.minHeight;
                        postWorkerEvent(ICWUploadEventTypeUploadData, this.holdData.clone());
                        // Clearing holdData makes later two-sided frames skip at the null check
                        // until uploadNow or the timer makes a new holder.
                        this.holdData = null;
                        continue;
                    }
                    // Same handling as 0xA0, except the kg scale division is set to 3 instead of
                    // 0.
                    if (packetType == 0xC0) {
                        double weight_kg_l = (double) dict2.get("weight_kg_l");
                        double weight_lb_l = (double) dict2.get("weight_lb_l");
                        int weight_st_l = (int) dict2.get("weight_st_l");
                        double weight_st_lb_l = (double) dict2.get("weight_st_lb_l");
                        double weight_kg_r = (double) dict2.get("weight_kg_r");
                        double weight_lb_r = (double) dict2.get("weight_lb_r");
                        int weight_st_r = (int) dict2.get("weight_st_r");
                        double weight_st_lb_r = (double) dict2.get("weight_st_lb_r");
                        int precision = (int) dict2.get("precision");
                        int weight_percent_l = (int) dict2.get("weight_percent_l");
                        int weight_percent_r = (int) dict2.get("weight_percent_r");
                        int weight_g_l = (int) dict2.get("weight_g_l");
                        int weight_g_r = (int) dict2.get("weight_g_r");
                        int kg_scale_division = (int) dict2.get("kg_scale_division");
                        weu = (int) dict2.get("lb_scale_division");
                        if (this.pendingData != null && !this.uploaded && this.dataStarted) {
                            uploadNow();
                        }
                        if (this.holdData == null || this.pendingData == null) {
                            continue;
                        }
                        if (Math.abs(weight_kg_l - this.holdData.leftWeightKg) < 0.001) return;
                        weight_kg_r = this.pendingData.bmi - weight_kg_l;
                        this.holdData.leftWeightG = weight_g_l;
                        this.holdData.rightWeightG = weight_g_r;
                        this.holdData.kgScaleDivision = 3;
                        this.holdData.lbScaleDivision = this.pendingData.bodyType;
                        this.holdData.valid = false;
                        this.holdData.timestamp = System.currentTimeMillis() / 1000;
                        this.holdData.leftPercent = weight_percent_l;
                        this.holdData.rightPercent = weight_percent_r;
                        this.holdData.leftWeightKg = weight_kg_l;
                        this.holdData.rightWeightKg = weight_kg_r;
                        weight_lb_l = DeviceUtils.kgToLb(weight_kg_l, this.pendingData.maxAge);
                        weight_lb_r = this.pendingData.leanMass - weight_lb_l;
                        List l = splitStones(weight_lb_r);
                        weight_st_r = (int) l.get(0);
                        weight_st_lb_r = (double) l.get(1);
                        l = splitStones(weight_lb_l);
                        weight_st_l = (int) l.get(0);
                        weight_st_lb_l = (double) l.get(1);
                        this.holdData.leftWeightLb = weight_lb_l;
                        this.holdData.rightWeightLb = weight_lb_r;
                        this.holdData.leftWeightSt = weight_st_l;
                        this.holdData.rightWeightSt = weight_st_r;
                        this.holdData.leftWeightStLb = weight_st_lb_l;
                        this.holdData.rightWeightStLb = weight_st_lb_r;
                        this.holdData.precision = precision;
                        this.holdData.maxAge = this.pendingData.maxAge;
                        this.holdData.minHeight = this.pendingData.minHeight;
                        postWorkerEvent(ICWUploadEventTypeUploadData, this.holdData.clone());
                        continue;
                    }
                    // Same handling as 0xA4, marked valid and releasing holdData, except the kg
                    // scale division is set to 3.
                    if (packetType == 0xC4) {
                        double weight_kg_l = (double) dict2.get("weight_kg_l");
                        double weight_lb_l = (double) dict2.get("weight_lb_l");
                        int weight_st_l = (int) dict2.get("weight_st_l");
                        double weight_st_lb_l = (double) dict2.get("weight_st_lb_l");
                        double weight_kg_r = (double) dict2.get("weight_kg_r");
                        double weight_lb_r = (double) dict2.get("weight_lb_r");
                        int weight_st_r = (int) dict2.get("weight_st_r");
                        double weight_st_lb_r = (double) dict2.get("weight_st_lb_r");
                        int precision = (int) dict2.get("precision");
                        int weight_percent_l = (int) dict2.get("weight_percent_l");
                        int weight_percent_r = (int) dict2.get("weight_percent_r");
                        int weight_g_l = (int) dict2.get("weight_g_l");
                        int weight_g_r = (int) dict2.get("weight_g_r");
                        int kg_scale_division = (int) dict2.get("kg_scale_division");
                        weu = (int) dict2.get("lb_scale_division");
                        if (this.pendingData != null && !this.uploaded && this.dataStarted) {
                            uploadNow();
                        }
                        if (this.holdData == null || this.pendingData == null) {
                            continue;
                        }
                        weight_kg_r = this.pendingData.bmi - weight_kg_l;
                        this.holdData.leftWeightG = weight_g_l;
                        this.holdData.rightWeightG = weight_g_r;
                        this.holdData.kgScaleDivision = 3;
                        this.holdData.lbScaleDivision = this.pendingData.bodyType;
                        this.holdData.valid = true;
                        this.holdData.timestamp = System.currentTimeMillis() / 1000;
                        this.holdData.leftPercent = weight_percent_l;
                        this.holdData.rightPercent = weight_percent_r;
                        this.holdData.leftWeightKg = weight_kg_l;
                        this.holdData.rightWeightKg = weight_kg_r;
                        weight_lb_l = DeviceUtils.kgToLb(weight_kg_l, this.pendingData.maxAge);
                        weight_lb_r = this.pendingData.leanMass - weight_lb_l;
                        List l = splitStones(weight_lb_r);
                        weight_st_r = (int) l.get(0);
                        weight_st_lb_r = (double) l.get(1);
                        l = splitStones(weight_lb_l);
                        weight_st_l = (int) l.get(0);
                        weight_st_lb_l = (double) l.get(1);
                        this.holdData.leftWeightLb = weight_lb_l;
                        this.holdData.rightWeightLb = weight_lb_r;
                        this.holdData.leftWeightSt = weight_st_l;
                        this.holdData.rightWeightSt = weight_st_r;
                        this.holdData.leftWeightStLb = weight_st_lb_l;
                        this.holdData.rightWeightStLb = weight_st_lb_r;
                        this.holdData.precision = precision;
                        this.holdData.maxAge = this.pendingData.maxAge;
                        this.holdData.minHeight = this.pendingData.minHeight;
                        postWorkerEvent(ICWUploadEventTypeUploadData, this.holdData.clone());
                        this.holdData = null;
                        continue;
                    }
                    // Temperature frame. Once the session has uploaded it returns from the method,
                    // so the temperature of a finished measurement stays unchanged.
                    if (packetType == 0xA9) {
                        if (this.uploaded) {
                            return;
                        }
                        double temperature = (double) dict2.get("temperature");
                        weu = (int) dict2.get("unit");
                        ICConstant.ICWeightUnit u = ICConstant.ICWeightUnit.valueOf(weu);
                        // Any frame carrying a unit that differs from the user's stored unit
                        // updates that unit and posts a small map with type 1 and the new unit
                        // code. The same block repeats in the other branches.
                        if (u != this.self.userInfo.weightUnit) {
                            this.self.userInfo.weightUnit = u;
                            HashMap<String, Integer> dict3 = new HashMap<>();
                            dict3.put("unit", weu);
                            dict3.put("type", 1);
                            postWorkerEvent(ICWUploadEventTypeUploadData, dict3);
                        }

                        // The value is written to score both on the live data and, through the
                        // field, on any snapshot a pending countdown will post.
                        this.temperature = temperature;
                        if (this.currentData != null) {
                            this.currentData.score = this.temperature;
                        }
                        continue;
                    }
                    // Impedance frame (adc1) that finishes the measurement in currentData. A
                    // bfaType of 0 keeps the user's configured type; any other code is mapped
                    // through DeviceUtils.
                    if (packetType == 0xA6) {
                        double adc = (double) dict2.get("adc1");
                        weu = (int) dict2.get("unit");
                        int bfaType = (int) dict2.get("bfaType");
                        ICConstant.ICBFAType t = this.self.userInfo.bfaType;
                        if (bfaType != 0) {
                            t = DeviceUtils.bfaTypeOf(bfaType);
                        }

                        ICConstant.ICWeightUnit u = ICConstant.ICWeightUnit.valueOf(weu);
                        if (u != this.self.userInfo.weightUnit) {
                            this.self.userInfo.weightUnit = u;
                            HashMap<String, Integer> dict3 = new HashMap<>();
                            dict3.put("unit", weu);

                            dict3.put("type",1);
                            postWorkerEvent(ICWUploadEventTypeUploadData, dict3);
                        }
                        // No live measurement is in progress, so there is nothing to attach the
                        // impedance to.
                        if (this.currentData == null) {
                            continue;
                        }
                        this.currentData.muscleRate = adc;
                        Integer sex = this.userInfo.sex.ordinal();
                        Integer height = this.userInfo.height;
                        Integer age = this.userInfo.age;
                        float weight_kg = (float) this.currentData.bmi;
                        this.currentData.leftLeg = BodyFatCalculator.calcBmi(weight_kg, height, t.getValue(), this.userInfo.peopleType.ordinal());
                        this.currentData.valid = true;
                        this.currentData.score = this.temperature;
                        this.currentData.deviceTime = System.currentTimeMillis() / 1000;
                        // A non-positive or NaN adc posts a weight-only result at once and cancels
                        // the countdown. Example: adc 0.0 fails the test, so only leftLeg, score
                        // and deviceTime are refreshed before posting.
                        if (!(adc > 0.0)) {
                            cancelTimer();
                            uploaded = true;
                            this.postWorkerEvent(ICWUploadEventTypeUploadData, this.currentData.clone());
                            this.uploaded = true;
                            this.currentData = null;
                            this.holdData = new DualWeightData();
                            continue;
                        }

                        // With a usable adc, the countdown is cancelled so the weight-only upload
                        // cannot also fire. Every BodyFatCalculator metric is then computed from
                        // adc, sex, age, kg weight, height, bfaType and peopleType. The second
                        // impedance argument is 0.0.
                        cancelTimer();
                        this.currentData.muscleRate = adc;
                        this.currentData.bfaType = t;
                        this.currentData.leftLeg = BodyFatCalculator.calcBmi(weight_kg, height, t.getValue(), this.userInfo.peopleType.ordinal());
                        this.currentData.rightLeg = BodyFatCalculator.calcBodyFatRate(adc, 0.0, sex, age, (float) this.currentData.bmi, height, t.getValue(), this.userInfo.peopleType.ordinal());
                        this.currentData.leftArm = BodyFatCalculator.calcBoneMass(adc, 0.0, sex, age, (float) this.currentData.bmi, height, t.getValue(), this.userInfo.peopleType.ordinal());
                        this.currentData.rightArm = BodyFatCalculator.calcVisceralFat(adc, 0.0, sex, age, (float) this.currentData.bmi, height, t.getValue(), this.userInfo.peopleType.ordinal());
                        this.currentData.trunk = BodyFatCalculator.calcMuscleMass(adc, 0.0, sex, age, (float) this.currentData.bmi, height, t.getValue(), this.userInfo.peopleType.ordinal());
                        this.currentData.segmentCount = BodyFatCalculator.calcBodyAge(adc, 0.0, sex, age, (float) this.currentData.bmi, height, t.getValue(), this.userInfo.peopleType.ordinal());
                        this.currentData.leftLegImp = BodyFatCalculator.calcWaterRate(adc, 0.0, sex, age, (float) this.currentData.bmi, height, t.getValue(), this.userInfo.peopleType.ordinal());
                        this.currentData.rightLegImp = BodyFatCalculator.calcProteinRate(adc, 0.0, sex, age, (float) this.currentData.bmi, height, t.getValue(), this.userInfo.peopleType.ordinal());
                        this.currentData.leftArmImp = BodyFatCalculator.calcBodyScore(adc, 0.0, sex, age, (float) this.currentData.bmi, height, t.getValue(), this.userInfo.peopleType.ordinal()).intValue();
                        this.currentData.rightArmImp = BodyFatCalculator.calcBmr(adc, 0.0, sex, age, (float) this.currentData.bmi, height, t.getValue(), this.userInfo.peopleType.ordinal());
                        this.currentData.trunkImp = BodyFatCalculator.calcFatFreeMass(adc, 0.0, sex, age, (float) this.currentData.bmi, height, t.getValue(), this.userInfo.peopleType.ordinal());

                        // Marks the session uploaded, posts a clone, and resets the working data.
                        // A later non-zero live frame then goes to the dataStarted branch, where
                        // scheduleUpload returns false.
                        this.uploaded = true;
                        this.postWorkerEvent(ICWUploadEventTypeUploadData, this.currentData.clone());
                        this.currentData = null;
                        this.holdData = new DualWeightData();
                        continue;
                    }
                    // Stored history record. It is converted straight into a HistoryRecord and
                    // posted, and the live-session state is not touched.
                    if (packetType == 0xA8) {
                        int precision_lb = (int) dict2.get("precision_lb");
                        int precision_kg = (int) dict2.get("precision_kg");
                        double weight_st_lb = (double) dict2.get("weight_st_lb");
                        int weight_st = (int) dict2.get("weight_st");
                        double weight_lb = (double) dict2.get("weight_lb");
                        int weight_g = (int) dict2.get("weight_g");
                        double weight_kg = (double) dict2.get("weight_kg");
                        int kg_scale_division = (int) dict2.get("kg_scale_division");
                        int lb_scale_division = (int) dict2.get("lb_scale_division");
                        int time = (int) dict2.get("time");
                        int hr = (int) dict2.get("hr");
                        double adc = (double) dict2.get("adc");
                        int dianji = (int) dict2.get("dianji");
                        weu = (int) dict2.get("unit");
                        int bfaType = (int) dict2.get("bfaType");
                        ICConstant.ICWeightUnit u = ICConstant.ICWeightUnit.valueOf(weu);
                        if (u != this.self.userInfo.weightUnit) {
                            this.self.userInfo.weightUnit = u;
                            HashMap<String, Integer> dict3 = new HashMap<>();
                            dict3.put("unit", weu);
                            dict3.put("type", 1);
                            postWorkerEvent(ICWUploadEventTypeUploadData, dict3);
                        }
                        HistoryRecord historyData = new HistoryRecord();
                        historyData.weightG = weight_g;
                        historyData.weightKg = weight_kg;
                        historyData.weightLb = weight_lb;
                        historyData.weightSt = weight_st;
                        historyData.weightStLb = weight_st_lb;
                        historyData.heartRate = hr;
                        historyData.time = time;
                        historyData.adc = adc;
                        historyData.precisionKg = precision_kg;
                        historyData.precisionLb = precision_lb;
                        historyData.precisionLb2 = precision_lb;
                        historyData.kgScaleDivision = kg_scale_division;
                        historyData.lbScaleDivision = lb_scale_division;
                        // dianji 1 selects a resolution of 8; any other value gives 4.
                        historyData.resolution = dianji == 1 ? 8 : 4;
                        ICConstant.ICBFAType t = this.self.userInfo.bfaType;
                        if (bfaType != 0) {
                            t = DeviceUtils.bfaTypeOf(bfaType);
                        }
                        historyData.bfaType = t;
                        // An optional nested center map adds two-sided weights. Its left values
                        // reuse the weight_* locals, so those locals hold center data after this
                        // point.
                        if (dict2.containsKey("center")) {
                            HashMap<String, Object> dict4 = (HashMap<String, Object>) dict2.get("center");
                            weight_kg = (double) dict4.get("weight_kg_l");
                            weight_lb = (double) dict4.get("weight_lb_l");
                            weight_st = (int) dict4.get("weight_st_l");
                            weight_st_lb = (double) dict4.get("weight_st_lb_l");
                            double weight_kg_r = (double) dict4.get("weight_kg_r");
                            double weight_lb_r = (double) dict4.get("weight_lb_r");
                            int weight_st_r = (int) dict4.get("weight_st_r");
                            double weight_st_lb_r = (double) dict4.get("weight_st_lb_r");
                            int precision = (int) dict4.get("precision");
                            int weight_percent_l = (int) dict4.get("weight_percent_l");
                            int weight_percent_r = (int) dict4.get("weight_percent_r");
                            int weight_g_l = (int) dict4.get("weight_g_l");
                            int weight_g_r = (int) dict4.get("weight_g_r");
                            kg_scale_division = (int) dict4.get("kg_scale_division");
                            weu = (int) dict4.get("lb_scale_division");
                            DualWeightData center = new DualWeightData();
                            // maxAge receives the precision value, matching how two-sided live
                            // data uses maxAge.
                            center.maxAge = precision;
                            center.precision = precision;
                            center.kgScaleDivision = kg_scale_division;
                            center.lbScaleDivision = weu;
                            center.leftWeightG = weight_g_l;
                            center.rightWeightG = weight_g_r;
                            center.leftPercent = weight_percent_l;
                            center.rightPercent = weight_percent_r;
                            center.leftWeightLb = weight_lb;
                            center.leftWeightKg = weight_kg;
                            center.leftWeightSt = weight_st;
                            center.leftWeightStLb = weight_st_lb;
                            center.rightWeightLb = weight_lb_r;
                            center.rightWeightKg = weight_kg_r;
                            center.rightWeightSt = weight_st_r;
                            center.rightWeightStLb = weight_st_lb_r;
                            center.valid = true;
                            historyData.dualWeightData = center;
                        }

                        this.postWorkerEvent(ICWUploadEventTypeUploadData,historyData);
                    }
                } else {
                    int state = (int) dict2.get("state");
                    int dianji = (int) dict2.get("dianji");
                    int supportZx = (int) dict2.get("supportZx");
                    int supportPh = (int) dict2.get("supportPh");
                    int supportHr = (int) dict2.get("supportHr");
                    weu = (int) dict2.get("unit");


                    int precision_lb = (int) dict2.get("precision_lb");
                    int precision_kg = (int) dict2.get("precision_kg");
                    double weight_st_lb = (double) dict2.get("weight_st_lb");
                    int weight_st = (int) dict2.get("weight_st");

                    double weight_lb = (double) dict2.get("weight_lb");
                    int weight_g = (int) dict2.get("weight_g");
                    double weight_kg = (double) dict2.get("weight_kg");
                    int kg_scale_division = (int) dict2.get("kg_scale_division");
                    int lb_scale_division = (int) dict2.get("lb_scale_division");

                    int hasTemp = (int) dict2.get("has_temperature");
                    // State 0 flushes a measurement that had started and was not yet uploaded: its
                    // data is posted as valid and the timer stopped. Every session flag is then
                    // reset, so the next non-zero state begins a new measurement.
                    if (state == 0) {
                        if (this.dataStarted && !this.uploaded) {
                            cancelTimer();
                            if (this.currentData != null) {
                                this.currentData.valid = true;
                                postWorkerEvent(ICWUploadEventTypeUploadData, this.currentData.clone());
                                this.currentData = null;
                            }
                        }
                        this.uploaded = false;
                        this.dataStarted = false;
                        this.holdData = null;
                        this.pendingData = null;

                        // needNoti controls whether the frame's weight fields are copied into
                        // currentData and posted. On this path it is set only when the weight
                        // changes.
                        boolean needNoti = false;
                        // A new holder takes the user's bfaType. Any earlier currentData that
                        // survives the flush above is reused, so the weight comparison below runs
                        // against its last weight.
                        if (this.currentData == null) {
                            this.currentData = new BodyFatData();
                            this.currentData.bfaType = this.userInfo.bfaType;
                        }

                        ICConstant.ICWeightUnit u = ICConstant.ICWeightUnit.valueOf(weu);
                        if (u != this.self.userInfo.weightUnit) {
                            this.self.userInfo.weightUnit = u;
                            HashMap<String, Integer> dict3 = new HashMap<>();
                            dict3.put("unit", weu);
                            dict3.put("type",1);
                            postWorkerEvent(ICWUploadEventTypeUploadData, dict3);
                        }
                        // Only a weight change of more than 0.0001 kg is posted, so a stream of
                        // identical zero-state frames produces one event.
                        if (Math.abs(weight_kg - this.currentData.bmi) > 0.0001f) {
                            needNoti = true;
                        }

                        // The supportHr flag is copied into ready on every frame, even when the
                        // weight is unchanged.
                        this.currentData.ready = supportHr == 1;
                        if (needNoti) {
                            // The frame's fields are stored in BodyFatData fields by name. For
                            // example, kg weight goes to bmi, lb weight to leanMass, precision_lb
                            // to both minHeight and maxAge, and grams to impedance. Later branches
                            // read these same fields back.
                            this.currentData.maxHeight = kg_scale_division;
                            this.currentData.bodyType = lb_scale_division;
                            this.currentData.version = dianji == 1 ? 8 : 4;
                            this.currentData.minAge = precision_kg;
                            this.currentData.minHeight = precision_lb;
                            this.currentData.maxAge = precision_lb;
                            this.currentData.impedance = weight_g;
                            this.currentData.bmi = weight_kg;
                            this.currentData.leanMass = weight_lb;
                            this.currentData.resolution = weight_st;
                            this.currentData.waist = weight_st_lb;

                            this.currentData.deviceTime = System.currentTimeMillis() / 1000;
                            // Zero-state readings are posted as not valid; only the flush above
                            // marks them valid.
                            this.currentData.valid = false;
                            postWorkerEvent(ICWUploadEventTypeUploadData, this.currentData.clone());

                        }
                    } else {
                        // Non-zero state: the measurement is counted as started.
                        ICConstant.ICWeightUnit u = ICConstant.ICWeightUnit.valueOf(weu);
                        if (u != this.self.userInfo.weightUnit) {
                            this.self.userInfo.weightUnit = u;
                            HashMap<String, Integer> dict3 =  new HashMap<String, Integer>();
                            dict3.put("unit", weu);
                            dict3.put("type",1);
                            postWorkerEvent(ICWUploadEventTypeUploadData, dict3);
                        }

                        // After the first non-zero frame, each further one only restarts the
                        // countdown and returns. The upload therefore fires once these frames stop
                        // for the whole delay.
                        if (this.dataStarted) {
                            scheduleUpload();
                            return;
                        }

                        if (this.currentData == null) {
                            this.currentData = new BodyFatData();
                            this.currentData.bfaType = this.userInfo.bfaType;
                        }
                        boolean needNoti = false;
                        // dataStarted is false here, so needNoti is always true: the first
                        // non-zero frame always copies its fields and posts.
                        if (!this.dataStarted) {
                            needNoti = true;
                        }
                        this.dataStarted = true;
                        if (Math.abs(weight_kg - this.currentData.bmi) > 0.0001f) {
                            needNoti = true;
                        }

                        this.currentData.ready = supportHr == 1;
                        if (needNoti) {
                            this.currentData.maxHeight = kg_scale_division;
                            this.currentData.bodyType = lb_scale_division;
                            this.currentData.version = dianji == 1 ? 8 : 4;
                            this.currentData.minAge = precision_kg;
                            this.currentData.minHeight = precision_lb;
                            this.currentData.maxAge = precision_lb;
                            this.currentData.impedance = weight_g;
                            this.currentData.bmi = weight_kg;
                            this.currentData.leanMass = weight_lb;
                            this.currentData.resolution = weight_st;
                            this.currentData.waist = weight_st_lb;

                            // pendingData aliases currentData rather than copying it. It keeps the
                            // live weight for two-sided frames even after currentData is later set
                            // to null.
                            this.pendingData = this.currentData;
                            this.postWorkerEvent(ICWUploadEventTypeUploadData, this.pendingData.clone());
                            scheduleUpload();
                        }
                    }
                }
            }

            // An empty decode result is logged with the raw bytes in hex.
            if (datas.size() == 0) {
                SdkLogger.logWarn(tag(), "decode failed:%s", DeviceUtils.bytesToHex(packetData.data));
            }
        } else if (status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusVerifyError) {
            SdkLogger.logWarn(tag(), "verify data error");
        }
    }

    /**
     * Sends the current Unix time in seconds, as an int, with command 0x06 and device type 0x20.
     * Only the first encoded frame is written, to characteristic FFB1 with response.
     */
    void syncTime() {
        SdkLogger.logInfo(tag(), "update time");
        HashMap<String, Object> dict = new HashMap<>();
        dict.put("device_type", 0x20);
        dict.put("time", (int) (System.currentTimeMillis() / 1000));
        List<byte[]> datas = this.protocol.encodeData(dict, Integer.valueOf(0x06));
        writeData(datas.get(0), "0000FFB0-0000-1000-8000-00805F9B34FB", "0000FFB1-0000-1000-8000-00805F9B34FB", ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithResponse);
    }

    /**
     * Encodes the unit's numeric value with command 0x04 and device type 0x20, and writes every
     * resulting frame to FFB1 in order.
     */
    private void sendWeightUnit(ICConstant.ICWeightUnit unit) {
        SdkLogger.logInfo(tag(), "update weight unit:%s", unit);
        HashMap<String, Object> dict = new HashMap<>();
        dict.put("device_type", 0x20);
        dict.put("unit",unit.getValue());
        List<byte[]> datas = this.protocol.encodeData(dict, Integer.valueOf(0x04));
        for (byte[] data : datas) {
            writeData(data, "0000FFB0-0000-1000-8000-00805F9B34FB", "0000FFB1-0000-1000-8000-00805F9B34FB", ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithResponse);
        }
    }

    /**
     * Any Bluetooth adapter state change ends the worker, whatever the new state is.
     */
    @Override
    public void onBleStateChanged(ICConstant.ICBleState state) {
        completeWorker();
    }

    /**
     * On connect, service discovery starts the setup chain. Any other state stops the countdown,
     * clears dataStarted, ends the worker and reports a disconnect.
     */
    @Override
    public void onConnectionChanged(ICConstant.ICDeviceConnectState state, Exception error) {
        if (state == ICConstant.ICDeviceConnectState.ICDeviceConnectStateConnected) {
            discoverServices();
        } else {
            if (this.delayedTask != null) {
                this.delayedTask.stop();
                this.delayedTask = null;
            }
            this.dataStarted = false;
            completeWorker();
            postWorkerEvent(ICWUploadEventTypeDisConnected, null);

        }
    }

    /**
     * The discovered service list and error are not examined; characteristic discovery on FFB0 is
     * requested unconditionally.
     */
    @Override
    public void onServicesDiscovered(List<String> serviceArray, Exception error) {
        discoverCharacteristics("0000FFB0-0000-1000-8000-00805F9B34FB");
    }

    /**
     * Setup order is: report connected, enable notifications on FFB2, wait 100 ms on the calling
     * thread, then send the unit and then the time. This order gives notifications time to be
     * enabled before the commands go out. An interrupted sleep is printed and setup continues.
     */
    @Override
    public void onCharacteristicsDiscovered(String service, List<BleCharacteristic> characteristics, Exception err) {
        if (service.equalsIgnoreCase("0000FFB0-0000-1000-8000-00805F9B34FB")){
            postWorkerEvent(ICWUploadEventTypeConnected,null);
            setNotify(true, "0000FFB0-0000-1000-8000-00805F9B34FB", "0000FFB2-0000-1000-8000-00805F9B34FB");
            try {
                Thread.sleep(100);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            sendWeightUnit(this.userInfo.weightUnit);
            syncTime();
        }
    }

    /**
     * Data from any service other than FFB0 is ignored. The characteristic UUID is passed as the
     * tag.
     */
    @Override
    public void onDataRead(byte[] data, String service, BleCharacteristic characteristic, Exception err) {
        if (service.equalsIgnoreCase("0000FFB0-0000-1000-8000-00805F9B34FB")){
            ICBleProtocolPacketData packet = this.protocol.parsePacket(data);
            handlePacket(packet, characteristic.uuid);
        }
    }

    /**
     * The base class is updated first. The scale is told the new unit only when the unit actually
     * changed, and oldUserInfo must not be null.
     */
    @Override
    public void onUserInfoUpdated(UserInfo userInfo, UserInfo oldUserInfo) {
        super.onUserInfoUpdated(userInfo, oldUserInfo);
        ICConstant.ICWeightUnit newUnit = userInfo.weightUnit;
        ICConstant.ICWeightUnit oldUnit = oldUserInfo.weightUnit;
        if (newUnit != oldUnit) {
            sendWeightUnit(newUnit);
        }
    }

    /**
     * Setting the scale unit is the only supported setting. It updates the stored unit and sends
     * it to the scale without posting a setting callback; every other request is answered as not
     * supported.
     */
    @Override
    public void onSettingEvent(Integer settingId, ICSettingPublishEvent.ICSettingPublishCode type, Object data) {
        if (type == ICSettingPublishEvent.ICSettingPublishCode.ICSettingPublishCodeSetScaleUnit) {
            ICConstant.ICWeightUnit unit = (ICConstant.ICWeightUnit) data;
            this.self.userInfo.weightUnit = unit;
            sendWeightUnit(unit);
        } else {
            this.self.postSettingCallback(settingId, ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeFunctionIsNotSupport);
        }
    }

    /**
     * A broadcast device has no link to drop, so stopping the scan and ending the worker is
     * enough. Connected devices use the base class disconnect.
     */
    @Override
    public void forceDisconnect() {
        if (this.scanInfo.communicationType == ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeBroadcast) {
            this.disconnecting = true;
            stopScan();
            completeWorker();
        } else {
            super.forceDisconnect();
        }
    }

    /**
     * In broadcast mode each advertisement's manufacturer data is parsed as one protocol packet.
     * Advertisements without it are ignored.
     */
    @Override
    public void onScanResult(BleDeviceModel model) {
        if (model.manufacturerData != null) {
            ICBleProtocolPacketData packet = this.protocol.parsePacket(model.manufacturerData);
            handlePacket(packet, "A");
        }
    }


    /**
     * Codec for the new scale protocol, created in onStart, so packet handling must not run before
     * onStart.
     */
    private ICBleProtocol protocol;
    /**
     * Last live reading that started a measurement. Two-sided frames read its total weights and
     * precision from it. It is cleared only by a zero-state frame.
     */
    BodyFatData pendingData;
    /**
     * Measurement being built from live frames. It is null between an upload and the next live
     * frame.
     */
    BodyFatData currentData;
    /**
     * Holder for two-sided readings. It is also the comparison base for repeated left weights, and
     * it is null until an upload creates it or a zero-state frame resets it.
     */
    DualWeightData holdData;

    /**
     * True once this measurement has been posted as final. It blocks further uploads and
     * temperature updates until a zero-state frame.
     */
    boolean uploaded;
    /**
     * True from the first non-zero-state frame of a measurement until a zero-state frame or a
     * disconnect.
     */
    boolean dataStarted;
    /**
     * Latest value from a temperature frame, copied into score on each upload.
     */
    double temperature;
}
