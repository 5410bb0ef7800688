/*
 * Drives one body-composition scale over BLE. A connected scale exchanges packets on service FFB0,
 * and a broadcast-only scale is read from the manufacturer data in its scan results. Incoming
 * bytes go through the protocol object's parsePacket and decodeData. handlePacket turns each
 * decoded map into worker events: live weight, left/right balance, impedance-based body
 * composition, heart rate and stored history records. The live measurement is a state machine kept
 * in shared fields (measureData, pendingData, balanceData, the measuring and finished flags and a
 * 5 s timeout timer) that successive packets advance. After characteristic discovery the worker
 * sends the user list and device settings, and with-response packets go out one at a time as each
 * write callback arrives.
 */
package cn.galvilio.icdevicemanager.manager.worker.scale;

import cn.galvilio.icbleprotocol.ICBleProtocol;
import cn.galvilio.icbleprotocol.ICBleProtocolPacketData;
import cn.galvilio.icdevicemanager.manager.worker.base.BaseWorker;
import cn.galvilio.icdevicemanager.model.other.ICConstant;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICBFAType;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICBleState;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICMeasureStep;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICWeightUnit;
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
import ble.util.BodyFatCalculator;
import ble.util.DeviceUtils;
import ble.util.PeriodicTimer;
import ble.util.SdkLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Fields and helpers not declared here, such as self, scanInfo, userInfo, userInfoList, writeData,
 * postWorkerEvent and the connect and scan calls, come from BaseWorker, which also invokes the
 * callbacks below as the link progresses.
 */
public class BleScaleWorker extends BaseWorker {
    /**
     * Armed when a locked weight on a body-fat scale waits for more packets. The 0xd0, 0xd6 and
     * 0xd7 handlers and a zero-state weight packet stop and clear it, so onTick only runs if none
     * of these arrives within 5 s.
     */
    private PeriodicTimer timeoutTimer;

    /**
     * The record being built for the current measurement. It is set to null after each MeasureOver
     * upload and recreated by the next weight packet.
     */
    BodyFatData measureData;
    /**
     * Non-null only while balance data is expected. Its presence lets 0xd0 packets update it, and
     * it is dropped once a stabilized balance reading has been posted.
     */
    DualWeightData balanceData;
    /**
     * Once the weight is locked this points at the same object as measureData rather than a copy.
     * 0xd0 packets need it to split the total weight into left and right.
     */
    BodyFatData pendingData;
    /**
     * True from the first packet with a nonzero state until a zero-state packet or a disconnect.
     * While it is true, further nonzero-state weight packets are ignored so the locked weight is
     * not overwritten.
     */
    boolean measuring;
    /**
     * Set once MeasureOver is posted for the current measurement. It stops late heart-rate packets
     * and the disconnect fallback from posting a second result.
     */
    boolean measureFinished;
    /**
     * Only ever set to 0, in onStart, and copied into the score of finished records.
     */
    double offsetValue;
    /**
     * Taken from the locked weight packet. It decides whether balance data is awaited before
     * impedance, and whether the timeout posts an AdcResult step.
     */
    boolean supportPh;
    /**
     * Refreshed from every weight packet and read when the impedance result arrives, to choose
     * between starting a heart-rate step and finishing.
     */
    boolean supportHr;
    /**
     * Starts true and is switched off during characteristic discovery when FFB1 advertises write
     * without response.
     */
    boolean useWriteWithResponse;
    /**
     * True after HrStart is posted until a heart-rate result or any weight packet arrives. A
     * disconnect during this phase finishes the measurement with heart rate 0.
     */
    boolean hrMeasuring;
    /**
     * Codec created in onStart. It parses incoming notifications and advertisements and encodes
     * outgoing user and device settings.
     */
    private ICBleProtocol protocol;

    // Packets written with response are sent one at a time; the next one goes out on the write callback.
    private ArrayList<PendingData> writeQueue;
    /**
     * True while a with-response write is in flight, so enqueueWriteData does not start a second
     * one.
     */
    private boolean writing;
    /**
     * Position of the packet being written within the batch at the head of writeQueue.
     */
    private Integer writeIndex;


