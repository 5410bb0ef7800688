package com.galmelix.dhealth.mvp.view.fragment.my;

import android.content.Intent;
import android.view.View;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.mvp.view.activity.SettingsNewActivity;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.umeng.analytics.MobclickAgent;

public class SlidingMenuFragment extends BaseMvpFragment implements View.OnClickListener {
    public static SlidingMenuFragment newInstance() {
        SlidingMenuFragment slidingFragment = new SlidingMenuFragment();
        return slidingFragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sliding;
    }

    @Override
    protected void initView() {
        findViewById(R.id.rl_connact_us).setOnClickListener(this);
        findViewById(R.id.rl_company_intru).setOnClickListener(this);
        findViewById(R.id.rl_feedback).setOnClickListener(this);
        findViewById(R.id.rl_sys_settings).setOnClickListener(this);
        findViewById(R.id.rl_unclick).setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_connact_us://联系我们
                MobclickAgent.onEvent(_mActivity, "app_WD_lianxiwomen");
                startActivity(new Intent(getActivity(), ContactUsActivity.class));
                pop();
                break;
            case R.id.rl_company_intru://公司介绍
                MobclickAgent.onEvent(_mActivity, "app_WD_gongsijieshao");
                startActivity(new Intent(getActivity(), CompanyIntroActivity.class));
                pop();
                break;
            case R.id.rl_feedback://使用反馈
                MobclickAgent.onEvent(_mActivity, "app_WD_shiyongfankui");
                pop();
                start(FeedbackFragment.newInstance());
                break;
            case R.id.rl_sys_settings://系统设置
                MobclickAgent.onEvent(_mActivity, "app_WD_shezhi");
                Intent in = new Intent(getActivity(), SettingsNewActivity.class);
                startActivity(in);
                pop();
                break;
            case R.id.rl_unclick://跳到个人中心页
                pop();
                break;
        }
    }

}
