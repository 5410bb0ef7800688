/*
 * Stores the user as one JSON string under user_info through SpUtils and parses it afresh with
 * Gson on every read. Each getUser call therefore returns a new object, and changes to it persist
 * only through saveUser. Signing out writes an empty string, which getUser reads back as an empty
 * User.
 */
package com.vellanor.common.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.vellanor.common.bean.User;

/**
 * The signed-in user, kept as JSON in the settings. getUser() never returns null: with nobody
 * signed in it is an empty User.
 */
public class UserManager {

    private static final String KEY_USER = "user_info";

    public static User getUser() {
        String json = (String) SpUtils.get(KEY_USER, "");
        User user = TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, User.class);
        return user == null ? new User() : user;
    }

    public static User getUserInfo() {
        return getUser();
    }

    public static User getCurrentUser() {
        return getUser();
    }

    public static User getInstance() {
        return getUser();
    }

    public static void saveUser(User user) {
        SpUtils.put(KEY_USER, new Gson().toJson(user));
    }

    public static boolean isLogin() {
        // True only when the stored user has a non-empty ut.
        return !TextUtils.isEmpty(getUser().getUt());
    }

    public static void logout() {
        clearUser();
    }

    public static void clearUserInfo() {
        clearUser();
    }

    public static void clearUser() {
        SpUtils.put(KEY_USER, "");
    }
}
