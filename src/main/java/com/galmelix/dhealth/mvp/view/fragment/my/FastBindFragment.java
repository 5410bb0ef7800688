/*
 * Registers a new account for a family member and binds it in the same request. The form collects
 * phone, SMS code, password, name, relation, gender, birth date, weight and height, and two links
 * open the agreement and privacy pages in a web activity. As on the bind screen, the code button
 * and the submit button both validate and then call checkPhoneRegistered, but here either next
 * step runs only when the phone is not yet registered. registerMember first fetches an RSA public
 * key, encrypts the password with it and only then posts the form. On success, logRegistration
 * builds a record of the device, account and time.
 */
package com.galmelix.dhealth.mvp.view.fragment.my;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellanor.common.utils.DateUtils2;
import com.vellanor.common.utils.RsaUtils;
import com.vellanor.common.utils.RxLifecycleUtils;
import com.vellanor.common.utils.ToastUtils;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.mvp.view.activity.GdoctorWebActivity;
import com.galmelix.dhealth.mvp.view.fragment.login.api.LoginHelper;
import com.galmelix.dhealth.utils.AppUtils;
import com.vellanor.common.utils.KeyboardUtils;
import com.galmelix.dhealth.utils.LogUtils;
import com.galmelix.dhealth.utils.PhoneUtils;
import com.google.gson.Gson;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.net.exception.ServerResponseException;
import com.vellanor.common.widget.dialog.DialogBuilder;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.functions.Function;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 注册绑定一键绑定
 */
public class FastBindFragment extends BaseMvpFragment implements View.OnClickListener {

    /**
     * Takes no arguments and sets no bundle, so each instance starts with an empty form.
     */
    public static FastBindFragment newInstance() {
        FastBindFragment fastBindFamilyFragment = new FastBindFragment();
        return fastBindFamilyFragment;
    }

    private TextView smsButton;
    private EditText phoneInput;
    private TextView nameInput;
    private EditText codeInput;
    private EditText passwordInput;
    private EditText weightInput;
    private EditText heightInput;
    private ImageView maleIcon;
    private ImageView femaleIcon;
    private TextView policyText;
    private TextView policyUserText;
    private TextView birthText;
    /**
     * Dialog labels, filled in initView; the index returned by the dialog is mapped to
     * relationType in onClick.
     */
    private List<String> relationOptions = new ArrayList<>();
    private TextView relationText;
    /**
     * Relation code for the request; it stays -1 until a dialog item is tapped.
     */
    private int relationType = -1;
    /**
     * Stays -1 until a gender icon is tapped, and registerMember sends it as text, for example
     * "1".
     */
    private int gender = -1;//0:男，1:女

