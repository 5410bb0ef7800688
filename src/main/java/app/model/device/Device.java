package app.model.device;

/** A scale (or other SDK device) the app adds: known by its MAC address. */
public class Device {
    public String macAddr;
    public String identifier;

    public Device() {
    }

    public Device(String macAddr) {
        this.macAddr = macAddr;
    }

    public String getMac() {
        return macAddr;
    }

    public void setMacAddr(String macAddr) {
        this.macAddr = macAddr;
    }

    public String getMacAddr() {
        return getMac();
    }

    public String getMacAddress() {
        return getMac();
    }

    public String getLogTag() {
        return getMac();
    }

    @Override
    public String toString() {
        return "Device{" + macAddr + "}";
    }
}
