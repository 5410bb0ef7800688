/*
 * Small checks and deletions on paths. Each public method returns false for a null path instead of
 * throwing.
 */
package com.galmelix.dhealth.utils;

import java.io.File;

/**
 * Checks and deletions of downloaded files.
 */
public class FileUtils {

    public static boolean isFileExists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    /** Deletes a folder with everything in it. */
    public static boolean deleteDir(String path) {
        return path != null && deleteDir(new File(path));
    }

    /**
     * Deletes the children first, because a directory that still has entries cannot be deleted.
     * The children's results are ignored, so the return value comes only from the final delete. It
     * is false if any child remained. For a plain file, listFiles gives null and the file itself
     * is deleted.
     */
    private static boolean deleteDir(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        return dir.delete();
    }
}
