/*
 * Collects a phone number, SMS code and password to register an account, and offers an invite-code
 * row that can be shown or hidden and two links to agreement pages. The get-code button and the
 * submit button each check the form locally first, then call checkPhoneExists. That call stops
 * when the server reports the number as taken; otherwise it either sends a code and starts a
 * 120-second countdown, or submits the registration. Registration fetches an RSA public key,
 * encrypts the password and posts the form. It then hands a matching login form to
 * SubmitRegisterObserver, which logs in and, through LoginAfterRegisterObserver, saves the session
 * and calls uploadRegisterInfo.
 */
package com.galmelix.dhealth.mvp.view.fragment.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellanor.common.utils.RsaUtils;
import com.vellanor.common.utils.RxLifecycleUtils;
import com.vellanor.common.utils.ToastUtils;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.mvp.view.activity.GdoctorWebActivity;
import com.galmelix.dhealth.mvp.view.fragment.login.api.LoginHelper;
import com.galmelix.dhealth.utils.AppUtils;
import com.galmelix.dhealth.utils.LogUtils;
import com.galmelix.dhealth.utils.PhoneUtils;
import com.google.gson.Gson;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.net.exception.ServerResponseException;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/*
 * 账号注册
 */
public class RegisterFragment extends BaseMvpFragment implements View.OnClickListener{

    /**
     * Phone field. Its text is read again at each network step (exists check, code send, register)
     * rather than captured once.
     */
    private EditText phone;
    private EditText smsCode;
    /**
     * Get-code button. It is disabled while a code request and its countdown run, and its text
     * shows the seconds left.
     */
    private TextView getCodeButton;
    private EditText password;
    private ImageView arrowDown;
    private TextView loginButton;
    private TextView agreementText;
    /**
     * Tapping this row shows or hides inviteCodeLayout and swaps the arrow icon.
     */
    private LinearLayout inviteCodeToggle;
    private RelativeLayout inviteCodeLayout;
    /**
     * Builds the fragment with an empty argument Bundle, so no state is passed in.
     */
    public static RegisterFragment newInstance() {
        Bundle args = new Bundle();
        RegisterFragment fragment = new RegisterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter is used; network calls go straight through LoginHelper.
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_register;
    }

    @Override
    protected void initView() {
        ((LoginActivity)_mActivity).setBackVisibility(1);
        // Binds the views from fragment_register. initData dereferences these fields, so initView
        // must have run before it.
        phone = rootView.findViewById(R.id.code_login_phone);
        smsCode = rootView.findViewById(R.id.code_login_sms);
        getCodeButton = rootView.findViewById(R.id.code_login_sms_get);
        password = rootView.findViewById(R.id.mForgetNewPwd);
        arrowDown = rootView.findViewById(R.id.iv_arrow_down);
        loginButton = rootView.findViewById(R.id.tv_login);
        CheckBox agreementCheckBox = rootView.findViewById(R.id.agreement_select);
        agreementText = rootView.findViewById(R.id.agree_user_portal);
        inviteCodeToggle = rootView.findViewById(R.id.ll_show_invite_code);
        arrowDown = rootView.findViewById(R.id.iv_arrow_down);
        inviteCodeLayout = rootView.findViewById(R.id.ll_invite_code);
        EditText inviteCodeEdit = rootView.findViewById(R.id.code_login_referral_code_edit);
    }

    @Override
    protected void initData() {
        // Makes this fragment the click listener; onClick dispatches by view id.
        inviteCodeToggle.setOnClickListener(this);
        setupAgreementText();
        getCodeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
    }


