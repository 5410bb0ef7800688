/*
 * Declares the Retrofit endpoints the app calls; each method returns an RxJava Observable of
 * BasicResponse, typed by the expected data payload, and does nothing until subscribed. Relative
 * paths resolve against the base URL of whichever provider built the proxy. Multipart uploads send
 * text fields as named parts and the report either as a single MultipartBody.Part or as a map of
 * named RequestBody parts.
 */
package com.galmelix.dhealth.network.api;

import com.galmelix.dhealth.data.bean.FoodPlanMealBean;
import com.galmelix.dhealth.data.bean.FoundBean;
import com.galmelix.dhealth.data.bean.HealthInfoBean;
import com.galmelix.dhealth.data.bean.Home_Function_Bean;
import com.galmelix.dhealth.data.bean.InfoBean;
import com.galmelix.dhealth.data.bean.IsOpenYouzanMallInfo;
import com.galmelix.dhealth.data.bean.MedicalReportBean;
import com.galmelix.dhealth.data.bean.MissionToastBean;
import com.galmelix.dhealth.data.bean.ReportDetailsBean;
import com.galmelix.dhealth.data.bean.TitleInfo;
import com.galmelix.dhealth.data.bean.UserInfoData;
import com.galmelix.dhealth.data.bean.YouZanInfo;
import com.vellanor.common.net.common.BasicResponse;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface DhealthApiService {

    // 获取用户详情
    @GET("v1/dhealth-appx-api/user/info/get/detail")
    Observable<BasicResponse<UserInfoData>> getUserInfo();


    // 发现tab模块列表
    @GET("v1/info-api/category/select")
    Observable<BasicResponse<List<TitleInfo>>> getCategorySelect(@Query("sys") String system);

    // 发现tab Banner列表
    @GET("v1/info-api/banner/list")
    Observable<BasicResponse<List<FoundBean>>> getBannerList(@Query("sys") String system, @Query("businessGroup") int businessGroup, @Query("region") int region);

    // 获取报告列表
    @POST("v1/dhealth-appx-api/report/list")
    Observable<BasicResponse<List<MedicalReportBean>>> getReportList(@Body RequestBody body);
    // 获取报告详情
    @GET("v1/dhealth-appx-api/report/detail")
    Observable<BasicResponse<ReportDetailsBean>> getReportDetail(@Query("reportId") long reportId, @Query("type") String from);

    // 删除报告
    @GET("v1/dhealth-appx-api/report/delete")
    Observable<BasicResponse> deleteReport(@Query("reportId") String reportId);

    // 上传PDF报告
    @Multipart
    @POST("v1/dhealth-appx-api/report/add/pdf")
    Observable<BasicResponse<MissionToastBean>> uploadPdfReport(@Query("type") String type, @Query("reportTime") String reportTime,
                                                       @Part("checkName") String checkName, @Part("agencyName") String agencyName,
                                                       @Part MultipartBody.Part report);

    // 上传报告
    @Multipart
    @POST("v1/dhealth-appx-api/report/ce/add")
    Observable<BasicResponse<MissionToastBean>> uploadCeReport(@Query("type") String type, @Query("reportTime") String reportTime,
                                                      @Part("checkName") String checkName, @Part("agencyName") String agencyName, @PartMap Map<String, RequestBody> report);


    /**
     * Same path as getBannerList but sends only sys, omitting businessGroup and region, and parses
     * the list as HealthInfoBean instead of FoundBean.
     */
    @GET("v1/info-api/banner/list")
    Observable<BasicResponse<List<HealthInfoBean>>> getHealthBannerList(@Query("sys") String system);

    // 获取模块列表
    @GET("v1/dhealth-appx-api/user/module/list")
    Observable<BasicResponse<List<Home_Function_Bean>>> getModuleList();

    /**
     * Each map entry becomes one query parameter with its value converted to a string, so the keys
     * the caller puts decide which filters are sent.
     */
    @GET("v1/info-api/info/list")
    Observable<BasicResponse<List<InfoBean>>> getInfoList(@QueryMap HashMap<String,Object> map);

    /**
     * The log map is serialized as a flat JSON object of string pairs; the payload comes back as a
     * plain String.
     */
    @POST("v1/log-api/crash/log")
    Observable<BasicResponse<String>> uploadCrashLog(@Body Map<String, String> log);


    /**
     * Raw BasicResponse with no payload type; the caller builds the body, content type included.
     */
    @POST("v1/dhealth-appx-api/user/info/add")
    Observable<BasicResponse> addUserInfo(@Body RequestBody body);

    /**
     * The three youzan calls take no parameters and differ only in path and payload: a status
     * object, a bare String, and a YouZanInfo.
     */
    @GET("v1/mhealth-api/youzan/get/status")
    Observable<BasicResponse<IsOpenYouzanMallInfo>> getYouzanStatus();

    @GET("v1/mhealth-api/youzan/init/token")
    Observable<BasicResponse<String>> getYouzanToken();
    @GET("v1/mhealth-api/youzan/login")
    Observable<BasicResponse<YouZanInfo>> getYouzanLogin();

    /**
     * Takes the same free-form query map and returns the same InfoBean list as getInfoList, from
     * the hot list path.
     */
    @GET("v1/info-api/info/hot/page/list")
    Observable<BasicResponse<List<InfoBean>>> getHotInfoList(@QueryMap HashMap<String,Object> map);

    /**
     * POST with a caller-built body; the reply payload is a single FoodPlanMealBean.
     */
    @POST("v1/dhealth-appx-api/diet/changeWhole")
    Observable<BasicResponse<FoodPlanMealBean>> changeDietWhole(@Body RequestBody body);
}
