/* Stand-in for the body-fat scale vendor SDK (not served; a device is not rebuilt): the public API the app calls, under the names it imports. */
package b.a.a.d;

/** Receives the scales a scan finds. */
public interface a_2 {
    void onScanResult(b.a.a.g.b.d_2 device);
}
