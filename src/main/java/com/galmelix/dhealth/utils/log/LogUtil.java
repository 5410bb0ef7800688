/*
 * Thin wrapper over android.util.Log. Calls without a tag use the fixed tag. e and logErrorTagged
 * are aliases that both go to logError(tag, msg).
 */
package com.galmelix.dhealth.utils.log;

import android.util.Log;

/**
 * The app's debug and error log; without a tag it logs under "dhealth".
 */
public class LogUtil {

    private static final String TAG = "dhealth";

    public static void debug(String msg) {
        // String.valueOf turns a null message into the text "null" before it is logged, and every
        // method here does the same.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logInfo(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void logError(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void logErrorTagged(String tag, String msg) {
        logError(tag, msg);
    }

    public static void e(String tag, String msg) {
        logError(tag, msg);
    }

    public static void logErrorWithThrowable(String tag, String msg, Throwable throwable) {
        Log.e(tag, String.valueOf(msg), throwable);
    }
}
