/*
 * Pair of int bounds, start and end, with a clone that duplicates both values.
 */
package app.model.measure;

public class Segment implements Cloneable {
    public int start;
    public int end;

    @Override
    public Segment clone() {
        Segment result = null;

        try {
            result = (Segment) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return result;
    }
}
