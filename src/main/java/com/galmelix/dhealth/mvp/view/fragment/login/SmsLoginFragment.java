/*
 * Handles SMS-code login: the user enters a phone, requests a code, then submits the phone with a
 * 6-digit code. Both actions check the form locally and then go through checkPhoneExists.
 * Whichever answer it gets, that call leads to sendVerifyCode for a code request and to
 * loginWithSmsCode for a login. The codeSent flag blocks a second code request until the countdown
 * ends or a step fails. A successful login saves the User and hands off to
 * LoginHelper.startPhoneLogin.
 */
package com.galmelix.dhealth.mvp.view.fragment.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.vellanor.common.utils.RxLifecycleUtils;
import com.vellanor.common.utils.SpUtils;
import com.vellanor.common.utils.ToastUtils;
import com.vellanor.common.utils.UserManager;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.mvp.view.fragment.login.api.LoginHelper;
import com.galmelix.dhealth.mvp.view.fragment.login.bean.LoginResponseBean;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.utils.ClickUtils;
import com.galmelix.dhealth.utils.LogUtils;
import com.galmelix.dhealth.utils.PhoneUtils;
import com.google.gson.Gson;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.User;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.net.exception.ServerResponseException;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/*
 * 验证码登录输入表单
 */
public class SmsLoginFragment extends BaseMvpFragment implements View.OnClickListener{

    private TextView changeLoginTypeView;
    private EditText phone;
    private EditText smsCode;
    private TextView getCodeButton;
    private TextView loginButton;

    /**
     * Purpose value sent with each code request. It is fixed at "R" and never reassigned in this
     * class.
     */
    private String purpose = "R";
    public static SmsLoginFragment newInstance() {
        Bundle args = new Bundle();
        SmsLoginFragment fragment = new SmsLoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * True from the moment a code is requested until the countdown finishes or a step fails. While
     * it is true, tapping the get-code button only shows a toast, so every failure before the
     * countdown must reset it or the button stays blocked.
     */
    private boolean codeSent = false;
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sms_login_1;
    }

    @Override
    protected void initView() {
        ((LoginActivity)_mActivity).setBackVisibility(0);
        this.changeLoginTypeView = rootView.findViewById(R.id.change_login_type);
        this.phone = rootView.findViewById(R.id.code_login_phone);
        this.smsCode = rootView.findViewById(R.id.code_login_sms);
        this.getCodeButton = rootView.findViewById(R.id.code_login_sms_get);
        this.loginButton = rootView.findViewById(R.id.tv_login);
        // Listeners are set here and again in initData. setOnClickListener replaces rather than
        // adds, so the second call attaches nothing extra.
        this.setListeners();
    }

    @Override
    protected void initData() {
        this.setListeners();
    }

    private void setListeners() {
        changeLoginTypeView.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // Taps that ClickUtils.isFastDoubleClick reports for this view id are dropped before
        // dispatch.
        if (!ClickUtils.isFastDoubleClick(view.getId())) {
            switch (view.getId()) {
                case R.id.code_login_sms_get:
                    if (!codeSent) {
                        // Set before validation so that a second tap during the request is
                        // refused. checkPhoneAndSendCode and the network callbacks clear it again
                        // on failure.
                        codeSent = true;
                        this.checkPhoneAndSendCode();
                    } else {
                        ToastUtils.showToast("验证码还在有效期内");
                    }
                    break;
                case R.id.tv_login:
                    this.validateLoginForm();
                    break;
            }
        }

    }

    /*
     * 检查手机号并发送验证码
     */
    private void checkPhoneAndSendCode() {
        if (TextUtils.isEmpty(phone.getText())) {
            // Each early return clears codeSent, because no countdown will start that could clear
            // it later.
            codeSent = false;
            ToastUtils.showToast("请输入手机号");
            return;
        }
        if (!PhoneUtils.isValidPhone(phone.getText().toString())) {
            codeSent = false;
            ToastUtils.showToast("手机号格式不正确");
            return;
        }
        Boolean isToSend = true;
        checkPhoneExists(isToSend);

    }

