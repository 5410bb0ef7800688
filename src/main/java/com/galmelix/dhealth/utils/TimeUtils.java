/*
 * Formats dates with SimpleDateFormat under Locale.CHINA. Each call builds a new formatter, so no
 * formatter is shared between calls or threads.
 */
package com.galmelix.dhealth.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as text.
 */
public class TimeUtils {

    public static String getCurrentTime(String pattern) {
        return formatDate(new Date(), pattern);
    }

    public static String formatDate(Date date, String pattern) {
        // Locale.CHINA decides the language of month and weekday names when the pattern contains
        // them.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /** As yyyy-MM-dd. */
    public static String formatDate(Date date) {
        return formatDate(date, "yyyy-MM-dd");
    }
}
