/*
 * Drives a body scale over one BLE service. After connecting, it discovers services and
 * characteristics, turns on notifications, and queues user-profile and clock packets. These are
 * written one at a time, with each next write started from the write-complete callback. Incoming
 * notifications go to handlePacket, which checks the header byte and dispatches on a command byte
 * to live weight readings, standalone weight records or a two-state status report, posting results
 * as upload events. Live readings share currentWeight, stabilizing and stableTimer, which together
 * suppress repeated reports and promote a settling reading to stable after ten seconds.
 */
package cn.galvilio.icdevicemanager.manager.worker.scale;

import cn.galvilio.icdevicemanager.manager.worker.base.BaseWorker;
import cn.galvilio.icdevicemanager.model.other.ICConstant;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePWriteDataModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.BleCharacteristic;
import cn.galvilio.icdevicemanager.notify.worker.ICWUploadEvent;
import app.model.measure.BodyFatData;
import ble.util.BodyFatCalculator;
import ble.util.DeviceUtils;
import ble.util.PacketBuffer;
import ble.util.PeriodicTimer;
import ble.util.SdkLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BodyScaleWorker2 extends BaseWorker {

    /**
     * FIFO of outgoing items; the head item stays in the list while its chunks are written and is
     * removed only after its last chunk is acknowledged.
     */
    private ArrayList<BaseWorker.PendingData> packetQueue;
    /**
     * Index of the chunk being written within the head item's data list; reset to 0 whenever a new
     * item starts.
     */
    private Integer packetIndex;
    /**
     * True while a write is outstanding, so queueAndSend starts a write itself only when nothing
     * is in flight.
     */
    private boolean sending;
    /**
     * Latest live reading from command 1; its weightKg is the reference for the 0.005 and 0.05 kg
     * comparisons in handlePacket.
     */
    BodyFatData currentWeight;
    /**
     * Set once a stable result has been posted, by a stable packet or by the timer; while true,
     * live packets within 0.05 kg of currentWeight are ignored.
     */
    boolean stabilizing;
    /**
     * Ten-second timer started by a settling packet; non-null means a promotion to stable is still
     * waiting.
     */
    PeriodicTimer stableTimer;

    @Override
    public void onStart() {
        // The queue must exist before anything is enqueued, which happens only after connection
        // and discovery.
        this.packetQueue = new ArrayList<>();
        this.stabilizing = false;
        connect();
    }

    /**
     * Wraps one ready-made packet as a single-chunk item with eventId 0, so sendNextPacket removes
     * it after its first write completes.
     */
    private void enqueueRawPacket(byte[] data) {
        ArrayList<byte[]> datas = new ArrayList<>();
        datas.add(data);
        BaseWorker.PendingData dataObj = new BaseWorker.PendingData();
        dataObj.eventId = 0;
        dataObj.data = datas;
        queueAndSend(dataObj);
    }

    private void queueAndSend(BaseWorker.PendingData data) {
        if (data == null || data.data.size() == 0) {
            // something error.
            return;
        }

        //  set up package
        Integer packetCount = packetQueue.size();
        // Size is taken before adding: a non-empty queue means a write chain is already running
        // through onDataWritten, so the new item just waits its turn.
        packetQueue.add(data);

        // Starts the chain only when idle and this is the sole item; of the four start-up packets,
        // only the first is written here.
        if (!sending && packetCount == 0) {
            //  reset package index
            this.packetIndex = 0;
            //  send package
            BaseWorker.PendingData _dataObj = packetQueue.get(0);
            List<byte[]> _wDatas = _dataObj.data;
            sending = true;
            // The write response triggers onDataWritten and thus sendNextPacket, which continues
            // the chain.
            this.writeData(_wDatas.get(packetIndex), "0000FFF0-0000-1000-8000-00805F9B34FB", "0000FFF2-0000-1000-8000-00805F9B34FB", ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithResponse);
        }
    }

    /**
     * Runs after each acknowledged write: moves to the head item's next chunk, or drops the head
     * once its chunks are used up and starts the following item at chunk 0.
     */
    private void sendNextPacket() {
        // An empty queue means nothing is outstanding, so the index and flag are reset for the
        // next queueAndSend.
        if (packetQueue.size() == 0) {
            packetIndex = 0;
            sending = false;
            return;
        }

        packetIndex += 1;
        sending = false;
        BaseWorker.PendingData _dataObj = packetQueue.get(0);
        List<byte[]> _wDatas = _dataObj.data;
        // Example: for a one-chunk item, packetIndex 1 >= size 1, so the item is removed and the
        // next item, if any, is written from chunk 0.
        if (packetIndex >= _wDatas.size()) {
            packetIndex = 0;
            packetQueue.remove(0);
            _wDatas = packetQueue.size() != 0 ? packetQueue.get(0).data : null;
        }
        if (_wDatas != null) {
            sending = true;
            // A 100 ms pause separates consecutive writes.
            try {Thread.sleep(100);} catch (InterruptedException e) {e.printStackTrace();}
            this.writeData(_wDatas.get(packetIndex), "0000FFF0-0000-1000-8000-00805F9B34FB", "0000FFF2-0000-1000-8000-00805F9B34FB",ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithResponse);
        }
    }

    /**
     * Packets with another first byte, and commands other than 1, 2 and 3, are dropped without any
     * event.
     */
    private void handlePacket(byte[] packetData, String tag) {
        PacketBuffer buffer = PacketBuffer.wrap(packetData);
        buffer.setHostOrder(false);

        int head = buffer.readUnsignedByte();
        if (head != 0xdb) {
            // bad head
            return;
        }

        // The second byte is read only to skip it.
        buffer.readUnsignedByte();
        int cmd = buffer.readUnsignedByte();

        if (cmd == 0x01) {
            // weight data
            int nWeight = buffer.readUnsignedShort();
            // Payload after the command byte: a two-byte weight in hundredths of a kilogram, a
            // two-byte adc value, a four-byte time, then one stability byte.
            int adc = buffer.readUnsignedShort();
            int utc = buffer.readInt();
            int isStable = buffer.readUnsignedByte();
            // Example: nWeight 6530 gives 65.30 kg here and weightG 65300 below.
            float weight = (float)nWeight / 100.0f;

            SdkLogger.logInfo(device.identifier, "weight="+nWeight+",adc="+adc+",isStable="+isStable);

            // 0x01 is a settling reading: it is posted as unstable at once, and a timer reports it
            // as stable if nothing replaces it for ten seconds.
            if (isStable == 0x01) {
                // Stabling status.
                if (currentWeight == null) {
                    currentWeight = new BodyFatData();
                }

                // has measure, not clear
                if (stabilizing && Math.abs(currentWeight.weightKg - weight) > 0.05) {
                    // A move of more than 0.05 kg after a stable result starts a new measurement;
                    // for example, stable at 65.30 then 65.40 differs by 0.10, so the reading is
                    // processed again.
                    stabilizing = false;
                    currentWeight.isStabilized = false;
                }

                // already stabilized, or weight unchanged while a timer is pending: do nothing.
                if (stabilizing || Math.abs(weight-currentWeight.weightKg) < 0.005 && stableTimer != null) {
                    // Example: with a timer pending, a repeated 65.30 differs by under 0.005 and
                    // is dropped, so identical packets do not restart the timer.
                    return;
                }

                currentWeight.isHistoryData = false;
                ICConstant.ICBFAType bftype = DeviceUtils.defaultBfaType();
                currentWeight.bfaType = bftype;
                // These fixed divisions, electrode count and precisions are set identically in
                // every reading this worker builds.
                currentWeight.kgScaleDivision = 0x00;
                currentWeight.lbScaleDivision = 0x04;
                currentWeight.electrodeCount = 0x04;
                currentWeight.precisionKg = 0x02;
                currentWeight.precisionStLb = 0x01;
                currentWeight.precisionLb = 0x01;
                currentWeight.weightG = nWeight * 10;
                currentWeight.weightKg = weight;
                currentWeight.weightLb = DeviceUtils.kgToLb(weight, 1);
                // Stones and remaining pounds come from the pound value; for example, 144.0 lb
                // gives 10 st and 4.0 lb.
                currentWeight.weightSt = (int)(currentWeight.weightLb / 14);
                currentWeight.weightStLb = currentWeight.weightLb - currentWeight.weightSt * 14;
                currentWeight.isStabilized = false;
                currentWeight.impedance = 0;
                currentWeight.time = utc;

                // This live event carries isStabilized false.
                postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, currentWeight.clone());

                // weightData is taken at this point and captured by the callback, which posts it
                // unchanged if the timer fires.
                BodyFatData weightData = currentWeight.clone();
                weightData.isStabilized = true;

                // report the weight as stable if no stable packet arrives within 10 seconds
                if (stableTimer != null) {
                    // Any earlier timer is stopped first, so only the latest settling weight can
                    // be promoted.
                    stableTimer.stop();
                    stableTimer = null;
                }
                stableTimer = PeriodicTimer.create(10000, new PeriodicTimer.TimerCallback() {
                    //MARK: - TimerCallback
                    @Override
                    public void onTick() {
                        if (stableTimer != null) {
                            stableTimer.stop();
                            stableTimer = null;
                        }

                        // Setting stabilizing makes later settling and stable packets within 0.05
                        // kg of this weight return early.
                        stabilizing = true;
                        postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, weightData);

                    }
                });
                stableTimer.start();
            } else if (isStable == 0x02) {
                // Stable status.

                if (currentWeight == null) {
                    currentWeight = new BodyFatData();
                }

                // has measure, not clear
                if (stabilizing && Math.abs(currentWeight.weightKg - weight) > 0.05) {
                    stabilizing = false;
                    currentWeight.isStabilized = false;
                }

                // weight has changed, measure again.
                if (Math.abs(currentWeight.weightKg-weight) > 0.05) {
                    // Any move beyond 0.05 kg clears the stable state, even when no stable result
                    // has been posted yet.
                    stabilizing = false;
                    currentWeight.isStabilized = false;
                }

                // already stabilized, or stable weight unchanged: do nothing.
                if (stabilizing || Math.abs(weight-currentWeight.weightKg) < 0.005 && currentWeight.isStabilized) {
                    // Example: a second stable 65.30 after one was already posted returns here,
                    // but a stable 65.30 following a settling 65.30 whose timer is still pending
                    // is processed, because isStabilized is still false.
                    return;
                }

                // A stable packet supersedes a pending timer, so the settling reading is not also
                // posted as stable later.
                if (stableTimer != null) {
                    stableTimer.stop();
                    stableTimer = null;
                }
                currentWeight.isHistoryData = false;
                ICConstant.ICBFAType bftype = DeviceUtils.defaultBfaType();
                currentWeight.bfaType = bftype;
                currentWeight.kgScaleDivision = 0x00;
                currentWeight.lbScaleDivision = 0x04;
                currentWeight.electrodeCount = 0x04;
                currentWeight.precisionKg = 0x02;
                currentWeight.precisionStLb = 0x01;
                currentWeight.precisionLb = 0x01;
                currentWeight.weightG = nWeight * 10;
                currentWeight.weightKg = weight;
                currentWeight.weightLb = DeviceUtils.kgToLb(weight, 1);
                currentWeight.weightSt = (int)(currentWeight.weightLb / 14);
                currentWeight.weightStLb = currentWeight.weightLb - currentWeight.weightSt * 14;
                // impedance holds the raw adc value unless the block below converts it, which
                // happens only when adc is nonzero and at least 1500.
                currentWeight.impedance = adc;
                currentWeight.time = utc;
                currentWeight.isStabilized = true;

                stabilizing = true;

                if (adc != 0) {
                    currentWeight.impedance = adc;
                    // Example: adc 5000 at 65.30 kg gives ((5000 - 1000) + 653 * -0.4) / 0.6 / 10
                    // = 3738.8 / 6 ≈ 623.1.
                    if (currentWeight.impedance >= 1500) {
                        currentWeight.impedance = ((currentWeight.impedance - 1000) + (currentWeight.weightKg * 10.0 * -0.4)) / 0.6 / 10.0;
                    }

                    bftype = DeviceUtils.defaultBfaType();
                    currentWeight.bfaType = bftype;
                    // Body composition uses the stored user profile (sex as its enum ordinal,
                    // height, age and the user's bfaType ordinal) together with the device's
                    // default type value.
                    Integer sex = userInfo.sex.ordinal();
                    Integer height = userInfo.height;
                    Integer age = userInfo.age;

                    currentWeight.bmi = BodyFatCalculator.calcBmi(weight, height, bftype.getValue(), userInfo.bfaType.ordinal());
                    // Each calculator call gets the converted impedance and the measured weight,
                    // not the profile weight.
                    currentWeight.bodyFatPercent = BodyFatCalculator.calcBodyFatRate(currentWeight.impedance, 0.0, sex, age, weight, height, bftype.getValue(), userInfo.bfaType.ordinal());
                    currentWeight.boneMass = BodyFatCalculator.calcBoneMass(currentWeight.impedance, 0.0, sex, age, weight, height, bftype.getValue(), userInfo.bfaType.ordinal());
                    currentWeight.visceralFat = BodyFatCalculator.calcVisceralFat(currentWeight.impedance, 0.0, sex, age, weight, height, bftype.getValue(), userInfo.bfaType.ordinal());
                    currentWeight.muscleMass = BodyFatCalculator.calcMuscleMass(currentWeight.impedance, 0.0, sex, age, weight, height, bftype.getValue(), userInfo.bfaType.ordinal());
                    currentWeight.bodyAge = BodyFatCalculator.calcBodyAge(currentWeight.impedance, 0.0, sex, age, weight, height, bftype.getValue(), userInfo.bfaType.ordinal());
                    currentWeight.waterRate = BodyFatCalculator.calcWaterRate(currentWeight.impedance, 0.0, sex, age, weight, height, bftype.getValue(), userInfo.bfaType.ordinal());
                    currentWeight.proteinRate = BodyFatCalculator.calcProteinRate(currentWeight.impedance, 0.0, sex, age, weight, height, bftype.getValue(), userInfo.bfaType.ordinal());
                    currentWeight.bodyScore = BodyFatCalculator.calcBodyScore(currentWeight.impedance, 0.0, sex, age, weight, height, bftype.getValue(), userInfo.bfaType.ordinal()).intValue();
                    currentWeight.bmr = BodyFatCalculator.calcBmr(currentWeight.impedance, 0.0, sex, age, weight, height, bftype.getValue(), userInfo.bfaType.ordinal());
                    currentWeight.fatFreeMass = BodyFatCalculator.calcFatFreeMass(currentWeight.impedance, 0.0, sex, age, weight, height, bftype.getValue(), userInfo.bfaType.ordinal());
                }

                // With adc zero, the stable reading is posted with impedance 0 and no body
                // composition values set here.
                postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, currentWeight.clone());

            } else {

                // Any other stability byte is treated as unsettled data, and currentWeight is
                // replaced by a fresh object, discarding earlier stable state.
                double last_weight = 0.0;

                if (currentWeight != null) {
                    last_weight = currentWeight.weightKg;
                    currentWeight = null;
                }
                currentWeight = new BodyFatData();

                // Unsettled data cancels any pending promotion to stable.
                if (stableTimer != null) {
                    stableTimer.stop();
                    stableTimer = null;
                }

                // weight has unchanged, do nothing.
                if (Math.abs(weight - last_weight) < 0.005) {
                    // Example: a previous 65.30 and a new 65.30 post nothing; only weightKg is
                    // carried over, so the next comparisons still have a reference.
                    currentWeight.weightKg = last_weight;
                    return;
                }

                // A changed weight clears stabilizing, so the next settling or stable packet is
                // handled in full.
                stabilizing = false;

                currentWeight.isHistoryData = false;
                ICConstant.ICBFAType bftype = DeviceUtils.defaultBfaType();
                currentWeight.bfaType = bftype;
                currentWeight.kgScaleDivision = 0x00;
                currentWeight.lbScaleDivision = 0x04;
                currentWeight.electrodeCount = 0x04;
                currentWeight.precisionKg = 0x02;
                currentWeight.precisionStLb = 0x01;
                currentWeight.precisionLb = 0x01;
                currentWeight.weightG = nWeight * 10;
                currentWeight.weightKg = weight;
                currentWeight.weightLb = DeviceUtils.kgToLb(weight, 1);
                currentWeight.weightSt = (int) (currentWeight.weightLb / 14);
                currentWeight.weightStLb = currentWeight.weightLb - currentWeight.weightSt * 14;
                currentWeight.weightKg = weight;
                // Unlike the stable path, impedance here stays the raw adc value.
                currentWeight.impedance = adc;
                currentWeight.time = utc;
                currentWeight.isStabilized = false;

                postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, currentWeight.clone());

            }
        } else if (cmd == 0x02) {
            // weight data
            int nWeight = buffer.readUnsignedShort();
            int adc = buffer.readUnsignedShort();
            int utc = buffer.readInt();
            int isStable = buffer.readUnsignedByte();
            float weight = (float)nWeight / 100.0f;


            // Command 2 carries the same payload layout but is posted as a standalone
            // BodyFatData. It leaves currentWeight, the stability flags and the timer untouched.
            // Its stability byte is read but not used.
            BodyFatData weightData = new BodyFatData();
            ICConstant.ICBFAType bftype = DeviceUtils.defaultBfaType();
            weightData.bfaType = bftype;
            weightData.kgScaleDivision = 0x00;
            weightData.lbScaleDivision = 0x04;
            weightData.electrodeCount = 0x04;
            weightData.precisionKg = 0x02;
            weightData.precisionStLb = 0x01;
            weightData.precisionLb = 0x01;
            weightData.weightG = nWeight * 10;
            weightData.weightKg = weight;
            weightData.weightLb = DeviceUtils.kgToLb(weight, 1);
            weightData.weightSt = (int)(weightData.weightLb / 14);
            weightData.weightStLb = weightData.weightLb - weightData.weightSt * 14;
            weightData.weightKg = weight;
            weightData.impedance = adc;
            weightData.time = utc;

            weightData.impedance = adc;
            // Uses the same conversion as the stable live path; values below 1500, including 0,
            // pass unchanged, and no body composition is calculated.
            if (weightData.impedance >= 1500) {
                weightData.impedance = ((weightData.impedance - 1000) + (weightData.weightKg * 10.0 * -0.4)) / 0.6 / 10.0;
            }

            bftype = DeviceUtils.defaultBfaType();
            weightData.bfaType = bftype;

            // Posted directly, without isHistoryData or isStabilized being set here.
            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, weightData);

        } else if (cmd == 0x03) {

            // One state byte follows: 0x03 is posted as state 1, 0x04 as state 0, and any other
            // value is dropped.
            int state = buffer.readUnsignedByte();
            int bHasPrint = 0;
            switch (state) {
                case 0x03:
                    bHasPrint = 1;
                    break;
                case 0x04:
                    bHasPrint = 0;
                    break;
                default:
                    return;
            }

            {
                // Uses the same upload event type as weight readings, but the payload is a map
                // holding type 1 and the state.
                HashMap<String, Object> dict = new HashMap<>();
                dict.put("type", 1);
                dict.put("state", bHasPrint);
                postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, dict);
            }

        }

    }

    /**
     * Returns the input followed by one byte, the XOR of all input bytes; for example, the bytes
     * 0xbd and 0x05 alone would give 0xb8.
     */
    byte[] appendChecksum(byte[] data) {
        PacketBuffer buffer = PacketBuffer.wrap(data);
        buffer.setHostOrder(false);

        int xor = 0;
        for (int i = 0; i < data.length; i++) {
            xor ^= buffer.readUnsignedByte();
        }

        PacketBuffer ret = PacketBuffer.allocate(32);
        buffer.setHostOrder(false);

        ret.writeBytes(data);
        ret.writeByte((byte)xor);

        return ret.toByteArray();
    }

    //- MARK: - 业务

    void sendUserInfo() {
        // Frame layout: two fixed leading bytes, a zero byte, height, age, a sex flag, the profile
        // weight as a short, a zero short and a zero byte, then the checksum.
        PacketBuffer buffer = PacketBuffer.allocate(32);
        buffer.setHostOrder(false);

        buffer.writeByte((byte)0xbd);
        buffer.writeByte((byte)0x09);

        buffer.writeByte((byte)0x00);
        // The byte casts keep only the low eight bits of height and age.
        buffer.writeByte((byte)(int)userInfo.height);
        buffer.writeByte((byte)(int)userInfo.age);
        buffer.writeByte((byte)(userInfo.sex == ICConstant.ICSexType.ICSexTypeFemal ? 0x01 : 0x00 ));

        // Example: a profile weight of 70.5 kg is written as 7050.
        buffer.writeShort((short)(userInfo.weight * 100.0));
        buffer.writeShort((short)(0x00));

        buffer.writeByte((byte)0x00);

        byte[] data = appendChecksum(buffer.toByteArray());
        enqueueRawPacket(data);
    }

    /**
     * Sends the current time as whole seconds since the Unix epoch in a four-byte int, after two
     * fixed bytes and a 0x01 byte, followed by the checksum.
     */
    void sendTimeSync() {
        PacketBuffer buffer = PacketBuffer.allocate(32);
        buffer.setHostOrder(false);

        buffer.writeByte((byte)0xbd);
        buffer.writeByte((byte)0x05);

        buffer.writeByte((byte)0x01);

        int timestamp = (int)(System.currentTimeMillis() / 1000);
        buffer.writeInt(timestamp);

        byte[] data = appendChecksum(buffer.toByteArray());
        enqueueRawPacket(data);
    }

    //MARK: - Events
    @Override
    public void onBleStateChanged(ICConstant.ICBleState state) {
        // Any Bluetooth adapter state change ends this worker, whatever the new state is.
        completeWorker();
    }

    @Override
    public void onConnectionChanged(ICConstant.ICDeviceConnectState state, Exception error) {
        // Every state other than connected counts as a disconnect: the timer is stopped so it
        // cannot post a stable reading afterwards, then the worker completes and a disconnected
        // event is posted.
        if (state == ICConstant.ICDeviceConnectState.ICDeviceConnectStateConnected) {
            discoverServices();
        } else {
            if (stableTimer != null) {
                stableTimer.stop();
                stableTimer = null;
            }
            completeWorker();
            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeDisConnected, null);
        }
    }

    @Override
    public void onServicesDiscovered(List<String> services, Exception error) {
        // Only the FFF0 service is explored; the discovered list and error are not examined.
        discoverCharacteristics("0000FFF0-0000-1000-8000-00805F9B34FB");
    }

    @Override
    public void onCharacteristicsDiscovered(String service, List<BleCharacteristic> characteristics, Exception error) {
        if (service.equalsIgnoreCase("0000FFF0-0000-1000-8000-00805F9B34FB")) {
            // Notifications on FFF1 deliver the packets that onDataRead routes to handlePacket.
            setNotify(true, "0000FFF0-0000-1000-8000-00805F9B34FB", "0000FFF1-0000-1000-8000-00805F9B34FB");
            try {Thread.sleep(100);} catch (InterruptedException e) {e.printStackTrace();};
            // Four packets are queued: the first is written at once and each later one follows an
            // onDataWritten callback, so the connected event is posted once they are queued, not
            // once they are written.
            sendUserInfo();
            sendUserInfo();
            sendTimeSync();
            sendTimeSync();
            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeConnected, null);
        }
    }

    @Override
    public void onDataRead(byte[] data, String service, BleCharacteristic characteristic, Exception error) {
        if (service.equalsIgnoreCase("0000FFF0-0000-1000-8000-00805F9B34FB")) {
            // Data from other services is ignored.
            handlePacket(data, characteristic.uuid);
        }
    }

    @Override
    public void onNotifyChanged(String service, BleCharacteristic characteristic, Exception error) {
        super.onNotifyChanged(service, characteristic, error);
    }

    @Override
    public void onDataWritten(String service, BleCharacteristic characteristic, Exception error) {
        super.onDataWritten(service, characteristic, error);
        // Each write completion advances the queue; error is not examined, so a failed write still
        // moves on.
        sendNextPacket();
    }

    @Override
    public void forceDisconnect() {
        // Notifications are switched off before the base class disconnects.
        setNotify(false, "0000FFF0-0000-1000-8000-00805F9B34FB", "0000FFF1-0000-1000-8000-00805F9B34FB");
        super.forceDisconnect();
    }

}
