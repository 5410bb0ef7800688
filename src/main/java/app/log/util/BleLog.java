/*
 * Gives the BLE code a leveled Android log. Every public method, long or short named, ends in the
 * one private log call. That call compares the message's priority with a single static minimum set
 * by setLevel and prints under one fixed tag only if the priority is high enough.
 */
package app.log.util;

import android.util.Log;

/**
 * The BLE code's log, under the tag "BleLog"; messages below the set level are dropped.
 */
public class BleLog {

    private static final String TAG = "BleLog";
    /**
     * Starts at VERBOSE, the lowest Android priority, so by default nothing is dropped; after
     * setLevel(Log.WARN), verbose, debug and info messages are skipped.
     */
    private static int level = Log.VERBOSE;

    public static void setLevel(int minLevel) {
        level = minLevel;
    }

    private static void log(int priority, String message) {
        if (priority >= level) {
            // String.valueOf turns a null message into the text "null" before it reaches
            // Log.println.
            Log.println(priority, TAG, String.valueOf(message));
        }
    }

    public static void verbose(String message) {
        log(Log.VERBOSE, message);
    }

    public static void debug(String message) {
        log(Log.DEBUG, message);
    }

    public static void d(String message) {
        debug(message);
    }

    public static void info(String message) {
        log(Log.INFO, message);
    }

    public static void i(String message) {
        info(message);
    }

    public static void warn(String message) {
        log(Log.WARN, message);
    }

    public static void w(String message) {
        warn(message);
    }

    public static void error(String message) {
        log(Log.ERROR, message);
    }

    public static void error(Throwable e) {
        // Logs the throwable's full stack trace as one ERROR-priority message.
        log(Log.ERROR, Log.getStackTraceString(e));
    }

    public static void error(String message, Throwable e) {
        log(Log.ERROR, message + "\n" + Log.getStackTraceString(e));
    }

    public static void e(String message) {
        error(message);
    }

    public static void e(Throwable e) {
        error(e);
    }
}
