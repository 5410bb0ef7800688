/*
 * Multiplies dp by the display density and rounds half up, so 10 dp at density 2.75 gives
 * (int)(27.5 + 0.5) = 28 px.
 */
package com.vellanor.common.utils;

import android.content.Context;

/**
 * dp to pixels.
 */
public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }
}
