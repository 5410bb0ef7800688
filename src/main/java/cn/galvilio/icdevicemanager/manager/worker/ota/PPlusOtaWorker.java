/*
 * Drives a firmware upgrade of one BLE device. onStart loads the upgrade file through the protocol
 * codec, adds up the group counts of its partitions and connects. Once notifications on FF03 are
 * on, it sends either a version request or a file header. After that, each decoded reply from the
 * device chooses the next command: a partition header, a data block, the next partition or the
 * finish command. Commands go through a queue that writes one chunk per write acknowledgment on
 * FF02, while block data goes straight to FF04. Progress is posted as the share of groups sent.
 */
package cn.galvilio.icdevicemanager.manager.worker.ota;

import ble.util.DeviceUtils;
import ble.util.PeriodicTimer;
import ble.util.SdkLogger;
import ble.util.WorkThreadHelper;
import app.model.device.UserInfo;

import cn.galvilio.icbleprotocol.ICBleProtocol;
import cn.galvilio.icdevicemanager.manager.worker.base.BaseWorker;
import cn.galvilio.icdevicemanager.manager.worker.base.WriteWorker;
import cn.galvilio.icdevicemanager.model.other.ICConstant;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePWriteDataModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.BleCharacteristic;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUBaseModel;
import cn.galvilio.icdevicemanager.notify.setting.ICSettingPublishEvent;
import cn.galvilio.icdevicemanager.notify.worker.ICWUploadEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PPlusOtaWorker extends WriteWorker {
    /**
     * File description loaded in onStart; its "code" must be 0, and its "partitions" list gives a
     * group_count for each partition.
     */
    HashMap<String, Object> fileInfo;

    private PeriodicTimer task;
    boolean ready;
    /**
     * True when the scanned otaType is 2; onNotifyChanged uses it to open with the file header
     * instead of a version request.
     */
    boolean usePPlusOta;

    /**
     * Partition being sent; only a 0x85 reply advances it, and it is not reset on reconnect.
     */
    int partIndex;
    /**
     * Block within the current partition; reset to 0 by 0x81 and 0x85 replies and incremented
     * after each block is sent.
     */
    int blockIndex;

    private ICBleProtocol protocol;
    boolean upgradeDone;

    /**
     * Sum of group_count over all partitions, the denominator of the progress percentage.
     */
    int totalGroups;
    /**
     * Blocks sent so far across all partitions; kept across reconnects.
     */
    int groupsDone;
    /**
     * Last percentage posted, so that reportStatus can drop repeats.
     */
    int lastPercent;

    // queued command packets, sent one write at a time
    private ArrayList<BaseWorker.PendingData> pendingWrites;
    /**
     * Position of the next chunk inside the head entry of pendingWrites.
     */
    private Integer writeIndex;
    /**
     * True while a queued chunk is waiting for its write acknowledgment.
     */
    private boolean writing;

    @Override
    public void onStart() {
        ready = true;
        upgradeDone = false;
        pendingWrites = new ArrayList<>();
        writeIndex = 0;
        writing = false;
        usePPlusOta = self.scanInfo.otaType == 2;
        partIndex = 0;
        blockIndex = 0;
        lastPercent = 0;
        // The same codec instance loads the file, encodes every command and decodes every reply.
        protocol = ICBleProtocol.create(ICBleProtocol.ICBleProtocolVer.ICBleProtocolVerJumpRopeOTA);
        totalGroups = 0;
        groupsDone = 0;
        {
            HashMap dict = new HashMap<String, Object>();
            dict.put("filepath", self.otaFilePath);
            // decodeWithParams receives a one-byte array, type 1 and the file path; the first
            // returned map is taken as the file description.
            List<Map<String, Object>> otainfos = protocol.decodeWithParams(new byte[1], 1, dict);
            if (otainfos != null && otainfos.size() > 0) {
                fileInfo = (HashMap<String, Object>) otainfos.get(0);
                int code = (int) fileInfo.get("code");
                SdkLogger.logInfo(tag(), "load file: " + code);
                // A nonzero code means the file was rejected: failure is reported and the worker
                // completed on the work thread, and no connection is opened.
                if (code != 0) {
                    WorkThreadHelper.getInstance().postToWork(new WorkThreadHelper.Task() {
                        @Override
                        public void run() {
                            reportStatus(ICConstant.ICUpgradeStatus.ICUpgradeStatusFailFileInvalid);
                            completeWorker();
                        }
                    });
                    return;
                }
                List<Map<String, Object>> partitions = (List<Map<String, Object>>) fileInfo.get("partitions");
                // Example: partitions with group_count 5 and 3 give totalGroups 8.
                for (Map<String, Object> map : partitions) {
                    int group = (int) map.get("group_count");
                    totalGroups += group;
                }
                // The connection starts only after the file loads; from here on, BLE callbacks
                // drive the upgrade.
                connect();
                return;
            }
            // A null or empty decode result is handled the same way as an invalid file.
            SdkLogger.logInfo(tag(), "load file fail, " + self.otaFilePath);
            WorkThreadHelper.getInstance().postToWork(new WorkThreadHelper.Task() {
                @Override
                public void run() {
                    reportStatus(ICConstant.ICUpgradeStatus.ICUpgradeStatusFailFileInvalid);
                    completeWorker();
                }
            });
        }
    }

    @Override
    public void unregister() {
        // The periodic timer is stopped and dropped before the base class unregisters.
        if (task != null) {
            task.stop();
            task = null;
        }
        super.unregister();
    }

    private void enqueueData(List<byte[]> datas) {
        // All packets encoded for one command form a single queue entry with eventId 0.
        BaseWorker.PendingData dataObj = new BaseWorker.PendingData();
        dataObj.eventId = 0;
        dataObj.data = datas;
        queueWrite(dataObj);
    }

    private void queueWrite(BaseWorker.PendingData data) {
        if (data == null || data.data.size() == 0) {
            SdkLogger.logWarn(tag(), "write data is empty");
            return;
        }
        // packetCount is read before the add, so 0 with writing false means the queue was idle;
        // the new entry's first chunk is then written at once, with response. Otherwise the entry
        // waits for advanceWrite.
        Integer packetCount = pendingWrites.size();
        pendingWrites.add(data);
        if (writing == false && packetCount == 0) {
            writeIndex = 0;
            BaseWorker.PendingData _dataObj = pendingWrites.get(0);
            List<byte[]> _wDatas = _dataObj.data;
            writing = true;
            writeData(_wDatas.get(writeIndex), "5833FF01-9B8B-5191-6142-22A4536EF123", "5833FF02-9B8B-5191-6142-22A4536EF123", ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithResponse);
        } else if (ready == false) {
            BaseWorker.PendingData _dataObj = pendingWrites.get(0);
            List<byte[]> _wDatas = _dataObj.data;
            writeData(_wDatas.get(writeIndex), "5833FF01-9B8B-5191-6142-22A4536EF123", "5833FF02-9B8B-5191-6142-22A4536EF123", ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithoutResponse);
            pendingWrites.remove(0);
        }
    }

    /**
     * Called on each write acknowledgment. It moves to the next chunk of the head entry, or to the
     * first chunk of the next entry, and writes it with response.
     */
    private void advanceWrite() {
        if (pendingWrites.size() == 0) {
            writeIndex = 0;
            writing = false;
            return;
        }
        writeIndex++;
        writing = false;
        BaseWorker.PendingData _dataObj = pendingWrites.get(0);
        List<byte[]> _wDatas = _dataObj.data;
        // Example: with a 3-chunk head entry, the ack of chunk 2 makes writeIndex 3, so the entry
        // is removed and chunk 0 of the next entry follows.
        if (writeIndex >= _wDatas.size()) {
            writeIndex = 0;
            pendingWrites.remove(0);
            if (pendingWrites.size() != 0) {
                _wDatas = pendingWrites.get(0).data;
            } else {
                _wDatas = null;
            }
        }
        if (_wDatas != null) {
            writing = true;
            writeData(_wDatas.get(writeIndex), "5833FF01-9B8B-5191-6142-22A4536EF123", "5833FF02-9B8B-5191-6142-22A4536EF123", ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithResponse);
        }
    }

    /**
     * Posts an upload event of type 5 carrying status and percent. The percent is 100 for success,
     * computed from groups for upgrading, and 0 for any other status.
     */
    void reportStatus(ICConstant.ICUpgradeStatus status) {
        int progress = 0;
        if (status == ICConstant.ICUpgradeStatus.ICUpgradeStatusUpgrading) {
            // Example: groupsDone 3 of totalGroups 8 gives 37.5, truncated to 37.
            progress = (int) ((groupsDone / (totalGroups * 1.0)) * 100);
            // The same whole percent is posted only once, so most per-block calls post nothing.
            if (lastPercent == progress) {
                return;
            } else {
                lastPercent = progress;
            }
        } else if (status == ICConstant.ICUpgradeStatus.ICUpgradeStatusSuccess) {
            progress = 100;
        }
        HashMap<String, Object> result = new HashMap<>();
        result.put("type", 5);
        result.put("status", status);
        result.put("percent", progress);
        postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, result);
    }

    private void handleResponse(byte[] packetData, String tag) {
        // One notification can decode to several maps; each is acted on in order.
        List<Map<String, Object>> datas = protocol.decodeData(packetData, 0);

        for (Map<String, Object> dict : datas) {
            int resp_type = (int) dict.get("resp_type");
            // 0x81 starts the current partition from block 0 by sending its header.
            if (resp_type == 0x81) {
                blockIndex = 0;
                sendPartHeader();
            } else if (resp_type == 0x84) {

                // The block is encoded with the current blockIndex before the increment, so the
                // first block after a part header is block 0.
                sendBlock();

                blockIndex++;
                groupsDone++;
                reportStatus(ICConstant.ICUpgradeStatus.ICUpgradeStatusUpgrading);
            } else if (resp_type == 0x87) {
                sendBlock();

                blockIndex++;
                groupsDone++;
                reportStatus(ICConstant.ICUpgradeStatus.ICUpgradeStatusUpgrading);
            } else if (resp_type == 0x85) {
                // 0x85 moves on to the next partition and sends its header.
                blockIndex = 0;
                partIndex++;
                sendPartHeader();
            } else if (resp_type == 0x83) {
                // 完成
                upgradeDone = true;
                sendFinish();

                reportStatus(ICConstant.ICUpgradeStatus.ICUpgradeStatusSuccess);
            }

            SdkLogger.logInfo(tag(), "decode data: " + DeviceUtils.mapToJson(dict));

        }
    }

    /**
     * Command type 5 with no parameters.
     */
    void requestVersion() {
        HashMap dict = new HashMap<String, Object>();

        List<byte[]> datas = protocol.encodeData(dict, 5);

        if (datas != null && datas.size() > 0) {
            enqueueData(datas);
        }
    }

    /**
     * Command type 1, built from the file path.
     */
    void sendFileHeader() {

        HashMap dict = new HashMap<String, Object>();
        dict.put("filepath", self.otaFilePath);
        List<byte[]> datas = protocol.encodeData(dict, 1);

        if (datas != null && datas.size() > 0) {
            enqueueData(datas);
        }
    }

    /**
     * Command type 2 for the partition at partIndex.
     */
    void sendPartHeader() {

        HashMap dict = new HashMap<String, Object>();
        dict.put("filepath", self.otaFilePath);
        dict.put("part_index", partIndex);
        List<byte[]> datas = protocol.encodeData(dict, 2);

        if (datas != null && datas.size() > 0) {
            enqueueData(datas);
        }
    }

    /**
     * Command type 3. The block's packets bypass the pendingWrites queue and are written directly
     * to FF04 without response, each through writeDataWithTime with 30.
     */
    void sendBlock() {
        HashMap dict = new HashMap<String, Object>();
        dict.put("filepath", self.otaFilePath);
        dict.put("part_index", partIndex);
        dict.put("block_index", blockIndex);
        List<byte[]> datas = protocol.encodeData(dict, 3);

        if (datas != null && datas.size() > 0) {
            for (byte[] data : datas) {
                writeDataWithTime(data, "5833FF01-9B8B-5191-6142-22A4536EF123", "5833FF04-9B8B-5191-6142-22A4536EF123", ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithoutResponse, 30);
            }
        }
    }

    /**
     * Command type 6 with no parameters; queued like the other commands.
     */
    void sendFinish() {
        HashMap dict = new HashMap<String, Object>();

        List<byte[]> datas = protocol.encodeData(dict, 6);

        if (datas != null && datas.size() > 0) {
            enqueueData(datas);
        }
    }

    @Override
    public void onBleStateChanged(ICConstant.ICBleState state) {
        // Any change of adapter state ends the worker, whatever stage the upgrade reached.
        completeWorker();
    }

    @Override
    public void onConnectionChanged(ICConstant.ICDeviceConnectState state, Exception error) {
        if (state == ICConstant.ICDeviceConnectState.ICDeviceConnectStateConnected) {
            discoverServices();
        } else {
            // After success, a disconnect completes the worker and posts a disconnect event.
            // Before success, queued writes are dropped and a reconnect is started, while
            // partition, block and group counters are kept.
            if (upgradeDone) {
                completeWorker();
                postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeDisConnected, null);
            } else {
                pendingWrites.clear();
                writeIndex = 0;
                writing = false;
                reconnect();
            }
        }
    }

    @Override
    public void onServicesDiscovered(List<String> services, Exception error) {
        // Only the upgrade service is explored.
        discoverCharacteristics("5833FF01-9B8B-5191-6142-22A4536EF123");
    }

    @Override
    public void onCharacteristicsDiscovered(String service, List<BleCharacteristic> characteristics, Exception error) {
        if (service.equalsIgnoreCase("5833FF01-9B8B-5191-6142-22A4536EF123")) {

            for (BleCharacteristic model : characteristics) {
                if (model.uuid.equalsIgnoreCase("5833FF02-9B8B-5191-6142-22A4536EF123")) {
                    boolean b = (model.property & ICBleUBaseModel.ICBleCharacteristicProperty.ICBleCharacteristicPropertyWriteWithoutResponse.getValue()) == 1;
                    if (b == true) {
                        break;
                    }
                }
            }
            // Notifications on FF03 are enabled after the characteristic scan; onNotifyChanged
            // then opens the exchange.
            setNotify(true, "5833FF01-9B8B-5191-6142-22A4536EF123", "5833FF03-9B8B-5191-6142-22A4536EF123");
        }
    }

    @Override
    public void onNotifyChanged(String service, BleCharacteristic characteristic, Exception error) {
        if (service.equalsIgnoreCase("5833FF01-9B8B-5191-6142-22A4536EF123")) {
            // The first command depends on the otaType read at start.
            if (!usePPlusOta) {
                requestVersion();
            } else {
                sendFileHeader();
            }
        }
    }

    @Override
    public void onDataRead(byte[] data, String service, BleCharacteristic characteristic, Exception error) {
        if (service.equalsIgnoreCase("5833FF01-9B8B-5191-6142-22A4536EF123")) {
            // Every read on the upgrade service goes to handleResponse, whichever characteristic
            // it came from.
            handleResponse(data, characteristic.uuid);
        }
    }

    @Override
    public void onUserInfoUpdated(UserInfo userInfo, UserInfo oldUserInfo) {
        super.onUserInfoUpdated(userInfo, oldUserInfo);
    }

    @Override
    public void onSettingEvent(Integer eventId, ICSettingPublishEvent.ICSettingPublishCode type, Object model) {
        // Every setting request is answered as not supported while upgrading.
        self.postSettingCallback(eventId, ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeFunctionIsNotSupport);
    }

    @Override
    public void onDataWritten(String service, BleCharacteristic characteristic, Exception error) {
        // Once the upgrade is done, the next write acknowledgment closes the link; the resulting
        // disconnect completes the worker.
        if (upgradeDone) {
            disconnect();
        } else {
            advanceWrite();
        }
    }

    @Override
    public void forceDisconnect() {
        // Broadcast devices have no link, so scanning stops and the worker completes right away.
        if (self.scanInfo.communicationType == ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeBroadcast) {
            this.disconnecting = true;
            stopScan();
            completeWorker();
        } else {
            // Notifications are switched off only on a live connection, before the base class
            // disconnects.
            if (this.connectState == ICConstant.ICDeviceConnectState.ICDeviceConnectStateConnected) {
                setNotify(false, "5833FF01-9B8B-5191-6142-22A4536EF123", "5833FF03-9B8B-5191-6142-22A4536EF123");
            }
            super.forceDisconnect();
        }
    }
}
