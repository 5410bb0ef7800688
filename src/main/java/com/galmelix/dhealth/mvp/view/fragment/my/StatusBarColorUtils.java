/*
 * Forwards to StatusBarUtils.setStatusBarColor with the two arguments in the opposite order.
 */
package com.galmelix.dhealth.mvp.view.fragment.my;

import android.app.Activity;

import com.galmelix.dhealth.utils.systemstatus.StatusBarUtils;

/**
 * The status bar colour, colour first.
 */
public class StatusBarColorUtils {

    public static void setStatusBarColor2(int color, Activity activity) {
        StatusBarUtils.setStatusBarColor(activity, color);
    }
}
