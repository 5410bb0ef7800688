package com.galmelix.dhealth;

/**
 * The attribute arrays of the app's own views. Their attributes are declared in
 * res/values/attrs.xml in the order of the indices the views read.
 */
public final class Styleables {
    public static final int[] CountDownProgress = R.styleable.CountDownProgress;
    public static final int[] CustomToolBar = R.styleable.CustomToolBar;
    public static final int[] GapBottomNavigationView = R.styleable.GapBottomNavigationView;
    public static final int[] ProgressRing = R.styleable.ProgressRing;
    public static final int[] SplashLayout = R.styleable.SplashLayout;
    public static final int[] StatusBarHeightView = R.styleable.StatusBarHeightView;

    private Styleables() {
    }
}