    /*
     * 发送验证码
     */
    private void sendVerifyCode() {
        //发送验证码
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("sys", "dhealth");
        hashMap.put("language", "zh");
        hashMap.put("phone", phone.getText().toString());
        hashMap.put("purpose", purpose);
        hashMap.put("templateNo", "dhealth-code");
        String result = new Gson().toJson(hashMap);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), result);
        // The button is not disabled here; codeSent alone prevents a second request while the
        // countdown runs.
        LoginHelper.getAuthService().sendSmsCode(body)
                .compose(RxLifecycleUtils.<BasicResponse>requestTransformer(this))
                .flatMap((Function) ((Function<BasicResponse, Observable>) basicResponse -> {
                    if (basicResponse.isSuccess()) {
                        // This toast shows only once the server accepts the request. A rejected
                        // send becomes a ServerResponseException instead of the ticker.
                        ToastUtils.showToast("发送成功");
                        return Observable.interval(0L, 1L, TimeUnit.SECONDS);
                    }
                    return Observable.error(new ServerResponseException(basicResponse.getCode(), basicResponse.getMsg()));
                }))
                .take(121L)
                .map((Function<Long, Long>) aLong -> 120L - aLong)
                .compose(RxLifecycleUtils.lifecycleTransformer(this))
                .subscribe(new DefaultObserver<Long>() {
                    @Override
                    public void onSuccess(Long response) {
                        getCodeButton.setText(String.format(getResources()
                                .getString(R.string.code_time), response));
                    }

                    @Override
                    public void onFinish(Throwable e) {
                        super.onFinish(e);
                        // Clearing codeSent here is what allows the next code request once the
                        // countdown ends.
                        codeSent = false;
                        getCodeButton.setEnabled(true);
                        getCodeButton.setText(getResources().getString(R.string.get_sms_code));
                    }
                });
    }

    /*
     * 验证登录表单是否合法
     */
    private void validateLoginForm() {
        //验证码登陆
        if (TextUtils.isEmpty(phone.getText())) {
            ToastUtils.showToast("请输入手机号");
            return;
        }
        if (!PhoneUtils.isValidPhone(phone.getText().toString())) {
            ToastUtils.showToast("请输入正确的手机号");
            return;
        }
        if (TextUtils.isEmpty(smsCode.getText())) {
            ToastUtils.showToast("请输入验证码");
            return;
        }
        // Exactly 6 characters are required; the code is sent as typed.
        if (smsCode.getText().length() != 6) {
            ToastUtils.showToast("请输入正确的验证码");
            return;
        }
        //验证表单无误，提交登录信息
        Boolean isToSend = false;
        checkPhoneExists(isToSend);
    }

    /**
     * Posts phone and verifyCode as JSON to loginByPhone on HealthDataManager's service, not on
     * the auth service used for the other calls.
     */
    private void loginWithSmsCode() {
        String phone = this.phone.getText().toString();
        String verifyCode = smsCode.getText().toString();
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("phone", phone);
        hashMap.put("verifyCode", verifyCode);
        String result = new Gson().toJson(hashMap);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), result);
        HealthDataManager.getService().loginByPhone(body)
                .compose(RxLifecycleUtils.schedulerTransformer())
                .subscribe(new DefaultObserver<BasicResponse<LoginResponseBean>>() {
                    @Override
                    public void onSuccess(BasicResponse<LoginResponseBean> basicResponse) {
                        // Marks the status as logged in and saves a User built from uacId, userId
                        // and ut before handing off.
                        SpUtils.putString("user_status", "USER_STATUS_LOGIN");
                        User mUser = new User();
                        mUser.setUacId(basicResponse.getData().getUacId());
                        mUser.setUserId(basicResponse.getData().getUserId());
                        mUser.setUt(basicResponse.getData().getUt());
                        UserManager.saveUser(mUser);

                        MobclickAgent.onEvent(_mActivity, "app_DL_yanzhengma");

                        // Passes on the local phone captured before the request, not the field's
                        // current text.
                        LoginHelper.startPhoneLogin(_mActivity,SmsLoginFragment.this, phone);
                    }

                    @Override
                    public void onFinish(Throwable e) {
                        super.onFinish(e);
                    }
                });
    }

    /**
     * Asks the server whether the phone is registered. When the data is not null, both answers
     * call sendVerifyCode if isToSend is true and loginWithSmsCode otherwise; the value itself is
     * only logged.
     */
    private void checkPhoneExists(Boolean isToSend) {
        String phoneStr = phone.getText().toString();
        LoginHelper.getAuthService().checkPhoneExists(phoneStr)
                .compose(RxLifecycleUtils.lifecycleTransformer(this))
                .subscribe(new DefaultObserver<BasicResponse>() {
                    @Override
                    public void onSuccess(BasicResponse response) {
                        String existsData = response.getData().toString();
                        if (existsData != null) {
                            LogUtils.logDebug("校验手机号是否存在：" + existsData);
                            if (existsData.equals("1")) {
                                if (isToSend) {
                                    sendVerifyCode();
                                } else {
                                    loginWithSmsCode();
                                }
                            } else {
                                if (isToSend) {
                                    sendVerifyCode();
                                } else {
                                    loginWithSmsCode();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFail(String message) {
                        super.onFail(message);
                        // When a code request fails, clearing codeSent lets the user try again; a
                        // failed login leaves the flag alone.
                        if (isToSend) {
                            codeSent = false;
                        }
                    }

                    @Override
                    public void onFinish(Throwable e) {
                        super.onFinish(e);
                        // An onFinish call with a non-null error also clears codeSent on the code
                        // path.
                        if (e != null && isToSend) {
                            codeSent = false;
                        }
                    }
                });
    }

}
