package com.vellanor.common.net.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Network interceptor: backend answers are stored marked no-cache, so every call is checked with
 * the server before a stored answer is used.
 */
public class HttpCacheInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request()).newBuilder()
                .header("Cache-Control", "no-cache")
                .removeHeader("Pragma")
                .build();
    }
}
