/*
 * Guide screen meant for the first entry. It shows a "?" score and a first panel, and "next" swaps
 * that panel for a second one. It also fetches the user's details to choose a man or woman body
 * image. Pressing "know" or the back key goes through back(), which saves a false
 * "isfrist_v3login" flag and then closes the screen.
 */
package com.galmelix.dhealth.v3.activity;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellanor.common.utils.RxUtils;
import com.vellanor.common.utils.SpUtils;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.UserInfoData;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.vellanor.common.base.BaseMvpActivity;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;

/**
 *
 *  初次进入需要使用的页面
 */
public class Indincator_V3HomeActicity extends BaseMvpActivity {

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_indicator_v3home;
    }

    private RelativeLayout rl_mannage1;
    private LinearLayout rl_mannage2;
    private ImageView iv_humanbeing;

    @Override
    protected void initView() {
        TextView tv_next = findViewById(R.id.tv_next);
        TextView tv_know = findViewById(R.id.tv_know);
        TextView tv_score = findViewById(R.id.tv_score);
        // No score is shown yet, so a pale-blue "?" stands in its place.
        tv_score.setText("?");
        tv_score.setTextColor(Color.parseColor("#D0EAFE"));
        rl_mannage1 = findViewById(R.id.rl_mannage1);
        rl_mannage2 = findViewById(R.id.rl_mannage2);
        iv_humanbeing = findViewById(R.id.iv_humanbeing);
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_mannage1.setVisibility(View.GONE);
                rl_mannage2.setVisibility(View.VISIBLE);
            }
        });
        tv_know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        // The lifecycle transformer ties the request to this screen. On success, gender "0"
        // chooses the man image; any other value, null included, chooses the woman image.
        HealthDataManager.getService().getUserInfoDetail().compose(RxUtils.lifecycleTransformer())
                .subscribe(new DefaultObserver<BasicResponse<UserInfoData>>() {
                    @Override
                    public void onSuccess(BasicResponse<UserInfoData> response) {
                        UserInfoData data = response.getData();
                        if ("0".equals(data.getGender())) {
                            iv_humanbeing.setImageResource(R.drawable.health_man_icon);
                        } else {
                            iv_humanbeing.setImageResource(R.drawable.health_woman_icon);
                        }
                    }
                });
    }

    /**
     * 这个界面只有第一次进来会显示
     */
    private void back() {
        SpUtils.put("isfrist_v3login", false);
        //最终页面finish之后销毁该界面
        finish();
    }


    /**
     * The back key is routed through back() so the flag is saved before finishing. The method
     * returns without calling super for this key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
