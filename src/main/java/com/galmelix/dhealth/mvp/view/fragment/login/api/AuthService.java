package com.galmelix.dhealth.mvp.view.fragment.login.api;

import com.galmelix.dhealth.data.bean.WechatBean;
import com.galmelix.dhealth.mvp.view.fragment.login.bean.LoginResponseBean;
import com.galmelix.dhealth.mvp.view.fragment.login.bean.VersionBean;
import com.galmelix.dhealth.mvp.view.fragment.login.bean.WechatConfigBean;
import com.galmelix.dhealth.mvp.view.fragment.login.bean.WechatLoginBean;
import com.vellanor.common.net.common.BasicResponse;

import io.reactivex.o;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.v.a_2;
import retrofit2.v.e_2;
import retrofit2.v.m;
import retrofit2.v.r;

/**
 * Paths are relative. The base address is supplied once in LoginHelper.getAuthService, which
 * caches the built service.
 */
public interface AuthService {

    @e_2("v1/user-api/rsa/public")
    o<BasicResponse<String>> getRsaPublicKey();

    @e_2("v1/user-api/user/weixin/open/config")
    o<BasicResponse<WechatConfigBean>> getWechatConfig(@r("sys") String name);

    @e_2("v1/user-api/user/weixin/open/login")
    o<BasicResponse<WechatLoginBean>> loginWithWechat(@r("code") String code, @r("sys") String sysType);

    /**
     * sys, version and type are all sent as text. AboutActivity passes the app version code as
     * version.
     */
    @e_2("v1/version-api/api/version/check")
    o<BasicResponse<VersionBean>> checkVersion(@r("sys") String sys, @r("version") String version, @r("type") String type);

    @m("v1/user-api/user/login")
    o<BasicResponse<LoginResponseBean>> login(@a_2 RequestBody body);

    /**
     * The answer comes back as a String, not a boolean, so callers have to compare its text.
     */
    @e_2("v1/user-api/user/isExists")
    o<BasicResponse<String>> checkPhoneExists(@r("phone") String phone);

    @e_2("v1/user-api/user/listAssociate")
    o<BasicResponse<List<WechatBean>>> listAssociates(@r("userId") String userId, @r("sys") String sys);

    @m("v1/sms-api/sms/sendCode")
    o<BasicResponse> sendSmsCode(@a_2 RequestBody body);

    @e_2("v1/user-api/user/associate/delete")
    o<BasicResponse> deleteAssociate(@r("id") String id);

    @m("v1/user-api/user/addAssociate")
    o<BasicResponse> addAssociate(@a_2 RequestBody body);

    /**
     * Same path as sendSmsCode. The two calls differ only in the body the caller builds.
     */
    @m("v1/sms-api/sms/sendCode")
    o<BasicResponse> resendSmsCode(@a_2 RequestBody body);

    @m("v1/user-api/user/register")
    o<BasicResponse> register(@a_2 RequestBody body);

}
