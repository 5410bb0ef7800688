/*
 * Stores and reads strings in a private SharedPreferences file. getInstance builds a new helper on
 * every call over the application context, so no activity is held. Writes use apply, which updates
 * memory at once and saves to disk in the background. A missing key reads as null.
 */
package com.vellanor.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Text settings kept in the "app_preferences" file.
 */
public class PreferenceHelper {

    private final SharedPreferences prefs;

    private PreferenceHelper(Context context) {
        prefs = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    public static PreferenceHelper getInstance(Context context) {
        return new PreferenceHelper(context.getApplicationContext());
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void put(String key, String value) {
        putString(key, value);
    }

    /** The stored text, or null. */
    public String getString(String key) {
        return prefs.getString(key, null);
    }
}