    @Override
    public void onStart() {
        // Each start resets the measurement flags and the write queue state, so a restarted worker
        // begins with nothing in flight.
        measuring = false;
        measureFinished = false;
        offsetValue = 0;
        supportPh = false;
        supportHr = false;
        useWriteWithResponse = true;
        hrMeasuring = false;
        writing = false;
        writeQueue = new ArrayList();
        writeIndex = 0;

        this.protocol = ICBleProtocol.create(ICBleProtocol.ICBleProtocolVer.ICBleProtocolVerScaleNew2);

        // A broadcast scale has no connection, so Connected is posted at once and scanning starts,
        // with data arriving through onScanResult. Any other scale connects, and Connected is
        // posted only after characteristic discovery.
        if (self.scanInfo.communicationType == ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeBroadcast) {
            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeConnected, null);
            startScanDefault();
        } else {
            connect();
        }
    }

    @Override
    public void unregister() {
        // Stopping the timer before the base unregisters keeps a pending 5 s timeout from posting
        // a result after the worker is gone.
        if (timeoutTimer != null) {
            timeoutTimer.stop();
            timeoutTimer = null;
        }
        super.unregister();
    }

    /**
     * Wraps a list of encoded packets as one batch for the write queue. Every batch built here
     * gets event id 0.
     */
    private void queueDatas(List<byte[]> datas) {
        PendingData pendingData = new PendingData();
        pendingData.eventId = 0;
        pendingData.data = datas;
        enqueueWriteData(pendingData);
    }

    /**
     * With response, a batch is written at once when nothing is queued or in flight; otherwise
     * it waits for writeNextPacket to reach it. Without response, all its packets are written at
     * once. Null or empty batches are dropped with a warning.
     */
    private void enqueueWriteData(PendingData pending) {
        if (pending == null || pending.data.size() == 0) {
            SdkLogger.logWarn(tag(), "write data is empty");
            return;
        }
        // The size is read before adding, so 0 means the new batch is now the only one queued.
        Integer count = writeQueue.size();
        writeQueue.add(pending);
        // Example: with the queue empty and nothing in flight, a batch of 3 packets writes packet
        // 0 now, and packets 1 and 2 follow from writeNextPacket as write callbacks arrive. A
        // batch added while another batch is queued only joins the queue.
        if (useWriteWithResponse && !writing && count == 0) {
            writeIndex = 0;
            PendingData p = writeQueue.get(0);
            List<byte[]> pendingDatas = p.data;
            writing = true;
            writeData(pendingDatas.get(writeIndex), "0000FFB0-0000-1000-8000-00805F9B34FB", "0000FFB1-0000-1000-8000-00805F9B34FB", ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithResponse);
        } else if (!useWriteWithResponse) {
            // In without-response mode the queue is bypassed, so the batch is removed again right
            // after being added.
            writeQueue.remove(pending);
            for (byte[] d : pending.data) {
                writeData(d, "0000FFB0-0000-1000-8000-00805F9B34FB", "0000FFB1-0000-1000-8000-00805F9B34FB", ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithoutResponse);
            }
        }
    }

    /**
     * Called on every write callback. It advances within the head batch, or drops a finished batch
     * and starts the next one at index 0. Example with batches A (2 packets) and B (1 packet): the
     * callback after A[0] gives index 1 and writes A[1]. The callback after A[1] gives index 2,
     * removes A and writes B[0]. The callback after B[0] removes B and leaves writing false.
     */
    private void writeNextPacket() {
        // An empty queue, including callbacks for writes made outside the queue, only resets the
        // index and the in-flight flag.
        if (writeQueue.size() == 0) {
            writeIndex = 0;
            writing = false;
            return;
        }
        writeIndex += 1;
        // The in-flight flag is cleared first and set again only if another packet is actually
        // written.
        writing = false;
        PendingData p = writeQueue.get(0);
        List<byte[]> pendingDatas = p.data;
        if (writeIndex >= pendingDatas.size()) {
            writeIndex = 0;
            writeQueue.remove(0);
            if (writeQueue.size() != 0) {
                pendingDatas = writeQueue.get(0).data;
            } else {
                pendingDatas = null;
            }
        }
        if (pendingDatas != null) {
            writing = true;
            writeData(pendingDatas.get(writeIndex), "0000FFB0-0000-1000-8000-00805F9B34FB", "0000FFB1-0000-1000-8000-00805F9B34FB", ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithResponse);
        }
    }

    /**
     * Wraps a step and its payload in MeasureStepData and posts it as an UploadDataEx worker
     * event. Most callers pass a clone, so the posted object is not the live record that later
     * packets keep editing.
     */
    private void uploadMeasureStep(ICConstant.ICMeasureStep step, Object data) {
        MeasureStepData model = new MeasureStepData();
        model.step = step;
        model.data = data;
        postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadDataEx, model);
    }

    /**
     * Error and verify-error packets are only logged, imperfect packets are left without action,
     * and only perfect packets are decoded. The uuidString argument is not read.
     */
    private void handlePacket(ICBleProtocolPacketData packetData, String uuidString) {
        if (packetData.status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusError) {
            SdkLogger.logWarn(tag(), "packet data error");
        } else if (packetData.status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusImperfect) {
        } else if (packetData.status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusVerifyError) {
            SdkLogger.logWarn(tag(), "verify data error");
        } else if (packetData.status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusPerfect) {
            // decodeData can yield several maps for one packet, and each is handled in turn. Any
            // return inside the loop leaves the whole method, skipping the remaining maps and the
            // decode-failed log.
            List<Map<String, Object>> ds = protocol.decodeData(packetData.data, 0);
            for (Map<String, Object> d : ds) {
                Integer packageType = (Integer) d.get("package_type");
                // The whole decoded list is logged on each pass, not only the current map.
                String str = DeviceUtils.listToJson(ds);
                SdkLogger.logInfo(tag(),"decode data:%s", str);
                // A 0xd5 map carries the weight in every unit plus capability flags. State 0
                // resets the measurement and reports the reading with valid false. Any other state
                // locks the weight and starts the measurement.
                if (packageType == 0xd5) {
                    int state = (int) d.get("state");
                    int dianji = (int) d.get("dianji");
                    int supportZx = (int) d.get("supportZx");
                    int supportPh = (int) d.get("supportPh");
                    int supportHr = (int) d.get("supportHr");

                    int unit = (int) d.get("unit");
                    int precision_lb = (int) d.get("precision_lb");
                    int precision_kg = (int) d.get("precision_kg");
                    double weight_st_lb = (double) d.get("weight_st_lb");
                    int weight_st = (int) d.get("weight_st");
                    double weight_lb = (double) d.get("weight_lb");
                    int weight_g = (int) d.get("weight_g");

                    double weight_kg = (double) d.get("weight_kg");
                    int kg_scale_division = (int) d.get("kg_scale_division");
                    int lb_scale_division = (int) d.get("lb_scale_division");
                    int has_temperature = (int) d.get("has_temperature");

                    // hrMeasuring is cleared by every weight packet, so a new reading ends the
                    // heart-rate phase and the disconnect fallback no longer applies.
                    this.supportHr = supportHr == 1;
                    this.hrMeasuring = false;

                    if (state == 0) {
                        // A zero-state reading after a locked one closes the previous measurement:
                        // the timeout is cancelled and the record so far is posted as a valid
                        // MeasureOver.
                        if (measuring) {
                            if (timeoutTimer != null) {
                                timeoutTimer.stop();
                                timeoutTimer = null;
                            }
                            if (measureData != null) {
                                measureData.valid = true;
                                uploadMeasureStep(ICMeasureStep.ICMeasureStepMeasureOver, measureData.clone());
                                measureData = null;
                            }
                        }
                        // All per-measurement state is cleared, so the next nonzero-state packet
                        // is treated as the first one.
                        measureFinished = false;
                        measuring = false;
                        balanceData = null;
                        pendingData = null;
                        boolean change = false;
                        if (measureData == null) {
                            measureData = new BodyFatData();
                            measureData.bfaType = this.userInfo.bfaType;
                        }
                        // When the scale's unit differs from the user's, the user's unit is
                        // updated and an UploadData event with type 1 and the new unit is posted.
                        // The same block is repeated in each handler that reads a unit.
                        ICWeightUnit u = ICWeightUnit.valueOf(unit);
                        if (u != self.userInfo.weightUnit) {
                            self.userInfo.weightUnit = u;
                            Map body = new HashMap();
                            body.put("unit", unit);
                            body.put("type", 1);
                            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, body);
                        }
                        // Only a change of more than the roughly 0.0001 kg threshold reposts the
                        // reading. For example, 70.00 kg followed by 70.00 kg posts nothing, while
                        // 70.00 followed by 70.05 posts a new WeightData step.
                        if (Math.abs(weight_kg - measureData.weightKg) > 9.999999747378752E-5) {
                            change = true;
                        }
                        measureData.supportHr = supportHr == 1;
                        if (change) {
                            measureData.kgScaleDivision = kg_scale_division;
                            measureData.lbScaleDivision = lb_scale_division;
                            // A dianji value of 1 gives 8, and any other value gives 4.
                            measureData.electrodeCount = dianji == 1 ? 0x08 : 0x04;
                            measureData.precisionKg = precision_kg;
                            measureData.precisionLb = precision_lb;
                            measureData.precisionLb2 = precision_lb;
                            measureData.weightG = weight_g;
                            measureData.weightKg = weight_kg;
                            measureData.weightLb = weight_lb;
                            measureData.weightSt = weight_st;
                            measureData.weightStLb = weight_st_lb;
                            // deviceTime is the phone clock in whole seconds.
                            measureData.deviceTime = (System.currentTimeMillis() / 1000);
                            // A reading with state 0 goes out marked not valid.
                            measureData.valid = false;
                            uploadMeasureStep(ICMeasureStep.ICMeasureStepMeasureWeightData, measureData.clone());

                        }
                    } else {
                        ICWeightUnit u = ICWeightUnit.valueOf(unit);
                        if (u != self.userInfo.weightUnit) {
                            self.userInfo.weightUnit = u;
                            Map body = new HashMap();
                            body.put("unit", unit);
                            body.put("type", 1);
                            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, body);
                        }
                        // Once a weight is locked, repeated nonzero-state packets are ignored
                        // until a zero-state packet or a disconnect resets measuring.
                        if (measuring) {
                            return;
                        }
                        if (measureData == null) {
                            measureData = new BodyFatData();
                            measureData.bfaType = this.userInfo.bfaType;
                        }
                        // measuring was false to get here, so isFirst and therefore change are
                        // always true, and the fields below are always filled from this packet.
                        boolean isFirst = !measuring;
                        measuring = true;

                        boolean change = isFirst;
                        if (Math.abs(weight_kg - measureData.weightKg) > 9.999999747378752E-5) {
                            change = true;
                        }
                        measureData.supportHr = supportHr == 1;
                        this.supportPh = supportPh == 1;

                        if (change) {
                            measureData.kgScaleDivision = kg_scale_division;
                            measureData.lbScaleDivision = lb_scale_division;
                            measureData.electrodeCount = dianji == 1 ? 0x08 : 0x04;
                            measureData.precisionKg = precision_kg;
                            measureData.precisionLb = precision_lb;
                            measureData.precisionLb2 = precision_lb;
                            measureData.weightG = weight_g;
                            measureData.weightKg = weight_kg;
                            measureData.weightLb = weight_lb;
                            measureData.weightSt = weight_st;
                            measureData.weightStLb = weight_st_lb;

                            // A plain weight scale finishes at once: the locked weight plus a BMI
                            // from the user's height is posted as MeasureOver. measureData becomes
                            // null, so later 0xd6 and 0xd7 packets return early.
                            if (self.scanInfo.deviceType == ICConstant.ICDeviceType.ICDeviceTypeWeightScale) {
                                measureData.valid = true;
                                measureData.deviceTime = (System.currentTimeMillis() / 1000);
                                int height = self.userInfo.height;
                                measureData.bmi = BodyFatCalculator.calcBmi((float) measureData.weightKg, height, self.userInfo.bfaType.getValue(), self.userInfo.peopleType.ordinal());
                                uploadMeasureStep(ICMeasureStep.ICMeasureStepMeasureOver, measureData.clone());
                                balanceData = new DualWeightData();
                                measureFinished = true;
                                measureData = null;
                            } else {
                                // A body-fat scale keeps measuring. tempData is a finished,
                                // weight-only copy held by the timeout, so the measurement still
                                // ends with a result if the scale stops sending.
                                BodyFatData tempData = measureData.clone();
                                tempData.valid = true;
                                tempData.deviceTime = (System.currentTimeMillis() / 1000);
                                tempData.score = offsetValue;
                                int height = self.userInfo.height;
                                tempData.bmi = BodyFatCalculator.calcBmi((float) measureData.weightKg, height, self.userInfo.bfaType.getValue(), self.userInfo.peopleType.ordinal());
                                // Finishes the measurement with the weight alone if no further packet arrives within 5 s.
                                timeoutTimer = PeriodicTimer.create(5000, new PeriodicTimer.TimerCallback() {
                                    @Override
                                    public void onTick() {
                                        // The timer is stopped inside its own tick, so it does not
                                        // run again.
                                        if (timeoutTimer != null) {
                                            timeoutTimer.stop();
                                            timeoutTimer = null;
                                        }
                                        // Clearing every measurement field makes any late 0xd0,
                                        // 0xd6 or 0xd7 packet return early. measuring stays true
                                        // until a zero-state weight packet arrives.
                                        measureFinished = true;
                                        pendingData = null;
                                        balanceData = null;
                                        measureData = null;
                                        // Without balance support an AdcStart step was already
                                        // posted, so a matching AdcResult holding only weight and
                                        // BMI precedes MeasureOver. With balance support no
                                        // AdcResult is posted here.
                                        if (!BleScaleWorker.this.supportPh) {
                                            uploadMeasureStep(ICMeasureStep.ICMeasureStepAdcResult, tempData);
                                        }
                                        uploadMeasureStep(ICMeasureStep.ICMeasureStepMeasureOver, tempData);
                                    }
                                });
                                timeoutTimer.start();
                                uploadMeasureStep(ICMeasureStep.ICMeasureStepMeasureWeightData, measureData.clone());

                                // pendingData shares its object with measureData, so the balance
                                // split reads the weight fields set just above.
                                pendingData = measureData;

                                // With balance support the next step waits for 0xd0 packets.
                                // Otherwise the impedance step is announced right away.
                                if (this.supportPh) {
                                    balanceData = new DualWeightData();
                                } else {
                                    uploadMeasureStep(ICMeasureStep.ICMeasureStepAdcStart, pendingData.clone());
                                }
                            }
                        }
                    }
                } else if (packageType == 0xd0) {
                    // Any balance packet cancels the weight-only timeout, even one that is then
                    // ignored.
                    if (timeoutTimer != null) {
                        timeoutTimer.stop();
                        timeoutTimer = null;
                    }
                    if (pendingData == null) {
                        return;
                    }
                    int state = (int) d.get("state");
                    double weight_kg_l = (double) d.get("weight_kg_l");
                    int weight_g_l = (int) d.get("weight_g_l");

                    double weight_g_r_t = pendingData.weightKg - weight_g_l;
                    int weight_g_r = pendingData.weightG - weight_g_l;
                    double weight_lb_l_t = DeviceUtils.kgToLb(weight_kg_l,2);
                    double weight_lb_r_t = pendingData.weightLb - weight_lb_l_t;

                    int weight_st_l_t = (int) (weight_lb_l_t / 14);
                    double weight_st_lb_l_t = weight_lb_l_t - (weight_st_l_t * 14);
                    int weight_st_r_t = (int) (weight_lb_r_t / 14);
                    double weight_st_lb_r_t = weight_lb_r_t - (weight_st_r_t * 14);
                    int precision = (int) d.get("precision");
                    // The left share is in whole percent, truncated twice. For example, 30000 g of
                    // 70000 g gives 4285.7, then 4285, then 42, so the right share is 58.
                    int precent_l = (int) ((int) (1.0 * weight_g_l / (pendingData.weightG * 1.0) * 10000) / 100);
                    int precent_r = 100 - precent_l;
                    int kg_scale_division = (int) d.get("kg_scale_division");
                    int lb_scale_division = (int) d.get("lb_scale_division");
                    boolean state_t = state == 1;
                    // pendingData is already known to be non-null here, so balanceData decides. It
                    // is null before balance is expected and after it has stabilized.
                    if (balanceData != null && pendingData != null) {
                        // An unstable reading whose left weight moved less than 0.001 kg from the
                        // last posted one is dropped, so the same value is not reposted. A stable
                        // reading always passes.
                        if (!state_t && Math.abs(weight_kg_l - balanceData.leftWeightKg) < 0.001) {
                            return;
                        }
                        double weight_kg_r_t = pendingData.weightKg - weight_kg_l;
                        balanceData.leftWeightG = weight_g_l;
                        balanceData.rightWeightG = weight_g_r;
                        // Live balance data takes the division from the measurement, while history
                        // records take the division from the packet.
                        balanceData.kgScaleDivision = pendingData.kgScaleDivision;
                        balanceData.lbScaleDivision = pendingData.lbScaleDivision;
                        balanceData.isStabilized = state == 1;
                        balanceData.timestamp = (System.currentTimeMillis() / 1000);
                        balanceData.leftPercent = precent_l;
                        balanceData.rightPercent = precent_r;
                        balanceData.leftWeightKg = weight_kg_l;
                        balanceData.rightWeightKg = weight_kg_r_t;

                        // Left pounds use the precision held in precisionLb2, and right pounds are
                        // the locked total minus left. Stones and leftover pounds follow; for
                        // example, 66.14 lb gives 4 st and 10.14 lb.
                        double weight_lb_l = DeviceUtils.kgToLb(weight_kg_l, pendingData.precisionLb2);
                        double weight_lb_r = pendingData.weightLb - weight_lb_l;
                        // The int cast binds before the division, so the stone count is the
                        // truncated pounds divided by 14.
                        int weight_st_l = (int) weight_lb_l / 14;
                        double weight_st_lb_l = weight_lb_l - (weight_st_l * 14);
                        int weight_st_r = (int) weight_lb_r / 14;
                        double weight_st_lb_r = weight_lb_r - (weight_st_r * 14);

                        balanceData.leftWeightLb = weight_lb_l;
                        balanceData.rightWeightLb = weight_lb_r;
                        balanceData.leftWeightSt = weight_st_l;
                        balanceData.rightWeightSt = weight_st_r;
                        balanceData.leftWeightStLb = weight_st_lb_l;
                        balanceData.rightWeightStLb = weight_st_lb_r;

                        // precisionKg comes from the packet, while both data precisions come from
                        // the locked weight.
                        balanceData.precisionKg = precision;
                        balanceData.precisionKgData = pendingData.precisionLb2;
                        balanceData.precisionLbData = pendingData.precisionLb;

                        uploadMeasureStep(ICMeasureStep.ICMeasureStepMeasureCenterData, balanceData.clone());

                        // A stable reading ends the balance phase. balanceData is dropped so later
                        // 0xd0 packets skip this block, and the impedance step starts.
                        if (balanceData.isStabilized) {
                            balanceData = null;
                            uploadMeasureStep(ICMeasureStep.ICMeasureStepAdcStart, measureData.clone());
                        }
                    }
                } else if (packageType == 0xd6) {
                    if (timeoutTimer != null) {
                        timeoutTimer.stop();
                        timeoutTimer = null;
                    }
                    if (measureData == null) {
                        return;
                    }
                    // A record that is already valid has had its impedance result (or is in its
                    // heart-rate phase), so a repeated 0xd6 packet is ignored.
                    if (measureData.valid) {
                        return;
                    }
                    List<Double> adcs = (List<Double>) d.get("adcs");
                    int unit = (int) d.get("unit");
                    int deviceType = (int) d.get("device_type");
                    int algType = (int) d.get("alg_type");
                    ICBFAType bfaType = self.userInfo.bfaType;
                    // A nonzero alg_type from the scale overrides the user's body-fat algorithm
                    // for this record.
                    if (algType != 0) {
                        bfaType = DeviceUtils.bfaTypeOf(algType);
                    }
                    ICWeightUnit u = ICWeightUnit.valueOf(unit);
                    if (u != self.userInfo.weightUnit) {
                        self.userInfo.weightUnit = u;
                        Map body = new HashMap();
                        body.put("unit", unit);
                        body.put("type", 1);
                        postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, body);
                    }
                    // measureData was checked for null above, so this test always passes.
                    if (measureData != null) {
                        // The adcs list is spread by its length. With 5 values, the last goes to
                        // adc1 and the first four to adc0, adc2, adc3 and adc4. With 4, 2 or 1
                        // values, the first goes to adc1 and the rest fill adc0, adc2 and adc3 in
                        // order. Only the 4- and 2-value cases also keep the list in adcList, and
                        // any other length leaves the adc fields unchanged.
                        if (adcs.size() == 5) {
                            measureData.adc1 = adcs.get(4);
                            measureData.adc0 = adcs.get(0);
                            measureData.adc2 = adcs.get(1);
                            measureData.adc3 = adcs.get(2);
                            measureData.adc4 = adcs.get(3);
                        } else if (adcs.size() == 4) {
                            measureData.adc1 = adcs.get(0);
                            measureData.adc0 = adcs.get(1);
                            measureData.adc2 = adcs.get(2);
                            measureData.adc3 = adcs.get(3);
                            measureData.adcList = adcs;
                        } else if (adcs.size() == 2) {
                            measureData.adc1 = adcs.get(0);
                            measureData.adc0 = adcs.get(1);
                            measureData.adcList = adcs;
                        } else if (adcs.size() == 1) {
                            measureData.adc1 = adcs.get(0);
                            double firstAdc = measureData.adc1;
                        }
                        measureData.valid = true;
                        measureData.score = offsetValue;
                        measureData.deviceTime = (System.currentTimeMillis() / 1000);
                        measureData.unitType = 0;
                        measureData.bfaType = bfaType;

                        int sex = self.userInfo.sex.ordinal();
                        int age = self.userInfo.age;
                        int height = self.userInfo.height;
                        float weight = (float) measureData.weightKg;
                        // BMI is always computed. The body-composition values are computed only
                        // when adc1 is positive, so a zero reading yields a record with weight and
                        // BMI alone.
                        measureData.bmi = BodyFatCalculator.calcBmi(weight, height, bfaType.getValue(), this.userInfo.peopleType.ordinal());
                        if (measureData.adc1 > 0) {
                            double imp = measureData.adc1;

                            measureData.bfaType = bfaType;
                            // Each calculator call gets adc1 as impedance, 0 as its second
                            // argument, and the same user and algorithm inputs, with weight
                            // narrowed to float.
                            measureData.bodyFatPercent = BodyFatCalculator.calcBodyFatRate(imp, 0, sex, age, weight, height, bfaType.getValue(), this.userInfo.peopleType.ordinal());
                            measureData.boneMass = BodyFatCalculator.calcBoneMass(imp, 0, sex, age, weight, height, bfaType.getValue(), this.userInfo.peopleType.ordinal());
                            measureData.visceralFat = BodyFatCalculator.calcVisceralFat(imp, 0, sex, age, weight, height, bfaType.getValue(), this.userInfo.peopleType.ordinal());
                            measureData.muscleMass = BodyFatCalculator.calcMuscleMass(imp, 0, sex, age, weight, height, bfaType.getValue(), this.userInfo.peopleType.ordinal());
                            measureData.bodyAge = BodyFatCalculator.calcBodyAge(imp, 0, sex, age, weight, height, bfaType.getValue(), this.userInfo.peopleType.ordinal());
                            measureData.waterRate = BodyFatCalculator.calcWaterRate(imp, 0, sex, age, weight, height, bfaType.getValue(), this.userInfo.peopleType.ordinal());
                            measureData.proteinRate = BodyFatCalculator.calcProteinRate(imp, 0, sex, age, weight, height, bfaType.getValue(), this.userInfo.peopleType.ordinal());
                            measureData.bodyScore = BodyFatCalculator.calcBodyScore(imp, 0, sex, age, weight, height, bfaType.getValue(), this.userInfo.peopleType.ordinal());

                            measureData.bmr = BodyFatCalculator.calcBmr(imp, 0, sex, age, weight, height, bfaType.getValue(), this.userInfo.peopleType.ordinal());
                            measureData.fatFreeMass = BodyFatCalculator.calcFatFreeMass(imp, 0, sex, age, weight, height, bfaType.getValue(), this.userInfo.peopleType.ordinal());

                        }
                        // The result is posted first. With heart-rate support the record stays
                        // live and waits for a 0xd7 packet; otherwise the measurement ends here.
                        uploadMeasureStep(ICMeasureStep.ICMeasureStepAdcResult, measureData.clone());
                        if (supportHr) {
                            hrMeasuring = true;
                            uploadMeasureStep(ICMeasureStep.ICMeasureStepHrStart, measureData.clone());
                        } else {
                            measureFinished = true;
                            uploadMeasureStep(ICMeasureStep.ICMeasureStepMeasureOver, measureData.clone());
                            measureData = null;
                        }
                    }
                } else if (packageType == 0xd7) {
                    if (timeoutTimer != null) {
                        timeoutTimer.stop();
                        timeoutTimer = null;
                    }
                    // Returns when the measurement is already over, including after the timeout
                    // has cleared measureData.
                    if (measureFinished || measureData == null) {
                        return;
                    }
                    int data_type = (int) d.get("data_type");
                    if (data_type == 0) {
                        measureFinished = true;
                        int hr = (int) d.get("hr");
                        hrMeasuring = false;
                        measureData.heartRate = hr;
                        uploadMeasureStep(ICMeasureStep.ICMeasureStepHrResult, measureData.clone());
                        uploadMeasureStep(ICMeasureStep.ICMeasureStepMeasureOver, measureData.clone());
                        measureData = null;
                    }
                } else if (packageType == 0xD8) {
                    Map weightInfo = (Map) d.get("weight");
                    Map coord = (Map) d.get("coord");
                    List<Double> adcs = (List<Double>) d.get("adcs");

                    int hr = (int) d.get("hr");
                    int time = (int) d.get("time");
                    int uint = (int) d.get("uint");
                    int algType = (int) d.get("alg_type");
                    int deviceType = (int) d.get("device_type");

                    HistoryRecord historyData = new HistoryRecord();
                    historyData.bfaType = self.userInfo.bfaType;
                    ICBFAType bfaType = self.userInfo.bfaType;
                    if (algType != 0) {
                        bfaType = DeviceUtils.bfaTypeOf(algType);
                    }
                    // The adcs values are spread by length in the same way as for the live
                    // impedance packet.
                    if (adcs.size() == 5) {
                        historyData.adc1 = adcs.get(4);
                        historyData.adc0 = adcs.get(0);
                        historyData.adc2 = adcs.get(1);
                        historyData.adc3 = adcs.get(2);
                        historyData.adc4 = adcs.get(3);
                    } else if (adcs.size() == 4) {
                        historyData.adc1 = adcs.get(0);
                        historyData.adc0 = adcs.get(1);
                        historyData.adc2 = adcs.get(2);
                        historyData.adc3 = adcs.get(3);
                        historyData.adcList = adcs;
                    } else if (adcs.size() == 2) {
                        historyData.adc1 = adcs.get(0);
                        historyData.adc0 = adcs.get(1);
                        historyData.adcList = adcs;
                    } else if (adcs.size() == 1) {
                        historyData.adc1 = adcs.get(0);
                        double firstAdc = historyData.adc1;
                    }
                    historyData.heartRate = hr;
                    // d is reused to read the nested weight map, and later the coord map.
                    d = weightInfo;
                    int dianji = (int) d.get("dianji");
                    int supportZx = (int) d.get("supportZx");
                    int supportPh = (int) d.get("supportPh");
                    int supportHr = (int) d.get("supportHr");

                    int precision_lb = (int) d.get("precision_lb");
                    int precision_kg = (int) d.get("precision_kg");
                    double weight_st_lb = (double) d.get("weight_st_lb");
                    int weight_st = (int) d.get("weight_st");
                    double weight_lb = (double) d.get("weight_lb");
                    int weight_g = (int) d.get("weight_g");

                    double weight_kg = (double) d.get("weight_kg");
                    int kg_scale_division = (int) d.get("kg_scale_division");
                    int lb_scale_division = (int) d.get("lb_scale_division");
                    int has_temperature = (int) d.get("has_temperature");
                    historyData.kgScaleDivision = kg_scale_division;
                    historyData.lbScaleDivision = lb_scale_division;
                    // dianji is stored as resolution here, whereas the live path stores it as
                    // electrodeCount.
                    historyData.resolution = dianji == 1 ? 0x08 : 0x04;
                    historyData.precisionKg = precision_kg;
                    historyData.precisionLb = precision_lb;
                    historyData.precisionLb2 = precision_lb;
                    historyData.weightG = weight_g;
                    historyData.weightKg = weight_kg;
                    historyData.weightLb = weight_lb;
                    historyData.weightSt = weight_st;
                    historyData.weightStLb = weight_st_lb;
                    // The record keeps the scale's own time value rather than the phone clock.
                    historyData.time = time;
                    d = coord;
                    // Balance data is attached only when the record's weight map reports supportPh
                    // of 1. The split is derived from the record's own totals; for example, 60.00
                    // kg with 27.00 kg on the left gives 33.00 kg on the right and 45 and 55
                    // percent.
                    if (supportPh == 1) {
                        historyData.dualWeightData = new DualWeightData();
                        double weight_kg_l = (double) d.get("weight_kg_l");
                        int weight_g_l = (int) d.get("weight_g_l");

                        double weight_g_r_t = historyData.weightKg - weight_g_l;
                        int weight_g_r = historyData.weightG - weight_g_l;
                        // Left pounds here use precision 2 rather than the record's precisionLb2,
                        // and this value is what leftWeightLb receives below.
                        double weight_lb_l_t = DeviceUtils.kgToLb(weight_kg_l,2);
                        double weight_lb_r_t = historyData.weightLb - weight_lb_l_t;

                        int weight_st_l_t = (int) weight_lb_l_t / 14;
                        double weight_st_lb_l_t = weight_lb_l_t - (weight_st_l_t * 14);
                        int weight_st_r_t = (int) weight_lb_r_t / 14;
                        double weight_st_lb_r_t = weight_lb_r_t - (weight_st_r_t * 14);
                        int precision = (int) d.get("precision");
                        int precent_l = (int) ((int) (1.0 * weight_g_l / (historyData.weightG * 1.0) * 10000) / 100);
                        int precent_r = 100 - precent_l;
                        int kg_scale_division_t = (int) d.get("kg_scale_division");
                        int lb_scale_division_t = (int) d.get("lb_scale_division");
                        double weight_kg_r_t = historyData.weightKg - weight_kg_l;

                        historyData.dualWeightData.leftWeightG = weight_g_l;
                        historyData.dualWeightData.rightWeightG = weight_g_r;
                        // The stored balance takes its divisions from the coord map, not from the
                        // weight map.
                        historyData.dualWeightData.kgScaleDivision = kg_scale_division_t;
                        historyData.dualWeightData.lbScaleDivision = lb_scale_division_t;
                        // A stored record is always reported as stabilized and stamped with the
                        // record's own time.
                        historyData.dualWeightData.isStabilized = true;
                        historyData.dualWeightData.timestamp = time;
                        historyData.dualWeightData.leftPercent = precent_l;
                        historyData.dualWeightData.rightPercent = precent_r;
                        historyData.dualWeightData.leftWeightKg = weight_kg_l;
                        historyData.dualWeightData.rightWeightKg = weight_kg_r_t;

                        historyData.dualWeightData.leftWeightLb = weight_lb_l_t;
                        historyData.dualWeightData.rightWeightLb = weight_lb_r_t;
                        historyData.dualWeightData.leftWeightSt = weight_st_l_t;
                        historyData.dualWeightData.rightWeightSt = weight_st_r_t;
                        historyData.dualWeightData.leftWeightStLb = weight_st_lb_l_t;
                        historyData.dualWeightData.rightWeightStLb = weight_st_lb_r_t;
                        historyData.dualWeightData.precisionKg = precision;

                        historyData.dualWeightData.precisionKgData = historyData.precisionLb2;
                        historyData.dualWeightData.precisionLbData = historyData.precisionLb;
                    }
                    historyData.unitType = 0;
                    // bfaType was first set from the user and is replaced here by the alg_type
                    // override, if any.
                    historyData.bfaType = bfaType;
                    postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, historyData);
                }
            }
            if (ds.size() == 0) {
                SdkLogger.logWarn(tag(),"decode failed:%s", DeviceUtils.bytesToHex(packetData.data));
            }
        }
    }

    /**
     * Builds the device_type value sent with user and device info by OR-ing the sub-type into 0x20
     * for connected scales and into 0xa0 otherwise. For example, sub-type 9 gives 0x29 when
     * connected and 0xa9 when broadcast.
     */
    private int getDeviceTypeCode() {
        int type = 0x00;
        if (self.scanInfo.communicationType == ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeConnect) {
            type = 0x20 | self.scanInfo.deviceSubType;
        } else {
            type = 0xa0 | self.scanInfo.deviceSubType;
        }
        return type;
    }

    /**
     * Encodes the current user's profile, the phone time and the unit for the scale. It is called
     * during setup and when the unit setting changes, so the new unit is sent.
     */
    private void sendDeviceInfo() {
        // Seconds since the epoch, narrowed to int.
        int time = (int) (System.currentTimeMillis() / 1000);
        // getRawOffset is the zone's standard offset in milliseconds, without daylight saving.
        int utc_offset = TimeZone.getDefault().getRawOffset();

        HashMap<String, Object> data = new HashMap<>();
        data.put("device_type", getDeviceTypeCode());
        data.put("time", time);
        data.put("utc_offset", utc_offset);
        data.put("unit", self.userInfo.weightUnit.getValue());
        // user_index is fixed at 1 here, while sendUserList sends each user's own index.
        data.put("user_index", 1);
        data.put("height", self.userInfo.height);
        data.put("weight", self.userInfo.weight);
        data.put("target_weight", self.userInfo.targetWeight);
        data.put("weight_type", self.userInfo.weightType);
        // Sex is sent as 1 when the enum ordinal is 1 and as 2 for any other ordinal, whereas
        // sendUserList sends the raw ordinal.
        data.put("sex", ((self.userInfo.sex.ordinal() == 1) ? 1 : 2));
        data.put("age", self.userInfo.age);
        int type = 1;
        // Sub-type 9 selects encoder type 3 here and type 4 in sendUserList, instead of 1 and 2.
        if (self.scanInfo.deviceSubType == 9) {
            type = 3;
        }
        List<byte[]> ds = protocol.encodeData(data, type);
        if (ds != null && ds.size() > 0) {
            // In without-response mode only the first encoded packet is written.
            if (useWriteWithResponse) {
                queueDatas(ds);
            } else {
                writeData(ds.get(0), "0000FFB0-0000-1000-8000-00805F9B34FB", "0000FFB1-0000-1000-8000-00805F9B34FB", ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithoutResponse);
            }
        }
    }

    /**
     * Any adapter state change ends the worker.
     */
    @Override
    public void onBleStateChanged(ICBleState state) {
        completeWorker();
    }

    /**
     * A connection leads to service discovery. Any other state cancels the timeout, clears
     * measuring, ends the worker and posts DisConnected.
     */
    @Override
    public void onConnectionChanged(ICConstant.ICDeviceConnectState state, Exception error) {
        if (state == ICConstant.ICDeviceConnectState.ICDeviceConnectStateConnected) {
            discoverServices();
        } else {
            if (timeoutTimer != null) {
                timeoutTimer.stop();
                timeoutTimer = null;
            }
            measuring = false;
            // A disconnect during the heart-rate phase still finishes the measurement, posting
            // heart rate 0 and MeasureOver, unless a result was already posted.
            if (hrMeasuring) {
                if (!measureFinished) {
                    measureFinished = true;
                    measureData.heartRate = 0;
                    uploadMeasureStep(ICMeasureStep.ICMeasureStepHrResult, measureData.clone());
                    uploadMeasureStep(ICMeasureStep.ICMeasureStepMeasureOver, measureData.clone());
                    measureData = null;
                }
            }
            completeWorker();
            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeDisConnected, null);
        }
    }

    /**
     * Characteristic discovery on FFB0 follows whatever services or error were reported.
     */
    @Override
    public void onServicesDiscovered(List<String> services, Exception error) {
        discoverCharacteristics("0000FFB0-0000-1000-8000-00805F9B34FB");
    }

    /**
     * Only FFB0 is handled. The write mode is chosen from FFB1's properties, then notifications on
     * FFB2 are enabled and the settings are sent.
     */
    @Override
    public void onCharacteristicsDiscovered(String service, List<BleCharacteristic> ids, Exception error) {
        if (service.equalsIgnoreCase("0000FFB0-0000-1000-8000-00805F9B34FB")) {
            for (BleCharacteristic charModel : ids) {
                if (charModel.uuid.equalsIgnoreCase("0000FFB1-0000-1000-8000-00805F9B34FB")) {
                    // One FFB1 characteristic advertising write without response switches all
                    // later writes to that mode; otherwise the with-response queue is used.
                    if ((charModel.property & ICBleUBaseModel.ICBleCharacteristicProperty.ICBleCharacteristicPropertyWriteWithoutResponse.getValue()) != 0) {
                        useWriteWithResponse = false;
                        break;
                    }
                }
            }
            setNotify(true, "0000FFB0-0000-1000-8000-00805F9B34FB", "0000FFB2-0000-1000-8000-00805F9B34FB");
            // Each 50 ms sleep blocks the calling thread between steps, and an interrupt is
            // printed while the sequence carries on. The user list and the device info are each
            // sent twice, in alternating order.
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            sendUserList();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            sendDeviceInfo();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            sendUserList();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            sendDeviceInfo();
            // Connected is posted once the setup writes have been issued or queued, not after
            // their write callbacks.
            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeConnected, null);
        }
    }

    @Override
    public void onDataRead(byte[] data, String bleService, BleCharacteristic charModel, Exception error) {
        // Data on FFB0 is parsed into a packet and handled, and data from any other service is
        // ignored.
        if (bleService.equalsIgnoreCase("0000FFB0-0000-1000-8000-00805F9B34FB")) {
            ICBleProtocolPacketData packetData = protocol.parsePacket(data);
            handlePacket(packetData, charModel.uuid);
        }
    }

    @Override
    public void onUserInfoUpdated(UserInfo newUserInfo, UserInfo oldUserInfo) {
        // Only the base handling runs here; sendDeviceInfo is not called.
        super.onUserInfoUpdated(newUserInfo, oldUserInfo);
    }

    @Override
    public void onUserInfoListUpdated(List<UserInfo> userInfoList) {
        // Any change to the user list is sent to the scale at once, without checking the
        // communication type.
        sendUserList();
    }

    @Override
    public void onSettingEvent(Integer cbId, ICSettingPublishEvent.ICSettingPublishCode type, Object model) {
        // Broadcast scales get every setting answered as not supported. When connected, only
        // SetScaleUnit is acted on and answered as done; any other code is not supported.
        if (self.scanInfo.communicationType == ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeBroadcast) {
            self.postSettingCallback(cbId, ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeFunctionIsNotSupport);
        } else {
            if (type == ICSettingPublishEvent.ICSettingPublishCode.ICSettingPublishCodeSetScaleUnit) {
                ICWeightUnit unit = (ICWeightUnit) model;
                self.userInfo.weightUnit = unit;
                sendDeviceInfo();
                self.postSettingCallback(cbId, ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeSuccess);
            } else {
                self.postSettingCallback(cbId, ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeFunctionIsNotSupport);
            }
        }
    }

    @Override
    public void onDataWritten(String bleService, BleCharacteristic charModel, Exception error) {
        // Every write callback advances the queue whatever its error, so a failed write does not
        // hold back later packets.
        writeNextPacket();
    }

    @Override
    public void forceDisconnect() {
        // A broadcast scale has no link, so scanning stops and the worker ends. A connected scale
        // first has notifications turned off, but only while the state is Connected, and then the
        // base disconnect runs.
        if (scanInfo.communicationType == ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeBroadcast) {
            disconnecting = true;
            stopScan();
            completeWorker();
        } else {
            if (connectState == ICConstant.ICDeviceConnectState.ICDeviceConnectStateConnected) {
                setNotify(false, "0000FFB0-0000-1000-8000-00805F9B34FB", "0000FFB2-0000-1000-8000-00805F9B34FB");
            }
            super.forceDisconnect();
        }
    }

    @Override
    public void onScanResult(BleDeviceModel discoverDevice) {
        byte[] scanData = discoverDevice.manufacturerData;
        // Scan results count only for broadcast scales with manufacturer data. Those bytes go
        // through the same parser and handler as notifications, with a fixed uuid string that
        // handlePacket does not read.
        if (!(scanData == null)) {
            if (self.scanInfo.communicationType == ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeBroadcast) {
                ICBleProtocolPacketData packet = protocol.parsePacket(scanData);
                handlePacket(packet, "A");
            }
        }
    }

    /**
     * Sends every user profile in one encoded body. It is called twice during setup and again on
     * every user-list update.
     */
    public void sendUserList() {
        // The base list is cast to List<UserInfo> without a check.
        List<UserInfo> infos = (List<UserInfo>) (List) userInfoList;
        ArrayList<HashMap<String, Object>>  users = new ArrayList<>();
        for (UserInfo info : infos) {
            HashMap<String, Object> map = new HashMap();
            map.put("user_index", info.userIndex);
            map.put("height", info.height);
            map.put("weight", info.weight);
            // The raw sex ordinal is sent here.
            map.put("sex", info.sex.ordinal());
            map.put("age", info.age);
            map.put("target_weight", info.targetWeight);
            map.put("weight_type", info.weightType);
            users.add(map);
        }
        HashMap<String, Object> body = new HashMap<>();
        body.put("device_type", getDeviceTypeCode());
        body.put("users", users);
        int type = 2;
        if (self.scanInfo.deviceSubType == 9) {
            type = 4;
        }
        List<byte[]> ds = protocol.encodeData(body, type);
        if (ds != null && ds.size() > 0) {
            // With response the batch is queued; without response every encoded packet is written
            // straight away.
            if (useWriteWithResponse) {
                queueDatas(ds);
            } else {
                for (byte[] d: ds) {
                    writeData(d, "0000FFB0-0000-1000-8000-00805F9B34FB", "0000FFB1-0000-1000-8000-00805F9B34FB", ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithoutResponse);
                }
            }
        }
    }
}
