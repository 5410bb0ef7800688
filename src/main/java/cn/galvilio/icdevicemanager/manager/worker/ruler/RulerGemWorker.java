/*
 * Reads a BLE ruler over one notify characteristic whose payload is text records ended by carriage
 * returns. onStart allocates the reassembly buffer and the protocol decoder, then connects. The
 * connection callbacks then discover the ruler service, enable notifications and report the device
 * connected. onDataRead collects notification bytes in packetBuffer, passes only complete records
 * to decodeRulerPackets, and keeps a trailing partial record for the next notification.
 * decodeRulerPackets keeps the latest reading in rulerData and posts it only when the lock state
 * or the centimetre value changes. It also pushes the device's unit into the shared user info.
 */
package cn.galvilio.icdevicemanager.manager.worker.ruler;

import ble.util.DeviceUtils;
import ble.util.PacketBuffer;
import ble.util.PeriodicTimer;
import ble.util.SdkLogger;

import app.model.measure.RulerData;

import app.model.device.UserInfo;

import cn.galvilio.icbleprotocol.ICBleProtocol;
import cn.galvilio.icdevicemanager.manager.worker.base.BaseWorker;
import cn.galvilio.icdevicemanager.model.other.ICConstant;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.BleCharacteristic;
import cn.galvilio.icdevicemanager.notify.setting.ICSettingPublishEvent;
import cn.galvilio.icdevicemanager.notify.worker.ICWUploadEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RulerGemWorker extends BaseWorker {

    private ICBleProtocol protocol;
    private PacketBuffer packetBuffer;
    private PeriodicTimer subscription;

    @Override
    public void onStart() {
        // Holds the bytes of a record not yet ended by a carriage return, across notifications; it
        // must exist before the first onDataRead.
        this.packetBuffer = PacketBuffer.allocate(64);
        this.protocol = ICBleProtocol.create(ICBleProtocol.ICBleProtocolVer.ICBleProtocolVerRulerGem);

        this.connect();
    }

    @Override
    public void unregister() {
        if (this.subscription != null) {
            this.subscription.stop();
            this.subscription = null;
        }

        super.unregister();
    }

    private RulerData rulerData; // 最新测量值
    private void decodeRulerPackets(byte[] data, String uuid) {
        // The whole batch of complete records is decoded at once, and each returned map is one
        // reading; an empty result is logged as a decode failure after the loop.
        List<Map<String, Object>> datas = protocol.decodeData(data, 0);
        for (Map<String, Object> dict : datas) {
            SdkLogger.logInfo(tag(), "decode data:%s", DeviceUtils.mapToJson(dict));
            Integer type = (Integer)dict.get("type");
            // Only type 0 records are handled. type, state, cm and unit are unboxed, so a type 0
            // map missing any of them throws NullPointerException.
            if (type == 0) {
                int state = (Integer)dict.get("state");
                Double inch = (Double)dict.get("inch");
                Double cm   = (Double)dict.get("cm");
                dict.get("mm");
                Integer unit   = (Integer)dict.get("unit");
                dict.get("mode");
                // rulerData is created on the first reading and then reused, so the checks below
                // compare against the last stored values.
                if (rulerData == null) {
                    rulerData = new RulerData();
                }

                boolean isLocked = (state == 1);

                // Unit 0 maps to centimetres; any other code maps to inches.
                ICConstant.ICRulerUnit unitType = ICConstant.ICRulerUnit.ICRulerUnitInch;
                if (unit == 0) {
                    unitType = ICConstant.ICRulerUnit.ICRulerUnitCM;
                }
                UserInfo user = self.userInfo;
                // A unit that differs from the user's updates the shared user info in place and
                // posts a type 2 upload with the new unit. This happens even if the reading itself
                // is skipped below.
                if (user.rulerUnit != unitType) {
                    user.rulerUnit = unitType;
                    Map<String, Object> data1 = new HashMap<>();
                    data1.put("type", 2);
                    data1.put("unit", unitType);
                    self.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, data1);
                }

                // Once the stored reading is locked, a locked packet whose cm value is within 0.001
                // of it is skipped. An unlock at the same value is still posted, and the remaining
                // records are still decoded.
                if (rulerData.stabilized && isLocked) {
                    if (Math.abs(cm - rulerData.distanceCm) < 0.0010000000474974513) {
                        continue;
                    }
                }
                // A reading is posted when the lock state flips or cm moves by more than 0.001.
                // Example: stored 25.5 unlocked, then 25.5 locked, posts once on the lock change;
                // a further 25.5 locked is skipped above.
                boolean isCall = false;
                if(rulerData.stabilized != isLocked) {
                    isCall = true;
                }
                if(Math.abs(cm - rulerData.distanceCm) > 0.0010000000474974513) {
                    isCall = true;
                }
                if (isCall){
                    rulerData.stabilized = isLocked;
                    rulerData.distanceInch = inch;
                    rulerData.distanceCm = cm;
                    // distance is the cm value times 100, truncated to int, e.g. 25.5 cm gives
                    // 2550.
                    rulerData.distance = (int)(cm * 100);
                    // Unit is taken from the user info already synced above; the decimal counts
                    // are fixed at two for inches and one for centimetres.
                    rulerData.unit = self.userInfo.rulerUnit;
                    rulerData.measureMode = ICConstant.ICRulerMeasureMode.ICRulerMeasureModeLength;
                    rulerData.decimalInch = 2;
                    rulerData.decimalCm = 1;
                    rulerData.bodyPartsType = ICConstant.ICRulerBodyPartsType.ICRulerPartsTypeShoulder;
                    Date date = new Date();
                    // Timestamp is whole seconds since the epoch.
                    rulerData.time = date.getTime()/1000;
                    if (isCall) {
                        self.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, rulerData.clone());
                    }
                }
            } else if (type == 1) {
            }
        }

        if(datas.size() == 0) {
            SdkLogger.logWarn(tag(), "decode failed:%s", DeviceUtils.bytesToHex(data));
        }
    }

    @Override
    public void onBleStateChanged(ICConstant.ICBleState state) {
        // Any Bluetooth adapter state change ends the worker.
        this.completeWorker();
    }

    @Override
    public void onConnectionChanged(ICConstant.ICDeviceConnectState connectionState, Exception error) {
        // Connected leads to service discovery. Any other state stops the timer, completes the
        // worker and posts a disconnect.
        if(connectionState == ICConstant.ICDeviceConnectState.ICDeviceConnectStateConnected) {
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
        this.discoverCharacteristics("0783B03E-8535-B5A0-7140-A304D2495CB7");
    }

    @Override
    public void onCharacteristicsDiscovered(String uuid, List<BleCharacteristic> characteristics, Exception error) {
        if (uuid.equalsIgnoreCase("0783B03E-8535-B5A0-7140-A304D2495CB7")) {
            // Notifications are enabled on the service's data characteristic, and Connected is
            // posted right after the request is issued.
            this.setNotify(true, "0783B03E-8535-B5A0-7140-A304D2495CB7","0783B03E-8535-B5A0-7140-A304D2495CB8");

            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeConnected, null);
        }
    }

    @Override
    public void onDataRead(byte[] data, String service, BleCharacteristic uuid, Exception error) {
        if (service.equalsIgnoreCase("0783B03E-8535-B5A0-7140-A304D2495CB7")) {
            // New bytes are appended after any partial record kept from before, then the whole
            // buffer is split on carriage returns. String.split drops trailing empty strings, and
            // the loop below drops empty pieces.
            this.packetBuffer.writeBytes(data);

            String dataStr = new String(this.packetBuffer.toByteArray());

            List<String> temps = new ArrayList<>();
            String[] components = dataStr.split("\r");
            if (components.length == 0) {
                return;
            }
            for (String component : components) {
                if (component.length() > 0) {
                    temps.add(component);
                }
            }
            if (temps.isEmpty()) {
                return;
            }

            // Write data to the buffer
            PacketBuffer temp = PacketBuffer.allocate(64);
            // Every piece except the last was followed by a carriage return, so each is complete
            // and is copied with its terminator restored.
            for (int i = 0; i < temps.size()-1; i++) {
                temp.writeBytes(temps.get(i).getBytes());
                temp.writeByte((byte)0x0D);
            }
            // The buffer is emptied here and refilled below only with an unterminated last piece.
            this.packetBuffer.clear();

            String stripData = temps.get(temps.size()-1);
            // Example: a buffer of "A\rB" decodes "A\r" and keeps "B"; a buffer of "A\rB\r"
            // decodes both and keeps nothing.
            if (dataStr.charAt(dataStr.length()-1) == '\r') {
                temp.writeBytes(stripData.getBytes());
                temp.writeByte((byte)0x0D);
            }
            else {
                this.packetBuffer.writeBytes(stripData.getBytes());
            }

            decodeRulerPackets(temp.toByteArray(), uuid.uuid);
        }
    }

    @Override
    public void onSettingEvent(Integer action, ICSettingPublishEvent.ICSettingPublishCode code, Object info) {
        // Every setting request is answered as not supported.
        self.postSettingCallback(action, ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeFunctionIsNotSupport);
    }
}
