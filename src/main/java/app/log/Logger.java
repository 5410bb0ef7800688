/*
 * Sends info messages to Android's Log while the static enabled flag is true.
 */
package app.log;

import android.util.Log;

public class Logger {

    private static boolean enabled = true;

    public static void info(String tag, String message) {
        if (enabled) Log.i(tag, message);
    }
}
