package com.galmelix.dhealth.utils;

import java.util.Calendar;

/**
 * Age in whole years from a birth date written yyyy-MM-dd (only the date part is read); 0 when
 * there is no date.
 */
public class AgeUtils {

    public static int getAge(String birth) {
        if (birth == null || birth.length() < 10) {
            return 0;
        }
        int year = Integer.parseInt(birth.substring(0, 4));
        int month = Integer.parseInt(birth.substring(5, 7));
        int day = Integer.parseInt(birth.substring(8, 10));
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - year;
        int nowMonth = now.get(Calendar.MONTH) + 1;
        if (nowMonth < month || (nowMonth == month && now.get(Calendar.DAY_OF_MONTH) < day)) {
            age--;
        }
        return Math.max(age, 0);
    }

    public static int calculateAge(String birth) {
        return getAge(birth);
    }

    public static int getAgeByBirth(String birth) {
        return getAge(birth);
    }
}
