/*
 * Resets a forgotten password with an SMS code. Getting a code first asks whether the phone is
 * registered. Only a "1" answer sends a code (purpose "F") and starts the same 120-second button
 * countdown; any other answer shows a toast. Submitting checks phone, code and the password rule,
 * fetches an RSA public key, and encrypts the new password with it. It then posts the reset and,
 * on success, replaces this fragment with ForgetSetSuccessFragment.
 */
package com.galmelix.dhealth.mvp.view.fragment.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.vellanor.common.utils.RsaUtils;
import com.vellanor.common.utils.RxLifecycleUtils;
import com.vellanor.common.utils.ToastUtils;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.mvp.view.fragment.login.api.LoginHelper;
import com.galmelix.dhealth.mvp.view.fragment.my.password.PasswordHelper;
import com.galmelix.dhealth.utils.PhoneUtils;
import com.google.gson.Gson;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.net.exception.ServerResponseException;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 忘记密码
 */
public class ForgetPasswordFragment extends BaseMvpFragment implements View.OnClickListener {
    private EditText phoneEdit;
    private EditText codeEdit;
    private TextView getCodeButton;
    private TextView nextButton;

    private EditText passwordEdit;

    public static ForgetPasswordFragment newInstance(Bundle args) {
        ForgetPasswordFragment fragment = new ForgetPasswordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_forget;
    }

    @Override
    protected void initView() {
        ((LoginActivity)_mActivity).setBackVisibility(1);
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });
        nextButton = rootView.findViewById(R.id.forget_next);
        phoneEdit = rootView.findViewById(R.id.code_login_phone);
        codeEdit = rootView.findViewById(R.id.code_login_sms);
        getCodeButton = rootView.findViewById(R.id.code_login_sms_get);
        TextView phoneText = rootView.findViewById(R.id.bind_phone_tv);
        passwordEdit = rootView.findViewById(R.id.mForgetNewPwd);
    }

    @Override
    protected void initData() {
        getCodeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.code_login_sms_get:
                validateAndSendCode();
                break;
            case R.id.forget_next:
                validateAndReset();
                break;
        }
    }

    private void validateAndSendCode() {
        if (TextUtils.isEmpty(phoneEdit.getText())) {
            ToastUtils.show("请输入手机号");
            return;
        } else if (!PhoneUtils.isValidPhone(phoneEdit.getText().toString())) {
            ToastUtils.show("请输入正确的手机号");
            return;
        }
        requestSmsCode();
    }

    private void requestSmsCode() {

        // Disabled before the existence check so the whole chain cannot start twice; onFinish
        // enables it again.
        getCodeButton.setEnabled(false);
        LoginHelper.getAuthService()
                .checkPhoneExists(phoneEdit.getText().toString())
                .flatMap((Function) ((Function<BasicResponse, ObservableSource>) checkMemberIsExistBeanBasicResponse -> {
                    // Compares the response data as a string with "1" as the constant first, so
                    // null or any other value takes the not-registered branch.
                    if ("1".equals(checkMemberIsExistBeanBasicResponse.getData())) {
                        HashMap<String, Object> hashMap = new HashMap<>();
                        hashMap.put("sys", "dhealth");
                        hashMap.put("language", "zh");
                        hashMap.put("purpose", "F");
                        hashMap.put("templateNo", "dhealth-code");
                        hashMap.put("phone", phoneEdit.getText().toString());
                        String result = new Gson().toJson(hashMap);
                        RequestBody body = RequestBody.create(MediaType.parse("application/json"), result);
                        // The SMS body matches BindPhoneFragment's except that purpose is "F".
                        return LoginHelper.getAuthService().resendSmsCode(body);
                    } else {
                        // Posted to the UI thread because this function may run on the thread that
                        // delivers the network response, and a toast must be shown from the main
                        // thread.
                        _mActivity.runOnUiThread(() -> ToastUtils.show("该手机号未注册，请先注册"));
                    }
                    // Reached only when the phone is not registered; the empty stream reaches the
                    // next flatMap with no item, so the countdown never starts.
                    return Observable.empty();
                }))
                .flatMap((Function) ((Function<BasicResponse, Observable>) basicResponse -> {
                            if (basicResponse.isSuccess()) {
                                return Observable.interval(0L, 1L, TimeUnit.SECONDS);
                            } else {
                                return Observable.error(new ServerResponseException(basicResponse.getCode(), basicResponse.getMsg()));
                            }
                        }
                )).take(121L)
                .map((Function<Long, Long>) aLong -> 120 - aLong)
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(new DefaultObserver<Long>() {
                    @Override
                    public void onSuccess(Long response) {
                        getCodeButton.setText(String.format(getResources().getString(R.string.code_time), response));
                    }

                    @Override
                    public void onFinish(Throwable e) {
                        super.onFinish(e);
                        getCodeButton.setEnabled(true);
                        getCodeButton.setText(getResources().getString(R.string.get_sms_code));
                    }
                });

    }

    private void validateAndReset() {
        if (TextUtils.isEmpty(phoneEdit.getText())) {
            ToastUtils.show("请输入手机号");
            return;
        } else if (!PhoneUtils.isValidPhone(phoneEdit.getText().toString())) {
            ToastUtils.show("请输入正确的手机号");
            return;
        } else if (TextUtils.isEmpty(codeEdit.getText())) {
            ToastUtils.show("请输入验证码");
            return;
        } else if (TextUtils.isEmpty(passwordEdit.getText())) {
            ToastUtils.show("请输入密码");
            return;
        } else if (!passwordEdit.getText().toString().matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$")) {
            ToastUtils.show("请输入8-16位字母+数字组合");
            return;
        }
        resetPassword();
    }

    private void resetPassword() {
        // Created outside the lambda and filled inside it once the key arrives.
        HashMap<String, Object> hashMap = new HashMap<>();
        LoginHelper.getAuthService().getRsaPublicKey()
                .flatMap((Function) ((Function<BasicResponse, Observable>) stringBasicResponse -> {
                    // The response data is used as the public key string. The password is
                    // encrypted as typed, without trimming, while phone and code below are
                    // trimmed.
                    String mRsaPwd = RsaUtils.encrypt(passwordEdit.getText().toString(), (String) stringBasicResponse.getData());
                    hashMap.put("sys", "dhealth");
                    hashMap.put("phone", phoneEdit.getText().toString().trim());
                    hashMap.put("pc", mRsaPwd);
                    hashMap.put("code", codeEdit.getText().toString().trim());
                    // Tells the reset endpoint that "pc" holds an RSA-encrypted password.
                    hashMap.put("encryptMode", "RSA");
                    String result = new Gson().toJson(hashMap);
                    RequestBody body = RequestBody.create(MediaType.parse("application/json"), result);
                    return PasswordHelper.getApiService().resetPassword(body);
                }))
                .compose(RxLifecycleUtils.bindToLifecycle(this))//定义取消网络
                .subscribe(new DefaultObserver<BasicResponse>() {
                    @Override
                    public void onSuccess(BasicResponse response) {
                        // Replaces this fragment with the success screen, so back does not return
                        // to the filled form.
                        startWithPop(ForgetSetSuccessFragment.newInstance());
                    }
                });
    }
}
