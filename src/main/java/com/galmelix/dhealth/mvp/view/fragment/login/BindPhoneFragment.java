/*
 * Links a WeChat account to a phone number confirmed by SMS code. initView reads the
 * WechatLoginBean passed under "wechat" and keeps its unionid. The get-code button checks the
 * phone and asks for a code with purpose "R", showing a 120-second countdown on the button. The
 * next button checks the phone and code, then sends phone, code and unionid to addWechatRelation.
 * On success it stores the returned user ids and hands off to LoginHelper to log in with that
 * phone.
 */
package com.galmelix.dhealth.mvp.view.fragment.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.vellanor.common.utils.RxLifecycleUtils;
import com.vellanor.common.utils.ToastUtils;
import com.vellanor.common.utils.UserManager;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.mvp.view.fragment.login.api.LoginHelper;
import com.galmelix.dhealth.mvp.view.fragment.login.bean.LoginBean;
import com.galmelix.dhealth.mvp.view.fragment.login.bean.WechatLoginBean;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.utils.PhoneUtils;
import com.google.gson.Gson;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.User;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.net.exception.ServerResponseException;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 绑定手机号界面
 */
public class BindPhoneFragment extends BaseMvpFragment implements View.OnClickListener {
    private EditText phoneEdit;
    private EditText codeEdit;
    private TextView getCodeButton;
    private TextView nextButton;

    /**
     * Purpose sent with the SMS request; it is set to "R" in initData.
     */
    private String purpose;

    private WechatLoginBean wechatBean;
    private TextView bindPhoneText;

    /**
     * Never null after initView: it holds the bean's unionid, or an empty string when the bean has
     * none, and is sent as-is by bindPhone.
     */
    private String unionId;

    public static BindPhoneFragment newInstance(Bundle args) {
        BindPhoneFragment fragment = new BindPhoneFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_binding;
    }

    @Override
    protected void initView() {
        ((LoginActivity)_mActivity).setBackVisibility(1);
        nextButton = rootView.findViewById(R.id.forget_next);
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });
        phoneEdit = rootView.findViewById(R.id.code_login_phone);
        codeEdit = rootView.findViewById(R.id.code_login_sms);
        getCodeButton = rootView.findViewById(R.id.code_login_sms_get);
        bindPhoneText = rootView.findViewById(R.id.bind_phone_tv);
        LinearLayout pwdLayout = rootView.findViewById(R.id.ll_pwd);
        EditText passwordEdit = rootView.findViewById(R.id.mForgetNewPwd);
        // The arguments must contain a WechatLoginBean under "wechat"; without one, the next line
        // fails on a null bean.
        wechatBean = (WechatLoginBean) getArguments().getSerializable("wechat");
        if (!TextUtils.isEmpty(wechatBean.getUnionid())) {
            unionId = wechatBean.getUnionid();
        } else {
            unionId = "";
        }
    }

    @Override
    protected void initData() {
        getCodeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        bindPhoneText.setVisibility(View.VISIBLE);

        // Set in initData, next to the listener setup, so it already holds "R" when a get-code
        // click reaches requestSmsCode.
        purpose = "R";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.code_login_sms_get:
                validateAndSendCode();
                break;
            case R.id.forget_next:
                validateAndBind();
                break;
        }
    }

    private void validateAndSendCode() {
        // An empty field gets its own message before the format check, so the user sees which
        // problem applies.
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
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("sys", "dhealth");
        hashMap.put("language", "zh");
        hashMap.put("purpose", purpose);
        hashMap.put("templateNo", "dhealth-code");
        hashMap.put("phone", phoneEdit.getText().toString());
        String result = new Gson().toJson(hashMap);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), result);
        // Disabled before the request so more taps cannot send extra codes while the request or
        // countdown runs; onFinish turns it back on.
        getCodeButton.setEnabled(false);
        // A failed send becomes an error carrying the server's code and message. A successful send
        // switches to a timer that ticks at once and then every second. take(121) keeps ticks
        // 0..120, and the map turns them into 120, 119, … 0. So the button shows 120 right away
        // and 0 about two minutes later.
        LoginHelper.getAuthService().sendSmsCode(body)
                .flatMap((Function) ((Function<BasicResponse, Observable>) basicResponse ->
                        basicResponse.isSuccess() ? Observable.interval(0L, 1L, TimeUnit.SECONDS) :
                                Observable.error(new ServerResponseException(basicResponse.getCode(), basicResponse.getMsg()))))
                .take(121L)
                .map((Function<Long, Long>) aLong -> 120 - aLong)
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(new DefaultObserver<Long>() {
                    @Override
                    public void onSuccess(Long response) {
                        // Fills the code_time format string with the seconds left.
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

    private void validateAndBind() {
        if (TextUtils.isEmpty(phoneEdit.getText())) {
            ToastUtils.show("请输入手机号");
            return;
        } else if (!PhoneUtils.isValidPhone(phoneEdit.getText().toString())) {
            ToastUtils.show("请输入正确的手机号");
            return;
        } else if (TextUtils.isEmpty(codeEdit.getText())) {
            ToastUtils.show("请输入验证码");
            return;
        }
        bindPhone();
    }

    private void bindPhone() {
        HashMap<String, Object> hashMap = new HashMap<>();
        // Reads the phone into a local before the request so the callback uses the number that was
        // actually bound, even if the field changes meanwhile.
        String phone = phoneEdit.getText().toString();
        hashMap.put("phone", phone);
        hashMap.put("verifyCode", codeEdit.getText().toString());
        hashMap.put("unionid", unionId);
        String result = new Gson().toJson(hashMap);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), result);
        HealthDataManager.getService().addWechatRelation(body).compose(RxLifecycleUtils.applySchedulers()).subscribe(new DefaultObserver<BasicResponse<LoginBean>>() {
            @Override
            public void onSuccess(BasicResponse<LoginBean> response) {
                ToastUtils.show("绑定成功");
                User mUser = new User();
                // Only userId, ut and uacId come from the response; the other User fields stay
                // unset until the phone login that follows.
                mUser.setUserId(Long.valueOf(response.getData().getUserId()));
                mUser.setUt(response.getData().getUt());
                mUser.setUacId(response.getData().getUacId());

                UserManager.saveUser(mUser);
                // Continues into the normal phone-login flow with the bound number.
                LoginHelper.startPhoneLogin(_mActivity,BindPhoneFragment.this,phone);
            }

            @Override
            public void onFinish(Throwable e) {
                super.onFinish(e);
            }
        });
    }
}
