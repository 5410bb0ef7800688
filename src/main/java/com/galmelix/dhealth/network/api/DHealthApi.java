/*
 * Declares the Retrofit description of the app's backend. Each method maps one HTTP call under a
 * v1 path, mostly on the dhealth-appx-api service, some on media-api and one on dhealth-api. Each
 * returns an RxJava Observable that emits the server's BasicResponse envelope, with its data typed
 * per endpoint. Retrofit builds the implementation at runtime from these annotations, and every
 * subscription starts a fresh request. GET methods pass their inputs as @Query parameters, and
 * POST methods take a body the caller has already built. Several paths are declared on more than
 * one method so the same endpoint can be parsed into different data types.
 */
package com.galmelix.dhealth.network.api;

import com.galmelix.dhealth.data.bean.AllModuleBean;
import com.galmelix.dhealth.data.bean.Anlys_Disease_Bean;
import com.galmelix.dhealth.data.bean.BloodPre_We_SugarBean;
import com.galmelix.dhealth.data.bean.CategoryListBean;
import com.galmelix.dhealth.data.bean.CheckCatergoryBean;
import com.galmelix.dhealth.data.bean.CheckSearchBean;
import com.galmelix.dhealth.data.bean.CkeckPressureBean;
import com.galmelix.dhealth.data.bean.CnDataBean;
import com.galmelix.dhealth.data.bean.CommidtYFoodListBean;
import com.galmelix.dhealth.data.bean.DepartmentBean;
import com.galmelix.dhealth.data.bean.DepartmentDiseaseBean;
import com.galmelix.dhealth.data.bean.DeviceDataBean;
import com.galmelix.dhealth.data.bean.DiseaseEncyclopediaBean;
import com.galmelix.dhealth.data.bean.DiseaseSearchBean;
import com.galmelix.dhealth.data.bean.DiseaseUnityBean;
import com.galmelix.dhealth.data.bean.EncoomonDiseaseBean;
import com.galmelix.dhealth.data.bean.EncoomonLabDiseaseBean;
import com.galmelix.dhealth.data.bean.Encoomone3DBean;
import com.galmelix.dhealth.data.bean.EncoomoneExamBean;
import com.galmelix.dhealth.data.bean.EncyclopediaSearchBean;
import com.galmelix.dhealth.data.bean.EncylopeDataBean;
import com.galmelix.dhealth.data.bean.ExamLabBean;
import com.galmelix.dhealth.data.bean.FamilyMeInfoBean;
import com.galmelix.dhealth.data.bean.FeedbackListItemBean;
import com.galmelix.dhealth.data.bean.FoodMealv3Bean;
import com.galmelix.dhealth.data.bean.FoodPlanBean;
import com.galmelix.dhealth.data.bean.FoodPlanMealBean;
import com.galmelix.dhealth.data.bean.HealthResultBean;
import com.galmelix.dhealth.data.bean.HealthySportBean;
import com.galmelix.dhealth.data.bean.HealthySportSumBean;
import com.galmelix.dhealth.data.bean.Healthy_HabitSumBean;
import com.galmelix.dhealth.data.bean.HistoryDatabean;
import com.galmelix.dhealth.data.bean.History_Result_Bean;
import com.galmelix.dhealth.data.bean.HomePlanEntity;
import com.galmelix.dhealth.data.bean.HomeV3DataBean;
import com.galmelix.dhealth.data.bean.HumanSysBean;
import com.galmelix.dhealth.data.bean.IntegerGetBean;
import com.galmelix.dhealth.data.bean.IntegerdatatBean;
import com.galmelix.dhealth.data.bean.LeftReportBean;
import com.galmelix.dhealth.data.bean.LeftResultBean;
import com.galmelix.dhealth.data.bean.MediaDetailBean;
import com.galmelix.dhealth.data.bean.MediaListBean;
import com.galmelix.dhealth.data.bean.MediaUrlBean;
import com.galmelix.dhealth.data.bean.MsgDetailBean;
import com.galmelix.dhealth.data.bean.MsgTypeListBean;
import com.galmelix.dhealth.data.bean.MsgUnreadCountBean;
import com.galmelix.dhealth.data.bean.ProfileBean;
import com.galmelix.dhealth.data.bean.RecentSearchBean;
import com.galmelix.dhealth.data.bean.RecommnedScoreBean;
import com.galmelix.dhealth.data.bean.ReportReadwBean;
import com.galmelix.dhealth.data.bean.SectionDetailBean;
import com.galmelix.dhealth.data.bean.SectionListBean;
import com.galmelix.dhealth.data.bean.SelectedRoleBean;
import com.galmelix.dhealth.data.bean.SportResultBeanNew;
import com.galmelix.dhealth.data.bean.SportV3Bean;
import com.galmelix.dhealth.data.bean.StructorDetailsBean;
import com.galmelix.dhealth.data.bean.SurveyScoreBean;
import com.galmelix.dhealth.data.bean.Suvery_Result_Bean;
import com.galmelix.dhealth.data.bean.SwitchConfigEntity;
import com.galmelix.dhealth.data.bean.UpdateConfigBean;
import com.galmelix.dhealth.data.bean.UserInfoData;
import com.galmelix.dhealth.data.bean.VerifyCheckSencondBean;
import com.galmelix.dhealth.data.bean.VerifyreportBeanv;
import com.galmelix.dhealth.data.bean.VitalityRecordBean;
import com.galmelix.dhealth.data.bean.WE_Pre_DeviceBean;
import com.galmelix.dhealth.data.bean.We_Fat_Heart_Bean;
import com.galmelix.dhealth.data.bean.WebviewReadBean;
import com.galmelix.dhealth.data.bean.YouZanInfo;
import com.galmelix.dhealth.data.bean.YouzanTokenEntity;
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.HighPressureHomeDataBean;
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.HighPressureMgntDetailBean;
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.HyperGlycemiaValueListBean;
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.InterventionAllListBean;
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.MealSchemeData;
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.PrivateDoctorInfo;
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.RecommendCourseData;
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.SportsSchemeData;
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.UserHighPressureRecordBean;
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.commodityListBean;
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.medicineListBean;
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.todayCardStatus;
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.weekReportDetailBean;
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.weekReportDetailChartBean;
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.weekReportList;
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.wxinPayResp;
import com.galmelix.dhealth.mvp.view.fragment.login.bean.LoginBean;
import com.galmelix.dhealth.mvp.view.fragment.login.bean.LoginResponseBean;
import com.galmelix.dhealth.mvp.view.fragment.login.bean.WechatConfigBean;
import com.galmelix.dhealth.mvp.view.fragment.login.bean.WechatLoginBean;
import com.galmelix.dhealth.v4.entity.DataListEntityItem;
import com.galmelix.dhealth.v4.entity.HealthDataEntity;
import com.galmelix.dhealth.v4.entity.HealthListEntity;
import com.galmelix.dhealth.v4.entity.UploadHealthBody;
import com.galmelix.dhealth.v4.entity.UploadResponse;
import com.vellanor.common.net.common.BasicResponse;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * Paths have no leading slash, so Retrofit appends them to the base URL's path; a base URL without
 * a trailing slash is rejected when the service is created. Methods declared with a raw
 * BasicResponse give the converter no target type for the data field, so callers of those methods
 * should rely only on the envelope.
 */
