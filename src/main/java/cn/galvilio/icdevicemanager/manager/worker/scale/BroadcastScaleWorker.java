/*
 * Reads body-scale measurements from BLE advertisement manufacturer data while scanning, without a
 * connection. onStart creates the broadcast protocol decoder, reports the worker as connected and
 * starts scanning. Each scan result is parsed and then decoded in handlePacket, which branches on
 * the decoded "state" value. The fields currentData, pendingStart, uploaded, temperature and the
 * single delayTask timer carry one measurement across packets until a final record with valid set
 * to true is posted, either by the 5-second timer or by a state 2 packet carrying a positive
 * resistance. onStart must run before any scan result, because protocol is created there.
 */
package cn.galvilio.icdevicemanager.manager.worker.scale;

import cn.galvilio.icbleprotocol.ICBleProtocol;
import cn.galvilio.icbleprotocol.ICBleProtocolPacketData;
import cn.galvilio.icdevicemanager.model.other.ICConstant;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.BleDeviceModel;
import cn.galvilio.icdevicemanager.notify.worker.ICWUploadEvent;
import cn.galvilio.icdevicemanager.manager.worker.base.BaseWorker;
import app.model.measure.BodyFatData;
import ble.util.BodyFatCalculator;
import ble.util.DeviceUtils;
import ble.util.PeriodicTimer;
import ble.util.SdkLogger;

import java.util.List;
import java.util.Map;

/**
 * Relies on BaseWorker for userInfo, postWorkerEvent, scanning, disconnecting and completeWorker;
 * userInfo must be set before packets arrive, since every branch reads it.
 */
public class BroadcastScaleWorker extends BaseWorker {

    /**
     * Measurement built up across packets; null until the first packet that needs it, and set back
     * to null after an impedance result is posted.
     */
    private BodyFatData currentData;
    /**
     * The timer for the delayed final upload; every scheduling cancels the previous one, so at
     * most one is pending.
     */
    private PeriodicTimer delayTask;
    /**
     * True once a final record has gone out, from the timer or from a state 2 packet; it blocks
     * scheduleUpload, and only a state 0 packet clears it.
     */
    private boolean uploaded;
    /**
     * Taken from the "temp" key of the latest decoded packet and copied into the score field of
     * posted records.
     */
    private double temperature;
    /**
     * Set by a state 1 packet, or by a state 2 packet with no resistance, and cleared by a state 0
     * packet.
     */
    private boolean pendingStart;
    private ICBleProtocol protocol;

