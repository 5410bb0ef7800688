/* Stand-in for the body-fat scale vendor SDK (not served; a device is not rebuilt): the public API the app calls, under the names it imports. */
package b.a.a.g.a;

import app.model.measure.BodyFatData;

/** A live weight reading: a = stable, c = weight (kg), o = time, I = impedance. */
public class g_2 extends BodyFatData {
    public boolean a;
    public double c;
    public long o;
    public double I;
}
