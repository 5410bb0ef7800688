/*
 * Hosts the login and registration fragments, starting with WechatLoginFragment in login_layout.
 * Child fragments call setBackVisibility to show or hide the toolbar back icon. The back icon and
 * the hardware back key both go through goBack. The skip text enters the app as a tourist: it
 * stores a tourist flag, may save a profile, and opens MainHomeV3Activity. Touches outside the
 * focused EditText hide the soft keyboard.
 */
package com.galmelix.dhealth.mvp.view.fragment.login;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.vellanor.common.utils.EventBusUtils;
import com.vellanor.common.utils.RxLifecycleUtils;
import com.vellanor.common.utils.SpUtils;
import com.vellanor.common.utils.UserManager;

import com.galmelix.dhealth.utils.systemstatus.StatusBarUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.UserInfoData;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.v3.activity.MainHomeV3Activity;
import com.vellanor.common.base.BaseApplication;
import com.vellanor.common.base.BaseFragment2;
import com.vellanor.common.base.BaseMvpActivity;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.Event;
import com.vellanor.common.bean.User;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.umeng.analytics.MobclickAgent;

/**
 * 登录、注册界面
 */

@Route(path = "/user/LoginActivity")
public class LoginActivity extends BaseMvpActivity {
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    public Toolbar toolbar;
    private ImageView backView;
    private TextView  skipView;

    @Override
    protected void initView() {
        EventBusUtils.post(new Event("event_extit_mainactivity"));
        StatusBarUtils.setColor(this, getResources().getColor(R.color.black));
        toolbar = findViewById(R.id.toolbar);
        setupToolbar();
        skipView = findViewById(R.id.tv_first_See);
        backView = findViewById(R.id.iv_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginAsTourist();
            }
        });
        loadRootFragment(R.id.login_layout, WechatLoginFragment.newInstance());

    }

    /**
     * Removes this activity from the app manager and then calls finishAllActivity. It then logs an
     * analytics event when the top fragment is named "FragmentRegister", pops back through the
     * fragment stack, and hides the back icon.
     */
    private void goBack() {
        {
            BaseApplication.getInstance().getAppManager().removeActivity(this);
            BaseApplication.getInstance().getAppManager().finishAllActivity();
        }

        // Needs the top fragment to be a BaseFragment2, because its mName decides whether the
        // analytics event is sent.
        BaseFragment2 fragment = (BaseFragment2)getTopFragment();
        // The constant comes first so a null mName counts as no match.
        if ("FragmentRegister".equals(fragment.mName)) {
            MobclickAgent.onEvent(this,"app_user_unregister");
        }

        onBackPressedSupport();
        // Hidden after every back step; a fragment that wants the icon calls setBackVisibility(1)
        // again in its own initView.
        setBackVisibility(0);
    }

    /**
     * 设置返回按钮是否可见，1 为可见，其他值为隐藏
     */
    public void setBackVisibility(int visible) {
        if (1 == visible) {
            backView.setVisibility(View.VISIBLE);
        } else {
            backView.setVisibility(View.GONE);
        }
    }

    /**
     * 游客登录
     */
    private void loginAsTourist() {
        // Stored before the request, so the tourist flag stays set even if the profile request
        // fails.
        SpUtils.put("user_status", "user_status_tourist");
        HealthDataManager.getService()
                .getUserInfoDetail().compose(RxLifecycleUtils.applySchedulers()).subscribe(new DefaultObserver<BasicResponse<UserInfoData>>() {

            @Override
            public void onSuccess(BasicResponse<UserInfoData> response) {
                UserInfoData userInfoData = response.getData();
                // The profile is saved only when height is non-null and not an empty string.
                if (userInfoData.getHeight() != null && !TextUtils.isEmpty(userInfoData.getHeight())) {
                    User user = new User();
                    user.setBirth(userInfoData.getBirth());
                    user.setHeight(userInfoData.getHeight());
                    user.setWeight(userInfoData.getWeight());
                    user.setGender(userInfoData.getGender());
                    user.setName(userInfoData.getName());
                    // A tourist user gets an empty ut.
                    user.setUt("");
                    UserManager.saveUser(user);
                }
                startActivity(new Intent(LoginActivity.this, MainHomeV3Activity.class));
                // Finishes the login screen so back from the home screen does not return here.
                finish();

            }

        });

    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        toolbar.setTitle("");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is fully handled by goBack and never reaches super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 点击编辑框外部，收起键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Acts only on ACTION_DOWN, and always passes the event on through super so the touched
        // view still gets it.
        if(ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isOutsideEditText(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    // 判断当前点击事件是否是EditText外部
    private boolean isOutsideEditText(View v ,MotionEvent ev) {
        // Checks the focused EditText's window bounds with strict comparisons. For a field at left
        // 40, top 300, width 200 and height 50, a touch at x 100, y 320 is inside; x 40 or y 350
        // lies on an edge and counts as outside.
        if( v != null && (v instanceof EditText)) {
            int[] position = {0,0};
            v.getLocationInWindow(position);
            int left = position[0];
            int top = position[1];
            int right = left + v.getWidth();
            int bottom = top + v.getHeight();
            return !(ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom);
        }
        return false;
    }

    // 隐藏键盘
    private void hideKeyboard(IBinder token) {
        // A null token is skipped, so no hide request is sent without a window.
        if (token != null) {
            ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
