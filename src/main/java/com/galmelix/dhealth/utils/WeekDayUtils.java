package com.galmelix.dhealth.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The days of the current week, each with its short weekday name and its day of the month:
 * Sunday first for the week strips that pair them with 日, 一, … (getWeekDays), Monday first for
 * the plan pages (getWeekDaysFor).
 */
public class WeekDayUtils {

    public static class WeekDay {
        public String name;
        public String day;
    }

    public static class WeekDayItem extends WeekDay {
    }

    public static List<WeekDay> getWeekDays() {
        return week(Locale.CHINESE, Calendar.SUNDAY);
    }

    public static List<WeekDay> getWeekDaysFor(Locale locale) {
        return week(locale, Calendar.MONDAY);
    }

    private static List<WeekDay> week(Locale locale, int firstDay) {
        Calendar cal = Calendar.getInstance();
        cal.setFirstDayOfWeek(firstDay);
        cal.set(Calendar.DAY_OF_WEEK, firstDay);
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
