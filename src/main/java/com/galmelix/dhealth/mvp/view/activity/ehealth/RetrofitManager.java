/*
 * Builds one shared Retrofit client on an OkHttp client that carries BackendInterceptor, with
 * RxJava2 call adapters and Gson conversion, and hands out typed service proxies from it.
 */
package com.galmelix.dhealth.mvp.view.activity.ehealth;

import com.vellanor.common.net.interceptor.BackendInterceptor;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitManager {
    private static final String UPLOAD_INDEX_URL = "https://api.example/";
        private Retrofit retrofit;
        public RetrofitManager(){
            OkHttpClient client1 = new OkHttpClient.Builder().addInterceptor(new BackendInterceptor()) .build();
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl(UPLOAD_INDEX_URL);
            builder.client(client1);
            builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
            builder.addConverterFactory(GsonConverterFactory.create());
            retrofit = builder.build();
        }
        /**
         * The JVM initializes this nested class, and so the single instance, only on the first
         * getInstance call, and class initialization is thread-safe.
         */
        private static class RetrofitManagerHodler{
            private static final RetrofitManager singleton = new RetrofitManager();
        }
        public static RetrofitManager getInstance(){
            return RetrofitManagerHodler.singleton;
        }
        /**
         * Returns a proxy for the given Retrofit interface; its calls resolve against the base URL
         * set in the constructor.
         */
        public <T> T create(Class<T> reqServer) {
            return retrofit.create(reqServer);
        }
    }
