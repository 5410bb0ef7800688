/*
 * Turns advertising packets from a broadcast body scale into weight, foot-split and
 * body-composition events, and, in the app-broadcast mode, pushes the user's weight unit back to
 * the scale by advertising. onScanResult parses each advertisement's manufacturer data and
 * handlePacket decodes it, branching on the package_type value; each branch updates the shared
 * currentData record and posts clones through postWorkerEvent. The flags uploadDone and
 * hasPendingWeight, the 5-second uploadTimer, and the pendingData and pairResult fields carry one
 * measurement across packets. A held weight is scheduled for upload, impedance or heart-rate
 * packets complete and post it early, and new-measurement packets flush what is left and reset the
 * flags. onStart must run before any scan result arrives, because it creates the protocol objects
 * that decoding and unit pushing use.
 */
package cn.galvilio.icdevicemanager.manager.worker.scale;

import android.os.Build;

import cn.galvilio.icbleprotocol.ICBleProtocol;
import cn.galvilio.icbleprotocol.ICBleProtocolPacketData;
import cn.galvilio.icdevicemanager.model.other.ICConstant;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.BleDeviceModel;
import cn.galvilio.icdevicemanager.notify.setting.ICSettingPublishEvent;
import cn.galvilio.icdevicemanager.notify.worker.ICWUploadEvent;

import com.galvilio.icbodyfatalgorithms.ICBodyFatAlgorithms;
import com.galvilio.icbodyfatalgorithms.BodyFatParam;
import com.galvilio.icbodyfatalgorithms.BodyFatResult;
import com.galvilio.icbodyfatalgorithms.ICBodyFatAlgorithmsPeopleType;
import com.galvilio.icbodyfatalgorithms.ICBodyFatAlgorithmsSex;
import com.galvilio.icbodyfatalgorithms.ICBodyFatAlgorithmsType;

import app.model.measure.BodyFatData;
import app.model.measure.DualWeightData;
import app.model.device.UserInfo;
import ble.util.BodyFatCalculator;
import ble.util.DeviceUtils;
import ble.util.PeriodicTimer;
import ble.util.SdkLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each worker follows the advertisements of one scale, and the fields below carry one measurement
 * from packet to packet, so what a branch of handlePacket does depends on what earlier packets
 * left in them.
 */
public class BroadcastWeightWorker extends cn.galvilio.icdevicemanager.manager.worker.base.BaseWorker {

    /**
     * Parses and decodes every incoming advertisement; onStart creates it for every device.
     */
    private ICBleProtocol broadcastProtocol;

    /**
     * Encodes the unit-change advertisement; onStart creates it only when the scan info reports
     * communication type 2, so use it only behind isAppBroadcast.
     */
    private ICBleProtocol appBroadcastProtocol;

    /**
     * True when the scale takes its unit from the app: unit packets then call syncUnit instead of
     * overwriting userInfo.weightUnit, and unit setting events are accepted.
     */
    private boolean isAppBroadcast;

    /**
     * Time of the last unit advertisement, in epoch seconds truncated to int; it is 0 until the
     * first send, so the first syncUnit check always finds the window expired.
     */
    private int lastUnitTime;
    /**
     * Set while a unit push is in flight, so repeated mismatching packets inside the window do not
     * send again; syncUnit clears it once more than 2 seconds have passed since lastUnitTime.
     */
    private boolean unitSwitching;

    /**
     * 上传定时器（等待阻抗数据）
     */
    private PeriodicTimer uploadTimer;

    /**
     * Record being built for the current measurement; null before the first weight and after each
     * immediate final upload. The kg weight is kept in its bmi field and pounds in leanMass, and
     * the branches below read them back under those names.
     */
    private BodyFatData currentData;

    /**
     * Left/right foot weight record. While it is null, foot-split packets are ignored; a fresh
     * instance is created after each final upload, so split values are posted only after the
     * weight record has gone out.
     */
    private DualWeightData pairResult;

    /**
     * Reference to the record that last took a weight, not a copy, so it stays usable for the foot
     * split after currentData is set to null. Cleared when a new measurement starts.
     */
    private BodyFatData pendingData;

    /**
     * Last temperature reported by the scale, copied into the score field of the records this
     * worker posts.
     */
    private double temperature;

    /**
     * Set once a completed record has been posted or the timer has fired; most weight and
     * impedance packets are then ignored until a new-measurement packet clears it.
     */
    private boolean uploadDone;

    /**
     * Set while a held weight waits for completion; a second held-weight packet then only
     * reschedules the upload, and a new-measurement packet flushes the record first.
     */
    private boolean hasPendingWeight;

    /**
     * Resets all measurement flags on every start, so a restarted worker does not carry a finished
     * state into the next session.
     */
    @Override
    public void onStart() {
        {
            uploadDone = false;
            hasPendingWeight = false;
            isAppBroadcast = false;
            unitSwitching = false;
            temperature = 0.0f;
            lastUnitTime = 0;
        }

        {
            // The broadcast decoder is needed for every scan result, so it is created before
            // scanning starts.
            broadcastProtocol =
                    ICBleProtocol.create(ICBleProtocol.ICBleProtocolVer.ICBleProtocolVerBroadcastScale);
        }

        // APP广播
        if (self.scanInfo.communicationType.getValue() == 2) {
            // Communication type value 2 switches on app-broadcast handling, which also needs the
            // encoder below for unit advertisements.
            isAppBroadcast = true;

            appBroadcastProtocol =
                    ICBleProtocol.create(ICBleProtocol.ICBleProtocolVer.ICBleProtocolVerAppBoradcast);
        }

        // Reported as connected right away; from here on data arrives only through onScanResult
        // once the default scan is running.
        postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeConnected, null);

