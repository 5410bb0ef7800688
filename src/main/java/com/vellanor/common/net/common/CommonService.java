package com.vellanor.common.net.common;

import io.reactivex.o;

import okhttp3.ResponseBody;

import retrofit2.v.e_2;
import retrofit2.v.u;
import retrofit2.v.v;

public interface CommonService {

    /**
     * Takes the whole URL per call and returns the raw ResponseBody.
     */
    @e_2
    @u
    o<ResponseBody> download(@v String url);

}
