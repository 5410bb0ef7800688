/*
 * Drives a body-composition scale over BLE. After connecting, it discovers service 6E400001 and
 * enables notifications on 6E400003. It then sends a user-profile handshake to 6E400002 and
 * assembles a multi-frame measurement reply. Outgoing frames pass through a FIFO of PendingData
 * items whose packets are written one at a time, each completed write (onDataWritten) triggering
 * the next. Incoming frames are collected in recvBuffer, tracked by expectedLength and
 * receivedLength. Once complete they are parsed into a comma-separated string and posted as upload
 * data, after which a timer disconnects the device. A disconnection or any adapter state change
 * completes the worker.
 */
package cn.galvilio.icdevicemanager.manager.worker.scale;

import app.model.device.UserInfo;
import ble.util.PacketBuffer;
import ble.util.PeriodicTimer;
import ble.util.SdkLogger;
import cn.galvilio.icdevicemanager.manager.worker.base.BaseWorker;
import cn.galvilio.icdevicemanager.model.other.ICConstant;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePWriteDataModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.BleCharacteristic;
import cn.galvilio.icdevicemanager.notify.worker.ICWUploadEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BodyCompositionWorker extends BaseWorker {

    /**
     * Queue of pending write batches; the head item is the one being written, and it is removed
     * only after its last packet's write completes.
     */
    private ArrayList<PendingData> writeQueue;
    /**
     * Position within the head item's packet list of the packet currently being written; reset to
     * 0 whenever a new head item starts.
     */
    private Integer packetIndex;
    /**
     * True while a queued write is outstanding, so enqueueAndSend does not start a second one in
     * parallel.
     */
    private boolean writing;
    /**
     * Chooses between the acknowledged queue path and a direct unacknowledged write in
     * enqueueAndSend; set true in onStart and again when notifications are enabled.
     */
    boolean ready;

    /**
     * Disconnect timer started after each complete measurement, kept so it can be replaced or
     * stopped in unregister.
     */
    PeriodicTimer timer;
    /**
     * Replaced with a 248-byte array on each header frame and after each parse, so an assembled
     * message must fit in 248 bytes.
     */
    byte[] recvBuffer;
    /**
     * Total length decoded from the header frame, 0 when no message is in progress; continuation
     * frames are appended only while it exceeds 100.
     */
    int expectedLength;
    int receivedLength;

    @Override
    public void onStart() {
        ready = true;
        writing = false;
        writeQueue = new ArrayList();
        packetIndex = Integer.valueOf(0);

        recvBuffer = new byte[280];
        expectedLength = 0;
        receivedLength = 0;

        // State is initialised before connect() because the connection callbacks below use the
        // queue and the buffer.
        connect();
    }

    @Override
    public void unregister() {
        // Stops a pending disconnect timer so it cannot fire after the worker is unregistered.
        if (timer != null) {
            timer.stop();
            timer = null;
        }
        super.unregister();
    }

    /**
     * Wraps one batch as a single queue item with event id 0, so its packets are written back to
     * back before any later batch.
     */
    private void enqueueData(List<byte[]> datas) {

        PendingData data = new PendingData();
        data.eventId = 0;
        data.data = datas;
        enqueueAndSend(data);
    }

    private void enqueueAndSend(PendingData data) {
        // Null items and items with no packets are rejected, so the queue never holds an item that
        // sendNextPacket could not index.
        if (data == null || data.data.size() == 0) {
            SdkLogger.logWarn(tag(), "write data is empty");
            return;
        }

        // The size is taken before the add, so 0 here means nothing was queued ahead of the new
        // item.
        Integer packetCount = Integer.valueOf(writeQueue.size());

        writeQueue.add(data);
        // Starts writing only when idle with an otherwise empty queue; otherwise the item waits
        // until sendNextPacket reaches it.
        if (ready == true && !writing && packetCount == 0) {
            packetIndex = Integer.valueOf(0);
            PendingData obj = writeQueue.get(0);
            List<byte[]> datas = obj.data;
            writing = true;
            writeData(datas.get(packetIndex), "6E400001-B5A3-F393-E0A9-E50E24DCCA9E", "6E400002-B5A3-F393-E0A9-E50E24DCCA9E", ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithResponse);
        } else if (!ready) {
            PendingData obj = writeQueue.get(0);
            List<byte[]> datas = obj.data;
            writeData(datas.get(0), "6E400001-B5A3-F393-E0A9-E50E24DCCA9E", "6E400002-B5A3-F393-E0A9-E50E24DCCA9E", ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithoutResponse);
        }

    }

    /**
     * Advances the queue after each completed write. With a two-packet head, the first write uses
     * index 0; the next call moves to index 1 and writes it. The call after that sees 2 >= 2,
     * removes the head and starts the next item at index 0, or goes idle if none remains.
     */
    private void sendNextPacket() {
        if (writeQueue.size() == 0) {
            packetIndex = Integer.valueOf(0);
            writing = false;
            return;
        }
        packetIndex = Integer.valueOf(packetIndex + 1);
        writing = false;


        PendingData obj = writeQueue.get(0);
        List<byte[]> list = obj.data;

        if (packetIndex >= list.size()) {
            packetIndex = Integer.valueOf(0);
            writeQueue.remove(0);

            if (writeQueue.size() != 0) {
                obj = writeQueue.get(0);
                list = obj.data;
            } else {
                // A null list means the queue is now empty, so writing stays false and no write is
                // issued.
                list = null;
            }
        }

        if (list != null) {
            writing = true;
            writeData(list.get(packetIndex), "6E400001-B5A3-F393-E0A9-E50E24DCCA9E", "6E400002-B5A3-F393-E0A9-E50E24DCCA9E", ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithResponse);
        }
    }

    /**
     * Reassembles a multi-frame message from notification data and parses it once receivedLength
     * reaches expectedLength; the uuid argument is not used.
     */
    private void handleReceived(byte[] data, String uuid) {
        // a frame starting with 0x02 0x48 carries the total length in 6-bit groups
        if (data[0] == 0x02 && data[1] == 0x48) {
            // Each of bytes 2 and 3 is reduced by 0x0A and masked to 6 bits; byte 3 is the high
            // group, and 4 is added. Example: bytes 0x14 and 0x0D give 10 + (3 << 6) + 4 = 206.
            expectedLength = ((data[2] - 0x0A & 0x3F) + ((data[3] - 0x0A & 0x3F) << 6)) + 4;
            // A new header discards any partial message; the completion check below runs only on
            // later frames, so a header frame alone never triggers a parse.
            recvBuffer = new byte[248];
            receivedLength = 0;
            System.arraycopy(data, 0, recvBuffer, receivedLength, data.length);
            receivedLength += data.length;
            SdkLogger.logError(getClass().getSimpleName(), "readlen=" + receivedLength + ", all_len=" + expectedLength);
        } else if (expectedLength > 100) {
            System.arraycopy(data, 0, recvBuffer, receivedLength, data.length);
            receivedLength += data.length;
            SdkLogger.logError(getClass().getSimpleName(), "readlen=" + receivedLength + ", all_len=" + expectedLength);

            if (receivedLength >= expectedLength) {
                // After the 6 skipped bytes come four unsigned shorts, two single bytes, then 41
                // unsigned shorts: 98 bytes read in all.
                PacketBuffer buffer = PacketBuffer.wrap(recvBuffer);
                buffer.setHostOrder(true);
                buffer.skip(6);

                // Height is divided by 10 and truncated, so a raw 1705 gives 170; weight, body-fat
                // and muscle keep one decimal.
                int height = (int) (buffer.readUnsignedShort() / 10.0);
                double weight = buffer.readUnsignedShort() / 10.0;
                int pbfn = buffer.readUnsignedShort();
                double pbf = pbfn / 10.0;
                double smm = buffer.readUnsignedShort() / 10.0;
                // Two bytes combined as first * 10 + second, so raw bytes 1 and 5 give 15.0.
                double vfal = (double) (buffer.readUnsignedByte() * 10 + buffer.readUnsignedByte());

                // String order: height, weight, sex ordinal, age, the three values above, then the
                // ten values below, each followed by a comma, including the last.
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append(height + ",");
                stringBuffer.append(weight + ",");
                stringBuffer.append(userInfo.sex.ordinal() + ",");
                stringBuffer.append(userInfo.age + ",");
                stringBuffer.append(pbf + ",");
                stringBuffer.append(smm + ",");
                stringBuffer.append(vfal + ",");

                ArrayList<Double> ms = new ArrayList<>();
                // All 41 shorts are read to stay aligned, but only indices 31 to 40 are used; raw
                // 523 at index 35 becomes 52.3.
                for (int index = 0; index < 41; index++) {
                    double value;
                    int raw = (int) buffer.readUnsignedShort();
                    if (index == 16 || index == 17 || index == 18 || index == 19 || index == 20) {
                        value = (double) raw / 1000.0;
                    } else if (index == 3) {
                        value = (double) raw / 100.0;
                    } else {
                        value = (double) raw / 10.0;
                    }
                    ms.add(value);
                }

                double ira20 = ms.get(31);
                double ila20 = ms.get(32);
                double it20 = ms.get(33);
                double irl20 = ms.get(34);
                double ill20 = ms.get(35);
                double ira100 = ms.get(36);
                double ila100 = ms.get(37);
                double it100 = ms.get(38);
                double irl100 = ms.get(39);
                double ill100 = ms.get(40);

                stringBuffer.append(ira20 + ",");
                stringBuffer.append(ila20 + ",");
                stringBuffer.append(it20 + ",");
                stringBuffer.append(irl20 + ",");
                stringBuffer.append(ill20 + ",");
                stringBuffer.append(ira100 + ",");
                stringBuffer.append(ila100 + ",");
                stringBuffer.append(it100 + ",");
                stringBuffer.append(irl100 + ",");
                stringBuffer.append(ill100 + ",");

                SdkLogger.logError(getClass().getSimpleName(), "upload data: " + stringBuffer.toString());
                HashMap<String, Object> obj = new HashMap<>();
                obj.put("data", stringBuffer.toString());
                obj.put("type", 1048576);

                // Cleared so continuation frames are dropped until the next header starts a fresh
                // buffer.
                expectedLength = 0;
                receivedLength = 0;
                recvBuffer = new byte[248];
                postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, obj);

                // Replaces any earlier disconnect timer so only one is pending.
                if (timer != null) {
                    timer.stop();
                    timer = null;
                }

                // The first tick stops the timer and disconnects, so it acts as a one-shot delay
                // after each complete measurement.
                timer = PeriodicTimer.create(2000, new PeriodicTimer.TimerCallback() {
                    @Override
                    public void onTick() {
                        timer.stop();
                        disconnect();
                    }
                });
                timer.start();

            }
        }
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
        // The error argument is not checked; discovery always targets service 6E400001.
        discoverCharacteristics("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");
    }

    @Override
    public void onCharacteristicsDiscovered(String service, List<BleCharacteristic> characteristics, Exception error) {
        // The handshake continues in onNotifyChanged once notifications on 6E400003 are enabled.
        setNotify(true, "6E400001-B5A3-F393-E0A9-E50E24DCCA9E", "6E400003-B5A3-F393-E0A9-E50E24DCCA9E");
    }

    @Override
    public void onDataRead(byte[] data, String service, BleCharacteristic characteristic, Exception error) {
        handleReceived(data, characteristic.uuid);
    }

    @Override
    public void onUserInfoUpdated(UserInfo userInfo, UserInfo oldUserInfo) {
        super.onUserInfoUpdated(userInfo, oldUserInfo);

        sendHandshake();
    }

    /**
     * Height is sent in tenths as a big-endian 16-bit value: 170 becomes 1700 = 0x06A4, so byte 8
     * is 0x06 and byte 9 is 0xA4. Byte 6 is 1 for male and 0 otherwise; byte 7 is the age's low
     * byte.
     */
    public void sendHandshake() {
        int height = self.userInfo.height * 10;
        byte[] datas = new byte[12];
        datas[0] = (byte) 0x02;
        datas[1] = (byte) 0x48;
        datas[2] = (byte) 0x10;
        datas[3] = (byte) (0x0A & 0xff);
        datas[4] = (byte) 0x48;
        datas[5] = (byte) 0x43;
        datas[6] = (byte) (self.userInfo.sex != ICConstant.ICSexType.ICSexTypeMale ? 0x00 : 0x01);
        datas[7] = (byte) (self.userInfo.age & 0xff);
        datas[8] = (byte) ((height & 0xff00) >> 8);
        datas[9] = (byte) (height & 0xff);
        datas[10] = (byte) 0x00;
        datas[11] = (byte) 0x03;

        // checksum: sum of bytes 1..9, reduced to 6 bits and offset by 10
        for (int i = 1; i < datas.length - 2; i++) {
            datas[datas.length - 2] = (byte) (datas[datas.length - 2] + datas[i]);
        }

        // The final checksum lies in the range 10 to 73.
        datas[datas.length - 2] = (byte) ((datas[datas.length - 2] & 63) + 10);

        ArrayList<byte[]> dataList = new ArrayList<>();
        dataList.add(datas);
        enqueueData(dataList);
    }

    @Override
    public void onNotifyChanged(String service, BleCharacteristic characteristic, Exception error) {
        if (service.equalsIgnoreCase("6E400001-B5A3-F393-E0A9-E50E24DCCA9E")
                && characteristic.uuid.equalsIgnoreCase("6E400003-B5A3-F393-E0A9-E50E24DCCA9E")) {
            // Set before the handshake is queued so enqueueAndSend takes the acknowledged path.
            ready = true;
            try {
                // Blocks the calling thread for 160 ms; an interruption is only printed and the
                // handshake still goes out.
                Thread.sleep(160);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            sendHandshake();
            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeConnected, null);
        }
    }

    @Override
    public void onDataWritten(String service, BleCharacteristic characteristic, Exception error) {
        // Every write completion advances the queue, whether or not error is set.
        sendNextPacket();
    }
}