        startScanDefault();
    }

    /**
     * Stops the upload timer before the base teardown, so its callback does not post a record
     * after the worker has been unregistered.
     */
    @Override
    public void unregister() {
        if (uploadTimer != null) {
            uploadTimer.stop();
            uploadTimer = null;
        }

        super.unregister();
    }

    /**
     * Splits pounds into whole stones of 14 lb and the remaining pounds, returned as a raw list
     * holding an Integer and then a Double that callers cast back. Example: 150.5 lb gives 150.5 /
     * 14 = 10.75, truncated to 10 st, and 150.5 - 140 = 10.5 lb. The int cast truncates toward
     * zero, so -3 lb gives 0 st and -3 lb.
     */
    private List splitStoneLb(double lb) {
        int st = (int) (lb / 14.0);
        double st_lb = lb - st * 14;

        ArrayList<Object> ret = new ArrayList<>();
        ret.add(st);
        ret.add(st_lb);
        return ret;
    }

    /**
     * 调度上传数据任务
     *
     */
    public boolean scheduleUpload() {
        // Returns false without touching the timer once the measurement is done. Otherwise any
        // earlier timer is cancelled first, so each call pushes the deadline out by another 5
        // seconds and replaces the snapshot; repeated held-weight packets postpone the upload this
        // way while impedance may still come. currentData must be non-null here.
        if (uploadDone) {
            return false;
        }

        cancelTimer();
        // The snapshot is taken now, so fields set on currentData after this call are not part of
        // the timed upload unless the method is called again.
        final BodyFatData tempData = currentData.clone();

        tempData.valid = true;
        tempData.score = temperature;
        // leftLeg receives BodyFatCalculator.calcBmi of the kg weight stored in bmi, with the
        // user's height, algorithm type value and people type ordinal.
        tempData.leftLeg = BodyFatCalculator.calcBmi((float)currentData.bmi, userInfo.height, userInfo.bfaType.getValue(), userInfo.peopleType.ordinal());

        // deviceTime is kept in whole seconds since the epoch.
        tempData.deviceTime = System.currentTimeMillis() / 1000;
        // After 5000 ms, unless an impedance, heart-rate or new-measurement packet cancels it
        // first, the snapshot is posted as the final record.
        uploadTimer =
                PeriodicTimer.create(
                        5000,
                        new PeriodicTimer.TimerCallback() {
                            @Override
                            public void onTick() {
                                // The callback stops and drops its own timer before posting, so a
                                // later cancelTimer finds nothing to stop.
                                if (uploadTimer != null) {
                                    uploadTimer.stop();
                                    uploadTimer = null;
                                }
                                // Marks the measurement complete so later weight packets are
                                // ignored, and the fresh pairResult lets following foot-split
                                // packets be posted against pendingData; unlike uploadNow,
                                // currentData is left in place here.
                                uploadDone = true;
                                postWorkerEvent(
                                        ICWUploadEvent.ICWUploadEventType
                                                .ICWUploadEventTypeUploadData,
                                        tempData);
                                pairResult = new DualWeightData();
                            }
                        });
        uploadTimer.start();

        return true;
    }

    /**
     * 立即上传数据
     *
     */
    public void uploadNow() {
        // Builds the same snapshot as scheduleUpload but posts it at once; the foot-split branches
        // call it while a held weight is still waiting. Does nothing once uploadDone is set.
        if (uploadDone) {
            return;
        }

        // Cancels any timed upload so the record does not go out a second time when the timer
        // would have fired.
        cancelTimer();
        final BodyFatData tempData = currentData.clone();

        tempData.valid = true;
        tempData.score = temperature;
        tempData.leftLeg = BodyFatCalculator.calcBmi((float)currentData.bmi, userInfo.height, userInfo.bfaType.getValue(), userInfo.peopleType.ordinal());

        tempData.deviceTime = System.currentTimeMillis() / 1000;

        uploadDone = true;
        postWorkerEvent(
                ICWUploadEvent.ICWUploadEventType
                        .ICWUploadEventTypeUploadData,
                tempData);
        // The fresh pairResult enables foot-split posting, and clearing currentData makes the next
        // measurement start a new record; pendingData still points at the posted object, so the
        // split can use its totals.
        pairResult = new DualWeightData();
        currentData = null;
    }

    // 取消定时器
    public void cancelTimer() {
        // Does nothing when no timer is set; every completing path calls it before posting so the
        // timed upload does not also fire.
        if (uploadTimer != null) {
            uploadTimer.stop();
            uploadTimer = null;
        }
    }

    /**
     * Dispatches on the parse status: error and verify-error packets are logged, imperfect packets
     * are dropped without a log, and only perfect packets are decoded. Decoded values come back
     * boxed in a map and the casts below unbox them, so a missing key throws NullPointerException
     * and a value of the other boxed type throws ClassCastException.
     */
    private void handlePacket(ICBleProtocolPacketData packetData, String tag) {
        if (packetData.status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusError) {

            SdkLogger.logWarn(tag(), "packet data error");
        } else if (packetData.status
                == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusPerfect) {
            // Decodes from offset 0; only the first decoded map is used, any others are only
            // logged.
            List<Map<String, Object>> datas = broadcastProtocol.decodeData(packetData.data, 0);
            if (datas.size() > 0) {

                Map<String, Object> dict = datas.get(0);
                // package_type must be present, since comparing this Integer with the int literals
                // below unboxes it.
                Integer packageType = (Integer) dict.get("package_type"); // 数据类型
                SdkLogger.logInfo(tag(), "decode data:%s", DeviceUtils.listToJson(datas));
                // 0xA9 packets carry a live weight and a temperature; a changed weight is posted
                // as a non-final record with valid false.
                if (packageType == 0xA9) {
                    Integer unitPtr = (Integer) dict.get("unit"); // 单位
                    ICConstant.ICWeightUnit unit = ICConstant.ICWeightUnit.valueOf(unitPtr);

                    // Unit rule used in every branch: in app-broadcast mode the user's unit is
                    // pushed to the scale when the two differ; otherwise the scale's unit replaces
                    // userInfo.weightUnit and, only when it changed, is posted as a map holding
                    // unit and type 1.
                    if (isAppBroadcast) {
                        this.syncUnit(unit);
                    } else {
                        if (unit != self.userInfo.weightUnit) {
                            self.userInfo.weightUnit = unit;
                            HashMap<String, Integer> unitDict = new HashMap<>();
                            unitDict.put("unit", unitPtr);
                            unitDict.put("type", 1);

                            postWorkerEvent(
                                    ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData,
                                    unitDict); // 发送体重单位
                        }
                    }

                    // The unit is handled before this check, so unit changes still reach the app
                    // after the measurement is done.
                    if (uploadDone) {
                        return;
                    }

                    // This local shadows the field of the same name; the field is updated from it
                    // below.
                    double temperature = (double) dict.get("temperature"); // 温度

                    double weight_kg = (double) dict.get("weight_kg"); // 体重，单位kg
                    double weight_lb = (double) dict.get("weight_lb"); // 体重，单位lb
                    Integer weight_st = (Integer) dict.get("weight_st"); // 体重，单位st 的整数部分
                    double weight_st_lb = (double) dict.get("weight_st_lb"); // 体重，单位st 的小数部分

                    Integer weight_g = (Integer) dict.get("weight_g");
                    Integer kg_scale_division =
                            (Integer) dict.get("kg_scale_division"); // 公斤制最小分度值
                    Integer lb_scale_division = (Integer) dict.get("lb_scale_division"); // 磅制小分度值
                    Integer precision = (Integer) dict.get("precision"); // 精度

                    // Created lazily with the user's algorithm type whenever no record is in
                    // progress.
                    if (currentData == null) {
                        currentData = new BodyFatData();
                        currentData.bfaType = userInfo.bfaType;
                    }

                    this.temperature = temperature;

                    // score carries the temperature on the records posted by this worker.
                    currentData.score = temperature;

                    // Only a weight change of more than 0.0001 kg is posted, so repeated identical
                    // advertisements do not flood events. Example: 70.00 then 70.00 posts once,
                    // 70.00 then 70.05 posts twice.
                    if (Math.abs(weight_kg - currentData.bmi) > 0.0001f) {
                        // Packet fields map onto record fields: weight_g to impedance, the kg
                        // division to maxHeight, the lb division to bodyType, and the single
                        // precision to minAge, minHeight and maxAge.
                        currentData.impedance = weight_g;
                        currentData.maxHeight = kg_scale_division;
                        currentData.bodyType = lb_scale_division;
                        currentData.minAge = precision;
                        currentData.minHeight = precision;
                        currentData.maxAge = precision;

                        // kg goes to bmi, lb to leanMass, whole stones to resolution and the
                        // leftover stone pounds to waist.
                        currentData.bmi = weight_kg;
                        currentData.leanMass = weight_lb;
                        currentData.resolution = weight_st;
                        currentData.waist = weight_st_lb;
                        currentData.valid = false;
                        currentData.deviceTime = System.currentTimeMillis() / 1000;

                        // Posted as a clone while currentData itself keeps being updated by later
                        // packets.
                        BodyFatData model = currentData.clone();
                        postWorkerEvent(
                                ICWUploadEvent.ICWUploadEventType
                                        .ICWUploadEventTypeUploadData, // 发送体脂数据
                                model);
                    }
                } else if (packageType == 0xAD) {
                    // 0xAD packets carry a state flag: 0 marks a live weighing, any other value a
                    // held weight. They report kg and lb precision separately and add the dianji
                    // and supportHr flags.
                    int is_finished = (Integer) dict.get("state"); // 测量状态
                    int unitPtr = (Integer) dict.get("unit"); // 单位
                    double weight_kg = (double) dict.get("weight_kg"); // 体重，单位kg
                    double weight_lb = (double) dict.get("weight_lb"); // 体重，单位lb
                    int weight_st = (Integer) dict.get("weight_st"); // 体重，单位st 的整数部分
                    double weight_st_lb = (double) dict.get("weight_st_lb"); // 体重，单位st 的小数部分

                    int weight_g = (Integer) dict.get("weight_g");
                    Integer kg_scale_division =
                            (Integer) dict.get("kg_scale_division"); // 公斤制最小分度值
                    Integer lb_scale_division = (Integer) dict.get("lb_scale_division"); // 磅制小分度值
                    ICConstant.ICWeightUnit unit = ICConstant.ICWeightUnit.valueOf(unitPtr);

                    int precision_kg = (Integer) dict.get("precision_kg"); // 公斤制精度
                    int precision_lb = (Integer) dict.get("precision_lb"); // 磅制精度
                    int isGroup = (Integer) dict.get("dianji"); // 电极：1 时为 8，否则为 4
                    int supportZkz = (Integer) dict.get("supportZx"); // 是否支持阻抗
                    int supportAbw = (Integer) dict.get("supportPh"); // 是否支持PH
                    int hasHeartRate = (Integer) dict.get("supportHr"); // 是否支持心率:1是

                    // State 0 starts a new weighing: a held weight that was never completed is
                    // first posted as final, with ready taken from supportHr and version 8 or 4
                    // from dianji, and then all measurement flags are cleared.
                    if (is_finished == 0) {
                        // 发现还有未上传的体重数据
                        if (hasPendingWeight) {
                            // Cancelled first so the timer cannot post the same record again after
                            // this flush.
                            cancelTimer();
                            if (!uploadDone) { // 发送上传数据的事件
                                currentData.ready = hasHeartRate == 1;
                                currentData.version = (isGroup == 1) ? 8 : 4;
                                currentData.valid = true;
                                currentData.score = temperature;
                                currentData.deviceTime = System.currentTimeMillis() / 1000;

                                BodyFatData model = currentData.clone();
                                postWorkerEvent(
                                        ICWUploadEvent.ICWUploadEventType
                                                .ICWUploadEventTypeUploadData,
                                        model);
                            }
                        }
                        // Reset after the flush so the new weighing starts with no held weight, no
                        // foot split and uploads allowed.
                        uploadDone = false;
                        hasPendingWeight = false;
                        pairResult = null;
                        pendingData = null;

                        // An existing currentData is kept, so the next weight is compared with the
                        // last one seen.
                        if (currentData == null) {
                            currentData = new BodyFatData();
                            currentData.bfaType = userInfo.bfaType;
                        }

                        if (isAppBroadcast) {
                            this.syncUnit(unit);
                        } else {
                            if (unit != self.userInfo.weightUnit) {
                                self.userInfo.weightUnit = unit;
                                HashMap<String, Integer> unitDict = new HashMap<>();
                                unitDict.put("unit", unitPtr);
                                unitDict.put("type", 1);
                                postWorkerEvent(
                                        ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData,
                                        unitDict); // 发送体重单位
                            }
                        }

                        // call is set only by a weight change; ready is updated either way but
                        // reaches receivers only with the next post.
                        boolean call = false;
                        // 发送体重数据
                        if (Math.abs(weight_kg - currentData.bmi) > 0.0001f) {
                            call = true;
                        }
                        currentData.ready = hasHeartRate == 1;
                        // Unlike the 0xA9 branch, kg and lb precision go to separate fields:
                        // precision_kg to minAge, precision_lb to minHeight and maxAge.
                        if (call) {
                            currentData.bodyType = lb_scale_division;
                            currentData.maxHeight = kg_scale_division;
                            currentData.version = (isGroup == 1) ? 8 : 4;
                            currentData.minAge = precision_kg;

                            currentData.minHeight = precision_lb;
                            currentData.maxAge = precision_lb;
                            currentData.impedance = weight_g;

                            currentData.bmi = weight_kg;
                            currentData.leanMass = weight_lb;
                            currentData.resolution = weight_st;
                            currentData.waist = weight_st_lb;
                            currentData.deviceTime = System.currentTimeMillis() / 1000;
                            // Live weights are posted with valid false to mark them as not final.
                            currentData.valid = false;
                            BodyFatData model = currentData.clone();
                            postWorkerEvent(
                                    ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData,
                                    model);

                        }

                    } else {
                        // Nonzero state: the scale reports a held weight.
                        if (isAppBroadcast) {
                            this.syncUnit(unit);
                        } else {
                            if (unit != self.userInfo.weightUnit) {
                                self.userInfo.weightUnit = unit;
                                HashMap<String, Integer> unitDict = new HashMap<>();
                                unitDict.put("unit", unitPtr);
                                unitDict.put("type", 1);
                                postWorkerEvent(
                                        ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData,
                                        unitDict); // 发送体重单位
                            }
                        }

                        // A second held packet only postpones the timed upload and refreshes its
                        // snapshot; the rest of this packet's weight values are not stored.
                        if (hasPendingWeight) {
                            // 当前有未回复的体重标记
                            // 将上一笔体重标记为上传
                            scheduleUpload();
                        } else {

                            if (currentData == null) {
                                currentData = new BodyFatData();
                                currentData.bfaType = userInfo.bfaType;
                            }
                            // This branch runs only when hasPendingWeight is false, so call is
                            // always true here and the first held weight is always recorded and
                            // posted.
                            boolean call = false;
                            if (hasPendingWeight == false) {
                                call = true;
                            }
                            // Set before posting so the next held packet takes the reschedule path
                            // above.
                            hasPendingWeight = true;
                            if (Math.abs(weight_kg - currentData.bmi) > 0.0001f) {
                                call = true;
                            }
                            if (call) {
                                currentData.maxHeight = kg_scale_division;
                                currentData.bodyType = lb_scale_division;
                                currentData.version = (isGroup == 1) ? 8 : 4;
                                currentData.minAge = precision_kg;

                                currentData.minHeight = precision_lb;
                                currentData.maxAge = precision_lb;

                                currentData.bmi = weight_kg;
                                currentData.impedance = weight_g;
                                currentData.leanMass = weight_lb;
                                currentData.resolution = weight_st;
                                currentData.waist = weight_st_lb;
                                // pendingData now points at this record for the foot-split
                                // packets.
                                pendingData = currentData;

                                // For a plain weight scale no impedance is awaited: the held
                                // weight is posted as final at once, the measurement is closed,
                                // and a fresh pairResult allows foot-split posts.
                                if (self.scanInfo.deviceType == ICConstant.ICDeviceType.ICDeviceTypeWeightScale) {
                                    currentData.valid = true;
                                    Integer sex = userInfo.sex.ordinal();
                                    Integer height = userInfo.height;
                                    Integer age = userInfo.age;

                                    float weight = (float) currentData.bmi;

                                    currentData.leftLeg = BodyFatCalculator.calcBmi((float)currentData.bmi, userInfo.height, userInfo.bfaType.getValue(), userInfo.peopleType.ordinal());
                                    postWorkerEvent(
                                            ICWUploadEvent.ICWUploadEventType
                                                    .ICWUploadEventTypeUploadData,
                                            currentData.clone());
                                    pairResult = new DualWeightData();
                                    uploadDone = true;
                                    // Clearing currentData makes the next weighing build a new
                                    // record.
                                    currentData = null;
                                    return;
                                }

                                // Other device types get an interim post and wait up to 5 seconds
                                // for impedance before the timer posts the record as final.
                                postWorkerEvent(
                                        ICWUploadEvent.ICWUploadEventType
                                                .ICWUploadEventTypeUploadData,
                                        currentData.clone());
                                scheduleUpload(); // 体重有变化时等待阻抗数据，5秒内未收到则上传当前数据
                            }
                        }
                    }
                } else if (packageType == 0xCB || packageType == 0xAB) {
                    // 0xCB and 0xAB carry an impedance value inside a nested data map; once the
                    // measurement is done they are ignored entirely, unit included.
                    if (uploadDone) {
                        return;
                    }

                    // The nested map must exist; a missing data entry throws when unit is read
                    // from it.
                    Map<String, Object> data = (Map<String, Object>) dict.get("data");
                    Integer unitPtr = (Integer) data.get("unit");
                    ICConstant.ICWeightUnit unit = ICConstant.ICWeightUnit.valueOf(unitPtr);
                    if (isAppBroadcast) {
                        this.syncUnit(unit);
                    } else {
                        if (unit != self.userInfo.weightUnit) {
                            self.userInfo.weightUnit = unit;

                            HashMap<String, Integer> unitDict = new HashMap<>();
                            unitDict.put("unit", unitPtr);
                            unitDict.put("type", 1);
                            postWorkerEvent(
                                    ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData,
                                    unitDict); // 发送体重单位
                        }
                    }

                    // adc holds the resistance value; 0 or below means none was measured, and then
                    // only the unit is handled while any scheduled upload keeps running.
                    double muscleRate = (double) data.get("adc"); // 电阻
                    if (muscleRate > 0) {
                        // Values above 1500 are scaled down by ten. Example: 5230 becomes 523.0,
                        // while 1500 itself is kept.
                        if (muscleRate > 1500.0) {
                            muscleRate = (double) (muscleRate / 10.0);
                        }
                        // Without a record in progress there is nothing to complete, so the value
                        // is dropped.
                        if (currentData != null) {
                            // The impedance completes the record, so the timed upload is cancelled
                            // and this post becomes the final one.
                            cancelTimer();
                            Integer sex = userInfo.sex.ordinal();
                            Integer height = userInfo.height;
                            Integer age = userInfo.age;

                            // weight is the kg value stored in bmi, narrowed to float for the
                            // calculator.
                            float weight = (float) currentData.bmi;

                            currentData.leftLeg = BodyFatCalculator.calcBmi((float)currentData.bmi, userInfo.height, userInfo.bfaType.getValue(), userInfo.peopleType.ordinal());
                            currentData.valid = true;

                            currentData.score = temperature;
                            currentData.deviceTime = System.currentTimeMillis() / 1000;
                            uploadDone = true;
                            currentData.muscleRate = muscleRate;

                            currentData.leftLeg =
                                    BodyFatCalculator.calcBmi((float)currentData.bmi, userInfo.height,
                                            userInfo.bfaType.getValue(), userInfo.peopleType.ordinal());

                            // Every BodyFatCalculator call here takes the same arguments: the
                            // scaled resistance, a second value fixed at 0.0, the sex ordinal,
                            // age, weight, height, algorithm type value and people type ordinal;
                            // each result goes into the record field named at its assignment.
                            currentData.rightLeg =
                                    BodyFatCalculator.calcBodyFatRate(
                                            muscleRate,
                                            0.0,
                                            sex,
                                            age,
                                            weight,
                                            height,
                                            userInfo.bfaType.getValue(),
                                            userInfo.peopleType.ordinal());



                            currentData.rightArm =
                                    BodyFatCalculator.calcBoneMass(
                                            muscleRate,
                                            0.0,
                                            sex,
                                            age,
                                            weight,
                                            height,
                                            userInfo.bfaType.getValue(),
                                            userInfo.peopleType.ordinal());


                            currentData.trunk =
                                    BodyFatCalculator.calcVisceralFat(
                                            muscleRate,
                                            0.0,
                                            sex,
                                            age,
                                            weight,
                                            height,
                                            userInfo.bfaType.getValue(),
                                            userInfo.peopleType.ordinal());


                            currentData.leftArm =
                                    BodyFatCalculator.calcMuscleMass(
                                            muscleRate,
                                            0.0,
                                            sex,
                                            age,
                                            weight,
                                            height,
                                            userInfo.bfaType.getValue(),
                                            userInfo.peopleType.ordinal());


                            currentData.segmentCount =
                                    BodyFatCalculator.calcBodyAge(
                                            muscleRate,
                                            0.0,
                                            sex,
                                            age,
                                            weight,
                                            height,
                                            userInfo.bfaType.getValue(),
                                            userInfo.peopleType.ordinal());


                            currentData.leftLegImp =
                                    BodyFatCalculator.calcWaterRate(
                                            muscleRate,
                                            0.0,
                                            sex,
                                            age,
                                            weight,
                                            height,
                                            userInfo.bfaType.getValue(),
                                            userInfo.peopleType.ordinal());


                            currentData.rightLegImp =
                            BodyFatCalculator.calcProteinRate(
                                            muscleRate,
                                            0.0,
                                            sex,
                                            age,
                                            weight,
                                            height,
                                            userInfo.bfaType.getValue(),
                                            userInfo.peopleType.ordinal());


                            // Only the body score result is truncated with intValue before
                            // storing, so 87.9 would become 87.
                            currentData.leftArmImp =
                                    BodyFatCalculator.calcBodyScore(
                                            muscleRate,
                                            0.0,
                                            sex,
                                            age,
                                            weight,
                                            height,
                                            userInfo.bfaType.getValue(),
                                            userInfo.peopleType.ordinal()).intValue();


                            currentData.rightArmImp =
                                            BodyFatCalculator.calcBmr(
                                                    muscleRate,
                                                    0.0,
                                                    sex,
                                                    age,
                                                    weight,
                                                    height,
                                                    userInfo.bfaType.getValue(),
                                                    userInfo.peopleType.ordinal());



                            currentData.trunkImp =
                                            BodyFatCalculator.calcFatFreeMass(
                                                    muscleRate,
                                                    0.0,
                                                    sex,
                                                    age,
                                                    weight,
                                                    height,
                                                    userInfo.bfaType.getValue(),
                                                    userInfo.peopleType.ordinal());


                            // Posted as final; clearing currentData and creating a fresh
                            // pairResult lets the following foot-split packets report against
                            // pendingData.
                            BodyFatData model = currentData.clone();
                            postWorkerEvent(
                                    ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData,
                                    model);

                            currentData = null;
                            pairResult = new DualWeightData();

                        }
                    }
                } else if (packageType == 0xA6) {
                    // 0xA6 carries a resistance and an algorithm type and is evaluated through
                    // ICBodyFatAlgorithms instead of BodyFatCalculator; it is ignored once the
                    // measurement is done.
                    if (uploadDone) {
                        return;
                    }

                    Map<String, Object> data = dict;
                    Integer unitPtr = (Integer) data.get("unit"); // 单位
                    ICConstant.ICWeightUnit unit = ICConstant.ICWeightUnit.valueOf(unitPtr);

                    if (isAppBroadcast) {
                        this.syncUnit(unit);
                    } else {
                        if (unit != self.userInfo.weightUnit) {
                            self.userInfo.weightUnit = unit;

                            HashMap<String, Integer> unitDict = new HashMap<>();
                            unitDict.put("unit", unitPtr);
                            unitDict.put("type", 1);
                            postWorkerEvent(
                                    ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData,
                                    unitDict); // 发送体重单位
                        }
                    }

                    // Cast through Double, so adc must decode as a Double in this packet.
                    double muscleRate = (Double) data.get("adc"); // 电阻

                    Integer bfaType = (Integer) data.get("bfaType"); // 体脂算法类型 Int
                    ICConstant.ICBFAType bfType = self.userInfo.bfaType;
                    // bfaType 0 keeps the user's algorithm type; any other value is mapped through
                    // DeviceUtils.bfaTypeOf and used for this record only, userInfo is not
                    // changed.
                    if (bfaType != 0) {
                        ICConstant.ICBFAType newBfaType = DeviceUtils.bfaTypeOf(bfaType);
                        bfType = newBfaType;
                    }
                    // Requires a record in progress, as the other impedance packets do.
                    if (currentData != null) {
                        cancelTimer();
                        Integer sex = userInfo.sex.ordinal();
                        Integer height = userInfo.height;
                        Integer age = userInfo.age;

                        float weight = (float) currentData.bmi;

                        currentData.muscleRate = muscleRate;
                        // Same scaling rule as the other impedance packets, applied to the stored
                        // value.
                        if (currentData.muscleRate > 1500.0){
                            currentData.muscleRate = currentData.muscleRate / 10.0;
                        }

                        // This calcBmi value is replaced by result.leftLeg below.
                        currentData.leftLeg =
                                BodyFatCalculator.calcBmi((float)weight, height,
                                        bfType.getValue(), userInfo.peopleType.ordinal());
                        currentData.valid = true;
                        currentData.score = temperature;
                        currentData.deviceTime = System.currentTimeMillis() / 1000;

                        uploadDone = true;

                        // The record keeps the algorithm type actually used, which also selects
                        // param.type.
                        currentData.bfaType = bfType;

                        BodyFatParam param = new BodyFatParam();
                        param.weight = weight;
                        param.height = self.userInfo.height;
                        // Any sex other than male is passed to the library as Female.
                        param.sex =
                                self.userInfo.sex == ICConstant.ICSexType.ICSexTypeMale
                                        ? ICBodyFatAlgorithmsSex.Male
                                        : ICBodyFatAlgorithmsSex.Female;
                        param.age = self.userInfo.age;

                        // imp1 is the scaled resistance; imp2 to imp5 take whatever boneMass,
                        // proteinRate, bmr and visceralFat hold on the record at this point.
                        param.imp1 = currentData.muscleRate;
                        param.imp2 = currentData.boneMass;
                        param.imp3 = currentData.proteinRate;
                        param.imp4 = currentData.bmr;
                        param.imp5 = currentData.visceralFat;
                        // Both types are converted through the enum value and ordinal, so their
                        // numbering is what the library receives.
                        param.type = ICBodyFatAlgorithmsType.valueOf(currentData.bfaType.getValue());
                        param.peopleType = ICBodyFatAlgorithmsPeopleType.valueOf(self.userInfo.peopleType.ordinal());

                        // The library result fills the same record fields that the
                        // BodyFatCalculator paths fill, plus weightKg from bodyWeight.
                        BodyFatResult result = ICBodyFatAlgorithms.calculate(param);
                        currentData.leftLeg = result.leftLeg;
                        currentData.rightLeg = result.rightLeg;
                        currentData.rightArm = result.rightArm;
                        currentData.trunk = result.trunk;
                        currentData.leftArm = result.leftArm;
                        currentData.segmentCount = result.segmentCount;
                        currentData.leftLegImp = result.leftLegImp;
                        currentData.rightLegImp = result.rightLegImp;
                        currentData.leftArmImp = result.leftArmImp;
                        currentData.rightArmImp = result.rightArmImp;
                        currentData.trunkImp = result.trunkImp;
                        currentData.weightKg = result.bodyWeight;

                        // Posted as final, then the record is cleared and pairResult renewed as in
                        // the other impedance branches.
                        BodyFatData model = currentData.clone();
                        postWorkerEvent(
                                ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData,
                                model);

                        currentData = null;
                        pairResult = new DualWeightData();
                    }
                } else if (packageType == 0xA0) {
                    // 0xA0 is a live foot-split packet. A held weight still waiting for its timer
                    // is posted first through uploadNow, which also creates the pairResult the
                    // block below needs.
                    if (pendingData != null
                            && !uploadDone
                            && hasPendingWeight) { // 强制上传,当后续的收不到阻抗时
                        uploadNow();
                    }

                    // Needs both a pairResult, which is created only by a final upload, and the
                    // totals held in pendingData.
                    if (pairResult != null && pendingData != null) {
                        double weight_kg_l = (Double) dict.get("weight_kg_l"); // 公斤制左脚体重
                        double weight_lb_l = (Double) dict.get("weight_lb_l"); // 磅制左脚体重
                        int weight_st_l = (Integer) dict.get("weight_st_l"); // 斯东制左脚体重
                        double weight_st_lb_l = (Double) dict.get("weight_st_lb_l"); // 斯东/磅制左脚体重

                        double weight_kg_r = (Double) dict.get("weight_kg_r"); // 公斤制右脚体重
                        double weight_lb_r = (Double) dict.get("weight_lb_r"); // 磅制右脚体重
                        int weight_st_r = (Integer) dict.get("weight_st_r"); // 斯东制右脚体重
                        double weight_st_lb_r = (Double) dict.get("weight_st_lb_r"); // 斯东/磅制右脚体重

                        int precision = (Integer) dict.get("precision"); // 精度
                        int weight_percent_l = (Integer) dict.get("weight_percent_l"); // 左脚体重百分比
                        int weight_percent_r = (Integer) dict.get("weight_percent_r"); // 右脚体重百分比
                        Integer weight_g_l = (Integer) dict.get("weight_g_l");
                        Integer weight_g_r = (Integer) dict.get("weight_g_r");
                        dict.get("kg_scale_division"); // 公斤制最小分度值
                        dict.get("lb_scale_division"); // 磅制小分度值

                        // A left kg that moved by less than 0.001 since the last split posted into
                        // pairResult is skipped.
                        if (Math.abs(weight_kg_l - pairResult.leftWeightKg) < 0.001) { // 如果没有变化
                            return;
                        }

                        // The right foot is derived as total minus left, replacing the packet's
                        // own right kg. Example: a total of 70.0 kg and a left of 33.2 kg give a
                        // right of 36.8 kg.
                        double d = pendingData.bmi;
                        weight_kg_r = d - weight_kg_l;

                        // valid false marks a live split; the 0xA4 packet posts the settled one.
                        pairResult.valid = false;
                        pairResult.leftWeightG = weight_g_l;
                        pairResult.rightWeightG = weight_g_r;
                        pairResult.deviceType = 0;
                        pairResult.bodyType = pendingData.bodyType;
                        pairResult.timestamp = System.currentTimeMillis() / 1000;

                        pairResult.leftPercent = weight_percent_l;
                        pairResult.rightPercent = weight_percent_r;

                        pairResult.leftWeightKg = weight_kg_l;
                        pairResult.rightWeightKg = weight_kg_r;

                        // Pounds follow the same pattern: the left is converted from kg with
                        // pendingData.maxAge as precision and the right is total pounds from
                        // leanMass minus the left, so the packet's lb and st values are replaced.
                        // Example: 154.4 lb total and 73.2 lb left give 81.2 lb right.
                        weight_lb_l = DeviceUtils.kgToLb((double) weight_kg_l, pendingData.maxAge);
                        weight_lb_r = pendingData.leanMass - weight_lb_l;

                        // Stones are split from the derived pounds; splitStoneLb holds the
                        // arithmetic.
                        List data_r = splitStoneLb(weight_lb_r);
                        weight_st_lb_r = (double) data_r.get(1);
                        weight_st_r = (int) data_r.get(0);

                        List data_l = splitStoneLb(weight_lb_l);
                        weight_st_lb_l = (double) data_l.get(1);
                        weight_st_l = (int) data_l.get(0);

                        pairResult.leftWeightLb = weight_lb_l;
                        pairResult.rightWeightLb = weight_lb_r;

                        pairResult.leftWeightSt = weight_st_l;
                        pairResult.rightWeightSt = weight_st_r;

                        pairResult.leftWeightStLb = weight_st_lb_l;
                        pairResult.rightWeightStLb = weight_st_lb_r;

                        // kg precision comes from maxAge and lb precision from minHeight of the
                        // weight record.
                        pairResult.precision = precision;
                        pairResult.kgPrecision = pendingData.maxAge;
                        pairResult.lbPrecision = pendingData.minHeight;

                        // pairResult stays set, so further live packets keep updating the same
                        // object.
                        final DualWeightData tempData = pairResult.clone();
                        postWorkerEvent(
                                ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData,
                                tempData);
                    }
                } else if (packageType == 0xA4) {
                    // 0xA4 is the settled foot split: same flush and derivation as 0xA0, but
                    // without the unchanged-left check and posted with valid true.
                    if (pendingData != null
                            && !uploadDone
                            && hasPendingWeight) { // 强制上传,当后续的收不到阻抗时
                        uploadNow();
                    }

                    if (pairResult != null && pendingData != null) {
                        double weight_kg_l = (Double) dict.get("weight_kg_l"); // 公斤制左脚体重
                        double weight_lb_l = (Double) dict.get("weight_lb_l"); // 磅制左脚体重
                        int weight_st_l = (Integer) dict.get("weight_st_l"); // 斯东制左脚体重
                        double weight_st_lb_l = (Double) dict.get("weight_st_lb_l"); // 斯东/磅制左脚体重

                        double weight_kg_r = (Double) dict.get("weight_kg_r"); // 公斤制右脚体重
                        double weight_lb_r = (Double) dict.get("weight_lb_r"); // 磅制右脚体重
                        int weight_st_r = (Integer) dict.get("weight_st_r"); // 斯东制右脚体重
                        double weight_st_lb_r = (Double) dict.get("weight_st_lb_r"); // 斯东/磅制右脚体重

                        int precision = (Integer) dict.get("precision"); // 精度
                        int weight_percent_l = (Integer) dict.get("weight_percent_l"); // 左脚体重百分比
                        int weight_percent_r = (Integer) dict.get("weight_percent_r"); // 右脚体重百分比
                        Integer weight_g_l = (Integer) dict.get("weight_g_l");
                        Integer weight_g_r = (Integer) dict.get("weight_g_r");
                        dict.get("kg_scale_division"); // 公斤制最小分度值
                        dict.get("lb_scale_division"); // 磅制小分度值

                        double d = pendingData.bmi;
                        weight_kg_r = d - weight_kg_l;

                        pairResult.valid = true;
                        pairResult.leftWeightG = weight_g_l;
                        pairResult.rightWeightG = weight_g_r;
                        pairResult.deviceType = 0;
                        pairResult.bodyType = pendingData.bodyType;
                        pairResult.timestamp = System.currentTimeMillis() / 1000;

                        pairResult.leftPercent = weight_percent_l;
                        pairResult.rightPercent = weight_percent_r;

                        pairResult.leftWeightKg = weight_kg_l;
                        pairResult.rightWeightKg = weight_kg_r;

                        weight_lb_l = DeviceUtils.kgToLb((double) weight_kg_l, pendingData.maxAge);
                        weight_lb_r = pendingData.leanMass - weight_lb_l;

                        List data_r = splitStoneLb(weight_lb_r);
                        weight_st_lb_r = (double) data_r.get(1);
                        weight_st_r = (int) data_r.get(0);

                        List data_l = splitStoneLb(weight_lb_l);
                        weight_st_lb_l = (double) data_l.get(1);
                        weight_st_l = (int) data_l.get(0);

                        pairResult.leftWeightLb = weight_lb_l;
                        pairResult.rightWeightLb = weight_lb_r;

                        pairResult.leftWeightSt = weight_st_l;
                        pairResult.rightWeightSt = weight_st_r;

                        pairResult.leftWeightStLb = weight_st_lb_l;
                        pairResult.rightWeightStLb = weight_st_lb_r;

                        pairResult.precision = precision;
                        pairResult.kgPrecision = pendingData.maxAge;
                        pairResult.lbPrecision = pendingData.minHeight;

                        final DualWeightData tempData = pairResult.clone();
                        postWorkerEvent(
                                ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData,
                                tempData);
                        // Clearing pairResult stops further split posts until the next final
                        // weight upload creates a new one.
                        pairResult = null;
                    }
                } else if (packageType == 0xAF) {
                    // 0xAF carries resistance and heart rate together; unlike the other impedance
                    // packets it tests currentData rather than uploadDone.
                    int unitPtr = (Integer) dict.get("unit"); // 单位
                    double rssi = (double) dict.get("adc"); // 电阻
                    int rate = (Integer) dict.get("hr"); // 心率
                    ICConstant.ICWeightUnit unit = ICConstant.ICWeightUnit.valueOf(unitPtr);

                    if (isAppBroadcast) {
                        this.syncUnit(unit);
                    } else {
                        if (unit != self.userInfo.weightUnit) {
                            self.userInfo.weightUnit = unit;
                            HashMap<String, Integer> unitDict = new HashMap<>();
                            unitDict.put("unit", unitPtr);
                            unitDict.put("type", 1);
                            postWorkerEvent(
                                    ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData,
                                    unitDict); // 发送体重单位
                        }
                    }

                    // Heart rate, BMI and the final flags are set before the resistance test, so
                    // the record is posted as final whether or not a resistance was measured.
                    if (currentData != null) {
                        Integer sex = userInfo.sex.ordinal();
                        Integer height = userInfo.height;
                        Integer age = userInfo.age;
                        float weight = (float) currentData.bmi;
                        currentData.heartRate = rate;
                        currentData.leftLeg = BodyFatCalculator.calcBmi((float)weight, height, userInfo.bfaType.getValue(), userInfo.peopleType.ordinal());
                        currentData.valid = true;
                        currentData.score = temperature;
                        currentData.deviceTime = System.currentTimeMillis() / 1000;
                        uploadDone = true;

                        // Same above-1500 scaling as the other impedance packets; the scaled value
                        // is stored even when it is not positive.
                        if (rssi > 1500.0) {
                            rssi = (double) (rssi / 10.0);
                        }

                        currentData.muscleRate = rssi;
                        // A positive resistance gets the full BodyFatCalculator set, with the same
                        // arguments as the 0xCB/0xAB branch.
                        if (rssi > 0) {
                            cancelTimer();
                            currentData.rightLeg =
                                    BodyFatCalculator.calcBodyFatRate(
                                            rssi,
                                            0.0,
                                            sex,
                                            age,
                                            weight,
                                            height,
                                            userInfo.bfaType.getValue(),
                                            userInfo.peopleType.ordinal());
                            currentData.rightArm =
                                            BodyFatCalculator.calcBoneMass(
                                                    rssi,
                                                    0.0,
                                                    sex,
                                                    age,
                                                    weight,
                                                    height,
                                                    userInfo.bfaType.getValue(),
                                                    userInfo.peopleType.ordinal());

                            currentData.trunk =
                                    BodyFatCalculator.calcVisceralFat(
                                            rssi,
                                            0.0,
                                            sex,
                                            age,
                                            weight,
                                            height,
                                            userInfo.bfaType.getValue(),
                                            userInfo.peopleType.ordinal());

                            currentData.leftArm =
                                    BodyFatCalculator.calcMuscleMass(
                                            rssi,
                                            0.0,
                                            sex,
                                            age,
                                            weight,
                                            height,
                                            userInfo.bfaType.getValue(),
                                            userInfo.peopleType.ordinal());

                            currentData.segmentCount =
                                    BodyFatCalculator.calcBodyAge(
                                            rssi,
                                            0.0,
                                            sex,
                                            age,
                                            weight,
                                            height,
                                            userInfo.bfaType.getValue(),
                                            userInfo.peopleType.ordinal());

                            currentData.leftLegImp =
                                    BodyFatCalculator.calcWaterRate(
                                            rssi,
                                            0.0,
                                            sex,
                                            age,
                                            weight,
                                            height,
                                            userInfo.bfaType.getValue(),
                                            userInfo.peopleType.ordinal());
                            currentData.rightLegImp =
                            BodyFatCalculator.calcProteinRate(
                                            rssi,
                                            0.0,
                                            sex,
                                            age,
                                            weight,
                                            height,
                                            userInfo.bfaType.getValue(),
                                            userInfo.peopleType.ordinal());

                            currentData.leftArmImp =
                                    BodyFatCalculator.calcBodyScore(
                                            rssi,
                                            0.0,
                                            sex,
                                            age,
                                            weight,
                                            height,
                                            userInfo.bfaType.getValue(),
                                        userInfo.peopleType.ordinal()).intValue();
                            currentData.rightArmImp =
                                            BodyFatCalculator.calcBmr(
                                                    rssi,
                                                    0.0,
                                                    sex,
                                                    age,
                                                    weight,
                                                    height,
                                                    userInfo.bfaType.getValue(),
                                                    userInfo.peopleType.ordinal());
                            currentData.trunkImp =
                                            BodyFatCalculator.calcFatFreeMass(
                                                    rssi,
                                                    0.0,
                                                    sex,
                                                    age,
                                                    weight,
                                                    height,
                                                    userInfo.bfaType.getValue(),
                                                    userInfo.peopleType.ordinal());

                            BodyFatData model = currentData.clone();
                            postWorkerEvent(
                                    ICWUploadEvent.ICWUploadEventType
                                            .ICWUploadEventTypeUploadData,
                                    model);

                            currentData = null;
                            pairResult = new DualWeightData();
                        } else {
                            // Zero or negative resistance: the record goes out with heart rate and
                            // BMI but no body-composition values.
                            cancelTimer();
                            BodyFatData model = currentData.clone();
                            postWorkerEvent(
                                    ICWUploadEvent.ICWUploadEventType
                                            .ICWUploadEventTypeUploadData,
                                    model);

                            currentData = null;
                            pairResult = new DualWeightData();
                        }
                    }
                } else if (packageType == 0xCA || packageType == 0xAA) {
                    // 0xCA and 0xAA are held-weight packets, 0xCA optionally carrying a
                    // temperature.
                    Integer unitPtr = (Integer) dict.get("unit"); // 单位
                    ICConstant.ICWeightUnit unit = ICConstant.ICWeightUnit.valueOf(unitPtr);

                    if (isAppBroadcast) {
                        this.syncUnit(unit);
                    } else {
                        if (unit != self.userInfo.weightUnit) {
                            self.userInfo.weightUnit = unit;
                            HashMap<String, Integer> unitDict = new HashMap<>();
                            unitDict.put("unit", unitPtr);
                            unitDict.put("type", 1);
                            postWorkerEvent(
                                    ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData,
                                    unitDict); // 发送体重单位
                        }
                    }

                    // A record is already held, so only the upload deadline and snapshot are
                    // refreshed and the rest of the packet is not read.
                    if (hasPendingWeight) {
                        // 已有待上传的体重，重新调度上传
                        scheduleUpload();
                        return;
                    }

                    if (currentData == null) {
                        currentData = new BodyFatData();
                        currentData.bfaType = userInfo.bfaType;
                    }

                    double weight_kg = (double) dict.get("weight_kg"); // 体重，单位kg
                    double weight_lb = (double) dict.get("weight_lb"); // 体重，单位lb
                    Integer weight_st = (Integer) dict.get("weight_st"); // 体重，单位st 的整数部分
                    double weight_st_lb = (double) dict.get("weight_st_lb"); // 体重，单位st 的小数部分

                    Integer weight_g = (Integer) dict.get("weight_g");
                    Integer kg_scale_division =
                            (Integer) dict.get("kg_scale_division"); // 公斤制最小分度值
                    Integer lb_scale_division = (Integer) dict.get("lb_scale_division"); // 磅制小分度值
                    Integer precision = (Integer) dict.get("precision"); // 精度
                    Integer has_temperature = (Integer) dict.get("has_temperature"); // 是否带温度

                    // Because the pending case returned above, call always starts true here, so
                    // the first held weight is always posted and scheduled.
                    boolean call = !hasPendingWeight;
                    hasPendingWeight = true;
                    // For 0xCA a temperature change above 0.001 also counts as a change; the
                    // temperature is read only when has_temperature is 1.
                    if (packageType == 0xCA) {
                        if (Math.abs(weight_kg - currentData.bmi) > 0.0001f) {
                            call = true;
                        }
                        if (has_temperature == 1) {
                            double temperature = (double) dict.get("temperature"); // 温度
                            if (Math.abs(temperature - currentData.score) > 0.001f) {
                                call = true;
                                this.temperature = temperature;
                                currentData.score = this.temperature;
                            }
                        }
                    } else if (Math.abs(weight_kg - currentData.bmi) > 0.0001f) {
                        call = true;
                    }
                    if (call) {
                        // Same field mapping as the 0xA9 branch, with one precision value copied
                        // into all three precision fields.
                        currentData.impedance = weight_g;
                        currentData.maxHeight = kg_scale_division;
                        currentData.bodyType = lb_scale_division;
                        currentData.minAge = precision;
                        currentData.minHeight = precision;
                        currentData.maxAge = precision;

                        currentData.bmi = weight_kg;
                        currentData.leanMass = weight_lb;
                        currentData.resolution = weight_st;
                        currentData.waist = weight_st_lb;
                        // pendingData now points at this record for the foot-split packets.
                        pendingData = currentData;

                        postWorkerEvent(
                                ICWUploadEvent.ICWUploadEventType
                                        .ICWUploadEventTypeUploadData,
                                currentData.clone());
                        // The interim post carries the record as it stands; the timer then posts
                        // it as final after 5 seconds unless impedance or heart rate completes it
                        // first.
                        scheduleUpload();
                    }
                } else if (packageType == 0xCE || packageType == 0xAE) {
                    // 新一轮测量开始，先上传未完成的数据
                    if (hasPendingWeight) {
                        // A held weight not yet uploaded is posted as final before the new
                        // measurement replaces it.
                        cancelTimer();
                        if (!uploadDone) {
                            currentData.valid = true;
                            currentData.score = temperature;
                            currentData.deviceTime = System.currentTimeMillis() / 1000;

                            BodyFatData model = currentData.clone();
                            postWorkerEvent(
                                    ICWUploadEvent.ICWUploadEventType
                                            .ICWUploadEventTypeUploadData,
                                    model);
                        }
                    }
                    // Flags are reset whether or not a flush happened, which opens the worker for
                    // uploads again.
                    uploadDone = false;
                    hasPendingWeight = false;

                    // The previous record is reused when still present, so the first weight of the
                    // new round is compared against the last one.
                    if (currentData == null) {
                        currentData = new BodyFatData();
                        currentData.bfaType = userInfo.bfaType;
                    }
                    pairResult = null;
                    pendingData = null;

                    double weight_kg = (double) dict.get("weight_kg"); // 体重，单位kg
                    double weight_lb = (double) dict.get("weight_lb"); // 体重，单位lb
                    Integer weight_st = (Integer) dict.get("weight_st"); // 体重，单位st 的整数部分
                    double weight_st_lb = (double) dict.get("weight_st_lb"); // 体重，单位st 的小数部分

                    Integer weight_g = (Integer) dict.get("weight_g");
                    Integer kg_scale_division =
                            (Integer) dict.get("kg_scale_division"); // 公斤制最小分度值
                    Integer lb_scale_division = (Integer) dict.get("lb_scale_division"); // 磅制小分度值
                    Integer precision = (Integer) dict.get("precision"); // 精度
                    Integer has_temperature = (Integer) dict.get("has_temperature"); // 是否带温度

                    // Unlike the held-weight branch, call starts false, so a new-measurement
                    // packet repeating the last weight and temperature posts nothing.
                    boolean call = false;
                    Integer unitPtr = (Integer) dict.get("unit"); // 单位
                    ICConstant.ICWeightUnit unit = ICConstant.ICWeightUnit.valueOf(unitPtr);

                    if (isAppBroadcast) {
                        this.syncUnit(unit);
                    } else {
                        if (unit != self.userInfo.weightUnit) {
                            self.userInfo.weightUnit = unit;
                            HashMap<String, Integer> unitDict = new HashMap<>();
                            unitDict.put("unit", unitPtr);
                            unitDict.put("type", 1);
                            postWorkerEvent(
                                    ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData,
                                    unitDict); // 发送体重单位
                        }
                    }

                    if (packageType == 0xCE) {
                        if (Math.abs(weight_kg - currentData.bmi) > 0.0001f) {
                            call = true;
                        }
                        if (has_temperature == 1) {
                            double temperature = (double) dict.get("temperature"); // 温度
                            if (Math.abs(temperature - currentData.score) > 0.001f) {
                                call = true;
                                this.temperature = temperature;
                                currentData.score = this.temperature;
                            }
                        }
                    } else if (Math.abs(weight_kg - currentData.bmi) > 0.0001f) {
                        call = true;
                    }
                    if (call) {
                        currentData.impedance = weight_g;
                        currentData.maxHeight = kg_scale_division;
                        currentData.bodyType = lb_scale_division;
                        currentData.minAge = precision;
                        currentData.minHeight = precision;
                        currentData.maxAge = precision;

                        currentData.bmi = weight_kg;
                        currentData.leanMass = weight_lb;
                        currentData.resolution = weight_st;
                        currentData.waist = weight_st_lb;
                        currentData.deviceTime = System.currentTimeMillis() / 1000;
                        currentData.valid = false;

                        BodyFatData model = currentData.clone();
                        postWorkerEvent(
                                ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData,
                                model);
                    }
                }

            } else {
                // Decoding produced no maps; the raw bytes are logged in hex.
                SdkLogger.logWarn(
                        tag(),
                        "decode failed:%s",
                        DeviceUtils.bytesToHex(packetData.data));
            }
        } else if (packetData.status
                == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusImperfect) {

        } else if (packetData.status
                == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusVerifyError) {
            // Packets failing verification are logged and otherwise dropped.
            SdkLogger.logWarn(tag(), "verify data error");
        }
    }

    /**
     * Sets the disconnecting flag first, then stops scanning and completes the worker, in that
     * order.
     */
    @Override
    public void forceDisconnect() {
        disconnecting = true;

        stopScan();
        completeWorker();
    }

    /**
     * Any Bluetooth state change, whatever the new state, ends the worker.
     */
    @Override
    public void onBleStateChanged(ICConstant.ICBleState state) {
        completeWorker();
    }

    /**
     * Advertisements without manufacturer data are ignored; the rest are parsed with the broadcast
     * protocol and handled under the tag "A".
     */
    @Override
    public void onScanResult(BleDeviceModel model) {
        if (model.manufacturerData != null) {
            ICBleProtocolPacketData packet = broadcastProtocol.parsePacket(model.manufacturerData);

            handlePacket(packet, "A");
        }
    }

    /**
     * The base class is updated first; a changed unit is then passed to sendUnitToDevice, which
     * acts only in app-broadcast mode.
     */
    @Override
    public void onUserInfoUpdated(UserInfo userInfo, UserInfo oldUserInfo) {
        super.onUserInfoUpdated(userInfo, oldUserInfo);
        ICConstant.ICWeightUnit weightUnit = userInfo.weightUnit;
        if (weightUnit != oldUserInfo.weightUnit) {
            this.sendUnitToDevice(weightUnit);
        }
    }

    /**
     * Only the set-scale-unit event is handled, and only in app-broadcast mode on API level 21 or
     * later; everything else answers FunctionIsNotSupport. A unit equal to the current one
     * succeeds without advertising, and a different one is stored in userInfo, advertised and then
     * reported as success.
     */
    @Override
    public void onSettingEvent(
            Integer eventId, ICSettingPublishEvent.ICSettingPublishCode type, Object model) {
        if (this.isAppBroadcast) {
            if (type == ICSettingPublishEvent.ICSettingPublishCode.ICSettingPublishCodeSetScaleUnit) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ICConstant.ICWeightUnit unitPtr = (ICConstant.ICWeightUnit) model;
                    if (self.userInfo.weightUnit == unitPtr) {
                        this.postSettingCallback(
                                eventId, ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeSuccess);
                    } else {
                        self.userInfo.weightUnit = unitPtr;
                        this.sendUnitToDevice(unitPtr);
                        this.postSettingCallback(
                                eventId, ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeSuccess);
                    }
                    return;
                }
            }
        }
        self.postSettingCallback(
                eventId, ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeFunctionIsNotSupport);
    }

    // MARK: 私有方法
    private void syncUnit(ICConstant.ICWeightUnit unit) {
        // Pushes the user's unit back when the scale reports another one, at most once per window.
        // The window ends when more than 2 whole seconds separate now from lastUnitTime: after a
        // send at second 100, packets at 101 and 102 are not answered, while one at 103 clears
        // unitSwitching and may send again.
        if (this.isAppBroadcast) {
            int curTime = (int) (System.currentTimeMillis() / 1000);
            if (curTime - lastUnitTime > 2) {
                unitSwitching = false;
            }

            // In this mode the reported unit is only compared, not stored; the user's unit is what
            // gets sent.
            ICConstant.ICWeightUnit weightUnit = self.userInfo.weightUnit;
            if (weightUnit != unit) {
                if (!unitSwitching) {
                    unitSwitching = true;
                    this.sendUnitToDevice(weightUnit);
                }
            }
        }
    }

    private void sendUnitToDevice(ICConstant.ICWeightUnit unit) {
        // Does nothing outside app-broadcast mode.
        if (this.isAppBroadcast) {
            // Recording the send time opens syncUnit's window before the advertisement goes out.
            lastUnitTime = (int) (System.currentTimeMillis() / 1000);
            SdkLogger.logInfo(tag(), "update weight unit:%s", unit);
            HashMap<String, Object> dict = new HashMap<>();
            // The MAC is sent with its colons removed, along with type 1 and the unit's numeric
            // value.
            dict.put("mac", scanInfo.macAddr.replace(":", ""));
            dict.put("type", 1);
            dict.put("unit", unit.getValue());
            // Only the first encoded packet is advertised; an empty list from encodeData would
            // throw IndexOutOfBoundsException at get(0).
            List<byte[]> datas = appBroadcastProtocol.encodeData(dict, 1);
            SdkLogger.logInfo(tag(), "update weight unit:" + unit);
            this.postAdvertising(datas.get(0));
        }
    }
}
