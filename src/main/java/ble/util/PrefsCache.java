/*
 * Keeps a process-wide cache of strings, ints and lists in the private SharedPreferences file
 * ICDMCACHE, reached through getInstance(). Each put commits at once, and lists are stored as JSON
 * text and read back through DeviceUtils.jsonToList. After release(), puts on the old instance
 * return early and gets return empty defaults.
 */
package ble.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PrefsCache {

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private static PrefsCache instance = null;

    private static final Integer lock = 1;

    public static PrefsCache getInstance() {
        // The first call needs SdkContext to hold a context already, because init() reads it
        // without a null check.
        synchronized (lock) {
            if (null == instance) {
                instance = new PrefsCache();
                instance.init();
            }
        }
        return instance;
    }

    //初始化
    private void init() {
        prefs = SdkContext.getInstance().getContext().getSharedPreferences("ICDMCACHE", Context.MODE_PRIVATE);
        if (prefs != null) {
            editor = prefs.edit();
        }
    }

    public void release() {
        // Applies pending edits and clears the instance, so the next getInstance() builds a fresh
        // one. A second release() on the same instance throws, since editor is then null.
        editor.apply();
        editor = null;
        prefs = null;
        instance = null;
    }

    public void putString(String key, String value) {
        if (null == editor) {
            return;
        }
        editor.putString(key, value);
        editor.commit();
    }

    public void putInt(String key, Integer value) {
        if (null == editor) {
            return;
        }
        editor.putInt(key, value);
        editor.commit();
    }

    public void putList(String key, List<Object> value) {
        if (null == editor) {
            return;
        }
        JSONArray object = new JSONArray(value);
        editor.putString(key, object.toString());
        editor.commit();
    }

    public String getString(String key) {
        if (null == prefs) {
            return "";
        }
        return prefs.getString(key, "");
    }

    public Integer getInt(String key) {
        if (null == prefs) {
            return 0;
        }
        return prefs.getInt(key, 0);
    }

    public List<Object> getList(String key) {
        if (null == prefs) {
            return new ArrayList<Object>();
        }
        // A missing key gives [], and unparsable text gives an empty list, so this never returns
        // null.
        String temp = prefs.getString(key, "[]");
        try {
            JSONArray object = new JSONArray(temp);
            return DeviceUtils.jsonToList(object);
        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList<Object>();
        }
    }
}
