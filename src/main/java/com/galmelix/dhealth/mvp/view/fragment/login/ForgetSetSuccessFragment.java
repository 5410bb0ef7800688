/*
 * Shows the success screen after a password reset and sends the user back to the login screen,
 * either after a countdown or when the confirm button is tapped. initData hides the toolbar
 * navigation icon and starts a one-second interval bound to the fragment lifecycle; each tick
 * updates the label. backToLogin pops back to WechatLoginFragment, shows the activity back button
 * again and posts an event that the login screen handles.
 */
package com.galmelix.dhealth.mvp.view.fragment.login;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.vellanor.common.utils.EventBusUtils;
import com.vellanor.common.utils.RxLifecycleUtils;

import com.galmelix.dhealth.R;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.Event;
import com.vellanor.common.net.common.DefaultObserver;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

public class ForgetSetSuccessFragment extends BaseMvpFragment {
    public static ForgetSetSuccessFragment newInstance() {
        Bundle args = new Bundle();
        ForgetSetSuccessFragment fragment = new ForgetSetSuccessFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private TextView timeText;
    private TextView confirmBtn;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_forget_set_pwd_success;
    }

    @Override
    protected void initView() {
        timeText=rootView.findViewById(R.id.forget_set_success_time);
        confirmBtn=rootView.findViewById(R.id.forget_set_success_btn);
        confirmBtn.setOnClickListener(v -> backToLogin());
    }

    @Override
    protected void initData() {
        ((LoginActivity) _mActivity).toolbar.setNavigationIcon(null);
        // Counts down from 6 to 1, one step per second, then returns to login
        Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .take(6L)
                .map(aLong -> 6 - aLong)
                .compose(RxLifecycleUtils.bindLifecycle(this))
                .subscribe(new DefaultObserver<Long>() {
                    @Override
                    public void onSuccess(Long response) {
                        timeText.setText(String.format("%d后自动跳转",response));
                    }

                    @Override
                    public void onFinish(Throwable e) {
                        super.onFinish(e);
                        // When the observer reports that the countdown stream has finished, this
                        // leaves the screen without any tap.
                        backToLogin();
                    }
                });
    }
    private void backToLogin(){
        // With includeTargetFragment false, WechatLoginFragment stays on the stack and every
        // fragment above it is removed.
        this.popTo(WechatLoginFragment.class,false);
        LoginActivity activity = (LoginActivity) getActivity();
        activity.setBackVisibility(View.VISIBLE);
        // WechatLoginFragment.getMessage handles this action by setting the back button visible.
        EventBusUtils.post(new Event("event_login_back_gone"));
    }

    @Override
    public boolean onBackPressedSupport() {
        // Returning true consumes the back key, so the only ways out are the countdown and the
        // confirm button.
        return true;
    }
}
