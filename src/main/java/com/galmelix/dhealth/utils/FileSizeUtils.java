package com.galmelix.dhealth.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Arithmetic for showing file sizes.
 */
public class FileSizeUtils {

    /** a / b rounded half up to the given number of decimals. */
    public static double divide(double a, double b, int scale) {
        return BigDecimal.valueOf(a).divide(BigDecimal.valueOf(b), scale, RoundingMode.HALF_UP).doubleValue();
    }
}
