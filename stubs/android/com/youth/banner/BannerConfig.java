/*
 * Stand-in for Banner 1.4's BannerConfig (com.youth.banner, not served): the constants the app uses.
 */
package com.youth.banner;

public class BannerConfig {
    public static final int CENTER = 6;
}
