/*
 * Opens one of two web pages in GdoctorWebActivity, each with its own URL, toolbar colour and
 * title, when a row is tapped. It does so only when the stored "user_status" equals
 * "USER_STATUS_LOGIN"; otherwise the tap opens LoginActivity. newInstance puts mscode into the
 * arguments, and initData does nothing.
 */
package com.galmelix.dhealth.foodplan;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.mvp.view.activity.GdoctorWebActivity;
import com.galmelix.dhealth.mvp.view.fragment.login.LoginActivity;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.umeng.analytics.MobclickAgent;

import com.vellanor.common.utils.SpUtils;
import com.vellanor.common.utils.UserManager;

public class MedicalServiceFragment extends BaseMvpFragment implements View.OnClickListener {

    private RelativeLayout onlineDoctorLayout, predoctorLayout;


    public static MedicalServiceFragment newInstance(int mscode) {
        Bundle bundle = new Bundle();
        bundle.putInt("mscode", mscode);
        MedicalServiceFragment medicalServiceFragment = new MedicalServiceFragment();
        medicalServiceFragment.setArguments(bundle);
        return medicalServiceFragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_medical_service;
    }

    @Override
    protected void initView() {
        getArguments().getInt("mscode");
        onlineDoctorLayout = findViewById(R.id.rl_online_doctoing);
        predoctorLayout = findViewById(R.id.rl_predoctoing);
        onlineDoctorLayout.setOnClickListener(this);
        predoctorLayout.setOnClickListener(this);


    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        // When no status is stored the default "1" is used, which never equals the login value, so
        // the tap goes to login.
        if (((String) SpUtils.get("user_status", "1")).equals("USER_STATUS_LOGIN")) {
            Intent it = new Intent(_mActivity, GdoctorWebActivity.class);
            // Each case fills the same three extras on the one intent that is started after the
            // switch.
            switch (v.getId()) {
                case R.id.rl_online_doctoing:
                    MobclickAgent.onEvent(_mActivity, "app_JKFX_XT_wenzhen");
                    // The nickname is passed through Uri.encode, so a space in the name becomes
                    // %20 and the query stays valid.
                    String url="https://health-service.example/v1/mhealth-api/mhealth/dxy/login?memberId=YOUR_MEMBER_ID&nickName="+Uri.encode(UserManager.getUserInfo().getName());
                    it.putExtra(GdoctorWebActivity.GCDOCTOR, url);
                    it.putExtra("toolbarcolor", "#01C791");
                    it.putExtra("title", "在线问诊");
                    break;
                case R.id.rl_predoctoing:
                    MobclickAgent.onEvent(_mActivity, "app_JKFX_XT_guahao");

                    // A fixed page with no user data in the URL, unlike the consultation case.
                    String url2="https://m.haodf.com/menzhen/";
                    it.putExtra(GdoctorWebActivity.GCDOCTOR, url2);
                    it.putExtra("toolbarcolor", "#0164C8");
                    it.putExtra("title", "预约挂号");

                    break;
            }

            startActivity(it);
        } else {
            startActivity(new Intent(_mActivity, LoginActivity.class));
        }
    }
}
