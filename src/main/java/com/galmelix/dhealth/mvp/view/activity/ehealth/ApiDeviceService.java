/*
 * Declares Retrofit POST calls that each send a request bean as the body and return an RxJava
 * Observable wrapping a ResponseBean: uploading check item codes, fetching information, and
 * saveCusBirth.
 */
package com.galmelix.dhealth.mvp.view.activity.ehealth;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ApiDeviceService {

    //上传专科检查项目编码
    @POST("BOEhealth/uploadCheckItem")
    Observable<ResponseBean<List<String>>> uploadCheck(@Body UploadCheckItemBean bean);

    //获取数据
    @POST("BOEhealth/getInformation")
    Observable<ResponseBean<InformationBean>> getInformation(@Body ReqInfoBean bean);

    @POST("BOEhealth/saveCusBirth")
    Observable<ResponseBean<String>> saveCusBirth(@Body SaveCurBirthBean bean);
}
