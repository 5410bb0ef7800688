/*
 * Drives a BLE ruler that is read either from advertisements or over a connection, chosen by the
 * scan info's communication type. In broadcast mode onStart reports Connected and starts scanning,
 * and each advertisement's manufacturer data goes through parsePacket into handlePacket. Otherwise
 * the connection callbacks discover the service, enable notifications and write the user's unit,
 * mode and clock with sendSettings; each notification then feeds the same handlePacket.
 * handlePacket copies the device's unit and mode into the shared user info, tracks the live
 * reading in rulerData, posts it when it changes or locks, and posts history entries one by one.
 * Unit or mode changes made on the user side are written back to the device through sendSettings.
 */
package cn.galvilio.icdevicemanager.manager.worker.ruler;

import ble.util.DeviceUtils;
import ble.util.PeriodicTimer;
import ble.util.SdkLogger;

import app.model.measure.RulerData;

import app.model.device.UserInfo;

import cn.galvilio.icbleprotocol.ICBleProtocol;
import cn.galvilio.icbleprotocol.ICBleProtocolPacketData;
import cn.galvilio.icdevicemanager.manager.worker.base.BaseWorker;
import cn.galvilio.icdevicemanager.model.other.ICConstant;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePWriteDataModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.BleCharacteristic;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.BleDeviceModel;
import cn.galvilio.icdevicemanager.notify.setting.ICSettingPublishEvent;
import cn.galvilio.icdevicemanager.notify.worker.ICWUploadEvent;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class RulerGeneralWorker extends BaseWorker {

    private ICBleProtocol protocol;
    private int workState;

    @Override
    public void onStart() {
        // The protocol object is created before either path starts, because both parse incoming
        // data with it.
        this.protocol = ICBleProtocol.create(ICBleProtocol.ICBleProtocolVer.ICBleProtocolVerRulerGeneral);

        // A broadcast device has no link to set up, so Connected is posted at once and readings
        // arrive through onScanResult.
        if (self.scanInfo.communicationType == ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeBroadcast) {
            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeConnected, null);
            this.startScanDefault();
        } else {
            this.connect();
        }
    }

    @Override
    public void unregister() {

        // Stops and clears the subscription timer, if one is set, before the base class
        // unregisters.
        if (this.subscription != null) {
            this.subscription.stop();
            this.subscription = null;
        }

        super.unregister();
    }

    private PeriodicTimer subscription;
    private RulerData rulerData; // 最新测量值
    private void handlePacket(ICBleProtocolPacketData protocolData, String uuid) {
        // Only a packet with status Perfect is decoded. Error and VerifyError are only logged, and
        // Imperfect is ignored.
        if (protocolData.status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusError) {
            SdkLogger.logWarn(tag(), "packet data error");
        }
        else if (protocolData.status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusPerfect) {
            List<Map<String, Object>> datas = protocol.decodeData(protocolData.data, 0);
            if (datas.size() > 0) {
                SdkLogger.logInfo(tag(), "decode data:%s", DeviceUtils.listToJson(datas));

                // Only the first decoded map is used. package_type and unit are unboxed, so both
                // must be present.
                Map<String, Object> dict = datas.get(0);

                Integer type = (Integer) dict.get("package_type");
                Integer unit = (Integer) dict.get("unit");

                boolean isCall = false;
                // Unit code 1 is centimetres and 3 is inches; any other code, 2 included, falls
                // back to centimetres.
                ICConstant.ICRulerUnit unitType = ICConstant.ICRulerUnit.ICRulerUnitCM;
                if (unit == 1) {
                    unitType = ICConstant.ICRulerUnit.ICRulerUnitCM; // CM
                }
                else if (unit == 3) {
                    unitType = ICConstant.ICRulerUnit.ICRulerUnitInch; // INCH
                }
                UserInfo user = self.userInfo;
                // A unit change updates the shared user info and posts a type 2 upload. It also
                // sets isCall, which forces a live reading in this packet to be posted.
                if (user.rulerUnit != unitType) {
                    user.rulerUnit = unitType;
                    isCall = true;
                    Map<String, Object> data1 = new HashMap<>();
                    data1.put("type", 2);
                    data1.put("unit", unitType);
                    postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, data1);
                }

                // 0xA0 carries a live reading and 0xA1 a locked one; both use the field set read
                // here.
                if (type == 0xA0 || type == 0xA1) { // 测量数据/锁定数据
                    Integer length_src = (Integer) dict.get("length_src");
                    double length_cm = (Double) dict.get("length_cm");
                    double length_in = (Double) dict.get("length_in");
                    Integer point_in = (Integer) dict.get("point_in");
                    Integer point_cm = (Integer) dict.get("point_cm");
                    Integer measureType = (Integer) dict.get("type");
                    ICConstant.ICRulerMeasureMode measureModeType = ICConstant.ICRulerMeasureMode.ICRulerMeasureModeLength;
                    // Mode 0 is length and 1 is girth; any other value falls back to length. A
                    // change updates user info, posts a type 3 upload and sets isCall.
                    if (measureType == 0) {
                        measureModeType = ICConstant.ICRulerMeasureMode.ICRulerMeasureModeLength;
                    }
                    else if (measureType == 1) {
                        measureModeType = ICConstant.ICRulerMeasureMode.ICRulerMeasureModeGirth;
                    }
                    UserInfo user1 = self.userInfo;
                    if (measureModeType != user1.rulerMode) {
                        isCall = true;
                        user1.rulerMode = measureModeType;
                        Map<String, Object> data1 = new HashMap<>();
                        data1.put("type", 3);
                        data1.put("mode", measureModeType);
                        postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, data1);
                    }

                    if (type == 0xA0) { // 测量数据
                        if (rulerData == null) {
                            rulerData = new RulerData();
                        }

                        // The raw length_src is stored as distance. A live reading is therefore
                        // posted only when that raw value changes, or when unit or mode changed in
                        // the same packet. Example: two 0xA0 packets with length_src 1234 and
                        // nothing else changed post once.
                        if (rulerData.distance != length_src) {
                            isCall = true;
                        }
                        // A live reading is always marked unstabilized; the object is kept so the
                        // following lock packet can reuse it.
                        rulerData.stabilized = false;
                        rulerData.bodyPartsType = ICConstant.ICRulerBodyPartsType.ICRulerPartsTypeShoulder;
                        rulerData.decimalCm = point_cm;
                        rulerData.decimalInch = point_in;
                        rulerData.distanceCm = length_cm;
                        rulerData.distanceInch = length_in;
                        rulerData.distance = length_src;
                        rulerData.measureMode = measureModeType;
                        rulerData.time = (new Date()).getTime() / 1000;

                        if (isCall) {
                            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, rulerData.clone());
                        }
                    } else { // 锁定数据
                        // When workState is 3, a fresh record is made so the lock is posted even
                        // with no live reading before it. Otherwise a lock is posted only if an
                        // earlier 0xA0 packet created rulerData.
                        if (workState == 3) {
                            rulerData = new RulerData();
                        }

                        if (rulerData != null) {
                            rulerData.stabilized = true;
                            rulerData.bodyPartsType = ICConstant.ICRulerBodyPartsType.ICRulerPartsTypeShoulder;
                            rulerData.decimalCm = point_cm;
                            rulerData.decimalInch = point_in;
                            rulerData.distanceCm = length_cm;
                            rulerData.distanceInch = length_in;
                            rulerData.distance = length_src;
                            rulerData.measureMode = measureModeType;
                            rulerData.time = (new Date()).getTime() / 1000;

                            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, rulerData.clone());
                            // Clearing rulerData after the post means a repeated lock packet is
                            // dropped until a new live reading arrives, unless workState is 3.
                            rulerData = null;
                        }
                    }
                } else if (type == 0xA2) { // 历史数据
                    // Each history entry becomes its own stabilized record and is posted as
                    // history data. It is stamped with the device-supplied time rather than the
                    // current clock. Each entry's fields are unboxed, so all must be present.
                    List<Map<String, Object>> historyDatas = (List<Map<String, Object>>) dict.get("datas");
                    for (Map<String, Object> data2 : historyDatas) {
                        Integer length_src = (Integer) data2.get("length_src");
                        Double length_cm = (Double) data2.get("length_cm");
                        Double length_in = (Double) data2.get("length_in");
                        Integer point_in = (Integer) data2.get("point_in");
                        Integer point_cm = (Integer) data2.get("point_cm");
                        Integer measureType = (Integer) data2.get("type");
                        Integer time = (Integer) data2.get("time");

                        ICConstant.ICRulerMeasureMode measureModeType = ICConstant.ICRulerMeasureMode.ICRulerMeasureModeLength;
                        if (measureType == 0) {
                            measureModeType = ICConstant.ICRulerMeasureMode.ICRulerMeasureModeLength;
                        }
                        else if (measureType == 1) {
                            measureModeType = ICConstant.ICRulerMeasureMode.ICRulerMeasureModeGirth;
                        }

                        RulerData historyData = new RulerData();
                        historyData.stabilized = true;
                        historyData.bodyPartsType = ICConstant.ICRulerBodyPartsType.ICRulerPartsTypeShoulder;
                        historyData.decimalCm = point_cm;
                        historyData.decimalInch = point_in;
                        historyData.distanceCm = length_cm;
                        historyData.distanceInch = length_in;
                        historyData.distance = length_src;
                        historyData.measureMode = measureModeType;
                        historyData.time = time;

                        postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadHistoryData, historyData.clone());
                    }
                }
            } else {
                SdkLogger.logWarn(tag(), "decode failed:%s", DeviceUtils.bytesToHex(protocolData.data));
            }

        }
        else if (protocolData.status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusImperfect) {

        }
        else if (protocolData.status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusVerifyError) {
            SdkLogger.logWarn(tag(), "verify data error");
        }
    }

    public void sendSettings() {
        // Current time in epoch seconds, plus the default zone's standard offset in seconds.
        // getRawOffset ignores daylight saving; e.g. UTC+8 gives 28800.
        int ts = (int)(new Date().getTime()/1000);
        int offset = TimeZone.getDefault().getRawOffset()/1000;
        Map<String, Object> dict = new HashMap<>();
        dict.put("unit", self.userInfo.rulerUnit.getValue());
        dict.put("type", self.userInfo.rulerMode.getValue());
        dict.put("time", ts);
        dict.put("utc_offset", offset);

        SdkLogger.logInfo(tag(), "update setting :%s", DeviceUtils.mapToJson(dict));
        // Encoded as command 1. Only the first returned packet is written, with response, to the
        // write characteristic, so encodeData must return at least one packet.
        List<byte[]> packets = this.protocol.encodeData(dict, 1);
        this.writeData(packets.get(0), "0000FEB0-0000-1000-8000-00805F9B34FB", "0000FEB1-0000-1000-8000-00805F9B34FB", ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithResponse);
    }

    @Override
    public void onBleStateChanged(ICConstant.ICBleState bleState) {
        // Any Bluetooth adapter state change ends the worker.
        this.completeWorker();
    }

    @Override
    public void onConnectionChanged(ICConstant.ICDeviceConnectState connectionState, Exception error) {
        if(connectionState == ICConstant.ICDeviceConnectState.ICDeviceConnectStateConnected) {
            // Connected leads to service discovery. Any other state stops the timer, completes the
            // worker and posts a disconnect.
            this.discoverServices();
        } else {
            if (this.subscription != null) {
                this.subscription.stop();
                this.subscription = null;
            }
            this.completeWorker();
            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeDisConnected, null);
        }
    }

    @Override
    public void onServicesDiscovered(List<String> services, Exception error) {
        // The service list and the error are ignored; only the ruler service's characteristics are
        // requested.
        this.discoverCharacteristics("0000FEB0-0000-1000-8000-00805F9B34FB");
    }

    @Override
    public void onCharacteristicsDiscovered(String uuid, List<BleCharacteristic> characteristics, Exception error) {
        if (uuid.equalsIgnoreCase("0000FEB0-0000-1000-8000-00805F9B34FB")) {
            // Notifications are enabled on one characteristic, while settings are written to
            // another in the same service. The 300 ms pause blocks this callback's thread between
            // the notify request and the settings write. An interrupt only prints a stack trace,
            // and the write still goes ahead.
            this.setNotify(true, "0000FEB0-0000-1000-8000-00805F9B34FB","0000FEB2-0000-1000-8000-00805F9B34FB");
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            this.sendSettings();

            // Connected is posted only after the initial settings write has been issued.
            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeConnected, null);
        }
    }

    @Override
    public void onDataRead(byte[] data, String uuid1, BleCharacteristic uuid, Exception error) {
        if (uuid1.equalsIgnoreCase("0000FEB0-0000-1000-8000-00805F9B34FB")) {
            // Each notification is parsed as one packet on its own; this class carries no bytes
            // between notifications.
            ICBleProtocolPacketData protocolData = this.protocol.parsePacket(data);
            handlePacket(protocolData, uuid.uuid);
        }
    }

    @Override
    public void onUserInfoUpdated(UserInfo userInfo, UserInfo oldUserInfo) {
        super.onUserInfoUpdated(userInfo, oldUserInfo);
        // Settings are resent when unit or mode changed. The else-if sends only once when both
        // changed, and that one send carries both current values.
        if (userInfo.rulerUnit != oldUserInfo.rulerUnit) {
            this.sendSettings();
        } else if (userInfo.rulerMode != oldUserInfo.rulerMode) {
            this.sendSettings();
        }
    }

    @Override
    public void onSettingEvent(Integer action, ICSettingPublishEvent.ICSettingPublishCode code, Object info) {
        // Unit and mode requests update user info, write the settings and report success right
        // after the write is issued. Every other code is reported as not supported.
        if (code == ICSettingPublishEvent.ICSettingPublishCode.ICSettingPublishCodeSetRulerUnit) {
            // info must be the matching enum for each code, or the cast throws ClassCastException.
            ICConstant.ICRulerUnit unitPtr = (ICConstant.ICRulerUnit)info;
            UserInfo userInfo = self.userInfo;
            userInfo.rulerUnit = unitPtr;
            this.sendSettings();
            self.postSettingCallback(action, ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeSuccess);
        } else if (code == ICSettingPublishEvent.ICSettingPublishCode.ICSettingPublishCodeSetRulerMode) {
            ICConstant.ICRulerMeasureMode typePtr = (ICConstant.ICRulerMeasureMode)info;
            UserInfo userInfo = self.userInfo;
            userInfo.rulerMode = typePtr;
            this.sendSettings();
            self.postSettingCallback(action, ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeSuccess);
        } else {
            self.postSettingCallback(action, ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeFunctionIsNotSupport);
        }
    }

    @Override
    public void forceDisconnect() {
        // In broadcast mode there is no link to close, so the worker flags disconnecting, stops
        // scanning and completes. Connected devices use the base disconnect.
        if (self.scanInfo.communicationType == ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeBroadcast) {
            this.disconnecting = true;
            this.stopScan();
            this.completeWorker();
        }
        else {
            super.forceDisconnect();
        }
    }

    @Override
    public void onScanResult(BleDeviceModel model) {
        // Advertisements without manufacturer data are ignored. The "A" passed as uuid is never
        // read by handlePacket.
        if (model.manufacturerData != null) {
            ICBleProtocolPacketData protocolData = this.protocol.parsePacket(model.manufacturerData);
            handlePacket(protocolData, "A");
        }
    }
}
