/*
 * Provides one shared Retrofit instance and the OkHttp client behind it. createOkHttpBuilder sets
 * 20-second read and connect timeouts, a 100 MB disk cache in the app cache directory and the
 * interceptor chain. getRetrofit builds that client and a Retrofit with a Gson converter and an
 * RxJava2 call adapter, but only on the first call. Later calls return the same instance, so the
 * baseUrl passed on the first call is the one every service uses.
 */
package com.galmelix.dhealth.net;

import com.vellanor.common.utils.AppContext;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.vellanor.common.net.converter.GsonConverterFactory;
import com.vellanor.common.net.interceptor.BackendInterceptor;
import com.vellanor.common.net.interceptor.HttpCacheInterceptor;
import com.vellanor.common.net.interceptor.LoggingInterceptor;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class RetrofitClient {
    /**
     * Both are set once, under lock, inside getRetrofit and never reset.
     */
    private static OkHttpClient okHttpClient;
    private static Retrofit retrofit;
    private static final Object lock = new Object();
    /**
     * 创建OkHttpClient.Builder
     *
     * @return OkHttpClient.Builder实例
     */
    public static OkHttpClient.Builder createOkHttpBuilder() {
        // 指定缓存路径,缓存大小100Mb
        File cacheFile = new File(AppContext.getContext().getCacheDir(), "cache");
        // 1024 * 1024 * 100 = 104,857,600 bytes, which is 100 MB.
        Cache cache = new Cache(cacheFile, 1024 * 1024 * 100);

        // Both timeouts are 20,000 ms, which is 20 seconds.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .readTimeout(20000L, TimeUnit.MILLISECONDS)
                .connectTimeout(20000L, TimeUnit.MILLISECONDS)

                .addInterceptor(new HeaderInterceptor())
                .addInterceptor(new BackendInterceptor())
                .addInterceptor(new LoggingInterceptor())
                .addNetworkInterceptor(new HttpCacheInterceptor())
                .cache(cache);
        return builder;
    }
    /**
     * 获取单例Retrofit
     */
    public static Retrofit getRetrofit(String baseUrl) {

        // The first check skips locking once the instance is built; the second stops two threads
        // that both saw null from building it twice.
        if (retrofit == null) {
            synchronized (lock) {
                if (retrofit == null) {
                    //定义gson的格式
                    Gson gson = new GsonBuilder()
                            .setDateFormat("yyyy-MM-dd HH:mm:ss")
                            .serializeNulls()
                            .create();
                    // The client is built only here, so no cache or interceptors exist until a
                    // Retrofit is first requested.
                    okHttpClient = createOkHttpBuilder().build();
                    Retrofit.Builder builder = new Retrofit.Builder();
                    builder.client(okHttpClient);
                    //addConverterFactory gsonConvert，添加Gson转化支持
                    builder.addConverterFactory(GsonConverterFactory.create(gson));
                    builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
                    // Only takes effect on the first build; later calls with a different baseUrl
                    // still get this instance.
                    builder.baseUrl(baseUrl);
                    retrofit = builder.build();
                }
            }
        }
        return retrofit;
    }
}
