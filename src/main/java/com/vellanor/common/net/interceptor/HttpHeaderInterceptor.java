/*
 * OkHttp interceptor that rebuilds every outgoing request with a shared set of headers chosen by
 * substrings of the URL. Each branch sets an escaped User-Agent, a JSON content type, a language
 * code, the session token ut, empty coordinates and st from Constants. The yxws branch adds
 * version headers, and the two report and default branches add a servantCode read from shared
 * preferences. After the branches, ut is set once more from the current user, and then the request
 * proceeds down the chain.
 */
package com.vellanor.common.net.interceptor;

import android.text.TextUtils;

import com.vellanor.common.config.Constants;
import com.vellanor.common.utils.LogUtils;
import com.vellanor.common.utils.SpUtils;
import com.vellanor.common.utils.UserManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * <p>描述：请求头封装</p>
 * 1、统一对接口请求的拦截<br>
 * 2、统一封装请求头<br>
 */
public class HttpHeaderInterceptor implements Interceptor{
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        // Stays empty when there is no user or the user's token is empty, so header() never
        // receives null.
        String ut = "";
        if (UserManager.getUserInfo() != null && !TextUtils.isEmpty(UserManager.getUserInfo().getUt())) {
            ut = UserManager.getUserInfo().getUt();
        }
        // Both codes are read on every request, even when the chosen branch uses neither; a
        // missing preference gives an empty string.
        String code = (String) SpUtils.get("family_code", "");
        String reportCode = (String) SpUtils.get("family_report_code", "");
        String url = chain.request().url().toString();
        // Matching is by substring and in this order, so the first branch that matches wins; these
        // user, atlas, feedback and weixin URLs get no servantCode header.
        if (url.contains("user/family") || url.contains("user/info") || url.contains("user/message") || url.contains("user/attribute") || url.contains("atlas/list") || url.contains("atlas/detail") || url.contains("user/feedback") || url.contains("weixin")) {
            // removeHeader before addHeader leaves exactly one User-Agent, while header() replaces
            // any earlier value for the other names.
            builder.removeHeader("User-Agent").addHeader("User-Agent", getUserAgent())
                    .header("Content-Type", "application/json")
                    .header("langCode", "zh")
                    .header("ut", ut)
                    .header("longitude", "")
                    .header("latitude", "")
                    .header("st", Constants.st);
        } else {
            if (url.contains("yxws")) {
                builder.removeHeader("User-Agent").addHeader("User-Agent", getUserAgent())
                        .header("Content-Type", "application/json")
                        .header("langCode", "zh")
                        .header("longitude", "")
                        .header("ut", ut)
                        .header("st", Constants.st)
                        .header("latitude", "")
                        .header("version", "v3.0");
                // URLs under yxws that end in 139b get the version header but skip access-token
                // and signature.
                if(!url.endsWith("139b")) {
                        builder .header("access-token", "v3.0")
                            .header("signature", "v3.0");
                }
            }else {
                // Report list, add and detail URLs carry the report code as servantCode; every
                // other URL falls through to the family code.
                if (url.contains("report/list") || url.contains("report/add") || url.contains("report/detail")) {
                    builder.removeHeader("User-Agent").addHeader("User-Agent", getUserAgent())
                            .header("Content-Type", "application/json")
                            .header("langCode", "zh")
                            .header("ut", ut)
                            .header("longitude", "")
                            .header("servantCode", reportCode)
                            .header("latitude", "")
                            .header("st", Constants.st);
                } else {
                    builder.removeHeader("User-Agent").addHeader("User-Agent", getUserAgent())
                            .header("Content-Type", "application/json")
                            .header("langCode", "zh")
                            .header("ut", ut)
                            .header("longitude", "")
                            .header("servantCode", code)
                            .header("latitude", "")
                            .header("st", Constants.st);
                }
            }
        }
        LogUtils.logValue(Constants.st);
        // Overwrites the ut header set in the branch above with the same user's token; null or
        // empty becomes an empty string.
        String token = UserManager.getUserInfo() != null ? UserManager.getUserInfo().getUt() : null;
        if(token == null || TextUtils.isEmpty(token)){
            token  ="";
        }
        builder
                .header("ut",token)
                ;

        Request request = builder.build();
        // The rebuilt request continues down the chain, and its response is returned as is.
        return chain.proceed(request);
    }

    public static String getUserAgent(){
        StringBuffer userAgent = new StringBuffer();
        String sysAgent = System.getProperty("http.agent");
        // escape control and non-ASCII characters, which are not allowed in header values
        for (int i = 0, length = sysAgent.length(); i < length; i++) {
            char c = sysAgent.charAt(i);
            if (c <= 0x1f || c >= 0x7f) {
                userAgent.append(String.format("\\u%04x", (int) c));
            } else {
                userAgent.append(c);
            }
        }
        LogUtils.log("User-Agent", "User-Agent: " +userAgent.toString());
        return userAgent.toString();
    }
}
