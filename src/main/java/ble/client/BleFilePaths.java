/*
 * Fixed file paths under an ixdadex_ble_file folder in the external storage root, built once at
 * class load; NORMAL_LOG_PATH has no extension, unlike the others.
 */
package ble.client;

import android.os.Environment;

/**
 * 存储相关数据的文件目录
 */
public class BleFilePaths {
    //生成相关log的目录和生成文件
    public static final String ROOT_DIR =
            Environment.getExternalStorageDirectory() +
                    "/ixdadex_ble_file/";//手机外部存储根目录下的文件目录
    public static final String UUID_PATH = ROOT_DIR + "uuid.txt";
    public static final String BP_DATA_PATH = ROOT_DIR + "bpdata.txt";//记录血压测量值
    public static final String BODY_FAT_DATA_PATH =
            ROOT_DIR + "bodyfatdata.txt";//记录体脂秤测量值
    public static final String ERROR_LOG_PATH =
            ROOT_DIR + "errorlog.txt";//记录出错信息

    public static final String NORMAL_LOG_PATH =
            ROOT_DIR + "normallog";//记录整体运行过程的log文件名
}
