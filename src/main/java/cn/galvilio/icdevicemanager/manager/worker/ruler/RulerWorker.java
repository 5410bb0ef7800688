/*
 * Drives a BLE measuring ruler from connection to readings. onStart creates the ruler protocol and
 * connects. The connect, service and characteristic callbacks then enable notifications on FEB2
 * and write the user's unit and the shoulder body part to FEB1. Each incoming FEB0 packet is
 * parsed and, when complete, decoded into the shared rulerData. That reading is uploaded as a
 * clone only when its stabilized flag, rounded height or body part differs from the previous one,
 * while a disconnect or any BLE state change completes the worker.
 */
package cn.galvilio.icdevicemanager.manager.worker.ruler;

import app.model.measure.RulerData;
import app.model.device.UserInfo;
import ble.util.DeviceUtils;
import ble.util.PeriodicTimer;
import ble.util.SdkLogger;

import cn.galvilio.icbleprotocol.ICBleProtocol;
import cn.galvilio.icbleprotocol.ICBleProtocolPacketData;
import cn.galvilio.icdevicemanager.manager.worker.base.BaseWorker;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICBleState;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICDeviceConnectState;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICRulerBodyPartsType;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICRulerMeasureMode;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICRulerUnit;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICSettingCallBackCode;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePWriteDataModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.BleCharacteristic;
import cn.galvilio.icdevicemanager.notify.setting.ICSettingPublishEvent;
import cn.galvilio.icdevicemanager.notify.worker.ICWUploadEvent.ICWUploadEventType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RulerWorker extends BaseWorker {
    /**
     * Set by onStart and cleared by the first reading with a non-zero body part, so the
     * zero-shoulder filter applies at most once per start.
     */
    private boolean firstDataPending;
    private ICBleProtocol protocol;
    /**
     * Last decoded reading, created on the first type-7 packet and mutated in place by each later
     * one; its stored values are what new readings are compared with.
     */
    private RulerData rulerData;
    private PeriodicTimer timer;

    @Override
    public void onStart() {
        this.firstDataPending = true;
        this.protocol = ICBleProtocol.create(ICBleProtocol.ICBleProtocolVer.ICBleProtocolVerRuler);
        connect();
    }

    @Override
    public void unregister() {
        // The timer is stopped and cleared before the base unregister runs; nothing extra happens
        // when none is set.
        PeriodicTimer periodicTimer = this.timer;
        if (periodicTimer != null) {
            periodicTimer.stop();
            this.timer = null;
        }
        super.unregister();
    }

    /**
     * Only perfect packets are decoded and only the first decoded map is used; error and
     * verify-error packets are logged, and imperfect ones cause no action here.
     */
    private void handlePacket(ICBleProtocolPacketData iCBleProtocolPacketData, String characterUUID) {
        if (iCBleProtocolPacketData.status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusError) {
            SdkLogger.logWarn(tag(), "packet data error");
        } else if (iCBleProtocolPacketData.status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusPerfect) {
            List<Map<String, Object>> decodeData = this.protocol.decodeData(iCBleProtocolPacketData.data, (Integer) 0);
            if (decodeData.size() > 0) {
                Map map = decodeData.get(0);
                Integer packType = (Integer) map.get("package_type");
                SdkLogger.logInfo(tag(), "decode data:%s", DeviceUtils.listToJson(decodeData));
                // Only package_type 7 carries a ruler reading; other decoded types are logged
                // above and otherwise ignored.
                if (packType.intValue() == 7) {
                    Integer stateInt = (Integer) map.get("state");
                    double rawMetric = ((Double) map.get("distance")).doubleValue();
                    Integer partsTypeInt = (Integer) map.get("type");
                    boolean isShowUI = true;
                    if (this.rulerData == null) {
                        this.rulerData = new RulerData();
                    }
                    // Any state other than 1 counts as not stabilized.
                    boolean stateBool = stateInt.intValue() == 1;
                    // Body part 0 is skipped before the first-reading check, so such packets are
                    // neither uploaded nor consume firstDataPending.
                    if (partsTypeInt.intValue() == 0) {
                        return;
                    }
                    // rawMetric ends up in inches, metricCm in centimetres
                    double metricCm;
                    // Example: in CM a distance of 50 gives metricCm 50 and rawMetric 19.685; in
                    // any other unit 10 gives rawMetric 10 and metricCm 25.4.
                    if (this.userInfo.rulerUnit == ICRulerUnit.ICRulerUnitCM) {
                        metricCm = rawMetric;
                        rawMetric = 0.3937008d * metricCm;
                    } else {
                        metricCm = rawMetric * 2.54d;
                    }
                    // A zero shoulder reading right after connecting is ignored
                    if (this.firstDataPending) {
                        this.firstDataPending = false;
                        // Only the first counted reading is tested: 0.0 cm for the shoulder is
                        // dropped, while 0.0 for another part, or a later 0.0 shoulder, goes
                        // through.
                        if (metricCm < 0.0010000000474974513d && partsTypeInt.intValue() == ICRulerBodyPartsType.ICRulerPartsTypeShoulder.getValue()) {
                            return;
                        }
                    }
                    // isShowUI starts true and any difference from the stored reading flips it to
                    // false, which is what triggers the upload below.
                    if (this.rulerData.isStabilized() != stateBool) {
                        isShowUI = false;
                    }
                    // height holds the value rounded to one decimal, so metricCm is rounded the
                    // same way before comparing. A steady 50.04 cm matches the stored 50.0.
                    if (Math.abs(DeviceUtils.roundTo(metricCm, 1) - this.rulerData.height) > 0.0010000000474974513d) {
                        isShowUI = false;
                    }
                    // While no body part is stored the reading counts as changed, so the first
                    // accepted reading is uploaded.
                    if (this.rulerData.getBodyPartsType() == null) {
                        isShowUI = false;
                        this.rulerData.setBodyPartsType(ICRulerBodyPartsType.valueOf(partsTypeInt.intValue()));
                    } else if (this.rulerData.getBodyPartsType().getValue() != partsTypeInt.intValue()) {
                        isShowUI = false;
                    }
                    this.rulerData.setStabilized(stateBool);
                    // length is kept in inches and height in centimetres, both to one decimal: 50
                    // cm stores length 19.7 and height 50.0.
                    this.rulerData.length = DeviceUtils.roundTo(rawMetric, 1);
                    this.rulerData.height = DeviceUtils.roundTo(metricCm, 1);
                    // value is hundredths of a centimetre, truncated toward zero: 12.345 cm
                    // becomes 1234.
                    this.rulerData.value = (int) (100.0d * metricCm);
                    this.rulerData.unit = this.userInfo.rulerUnit;
                    this.rulerData.measureMode = ICRulerMeasureMode.ICRulerMeasureModeLength;
                    this.rulerData.scale = 1;
                    this.rulerData.precision = 1;
                    this.rulerData.setBodyPartsType(ICRulerBodyPartsType.valueOf(partsTypeInt.intValue()));
                    // Time is stored in whole seconds since the epoch.
                    this.rulerData.setTime(System.currentTimeMillis() / 1000);
                    // Only changed readings are uploaded
                    if (!isShowUI) {
                        // The clone, not the shared rulerData that later packets keep mutating, is
                        // what gets posted.
                        postWorkerEvent(ICWUploadEventType.ICWUploadEventTypeUploadData, this.rulerData.clone());
                    }
                }
            } else {
                SdkLogger.logWarn(tag(), "decode failed:%s", DeviceUtils.bytesToHex(iCBleProtocolPacketData.data));
            }
        } else if (iCBleProtocolPacketData.status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusImperfect) {
        } else {
            if (iCBleProtocolPacketData.status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusVerifyError) {
                SdkLogger.logWarn(tag(), "verify data error");
            }
        }
    }

    /**
     * Writes the unit as the first packet encodeData returns for type 3, to FEB1 without response,
     * so no acknowledgement from the device is awaited.
     */
    private void sendUnit(ICRulerUnit unit) {
        SdkLogger.logInfo(tag(), "update weight unit:%s", unit);
        Map para = new HashMap();
        para.put("unit", Integer.valueOf(unit.getValue()));
        writeData(this.protocol.encodeData((Map<String, Object>) para, (Integer) 3).get(0), "0000FEB0-0000-1000-8000-00805F9B34FB", "0000FEB1-0000-1000-8000-00805F9B34FB", ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithoutResponse);
    }

    /**
     * Same write path as sendUnit, with the body part value encoded under type 2.
     */
    private void sendBodyPartsType(ICRulerBodyPartsType partsType) {
        SdkLogger.logInfo(tag(), "update body parts type type:%s", partsType);
        Map para = new HashMap();
        para.put("type", Integer.valueOf(partsType.getValue()));
        writeData(this.protocol.encodeData((Map<String, Object>) para, (Integer) 2).get(0), "0000FEB0-0000-1000-8000-00805F9B34FB", "0000FEB1-0000-1000-8000-00805F9B34FB", ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithoutResponse);
    }

    @Override
    public void onBleStateChanged(ICBleState bleState) {
        // Any BLE state change ends the worker, whatever the new state is.
        completeWorker();
    }

    @Override
    public void onConnectionChanged(ICDeviceConnectState connectState, Exception e) {
        // Connected starts service discovery; every other state stops the timer, completes the
        // worker and reports a disconnect.
        if (connectState == ICDeviceConnectState.ICDeviceConnectStateConnected) {
            discoverServices();
            return;
        }
        PeriodicTimer periodicTimer = this.timer;
        if (periodicTimer != null) {
            periodicTimer.stop();
            this.timer = null;
        }
        completeWorker();
        postWorkerEvent(ICWUploadEventType.ICWUploadEventTypeDisConnected, null);
    }

    @Override
    public void onServicesDiscovered(List<String> list, Exception e) {
        // Only the FEB0 service is queried, whichever services were found and whether or not
        // discovery reported an error.
        discoverCharacteristics("0000FEB0-0000-1000-8000-00805F9B34FB");
    }

    @Override
    public void onCharacteristicsDiscovered(String serviceUUID, List<BleCharacteristic> characteristics, Exception e) {
        // Notifications on FEB2 are enabled first, then unit and shoulder body part are each
        // written twice, and Connected is posted without waiting for any reply.
        if (serviceUUID.equalsIgnoreCase("0000FEB0-0000-1000-8000-00805F9B34FB")) {
            setNotify(true, "0000FEB0-0000-1000-8000-00805F9B34FB", "0000FEB2-0000-1000-8000-00805F9B34FB");
            sendUnit(this.userInfo.rulerUnit);
            sendUnit(this.userInfo.rulerUnit);
            sendBodyPartsType(ICRulerBodyPartsType.ICRulerPartsTypeShoulder);
            sendBodyPartsType(ICRulerBodyPartsType.ICRulerPartsTypeShoulder);
            postWorkerEvent(ICWUploadEventType.ICWUploadEventTypeConnected, null);
        }
    }

    @Override
    public void onDataRead(byte[] data, String serviceUUID, BleCharacteristic characteristic, Exception e) {
        // Data from other services is ignored; the status parsePacket sets decides in handlePacket
        // whether the bytes get decoded.
        if (serviceUUID.equalsIgnoreCase("0000FEB0-0000-1000-8000-00805F9B34FB")) {
            ICBleProtocolPacketData packetData = this.protocol.parsePacket(data);
            handlePacket(packetData, characteristic.uuid);
        }
    }

    @Override
    public void onUserInfoUpdated(UserInfo model, UserInfo oldUserInfo) {
        super.onUserInfoUpdated(model, oldUserInfo);
        ICRulerUnit unit = model.rulerUnit;
        // The unit is written only when it differs from the one in the previous user info.
        if (unit != oldUserInfo.rulerUnit) {
            sendUnit(unit);
        }
    }

    @Override
    public void onSettingEvent(Integer msg, ICSettingPublishEvent.ICSettingPublishCode code, Object exData) {
        if (code == ICSettingPublishEvent.ICSettingPublishCode.ICSettingPublishCodeSetRulerUnit) {
            ICRulerUnit unit = (ICRulerUnit) exData;
            // userInfo.rulerUnit is updated too, so later readings are converted with the new
            // unit; success is reported right after the unacknowledged write.
            this.userInfo.rulerUnit = unit;
            sendUnit(unit);
            self.postSettingCallback(msg, ICSettingCallBackCode.ICSettingCallBackCodeSuccess);
        } else if (code == ICSettingPublishEvent.ICSettingPublishCode.ICSettingPublishCodeSetRulerBodyPartsType) {
            // The body part is only sent; rulerData's body part follows the type the device
            // reports in its readings.
            ICRulerBodyPartsType partsType = (ICRulerBodyPartsType) exData;
            sendBodyPartsType(partsType);
            self.postSettingCallback(msg, ICSettingCallBackCode.ICSettingCallBackCodeSuccess);
        } else {
            // Any other setting code is answered as not supported.
            self.postSettingCallback(msg, ICSettingCallBackCode.ICSettingCallBackCodeFunctionIsNotSupport);
        }
    }
}
