/*
 * Collects a new user's name, gender, birth date, height and weight on a native form, checks them,
 * and posts them as a JSON body to the add-user-info endpoint. initView binds the views, the radio
 * group keeps the gender field in step with the checked button, and the commit button runs
 * commitData. When the save succeeds, a second request reads the stored user details back and
 * copies them into the saved User, and the survey status then picks the next screen. Back presses
 * only show a prompt, so the form must be submitted to leave, unless a logout event sends the user
 * to login.
 */
package com.galmelix.dhealth.mvp.view.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.vellanor.common.utils.DateUtils2;
import com.vellanor.common.utils.RxLifecycleUtils;
import com.vellanor.common.utils.SpUtils;
import com.vellanor.common.utils.ToastUtils;
import com.vellanor.common.utils.UserManager;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.UserInfoData;
import com.galmelix.dhealth.mvp.view.activity.webview.HealthAssessmentWebFirstActivity;
import com.galmelix.dhealth.mvp.view.fragment.login.api.LoginHelper;
import com.galmelix.dhealth.network.api.ApiServiceProvider;
import com.galmelix.dhealth.network.api.DhealthApiService;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.vellanor.common.utils.KeyboardUtils;
import com.galmelix.dhealth.utils.systemstatus.StatusBarUtils;
import com.galmelix.dhealth.v3.activity.MainHomeV3Activity;
import com.google.gson.Gson;
import com.vellanor.common.base.BaseMvpActivity;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.Event;
import com.vellanor.common.bean.User;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.net.common.IdeaApi;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DataEntryActivity extends BaseMvpActivity implements View.OnClickListener {

    private EditText edt_name;
    private RadioGroup rg_gender;
    private RadioButton rb_male;
    private RadioButton rb_female;
    private EditText edt_height;
    private EditText edt_weight;
    private TextView tv_birth_click;
    private TextView tv_commit;
    /**
     * Gender code sent to the server: 0 while male is checked, which is the starting value, and 1
     * once female is checked; only the radio group listener changes it.
     */
    private int gender = 0;

    @Override
    protected int getLayoutId() {

        /**
         * 设置状态栏透明
         */
        StatusBarUtils.setTransparent(this);
        //修改字体颜色
        if (!StatusBarUtils.isDarkFontSupported(this, true)) {
            // Reached only when dark status-bar text cannot be set, so the transparent bar gets a
            // fixed tint instead.
            StatusBarUtils.setStatusBarColor(this, 0x55FFFFFF);
        }
        return R.layout.activity_data_entry;
    }

    @Override
    protected void initView() {
        initListiner();
    }

    private void initListiner() {
        // Binds every form view; this must run before any click or submit, because commitData and
        // the date picker read these fields directly.
        edt_name = (EditText) findViewById(R.id.edt_name);
        rg_gender = (RadioGroup) findViewById(R.id.rg_gender);
        rb_male = (RadioButton) findViewById(R.id.rb_male);
        rb_female = (RadioButton) findViewById(R.id.rb_female);
        edt_height = (EditText) findViewById(R.id.edt_height);
        edt_weight = (EditText) findViewById(R.id.edt_weight);
        tv_birth_click = (TextView) findViewById(R.id.tv_birth_click);
        tv_birth_click.setOnClickListener(this);
        tv_commit = (TextView) findViewById(R.id.tv_commit);
        tv_commit.setOnClickListener(this);

        rg_gender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {//为RadigGroup设置监听事件
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Swapping the button drawables by hand keeps both radio icons matching the
                // checked state; any other checked id leaves gender and the icons unchanged.
                switch (checkedId) {
                    case R.id.rb_male:
                        gender = 0;
                        rb_male.setButtonDrawable(R.drawable.selected_gender);
                        rb_female.setButtonDrawable(R.drawable.unselected_gender);
                        break;
                    case R.id.rb_female:
                        gender = 1;
                        rb_female.setButtonDrawable(R.drawable.selected_gender);
                        rb_male.setButtonDrawable(R.drawable.unselected_gender);
                        break;
                }
            }
        });
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.tv_birth_click:
                // The keyboard is hidden first so it does not cover the picker dialog.
                KeyboardUtils.hideSoftKeyboard(this);
                //时间选择器
                TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {//选中事件回调

                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
                        String todayTime = df.format(new Date());// new Date()为获取当前系统时间
                        String selectedTime = df.format(date);
                        // Only the four-digit year of each formatted date is compared, so any date
                        // in the current year or later is refused, while a date late in the
                        // previous year is accepted even if it is less than twelve months ago. For
                        // example, with current year Y, a birth date in Y shows the age toast and
                        // one in Y - 1 is written to the field.
                        int tTime = Integer.valueOf(todayTime.substring(0, 4));
                        int sTime = Integer.valueOf(selectedTime.substring(0, 4));
                        if (sTime > tTime || sTime == tTime) {
                            ToastUtils.show("您的年龄需要在1岁以上,120岁以下，我们才能更好的为您服务");
                        } else {
                            // commitData later checks this view's text and sends it as birth; it
                            // stays empty until a date passes the year check.
                            tv_birth_click.setText(DateUtils2.format(date));
                        }


                    }
                }).build();
                pvTime.show();
                break;

            case R.id.tv_commit:
                commitData();
                break;
        }
    }

    private void commitData() {
        DhealthApiService mIdeaApiService = IdeaApi.getApiService(DhealthApiService.class, "https://portal.health.example/");

        // Checks run in a fixed order (name, birth date, weight, height) and stop at the first
        // failure, showing one toast and sending nothing.
        if (TextUtils.isEmpty(edt_name.getText().toString().trim())) {
            ToastUtils.show("请输入姓名");
            return;
        }
        if (TextUtils.isEmpty(tv_birth_click.getText().toString().trim())) {
            ToastUtils.show("请输入出生年月");
            return;
        }
        if (TextUtils.isEmpty(edt_weight.getText().toString().trim())) {
            ToastUtils.show("请输入体重");
            return;
        } else {
            String height = edt_weight.getText().toString().trim();
            int he = Integer.valueOf(height);
            // Weight must be a whole number from 1 to 149; for example 0 and 150 are refused and
            // 65 passes.
            if (he <= 0 || he >= 150) {
                ToastUtils.show("请输入合理体重");
                return;
            }
        }
        if (TextUtils.isEmpty(edt_height.getText().toString().trim())) {
            ToastUtils.show("请输入身高");
            return;
        } else {
            String height = edt_height.getText().toString().trim();
            int he = Integer.valueOf(height);
            // 0x63 is 99, so height must be a whole number from 100 to 239; for example 99 is
            // refused and 170 passes.
            if (he <= 0x63 || he >= 240) {
                ToastUtils.show("请输入合理身高");
                return;
            }
        }
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("name", edt_name.getText().toString().trim());
        // Gender and source go out as strings, and source is always "0" here; phone is the value
        // stored under "userPhone", or an empty string if none is stored.
        hashMap.put("gender", "" + gender);
        hashMap.put("source", "" + 0);
        hashMap.put("birth", tv_birth_click.getText().toString().trim());
        hashMap.put("height", edt_height.getText().toString().trim());
        hashMap.put("weight", edt_weight.getText().toString().trim());
        hashMap.put("phone", SpUtils.get("userPhone", ""));

        Gson gson = new Gson();
        String result = gson.toJson(hashMap);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), result);

        // bindLifecycle ties this request to the activity's lifecycle; the follow-up detail
        // request below uses applySchedulers instead.
        mIdeaApiService.addUserInfo(body)
                .compose(RxLifecycleUtils.<BasicResponse>bindLifecycle(this))
                .subscribe(new DefaultObserver<BasicResponse>() {
            @Override
            public void onSuccess(BasicResponse response) {
                // The user detail is fetched only after the add succeeds, so the local User is
                // refreshed from the server's stored values rather than from the form text.
                HealthDataManager.getService().getUserInfoDetail()
                        .compose(RxLifecycleUtils.<BasicResponse<UserInfoData>>applySchedulers())
                        .subscribe(new DefaultObserver<BasicResponse<UserInfoData>>() {
                            @Override
                            public void onSuccess(BasicResponse<UserInfoData> response) {

                                //记录用户信息
                                UserInfoData userInfoData = response.getData();
                                User user = UserManager.getUser();
                                user.setBirth(userInfoData.getBirth());
                                user.setHeight(userInfoData.getHeight());
                                user.setWeight(userInfoData.getWeight());
                                user.setGender(userInfoData.getGender());
                                user.setAvatar(userInfoData.getAvatar());
                                user.setName(userInfoData.getName());
                                UserManager.saveUser(user);
                                // A survey status of "0" goes straight to the home screen; any
                                // other value, including null, opens the health assessment page.
                                // finish() then takes the form off the back stack.
                                if ("0".equals(userInfoData.getSurveyStatus())){
                                    startActivity(new Intent(DataEntryActivity.this, MainHomeV3Activity.class));
                                }else {
                                    startActivity(new Intent(DataEntryActivity.this, HealthAssessmentWebFirstActivity.class));
                                }
                                finish();
                            }
                        });
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    @Override
    protected boolean regEvent() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginOut(Event event) {
        // Acts only on an exact match of this action string; every other event is ignored.
        if (event.getAction().equals("loginOut_9999")) {
            if (!UserManager.isLogin()) {//已经是登出状态无需处理
                return;
            }
            // Cancels the calls in flight on both HTTP clients before the session is cleared.
            ApiServiceProvider.getOkHttpClient().dispatcher().cancelAll();
            LoginHelper.getOkHttpClient().dispatcher().cancelAll();//关掉请求
            ToastUtils.show(" 账号失效，请重新登录");
            UserManager.logout();
            ARouter.getInstance().build("/user/LoginActivity").navigation();//界面跳转登出
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Returning false without calling super swallows the back key, so the only effect is
            // the toast; other keys get the default handling.
            case KeyEvent.KEYCODE_BACK:
                ToastUtils.show("请输入用户信息，以便于更好的使用本APP");
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
