/*
 * Shows the user's risk results for diabetes, hypertension and cardiovascular disease, and links
 * each result to a web page. initView binds the views, reads the stored family code once and calls
 * initThreeHigh. initThreeHigh fetches the chronic profile list and, for each recognised model
 * type, fills one ring, a score text and two level texts; it shows the empty panel instead when
 * the list is null or empty. onClick opens CommonWhiteWebViewActivity with a URL built from the
 * user's ut token, a model type and the stored family code. An EventBus action re-runs
 * initThreeHigh, so the results can be refreshed while the activity stays open.
 */
package com.galmelix.dhealth.v3.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellanor.common.utils.RxLifecycleUtils;
import com.vellanor.common.utils.SpUtils;
import com.vellanor.common.utils.UserManager;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.ProfileBean;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.mvp.view.activity.webview.CommonWhiteWebViewActivity;
import com.galmelix.dhealth.utils.AppUtils;
import com.galmelix.dhealth.utils.waveview.ProgressRing;
import com.vellanor.common.base.BaseMvpActivity;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.Event;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 三高风险评估
 */
public class ThreeHignRiskActivity extends BaseMvpActivity implements View.OnClickListener {

    /**
     * Each model type has the same group of views: a ring, a percent text, an English level text
     * and a Chinese level text (tv_hi1 to tv_hi3). Only initThreeHigh writes to these views.
     */
    private ProgressRing propress_diabetsrisk; //糖尿病结果
    private TextView tv_ditabetsrisk_level;
    private ProgressRing propress_hyperten;  //高血压结果
    private TextView tv_highperten_level;
    private ProgressRing propress_scullar;  //动脉结果
    private TextView tv_scular_level;
    private TextView tv_diabets_score;
    private TextView tv_highperten_score;
    private TextView tv_scullar_score;
    private RelativeLayout rl_diabetes;
    private RelativeLayout rl_hypertension;//高血压
    private RelativeLayout rl_cardiovascular;//心血管
    private TextView tv_hi1;
    private TextView tv_hi2;
    private TextView tv_hi3;
    private RelativeLayout rl_threeerisk_data;
    private RelativeLayout rl_highrisk_nodata;
    /**
     * Family code read once in initView and appended as servantCode to every web page URL built in
     * onClick. A later change to the stored value is not re-read here.
     */
    private String oldcode;