    /*
     * 设置用户协议文字
     */
    private void setupAgreementText() {
        //展示区域中涉及到超链接的文字, 必须用SpannableStringBuilder来处理
        SpannableStringBuilder style = new SpannableStringBuilder();
        // The spans below use fixed character offsets into this trimmed layout text. If the
        // agreement string in the layout changes, those offsets must change too; setSpan throws if
        // an end index goes past the text length.
        String content = agreementText.getText().toString().trim();
        style.append(content);
        //然后可以对特定的文字进行颜色等处理
        ClickableSpan stylueStartSpan = new ClickableSpan() {
            // Removes the underline from the link text; the color comes from a separate
            // ForegroundColorSpan.
            public void updateDrawState(TextPaint ds) {// 改变样式
                ds.setUnderlineText(false); //去掉下划线
            }
            @Override
            public void onClick(View widget) {
                // Opens the registration agreement page in GdoctorWebActivity, passing the
                // address, toolbar color and title as extras.
                Intent it = new Intent(_mActivity, GdoctorWebActivity.class);
                String url = "https://portal.example/html/app-front/protocal";
                it.putExtra(GdoctorWebActivity.GCDOCTOR, url);
                it.putExtra("toolbarcolor", "#10A8E5");
                it.putExtra("title", "用户注册协议");
                startActivity(it);
            }
        };
        // Characters 12 up to, but not including, 20 become the agreement link.
        // SPAN_EXCLUSIVE_INCLUSIVE lets the span grow with text inserted at its end.
        style.setSpan(stylueStartSpan, 12, 20, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // Two color span objects are needed because one span instance can cover only one range of
        // a Spannable; calling setSpan again with the same object would move it.
        ForegroundColorSpan fgs = new ForegroundColorSpan(Color.parseColor("#FF10A8E5"));
        ForegroundColorSpan fgs1 = new ForegroundColorSpan(Color.parseColor("#FF10A8E5"));
        style.setSpan(fgs, 12, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan myPolicyStartSpan = new ClickableSpan() {
            public void updateDrawState(TextPaint ds) {// 改变样式
                ds.setUnderlineText(false); //去掉下划线
            }
            @Override
            public void onClick(View widget) {
                Intent it = new Intent(_mActivity, GdoctorWebActivity.class);
                String url = "https://portal.example/html/app-front/privacy";
                it.putExtra(GdoctorWebActivity.GCDOCTOR, url);
                it.putExtra("toolbarcolor", "#10A8E5");
                it.putExtra("title", "隐私政策");
                startActivity(it);
            }
        };
        // Characters 21 up to 27 become the privacy policy link, which opens the same web activity
        // with a different page and title.
        style.setSpan(myPolicyStartSpan, 21, 27, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        style.setSpan(fgs1, 21, 27, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //下面设置点击监听
        agreementText.setText(style);
        // LinkMovementMethod is what makes ClickableSpan.onClick fire on a tap. Without it the
        // spans would only be colored.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_show_invite_code:
                // Any state other than VISIBLE, including GONE or INVISIBLE, counts as hidden. The
                // first tap therefore shows the invite-code row, its divider line and an up arrow;
                // the next tap hides them and restores the down arrow.
                if (inviteCodeLayout.getVisibility()!= View.VISIBLE) {
                    inviteCodeLayout.setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.invite_code_line).setVisibility(View.VISIBLE);
                    arrowDown.setImageResource(R.drawable.ico_arrow_up);
                } else {
                    inviteCodeLayout.setVisibility(View.GONE);
                    rootView.findViewById(R.id.invite_code_line).setVisibility(View.GONE);
                    arrowDown.setImageResource(R.drawable.ico_arrow_down);
                }
                break;
            case R.id.code_login_sms_get:
                this.checkPhoneAndSendCode();
                break;
            case R.id.tv_login:
                this.validateRegisterForm();
                break;
        }
    }

    /**
     * Checks the phone locally before any network call. An empty or malformed number stops here
     * with a toast and no request.
     */
    private void checkPhoneAndSendCode() {
        if (TextUtils.isEmpty(phone.getText())) {
            ToastUtils.showToast("请输入手机号");
            return;
        }
        if (!PhoneUtils.isValidPhone(phone.getText().toString())) {
            ToastUtils.showToast("请输入正确的手机号");
            return;
        }
        Boolean isSendCode = true;
        // true makes the exists check go on to sendVerifyCode when the number is free.
        checkPhoneExists(isSendCode);
    }

    /*
     * 验证注册表单是否合法
     */
    private void validateRegisterForm() {
        // Fields are checked in the order phone, code, password. The first failure shows its own
        // toast and returns, so only one message appears at a time.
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
        // The code must be exactly 6 characters long; its characters are not checked here.
        if (smsCode.getText().length() != 6) {
            ToastUtils.showToast("请输入正确的验证码");
            return;
        }
        if (TextUtils.isEmpty(password.getText())) {
            ToastUtils.showToast("请输入密码");
            return;
        }
        // Accepts 8 to 16 characters made only of letters and digits, neither all digits nor all
        // letters. Example: abc12345 passes, 12345678 fails the first lookahead, abcdefgh fails
        // the second, and abc_1234 fails the character class.
        if (!password.getText().toString().matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$")) {
            ToastUtils.showToast("密码为8-16位字母+数字组合");
            return;
        }
        Boolean isSendCode = false;
        // false makes the exists check go on to submitRegister instead of sending a code.
        checkPhoneExists(isSendCode);
    }

    /**
     * Both buttons share this check. The server is asked whether the phone is registered; if the
     * data reads "1" a toast says the user exists and nothing more happens. Any other value
     * continues the flow. Example: data "0" with isSendCode true calls sendVerifyCode, and with
     * false calls submitRegister.
     */
    private void checkPhoneExists(Boolean isSendCode) {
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
                                ToastUtils.showToast("该用户已经存在");
                            } else {
                                if (isSendCode) {
                                    sendVerifyCode();
                                } else {
                                    submitRegister();
                                }

                            }
                        }
                    }
                });
    }

    private void sendVerifyCode() {
        //发送验证码
        getCodeButton.setEnabled(false);
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("sys", "dhealth");
        hashMap.put("language", "zh");
        hashMap.put("phone", phone.getText().toString());
        hashMap.put("purpose", "R");
        hashMap.put("templateNo", "dhealth-code");
        // The body is the map serialized to JSON and sent as application/json to the SMS endpoint.
        String result = new Gson().toJson(hashMap);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), result);
        LoginHelper.getAuthService().sendSmsCode(body)
                .flatMap((Function) ((Function<BasicResponse, Observable>) basicResponse -> {
                    if (basicResponse.isSuccess()) {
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
                        // Puts the seconds left into the code_time format string.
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

    /*
     * 提交注册表单
     */
    private void submitRegister() {
        // This local phone shadows the field. It is captured once and reused for both maps and for
        // the observer.
        String phone = this.phone.getText().toString();
        // Register form; it includes the SMS code.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("sys", "dhealth");
        hashMap.put("encryptMode", "RSA");
        hashMap.put("phone", phone);
        hashMap.put("code", smsCode.getText().toString());
        // Login form used after registration. It has the same keys minus the code, and both maps
        // receive the encrypted password inside flatMap.
        HashMap<String, Object> hashMap2 = new HashMap<>();
        hashMap2.put("sys", "dhealth");
        hashMap2.put("encryptMode", "RSA");
        hashMap2.put("phone", phone);
        // Fetches the RSA public key first, because the password must be encrypted with it before
        // the register request can be built.
        LoginHelper.getAuthService().getRsaPublicKey()
                .flatMap((Function) ((Function<BasicResponse, Observable>) stringBasicResponse -> {
                    // Encrypts the password text as it reads when the key arrives, using the key
                    // string from the response data. The same cipher text goes into both maps
                    // under "pc".
                    String mRsaPwd = RsaUtils.encrypt(
                            password.getText().toString(),
                            (String) stringBasicResponse.getData());
                    hashMap.put("pc", mRsaPwd);
                    hashMap2.put("pc", mRsaPwd);
                    String result = new Gson().toJson(hashMap);
                    RequestBody body = RequestBody.create(MediaType.parse("application/json"), result);
                    return LoginHelper.getAuthService().register(body);
                }))
                .compose(RxLifecycleUtils.lifecycleTransformer(this))
                .subscribe(new SubmitRegisterObserver(this, hashMap2, phone));
    }

    /**
     * 组装注册信息请求体
     */
    public void uploadRegisterInfo(String phone) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("deviceNo", AppUtils.getAndroidId(_mActivity));
        hashMap.put("isRegistered", "0");
        hashMap.put("registerAccount", phone);
        hashMap.put("source", "0");
        //获取当前时间
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String todayTime = df.format(new Date());
        hashMap.put("registerTime", todayTime);
        String requestJson = new Gson().toJson(hashMap);
        RequestBody.create(MediaType.parse("application/json"), requestJson);
    }
}
