/*
 * Retrofit declarations for the password endpoints and for fetching an STS token by source and
 * sys; each call returns an RxJava Observable wrapping a BasicResponse.
 */
package com.galmelix.dhealth.mvp.view.fragment.my.password;

import com.galmelix.dhealth.data.bean.ImgResponseBean;
import com.vellanor.common.net.common.BasicResponse;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface PasswordApi {

    @GET("v1/file-api/file/sts")
    Observable<BasicResponse<ImgResponseBean>> getStsToken(
            @Query("source") String source,
            @Query("sys") String sys);

    /**
     * The body is a prebuilt RequestBody, so the caller sets its content and media type.
     */
    @POST("v1/user-api/user/resetPc")
    Observable<BasicResponse> resetPassword(@Body RequestBody passwordRequest);

    //修改密码
    @POST("v1/user-api/user/modifyPc")
    Observable<BasicResponse> modifyPassword(@Body RequestBody modifyRequest);
}
