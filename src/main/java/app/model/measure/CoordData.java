package app.model.measure;

/** A centre-of-gravity point (x, y) a balance scale reports. */
public class CoordData implements Cloneable {

    @Override
    public CoordData clone() {
        try {
            return (CoordData) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
