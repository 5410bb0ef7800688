/*
 * Wraps android.util.Log: most methods write at debug level, info writes at info level and e at
 * error level, under either the given tag or the fixed dhealth tag. Each message goes through
 * String.valueOf, so a null message is logged as the text null instead of failing.
 */
package com.vellanor.common.utils;

import android.util.Log;

/**
 * Debug logging under the app's tag.
 */
public class LogUtils {

    private static final String TAG = "dhealth";

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void logValue(Object value) {
        Log.d(TAG, String.valueOf(value));
    }

    public static void info(Object message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void debug(String message) {
        log(message);
    }

    public static void logTagged(String tag, String message) {
        log(tag, message);
    }

    public static void debug(String tag, String message) {
        log(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
