package com.vellanor.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A picked date as the app shows and sends it: yyyy-MM-dd.
 */
public class DateUtils2 {

    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
    }

    public static String format(Date date) {
        return formatDate(date);
    }
}
