package com.galmelix.dhealth.mvp.view.activity.ehealth;

/**
 * Rounding for the scale's derived values.
 */
public class NumberUtil {

    /** Rounded half up to two decimals. */
    public static float fomateTwoPoint(float value) {
        return Math.round(value * 100f) / 100f;
    }
}
