package com.vellanor.common.net.interceptor;

import com.vellanor.common.utils.LogUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request's method, address and answer code.
 */
public class LoggingInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // If proceed throws, nothing is logged and the exception passes to the caller.
        Response response = chain.proceed(request);
        LogUtils.log("http", request.method() + " " + request.url() + " -> " + response.code());
        return response;
    }
}