public interface DHealthApi {

    /**
     * No parameter names a user or an order, so the request carries only what the shared HTTP
     * client adds to every call.
     */
    @GET("v1/dhealth-appx-api/report/interpret/order/queryLast")
    Observable<BasicResponse<WebviewReadBean>> getLastInterpretOrder();

    /**
     * The filter sent in the body decides which diseases come back. The result is parsed as a
     * plain list, so there is no paging metadata, unlike the department page list further down.
     */
    @POST("v1/dhealth-appx-api/disease/encyclopedia/list")
    Observable<BasicResponse<List<DepartmentDiseaseBean>>> listDiseaseEncyclopedia(@Body RequestBody body);

    /**
     * Paging values travel inside the JSON body rather than as query parameters, and one page
     * comes back as a single MsgTypeListBean rather than a list.
     */
    @POST("v1/dhealth-appx-api/user/message/pageList")
    Observable<BasicResponse<MsgTypeListBean>> listMessagePage(@Body RequestBody requestBody);

    /**
     * The recommendation criteria go in the body, and the reply is parsed as a list of SportV3Bean
     * with one element per entry the server returns.
     */
    @POST("v1/dhealth-appx-api/sport/recommend")
    Observable<BasicResponse<List<SportV3Bean>>> recommendSport(@Body RequestBody requestBody);

    /**
     * Returns the module list that updateHealthDataSeq reorders, so a caller changing the order
     * should send sequence values that match entries from this list.
     */
    @GET("v1/dhealth-appx-api/user/module/health/data/list")
    Observable<BasicResponse<List<HealthResultBean>>> listHealthDataModules();

    /**
     * The raw BasicResponse means only the envelope's status is meaningful to the caller; any data
     * field is left untyped.
     */
    @POST("v1/dhealth-appx-api/report/interpret/add")
    Observable<BasicResponse> addInterpretReport(@Body RequestBody body);

    @POST("v1/dhealth-appx-api/report/item/update")
    Observable<BasicResponse> updateReportItem(@Body RequestBody body);

    @POST("v1/dhealth-appx-api/health/manage/add")
    Observable<BasicResponse> addHealthManage(@Body RequestBody body);


    /**
     * Sends the new ordering of the modules returned by listHealthDataModules. The body is passed
     * through unchanged, so its format is fixed entirely by the caller.
     */
    @POST("v1/dhealth-appx-api/user/module/health/data/updateSeq")
    Observable<BasicResponse> updateHealthDataSeq(@Body RequestBody body);

