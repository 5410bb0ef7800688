/*
 * Declares the account endpoints as a Retrofit interface. LoginHelper builds the implementation
 * against the account host. Callers subscribe to the returned Observables, and no request is sent
 * until they do. Each call yields a BasicResponse wrapper whose data type depends on the endpoint,
 * or a raw wrapper where only success matters.
 */
package com.galmelix.dhealth.mvp.view.fragment.login.api;

import com.galmelix.dhealth.data.bean.WechatBean;
import com.galmelix.dhealth.mvp.view.fragment.login.bean.LoginResponseBean;
import com.galmelix.dhealth.mvp.view.fragment.login.bean.VersionBean;
import com.galmelix.dhealth.mvp.view.fragment.login.bean.WechatConfigBean;
import com.galmelix.dhealth.mvp.view.fragment.login.bean.WechatLoginBean;
import com.vellanor.common.net.common.BasicResponse;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface AuthService {

    @GET("v1/user-api/rsa/public")
    Observable<BasicResponse<String>> getRsaPublicKey();

    @GET("v1/user-api/user/weixin/open/config")
    Observable<BasicResponse<WechatConfigBean>> getWechatConfig(@Query("sys") String name);

    @GET("v1/user-api/user/weixin/open/login")
    Observable<BasicResponse<WechatLoginBean>> loginWithWechat(@Query("code") String code, @Query("sys") String sysType);

    @GET("v1/version-api/api/version/check")
    Observable<BasicResponse<VersionBean>> checkVersion(@Query("sys") String sys, @Query("version") String version, @Query("type") String type);

    /**
     * The caller builds the body, so its media type and fields are set outside this interface; the
     * reply's data is read as LoginResponseBean.
     */
    @POST("v1/user-api/user/login")
    Observable<BasicResponse<LoginResponseBean>> login(@Body RequestBody body);

    @GET("v1/user-api/user/isExists")
    Observable<BasicResponse<String>> checkPhoneExists(@Query("phone") String phone);

    @GET("v1/user-api/user/listAssociate")
    Observable<BasicResponse<List<WechatBean>>> listAssociates(@Query("userId") String userId, @Query("sys") String sys);

    /**
     * Shares its path and body type with resendSmsCode, so both send the same kind of request and
     * only the caller's body tells them apart.
     */
    @POST("v1/sms-api/sms/sendCode")
    Observable<BasicResponse> sendSmsCode(@Body RequestBody body);

    @GET("v1/user-api/user/associate/delete")
    Observable<BasicResponse> deleteAssociate(@Query("id") String id);

    @POST("v1/user-api/user/addAssociate")
    Observable<BasicResponse> addAssociate(@Body RequestBody body);

    @POST("v1/sms-api/sms/sendCode")
    Observable<BasicResponse> resendSmsCode(@Body RequestBody body);

    @POST("v1/user-api/user/register")
    Observable<BasicResponse> register(@Body RequestBody body);

}
