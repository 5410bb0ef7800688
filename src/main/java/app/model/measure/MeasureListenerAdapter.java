/*
 * Listener base whose onTime, onCount and onProgress do nothing, so a subclass overrides only the
 * callbacks it needs; clone returns a shallow field copy.
 */
package app.model.measure;

public class MeasureListenerAdapter implements Cloneable {
    public void onTime(long time) {
    }

    public void onCount(int count) {
    }

    public void onProgress(int progress) {
    }

    @Override
    public MeasureListenerAdapter clone() {
        MeasureListenerAdapter result = null;

        try {
            result = (MeasureListenerAdapter) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return result;
    }
}
