package com.vellanor.common.base;

/**
 * The styleable arrays of the common views, as aapt generates them in R.styleable.
 */
public final class Styleable {
    public static final int[] LVCircularRing = R.styleable.LVCircularRing;
    public static final int LVCircularRing_bgColor = R.styleable.LVCircularRing_bgColor;
    public static final int LVCircularRing_barColor = R.styleable.LVCircularRing_barColor;

    private Styleable() {
    }
}