    /**
     * A read that uses POST so that the attribute filter can travel as a JSON body instead of as
     * query parameters.
     */
    @POST("v1/dhealth-appx-api/user/attribute/value/get")
    Observable<BasicResponse<List<History_Result_Bean>>> getUserAttributeValues(@Body RequestBody body);

    @POST("v1/dhealth-appx-api/user/family/unbind")
    Observable<BasicResponse> unbindFamily(@Body RequestBody body);

    /**
     * A GET with no arguments whose YouZanInfo reply is typed, unlike the token call
     * initYouzanToken, which uses its own entity type.
     */
    @GET("v1/dhealth-appx-api/youzan/login")
    Observable<BasicResponse<YouZanInfo>> loginYouzan();

    @POST("v1/dhealth-appx-api/user/family/member/info")
    Observable<BasicResponse<FamilyMeInfoBean>> getFamilyMemberInfo(@Body RequestBody body);


    @POST("v1/dhealth-appx-api/order/add")
    Observable<BasicResponse> addOrder(@Body RequestBody body);


    /**
     * A separate path from bindFamily below; both take an opaque body and return only the
     * envelope, so their differences live entirely in the request the caller builds.
     */
    @POST("v1/dhealth-appx-api/user/family/fastBind")
    Observable<BasicResponse> fastBindFamily(@Body RequestBody body);


    /**
     * Which switches to query is described in the body, and the reply is parsed as a single
     * SwitchConfigEntity.
     */
    @POST("v1/dhealth-appx-api/system/switch/config/query")
    Observable<BasicResponse<SwitchConfigEntity>> querySwitchConfig(@Body RequestBody body);


    /**
     * Paged department listing; listDepartments reads the department list from a different path
     * and returns a plain list instead of a page bean.
     */
    @POST("v1/dhealth-appx-api/disease/encyclopedia/dept/pageList")
    Observable<BasicResponse<DiseaseEncyclopediaBean>> listDiseaseDeptPage(@Body RequestBody body);

    @POST("v1/dhealth-appx-api/user/habit/punchCard")
    Observable<BasicResponse> punchHabitCard(@Body RequestBody body);


    @POST("v1/dhealth-appx-api/health/manage/report/pageList")
    Observable<BasicResponse<weekReportList>> listWeekReportPage(@Body RequestBody body);

    @POST("v1/dhealth-appx-api/user/feedback/pagelist")
    Observable<BasicResponse<FeedbackListItemBean>> listFeedbackPage(@Body RequestBody body);

    @POST("v1/dhealth-appx-api/ada/record/add")
    Observable<BasicResponse> addAdaRecord(@Body RequestBody body);

    /**
     * The search/list path is declared on four methods (this one, searchLabDisease, searchDiseases
     * and searchExams), each parsing the reply into a different bean. The caller must pick the
     * method whose bean matches the search type it puts in the body, or the converter will map the
     * wrong fields.
     */
    @POST("v1/dhealth-appx-api/search/list")
    Observable<BasicResponse<Encoomone3DBean>> searchEncyclopedia(@Body RequestBody body);

    /**
     * Same reply type as createTransaction, but a different path, so the two are not
     * interchangeable even though both return wxinPayResp.
     */
    @POST("v1/dhealth-appx-api/wechat/common/transaction/create")
    Observable<BasicResponse<wxinPayResp>> createWechatTransaction(@Body RequestBody body);

    @POST("v1/dhealth-appx-api/atlas/list")
    Observable<BasicResponse<List<EncylopeDataBean>>> listAtlas(
            @Body RequestBody requestBody
    );

    /**
     * The data field is parsed as a String, so a non-string JSON value there depends on how the
     * converter handles that mismatch.
     */
    @POST("v1/dhealth-appx-api/user/feedback/add")
    Observable<BasicResponse<String>> addFeedback(
            @Body RequestBody body
    );

    /**
     * Returns a single HealthySportBean rather than the whole daily list, so a caller showing
     * listDailySport results has to merge this reply into what it already holds.
     */
    @POST("v1/dhealth-appx-api/user/sport/changeOne")
    Observable<BasicResponse<HealthySportBean>> changeSportPlan(
            @Body RequestBody body
    );

    /**
     * Unlike getLastInterpretOrder, which is a GET, this POST creates an interpret order and
     * returns only the envelope.
     */
    @POST("v1/dhealth-appx-api/report/interpret/order/add")
    Observable<BasicResponse> addInterpretOrder(
            @Body RequestBody body
    );

    /**
     * Counterpart of unbindFamily; the body is sent as-is, so whatever identifies the member is up
     * to the caller.
     */
    @POST("v1/dhealth-appx-api/user/family/bind")
    Observable<BasicResponse> bindFamily(
            @Body RequestBody body
    );

    @POST("v1/dhealth-appx-api/user/info/add")
    Observable<BasicResponse> addUserInfo(
            @Body RequestBody body
    );

    /**
     * A GET with no parameters; the detail returned is tied only to what the client sends with
     * every request.
     */
    @GET("v1/dhealth-appx-api/user/info/get/detail")
    Observable<BasicResponse<UserInfoData>> getUserInfoDetail();