    @Override
    protected BasePresenter createPresenter() {
        // No presenter; requests are made directly from this fragment.
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_fastbind;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

        // The index switch in onClick relies on this exact order of labels.
        relationOptions.add("父母");
        relationOptions.add("配偶");
        relationOptions.add("子女");
        relationOptions.add("长辈");
        relationOptions.add("其他");

        phoneInput = (EditText) findViewById(R.id.code_login_phone);

        TextView policyContent = (TextView) findViewById(R.id.tv_register_portal);
        // Sets the lead-in text shown before the two policy links.
        policyContent.setText("注册代表您已经阅读并同意");

        smsButton = (TextView) findViewById(R.id.code_login_sms_get);
        codeInput = (EditText) findViewById(R.id.code_login_sms);
        passwordInput = (EditText) findViewById(R.id.mForgetNewPwd);
        maleIcon = (ImageView) findViewById(R.id.iv_male);
        femaleIcon = (ImageView) findViewById(R.id.iv_female);
        passwordInput = (EditText) findViewById(R.id.mForgetNewPwd);
        birthText = (TextView) findViewById(R.id.tv_birth_click);
        heightInput = (EditText) findViewById(R.id.edt_height);
        weightInput = (EditText) findViewById(R.id.edt_weight);
        nameInput = (TextView) findViewById(R.id.edt_name);
        policyText = rootView.findViewById(R.id.tv_policy);
        policyUserText = rootView.findViewById(R.id.tv_policyuser);
        relationText = rootView.findViewById(R.id.tv_relatioship_click);
        TextView tv_registerBind = rootView.findViewById(R.id.tv_registerBind);

        // Every clickable view routes to the single onClick below, which switches on the view id.
        smsButton.setOnClickListener(this);
        maleIcon.setOnClickListener(this);
        femaleIcon.setOnClickListener(this);
        birthText.setOnClickListener(this);
        policyText.setOnClickListener(this);
        policyUserText.setOnClickListener(this);
        tv_registerBind.setOnClickListener(this);
        relationText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.code_login_sms_get:
                validatePhone();
                break;
            case R.id.iv_female:
                // Selecting female swaps both icons, so only the chosen one shows its normal
                // image.
                gender = 1;
                maleIcon.setImageResource(R.drawable.img_male_gray);
                femaleIcon.setImageResource(R.drawable.img_femal_normal);
                break;
            case R.id.iv_male:
                gender = 0;
                maleIcon.setImageResource(R.drawable.img_male_normal);
                femaleIcon.setImageResource(R.drawable.nvsheng);
                break;

            case R.id.tv_birth_click:
                //软件盘隐藏
                KeyboardUtils.hideSoftInput(_mActivity);
                TimePickerView timePickerView
                        = new TimePickerBuilder(_mActivity, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        // Only the four-digit year of today and of the picked date are compared.
                        // Any date in the current year or later is refused with a toast. For
                        // example, if today is in year Y, every day of Y is refused and any day of
                        // Y-1 is accepted.
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                        String todayTime = df.format((new Date()));
                        String selectedTime = df.format(date);

                        int tTime = Integer.valueOf(todayTime.substring(0, 4));
                        int sTime = Integer.valueOf(selectedTime.substring(0, 4));
                        if (sTime > tTime || sTime == tTime) {
                            ToastUtils.show("您的年龄需要在1岁以上,120岁以下，我们才能更好的为您服务");
                        } else {
                            // The formatted text shown here is what registerMember later sends as
                            // the birth date.
                            birthText.setText(DateUtils2.formatDate(date));
                        }
                    }
                }
                ).build();
                timePickerView.show();
                break;
            case R.id.tv_policy:
                // An analytics event is logged before the agreement page opens.
                MobclickAgent.onEvent(_mActivity, "app_WD_yonghuxieyi");
                // The web activity gets the page address, a toolbar colour and a title through
                // intent extras.
                Intent it = new Intent(_mActivity, GdoctorWebActivity.class);
                String url1 = "https://portal.example/html/app-front/protocal";
                it.putExtra(GdoctorWebActivity.GCDOCTOR, url1);
                it.putExtra("toolbarcolor", "#10A8E5");
                it.putExtra("title", "用户注册协议");
                startActivity(it);
                break;

            case R.id.tv_policyuser:
                // Same as the agreement link, but with its own event key, address and title for
                // the privacy page.
                MobclickAgent.onEvent(_mActivity, "app_WD_yinsixieyi");
                Intent it1 = new Intent(_mActivity, GdoctorWebActivity.class);
                String url2 = "https://portal.example/html/app-front/privacy";
                it1.putExtra(GdoctorWebActivity.GCDOCTOR, url2);
                it1.putExtra("toolbarcolor", "#10A8E5");
                it1.putExtra("title", "隐私政策");
                startActivity(it1);
                break;

            case R.id.tv_registerBind:
                validateForm();
                break;
            case R.id.tv_relatioship_click:
                // The callback maps index 0 to 3 to codes 1 to 4 and index 4 ("other") to 0. For
                // example, tapping children (index 2) stores 3.
                new DialogBuilder(mContext, 4)
                        .setTitle("关系")
                        .setItems(relationOptions, position -> {
                            switch (position) {
                                case 0:
                                    relationType = 1;
                                    break;
                                case 1:
                                    relationType = 2;
                                    break;
                                case 2:
                                    relationType = 3;
                                    break;
                                case 3:
                                    relationType = 4;
                                    break;
                                case 4:
                                    relationType = 0;
                                    break;
                            }
                            relationText.setText(relationOptions.get(position));
                        })
                        .setCancelText("取消")
                        .show();
                break;

        }
    }

    /**
     * Checks run in order: phone, code, password, name, relation, birth date, weight, height. The
     * first failure shows a toast and returns. Gender is not among these checks.
     */
    private void validateForm() {

        if (TextUtils.isEmpty(phoneInput.getText())) {
            ToastUtils.show("请输入手机号");
            return;
        }

        if (!PhoneUtils.isValidPhone(phoneInput.getText().toString())) {
            ToastUtils.show("请输入正确的手机号");
            return;
        }

        if (TextUtils.isEmpty(codeInput.getText())) {
            ToastUtils.show("请输入验证码");
            return;
        }

        // The code must be exactly 6 characters long; its content is not checked here.
        if (codeInput.getText().length() != 6) {
            ToastUtils.show("请输入正确的验证码");
            return;
        }

        if (TextUtils.isEmpty(passwordInput.getText())) {
            ToastUtils.show("请输入密码");
            return;
        }

        // 密码为8-16位字母+数字组合
        String pwdstr = passwordInput.getText().toString();
        // The two lookaheads refuse strings made only of digits or only of letters. The class
        // allows only ASCII letters and digits, with a length of 8 to 16. For example, "abc12345"
        // passes, "12345678" and "abcdefgh" fail, and "abc_1234" fails because of the underscore.
        if(!pwdstr.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$")) {
            ToastUtils.show("密码为8-16位字母+数字组合");
            return;
        }

        if (TextUtils.isEmpty(nameInput.getText().toString().trim())) {
            ToastUtils.show("请输入姓名");
            return;
        }
        if (TextUtils.isEmpty(relationText.getText().toString().trim())) {
            ToastUtils.show("请选择关系");
            return;
        }

        // The birth label is only set through the picker, so it is blank until a date in an
        // earlier year is chosen.
        if (TextUtils.isEmpty(birthText.getText().toString().trim())) {
            ToastUtils.show("请输入出生年月");
            return;
        }

        String weight;
        if (!TextUtils.isEmpty(weightInput.getText().toString().trim())) {
            weight = weightInput.getText().toString().trim();

            // The trimmed text is parsed as a whole number, and only 1 to 149 is accepted. For
            // example, 150 is refused.
            int he = Integer.valueOf(weight);
            if (he <= 0 || he >= 150) {
                ToastUtils.show("请输入合理体重");
                return;
            }
        } else {
            ToastUtils.show("请输入体重");
            return;
        }

        String height;
        if (!TextUtils.isEmpty(heightInput.getText().toString().trim())) {
            height = heightInput.getText().toString().trim();

            // Height is accepted only from 100 to 239. For example, 99 and 240 are both refused.
            int he = Integer.valueOf(height);
            if (he <= 99 || he >= 240) {
                ToastUtils.show("请输入合理身高");
                return;
            }
        } else {
            ToastUtils.show("请输入身高");
            return;
        }

        // False routes to registerMember once the phone is confirmed as not yet registered.
        checkPhoneRegistered(false);

    }

    /**
     * Same checks as the start of validateForm, then it asks for an SMS code.
     */
    private void validatePhone() {
        if (TextUtils.isEmpty(phoneInput.getText())) {
            ToastUtils.show("请输入手机号");
            return;
        }
        if (!PhoneUtils.isValidPhone(phoneInput.getText().toString())) {
            ToastUtils.show("请输入正确的手机号");
            return;
        }
        checkPhoneRegistered(true);
    }

    /**
     * Asks the server whether the phone exists. The logic is the reverse of the bind screen: a
     * registered phone stops the flow here, because the account is about to be created.
     */
    private void checkPhoneRegistered(final boolean isSendCode) {
        String phoneStr = phoneInput.getText().toString();
        LoginHelper.getAuthService()
                .checkPhoneExists(phoneStr)
                .compose(RxLifecycleUtils.bindLifecycle(this))
                .subscribe(new DefaultObserver<BasicResponse>() {
                    @Override
                    public void onSuccess(final BasicResponse response) {
                        // The data is read as text, and "1" means the phone already has an
                        // account.
                        String existsData = response.getData().toString();
                        if (existsData != null) {
                            LogUtils.logDebug("校验手机号是否存在：" + existsData);
                            if (existsData.equals("1")) {
                                ToastUtils.show("该用户已经存在");
                            } else {
                                if (isSendCode) {
                                    requestSmsCode();
                                } else {
                                    registerMember();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * 发送短信验证码
     */
    private void requestSmsCode() {
        // Disabled first so a second code cannot be requested during the pending call or the
        // countdown.
        smsButton.setEnabled(false);
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("sys", "dhealth");
        hashMap.put("language", "zh");
        hashMap.put("phone", phoneInput.getText().toString());
        // Purpose "R" marks a registration code; the bind screen uses "D".
        hashMap.put("purpose", "R");
        hashMap.put("templateNo", "dhealth-code");
        String result = new Gson().toJson(hashMap);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), result);

        LoginHelper.getAuthService()
                .sendSmsCode(body)
                .flatMap((Function) ((Function<BasicResponse, io.reactivex.Observable>) basicResponse -> {
                    if (basicResponse.isSuccess()) {
                        return io.reactivex.Observable.interval(0L, 1L, TimeUnit.SECONDS);
                    } else {
                        return io.reactivex.Observable.error(new ServerResponseException(basicResponse.getCode(), basicResponse.getMsg()));
                    }
                }))
                .take(121L)
                .map((Function<Long, Long>) aLong -> 120 - aLong)
                .compose(RxLifecycleUtils.bindLifecycle(this))
                .subscribe(new DefaultObserver<Long>() {
                    @Override
                    public void onSuccess(Long response) {
                        // Fills the remaining seconds into the code_time format string.
                        smsButton.setText(String.format(getResources().getString(R.string.code_time), response));
                    }

                    @Override
                    public void onFinish(Throwable e) {
                        // The finish hook re-enables the button and restores its label.
                        super.onFinish(e);
                        smsButton.setEnabled(true);
                        smsButton.setText(getResources().getString(R.string.get_sms_code));
                    }
                });

    }

    /**
     * 注册
     */
    private void registerMember() {
        // Every field except the password goes into the map now. The password waits until the
        // public key arrives.
        final String phone = phoneInput.getText().toString();
        HashMap<String, Object> hashMap = new HashMap<>();
        // The -1 sentinel, if still set, would go out as "-1"; a tapped item gives "0" to "4".
        hashMap.put("relationType", relationType + "");
        hashMap.put("name", nameInput.getText().toString().trim());
        hashMap.put("birth", birthText.getText().toString().trim());
        hashMap.put("height", heightInput.getText().toString().trim());
        hashMap.put("weight", weightInput.getText().toString().trim());

        hashMap.put("code", codeInput.getText().toString());
        hashMap.put("phone", phone);
        hashMap.put("encryptMode", "RSA");
        hashMap.put("sys", "dhealth");
        hashMap.put("source", "0");
        hashMap.put("gender", gender + "");

        // The key request runs first, and its data is cast to String and used as the RSA key. The
        // encrypted password is added under "pc", and only then is the whole map turned into JSON,
        // so the body always includes it. The register-and-bind call is returned from flatMap, so
        // its response reaches the observer.
        LoginHelper.getAuthService()
                .getRsaPublicKey()
                .flatMap((Function) ((Function<BasicResponse, io.reactivex.Observable>) stringBasicResponse -> {
                    String mRsaPwd = RsaUtils.encrypt(passwordInput.getText().toString(), (String) stringBasicResponse.getData());
                    hashMap.put("pc", mRsaPwd);
                    String result = new Gson().toJson(hashMap);
                    RequestBody body = RequestBody.create(MediaType.parse("application/json"), result);
                    return HealthDataManager.getService().fastBindFamily(body);
                }))
                .compose(RxLifecycleUtils.bindLifecycle(this))
                .subscribe(new DefaultObserver<BasicResponse>() {
                    @Override
                    public void onSuccess(final BasicResponse response) {
                        // The phone was captured before the requests, so a later edit of the field
                        // does not change what is recorded.
                        logRegistration(phone);
                    }
                });
    }

    /**
     * Builds a JSON body with the Android ID, the account phone, flag "0", source "0" and the
     * local time formatted as year-month-day hours:minutes:seconds.
     */
    public void logRegistration(String phone) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("deviceNo", AppUtils.getAndroidId((Context) _mActivity));
        hashMap.put("isRegistered", "0");
        hashMap.put("registerAccount", phone);
        hashMap.put("source", "0");
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String todayTime = df.format((new Date()));
        hashMap.put("registerTime", todayTime);
        String result = new Gson().toJson(hashMap);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), result);
    }



}
