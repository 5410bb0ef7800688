/*
 * Changes the user's password from an old, a new and a confirmation field. Submit runs checks in a
 * fixed order and shows a toast for the first one that fails. It then fetches an RSA public key
 * and encrypts the old and new passwords with it. Those values are sent in a modify request, and
 * on success a toast is shown and the screen closes.
 */
package com.galmelix.dhealth.mvp.view.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.vellanor.common.utils.RsaUtils;
import com.vellanor.common.utils.RxLifecycleUtils;
import com.vellanor.common.utils.ToastUtils;
import com.vellanor.common.utils.UserManager;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.mvp.view.fragment.login.api.LoginHelper;
import com.galmelix.dhealth.mvp.view.fragment.my.password.PasswordHelper;
import com.galmelix.dhealth.utils.AppUtils;
import com.google.gson.Gson;
import com.vellanor.common.base.BaseMvpActivity;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.widget.ObserverButton;

import io.reactivex.functions.Function;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class OldPwdUpdateActivity extends BaseMvpActivity {

    private Toolbar mToolbar;


    private EditText mUpdatePwdOld;

    private EditText mUpdatePwdNew;
    private EditText mUpdatePwdAffirm;

    private ObserverButton mBtnSubmit;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_old_pwd_update;
    }

    @Override
    protected void initView() {
        AppUtils.setStatusBarLightMode(this);
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mUpdatePwdOld = findViewById(R.id.update_pwd_old);
        mUpdatePwdNew = findViewById(R.id.update_pwd_new);
        mUpdatePwdAffirm = findViewById(R.id.update_pwd_affirm);
        mBtnSubmit = findViewById(R.id.btnSubmit);

        initData();
    }

    protected void initData() {
        // The submit button is given the three password fields to watch.
        mBtnSubmit.observe(mUpdatePwdOld, mUpdatePwdNew, mUpdatePwdAffirm);
        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkData();
            }
        });

    }

    /**
     * All three fields must match the same pattern: 8 to 16 letters or digits, neither all digits
     * nor all letters. So "abc12345" passes, while "12345678", "abcdefgh" and a 17-character mix
     * fail.
     */
    private void checkData() {
        if (mUpdatePwdOld.getText() == null
                || TextUtils.isEmpty(mUpdatePwdOld.getText())) {
            ToastUtils.show("请输入旧密码");
        } else if (!mUpdatePwdOld.getText().toString().matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$")) {
            ToastUtils.show("密码格式不正确");
        } else if (TextUtils.isEmpty(mUpdatePwdNew.getText())) {
            ToastUtils.show("请输入新密码");
        } else if (!mUpdatePwdNew.getText().toString().matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$")) {
            ToastUtils.show("密码格式不正确");
        } else if (TextUtils.isEmpty(mUpdatePwdAffirm.getText())) {
            ToastUtils.show("请输入确认密码");
        } else if (!mUpdatePwdAffirm.getText().toString().matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$")) {
            ToastUtils.show("确认密码格式不正确");
        } else if (!mUpdatePwdAffirm.getText().toString().equals(mUpdatePwdNew.getText().toString())) {
            ToastUtils.show("两次密码不一致");
        } else {
            pwdUpdate();
        }
    }

    private void pwdUpdate() {
        // Filled inside flatMap, after the public key arrives, because the encrypted values need
        // that key.
        HashMap<String, Object> hashMap = new HashMap<>();


        // Two chained requests: the key response's data is used as the public key string, and the
        // modify request's response reaches the observer below.
        LoginHelper.getAuthService().getRsaPublicKey()
                .flatMap((Function) ((Function<BasicResponse, io.reactivex.Observable>) stringBasicResponse ->
                {
                    String mRsaOldPwd = RsaUtils.encrypt(mUpdatePwdOld.getText().toString(), (String) stringBasicResponse.getData());
                    String mRsaNewPwd = RsaUtils.encrypt(mUpdatePwdNew.getText().toString(), (String) stringBasicResponse.getData());
                    // The user id is sent as a string, built by concatenation.
                    hashMap.put("userId", "" + UserManager.getUserInfo().getUserId());
                    hashMap.put("oldPc", mRsaOldPwd);
                    hashMap.put("newPc", mRsaNewPwd);
                    // Tells the server the oldPc and newPc values are RSA-encrypted.
                    hashMap.put("encryptMode", "RSA");

                    String result = new Gson().toJson(hashMap);
                    RequestBody body = RequestBody.create(MediaType.parse("application/json"), result);

                    return PasswordHelper.getApiService().modifyPassword(body);
                }))
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(new DefaultObserver<BasicResponse>() {


                    @Override
                    public void onSuccess(BasicResponse response) {
                        ToastUtils.show("修改成功");
                        finish();
                    }

                });
    }
}
