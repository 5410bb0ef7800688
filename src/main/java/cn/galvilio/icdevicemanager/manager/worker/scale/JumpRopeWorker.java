/*
 * Drives a jump-rope device over BLE. After connecting, it reads the info service characteristics
 * one by one into deviceInfo when that service exists. It then enables notifications on the FFB0
 * service, sends an initial mode command and reports the device as connected. Data arriving for
 * FFB0 is parsed by ICBleProtocol and dispatched by package_type into battery, live progress,
 * final result and history events posted to the worker layer. Outgoing commands are encoded into
 * byte chunks and sent through a FIFO queue that writes one chunk at a time and moves on only when
 * onDataWritten reports the previous write finished. Broadcast-type devices are never connected
 * and are only scanned.
 */
package cn.galvilio.icdevicemanager.manager.worker.scale;

import cn.galvilio.icbleprotocol.ICBleProtocol;
import cn.galvilio.icbleprotocol.ICBleProtocolPacketData;
import cn.galvilio.icdevicemanager.manager.worker.base.BaseWorker;
import cn.galvilio.icdevicemanager.model.other.ICConstant;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICSkipMode;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePWriteDataModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.BleCharacteristic;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUBaseModel;
import cn.galvilio.icdevicemanager.notify.setting.ICSettingPublishEvent;
import cn.galvilio.icdevicemanager.notify.worker.ICWUploadEvent;
import app.model.measure.Segment;
import app.model.measure.SkipConfig;
import app.model.device.DeviceInfo;
import app.model.device.UserInfo;
import ble.util.DeviceUtils;
import ble.util.PeriodicTimer;
import ble.util.SdkLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class JumpRopeWorker extends BaseWorker {
    /**
     * onStart sets this to -1, so the first reported battery level always differs and is posted;
     * after that a level is posted only when it changes.
     */
    int lastBattery;
    private ICBleProtocol protocol;
    private DeviceInfo deviceInfo;
    private boolean writing;
    /**
     * Index of the next chunk to write within the chunk list at the head of writeQueue; it is
     * reset to 0 whenever the head item is removed or the queue is empty.
     */
    private Integer writeIndex;
    /**
     * Pending commands in arrival order, each a list of chunks; the head item stays in the queue
     * until every one of its chunks has been written.
     */
    private ArrayList<PendingData> writeQueue;
    private ArrayList<String> infoCharacteristics;
    /**
     * Index of the next entry of infoCharacteristics to request; it equals the list size once
     * every entry has been requested.
     */
    private int infoIndex;

    private PeriodicTimer timer;
    /**
     * Session built up from 0xA0 live packets; it is cleared after a 0xA1 result is posted, so the
     * next session starts from a new record.
     */
    SkipConfig currentRecord;

    @Override
    public void onStart() {
        // Request order for the info service reads; onDataRead stores each value by its UUID, so
        // this order only decides the sequence of requests.
        infoCharacteristics = new ArrayList<>();
        infoCharacteristics.add("00002a23-0000-1000-8000-00805f9b34fb");
        infoCharacteristics.add("00002a24-0000-1000-8000-00805f9b34fb");
        infoCharacteristics.add("00002a28-0000-1000-8000-00805f9b34fb");
        infoCharacteristics.add("00002a26-0000-1000-8000-00805f9b34fb");
        infoCharacteristics.add("00002a27-0000-1000-8000-00805f9b34fb");
        infoCharacteristics.add("00002a29-0000-1000-8000-00805f9b34fb");

        infoIndex = 0;
        deviceInfo = new DeviceInfo();

        writing = false;
        writeQueue = new ArrayList<PendingData>();
        writeIndex = 0;

        lastBattery = -1;
        // onStart must run before any command is sent or packet handled, because protocol,
        // writeQueue and infoCharacteristics are created here.
        protocol = ICBleProtocol.create(ICBleProtocol.ICBleProtocolVer.ICBleProtocolVerJumpRope);
        // A broadcast device has no GATT connection, so Connected is posted at once and its data
        // is expected from scanning.
        if (self.scanInfo.communicationType == ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeBroadcast) {
            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeConnected, null);
            startScanDefault();
        } else {
            connect();
        }
    }

    @Override
    public void unregister() {
        if(this.timer != null){
            this.timer.stop();
            this.timer = null;
        }
        super.unregister();
    }

    /**
     * Wraps one encoded command as a single queue item, so all of its chunks are written back to
     * back before the next command starts.
     */
    private void queueDatas(List<byte[]> datas) {
        PendingData dataObj = new PendingData();
        dataObj.eventId = 0;
        dataObj.data = datas;
        enqueueWrite(dataObj);
    }

    private void enqueueWrite(PendingData data) {
        // A null item or an empty chunk list is dropped with a warning, so the queue never holds
        // an item without a chunk 0.
        if (data == null || data.data.size() == 0) {
            SdkLogger.logWarn(tag(), "write data is empty");
            return;
        }
        Integer packetCount = writeQueue.size();

        writeQueue.add(data);
        // A write starts here only when nothing is in flight and the queue was empty before this
        // add; otherwise the item waits for advanceWriteQueue, which onDataWritten drives.
        if (!writing && packetCount == 0) {
            writeIndex = 0;
            PendingData tmpData = writeQueue.get(0);
            List<byte[]> wDatas = tmpData.data;
            writing = true;
            writeData(wDatas.get(writeIndex), "0000FFB0-0000-1000-8000-00805F9B34FB", "0000FFB1-0000-1000-8000-00805F9B34FB", ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithResponse);
        }
    }

    /**
     * Runs after each completed write. Example with one queued item of two chunks: enqueueWrite
     * sends chunk 0; the first call raises writeIndex to 1 and sends chunk 1; the second call
     * raises it to 2, removes the item, finds the queue empty and leaves writing false.
     */
    private void advanceWriteQueue() {
        List<byte[]> wDatas = null;
        if (writeQueue.size() == 0) {
            writeIndex = 0;
            writing = false;
            return;
        }

        writeIndex++;
        writing = false;

        PendingData tmpData = writeQueue.get(0);
        wDatas = tmpData.data;
        // Once past the last chunk of the head item, that item is dropped and the next item, if
        // any, starts at chunk 0.
        if (writeIndex >= wDatas.size()) {
            writeIndex = 0;
            writeQueue.remove(0);
            if (writeQueue.size() != 0) {
                tmpData = writeQueue.get(0);
                wDatas = tmpData.data;
            } else {
                wDatas = null;
            }
        }
        if (wDatas != null) {
            writing = true;
            byte[] data = wDatas.get(writeIndex);
            writeData(data, "0000FFB0-0000-1000-8000-00805F9B34FB","0000FFB1-0000-1000-8000-00805F9B34FB", ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithResponse);
        }
    }

    private double calcCaloriesByWeight(int time, double weight) {
        if(time < 1 && weight < 0.0){
            return 0;
        }
        long timems = 1000L * time;
        int speed = 12;
        // The product is computed in double, so the fraction is kept until truncate1. For
        // example, 50 kg for 45 s gives 12*50*45000/3600/1000 = 27,000,000/3600/1000 = 7.5.
        double cal = speed * (int)weight * (double)timems / 3600 / 1000;
        return DeviceUtils.truncate1(cal);
    }

    /**
     * Scales the calories for time seconds to an hourly rate; for example 7.5 over 45 s gives 7.5
     * / 45 * 3600 = 600.0. A time below 1 or a negative input returns 0, which also avoids
     * dividing by zero.
     */
    private double calcCaloriesPerHour(int time, double calPreSecond) {
        if(time < 1 || calPreSecond < 0.0){
            return 0;
        }
        return DeviceUtils.truncate1(calPreSecond / time * 3600.0);
    }

    /**
     * Only Perfect packets are decoded. One packet can decode into several maps, and each map is
     * handled by its package_type.
     */
    private void handlePacket(ICBleProtocolPacketData packetData, String uuid) {
        ICBleProtocolPacketData.ICBlePacketStatus status = packetData.status;
        if (status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusError) {
            SdkLogger.logWarn(tag(), "packet data error");
        } else if (status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusPerfect) {
            List<Map<String, Object>> datas = protocol.decodeData(packetData.data, 0);
            for (Map<String, Object> dict : datas) {
                Integer type = (Integer) dict.get("package_type");
                SdkLogger.logInfo(tag(), "decode data:%s", DeviceUtils.listToJson(datas));
                // Live progress packet: it updates currentRecord and posts a copy with enabled set
                // to false.
                if (type == 0xA0) {
                    int mode = (int) dict.get("mode");
                    int setting = (int) dict.get("param");
                    int countTime = (int) dict.get("count_time");
                    int count = (int) dict.get("count");
                    int battery = (int) dict.get("battery");
                    // A changed battery level is posted as a map with type 4.
                    if (lastBattery != battery) {
                        lastBattery = battery;
                        HashMap<String, Integer> unitDict = new HashMap<>();
                        unitDict.put("battery", battery);
                        unitDict.put("type", 4);
                        postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, unitDict);
                    }
                    if(currentRecord == null){
                        currentRecord = new SkipConfig();
                        // A total of -1 keeps the first live packet from matching the duplicate
                        // check below.
                        currentRecord.total = -1;
                    }
                    ICSkipMode skipMode = ICSkipMode.ICSkipModeFreedom;
                    switch (mode){
                        case 0:
                            // Mode 0 returns from handlePacket entirely, so any remaining decoded
                            // maps in this packet are skipped and nothing is posted.
                            return;
                        case 1:
                            skipMode = ICSkipMode.ICSkipModeFreedom;
                            break;
                        case 2:
                            skipMode = ICSkipMode.ICSkipModeTiming;
                            break;
                        case 3:
                            skipMode = ICSkipMode.ICSkipModeCount;
                            break;
                    }
                    // A packet that repeats the last count, elapsed time and mode is ignored, so
                    // only changes are posted.
                    if(currentRecord.total == count
                            && currentRecord.index == countTime
                            && skipMode == currentRecord.SkipMode){
                        return;
                    }
                    currentRecord.SkipMode = skipMode;
                    // For live packets startIndex holds the local clock in seconds; a 0xA1 result
                    // replaces it with the time the device reports.
                    currentRecord.startIndex = (int)(System.currentTimeMillis() / 1000);
                    currentRecord.index = countTime;
                    currentRecord.total = count;
                    currentRecord.endIndex = setting;
                    currentRecord.ratio = calcCaloriesByWeight(countTime, (double)self.userInfo.weight);
                    currentRecord.speed = calcCaloriesPerHour(countTime, currentRecord.ratio);
                    currentRecord.enabled = false;
                    postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, currentRecord.clone());
                } else if (type == 0xA1) {
                    int mode = (int) dict.get("mode");
                    int setting = (int) dict.get("setting");
                    int jumpTime = (int) dict.get("jumptime");
                    int time = (int) dict.get("time");
                    int count = (int) dict.get("jump");
                    int avg = (int) dict.get("avg");
                    int fast = (int) dict.get("fast");
                    List<Integer> durations = (List<Integer>) dict.get("durations");
                    if(this.currentRecord == null){
                        this.currentRecord = new SkipConfig();
                    }
                    this.currentRecord.startIndex = time;
                    this.currentRecord.enabled = true;
                    // An unknown mode leaves SkipMode as the live packets set it, or unset on a
                    // new record.
                    switch (mode){
                        case 1:
                            this.currentRecord.SkipMode = ICSkipMode.ICSkipModeFreedom;
                            break;
                        case 2:
                            this.currentRecord.SkipMode = ICSkipMode.ICSkipModeTiming;
                            break;
                        case 3:
                            this.currentRecord.SkipMode = ICSkipMode.ICSkipModeCount;
                            break;
                    }

                    List<Segment> durationFreqs = new ArrayList<>();
                    // durations holds flat start/end pairs, so [0,10,15,30] becomes the segments 0
                    // to 10 and 15 to 30; a list of odd length fails on get(i+1).
                    for(int i=0;i<durations.size();i+=2){
                        Segment data = new Segment();
                        data.start = durations.get(i);
                        data.end = durations.get(i+1);
                        durationFreqs.add(data);
                    }
                    this.currentRecord.segments = durationFreqs;
                    this.currentRecord.averageFrequency = avg;
                    this.currentRecord.fastestFrequency = fast;
                    this.currentRecord.index = jumpTime;
                    this.currentRecord.total = count;
                    this.currentRecord.endIndex = setting;
                    this.currentRecord.ratio = calcCaloriesByWeight(jumpTime, (double)self.userInfo.weight);
                    this.currentRecord.speed = calcCaloriesPerHour(jumpTime, this.currentRecord.ratio);
                    postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, this.currentRecord.clone());
                    this.currentRecord = null;
                    sendCommand(0xA1);
                } else if (type == 0xA3) {
                    int mode = (int) dict.get("mode");
                    int setting = (int) dict.get("setting");
                    int jumpTime = (int) dict.get("jumptime");
                    int time = (int) dict.get("time");
                    int count = (int) dict.get("jump");
                    int avg = (int) dict.get("avg");
                    int fast = (int) dict.get("fast");
                    List<Integer> durations = (List<Integer>) dict.get("durations");
                    SkipConfig skipData = new SkipConfig();
                    skipData.startIndex = time;
                    skipData.enabled = true;
                    switch (mode){
                        case 1:
                            skipData.SkipMode = ICSkipMode.ICSkipModeFreedom;
                            break;
                        case 2:
                            skipData.SkipMode = ICSkipMode.ICSkipModeTiming;
                            break;
                        case 3:
                            skipData.SkipMode = ICSkipMode.ICSkipModeCount;
                            break;
                    }

                    List<Segment> durationFreqs = new ArrayList<>();
                    for(int i=0;i<durations.size();i+=2){
                        Segment data = new Segment();
                        data.start = durations.get(i);
                        data.end = durations.get(i+1);
                        durationFreqs.add(data);
                    }
                    skipData.segments = durationFreqs;
                    skipData.averageFrequency = avg;
                    skipData.fastestFrequency = fast;
                    skipData.index = jumpTime;
                    skipData.total = count;
                    skipData.endIndex = setting;
                    skipData.ratio = calcCaloriesByWeight(jumpTime, (double)self.userInfo.weight);
                    skipData.speed = calcCaloriesPerHour(jumpTime, skipData.ratio);
                    postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadHistoryData, skipData.clone());
                    sendCommand(0xA3);
                } else if (type == 0xA2) {
                    int battery = (int) dict.get("battery");
                    if (lastBattery != battery) {
                        lastBattery = battery;
                        HashMap<String, Integer> unitDict = new HashMap<>();
                        unitDict.put("battery", battery);
                        unitDict.put("type", 4);
                        postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, unitDict);
                    }
                }
            }
            // An empty decode result means nothing was handled, so the raw bytes are logged as
            // hex.
            if (datas.size() == 0) {
                SdkLogger.logWarn(tag(), "decode failed:%s", DeviceUtils.bytesToHex(packetData.data));
            }
        } else if (status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusImperfect) {
            // imperfect packets are ignored
        } else if (status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusVerifyError) {
            SdkLogger.logWarn(tag(), "verify data error");
        }
    }

    /**
     * Encodes packet 0xC0 with the current Unix time in seconds and the zone's raw UTC offset in
     * seconds, then queues it. UTC+8 gives 28800, and the raw offset ignores daylight saving.
     */
    private void sendSkipMode(int mode, int setting) {

        int currentTime = (int) (System.currentTimeMillis() / 1000);
        int utcOffset = TimeZone.getDefault().getRawOffset() / 1000;
        HashMap<String, Object> dict = new HashMap<>();
        dict.put("device_type", 96);
        dict.put("time", currentTime);
        dict.put("mode", mode);
        dict.put("param", setting);
        dict.put("utc_offset", utcOffset);
        List<byte[]> datas = protocol.encodeData(dict, 0xC0);
        if (datas != null && datas.size() > 0) {
            queueDatas(datas);
        }
    }

    /**
     * A 0xc2 packet with type 0 carries a command code; the packet handlers use it to answer 0xA1
     * and 0xA3 packets with the same code.
     */
    private void sendCommand(int cmd) {
        HashMap<String, Object> dict = new HashMap<>();
        dict.put("device_type", 96);
        dict.put("type", 0);
        dict.put("cmd", cmd);
        List<byte[]> datas = protocol.encodeData(dict, 0xc2);
        if (datas != null && datas.size() > 0) {
            queueDatas(datas);
        }
    }

    /**
     * The same 0xc2 packet, but with type 1 and no cmd field.
     */
    private void sendSkipStop(){
        HashMap<String, Object> dict = new HashMap<>();
        dict.put("device_type", 96);
        dict.put("type", 1);
        List<byte[]> datas = protocol.encodeData(dict, 0xc2);
        if (datas != null && datas.size() > 0) {
            queueDatas(datas);
        }
    }

    @Override
    public void onBleStateChanged(ICConstant.ICBleState state) {
        // Any change in adapter state ends the worker.
        completeWorker();
    }

    @Override
    public void onConnectionChanged(ICConstant.ICDeviceConnectState connectState, Exception error) {
        // A Connected state leads to service discovery. Any other state stops the timer, completes
        // the worker and reports a disconnection.
        if (connectState == ICConstant.ICDeviceConnectState.ICDeviceConnectStateConnected) {
            discoverServices();
        } else {
            if(this.timer != null){
                this.timer.stop();
                this.timer = null;
            }
            completeWorker();
            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeDisConnected, null);
        }
    }

    @Override
    public void onServicesDiscovered(List<String> services, Exception error) {
        if (error == null && services != null) {
            // When the info service is present, its characteristics are read first and FFB0 is
            // discovered only after the last read in onDataRead; otherwise FFB0 is discovered at
            // once. A discovery error or a null list disconnects.
            if (services.contains("0000180a-0000-1000-8000-00805f9b34fb")) {
                discoverCharacteristics("0000180a-0000-1000-8000-00805f9b34fb");
            } else {
                discoverCharacteristics("0000FFB0-0000-1000-8000-00805F9B34FB");
            }
        } else {
            disconnect();
        }
    }

    @Override
    public void onCharacteristicsDiscovered(String service, List<BleCharacteristic> characteristics, Exception error) {
        if (service.equalsIgnoreCase("0000180a-0000-1000-8000-00805f9b34fb")) {
            // Starts the read chain with entry 0; each onDataRead then requests the next entry.
            readValue("0000180a-0000-1000-8000-00805f9b34fb", infoCharacteristics.get(infoIndex));
            infoIndex += 1;
        } else if (service.equalsIgnoreCase("0000FFB0-0000-1000-8000-00805F9B34FB")) {
            for (BleCharacteristic model : characteristics) {
                if (model.uuid.equalsIgnoreCase("0000FFB1-0000-1000-8000-00805F9B34FB")
                        && (model.property & ICBleUBaseModel.ICBleCharacteristicProperty.ICBleCharacteristicPropertyWriteWithoutResponse.getValue()) == 1) {
                    break;
                }
            }

            // Notifications on FFB2 are enabled before the first command is written through FFB1.
            // The 100 ms sleep blocks this callback's thread between the two steps.
            setNotify(true, "0000FFB0-0000-1000-8000-00805F9B34FB", "0000FFB2-0000-1000-8000-00805F9B34FB");
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Mode 0 with setting 0 is sent first. Connected and a copy of deviceInfo follow,
            // holding whatever info fields were read before this point.
            sendSkipMode(0, 0);
            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeConnected, null);
            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadDeviceInfo, deviceInfo.clone());
        }
    }

    @Override
    public void onDataRead(byte[] data, String service, BleCharacteristic characteristic, Exception error) {
        if (service.equalsIgnoreCase("0000180a-0000-1000-8000-00805f9b34fb")) {
            if (characteristic.uuid.equalsIgnoreCase("00002a23-0000-1000-8000-00805f9b34fb")) {
                // The MAC is built from bytes in reverse order. For an 8-byte value d the result
                // is d[7], d[6], d[5], d[2], d[1], d[0], so d[3] and d[4] are skipped; at least
                // three bytes are needed.
                byte[] dataNew = new byte[6];
                dataNew[0] = data[data.length - 1];
                dataNew[1] = data[data.length - 2];
                dataNew[2] = data[data.length - 3];
                dataNew[3] = data[2];
                dataNew[4] = data[1];
                dataNew[5] = data[0];
                deviceInfo.mac = DeviceUtils.formatMac(DeviceUtils.bytesToHex(dataNew).replace(" ", ""));
            } else if (characteristic.uuid.equalsIgnoreCase("00002a24-0000-1000-8000-00805f9b34fb")) {
                // new String(data) decodes with the platform default charset.
                deviceInfo.modelNumber = new String(data);
            } else if (characteristic.uuid.equalsIgnoreCase("00002a26-0000-1000-8000-00805f9b34fb")) {
                deviceInfo.firmwareRevision = new String(data);
            } else if (characteristic.uuid.equalsIgnoreCase("00002a28-0000-1000-8000-00805f9b34fb")) {
                deviceInfo.softwareRevision = new String(data);
            } else if (characteristic.uuid.equalsIgnoreCase("00002a27-0000-1000-8000-00805f9b34fb")) {
                deviceInfo.hardwareRevision = new String(data);
            } else if (characteristic.uuid.equalsIgnoreCase("00002a29-0000-1000-8000-00805f9b34fb")) {
                deviceInfo.manufacturerName = new String(data);
            }
            // After the last read, infoIndex equals the list size and the chain moves on to FFB0
            // discovery.
            if (infoIndex == infoCharacteristics.size()) {
                discoverCharacteristics("0000FFB0-0000-1000-8000-00805F9B34FB");
            } else {
                readValue("0000180a-0000-1000-8000-00805f9b34fb", infoCharacteristics.get(infoIndex));
                infoIndex += 1;
            }
        } else if (service.equalsIgnoreCase("0000FFB0-0000-1000-8000-00805F9B34FB")) {
            // Any data reported for FFB0 is parsed into a packet, and its status decides whether
            // handlePacket decodes it.
            ICBleProtocolPacketData packetData = protocol.parsePacket(data);
            handlePacket(packetData, characteristic.uuid);
        }
    }

    @Override
    public void onSettingEvent(Integer userFlag, ICSettingPublishEvent.ICSettingPublishCode type, Object object) {
        if (type == ICSettingPublishEvent.ICSettingPublishCode.ICSettingPublishCodeSetUserInfo) {
            // User info is stored for every communication type and supplies the weight for the
            // calorie values. Broadcast devices still get the not-supported callback for every
            // setting type.
            self.pushType = 1;
            self.userInfo = ((UserInfo)object).clone();
        }
        if (self.scanInfo.communicationType == ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeBroadcast) {
            self.postSettingCallback(userFlag, ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeFunctionIsNotSupport);
        } else if (type == ICSettingPublishEvent.ICSettingPublishCode.ICSettingPublishCodeSetSkipMode) {
            Map<String, Object> sModel = (Map<String, Object>)object;
            ICSkipMode mode = (ICSkipMode)sModel.get("mode");
            int setting = (int)sModel.get("setting");
            // The device mode is the ordinal plus one, so ICSkipMode's declaration order must
            // match handlePacket's mapping of 1, 2 and 3 to Freedom, Timing and Count.
            this.sendSkipMode(mode.ordinal() + 1, setting);
        } else if(type == ICSettingPublishEvent.ICSettingPublishCode.ICSettingPublishCodeSetSkipStop){
            this.sendSkipStop();
        }
    }

    @Override
    public void onDataWritten(String serviceUuid, BleCharacteristic characteristicUuid, Exception error) {
        // The error argument is not consulted, so every completion, failed or not, moves the queue
        // to the next chunk.
        advanceWriteQueue();
    }

    @Override
    public void forceDisconnect() {
        // A broadcast worker ends by setting disconnecting, stopping the scan and completing. A
        // connected device first has FFB2 notifications turned off, then the base class
        // disconnects.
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

}
