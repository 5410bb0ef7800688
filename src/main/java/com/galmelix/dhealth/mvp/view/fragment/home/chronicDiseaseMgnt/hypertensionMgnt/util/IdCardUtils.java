package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.util;

import com.vellanor.common.utils.ToastUtils;
import com.vellanor.common.utils.UserManager;

/**
 * ID card checks: the number's form (18 characters, the last one the ISO 7064 check digit) and
 * whether the user may use the identified services (signed in).
 */
public class IdCardUtils {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK = "10X98765432";

    public static boolean isValidIdCard(String id) {
        if (id == null || !id.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECK.charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    public static boolean isValid() {
        return UserManager.isLogin();
    }

    /** false, with a prompt to sign in, when the user may not use the service. */
    public static boolean showIdCardDailog() {
        if (!isValid()) {
            ToastUtils.show("请先登录");
            return false;
        }
        return true;
    }
}
