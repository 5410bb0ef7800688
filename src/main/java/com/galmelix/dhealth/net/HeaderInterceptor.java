/*
 * Adds a fixed set of headers to each outgoing OkHttp request before passing it down the chain.
 * These are a user agent built from the system property, a JSON content type, a language code,
 * empty location fields, a constant st value and the current user's ut token. The token is read
 * from UserManager at call time, so a login or logout takes effect on the next request. With no
 * user or an empty token, the ut header is sent as an empty string.
 */
package com.galmelix.dhealth.net;

import android.text.TextUtils;

import com.vellanor.common.config.Constants;
import com.vellanor.common.utils.LogUtils;
import com.vellanor.common.utils.UserManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request.Builder mRequest = chain.request().newBuilder();
        // Starts empty so requests made without a logged-in user still carry a ut header.
        String ut = "";
        if(UserManager.getUser()!=null&&!TextUtils.isEmpty(UserManager.getUser().getUt())){
            ut = UserManager.getUser().getUt();
        }


        // removeHeader followed by addHeader replaces any User-Agent the caller set; header()
        // likewise replaces rather than appends.
        mRequest.removeHeader("User-Agent")
                .addHeader("User-Agent", getUserAgent())
                .header("Content-Type", "application/json")
                .header("langCode", "zh")
                .header("ut", ut)
                .header("longitude","")
                .header("latitude", "")
                .header("st", "fv210N0V9oKfOJJMUApkcw==");
        LogUtils.info(Constants.HEADER_TAG);
        String token = UserManager.getUser() != null ? UserManager.getUser().getUt() : null; //添加 ut头

        if (token != null && !TextUtils.isEmpty(token)) {
            //不需要登录就可以访问的请求，ut_token为空

        }else {
            token = "";
        }

        // Sets ut again from token, which ends with the same value as the ut set above: the user's
        // token or an empty string.
        mRequest.header("ut", token);
        Request request = mRequest.build();

        return chain.proceed(request);
    }

    private static String getUserAgent() {
        StringBuffer userAgent = new StringBuffer();
        String sysUserAgent = System.getProperty("http.agent");
        for (int i = 0, length = sysUserAgent.length(); i < length; i++) {
            char c = sysUserAgent.charAt(i);
            if (c <= '\u001f' || c >= '\u007f') {
                userAgent.append(String.format("\\u%04x", (int) c));
            } else {
                userAgent.append(c);
            }
        }
        LogUtils.debug("User-Agent","User-Agent: "+ userAgent.toString());
        return userAgent.toString();
    }
}
