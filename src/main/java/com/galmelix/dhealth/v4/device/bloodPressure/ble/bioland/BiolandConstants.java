/*
 * Command strings and GATT UUIDs for the Bioland monitor. Each command is a hex string built by
 * concatenation; BioBleHelper converts hex text to bytes before writing.
 */
package com.galmelix.dhealth.v4.device.bloodPressure.ble.bioland;

public class BiolandConstants {
    /**
     * 校时命令
     **/
    public static final String SENDSTR00 = "5A0A00" + "10" + "05" + "0" + "2" + "0F" + "21" + "3B" + "E8";
    /**
     * 请求实时数据
     **/
    public static final String SENDSTR01 = "5A0A01" + "10" + "05" + "0" + "2" + "0F" + "21" + "3B" + "E9";
    /**
     * 请求同步数据
     **/
    public static final String SENDSTR02 = "5A0A02" + "10" + "05" + "0" + "2" + "0F" + "21" + "3B" + "EA";
    /**
     * 停止测量命令
     **/
    public static final String SENDSTR03 = "5A0A03" + "10" + "05" + "0" + "2" + "0F" + "21" + "3B" + "EB";
    /**
     * 停止同步数据
     **/
    public static final String SENDSTR05 = "5A0A05" + "10" + "05" + "0" + "2" + "0F" + "21" + "3B" + "ED";

    //请求实时值
    public static final String SENDSTR05_v1 = "5A0B05"+"0E0B080C12A9"+"0000";


    /**
     * These three UUID strings are not final, and BioBleHelper parses them with UUID.fromString on
     * every use. They name the service, the characteristic commands are written to, and the
     * characteristic whose notifications carry device packets.
     */
    public static String GATT_SERVICE_PRIMARY = "00001000-0000-1000-8000-00805f9b34fb";
    public static String CHARACTERISTIC_WRITEABLE = "00001001-0000-1000-8000-00805f9b34fb";
    public static String CHARACTERISTIC_READABLE = "00001002-0000-1000-8000-00805f9b34fb";
}
