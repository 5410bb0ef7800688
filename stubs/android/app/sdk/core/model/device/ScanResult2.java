/* Stand-in for the body-fat scale vendor SDK (not served; a device is not rebuilt): a scanned scale. */
package app.sdk.core.model.device;

public class ScanResult2 {
    public String mac;
    public String name;
    public int rssi;

    @Override
    public String toString() {
        return "ScanResult2{" + name + " " + mac + " rssi=" + rssi + "}";
    }
}
