/*
 * Builds the request beans for three device-service calls: fetching customer information,
 * uploading a check value and saving a birth date. Each bean is stamped with the token from
 * Tools.getToken and a request time, and the ApiDeviceService call is wrapped by
 * SubscribeManager.observe. One shared instance comes from getInstance, and its Retrofit service
 * is created together with it.
 */
package com.galmelix.dhealth.mvp.view.activity.ehealth;

import io.reactivex.Observable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DeviceServiceManager {
    private ApiDeviceService apiDeviceService = RetrofitManager.getInstance().create(ApiDeviceService.class);

    public String getRequest_time() {
        // Each call builds its own SimpleDateFormat, because that class is not thread-safe. The
        // time uses the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间 
        return sdf.format(curDate);
    }

    public static DeviceServiceManager getInstance() {
        return DeviceServiceManagerHodler.singleton;
    }

    public Observable<ResponseBean<InformationBean>> getInformation(String userId) {
        ReqInfoBean reqInfoBean = new ReqInfoBean();
        reqInfoBean.cusID = userId;
        reqInfoBean.request_time = getRequest_time();
        reqInfoBean.token = Tools.getToken();
        return SubscribeManager.observe(apiDeviceService.getInformation(reqInfoBean));
    }

    public Observable<ResponseBean<List<String>>> uploadCheck(String cusId, String deviceId, String value, int source) {
        UploadCheckItemBean uploadCheckItemBean = new UploadCheckItemBean();
        uploadCheckItemBean.setCusID(cusId);
        uploadCheckItemBean.setCode(deviceId);
        uploadCheckItemBean.setValue(value);
        uploadCheckItemBean.setSource(1);
        uploadCheckItemBean.setToken(Tools.getToken());
        uploadCheckItemBean.setRequest_time(Tools.getCurrentTime());
        return SubscribeManager.observe(apiDeviceService.uploadCheck(uploadCheckItemBean));
    }

    public Observable<ResponseBean<String>> saveCurBirth(String cusId, String birth) {
        SaveCurBirthBean bean = new SaveCurBirthBean();
        bean.setCusID(cusId);
        bean.setCusBirth(birth);
        bean.setToken(Tools.getToken());
        bean.setRequest_time(Tools.getCurrentTime());
        return SubscribeManager.observe(apiDeviceService.saveCusBirth(bean));
    }


    /**
     * The JVM initializes this holder only when getInstance first reads singleton, so the instance
     * is created lazily and only once.
     */
    private static class DeviceServiceManagerHodler {
        private static final DeviceServiceManager singleton = new DeviceServiceManager();
    }
}
