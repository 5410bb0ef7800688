package app.log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Date texts for FileLog: a log line's time stamp and a daily file's date. */
public final class DateUtils {
    private DateUtils() {
    }

    public static Date fromMillis(long millis) {
        return new Date(millis);
    }

    public static String formatTimestamp(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(date);
    }

    public static String formatFileDate(Date date) {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(date);
    }
}
