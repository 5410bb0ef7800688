/*
 * Reads and writes typed values in one SharedPreferences file named "1.0". The file is opened
 * lazily from the first Context passed in and cached in a static field for every later call.
 * Writes use apply, so they reach disk asynchronously.
 */
package com.galmelix.dhealth.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtils {

    /**
     * Stays null until the first call; only the Context of that first call is used to open it.
     */
    private static SharedPreferences prefs;

    private static void ensureInitialized(Context context){
        if(prefs == null){
            prefs = context.getSharedPreferences("1.0",
                    Context.MODE_PRIVATE);
        }
    }

    public static void putString2(Context context,String key,String value){
        ensureInitialized(context);
        prefs.edit().putString(key,value).apply();
    }

    public static String getString(Context context,String key,String defValue){
        ensureInitialized(context);
        return prefs.getString(key,defValue);
    }

    public static void putInt2(Context context,String key,int value){
        ensureInitialized(context);
        prefs.edit().putInt(key,value).apply();
    }

    public static int getInt(Context context,String key,int defValue){
        ensureInitialized(context);
        return prefs.getInt(key,defValue);
    }

    /**
     * The Boolean is unboxed, so value must not be null; the same holds for defValue in
     * getBoolean.
     */
    public static void putBoolean2(Context context,String key,Boolean value){
        ensureInitialized(context);
        prefs.edit().putBoolean(key,value).apply();
    }

    public static Boolean getBoolean(Context context,String key,Boolean defValue){
        ensureInitialized(context);
        return prefs.getBoolean(key,defValue);
    }

    /** Saves a String, Integer or Boolean under its type's setter. */
    public static void put(Context context, String key, Object value) {
        if (value instanceof Integer) {
            putInt2(context, key, (Integer) value);
        } else if (value instanceof Boolean) {
            putBoolean2(context, key, (Boolean) value);
        } else {
            // Any other type is stored as its toString text, so a Long is read back only through
            // getString. A null value removes the key.
            putString2(context, key, value == null ? null : value.toString());
        }
    }

    public static void clear2(Context context){
        ensureInitialized(context);
        prefs.edit().clear().apply();
    }
}
