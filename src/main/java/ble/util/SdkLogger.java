/*
 * Provides a static logging front end over ICLogger. init() settles a log root, stores it under
 * log_path in PrefsCache and reuses it on later calls, then creates the log and cache folders and
 * starts ICLogger. Each logX call adds the thread name and the calling file, method and line, and
 * nothing is written while SdkContext has no context.
 */
package ble.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.galvilio.logger.ICLogLevel;
import com.galvilio.logger.ICLogger;

import java.io.File;

public class SdkLogger {

    private static String rootDir = File.separator + "galvilio" + File.separator;
    private static String logDir = File.separator + "dmlogs";
    private static String cacheDir = File.separator + "cache";
    private static String logName ="ICDeviceManager";

    public static void logDebug(String tag, String format, Object... args){
        String threadName = Thread.currentThread().getName();
        writeLog(tag, threadName, ICLogLevel.kLogLevelDebug, null, null, 0, format, args);
    }

    public static void logInfo(String tag, String format, Object... args) {
        String threadName = Thread.currentThread().getName();
        writeLog(tag, threadName, ICLogLevel.kLogLevelInfo, null, null, 0, format, args);
    }

    public static void logWarn(String tag, String format, Object... args) {
        String threadName = Thread.currentThread().getName();
        writeLog(tag, threadName, ICLogLevel.kLogLevelWarn, null, null, 0, format, args);
    }

    public static void logError(String tag, String format, Object... args) {
        String threadName = Thread.currentThread().getName();
        writeLog(tag, threadName, ICLogLevel.kLogLevelError, null, null, 0, format, args);
    }

    private static void writeLog(String tag, String threadName, ICLogLevel level, String file, String func, Integer line,String format, Object... args) {
        if (null == SdkContext.getInstance().getContext()) {
            return;
        }

        // Index 4 is taken as the code that called logX, so inserting another method between it
        // and writeLog would shift the reported site. With fewer than 5 frames, file and func stay
        // null and line stays 0.
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        if (null == stackTraceElements || stackTraceElements.length < 5) {
            // doNothing
        } else {
            StackTraceElement caller = stackTraceElements[4];
            String fileName = caller.getFileName();
            if (null == fileName) {
                fileName = "";
            }
            line = caller.getLineNumber();
            func = caller.getMethodName();
            file = fileName.replace(".java", "");
        }

        ICLogger.writeLog(
                logName,
                tag,
                threadName,
                level,
                file,
                func,
                line,
                format, args);

    }

    public static void init(Context context) {
        String cachePath = PrefsCache.getInstance().getString("log_path");
        if (null == cachePath || cachePath.length() == 0) {
            // A random 12-character folder name is appended; the result is saved below, so later
            // calls reuse it instead of drawing a new one.
            rootDir = rootDir + DeviceUtils.randomString(12);
            // External storage is used only when it is mounted and write permission is granted;
            // otherwise the app's cache directory is used.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)
                    && androidx.core.content.ContextCompat.checkSelfPermission(context,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                cachePath = Environment.getExternalStorageDirectory()
                        + rootDir;
            } else {
                // otherwise, use the cache dir
                cachePath = context.getCacheDir() + rootDir;
            }
            PrefsCache.getInstance().putString("log_path",cachePath);
        }
        // Both folders are created, with parents, if absent before the logger starts.
        ensureDir(cachePath + logDir);
        ensureDir(cachePath + cacheDir);
        boolean isShowLog = false;
        ICLogger.initLogger(cachePath + logDir, cachePath + cacheDir, "ICLog", ICLogLevel.kLogLevelInfo, 10366976, isShowLog);
    }

    private static boolean ensureDir(String dirPath){
        File file = new File(dirPath);
        boolean isExist = false;
        if (!file.exists()) {
            // mkdirs also creates missing parents, and the result is true if the folder existed or
            // was created.
            isExist = file.mkdirs();
        } else {
            isExist = true;
        }
        return isExist;
    }

}
