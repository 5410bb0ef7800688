package com.vellanor.common.net.common;

import com.main.app.util.AppContext;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.vellanor.common.net.converter.GsonConverterFactory;
import com.vellanor.common.net.interceptor.HttpCacheInterceptor;
import com.vellanor.common.net.interceptor.HttpHeaderInterceptor;
import com.vellanor.common.net.interceptor.LoggingInterceptor;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.adapter.rxjava2.g_2;
import retrofit2.r;
import retrofit2.u.a.a_2;
import retrofit2.u.b.k;

/**
 * retrofit工具类
 */
public class RetrofitUtils {


    /**
     * Assigned only inside getRetrofit, so it stays null until that first call.
     */
    private static OkHttpClient okHttpClient;

    private static r mRetrofit;

    private static final Object mRetrofitLoc = new Object();


    /**
     * okhttp3
     */
    public static OkHttpClient.Builder getOkHttpClientBuilder() {

        File cacheFile = new File(AppContext.getContext().getCacheDir(), "cache");
        // 1024 * 1024 * 100 bytes = 100 MB under the app cache dir, in a folder named cache.
        Cache cache = new Cache(cacheFile, 1024 * 1024 * 100); // 100M 缓存

        // Header then logging run as application interceptors; the cache interceptor is a network
        // interceptor, so responses served from cache skip it.
        return new OkHttpClient.Builder()
                .readTimeout(Constants.DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
                .connectTimeout(Constants.DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
                .addInterceptor(new HttpHeaderInterceptor())
                .addInterceptor(new LoggingInterceptor())
                .addNetworkInterceptor(new HttpCacheInterceptor());
    }

    /**
     * 获取单例 Retrofit r
     */
    public static r getRetrofit(String url) {
        // Double-checked lock: the first caller builds the instance, and later url arguments are
        // ignored.
        if (mRetrofit == null) {
            synchronized (mRetrofitLoc) {
                if (mRetrofit == null) {
                    // Dates use yyyy-MM-dd HH:mm:ss and null fields are written out rather than
                    // dropped.
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
                            .serializeNulls()
                            .create();

                    okHttpClient = getOkHttpClientBuilder().build();
                    r.b_2 builder = new r.b_2();
                    builder.a(okHttpClient);
                    builder.a(k.create());
                    builder.a(GsonConverterFactory.create(gson));
                    builder.a(g_2.a());
                    builder.a(a_2.create(gson));
                    builder.a(url);

                    mRetrofit = builder.a();
                    return mRetrofit;
                } else {
                    return mRetrofit;
                }
            }
        } else {
            return mRetrofit;
        }
    }

    public static OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * Builds a fresh client and Gson on every call; neither mRetrofit nor okHttpClient is touched.
     */
    public static r.b_2 getRetrofitBuilder(String url) {
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
                .serializeNulls()
                .create();

        OkHttpClient okHttpClient = getOkHttpClientBuilder().build();

        r.b_2 builder = new r.b_2();
        builder.a(okHttpClient);
        builder.a(k.create());
        builder.a(GsonConverterFactory.create(gson));
        builder.a(g_2.a());
        builder.a(a_2.create(gson));
        builder.a(url);

        return builder;
    }
}
