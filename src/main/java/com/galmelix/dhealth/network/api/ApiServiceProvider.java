/*
 * Lazily creates DhealthApiService instances through IdeaApi and caches them in static fields: one
 * for a fixed base URL and one for AppConfig.serverUrl. Both client getters return IdeaApi's
 * OkHttpClient.
 */
package com.galmelix.dhealth.network.api;

import com.galmelix.dhealth.config.AppConfig;
import com.vellanor.common.net.common.IdeaApi;

import okhttp3.OkHttpClient;

/**
 * 移动服务API
 */

public class ApiServiceProvider {
    private static DhealthApiService apiService;
    private static DhealthApiService mobileApiService;

    /**
     * 默认的服务
     *
     * @return service
     */
    public static DhealthApiService getApiService() {
        if (apiService == null) {
            apiService = IdeaApi.getApiService(DhealthApiService.class, "https://service.example/");
        }
        return apiService;
    }

    public static DhealthApiService getMobileApiService() {
        if (mobileApiService == null) {
            // AppConfig.serverUrl is read only on the first call, so a later change to it does not
            // reach the cached mobile service.
            mobileApiService = IdeaApi.getMobileApiService(DhealthApiService.class, AppConfig.serverUrl);
        }
        return mobileApiService;
    }

    /**
     * 获取okhttpclient
     *
     * @return okhttpclient
     */
    public static OkHttpClient getClient() {
        return getOkHttpClient();
    }

    public static OkHttpClient getOkHttpClient() {
        return IdeaApi.getOkHttpClient();
    }
}
