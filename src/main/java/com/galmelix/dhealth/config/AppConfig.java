/*
 * Holds static, mutable settings and session values shared process-wide, with no instance needed.
 */
package com.galmelix.dhealth.config;

public class AppConfig {

    public static String userId;
    public static String userToken;

    public static String serverUrl = "https://server.example/";

    /**
     * 调试模式
     */
    public static boolean debugMode = true;
}
