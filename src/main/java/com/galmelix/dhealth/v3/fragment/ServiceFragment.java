/*
 * Service tab page hosted in MainHomeV4Fragment with three cards: symptom check, chronic-disease
 * management and appointment booking. On creation it passes its root view and position to the
 * parent so the pager can size itself to this page. Every card click first requires
 * IdCardUtils.isValid(), then logs an analytics event and opens a page. The disease card first
 * asks the server for the user's order and picks one of three web pages from the reply.
 */
package com.galmelix.dhealth.v3.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.cardview.widget.CardView;

import com.vellanor.common.utils.RxLifecycleUtils;
import com.vellanor.common.utils.SpUtils;
import com.vellanor.common.utils.ToastUtils;
import com.vellanor.common.utils.UserManager;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.mvp.view.activity.GdoctorWebActivity;
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.UserHighPressureRecordBean;
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.util.IdCardUtils;
import com.galmelix.dhealth.v3.activity.unity.WhereHurtActivity;
import com.galmelix.dhealth.v4.activity.DiseaseManageActivity;
import com.galmelix.dhealth.v4.fragm.MainHomeV4Fragment;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.umeng.analytics.MobclickAgent;

public class ServiceFragment extends BaseMvpFragment implements View.OnClickListener {

    /**
     * The position goes into the arguments under the key initView reads, and is then handed on to
     * the parent pager.
     */
    public static ServiceFragment newInstance(int postition) {

        Bundle args = new Bundle();
        args.putInt("postition", postition);
        ServiceFragment pushMessageFragment = new ServiceFragment();
        pushMessageFragment.setArguments(args);
        return pushMessageFragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.healthv3_fragment_service;
    }

    @Override
    protected void initView() {
        // Falls back to -1 if the fragment was built without newInstance.
        int postition = getArguments().getInt("postition", -1);

        // This fragment must be a child of MainHomeV4Fragment, or the cast fails.
        MainHomeV4Fragment health_v3Fragment = (MainHomeV4Fragment) getParentFragment();
        health_v3Fragment.setWrapContentHeightViewPager(getView(), postition);

        CardView cd_slow_disease = findViewById(R.id.cd_slow_disease);
        CardView cd_pre_call = findViewById(R.id.cd_pre_call);
        CardView cd_ai = findViewById(R.id.cd_ai);
        // All three cards share this fragment as their listener; onClick tells them apart by view
        // id.
        cd_ai.setOnClickListener(this);
        cd_slow_disease.setOnClickListener(this);
        cd_pre_call.setOnClickListener(this);


    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {

        // Any card click stops here unless the ID check passes, and nothing else happens in that
        // case.
        if (IdCardUtils.isValid()) {
        } else {
            return;
        }
        switch (view.getId()) {
            case R.id.cd_ai:
                MobclickAgent.onEvent(getContext(), "02_SY_ZZ");
                // Preference flag that is false when unset; while it is true the symptom page
                // stays closed and a toast asks the user to wait for another scene to finish
                // loading.
                boolean isSence = (boolean) SpUtils.get("isInchangeSence", false);
                if (isSence) {
                    ToastUtils.show("请等待其他场景加载完成");
                } else {
                    startActivity(new Intent(getActivity(), WhereHurtActivity.class));// 不舒服痛哪里
                }

                break;

            case R.id.cd_slow_disease:
                MobclickAgent.onEvent(getContext(), "02_SY_MB");

                // Navigation waits for the server reply; the page is chosen in
                // getUserHighPressureRecordNew.
                getUserHighPressureRecordNew();

                break;
            case R.id.cd_pre_call:
                //预约挂号
                MobclickAgent.onEvent(getContext(), "02_SY_GH");
                Intent it = new Intent(_mActivity, GdoctorWebActivity.class);
                // This card sends two analytics events, one with the fragment's context and one
                // with the activity.
                MobclickAgent.onEvent(_mActivity, "app_JKFX_XT_guahao");
                String url1 = "https://m.haodf.com/menzhen/";
                // The booking page URL goes under the web activity's own extra key, with the
                // toolbar color and title as plain extras.
                it.putExtra(GdoctorWebActivity.GCDOCTOR, url1);
                it.putExtra("toolbarcolor", "#0164C8");
                it.putExtra("title", "预约挂号");
                startActivity(it);


                break;
            default:
                break;
        }
    }

    private void getUserHighPressureRecordNew() {
        // The request is bound to this fragment's lifecycle through RxLifecycleUtils before
        // subscribing, and only the success callback is overridden here.
        HealthDataManager.getInstance().getUserOrder().compose(RxLifecycleUtils.bindToLifecycle(ServiceFragment.this)).subscribe(new DefaultObserver<BasicResponse<UserHighPressureRecordBean>>() {
            @Override // com.vellanor.common.net.common.DefaultObserver
            public void onSuccess(BasicResponse<UserHighPressureRecordBean> basicResponse) {
                // A null response opens nothing.
                if (basicResponse != null) {
                    UserHighPressureRecordBean data = basicResponse.getData();
                    // No record at all, or isFinish equal to "1", opens the buy-service URL with
                    // the user token as ut.
                    if (data == null || "1".equals(data.isFinish())) {
                        Intent intent = new Intent(getActivity(), DiseaseManageActivity.class);
                        intent.putExtra("url", "https://portal.example/html/dhealth-appx-front/buyService?isNative=true&update=true&ut=" + UserManager.getUser().getUt());
                        startActivity(intent);
                    } else if ("0".equals(data.isFinish())) {
                        if ("0".equals(data.isInputMsg())) {
                            Intent intent = new Intent(getActivity(), DiseaseManageActivity.class);
                            intent.putExtra("url", "https://portal.example/html/dhealth-appx-front/supplementaryInfo?isNative=true&ut=" + UserManager.getUser().getUt());
                            startActivity(intent);
                        } else if ("1".equals(data.isInputMsg())) {
                            Intent intent = new Intent(getActivity(), DiseaseManageActivity.class);
                            intent.putExtra("url", "https://portal.example/html/dhealth-appx-front/planManage?isNative=true&ut=" + UserManager.getUser().getUt());
                            startActivity(intent);
                        }
                    }
                }
            }

        });
    }
}
