/*
 * Computes lean mass as weight × (1 − fat%/100) and muscle mass as weight × (water% +
 * protein%)/100, both passed through fomateTwoPoint.
 */
package com.galmelix.dhealth.mvp.view.activity.ehealth;

public class FatWeightUtil {
    public static float getYztz(float weight, float zfl) {
        return NumberUtil.fomateTwoPoint(weight * (1 - zfl / 100));
    }

    public static float getJrl(float weight, float tsf, float dbz) {
        return NumberUtil.fomateTwoPoint(weight * (tsf / 100 + dbz / 100));
    }
}
