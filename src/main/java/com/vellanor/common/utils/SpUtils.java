/*
 * Keeps every value in the share_data SharedPreferences file, reached through AppContext's
 * application context. put chooses the typed setter from the runtime class of the value, and get
 * chooses the typed getter from the runtime class of the default. A key must therefore be read
 * with a default of the same type it was written with.
 */
package com.vellanor.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key-value settings (one SharedPreferences file). get() returns the stored value in the
 * type of its default value.
 */
public class SpUtils {

    private static final String FILE_NAME = "share_data";

    private static SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type, Double included, is stored as its toString text. A null value stores
            // null, which SharedPreferences treats as removing the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    /**
     * Example: after put("k", true), get("k", false) returns Boolean.TRUE. get("k", 0), however,
     * calls getInt on a boolean entry and throws ClassCastException.
     */
    public static Object get(String key, Object defaultValue) {
        SharedPreferences sp = prefs();
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        // A null default, or one of any type not checked above, falls through to getString; if the
        // key holds a non-string value, this throws ClassCastException.
        return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }

    public static void putBoolean(String key, boolean value) {
        put(key, value);
    }

    public static void putString(String key, String value) {
        put(key, value);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return (Boolean) get(key, defaultValue);
    }
}