    /**
     * The long is written into the query string by its string form, so reportId 42 becomes
     * reportId=42 on the request URL.
     */
    @GET("v1/dhealth-appx-api/report/ce/detail")
    Observable<BasicResponse<VerifyreportBeanv>> getReportDetail(@Query("reportId") long reportId);

    /**
     * Overloaded with the RequestBody version below, and Java picks between them by the argument's
     * static type. This one hands a plain object to the registered converter for serialization and
     * parses UploadResponse, while the other passes bytes through and returns an untyped envelope.
     * A third method, addAttributeValuesInBulk, hits the same path.
     */
    @POST("v1/dhealth-appx-api/attribute/value/batch/add")
    Observable<BasicResponse<UploadResponse>> addAttributeValuesBatch(@Body UploadHealthBody body);

    @GET("v1/dhealth-appx-api/user/wechat/config/query")
    Observable<BasicResponse<WechatConfigBean>> queryWechatConfig(@Query("sys") String sys);

    /**
     * Same path and parameters as listRecommendScores, but parsed as RecommendCourseData. Page
     * numbers are ints here, while the section and media lists take them as Strings.
     */
    @GET("v1/media-api/recommend/item/list")
    Observable<BasicResponse<List<RecommendCourseData>>> listRecommendCourses(
            @Query("sys") String sys,
            @Query("pageNo") int pageNo,
            @Query("pageSize") int pageSize
    );

    /**
     * The authorization code and system travel in the query string of a GET, so they appear in the
     * request URL and in any logging of that URL.
     */
    @GET("v1/dhealth-appx-api/user/loginByWechat")
    Observable<BasicResponse<WechatLoginBean>> loginByWechat(
            @Query("code") String code,
            @Query("sys") String sys
    );

    /**
     * Retrofit URL-encodes the keyword, so spaces or non-ASCII text are safe to pass unescaped.
     */
    @GET("v1/dhealth-appx-api/search")
    Observable<BasicResponse<EncyclopediaSearchBean>> searchEncyclopediaKeyword(
            @Query("keyword") String keyword,
            @Query("plat") String plat,
            @Query("appVersion") String appVersion
    );

    /**
     * Paging arrives as Strings; this yields the same query text as an int would, for example "1"
     * and 1 both give pageNo=1. A non-numeric string is sent unchanged.
     */
    @GET("v1/media-api/section/list")
    Observable<BasicResponse<List<SectionListBean>>> listSections(
            @Query("sys") String sys,
            @Query("categoryId") String categoryId,
            @Query("pageNo") String pageNo,
            @Query("pageSize") String pageSize
    );

    @Multipart
    @POST("v1/dhealth-api/file/upload")
    Observable<BasicResponse> uploadFile(@Part MultipartBody.Part file);

    /**
     * Shares the LoginResponseBean reply with loginByPhone, so code handling a login result can
     * serve both paths.
     */
    @POST("v1/dhealth-appx-api/user/loginByPwd")
    Observable<BasicResponse<LoginResponseBean>> loginByPassword(@Body RequestBody body);

    @POST("v1/dhealth-appx-api/search/list")
    Observable<BasicResponse<EncoomonLabDiseaseBean>> searchLabDisease(@Body RequestBody body);


    /**
     * GET without parameters, returning the whole disease list as Anlys_Disease_Bean elements.
     */
    @GET("v1/dhealth-appx-api/disease/get")
    Observable<BasicResponse<List<Anlys_Disease_Bean>>> getDiseases_old();

    /**
     * The atlasCode identifies the entry; getAtlasRelatedDetail takes the same code together with
     * version and platform values.
     */
    @GET("v1/dhealth-appx-api/atlas/pedia")
    Observable<BasicResponse<CnDataBean>> getAtlasPedia(@Query("atlasCode") String atlasCode);


    /**
     * Duplicate of listRecommendCourses' endpoint; only the element type that the converter fills
     * differs.
     */
    @GET("v1/media-api/recommend/item/list")
    Observable<BasicResponse<List<RecommnedScoreBean>>> listRecommendScores(@Query("sys") String sys, @Query("pageNo") int pageNo, @Query("pageSize") int pageSize);

    /**
     * Both values go into the query string. If source is null, Retrofit drops that parameter and
     * only attributeCode is sent.
     */
    @GET("v1/dhealth-appx-api/user/attribute/value/getNewest")
    Observable<BasicResponse<HealthDataEntity>> getNewestAttributeValue(@Query("attributeCode") String attributeCode, @Query("source") String source);

    /**
     * Query parameters are appended in declaration order: icdCode, then appVersion, then plat.
     */
    @GET("v1/dhealth-appx-api/atlas/list/icdCode")
    Observable<BasicResponse<List<EncylopeDataBean>>> listAtlasByIcdCode(
            @Query("icdCode") String icdCode,
            @Query("appVersion") String appVersion,
            @Query("plat") String plat
    );

