package com.galmelix.dhealth.mvp.view.activity.ehealth;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size helper.
 */
public class SecureUtil {
    /** Width and height of the screen in pixels. */
    public static int[] getScreenInfo(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
