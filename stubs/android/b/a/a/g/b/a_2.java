/* Stand-in for the body-fat scale vendor SDK (not served; a device is not rebuilt): the public API the app calls, under the names it imports. */
package b.a.a.g.b;

/** A scale, known by its MAC address. */
public class a_2 {
    public String a = "";

    public void a(String mac) {
        this.a = mac == null ? "" : mac;
    }
}
