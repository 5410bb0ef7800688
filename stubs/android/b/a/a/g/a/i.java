/* Stand-in for the body-fat scale vendor SDK (not served; a device is not rebuilt): the public API the app calls, under the names it imports. */
package b.a.a.g.a;

/** A stored weight reading: k = time, b = weight (kg), n = impedance. */
public class i {
    public long k;
    public double b;
    public double n;
}
