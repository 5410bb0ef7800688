/*
 * Retrofit service that downloads from a full URL, streaming the response body rather than
 * buffering it whole.
 */
package com.vellanor.common.net.common;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface CommonService {

    @GET
    @Streaming
    Observable<ResponseBody> download(@Url String url);

}
