/*
 * Estimates the calories spent so far today from three inputs: a basal-metabolism figure scaled by
 * the current hour of day, a step-based cost, and a caller-supplied punchCost. The result is
 * truncated to a whole number. calculateDailyCost uses the current system time and the two other
 * calculators. Age comes from AgeUtils.getAge on the year/birthday string, which may throw, so
 * callers must handle Exception.
 */
package com.galmelix.dhealth.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CalorieCalculator {

    private static double stepCoefficient = 0.00036963;
    /**
     * 身高 cm
     * 体重 kg
     */
    public static int calculateDailyCost(Integer steps, Float punchCost, Float height, Float weight, String gender, String year) throws Exception {
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
        String currentTime = simpleDateFormat.format(date);
        // The pattern is 24-hour, so the first two characters are always "00" to "23". Only whole
        // elapsed hours count: at 14:59 the base share is 14/24 of the daily metabolism.
        String hour = currentTime.substring(0, 2);
        int hours = Integer.valueOf(hour);
        int stepsCost = calculateStepCost(steps, height, weight);
        double baseMetabolism = calculateBaseMetabolism(gender, height, weight, year);
        double cost = (hours * baseMetabolism / 24) + stepsCost + punchCost;
        int wholeDayCost = (int)cost;
        return wholeDayCost;
    }

    public static int calculateStepCost(Integer steps, Float height, Float weight) {
        double steps_double = steps;
        double height_double = height / 100;
        double weight_double = weight;
        // Height is in metres here, so with 10000 steps, 170 cm and 60 kg: 10000 * 1.7 * 60 *
        // 0.00036963 = 377.02, truncated to 377.
        double steps_cost_double = steps_double * height_double * weight_double * stepCoefficient;
        int stepsCost = (int)steps_cost_double;
        return stepsCost;
    }

    public static double calculateBaseMetabolism(String gender, Float height, Float weight, String birthday) throws Exception {
        int age = AgeUtils.getAge(birthday);
        final double weightIndex = 9.9;
        final double heightIndex = 6.25;
        final double ageIndex = 5.0;
        double height_double = height;
        double weight_double = weight;
        double age_double = age;
        // Height is in centimetres here. For 60 kg, 170 cm and age 30: 594 + 1062.5 - 150 =
        // 1506.5.
        double base_meta_double = weightIndex * weight_double + heightIndex * height_double - ageIndex * age_double;
        // Only the exact string "0" takes the +5 branch; any other value gets -161. A null gender
        // throws NullPointerException.
        if (gender.equals("0"))
        {
            base_meta_double = base_meta_double + 5.0;
        }
        else
        {
            base_meta_double = base_meta_double - 161.0;
        }
        return base_meta_double;
    }


    public static int parseRoundedInt(String flnum) {
        float f = Float.valueOf(flnum);
        // Adding 0.5 then casting truncates toward zero. This rounds halves up for non-negative
        // input (2.5 becomes 3), but -2.7 becomes -2.
        int result = (int) (f + 0.5); // 四舍五入并转换为 int
        return result;
    }



}