    @Override
    public void onStart() {
        // Resets the per-measurement flags so a restarted worker does not carry over a finished
        // upload.
        this.uploaded = false;
        this.pendingStart = false;
        this.temperature = 0.0;
        this.protocol = ICBleProtocol.create(ICBleProtocol.ICBleProtocolVer.ICBleProtocolVerBroadcastScaleBM15);
        postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeConnected, null);
        startScanDefault();
    }

    @Override
    public void unregister() {
        // Stops the timer before the base unregister, so a pending tick cannot post an upload
        // after the worker is unregistered.
        if (this.delayTask != null) {
            this.delayTask.stop();
            this.delayTask = null;
        }
        super.unregister();
    }

    // Uploads a finished copy of the current measurement after 5 seconds, unless one was already uploaded.
    public boolean scheduleUpload() {
        // Returns false without touching the timer once a final record has been sent, so a record
        // is not sent twice.
        if (this.uploaded) {
            return false;
        }
        // Cancelling first restarts the 5-second count on each call; repeated state 1 packets keep
        // calling this, so the upload fires 5 s after the last of them.
        cancelDelayTask();
        // Snapshot taken now, so later changes to currentData are not in this upload; currentData
        // must be non-null here.
        final BodyFatData tempData = this.currentData.clone();
        tempData.valid = true;
        tempData.score = this.temperature;
        Integer height = this.userInfo.height;
        float weight = (float) this.currentData.weightKg;
        tempData.leftLeg = BodyFatCalculator.calcLeftLeg(weight, height, this.userInfo.bfaType.getValue(), this.userInfo.peopleType.ordinal());
        // Seconds since the epoch: 12,345 ms becomes 12 s by integer division.
        tempData.deviceTime = System.currentTimeMillis() / 1000L;
        // The callback stops and clears the timer on its first tick, so it posts only once.
        this.delayTask = PeriodicTimer.create(5000, new PeriodicTimer.TimerCallback() {
            @Override
            public void onTick() {
                if (BroadcastScaleWorker.this.delayTask != null) {
                    BroadcastScaleWorker.this.delayTask.stop();
                    BroadcastScaleWorker.this.delayTask = null;
                }
                // Set before posting, so any later scheduleUpload call returns false.
                BroadcastScaleWorker.this.uploaded = true;
                postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, tempData);
            }
        });
        delayTask.start();
        return true;
    }

    public void cancelDelayTask() {
        if (this.delayTask != null) {
            this.delayTask.stop();
            this.delayTask = null;
        }
    }

    private void handlePacket(ICBleProtocolPacketData data, String tag) {
        ICBleProtocolPacketData.ICBlePacketStatus status = data.status;
        if (status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusError) {
            SdkLogger.logError(tag(), "packet data error");
            return;
        } else if (status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusPerfect) {
            // Decodes from offset 0; only the first decoded map is used.
            List<Map<String, Object>> results = protocol.decodeData(data.data, 0);
            if (results.size() > 0) {
                Map<String, Object> result = results.get(0);
                // Every key read below must be present with the type it is cast to; a missing
                // numeric key throws when it is unboxed.
                Integer packetType = (Integer) result.get("package_type");
                SdkLogger.logInfo(tag(), "decode data:%s", DeviceUtils.listToJson(results));
                Integer state = (Integer) result.get("state");
                double weight_kg = (Double) result.get("weight_kg");
                double weight_lb = (Double) result.get("weight_lb");
                Integer weight_st = (Integer) result.get("weight_st");
                double weight_st_lb = (Double) result.get("weight_st_lb");
                // The Integer widens to double and is kept in the field, so later uploads use the
                // latest reading.
                this.temperature = (Integer) result.get("temp");
                double resistance = (Double) result.get("adc");
                Integer precision = (Integer) result.get("precision");
                Integer weight_g = (Integer) result.get("weight_g");
                Integer kg_scale_division = (Integer) result.get("kg_scale_division");
                Integer lb_scale_division = (Integer) result.get("lb_scale_division");
                // State 0 packets update the weights shown; a state 1 measurement still pending is
                // finished first.
                if (packetType == 1 && state == 0) {
                    if (this.pendingStart) {
                        // Posts the pending measurement at once instead of waiting for the timer,
                        // unless it was already sent.
                        cancelDelayTask();
                        if (!uploaded) {
                            currentData.valid = true;
                            currentData.score = this.temperature;
                            currentData.deviceTime = System.currentTimeMillis() / 1000L;
                            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, this.currentData.clone());
                        }
                    }
                    // Clears both flags, so the next state 1 packet starts a new measurement and
                    // scheduling works again.
                    this.uploaded = false;
                    this.pendingStart = false;
                    if (this.currentData == null) {
                        this.currentData = new BodyFatData();
                        this.currentData.userType = this.userInfo.bfaType;
                    }
                    // Example: a stored weight of 70.20 kg and a new one of 70.25 kg differ by
                    // 0.05, so the packet is posted; an identical repeat differs by 0 and is
                    // skipped.
                    boolean upload = false;
                    // Only report when the weight changed by more than 0.0001f kg
                    if (Math.abs(weight_kg - currentData.weightKg) > 0.0001f) {
                        upload = true;
                    }

                    if (upload) {
                        currentData.lbScaleDivision = lb_scale_division;
                        currentData.kgScaleDivision = kg_scale_division;
                        currentData.weightG = weight_g;
                        currentData.weightKg = weight_kg;
                        currentData.weightLb = weight_lb;
                        currentData.precisionKg = precision;
                        currentData.precisionStLb = precision;
                        currentData.precisionLb = precision;
                        currentData.weightKg = weight_kg;
                        currentData.weightLb = weight_lb;
                        currentData.weightSt = weight_st;
                        currentData.weightStLb = weight_st_lb;
                        currentData.score = this.temperature;
                        currentData.deviceTime = (System.currentTimeMillis() / 1000L);
                        // Marks this as an in-progress reading; only the timer, the state 0 flush
                        // or the state 2 branch post valid records.
                        currentData.valid = false;
                        this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, this.currentData.clone());
                    }
                } else if (packetType == 1 && state == 1) {
                    if (this.pendingStart) {
                        // Returns here, so the weights of repeated state 1 packets are not copied
                        // into currentData.
                        scheduleUpload();
                        return;
                    }
                    if (this.currentData == null) {
                        this.currentData = new BodyFatData();
                        this.currentData.userType = this.userInfo.bfaType;
                    }
                    boolean upload = !this.pendingStart;
                    this.pendingStart = true;
                    if (Math.abs(weight_kg - currentData.weightKg) > 0.0001f) {
                        upload = true;
                    }

                    if (upload) {
                        currentData.kgScaleDivision = kg_scale_division;
                        currentData.lbScaleDivision = lb_scale_division;
                        currentData.weightG = weight_g;
                        currentData.weightKg = weight_kg;
                        currentData.weightLb = weight_lb;
                        currentData.precisionKg = precision;
                        currentData.precisionStLb = precision;
                        currentData.precisionLb = precision;
                        currentData.weightSt = weight_st;
                        currentData.weightStLb = weight_st_lb;
                        this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, this.currentData.clone());
                        // Arms the delayed final upload for the weights just stored.
                        scheduleUpload();
                    }
                } else if (packetType == 1 && state == 2) {

                    if (resistance > 0.0) {
                        if (this.currentData != null) {
                            // Cancels the delayed upload, because this branch posts the final
                            // record itself.
                            cancelDelayTask();
                            // The sex is passed to the calculator as its enum ordinal.
                            Integer gender = this.userInfo.sex.ordinal();
                            Integer height = this.userInfo.height;
                            Integer age = this.userInfo.age;
                            float weight = (float) this.currentData.weightKg;
                            this.currentData.leftLeg = BodyFatCalculator.calcLeftLeg(weight, height, this.userInfo.bfaType.getValue(), this.userInfo.peopleType.ordinal());
                            this.currentData.valid = true;
                            this.currentData.score = this.temperature;
                            this.currentData.deviceTime = System.currentTimeMillis() / 1000L;
                            // Set before posting, so a later scheduleUpload returns false until a
                            // state 0 packet clears it.
                            this.uploaded = true;
                            this.currentData.adc = resistance;
                            this.currentData.leftLeg = BodyFatCalculator.calcLeftLeg(weight, height, this.userInfo.bfaType.getValue(), this.userInfo.peopleType.ordinal());
                            // Each calc call gets resistance, 0.0, gender, age, weight, height,
                            // the bfaType value and the peopleType ordinal in that order.
                            this.currentData.rightLeg = BodyFatCalculator.calcRightLeg(resistance, 0.0, gender, age, weight, height, this.userInfo.bfaType.getValue(), this.userInfo.peopleType.ordinal());
                            this.currentData.leftArm = BodyFatCalculator.calcLeftArm(resistance, 0.0, gender, age, weight, height, this.userInfo.bfaType.getValue(), this.userInfo.peopleType.ordinal());
                            this.currentData.rightArm = BodyFatCalculator.calcRightArm(resistance, 0.0, gender, age, weight, height, this.userInfo.bfaType.getValue(), this.userInfo.peopleType.ordinal());
                            this.currentData.trunk = BodyFatCalculator.calcTrunk(resistance, 0.0, gender, age, weight, height, this.userInfo.bfaType.getValue(), this.userInfo.peopleType.ordinal());
                            this.currentData.segmentCount = BodyFatCalculator.calcSegmentCount(resistance, 0.0, gender, age, weight, height, this.userInfo.bfaType.getValue(), this.userInfo.peopleType.ordinal());

                            this.currentData.leftLegImp = BodyFatCalculator.calcLeftLegImp(resistance, 0.0, gender, age, weight, height, this.userInfo.bfaType.getValue(), this.userInfo.peopleType.ordinal());
                            this.currentData.rightLegImp = BodyFatCalculator.calcRightLegImp(resistance, 0.0, gender, age, weight, height, this.userInfo.bfaType.getValue(), this.userInfo.peopleType.ordinal());
                            this.currentData.leftArmImp = BodyFatCalculator.calcLeftArmImp(resistance, 0.0, gender, age, weight, height, this.userInfo.bfaType.getValue(), this.userInfo.peopleType.ordinal()).intValue();
                            this.currentData.rightArmImp = BodyFatCalculator.calcRightArmImp(resistance, 0.0, gender, age, weight, height, this.userInfo.bfaType.getValue(), this.userInfo.peopleType.ordinal());
                            this.currentData.trunkImp = BodyFatCalculator.calcTrunkImp(resistance, 0.0, gender, age, weight, height, this.userInfo.bfaType.getValue(), this.userInfo.peopleType.ordinal());
                            this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, this.currentData.clone());
                            // Cleared so the next measurement starts from a new BodyFatData whose
                            // weight is compared afresh.
                            this.currentData = null;
                        } else {
                            // A resistance with no measurement in progress is only logged.
                            SdkLogger.logInfo(tag(), "imp...");
                        }
                    } else {
                        // Only the first no-resistance packet of a measurement posts weights and
                        // arms the timer; later ones are ignored while pendingStart is set.
                        if (!this.pendingStart) {
                            if (this.currentData == null) {
                                this.currentData = new BodyFatData();
                                this.currentData.userType = this.userInfo.bfaType;
                            }
                            boolean upload = !this.pendingStart;
                            this.pendingStart = true;
                            if (upload) {
                                currentData.kgScaleDivision = kg_scale_division;
                                currentData.lbScaleDivision = lb_scale_division;
                                currentData.weightG = weight_g;
                                currentData.weightKg = weight_kg;
                                currentData.weightLb = weight_lb;
                                currentData.precisionKg = precision;
                                currentData.precisionStLb = precision;
                                currentData.precisionLb = precision;
                                currentData.weightSt = weight_st;
                                currentData.weightStLb = weight_st_lb;
                                this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, this.currentData.clone());
                                scheduleUpload();
                            }
                        }
                    }
                }
            } else {
                // An empty decode result is logged as hex and nothing else changes.
                SdkLogger.logError(tag(), "decode failed:%s", DeviceUtils.bytesToHex(data.data));
            }
        } else if (status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusImperfect) {
        } else if (status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusVerifyError) {
            // Imperfect packets fall through with no action; verify errors are logged only.
            SdkLogger.logError(tag(), "verify data error");
        }
    }

    @Override
    public void forceDisconnect() {
        // Marks the worker as disconnecting before scanning stops and the worker is completed.
        this.disconnecting = true;
        this.stopScan();
        this.completeWorker();
    }

    @Override
    public void onBleStateChanged(ICConstant.ICBleState state) {
        // Any Bluetooth state change ends the worker, whatever the new state is.
        this.completeWorker();
    }

    @Override
    public void onScanResult(BleDeviceModel device) {
        // Only manufacturer data is decoded; results without it are skipped.
        byte[] scanData = device.manufacturerData;
        if (scanData != null) {
            ICBleProtocolPacketData packetData = this.protocol.parsePacket(scanData);
            this.handlePacket(packetData, "A");
        }
    }
}
