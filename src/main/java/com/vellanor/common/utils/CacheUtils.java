/*
 * Each key names a file in a CacheUtils subfolder of the context's cache directory. put writes the
 * value's UTF-8 bytes to that file and getAsString reads them back as text.
 */
package com.vellanor.common.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Small strings kept as files in the app's cache folder, one file per key.
 */
public class CacheUtils {
    private final File dir;

    private CacheUtils(File dir) {
        this.dir = dir;
    }

    public static CacheUtils get(Context context) {
        File dir = new File(context.getCacheDir(), "CacheUtils");
        dir.mkdirs();
        return new CacheUtils(dir);
    }

    public void put(String key, String value) {
        // FileOutputStream replaces any earlier content of the file. A write failure is only
        // logged, so the caller is not told.
        try (FileOutputStream out = new FileOutputStream(new File(dir, key))) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            LogUtils.e("CacheUtils", e.getMessage());
        }
    }

    /** The string kept under the key, or null. */
    public String getAsString(String key) {
        File file = new File(dir, key);
        if (!file.exists()) {
            return null;
        }
        try {
            // A read failure gives null, the same answer as a key that was never stored.
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