    /**
     * Paged by section, with String paging like listSections; the sectionId usually comes from an
     * entry returned by that list.
     */
    @GET("v1/media-api/media/list")
    Observable<BasicResponse<List<MediaListBean>>> listMedia(
            @Query("sys") String sys,
            @Query("sectionId") String sectionId,
            @Query("pageNo") String pageNo,
            @Query("pageSize") String pageSize
    );

    /**
     * Records a punch-card entry; getPunchCardStatus reads today's status back for a manageId.
     */
    @POST("v1/dhealth-appx-api/health/manage/intervention/punchCardAdd")
    Observable<BasicResponse> addMedicinePunchCard(@Body RequestBody body);

    /**
     * The body carries the recommendation criteria; the reply is one FoodMealv3Bean, not a list.
     */
    @POST("v1/dhealth-appx-api/dish/recommend")
    Observable<BasicResponse<FoodMealv3Bean>> recommendDishes(@Body RequestBody body);


    /**
     * No parameters; the summary bean holds the day's sport data that changeSportPlan and
     * updateSport act on.
     */
    @GET("v1/dhealth-appx-api/user/sport/daily/list")
    Observable<BasicResponse<HealthySportSumBean>> listDailySport();

    /**
     * Many intervention reads below (meal, sports, hyperglycemia, doctor, info, punch card) key on
     * the same manageId query parameter.
     */
    @GET("v1/dhealth-appx-api/health/manage/intervention/medicine/list")
    Observable<BasicResponse<medicineListBean>> listMedicine(@Query("manageId") String manageId);

    /**
     * Same parameters and element type as listAtlasSystems; only the path differs, listing parts
     * instead of systems.
     */
    @GET("v1/dhealth-appx-api/atlas/part/allList")
    Observable<BasicResponse<List<HumanSysBean>>> listBodyParts(
            @Query("use") String use,
            @Query("category") String category
    );

    @GET("v1/dhealth-appx-api/atlas/detail/relate")
    Observable<BasicResponse<StructorDetailsBean>> getAtlasRelatedDetail(
            @Query("atlasCode") String atlasCode,
            @Query("appVersion") String appVersion,
            @Query("plat") String plat
    );

    /**
     * Fetching uses POST with a body, while deleteRecentSearch clears entries through a GET with a
     * type parameter.
     */
    @POST("v1/dhealth-appx-api/user/search/recent/get")
    Observable<BasicResponse<List<RecentSearchBean>>> getRecentSearches(@Body RequestBody body);


    /**
     * Shares VerifyCheckSencondBean with listLabEncyclopediaPage, so one page renderer can display
     * either result.
     */
    @POST("v1/dhealth-appx-api/exam/encyclopedia/pageList")
    Observable<BasicResponse<VerifyCheckSencondBean>> listExamEncyclopediaPage(@Body RequestBody body);

    @GET("v1/dhealth-appx-api/user/family/list")
    Observable<BasicResponse<List<SelectedRoleBean>>> listFamilyMembers();

    /**
     * Overloaded with the parameterless getSurveyResult. This version adds sys and parses
     * SurveyScoreBean, while the other parses Suvery_Result_Bean from the same path.
     */
    @GET("v1/dhealth-appx-api/survey/result")
    Observable<BasicResponse<SurveyScoreBean>> getSurveyResult(@Query("sys") String sys);

    /**
     * Same endpoint without the system query, parsed as Suvery_Result_Bean.
     */
    @GET("v1/dhealth-appx-api/survey/result")
    Observable<BasicResponse<Suvery_Result_Bean>> getSurveyResult();


    /**
     * Mirrors listBodyParts with identical use and category parameters and HumanSysBean elements.
     */
    @GET("v1/dhealth-appx-api/atlas/system/allList")
    Observable<BasicResponse<List<HumanSysBean>>> listAtlasSystems(
            @Query("use") String use,
            @Query("category") String category
    );

    /**
     * Bulk module insert; the body's shape is fixed only by the caller.
     */
    @POST("v1/dhealth-appx-api/user/module/batch/add")
    Observable<BasicResponse> addModulesBatch(@Body RequestBody body);

    /**
     * The RequestBody overload of addAttributeValuesBatch, passing the caller's bytes unchanged
     * and returning an untyped envelope.
     */
    @POST("v1/dhealth-appx-api/attribute/value/batch/add")
    Observable<BasicResponse> addAttributeValuesBatch(@Body RequestBody body);

    /**
     * The total is not typed, so any number in the data field reaches the caller only through the
     * untyped envelope.
     */
    @GET("v1/dhealth-appx-api/user/point/total")
    Observable<BasicResponse> getTotalPoints();

    @GET("v1/media-api/media/detail")
    Observable<BasicResponse<MediaDetailBean>> getMediaDetail(@Query("mediaId") String mediaId);

    /**
     * The weekday is a String query value, so its format is whatever the caller passes.
     */
    @GET("v1/dhealth-appx-api/health/manage/intervention/meal/list")
    Observable<BasicResponse<MealSchemeData>> getMealScheme(
            @Query("manageId") String manageId,
            @Query("weekday") String weekday
    );

