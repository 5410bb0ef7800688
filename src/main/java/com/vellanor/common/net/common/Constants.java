/*
 * Shared network settings: a 20-second timeout in milliseconds and the API base URL.
 */
package com.vellanor.common.net.common;

public interface Constants {

    //请求连接超时
    int DEFAULT_TIMEOUT = 20 * 1000;


    /**ssc_test**/
    String HOST = "https://api-test.example/v1/";

    String API_SERVER_URL = HOST;
}
