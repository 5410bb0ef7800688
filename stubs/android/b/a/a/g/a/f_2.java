/* Stand-in for the body-fat scale vendor SDK (not served; a device is not rebuilt): the public API the app calls, under the names it imports. */
package b.a.a.g.a;

/** A measurement record the delegate receives. */
public class f_2 {
}
