package com.vellanor.common.utils;

import com.vellanor.common.bean.User;

/**
 * The older name of UserManager's reader.
 */
public class UserInfoUtils {

    public static User getUser() {
        return UserManager.getUser();
    }
}
