package com.galmelix.dhealth.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The days of the current week, Monday first: each with its short weekday name and its day of
 * the month.
 */
public class WeekDayUtils {

    public static class WeekDay {
        public String name;
        public String day;
    }

    public static class WeekDayItem extends WeekDay {
    }

    public static List<WeekDay> getWeekDays() {
        return getWeekDaysFor(Locale.CHINESE);
    }

    public static List<WeekDay> getWeekDaysFor(Locale locale) {
        Calendar cal = Calendar.getInstance();
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        SimpleDateFormat names = new SimpleDateFormat("EEEEE", locale);
        List<WeekDay> days = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            WeekDayItem item = new WeekDayItem();
            item.name = names.format(cal.getTime());
            item.day = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
            days.add(item);
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }
}
