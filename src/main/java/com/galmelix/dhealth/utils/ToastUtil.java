/*
 * Shows a long toast unless the shared enabled flag has been turned off.
 */
package com.galmelix.dhealth.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    public static boolean enabled = true;

    public static void showToast(Context context, CharSequence msg) {
        if (enabled) {
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        }
    }
}
