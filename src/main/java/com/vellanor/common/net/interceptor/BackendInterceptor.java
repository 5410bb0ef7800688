package com.vellanor.common.net.interceptor;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;

/**
 * The one place that reads the backend setting: with the system property "dhealth.backend" set (a
 * base address such as http://127.0.0.1:8080), every call to a *.example host goes there instead,
 * path and query kept. Unset, the code's own addresses stay.
 */
public class BackendInterceptor implements Interceptor {

    public static final String SETTING = "dhealth.backend";

    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        return chain.proceed(request.newBuilder().url(redirect(request.url())).build());
    }

    public static HttpUrl redirect(HttpUrl url) {
        String backend = System.getProperty(SETTING);
        if (backend == null || backend.isEmpty() || !url.host().endsWith(".example")) {
            return url;
        }
        HttpUrl base = HttpUrl.get(backend);
        return url.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
    }
}
