/*
 * Runs a blocking GET through a client whose BackendInterceptor may rewrite the base address. The
 * listener then hears onProgress(0) first. After that it gets either onProgress(100) and
 * onSuccess, or onFail with the HTTP code or the exception message. onComplete comes last after
 * either outcome.
 */
package com.vellanor.common.net.download;

import com.vellanor.common.net.interceptor.BackendInterceptor;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches a file on the calling thread and hands its body to the listener, which reads and closes
 * it.
 */
public class DownloadUtils {

    private final OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new BackendInterceptor()).build();

    public void download(String url, DownloadListener listener) {
        listener.onProgress(0);
        try {
            Response response = client.newCall(new Request.Builder().url(url).build()).execute();
            if (response.isSuccessful() && response.body() != null) {
                listener.onProgress(100);
                listener.onSuccess(response.body());
            } else {
                // The response is closed here only on failure; on success the body stays open for
                // the listener.
                response.close();
                listener.onFail("HTTP " + response.code());
            }
        } catch (IOException e) {
            listener.onFail(e.getMessage());
        }
        listener.onComplete();
    }
}
