/*
 * Logs through android.util.Log with the tag FileDownloader. plus the owner's simple class name,
 * dropping messages below WARN unless the static DEBUG flag is set. Every public level method
 * funnels into logAtLevelWithThrowable.
 */
package filedownloader.util;

import android.util.Log;

public class FileDownloadLog {

    /**
     * Public and mutable; setting it lets VERBOSE, DEBUG and INFO messages through.
     */
    public static boolean DEBUG = false;

    public static void errorWithThrowable(Object owner, Throwable throwable, String message, Object... arguments) {
        logAtLevelWithThrowable(Log.ERROR, owner, throwable, message, arguments);
    }

    public static void error(Object owner, String message, Object... arguments) {
        logAtLevel(Log.ERROR, owner, message, arguments);
    }

    public static void info(Object owner, String message, Object... arguments) {
        logAtLevel(Log.INFO, owner, message, arguments);
    }

    public static void debug(Object owner, String message, Object... arguments) {
        logAtLevel(Log.DEBUG, owner, message, arguments);
    }

    public static void warn(Object owner, String message, Object... arguments) {
        logAtLevel(Log.WARN, owner, message, arguments);
    }

    public static void verbose(Object owner, String message, Object... arguments) {
        logAtLevel(Log.VERBOSE, owner, message, arguments);
    }

    private static void logAtLevel(int level, Object owner, String message, Object... arguments) {
        logAtLevelWithThrowable(level, owner, null, message, arguments);
    }

    private static void logAtLevelWithThrowable(int level, Object owner, Throwable throwable, String message, Object... arguments) {
        // Android levels rise from VERBOSE 2 to ERROR 6, so WARN 5 and ERROR 6 always pass while
        // INFO 4 needs DEBUG.
        if (level >= Log.WARN || DEBUG) {
            String resultTag;
            // A Class owner is used as is, so static callers can pass Foo.class; any other owner
            // uses its runtime class, and a null owner throws.
            if (owner instanceof Class) {
                resultTag = buildTag((Class) owner);
            } else {
                resultTag = buildTag(owner.getClass());
            }

            Log.println(level, resultTag, FileDownloadUtils.format(message, arguments));
            // The throwable goes to standard error through printStackTrace, not into the Log line.
            if (throwable != null) {
                throwable.printStackTrace();
            }
        }
    }

    private static String buildTag(final Class<?> cls) {
        return "FileDownloader." + cls.getSimpleName();
    }
}
