/*
 * Stores string values encrypted with CipherUtil in a named private SharedPreferences file and
 * decrypts them on read.
 */
package com.galmelix.dhealth.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class EncryptedPrefs {

    public static void saveEncrypted(Context mcontext, String SPName, String[] keys, String[] values) {
        int length = keys.length;
        if (length != values.length) {
            new Exception("keys 和 values 数组长队不一致");
        }
        SharedPreferences preferences = getPreferences(mcontext, SPName);
        SharedPreferences.Editor editor = preferences.edit();
        for (int i = 0; i < length; i++) {
            // Overwrites the caller's values array in place with the encrypted strings. values
            // must hold at least keys.length entries.
            values[i] = CipherUtil.encrypt(values[i], "chni");
            editor.putString(keys[i], values[i]);
        }
        // apply writes to disk asynchronously.
        editor.apply();
    }

    public static String getDecrypted(Context mcontext, String SPName, String keys, String values) {
        SharedPreferences preferences = getPreferences(mcontext, SPName);
        String cache = preferences.getString(keys, values);
        // A stored value equal to the default, including the case of a missing key, is returned as
        // is without decryption. The default must not be null.
        if (values.equals(cache)) {
            return values;
        } else {
            return CipherUtil.decrypt(cache, "chni");
        }
    }

    public static SharedPreferences getPreferences(Context mcontext, String SPName) {
        return mcontext.getSharedPreferences(SPName,
                Context.MODE_PRIVATE);
    }
}
