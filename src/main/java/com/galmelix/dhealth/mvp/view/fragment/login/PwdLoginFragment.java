/*
 * Phone-and-password login page, loaded as a child of WechatLoginFragment. Taps pass a fast-repeat
 * check first. They then either open the forgot-password or register screen through the parent
 * fragment, or validate the form. Validation checks that the phone is filled in, then the phone
 * format, then the password pattern. It then asks the server whether the phone is registered. Only
 * when the answer is "1" does loginWithPassword build the request map and run PwdLoginTask on a
 * new thread. That task reads passwordInput itself and reports back through PwdLoginObserver.
 */
package com.galmelix.dhealth.mvp.view.fragment.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.vellanor.common.utils.RxLifecycleUtils;
import com.vellanor.common.utils.ToastUtils;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.utils.ClickUtils;
import com.galmelix.dhealth.utils.PhoneUtils;
import com.galmelix.dhealth.mvp.view.fragment.login.api.LoginHelper;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;

import java.util.HashMap;

import me.yokeyword.fragmentation.SupportFragment;

public class PwdLoginFragment extends BaseMvpFragment implements View.OnClickListener {
    public static PwdLoginFragment newInstance() {
        Bundle args = new Bundle();
        PwdLoginFragment fragment = new PwdLoginFragment();
        fragment.setArguments(args);
        return fragment;
    }
    private EditText phoneInput;
    /**
     * Package-private so PwdLoginTask can read the raw password at send time; the password never
     * goes into the request map in plain form.
     */
    EditText passwordInput;
    private TextView forgetPwdText;
    private TextView loginBtn;
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pwd_login_1;
    }

    @Override
    protected void initView() {
        LoginActivity loginActivity = (LoginActivity) _mActivity;
        loginActivity.setBackVisibility(View.VISIBLE);
        phoneInput=rootView.findViewById(R.id.account_login_phone);
        passwordInput=rootView.findViewById(R.id.code_login_pwd);
        forgetPwdText=rootView.findViewById(R.id.account_forget_pwd);
        loginBtn=rootView.findViewById(R.id.tv_login);
        bindClickListeners();
    }

    @Override
    protected void initData() {

    }

    // Lets the login task and its observer reach the host activity
    FragmentActivity getHostActivity() {
        return _mActivity;
    }

    private void bindClickListeners(){
        forgetPwdText.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        rootView.findViewById(R.id.account_register).setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // Returns early when ClickUtils.isFastDoubleClick flags this view id, so a quick double
        // tap on login does not send two requests.
        if (ClickUtils.isFastDoubleClick(v.getId())){
            return;
        }
        switch (v.getId()) {
            case R.id.account_forget_pwd:
                Bundle mBundle = new Bundle();
                mBundle.putInt("flag", 1);
                ((SupportFragment) getParentFragment()).start(ForgetPasswordFragment.newInstance(mBundle));
                break;
            case R.id.account_register:
                ((SupportFragment) getParentFragment()).start(RegisterFragment.newInstance());
                break;
            case R.id.tv_login:
                validateAndLogin();
                break;
            default:
                break;
        }
    }
    private void validateAndLogin(){
        // Each check shows its own toast and stops at the first failure, so the server is
        // contacted only for well-formed input.
        if (TextUtils.isEmpty(phoneInput.getText())) {
           ToastUtils.show("请输入手机号");
            return;
        }
        if (!PhoneUtils.isValidPhone(phoneInput.getText().toString())) {
            ToastUtils.show("请输入正确的手机号");
            return;
        }
        // 8-16 letters and digits, neither all digits nor all letters
        String regex = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$";
        if (!passwordInput.getText().toString().matches(regex)) {
            ToastUtils.show("密码格式不正确");
            return;
        }
        // The existence check is asynchronous; the login itself is started only from its success
        // callback.
        checkUserExists();
    }
    private void loginWithPassword(){
        HashMap<String, Object> hashMap = new HashMap<>();
        // The map holds only sys and phone here; PwdLoginTask adds the encrypted password and
        // encryptMode once the key arrives.
        hashMap.put("sys","dhealth");
        String mPhone = phoneInput.getText().toString();
        hashMap.put("phone", mPhone);
        // The task subscribes from this background thread; PwdLoginTask switches delivery to the
        // main thread before PwdLoginObserver runs.
        new Thread(new PwdLoginTask(this,hashMap,mPhone)).start();
    }
    private void checkUserExists(){
        final String phone = phoneInput.getText().toString();
        LoginHelper.getAuthService().checkPhoneExists(phone)
                .compose(RxLifecycleUtils.bindLifecycle(this))
                .subscribe(new DefaultObserver<BasicResponse>() {
                    @Override
                    public void onSuccess(BasicResponse response) {
                        String code_ = response.getData().toString();
                        // The server's data is compared as text, so any value other than "1" is
                        // treated as an unregistered phone.
                        if ("1".equals(code_)) {
                            loginWithPassword();
                        } else {
                            ToastUtils.show("用户不存在，请先进行注册");
                        }
                    }
                });
    }
}
