/*
 * Accepts exactly eleven digits starting with 1; the whole string must match.
 */
package com.galmelix.dhealth.utils;

import java.util.regex.Pattern;

public class PhoneUtils {
    /**
     * 手机号验证
     *
     * @return 验证通过
     */
    public static boolean isValidPhone(String str) {
        return Pattern.matches("1[0-9]{10}$", str);
    }
}