    @Override
    protected int getLayoutId() {
        return R.layout.actitity_three_high;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void initView() {
        // Defaults to an empty string, in which case the URLs end with an empty servantCode value.
        oldcode = (String) SpUtils.get("family_code", "");
        AppUtils.resetStatusBar(this);
        ImageView iv_back = findViewById(R.id.iv_back);
        TextView tv_evaluate = findViewById(R.id.tv_evaluate);
        rl_highrisk_nodata = findViewById(R.id.rl_highrisk_nodata);//三高无数据状态
        rl_threeerisk_data = findViewById(R.id.rl_threeerisk_data);//三高有数据状态

        //糖尿病
        rl_diabetes = findViewById(R.id.rl_diabetes);//糖尿病
        propress_diabetsrisk = findViewById(R.id.propress_diabetsrisk);
        tv_diabets_score = findViewById(R.id.tv_diabets_score);
        tv_hi1 = findViewById(R.id.tv_hi1);
        tv_ditabetsrisk_level = findViewById(R.id.tv_ditabetsrisk_level);

        //高血压
        rl_hypertension = findViewById(R.id.rl_hypertension);//高血压
        propress_hyperten = findViewById(R.id.propress_hyperten);
        tv_highperten_score = findViewById(R.id.tv_highperten_score);
        tv_hi2 = findViewById(R.id.tv_hi2);
        tv_highperten_level = findViewById(R.id.tv_highperten_level);

        //心血管
        rl_cardiovascular = findViewById(R.id.rl_Cardiovascular);//心血管
        propress_scullar = findViewById(R.id.propress_scullar);
        tv_scullar_score = findViewById(R.id.tv_scullar_score);
        tv_hi3 = findViewById(R.id.tv_hi3);
        tv_scular_level = findViewById(R.id.tv_scular_level);

        iv_back.setOnClickListener(this);
        tv_evaluate.setOnClickListener(this);
        rl_diabetes.setOnClickListener(this);
        rl_hypertension.setOnClickListener(this);
        rl_cardiovascular.setOnClickListener(this);

        // Runs only after every view field above is bound, because the response handler writes to
        // those fields.
        initThreeHigh();
    }

    private void initThreeHigh() {
        HealthDataManager.getInstance().listChronicProfiles().compose(RxLifecycleUtils.applySchedulers()).subscribe(new DefaultObserver<BasicResponse<List<ProfileBean>>>() {
            @Override
            public void onSuccess(BasicResponse<List<ProfileBean>> response) {
                List<ProfileBean> recordBeans = response.getData();
                // A null or empty list switches to the no-data panel. Otherwise the data panel is
                // made visible before the rows are applied.
                if (recordBeans!=null&&recordBeans.size()>0) {
                    rl_threeerisk_data.setVisibility(View.VISIBLE);
                    rl_highrisk_nodata.setVisibility(View.GONE);
                    // Rows are matched by model type and unknown types are skipped. A repeated
                    // type overwrites the earlier one, and a type missing from the list leaves its
                    // views as they were.
                    for (int i = 0; i < recordBeans.size(); i++) {
                        ProfileBean bean = recordBeans.get(i);
                        if ("T2DM".equals(bean.getModelType())) {
                            //糖尿病
                            float score = Float.valueOf(bean.getScore());
                            // Adds 0.5 and then truncates, which rounds to the nearest whole
                            // percent for non-negative scores: 37.6 becomes 38.1 and then 38,
                            // while 37.4 becomes 37.9 and then 37.
                            int tempscore = (int) (score + 0.5);
                            // 设置进度
                            propress_diabetsrisk.setProgress(tempscore);
                            tv_diabets_score.setText(tempscore + "%");
                            // Only a level exactly equal to "高危" maps to High. Any other value,
                            // including null, takes the low-risk colour and texts.
                            if ("高危".equals(bean.getLevel())) {
                                // Start and end colour are given the same value, so the ring is
                                // drawn in a single colour.
                                propress_diabetsrisk.setSartColor(Color.parseColor("#FFFF8F82"));
                                propress_diabetsrisk.setEndColor(Color.parseColor("#FFFF8F82"));
                                tv_ditabetsrisk_level.setText("High");
                                tv_hi1.setText("高危");
                            } else {
                                tv_ditabetsrisk_level.setText("Low");
                                propress_diabetsrisk.setSartColor(Color.parseColor("#FF00A3F0"));
                                propress_diabetsrisk.setEndColor(Color.parseColor("#FF00A3F0"));
                                tv_hi1.setText("低危");
                            }
                        } else if ("HTN".equals(bean.getModelType())) {
                            //高血压
                            float score_h = Float.valueOf(bean.getScore());
                            // Same round-half-up step as the diabetes score, so 12.5 is shown as
                            // 13%.
                            int tempscore = (int) (score_h + 0.5);
                            // 设置进度
                            propress_hyperten.setProgress(tempscore);
                            tv_highperten_score.setText(tempscore + "%");
                            if ("高危".equals(bean.getLevel())) {
                                propress_hyperten.setSartColor(Color.parseColor("#FFFF8F82"));
                                propress_hyperten.setEndColor(Color.parseColor("#FFFF8F82"));
                                tv_highperten_level.setText("High");
                                tv_hi2.setText("高危");
                            } else {
                                propress_hyperten.setSartColor(Color.parseColor("#FF00A3F0"));
                                propress_hyperten.setEndColor(Color.parseColor("#FF00A3F0"));
                                tv_highperten_level.setText("Low");
                                tv_hi2.setText("低危");
                            }
                        } else if ("ASCVD".equals(bean.getModelType())) {
                            //心血管
                            float score_xinxueguan = Float.valueOf(bean.getScore());
                            int tempscore = (int) (score_xinxueguan + 0.5);
                            // 设置进度
                            propress_scullar.setProgress(tempscore);
                            tv_scullar_score.setText(tempscore + "%");
                            if ("高危".equals(bean.getLevel())) {
                                propress_scullar.setSartColor(Color.parseColor("#FFFF8F82"));
                                propress_scullar.setEndColor(Color.parseColor("#FFFF8F82"));
                                tv_scular_level.setText("High");
                                tv_hi3.setText("高危");
                            } else {
                                propress_scullar.setSartColor(Color.parseColor("#FF00A3F0"));
                                propress_scullar.setEndColor(Color.parseColor("#FF00A3F0"));
                                tv_scular_level.setText("Low");
                                tv_hi3.setText("低危");
                            }
                        }
                    }
                }else {
                    rl_highrisk_nodata.setVisibility(View.VISIBLE);
                    rl_threeerisk_data.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected boolean regEvent() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // Each risk tile opens the result page for its own model type. The evaluate button opens
        // the detail page, always with type T2DM.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_diabetes:
                Intent intent2 = new Intent(this, CommonWhiteWebViewActivity.class);
                intent2.putExtra("commonwebview_title", "");
                // The URL carries the user's ut token, the model type and the family code captured
                // in initView. The page title extra is left empty.
                intent2.putExtra("commonwebview_url", "https://app.example/html/dhealth-appx-front/riskResult?ut=" + UserManager.getUser().getUt()+"&type=T2DM"+"&servantCode="+oldcode);
                startActivity(intent2);
                break;
            case R.id.rl_hypertension:
                Intent it3 = new Intent(this, CommonWhiteWebViewActivity.class);
                it3.putExtra("commonwebview_title", "");
                it3.putExtra("commonwebview_url", "https://app.example/html/dhealth-appx-front/riskResult?ut=" + UserManager.getUser().getUt()+"&type=HTN"+"&servantCode="+oldcode);
                startActivity(it3);
                break;
            case R.id.rl_Cardiovascular:
                Intent it4 = new Intent(this, CommonWhiteWebViewActivity.class);
                it4.putExtra("commonwebview_title", "");
                it4.putExtra("commonwebview_url", "https://app.example/html/dhealth-appx-front/riskResult?ut=" + UserManager.getUser().getUt()+"&type=ASCVD"+"&servantCode="+oldcode);
                startActivity(it4);
                break;
            case R.id.tv_evaluate:
                Intent intent = new Intent(this, CommonWhiteWebViewActivity.class);
                intent.putExtra("commonwebview_title", "");
                intent.putExtra("commonwebview_url", "https://app.example/html/dhealth-appx-front/riskDetail?ut=" + UserManager.getUser().getUt()+"&type=T2DM"+"&servantCode="+oldcode);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the main thread, so initThreeHigh can be started directly from here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginOut(Event event) {
        switch (event.getAction()) {
            // Only this action reloads the profiles; every other action matches no case and is
            // ignored.
            case "event_notify_refersh_threeehigh":
                initThreeHigh();
                break;
        }
    }
}
