/*
 * Builds, once when the class is first loaded, absolute paths to ten folders on shared external
 * storage, each the storage root plus a fixed suffix. Several are other apps' folders; the class
 * only forms the strings and never checks that a folder exists.
 */
package com.galmelix.dhealth.storage;

import android.os.Environment;

public class StoragePaths {
    // 外部存储上的常见目录
        public static final String ohealthFilesDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/Android/data/com.galmelix.ohealth/files";
        /**
         * Values are fixed at class initialization, so if the storage root changes later these
         * strings keep the old one.
         */
        public static final String ikangCacheDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/Android/data/com.ikang.official/cache";
        public static final String wechatDownloadDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/tencent/MicroMsg/Download";
        public static final String tencentMmDownloadDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/Android/data/com.tencent.mm/MicroMsg/Download";
        public static final String downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/Download";
        public static final String ucDownloadsDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/UCDownloads";
        /**
         * Differs from downloadDir only in letter case; both are kept as separate strings.
         */
        public static final String lowerDownloadDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/download";
        public static final String kbrowserDownloadDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/kbrowser_fast/download";
        public static final String jinshanFilesDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/com.jinshan.browser_fast/files";
        public static final String qqBrowserDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/QQBrowser";

}