    /**
     * A general transaction path returning the same wxinPayResp as the WeChat-specific
     * createWechatTransaction.
     */
    @POST("v1/dhealth-appx-api/transaction/create")
    Observable<BasicResponse<wxinPayResp>> createTransaction(@Body RequestBody body);

    @POST("v1/dhealth-appx-api/media/info/query")
    Observable<BasicResponse<MediaUrlBean>> queryMediaUrl(@Body RequestBody body);

    /**
     * No manageId is sent; the order returned depends only on request-wide data from the client.
     */
    @GET("v1/dhealth-appx-api/health/manage/user/order")
    Observable<BasicResponse<UserHighPressureRecordBean>> getUserOrder();

    /**
     * Although this call removes stored searches, it uses GET with the type carried as a query
     * parameter.
     */
    @GET("v1/dhealth-appx-api/user/search/recent/delete")
    Observable<BasicResponse<BasicResponse>> deleteRecentSearch(@Query("type") String type);

    @GET("v1/dhealth-appx-api/health/manage/intervention/sports/list")
    Observable<BasicResponse<SportsSchemeData>> getSportsScheme(
            @Query("manageId") String manageId,
            @Query("weekday") String weekday
    );

    /**
     * The body describes the installed app so the server can answer with an UpdateConfigBean.
     */
    @POST("v1/dhealth-appx-api/version/config/load")
    Observable<BasicResponse<UpdateConfigBean>> loadVersionConfig(@Body RequestBody body);

    @POST("v1/dhealth-appx-api/user/loginByPhone")
    Observable<BasicResponse<LoginResponseBean>> loginByPhone(@Body RequestBody body);

    /**
     * Returns one HealthListEntity rather than a list, so paging or grouping lives inside that
     * entity.
     */
    @GET("v1/dhealth-appx-api/user/health/plan/list")
    Observable<BasicResponse<HealthListEntity>> listHealthPlans();

    /**
     * Keyed on manageId like the other intervention reads, returning a list bean of glucose
     * values.
     */
    @GET("v1/dhealth-appx-api/health/manage/intervention/hyperglycemia/data")
    Observable<BasicResponse<HyperGlycemiaValueListBean>> getHyperglycemiaData(@Query("manageId") String manageId);

    /**
     * A third method on the attribute batch path, identical in signature to the RequestBody
     * overload apart from its name.
     */
    @POST("v1/dhealth-appx-api/attribute/value/batch/add")
    Observable<BasicResponse> addAttributeValuesInBulk(@Body RequestBody body);

    @GET("v1/dhealth-appx-api/point/commodity/list")
    Observable<BasicResponse<List<IntegerdatatBean>>> listPointCommodities();

    /**
     * Reads what addMedicinePunchCard writes, so reading after posting reflects the new punch only
     * once the post has completed.
     */
    @GET("v1/dhealth-appx-api/health/manage/intervention/punchCardGet")
    Observable<BasicResponse<todayCardStatus>> getPunchCardStatus(@Query("manageId") String manageId);

    /**
     * Registers a device and returns the stored DeviceDataBean rather than just a status.
     */
    @POST("v1/dhealth-appx-api/user/device/add")
    Observable<BasicResponse<DeviceDataBean>> addDevice(@Body RequestBody body);

    @GET("v1/dhealth-appx-api/user/message/countList")
    Observable<BasicResponse<List<MsgUnreadCountBean>>> listUnreadMessageCounts();

    /**
     * A GET that claims points for one mission; the userMissionId usually comes from listMissions.
     */
    @GET("v1/dhealth-appx-api/user/mission/getPoint")
    Observable<BasicResponse> claimMissionPoint(@Query("userMissionId") String userMissionId);

    /**
     * Third declaration on search/list, parsed as EncoomonDiseaseBean.
     */
    @POST("v1/dhealth-appx-api/search/list")
    Observable<BasicResponse<EncoomonDiseaseBean>> searchDiseases(@Body RequestBody body);

    /**
     * Returns all targets as a list without a manageId parameter.
     */
    @GET("v1/dhealth-appx-api/health/manage/target/loadByUserId")
    Observable<BasicResponse<List<BloodPre_We_SugarBean>>> listBloodPressureSugarTargets();

    @GET("v1/dhealth-appx-api/hot/word/list")
    Observable<BasicResponse<List<DiseaseSearchBean>>> listHotSearchWords(@Query("type") String type);

    @POST("v1/dhealth-appx-api/user/attribute/value/add/medicalHistory")
    Observable<BasicResponse> addMedicalHistory(@Body RequestBody body);

    @GET("v1/dhealth-appx-api/chronic/disease/report/profile/list")
    Observable<BasicResponse<List<ProfileBean>>> listChronicProfiles();

    @GET("v1/dhealth-appx-api/health/manage/intervention/data")
    Observable<BasicResponse<HighPressureHomeDataBean>> getHighPressureData(@Query("manageId") String manageId);

