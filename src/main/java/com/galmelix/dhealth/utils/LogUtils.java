/*
 * Thin wrappers over android.util.Log that all do nothing while the shared enabled flag is false.
 * The first three use fixed tags, and logInfoTagged takes the caller's tag.
 */
package com.galmelix.dhealth.utils;

import android.util.Log;

public class LogUtils {
    public static boolean enabled = true;

    public static void logInfo(String msg) {
        if (enabled) {
            Log.i("Dair ", msg);
        }
    }

    public static void logDebug(String msg) {
        if (enabled) {
            Log.d("Liu", msg);
        }
    }
    
    public static void logError(String msg) {
        if (enabled) {
            Log.e("Liu", msg);
        }
    }

    public static void logInfoTagged(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }
}
