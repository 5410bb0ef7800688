package cn.galvilio.icdevicemanager.notify.worker.model.publish;

import java.util.List;

import app.model.device.Device;
import cn.galvilio.icdevicemanager.model.other.AddDeviceCallback;
import cn.galvilio.icdevicemanager.model.other.RemoveDeviceCallback;

/** Devices to add or delete, with the callback that hears each result. */
public class DeviceListModel extends WorkerModel {
    public List<Device> devices;
    public AddDeviceCallback addCallback;
    public RemoveDeviceCallback removeCallback;
    /** The firmware file, when the devices are added for an upgrade. */
    public String filePath;
}