    /**
     * Binding goes through a POST body, while deleteGmsDevice takes the device serial number as a
     * GET query parameter and listGmsDevices reads the current bindings.
     */
    @POST("v1/dhealth-appx-api/user/gms/device/bind")
    Observable<BasicResponse> bindGmsDevice(@Body RequestBody body);

    @GET("v1/dhealth-appx-api/user/attribute/value/medicalHistory/status")
    Observable<BasicResponse<HistoryDatabean>> getMedicalHistoryStatus();

    @GET("v1/dhealth-appx-api/health/manage/doctor/info")
    Observable<BasicResponse<PrivateDoctorInfo>> getPrivateDoctorInfo(@Query("manageId") String manageId);

    /**
     * Read done by POST so the date or meal criteria can travel in the body.
     */
    @POST("v1/dhealth-appx-api/diet/daily/get")
    Observable<BasicResponse<FoodPlanMealBean>> getDailyDiet(@Body RequestBody body);

    @GET("v1/dhealth-appx-api/user/sport/week/get")
    Observable<BasicResponse<SportResultBeanNew>> getWeeklySport();

    @GET("v1/media-api/section/detail")
    Observable<BasicResponse<SectionDetailBean>> getSectionDetail(@Query("sectionId") String sectionId);

    /**
     * Typed as ArrayList rather than List, so the converter must produce that concrete type.
     */
    @POST("v1/dhealth-appx-api/health/manage/report/detail/batchQuery")
    Observable<BasicResponse<ArrayList<weekReportDetailBean>>> batchQueryWeekReportDetails(@Body RequestBody body);

    @POST("v1/dhealth-appx-api/disease/encyclopedia/dept/list")
    Observable<BasicResponse<List<DepartmentBean>>> listDepartments();

    @GET("v1/dhealth-appx-api/disease/encyclopedia/getByCode")
    Observable<BasicResponse<List<DiseaseUnityBean>>> getDiseaseUnityByCode(@Query("icdCode") String icdCode);

    /**
     * Reply is untyped, so chart values arrive in the envelope without a bean mapping.
     */
    @POST("v1/dhealth-appx-api/user/attribute/value/getForChart")
    Observable<BasicResponse> getAttributeValuesForChart(@Body RequestBody body);


    @GET("v1/dhealth-appx-api/user/point/record/list")
    Observable<BasicResponse<List<VitalityRecordBean>>> listPointRecords();

    @GET("v1/dhealth-appx-api/user/message/detail")
    Observable<BasicResponse<MsgDetailBean>> getMessageDetail(@Query("id") String id);

    @POST("v1/dhealth-appx-api/diet/changeOne")
    Observable<BasicResponse<FoodPlanBean>> changeDietPlan(@Body RequestBody body);

    @GET("v1/dhealth-appx-api/user/gms/device/queryByUserId")
    Observable<BasicResponse<List<WE_Pre_DeviceBean>>> listGmsDevices();

    /**
     * Deletion is keyed by the serial number sent in the query string of a GET.
     */
    @GET("v1/dhealth-appx-api/user/gms/device/delete")
    Observable<BasicResponse> deleteGmsDevice(@Query("deviceSN") String deviceSN);

    /**
     * Fourth declaration on search/list, parsed as EncoomoneExamBean.
     */
    @POST("v1/dhealth-appx-api/search/list")
    Observable<BasicResponse<EncoomoneExamBean>> searchExams(@Body RequestBody body);

    @GET("v1/dhealth-appx-api/health/manage/getAttributeData")
    Observable<BasicResponse<We_Fat_Heart_Bean>> getHealthAttributeData();

    @GET("v1/dhealth-appx-api/lab/exam/category")
    Observable<BasicResponse<CheckCatergoryBean>> listExamCategories(@Query("isHome") String isHome);

    /**
     * Like batchQueryWeekReportDetails, the data is declared as a concrete ArrayList.
     */
    @POST("v1/dhealth-appx-api/health/manage/attribute/list")
    Observable<BasicResponse<ArrayList<CkeckPressureBean>>> listHealthAttributes(@Body RequestBody body);

    @GET("v1/dhealth-appx-api/zuos/record/list")
    Observable<BasicResponse<List<LeftReportBean>>> listZuosRecords();

    /**
     * Keyed on manageId and returns only the newest target data, as one HomePlanEntity.
     */
    @GET("v1/dhealth-appx-api/user/health/target/data/getNeweast")
    Observable<BasicResponse<HomePlanEntity>> getLatestHealthTargetData(@Query("manageId") String manageId);

    /**
     * Same path as listCommodityFoods; the caller picks the method whose bean matches the
     * commodity kind it requests in the body.
     */
    @POST("v1/dhealth-appx-api/commodity/pageList")
    Observable<BasicResponse<commodityListBean>> listCommodities(@Body RequestBody body);

    /**
     * Token setup for the same YouZan service that loginYouzan calls.
     */
    @GET("v1/dhealth-appx-api/youzan/init/token")
    Observable<BasicResponse<YouzanTokenEntity>> initYouzanToken();

