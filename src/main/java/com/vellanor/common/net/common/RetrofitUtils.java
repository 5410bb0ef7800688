/*
 * Builds the app's shared Retrofit instance and its OkHttp client. The client gets timeouts,
 * header, backend and logging interceptors, a network-level cache interceptor and a 100 MB disk
 * cache. getRetrofit creates one Retrofit the first time it is called, using double-checked
 * locking, and stores the client it built. Later calls return that same instance whatever URL they
 * pass. getRetrofitBuilder instead makes a fresh client and builder on every call.
 */
package com.vellanor.common.net.common;

import com.vellanor.common.utils.AppContext;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.vellanor.common.net.converter.GsonConverterFactory;
import com.vellanor.common.net.interceptor.BackendInterceptor;
import com.vellanor.common.net.interceptor.HttpCacheInterceptor;
import com.vellanor.common.net.interceptor.HttpHeaderInterceptor;
import com.vellanor.common.net.interceptor.LoggingInterceptor;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * retrofit工具类
 */
public class RetrofitUtils {


    /**
     * Set only inside getRetrofit, so it stays null until the singleton exists.
     */
    private static OkHttpClient okHttpClient;

    private static Retrofit mRetrofit;

    /**
     * Lock object that guards creation of mRetrofit.
     */
    private static final Object mRetrofitLoc = new Object();


    /**
     * okhttp3
     */
    public static OkHttpClient.Builder getOkHttpClientBuilder() {

        // The cache lives in a "cache" subdirectory of the app's cache dir; AppContext must
        // already hold a context.
        File cacheFile = new File(AppContext.getContext().getCacheDir(), "cache");
        // 1024 * 1024 * 100 = 104,857,600 bytes.
        Cache cache = new Cache(cacheFile, 1024 * 1024 * 100); // 100M 缓存

        // Application interceptors run in the order added, then the network interceptor, which
        // OkHttp calls only for requests that actually go to the network rather than being
        // answered from the cache.
        return new OkHttpClient.Builder()
                .readTimeout(Constants.DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
                .connectTimeout(Constants.DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
                .addInterceptor(new HttpHeaderInterceptor())
                .addInterceptor(new BackendInterceptor())
                .addInterceptor(new LoggingInterceptor())
                .addNetworkInterceptor(new HttpCacheInterceptor())
                .cache(cache);
    }

    /**
     * 获取单例 Retrofit r
     */
    public static Retrofit getRetrofit(String url) {
        // The outer check skips locking once the instance exists; the inner check stops a second
        // thread that waited on the lock from building another one.
        if (mRetrofit == null) {
            synchronized (mRetrofitLoc) {
                if (mRetrofit == null) {
                    // Dates are parsed and written as "yyyy-MM-dd HH:mm:ss", and null fields are
                    // serialized instead of dropped.
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
                            .serializeNulls()
                            .create();

                    okHttpClient = getOkHttpClientBuilder().build();
                    Retrofit.Builder builder = new Retrofit.Builder();
                    builder.client(okHttpClient);
                    // Retrofit asks converter factories in the order they were added, so strings
                    // and primitives go to the scalars converter before either Gson factory sees
                    // them.
                    builder.addConverterFactory(ScalarsConverterFactory.create());
                    builder.addConverterFactory(GsonConverterFactory.create(gson));
                    // Lets service methods return RxJava 2 types such as Observable.
                    builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
                    builder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(gson));
                    // The URL from the first call becomes the base URL for good; URLs passed on
                    // later calls are ignored.
                    builder.baseUrl(url);

                    mRetrofit = builder.build();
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
     * Builds an unshared client and an unbuilt builder with the same configuration, so callers can
     * add to it before build() without touching the singleton or the stored client.
     */
    public static Retrofit.Builder getRetrofitBuilder(String url) {
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
                .serializeNulls()
                .create();

        OkHttpClient okHttpClient = getOkHttpClientBuilder().build();

        Retrofit.Builder builder = new Retrofit.Builder();
        builder.client(okHttpClient);
        builder.addConverterFactory(ScalarsConverterFactory.create());
        builder.addConverterFactory(GsonConverterFactory.create(gson));
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        builder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(gson));
        builder.baseUrl(url);

        return builder;
    }
}
