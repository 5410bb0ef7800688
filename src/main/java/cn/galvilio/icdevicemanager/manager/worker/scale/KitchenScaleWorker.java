/*
 * Drives a kitchen scale through the ICBleProtocol kitchen-scale codec. After connecting, it
 * discovers service FFB0, writes the user's unit to FFB1, enables notifications on FFB2 and
 * reports Connected. Each notification is parsed into a packet and decoded into maps. A decoded
 * map is either posted as a unit report or merged into one KitchenScaleData, which is posted only
 * when stability, weight or unit changes. Setting events become command writes sharing one
 * pattern: a map holding the device type plus parameters, encoded with a command number, whose
 * first encoded packet is written without response. Disconnection or any adapter state change
 * completes the worker.
 */
package cn.galvilio.icdevicemanager.manager.worker.scale;

import app.model.measure.KitchenScaleData;
import ble.util.DeviceUtils;
import ble.util.SdkLogger;
import cn.galvilio.icbleprotocol.ICBleProtocol;
import cn.galvilio.icbleprotocol.ICBleProtocolPacketData;
import cn.galvilio.icdevicemanager.manager.worker.base.BaseWorker;
import cn.galvilio.icdevicemanager.model.other.ICConstant;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePWriteDataModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.BleCharacteristic;
import cn.galvilio.icdevicemanager.notify.setting.ICSettingPublishEvent;
import cn.galvilio.icdevicemanager.notify.worker.ICWUploadEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KitchenScaleWorker extends BaseWorker {

    /**
     * Last reading, created on the first weight packet and updated in place; comparisons against
     * it decide whether a new reading is posted.
     */
    private KitchenScaleData scaleState;
    private ICBleProtocol protocol;
    /**
     * Sent as "device_type" with every encoded command; set to 4 in onStart.
     */
    private Integer deviceType;



    @Override
    public void onStart() {
        deviceType = Integer.valueOf(4);
        // The protocol is created before connect() because the callbacks parse and encode with it.
        protocol = ICBleProtocol.create(ICBleProtocol.ICBleProtocolVer.ICBleProtocolVerKitchenScale);
        connect();
    }

    @Override
    public void unregister() {
        super.unregister();
    }

    /**
     * Acts only on Perfect packets; Imperfect ones are ignored here, and Error or VerifyError ones
     * are logged and dropped. The uuid argument is not used.
     */
    private void handlePacket(ICBleProtocolPacketData packetData, String uuid) {
        ICBleProtocolPacketData.ICBlePacketStatus status = packetData.status;

        if (status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusError) {
            SdkLogger.logWarn(tag(), "packet data error");
        } else if(status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusPerfect) {
            // Only the first decoded map is used, even when several are returned.
            List<Map<String, Object>> datas = protocol.decodeData(packetData.data, Integer.valueOf(0));
            if (datas.size() > 0) {
                Map<String, Object> dict = datas.get(0);

                Integer packageType = (Integer) dict.get("package_type");
                SdkLogger.logInfo(tag(), "decode data:%s", DeviceUtils.listToJson(datas));
                if (packageType == 204) {
                    // unit reported by the scale
                    Integer unitPtr = (Integer) dict.get("unit");
                    // A missing unit or one above the Oz unit value is ignored; a valid one is
                    // posted as a raw Integer, not as KitchenScaleData.
                    if(unitPtr == null || unitPtr > ICConstant.ICKitchenScaleUnit.ICKitchenScaleUnitOz.getValue()) {
                        return;
                    }
                    postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, unitPtr);
                } else if (packageType == 202 || packageType == 206) {
                    Integer precision = (Integer) dict.get("precision");
                    Integer type = (Integer) dict.get("type");
                    double weight = ((Double) (dict.get("weight"))).doubleValue();
                    int weight_lb = (Integer) dict.get("weight_lb");
                    double weight_lb_oz = (Double) dict.get("weight_lb_oz");
                    double weight_ml = (Double) dict.get("weight_ml");
                    double weight_fl_oz = (Double) dict.get("weight_fl_oz");

                    // The unit defaults to the user's configured kitchen unit and is taken from
                    // the packet only when its type field is 1.
                    Integer unit = userInfo.kitchenUnit.getValue();
                    boolean iscall = false;
                    if (type == 1) {
                        unit = (Integer) dict.get("unit");
                    }

                    if (scaleState == null) {
                        scaleState = new KitchenScaleData();
                    }

                    // Package 202 marks a stabilized reading and 206 an unstable one; a change in
                    // any of the three checks below triggers a post.
                    boolean isStale = (packageType == 202);
                    if (scaleState.isStabilized() != isStale) {
                        iscall = true;
                    }

                    // Weight changes of 0.001 or less do not count: 100.0 followed by 100.0005 is
                    // not posted unless stability or unit also changed.
                    if (Math.abs(weight - scaleState.weight) > 0.001f) {
                        iscall = true;
                    }

                    if (scaleState.getUnit() != ICConstant.ICKitchenScaleUnit.valueOf(unit)) {
                        iscall = true;
                    }

                    // Fields are overwritten on every packet even when nothing is posted, so later
                    // comparisons use the latest packet; decoded keys go into fields exactly as
                    // assigned here, for example weight_lb into decimals.
                    KitchenScaleData scaleState = this.scaleState;
                    scaleState.stabilized = isStale;
                    scaleState.unit = ICConstant.ICKitchenScaleUnit.valueOf(unit);
                    scaleState.weight = weight;
                    scaleState.decimals = weight_lb;
                    scaleState.tare = weight_lb_oz;
                    scaleState.displayWeight = weight_ml;
                    scaleState.rawWeight = weight_fl_oz;
                    scaleState.impedance = precision;
                    // Seconds since the epoch.
                    scaleState.timestamp = System.currentTimeMillis() / 1000;
                    if (iscall) {
                        postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, this.scaleState.clone());
                    }
                }
            } else {
                SdkLogger.logWarn(tag(), "decode failed:%s", DeviceUtils.bytesToHex(packetData.data));
            }
        } else if (status != ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusImperfect) {
            if (status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusVerifyError) {
                SdkLogger.logWarn(tag(), "verify data error");
            }
        }
    }

    /**
     * Stores the unit in the user info first, so later weight packets whose type is not 1 use it.
     * Encodes with command number 3 and writes only the first encoded packet, without response, to
     * FFB1.
     */
    private void setUnit(ICConstant.ICKitchenScaleUnit unit) {
        userInfo.kitchenUnit = unit;
        SdkLogger.logInfo(tag(), "update unit=%s", unit);

        HashMap<String, Object> dict = new HashMap();
        dict.put("device_type", deviceType);
        dict.put("unit", unit.getValue());
        List<byte[]> datas = protocol.encodeData(dict, Integer.valueOf(3));

        writeData(datas.get(0),"0000FFB0-0000-1000-8000-00805F9B34FB","0000FFB1-0000-1000-8000-00805F9B34FB", ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithoutResponse);
    }

    /**
     * Same pattern as setUnit, with the value under "weight" and command number 5.
     */
    private void setWeight(Integer weight) {
        SdkLogger.logInfo(tag(), "update weight=%d", weight);

        HashMap<String, Object> dict = new HashMap();
        dict.put("device_type", deviceType);
        dict.put("weight", weight);
        List<byte[]> datas = protocol.encodeData(dict, Integer.valueOf(5));

        writeData(datas.get(0), "0000FFB0-0000-1000-8000-00805F9B34FB", "0000FFB1-0000-1000-8000-00805F9B34FB", ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithoutResponse);
    }

    /**
     * Sugar uses type code 0xe0; any other kind uses 0xb1 plus its enum ordinal, so ordinal 2
     * gives 0xb3. Encoded with command number 1.
     */
    private void setNutritionFact(Integer value, ICConstant.ICKitchenScaleNutritionFactType cmd) {
        SdkLogger.logInfo(tag(), "update command=%s, value=%d", cmd, value);

        Integer type = 0xb1;
        if (cmd == ICConstant.ICKitchenScaleNutritionFactType.ICKitchenScaleNutritionFactTypeSugar) {
            type = 0xe0;
        } else {
            type = Integer.valueOf(type.intValue() + cmd.ordinal());
        }

        HashMap<String, Object> dict = new HashMap();
        dict.put("device_type", deviceType);
        dict.put("value", value);
        dict.put("type", type);
        List<byte[]> datas = protocol.encodeData(dict, Integer.valueOf(1));
        writeData(datas.get(0), "0000FFB0-0000-1000-8000-00805F9B34FB", "0000FFB1-0000-1000-8000-00805F9B34FB", ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithoutResponse);
    }

    /**
     * Sends only the device type, encoded with command number 4.
     */
    private void powerOff() {
        SdkLogger.logInfo(tag(), "power off");

        HashMap<String, Object> dict = new HashMap<>();
        dict.put("device_type", deviceType);
        List<byte[]> datas = protocol.encodeData(dict, Integer.valueOf(4));
        writeData(datas.get(0), "0000FFB0-0000-1000-8000-00805F9B34FB", "0000FFB1-0000-1000-8000-00805F9B34FB", ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithoutResponse);
    }

    /**
     * Sends only the device type, encoded with command number 2.
     */
    private void tare() {
        SdkLogger.logInfo(tag(), "tare");

        HashMap<String, Object> dict = new HashMap<>();
        dict.put("device_type", deviceType);
        List<byte[]> datas = protocol.encodeData(dict, Integer.valueOf(2));
        writeData(datas.get(0),"0000FFB0-0000-1000-8000-00805F9B34FB","0000FFB1-0000-1000-8000-00805F9B34FB", ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithoutResponse);
    }

    @Override
    public void onBleStateChanged(ICConstant.ICBleState state) {
        // Any adapter state change ends the worker, whatever the new state.
        completeWorker();
    }

    @Override
    public void onConnectionChanged(ICConstant.ICDeviceConnectState state, Exception error) {
        if (state == ICConstant.ICDeviceConnectState.ICDeviceConnectStateConnected) {
            // Only the connected state continues setup; every other state ends the worker and
            // reports disconnection.
            discoverServices();
        } else {
            completeWorker();
            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeDisConnected, null);
        }
    }

    @Override
    public void onServicesDiscovered(List<String> services, Exception error) {
        // The error argument is not checked; discovery always targets service FFB0.
        discoverCharacteristics("0000FFB0-0000-1000-8000-00805F9B34FB");
    }

    @Override
    public void onCharacteristicsDiscovered(String service, List<BleCharacteristic> characteristics, Exception error) {
        // Order here: the unit write first, then notifications on FFB2, then the Connected event.
        if (service.equalsIgnoreCase("0000FFB0-0000-1000-8000-00805F9B34FB")) {
            setUnit(userInfo.kitchenUnit);
            setNotify(true, "0000FFB0-0000-1000-8000-00805F9B34FB", "0000FFB2-0000-1000-8000-00805F9B34FB");
            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeConnected, null);
        }
    }

    @Override
    public void onDataRead(byte[] data, String service, BleCharacteristic characteristic, Exception error) {
        // Data from any other service is ignored.
        if (service.equalsIgnoreCase("0000FFB0-0000-1000-8000-00805F9B34FB")) {
            ICBleProtocolPacketData packetData = protocol.parsePacket(data);
            handlePacket(packetData, characteristic.uuid);
        }
    }

    /**
     * Dispatches each setting code to one command write and replies through postSettingCallback
     * once per event; unrecognised codes reply Failed. Success is reported as soon as the write is
     * issued.
     */
    @Override
    public void onSettingEvent(Integer eventId, ICSettingPublishEvent.ICSettingPublishCode type, Object model) {
        ICConstant.ICSettingCallBackCode code = ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeFailed;
        if (type == ICSettingPublishEvent.ICSettingPublishCode.ICSettingPublishCodeSetKitchenScaleUnit) {
            ICConstant.ICKitchenScaleUnit unitPtr = (ICConstant.ICKitchenScaleUnit) model;
            setUnit(unitPtr);
            code = ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeSuccess;
        } else if (type == ICSettingPublishEvent.ICSettingPublishCode.ICSettingPublishCodeSetKitchenScaleTareWeight) {
            tare();
            code = ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeSuccess;
        } else if (type == ICSettingPublishEvent.ICSettingPublishCode.ICSettingPublishCodeSetKitchenScalePowerOff) {
            powerOff();
            code = ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeSuccess;
        } else if (type == ICSettingPublishEvent.ICSettingPublishCode.ICSettingPublishCodeSetKitchenScaleWeight) {
            Integer weightPtr = (Integer) model;
            setWeight(weightPtr);
            code = ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeSuccess;
        } else if (type == ICSettingPublishEvent.ICSettingPublishCode.ICSettingPublishCodeSetKitchenScaleCMD) {
            // For this code the model is a map holding a nutrition-fact type under "type" and an
            // Integer under "value".
            Map<String, Object> dict = (Map<String, Object>) model;
            ICConstant.ICKitchenScaleNutritionFactType type2 = (ICConstant.ICKitchenScaleNutritionFactType) dict.get("type");
            Integer value = (Integer) dict.get("value");
            setNutritionFact(value, type2);
            code = ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeSuccess;
        }

        postSettingCallback(eventId, code);
    }
}