    @GET("v1/dhealth-appx-api/icd/lab/exam/get")
    Observable<BasicResponse<ExamLabBean>> getIcdLabExam(@Query("icdCode") String icdCode);

    @POST("v1/dhealth-appx-api/user/sport/update")
    Observable<BasicResponse> updateSport(@Body RequestBody body);

    @GET("v1/dhealth-appx-api/module/listAll")
    Observable<BasicResponse<AllModuleBean>> listAllModules();

    /**
     * The keyword is URL-encoded by Retrofit and sent through a GET, unlike the body-based
     * search/list calls.
     */
    @GET("v1/dhealth-appx-api/lab/exam/search/list")
    Observable<BasicResponse<CheckSearchBean>> searchLabExams(@Query("keyword") String keyword);

    @POST("v1/dhealth-appx-api/health/manage/user/info/detail")
    Observable<BasicResponse<HighPressureMgntDetailBean>> getHighPressureUserInfoDetail(@Body RequestBody body);

    @GET("v1/dhealth-appx-api/user/habit/list")
    Observable<BasicResponse<Healthy_HabitSumBean>> listHabits();

    /**
     * The type scopes which messages are marked; the reply data is parsed as a String.
     */
    @GET("v1/dhealth-appx-api/user/message/allRead")
    Observable<BasicResponse<String>> markAllMessagesRead(@Query("type") String type);

    /**
     * Sends the target description in the body and returns a LeftResultBean, whose URL the caller
     * then opens.
     */
    @POST("v1/dhealth-appx-api/zuoshou/skip/url")
    Observable<BasicResponse<LeftResultBean>> getZuoshouSkipUrl(@Body RequestBody body);

    @GET("v1/dhealth-appx-api/faq")
    Observable<BasicResponse> getFaq();

    @GET("v1/media-api/category/list")
    Observable<BasicResponse<List<CategoryListBean>>> listCategories(@Query("sys") String sys);

    @POST("v1/dhealth-appx-api/lab/encyclopedia/pageList")
    Observable<BasicResponse<VerifyCheckSencondBean>> listLabEncyclopediaPage(@Body RequestBody body);

    @GET("v1/dhealth-appx-api/attribute/health/data/list")
    Observable<BasicResponse<List<DataListEntityItem>>> listHealthDataEntries();

    /**
     * Full intervention detail for a manageId; the meal and sports scheme calls narrow this down
     * to one weekday.
     */
    @GET("v1/dhealth-appx-api/health/manage/intervention/info")
    Observable<BasicResponse<InterventionAllListBean>> getInterventionInfo(@Query("manageId") String manageId);

    /**
     * Links a WeChat account and answers with a LoginBean instead of the LoginResponseBean used by
     * the login calls.
     */
    @POST("v1/dhealth-appx-api/user/wechat/rel/add")
    Observable<BasicResponse<LoginBean>> addWechatRelation(@Body RequestBody body);

    @GET("v1/dhealth-appx-api/mission/list")
    Observable<BasicResponse<List<IntegerGetBean>>> listMissions();

    /**
     * Redeems points for a commodity listed by listPointCommodities and returns a ReportReadwBean.
     */
    @POST("v1/dhealth-appx-api/user/point/commodity/add")
    Observable<BasicResponse<ReportReadwBean>> addPointCommodity(@Body RequestBody body);

    @GET("v1/dhealth-appx-api/sys/menu/list")
    Observable<BasicResponse<HomeV3DataBean>> listMenus();

    /**
     * Second declaration on commodity/pageList, parsed as CommidtYFoodListBean.
     */
    @POST("v1/dhealth-appx-api/commodity/pageList")
    Observable<BasicResponse<CommidtYFoodListBean>> listCommodityFoods(@Body RequestBody body);

    /**
     * A parameterless GET whose reply is parsed into the same Suvery_Result_Bean as the
     * parameterless getSurveyResult.
     */
    @GET("v1/dhealth-appx-api/assess/health/point/calculate")
    Observable<BasicResponse<Suvery_Result_Bean>> calculateHealthPoints();

    /**
     * Period chart data for week reports. The range is chosen in the body, and the result pairs
     * with batchQueryWeekReportDetails.
     */
    @POST("v1/dhealth-appx-api/user/period/attribute/value/get")
    Observable<BasicResponse<weekReportDetailChartBean>> getPeriodAttributeValues(@Body RequestBody body);

    /**
     * The address of the health assessment page.
     */
    @GET("v1/dhealth-appx-api/health/assessment/url")
    Observable<BasicResponse> getWebUrl();

    /**
     * Exchanges points for a 3D atlas.
     */
    @POST("v1/dhealth-appx-api/user/point/exchange")
    Observable<BasicResponse> exchangeByPoints(@Body RequestBody body);

    /**
     * Tells the backend that an order was paid.
     */
    @POST("v1/dhealth-appx-api/order/paid")
    Observable<BasicResponse> confirmOrderPaid(@Body RequestBody body);
}
