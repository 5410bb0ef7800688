/* Stand-in for the body-fat scale vendor SDK (not served; a device is not rebuilt): the public API the app calls, under the names it imports. */
package b.a.a.g.b;

/** A scale seen by a scan: a() = MAC address, b() = signal strength, c() = name. */
public class d_2 {
    private final String mac;
    private final String name;
    private int rssi;

    public d_2(String mac, String name, int rssi) {
        this.mac = mac;
        this.name = name;
        this.rssi = rssi;
    }

    public String a() {
        return mac;
    }

    public int b() {
        return rssi;
    }

    public void a(int rssi) {
        this.rssi = rssi;
    }

    public String c() {
        return name;
    }
}
