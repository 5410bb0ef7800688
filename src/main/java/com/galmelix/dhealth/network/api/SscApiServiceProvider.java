/*
 * Lazily creates and caches a DhealthApiService for the fixed service base URL through IdeaApi,
 * keeping its own instance separate from ApiServiceProvider's.
 */
package com.galmelix.dhealth.network.api;

import com.vellanor.common.net.common.IdeaApi;

public class SscApiServiceProvider {
    private static DhealthApiService apiService;


    /**
     * 获取默认服务API
     *
     * @return service
     */
    public static DhealthApiService getApiService() {
        if (apiService == null) {
            apiService = IdeaApi.getApiService(DhealthApiService.class, "https://service.example/");
        }
        return apiService;
    }

}
