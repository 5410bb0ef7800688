/*
 * Creates Retrofit service proxies for a service class and base URL. getApiService and
 * getNewApiService both use the shared RetrofitUtils instance, whose base URL is fixed by the
 * first caller. getMobileApiService goes through RetrofitClient instead. getOkHttpClient returns
 * whatever client RetrofitUtils has built so far.
 */
package com.vellanor.common.net.common;

import com.galmelix.dhealth.net.RetrofitClient;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * API获取器 用于包装API服务
 */
public class IdeaApi {

    /**
     * API请求服务获取
     * @param service 服务类
     */
    public static <T> T getApiService(Class<T> service, String baseUrl) {
        Retrofit retrofit = RetrofitUtils.getRetrofit(baseUrl);
        return retrofit.create(service);
    }

    public static <T> T getMobileApiService(Class<T> service, String baseUrl) {
        Retrofit retrofit = RetrofitClient.getRetrofit(baseUrl);
        return retrofit.create(service);
    }

    /**
     * Returns null until RetrofitUtils.getRetrofit has run at least once.
     */
    public static OkHttpClient getOkHttpClient(){
        return RetrofitUtils.getOkHttpClient();
    }

    public static <T> T getNewApiService(Class<T> service, String baseUrl) {
        Retrofit retrofit = RetrofitUtils.getRetrofit(baseUrl);
        return retrofit.create(service);
    }

}
