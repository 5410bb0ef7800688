/*
 * Binds an account that already exists, found by its phone number, as a family member. The user
 * enters a phone number, requests an SMS code, picks a relation in a dialog, then submits. The
 * code button and the submit button each validate input first and then call checkPhoneRegistered,
 * whose flag picks the next step: requestSmsCode for the code button, bindFamilyMember for submit.
 * Either step runs only when the server reports the phone as registered. The dialog writes
 * relationType, bindFamilyMember sends it, and on success the fragment posts a bus event and
 * finishes its activity.
 */
package com.galmelix.dhealth.mvp.view.fragment.my;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.vellanor.common.utils.EventBusUtils;
import com.vellanor.common.utils.RxLifecycleUtils;
import com.vellanor.common.utils.ToastUtils;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.mvp.view.fragment.login.api.LoginHelper;
import com.galmelix.dhealth.utils.LogUtils;
import com.galmelix.dhealth.utils.PhoneUtils;
import com.google.gson.Gson;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.Event;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.net.exception.ServerResponseException;
import com.vellanor.common.widget.dialog.DialogBuilder;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Has no presenter: each network call goes straight through a service helper and is tied to this
 * fragment's lifecycle.
 */
public class FamilyBindFragment extends BaseMvpFragment implements View.OnClickListener {

    /**
     * Takes no arguments and sets no bundle, so every instance starts with an empty form.
     */
    public static FamilyBindFragment newInstance() {
        FamilyBindFragment fastBindFamilyFragment = new FamilyBindFragment();
        return fastBindFamilyFragment;
    }

    private TextView smsButton;
    private EditText phoneInput;
    private EditText codeInput;
    private TextView relationText;
    /**
     * Dialog labels, filled in initView; the index the dialog returns is turned into relationType
     * in onClick.
     */
    private List<String> relationOptions = new ArrayList<>();
    /**
     * Relation code sent to the server; it stays -1 until a dialog item is tapped.
     */
    private int relationType = -1;

    @Override
    protected BasePresenter createPresenter() {
        // A null presenter is returned because this screen does its own requests.
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_alreadybind;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

        // Order matters: the index switch in onClick assumes parents, spouse, children, elder,
        // other in this order.
        relationOptions.add("父母");
        relationOptions.add("配偶");
        relationOptions.add("子女");
        relationOptions.add("长辈");
        relationOptions.add("其他");

        phoneInput = (EditText) findViewById(R.id.code_login_phone);
        smsButton = (TextView) findViewById(R.id.code_login_sms_get);
        codeInput = (EditText) findViewById(R.id.code_login_sms);
        relationText = (TextView) findViewById(R.id.tv_relatioship_click);
        TextView tv_registerBind = (TextView) findViewById(R.id.tv_registerBind);

        relationText.setOnClickListener(this);
        smsButton.setOnClickListener(this);
        tv_registerBind.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.code_login_sms_get:
                validatePhone();
                break;
            case R.id.tv_registerBind:
                validateForm();
                break;
            case R.id.tv_relatioship_click:
                // The item callback gets the tapped index. Indexes 0 to 3 become codes 1 to 4, and
                // index 4 ("other") becomes 0. For example, tapping spouse (index 1) sets
                // relationType to 2 and shows that label.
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
                            // The shown label is what validateForm later checks to decide whether
                            // a relation was picked.
                            relationText.setText(relationOptions.get(position));
                        })
                        .setCancelText("取消")
                        .show();
                break;

        }
    }

    /**
     * Checks run in order: empty, then format. The first failure shows a toast and stops before
     * any request.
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
        // True selects the SMS path in checkPhoneRegistered.
        checkPhoneRegistered(true);
    }

    /**
     * Asks the server whether the phone is registered, then branches on isSendCode. Here a
     * registered phone is required, because only an existing account can be bound.
     */
    private void checkPhoneRegistered(final boolean isSendCode) {
        String phoneStr = phoneInput.getText().toString();
        LoginHelper.getAuthService()
                .checkPhoneExists(phoneStr)
                .compose(RxLifecycleUtils.bindLifecycle(this))
                .subscribe(new DefaultObserver<BasicResponse>() {
                    @Override
                    public void onSuccess(final BasicResponse response) {
                        // The response data is read as text, and "1" means the phone is
                        // registered.
                        String existsData = response.getData().toString();
                        if (existsData != null) {
                            LogUtils.logDebug("校验手机号是否存在：" + existsData);
                            if (existsData.equals("1")) {
                                // The same check serves both buttons, so the flag given by the
                                // caller decides between sending a code and binding.
                                if (isSendCode) {
                                    requestSmsCode();
                                } else {
                                    bindFamilyMember();
                                }
                            } else {
                                // Any value other than "1" stops the flow with a prompt to
                                // register first.
                                ToastUtils.show("用户不存在，请先进行注册");
                            }
                        }
                    }
                });
    }

    /**
     * 发送短信验证码
     */
    private void requestSmsCode() {
        // Disabled before the request so repeated taps cannot send another code while one is
        // pending or counting down.
        smsButton.setEnabled(false);
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("sys", "dhealth");
        hashMap.put("language", "zh");
        hashMap.put("phone", phoneInput.getText().toString());
        // Purpose "D" marks a code for binding; the register screen sends "R" for the same
        // request.
        hashMap.put("purpose", "D");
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

    private void bindFamilyMember() {
        final String phone = phoneInput.getText().toString();
        HashMap<String, Object> hashMap = new HashMap<>();
        // relationType is sent as text, for example code 2 becomes "2".
        hashMap.put("relationType", relationType + "");
        hashMap.put("verifyCode", codeInput.getText().toString());
        hashMap.put("phone", phone);
        hashMap.put("language", "zh");
        hashMap.put("purpose", "D");
        hashMap.put("sys", "dhealth");
        String result = new Gson().toJson(hashMap);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), result);

        // Reached only after validateForm passed and checkPhoneRegistered confirmed the account
        // exists.
        HealthDataManager.getService()
                .bindFamily(body)
                .compose(RxLifecycleUtils.bindLifecycleConverter(this))
                .subscribe(new DefaultObserver<BasicResponse>() {
                    @Override
                    public void onSuccess(final BasicResponse response) {
                        ToastUtils.show("绑定成功");
                        // The event is posted before the activity finishes so other screens can
                        // refresh their family list.
                        EventBusUtils.post(new Event("event_familybind_sucess"));
                        _mActivity.finish();
                    }
                });
    }

    /**
     * Checks run in order and the first failure shows a toast and returns. The code must be
     * exactly 6 characters long, and the relation is judged only by whether its label text is
     * blank.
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
        if (codeInput.getText().length() != 6) {
            ToastUtils.show("请输入正确的验证码");
            return;
        }
        if (TextUtils.isEmpty(relationText.getText().toString().trim())) {
            ToastUtils.show("请选择关系");
            return;
        }
        // False sends the flow on to bindFamilyMember once the phone is confirmed as registered.
        checkPhoneRegistered(false);
    }
}
