/*
 * Bundles the parameters of a scan or discovery command sent to the BLE layer. The collections
 * start empty, and the list setters store the caller's own list, so later changes the caller makes
 * show through the getters.
 */
package cn.galvilio.icdevicemanager.notify.ble.model.publish;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.model.device.Device;

/** A scan or discovery command: the service UUIDs to scan for, a service's characteristics, devices. */
public class ICBlePScanModel extends PublishModel {

    public enum ICBlePScanType {
        ICBlePScanTypeScanDevice
    }

    private List<String> services = new ArrayList<>();
    private final Map<String, List<String>> serviceCharacteristics = new HashMap<>();
    private List<Device> devices = new ArrayList<>();

    public void setServices(List<String> services) {
        // Stores the reference as given; after setServices(null), getServiceUUIDs returns null
        // rather than an empty list.
        this.services = services;
    }

    public List<String> getServiceUUIDs() {
        return services;
    }

    public void setService(String service, List<String> characteristics) {
        // A second call for the same service replaces its earlier characteristic list.
        serviceCharacteristics.put(service, characteristics);
    }

    public Map<String, List<String>> getServiceCharacteristics() {
        return serviceCharacteristics;
    }

    public void setDevices(List<Device> devices) {
        this.devices = devices;
    }

    public void setDeviceList(List<Device> devices) {
        // Same as setDevices; both names store the same list.
        setDevices(devices);
    }

    public List<Device> getDevices() {
        return devices;
    }
}
