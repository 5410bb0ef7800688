/*
 * Builds one shared OkHttp and Retrofit stack for a data service and posts health readings to it
 * through DHealthApi. getService and its three aliases create the proxy on first use from
 * getRetrofit, which builds the client once under a lock, so the first base URL passed in is the
 * one kept. Three of the upload methods turn values into AttributeValueListBean entries stamped
 * with a "yyyy-MM-dd HH:mm:ss" time, wrap them in a JSON map with an optional missionCode and post
 * them in bulk; the four-argument uploadSingleData instead posts a device check item. Success
 * handlers show a toast, log, or post EventBus events that tell other screens to refresh.
 */
package com.galmelix.dhealth.network.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.vellanor.common.utils.EventBusUtils;
import com.vellanor.common.utils.RxLifecycleUtils;
import com.vellanor.common.utils.SpUtils;
import com.vellanor.common.utils.ToastUtils;
import com.vellanor.common.utils.AppContext;

import com.alibaba.fastjson.JSON;
import com.galmelix.dhealth.data.bean.AttributeValueListBean;
import com.galmelix.dhealth.data.bean.DeviceDataBean;
import com.galmelix.dhealth.mvp.view.activity.ehealth.Tools;
import com.galmelix.dhealth.mvp.view.activity.ehealth.UploadCheckItemBean;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.vellanor.common.bean.Event;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.net.converter.GsonConverterFactory;
import com.vellanor.common.net.interceptor.BackendInterceptor;
import com.vellanor.common.net.interceptor.HttpCacheInterceptor;
import com.vellanor.common.net.interceptor.HttpHeaderInterceptor;
import com.vellanor.common.net.interceptor.LoggingInterceptor;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class HealthDataManager {

    /**
     * Created on the first getService call and reused by every later call and alias.
     */
    private static DHealthApi service;
    /**
     * Assigned only where getRetrofit first builds Retrofit; it is the client that Retrofit sends
     * through.
     */
    private static OkHttpClient okHttpClient;
    private static Retrofit retrofit;
    /**
     * Monitor for the double-checked build in getRetrofit.
     */
    private static final Object lock = new Object();

    /**
     * getApi, getApiService and getInstance all delegate to getService, so every name returns the
     * same cached proxy.
     */
    public static DHealthApi getApi() {
        return getService();
    }

    public static DHealthApi getApiService() {
        return getService();
    }

    public static DHealthApi getInstance() {
        return getService();
    }

    public static DHealthApi getService() {
        if (service == null) {
            // getRetrofit returns an already-built Retrofit unchanged, so this base URL applies
            // only if this is its first call.
            Retrofit retrofit = getRetrofit("https://data.example/");
            service = retrofit.create(DHealthApi.class);
        }
        return service;
    }


    /**
     * Each call makes a fresh builder and Cache object and returns it unbuilt, so a caller can add
     * more settings before build().
     */
    public static OkHttpClient.Builder createOkHttpBuilder() {
        File cacheFile = new File(AppContext.getApp().getCacheDir(), "cache");
        // 1024 * 1024 * 100 = 104,857,600 bytes, the most the cache may hold before OkHttp evicts
        // least recently used entries.
        Cache cache = new Cache(cacheFile, 1024 * 1024 * 100); //100Mb
        // Read and connect timeouts are 20,000 ms, that is 20 seconds each. Application
        // interceptors run in the order added, header then backend then logging, and see every
        // call; HttpCacheInterceptor is a network interceptor, so it runs only when a request
        // actually goes to the network, not for cache hits.
        OkHttpClient.Builder builder = new OkHttpClient.Builder().readTimeout(20000L, TimeUnit.MILLISECONDS)
                .connectTimeout(20000L, TimeUnit.MILLISECONDS)
                .addInterceptor(new HttpHeaderInterceptor())
                .addInterceptor(new BackendInterceptor())
                .addInterceptor(new LoggingInterceptor())
                .addNetworkInterceptor(new HttpCacheInterceptor())
                .cache(cache);
        return builder;
    }


    public static Retrofit getRetrofit(String baseurl) {
        if (retrofit == null) {
            // The outer check skips locking once Retrofit exists; the inner check stops a thread
            // that waited on the lock from building a second instance.
            synchronized (lock) {
                if (retrofit == null) {
                    // Dates are written and parsed as "yyyy-MM-dd HH:mm:ss", and serializeNulls
                    // keeps null fields in request JSON as explicit nulls instead of dropping
                    // them.
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").serializeNulls().create();
                    okHttpClient = createOkHttpBuilder().build();
                    Retrofit.Builder builder = new Retrofit.Builder();
                    builder.client(okHttpClient);
                    builder.addConverterFactory(GsonConverterFactory.create(gson));
                    // Lets DHealthApi methods return RxJava 2 Observables; with create() the call
                    // runs synchronously on whatever thread subscribes.
                    builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
                    // Retrofit rejects a base URL whose path does not end in '/'.
                    builder.baseUrl(baseurl);
                    retrofit = builder.build();
                }
            }

        }
        return retrofit;
    }


    public static void syncSteps() {

        // Sends the stored step and cost counters as one bulk upload stamped with yesterday's
        // time, on a background thread.
        final List<AttributeValueListBean> vales = new ArrayList<>();
        // Subtracts 86,400,000 ms, so a sync at 10:00 on day N stamps both values 10:00 on day
        // N-1.
        Date date = new Date(System.currentTimeMillis() - 24 * 60 * 60 * 1000);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String inputTime = format.format(date);

        AttributeValueListBean stepBean = new AttributeValueListBean();
        stepBean.setAttributeCode("steps");
        // Final so the success log inside the thread prints the same count that was sent.
        final int steps = (int) SpUtils.get("dhealth_steps", 0);
        stepBean.setValue(steps + "");
        stepBean.setInputTime(inputTime);
        vales.add(stepBean);

        AttributeValueListBean coastBean = new AttributeValueListBean();
        coastBean.setAttributeCode("cost");
        int cost = (int) SpUtils.get("dhealth_coast", 0);
        // Sent as a decimal string, e.g. 350 becomes "350", like the step count.
        coastBean.setValue(cost + "");
        coastBean.setInputTime(inputTime);
        vales.add(coastBean);

        HashMap<String, Object> params = new HashMap<>();
        params.put("attributeValueList", vales);
        // Strictly greater: 8000 steps sends no missionCode, 8001 adds "MP002".
        if (steps > 8000) {
            params.put("missionCode", "MP002");
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(params));

        // Unlike the other uploads this applies no schedulers, so the synchronous call and its
        // onSuccess both run on this new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getService().addAttributeValuesInBulk(body)
                        .subscribe(new DefaultObserver<BasicResponse>() {
                            @Override
                            public void onSuccess(BasicResponse response) {
                                response.getData();

                                Log.e("alertManage", "提交了步数" + steps);
                            }
                        });
            }
        }).start();


    }


    /**
     * 保存上次查看的时间
     */
    public static void saveLastLoginTime(String str, Activity activity) {
        // Uses the private "LastLoginTime" preferences file, overwriting any earlier "LoginTime";
        // apply updates memory at once and writes to disk in the background.
        SharedPreferences preferences = activity.getSharedPreferences("LastLoginTime", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("LoginTime", str);
        editor.apply();
    }

    /**
     * 单个同步
     *
     * @param code
     * @param value
     */
    public static void uploadSingleData(String type, String deviceId, String code, String value) {
        String json = null;
        // Packs one device reading into an UploadCheckItemBean stamped with the token and current
        // time from Tools, then posts it to addDevice rather than the bulk endpoint.
        UploadCheckItemBean upBean = new UploadCheckItemBean();
        upBean.setCusID(deviceId);
        upBean.setCode(code);
        upBean.setValue(value);
        upBean.setSource(1);
        upBean.setToken(Tools.getToken());
        upBean.setRequest_time(Tools.getCurrentTime());
        json = JSON.toJSONString(upBean);

        // The item was serialized by fastjson and that string is nested as "result" in a Gson map,
        // so the body looks like {"type":t,"result":"<escaped item JSON>"} with the item
        // double-encoded.
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("result", json);
        json = new Gson().toJson(params);


        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
        HealthDataManager.getService().addDevice(body)
                .compose(RxLifecycleUtils.applySchedulers())
                .subscribe(new DefaultObserver<BasicResponse<DeviceDataBean>>() {
                    @Override
                    public void onSuccess(BasicResponse<DeviceDataBean> response) {
                        DeviceDataBean data = response.getData();
                        // Posts three events in order: the returned result, then the H5 refresh
                        // and the data-management refresh.
                        EventBusUtils.post(new Event("event_devcie_result_data", data.getResult()));
                        EventBusUtils.post(new Event("event_device_data_h5_torefresh"));
                        EventBusUtils.post(new Event("event_refresh_datamanage_other")); //数据管理页面刷新
                    }
                });
    }

    /**
     * 收缩 舒张
     *
     * @param sbp
     * @param dbp
     * @param heart
     * @param current
     * @param activity
     */
    public static void uploadBloodPressureHeart(int sbp, int dbp, int heart, String current, Activity activity) {
        // Stamps all three readings with the current time, unlike syncSteps which uses yesterday.
        final List<AttributeValueListBean> vales = new ArrayList<>();
        Date date = new Date(System.currentTimeMillis());

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String inputTime = format.format(date);

        AttributeValueListBean sbpBean = new AttributeValueListBean();
        // Only the two pressure codes carry the current suffix: with current "x" they become
        // "sbp-x" and "dbp-x", while the heart rate stays "heart".
        sbpBean.setAttributeCode("sbp" + "-" + current);
        sbpBean.setValue(sbp + "");
        sbpBean.setInputTime(inputTime);
        vales.add(sbpBean);

        AttributeValueListBean dbpBean = new AttributeValueListBean();
        dbpBean.setAttributeCode("dbp" + "-" + current);
        dbpBean.setValue(dbp + "");
        dbpBean.setInputTime(inputTime);
        vales.add(dbpBean);

        AttributeValueListBean heartBean = new AttributeValueListBean();
        heartBean.setAttributeCode("heart");
        heartBean.setValue(heart + "");
        heartBean.setInputTime(inputTime);
        vales.add(heartBean);

        HashMap<String, Object> params = new HashMap<>();
        params.put("attributeValueList", vales);
        // The mission code is always "MP011", whatever the values.
        params.put("missionCode", "MP011");

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(params));
        HealthDataManager.getService().addAttributeValuesInBulk(body)
                .compose(RxLifecycleUtils.applySchedulers())
                .subscribe(new DefaultObserver<BasicResponse>() {
                    @Override
                    public void onSuccess(BasicResponse response) {
                        ToastUtils.show("数据同步成功");
                        EventBusUtils.post(new Event("event_device_data_h5_torefresh"));
                    }
                });
    }


    /**
     * 单项数据同步
     *
     * @param value
     * @param code
     */

    public static void uploadSingleData(String value, String code) {
        // Two-argument overload: sends one code and value as a single-entry list in the same bulk
        // format with the current time and "MP011", and shows the same toast and refresh event as
        // uploadBloodPressureHeart.
        final List<AttributeValueListBean> vales = new ArrayList<>();
        Date date = new Date(System.currentTimeMillis());

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String inputTime = format.format(date);

        AttributeValueListBean bean = new AttributeValueListBean();
        bean.setAttributeCode(code);
        bean.setValue(value);
        bean.setInputTime(inputTime);
        vales.add(bean);

        HashMap<String, Object> params = new HashMap<>();
        params.put("attributeValueList", vales);
        params.put("missionCode", "MP011");

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(params));
        HealthDataManager.getService().addAttributeValuesInBulk(body)
                .compose(RxLifecycleUtils.applySchedulers())
                .subscribe(new DefaultObserver<BasicResponse>() {
                    @Override
                    public void onSuccess(BasicResponse response) {
                        ToastUtils.show("数据同步成功");
                        EventBusUtils.post(new Event("event_device_data_h5_torefresh"));
                    }
                });
    }


}
