/*
 * Shows a member's health analysis screen. It has a survey score with a status bar and radar
 * chart, three chronic-risk rings, a horizontal list of body systems and a list of abnormal
 * findings, plus the member's name, age, gender and avatar. initView finds the views, wires the
 * clicks and the scroll-driven toolbar, then setupRecyclers creates both adapters and calls
 * loadData. loadData fires the survey, disease-list and risk-model requests side by side, and each
 * callback writes straight into the views. Swipe-to-refresh and EventBus actions rerun loadData,
 * loadFamilyInfo or loadRiskModels, and clicks open web pages or finish the host activity after
 * posting an event.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.v2;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.Anlys_Disease_Bean;
import com.galmelix.dhealth.data.bean.ProfileBean;
import com.galmelix.dhealth.data.bean.Suvery_Result_Bean;
import com.galmelix.dhealth.data.bean.UserInfoData;
import com.galmelix.dhealth.foodplan.EChartDataFragment;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.mvp.view.activity.SelectedRolesActivity;
import com.galmelix.dhealth.mvp.view.activity.webview.CommonWhiteWebViewActivity;
import com.galmelix.dhealth.mvp.view.activity.webview.HealthAssessmentWebActivity;
import com.galmelix.dhealth.mvp.view.adapter.v2.AnyLysisSysAdapter;
import com.galmelix.dhealth.mvp.view.adapter.v2.HealthyAnyLysisAdapterNew;
import com.vellanor.common.utils.DensityUtils;
import com.galmelix.dhealth.utils.SpaceItemDecoration;
import com.galmelix.dhealth.utils.view.MyLinearLayoutManager;
import com.galmelix.dhealth.utils.view.RadarOldView;
import com.galmelix.dhealth.utils.waveview.ProgressRing;
import com.galmelix.dhealth.v3.activity.AbnormalIndicatorActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.Event;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.umeng.analytics.MobclickAgent;

import com.vellanor.common.utils.EventBusUtils;
import com.vellanor.common.utils.ImageLoader2;
import com.vellanor.common.utils.RxLifecycleUtils;
import com.vellanor.common.utils.SpUtils;
import com.vellanor.common.utils.UserManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One onItemClick serves both adapters and tells them apart by identity. One onClick serves every
 * wired view and switches on the view id.
 */
public class HealthyAnalysisFragment extends BaseMvpFragment implements BaseQuickAdapter.OnItemClickListener, View.OnClickListener {
    private RecyclerView recyclerResult;
    private RecyclerView recyclerAnalysis;
    private AnyLysisSysAdapter sysAdapter;
    private HealthyAnyLysisAdapterNew healthyAdapter;
    private TextView scoreText, evaluateButton, nameText, genderText, ageText, titleText;
    private TextView bodyStatusText, assessNowText, evaluateNoDataText;
    private TextView diabetesScoreText, diabetesRiskText, diabetesLevelText;
    private TextView hypertensionScoreText, hypertensionRiskText, hypertensionLevelText;
    private TextView cardiovascularScoreText, cardiovascularRiskText, cardiovascularLevelText;

    private ImageView avatarImage, bodyStatusIcon;
    private ProgressBar statusProgress;
    private LinearLayout abnormalLayout, radarContainer, radarNoDataContainer;
    private RelativeLayout diabetesLayout, hypertensionLayout, threeRiskDataLayout;
    private RelativeLayout cardiovascularLayout, highRiskNoDataLayout,bodyStatusLayout;
    private ProgressRing cardiovascularRing, diabetesRing, hypertensionRing;
    private SwipeRefreshLayout refreshLayout;
    private RadarOldView radarView;
    /**
     * Reset to a new list by each loadData call, then filled in showDiseases with the
     * sysDiseaseList of every system that has one.
     */
    private List<Anlys_Disease_Bean.SysDiseaseListBean> sysDiseaseList;
    /**
     * Holds the server's system list after the generalStatus and healthHistory entries are
     * removed. This is the list handed to sysAdapter, so its order is the order onItemClick's
     * position refers to.
     */
    private List<Anlys_Disease_Bean> analysisBeans;

    private ImageView scrollHeadImage;
    private NestedScrollView scrollView;
    /**
     * allItems is diseaseItems followed by diseaseSubItems. It is rebuilt on every load and passed
     * to healthyAdapter, so a click position indexes that combined order.
     */
    private List<Anlys_Disease_Bean.SysDiseaseListBean.DiseaseItemListBean> allItems;
    /**
     * Holds the synthesized entries for diseases whose diseaseType is "0". They are marked
     * recordType "disease" so that onItemClick opens the indicator screen for them.
     */
    private List<Anlys_Disease_Bean.SysDiseaseListBean.DiseaseItemListBean> diseaseItems;
    /**
     * Holds the server-supplied items of non-"0" diseases, each stamped with its parent's disease
     * name and icdCode.
     */
    private List<Anlys_Disease_Bean.SysDiseaseListBean.DiseaseItemListBean> diseaseSubItems;

    /**
     * No presenter is created; the network calls are made directly from this fragment through
     * HealthDataManager.
     */
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_healthy_anlys;
    }

    @Override
    protected void initView() {
        // The order below matters. Views are looked up first, then the listeners are attached, and
        // setupRecyclers runs last. setupRecyclers ends by calling loadData, whose callbacks need
        // both adapters to exist.
        recyclerResult = findViewById(R.id.recy_result);
        Toolbar toolbar = findViewById(R.id.toolbar);
        ImageView moreDataImage = findViewById(R.id.iv_moredata);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _mActivity.finish();
            }
        });
        refreshLayout = findViewById(R.id.swp_refresh);
        // Pulling to refresh reruns all three data requests. The spinner is cleared only by the
        // disease-list request's onFinish.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }

        });
        recyclerAnalysis = findViewById(R.id.recy_ansys);
        scoreText = (TextView) findViewById(R.id.tv_score);
        titleText = (TextView) findViewById(R.id.tv_title);
        scrollHeadImage = (ImageView) findViewById(R.id.iv_scrooHeadImg);
        scrollView = (NestedScrollView) findViewById(R.id.netscroll);
        LinearLayout rightEvaluateLayout = (LinearLayout) findViewById(R.id.ll_rightEvaluate);
        radarView = findViewById(R.id.radarview);
        evaluateButton = findViewById(R.id.tv_evaluate);
        evaluateButton.setOnClickListener(this);
        avatarImage = findViewById(R.id.iv_headImgage);
        abnormalLayout = findViewById(R.id.ll_abnormal);
        nameText = findViewById(R.id.tv_name);
        TextView rolesText = findViewById(R.id.tv_roles);
        genderText = findViewById(R.id.tv_gender);
        ageText = findViewById(R.id.tv_age);
        statusProgress = findViewById(R.id.progress_status);
        bodyStatusText = findViewById(R.id.tv_body_status);
        bodyStatusLayout = findViewById(R.id.rl_body_status);
        bodyStatusIcon = findViewById(R.id.iv_body_status);
        highRiskNoDataLayout = findViewById(R.id.rl_highrisk_nodata);
        threeRiskDataLayout = findViewById(R.id.rl_threeerisk_data);
        diabetesLayout = findViewById(R.id.rl_diabetes);
        diabetesRing = findViewById(R.id.propress_diabetsrisk);
        diabetesScoreText = findViewById(R.id.tv_diabets_score);
        diabetesRiskText = findViewById(R.id.tv_hi1);
        diabetesLevelText = findViewById(R.id.tv_ditabetsrisk_level);
        hypertensionLayout = findViewById(R.id.rl_hypertension);
        hypertensionRing = findViewById(R.id.propress_hyperten);
        hypertensionScoreText = findViewById(R.id.tv_highperten_score);
        hypertensionRiskText = findViewById(R.id.tv_hi2);
        hypertensionLevelText = findViewById(R.id.tv_highperten_level);
        cardiovascularLayout = findViewById(R.id.rl_Cardiovascular);
        cardiovascularRing = findViewById(R.id.propress_scullar);
        cardiovascularScoreText = findViewById(R.id.tv_scullar_score);
        cardiovascularRiskText = findViewById(R.id.tv_hi3);
        cardiovascularLevelText = findViewById(R.id.tv_scular_level);
        assessNowText = findViewById(R.id.tv_assement_now);
        radarContainer = findViewById(R.id.ll_radaraview);
        radarNoDataContainer = findViewById(R.id.ll_radaraview_nodata);
        evaluateNoDataText = findViewById(R.id.tv_evulate_nodata);
        TextView moreText = findViewById(R.id.tv_more);
        moreText.setOnClickListener(this);
        assessNowText.setOnClickListener(this);
        evaluateNoDataText.setOnClickListener(this);
        diabetesLayout.setOnClickListener(this);
        hypertensionLayout.setOnClickListener(this);
        cardiovascularLayout.setOnClickListener(this);
        moreDataImage.setOnClickListener(this);
        // Places the chart fragment into its container through the child manager, so it lives and
        // dies with this fragment. commit() applies the change asynchronously.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_viebview, EChartDataFragment.newInstance());
        transaction.commit();
        // Toggles the toolbar between a transparent style (white icon and text, header background
        // image) and an opaque white style (dark icon and text) around a 71dp scroll offset.
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                Log.e("scrollY", "" + scrollY);
                // Each branch changes the style only when the offset is on the far side of 71dp in
                // the direction being scrolled. Upward past the threshold gives the white style,
                // and downward below it restores the transparent one. Small moves on the same side
                // leave the style as it is.
                if (scrollY > oldScrollY) { //手指向上滑动
                    if ((scrollY) > DensityUtils.dp2px(_mActivity, 71.0F)) {
                        toolbar.setBackgroundColor(getResources().getColor(R.color.white));
                        toolbar.setNavigationIcon(R.drawable.ic_back_black);
                        titleText.setTextColor(getResources().getColor(R.color.three_three));
                        evaluateButton.setTextColor(getResources().getColor(R.color.three_three));
                        scrollHeadImage.setImageResource(R.color.white);
                    }
                } else { //手指向下滑动，恢复成原本的背景，文字，logo颜色
                    if (scrollY < DensityUtils.dp2px(_mActivity, 71.0F)) {
                        toolbar.setBackgroundColor(getResources().getColor(R.color.transparent));
                        toolbar.setNavigationIcon(R.drawable.icon_back_white);
                        titleText.setTextColor(getResources().getColor(R.color.white));
                        evaluateButton.setTextColor(getResources().getColor(R.color.white));
                        scrollHeadImage.setImageResource(R.drawable.data_any_bg);
                    }
                }
            }
        });
        setupRecyclers();
        loadFamilyInfo();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected boolean regEvent() {
        return true;
    }

    /**
     * Handles three actions. "event_h5_torefresh" reloads everything and then posts
     * "tohome_refresh_score". "event_familychanged" reloads the profile header and the data.
     * "event_notify_refersh_threeehigh" refreshes only the three risk rings. Any other action is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginOut(Event event) {
        switch (event.getAction()) {
            case "event_h5_torefresh":
                loadData();

                EventBusUtils.post(new Event("tohome_refresh_score"));
                break;
            case "event_familychanged":
                loadFamilyInfo();
                loadData();
                break;
            case "event_notify_refersh_threeehigh":
                loadRiskModels();

                break;
        }

    }


    /**
     * Fills the header from getUserInfoDetail. Age is converted with string concatenation.
     */
    private void loadFamilyInfo() {
        String familyCode = (String) SpUtils.get("family_code", "");
        HealthDataManager.getService().getUserInfoDetail()
                .compose(RxLifecycleUtils.applyLifecycleSchedulers(this))
                .subscribe(new DefaultObserver<BasicResponse<UserInfoData>>() {
                    @Override
                    public void onSuccess(BasicResponse<UserInfoData> number) {
                        UserInfoData userInfoData = number.getData();
                        ageText.setText(userInfoData.getAge() + "");
                        nameText.setText(userInfoData.getName());
                        // Gender "1" shows the female label, and "0" or any other value shows the
                        // male label.
                        switch (userInfoData.getGender()) {
                            case "0":
                                genderText.setText("男 ");
                                break;
                            case "1":
                                genderText.setText("女 ");
                                break;
                            default:
                                genderText.setText("男 ");
                                break;
                        }
                        // A non-empty avatar is loaded from its URL. Otherwise the placeholder
                        // follows a separate rule: gender "0" gets the male image and every other
                        // value, including "1", gets the female image.
                        if (userInfoData.getAvatar() != null && !TextUtils.isEmpty(userInfoData.getAvatar())) {
                            ImageLoader2.loadImage(avatarImage, userInfoData.getAvatar());
                        } else {
                            if ("0".equals(userInfoData.getGender())) {
                                avatarImage.setImageResource(R.drawable.img_male_normal);
                            } else {
                                avatarImage.setImageResource(R.drawable.img_femal_normal);
                            }
                        }

                    }
                });

    }

    /**
     * healthyAdapter starts with an empty allItems, and sysAdapter starts with no data. The
     * horizontal list gets item spacing through SpaceItemDecoration. Both adapters route clicks to
     * this fragment's onItemClick.
     */
    private void setupRecyclers() {
        allItems = new ArrayList<>();
        recyclerAnalysis.setLayoutManager(new MyLinearLayoutManager(_mActivity));
        healthyAdapter = new HealthyAnyLysisAdapterNew(allItems);
        healthyAdapter.setOnItemClickListener(this);
        recyclerAnalysis.setAdapter(healthyAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(_mActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerResult.setLayoutManager(linearLayoutManager);
        recyclerResult.addItemDecoration(new SpaceItemDecoration(9, 0));
        sysAdapter = new AnyLysisSysAdapter();
        sysAdapter.setOnItemClickListener(this);
        recyclerResult.setAdapter(sysAdapter);
        loadData();
    }


    /**
     * Each call replaces all the working lists with new empty ones before the requests start. This
     * way a refresh never appends to the previous load's results.
     */
    private void loadData() {
        analysisBeans = new ArrayList<>();
        sysDiseaseList = new ArrayList<>();
        allItems = new ArrayList<>();
        diseaseItems = new ArrayList<>();
        diseaseSubItems = new ArrayList<>();
        // The survey score request. Its result goes to showSurveyScore, which also switches the
        // radar from its no-data container to the data container.
        HealthDataManager.getService().getSurveyResult()
                .compose(RxLifecycleUtils.applyLifecycle(this))
                .subscribe(new DefaultObserver<BasicResponse<Suvery_Result_Bean>>() {

                    @Override
                    public void onSuccess(BasicResponse<Suvery_Result_Bean> resultBeanBasicResponse) {
                        Suvery_Result_Bean scoreBean = resultBeanBasicResponse.getData();
                        showSurveyScore(scoreBean);
                    }

                });
        // The disease-list request. It filters out two system codes, toggles the abnormal section
        // and feeds both adapters.
        HealthDataManager.getService().getDiseases_old()
                .compose(RxLifecycleUtils.applyLifecycle(this))
                .subscribe(new DefaultObserver<BasicResponse<List<Anlys_Disease_Bean>>>() {
                    @Override
                    public void onSuccess(BasicResponse<List<Anlys_Disease_Bean>> listBasicResponse) {
                        analysisBeans = listBasicResponse.getData();
                        if (analysisBeans != null && analysisBeans.size() > 0) {
                            // Removing with i-- keeps the index on the element that slid into the
                            // removed slot. For example, with [generalStatus, heart,
                            // healthHistory], i=0 removes and becomes -1, the loop moves it back
                            // to 0 to check heart, then i=1 removes healthHistory, leaving
                            // [heart]. dBean is read before removal, so both checks test the same
                            // element.
                            for (int i = 0; i < analysisBeans.size(); i++) { //移除一般状况和健康史的数据
                                Anlys_Disease_Bean dBean = analysisBeans.get(i);
                                if ("generalStatus".equals(dBean.getSysCode())) { //移除一般状况
                                    analysisBeans.remove(i--);
                                }
                                if ("healthHistory".equals(dBean.getSysCode())) { //移除健康史
                                    analysisBeans.remove(i--);
                                }
                            }
                            // The abnormal section stays visible only if something remains after
                            // the filtering, since an all-filtered list counts as empty.
                            if (analysisBeans.size() > 0) {
                                abnormalLayout.setVisibility(View.VISIBLE);
                            } else {
                                abnormalLayout.setVisibility(View.GONE);
                            }
                            sysAdapter.setNewData(analysisBeans);
                            showDiseases(analysisBeans);
                        } else {
                            abnormalLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFinish(Throwable e) {
                        super.onFinish(e);
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                    }
                });
        // Risk models are requested alongside the other two calls on each load. The three requests
        // do not depend on each other's results.
        loadRiskModels();
    }

    /**
     * Fills the diabetes (T2DM), hypertension (HTN) and cardiovascular (ASCVD) rings from
     * listChronicProfiles. An empty or null list shows the no-data layout instead of the three
     * rings. Entries with any other modelType are skipped. If a type appears more than once, the
     * later entry overwrites the earlier one.
     */
    private void loadRiskModels() {
        HealthDataManager.getService().listChronicProfiles()
                .compose(RxLifecycleUtils.applySchedulers())
                .subscribe(new DefaultObserver<BasicResponse<List<ProfileBean>>>() {
                    @Override
                    public void onSuccess(BasicResponse<List<ProfileBean>> riskResultBeanBasicResponse) {
                        List<ProfileBean> recordBeans = riskResultBeanBasicResponse.getData();
                        if (recordBeans != null && recordBeans.size() > 0) {
                            threeRiskDataLayout.setVisibility(View.VISIBLE);
                            highRiskNoDataLayout.setVisibility(View.GONE);
                            int riskScore;
                            for (int i = 0; i < recordBeans.size(); i++) {
                                ProfileBean bean = recordBeans.get(i);
                                if ("T2DM".equals(bean.getModelType())) {
                                    // Rounds half up for non-negative scores. For example, "12.6"
                                    // becomes 13.1 and truncates to 13, while "12.4" becomes 12.9
                                    // and gives 12. The same value drives both the ring progress
                                    // and the percent label.
                                    float score = Float.valueOf(bean.getScore());
                                    riskScore = (int) (score + 0.5);
                                    diabetesRing.setProgress(riskScore);
                                    diabetesScoreText.setText(riskScore + "%");
                                    // Only the exact high-risk level string takes the first
                                    // branch. Any other level, including null, gets the low-risk
                                    // colours and the "Low" label.
                                    if ("高危".equals(bean.getLevel())) {
                                        diabetesRing.setSartColor(Color.parseColor("#FFFF8F82"));
                                        diabetesRing.setEndColor(Color.parseColor("#FFFF8F82"));
                                        diabetesLevelText.setText("High");
                                        diabetesRiskText.setText("高危");
                                    } else {
                                        diabetesLevelText.setText("Low");
                                        diabetesRing.setSartColor(Color.parseColor("#FF00A3F0"));
                                        diabetesRing.setEndColor(Color.parseColor("#FF00A3F0"));
                                        diabetesRiskText.setText("低危");
                                    }

                                } else if ("HTN".equals(bean.getModelType())) {
                                    float score = Float.valueOf(bean.getScore());
                                    riskScore = (int) (score + 0.5);
                                    hypertensionRing.setProgress(riskScore);
                                    hypertensionScoreText.setText(riskScore + "%");
                                    if ("高危".equals(bean.getLevel())) {
                                        hypertensionRing.setSartColor(Color.parseColor("#FFFF8F82"));
                                        hypertensionRing.setEndColor(Color.parseColor("#FFFF8F82"));
                                        hypertensionLevelText.setText("High");
                                        hypertensionRiskText.setText("高危");
                                    } else {
                                        hypertensionRing.setSartColor(Color.parseColor("#FF00A3F0"));
                                        hypertensionRing.setEndColor(Color.parseColor("#FF00A3F0"));
                                        hypertensionLevelText.setText("Low");
                                        hypertensionRiskText.setText("低危");
                                    }
                                } else if ("ASCVD".equals(bean.getModelType())) {
                                    float score = Float.valueOf(bean.getScore());
                                    riskScore = (int) (score + 0.5);
                                    cardiovascularRing.setProgress(riskScore);
                                    cardiovascularScoreText.setText(riskScore + "%");
                                    if ("高危".equals(bean.getLevel())) {
                                        cardiovascularRing.setSartColor(Color.parseColor("#FFFF8F82"));
                                        cardiovascularRing.setEndColor(Color.parseColor("#FFFF8F82"));
                                        cardiovascularLevelText.setText("High");
                                        cardiovascularRiskText.setText("高危");
                                    } else {
                                        cardiovascularRing.setSartColor(Color.parseColor("#FF00A3F0"));
                                        cardiovascularRing.setEndColor(Color.parseColor("#FF00A3F0"));
                                        cardiovascularLevelText.setText("Low");
                                        cardiovascularRiskText.setText("低危");
                                    }
                                }
                            }
                        } else {
                            highRiskNoDataLayout.setVisibility(View.VISIBLE);
                            threeRiskDataLayout.setVisibility(View.GONE);

                        }
                    }
                });
    }

    /**
     * The rounded total goes in the score label. The same total then picks one of six bands, and
     * each band sets the status bar, its text and the radar's status together. For example, a
     * total of 65 falls in 60–71 and gives status 2 with progress 45. A total of 95 or more
     * reaches the final branch and gives status 0 with progress 100.
     */
    private void showSurveyScore(Suvery_Result_Bean surveyScoreBean) {
        scoreText.setText(Math.round(surveyScoreBean.getTotal())+"");
        radarNoDataContainer.setVisibility(View.GONE);
        radarContainer.setVisibility(View.VISIBLE);
        double total = surveyScoreBean.getTotal();
        if (total >= 0 && total < 40) {
            showHealthStatus(2, 15, "高危人群");
            radarView.setStatus(2);
        } else if (total >= 40 && total < 60) {
            showHealthStatus(2, 25, "高危人群");
            radarView.setStatus(2);
        } else if (total >= 60 && total < 71) {
            showHealthStatus(2, 45, "高风险人群");
            radarView.setStatus(2);
        } else if (total >= 71 && total < 84) {
            showHealthStatus(1, 70, "亚健康人群");
            radarView.setStatus(1);
        } else if (total >= 84 && total < 95) {
            showHealthStatus(0, 90, "健康人群");
            radarView.setStatus(0);
        } else {
            showHealthStatus(0, 100, "健康人群");
            radarView.setStatus(0);
        }
        // The five dimension scores are passed in this fixed order: D004, D002, D003, D005, D001.
        // Reordering them moves values to different positions in the data radarView receives.
        int[] datas = new int[]{
                fDToInt(surveyScoreBean.getD004()),
                fDToInt(surveyScoreBean.getD002()),
                fDToInt(surveyScoreBean.getD003()),
                fDToInt(surveyScoreBean.getD005()),
                fDToInt(surveyScoreBean.getD001())};
        radarView.setData(datas);
    }

    /**
     * DecimalFormat rounds half-even by default, so 72.5 formats as "72" and 73.5 as "74". The
     * formatted text is then parsed back into an int.
     */
    private int fDToInt(double data) {
        DecimalFormat fnum  =  new DecimalFormat("0");
        String s = fnum.format(data);
        int dataNum = Integer.parseInt(s);
        return dataNum;
    }

    /**
     * status picks the background, icon and progress drawable: 0 is healthy, 1 is sub-health and 2
     * is at risk. score is the bar's progress, set independently of status. An unlisted status
     * changes only the progress and the text.
     */
    private void showHealthStatus(int status, int score, String heathStatus) {
        statusProgress.setProgress(score);
        bodyStatusText.setText(heathStatus);
        switch (status) {
            case 0:
                bodyStatusLayout.setBackgroundResource(R.drawable.anylys_rentangle_blue);
                bodyStatusIcon.setImageResource(R.drawable.icon_health_status);
                statusProgress.setProgressDrawableTiled(getResources().getDrawable(R.drawable.pb_pd_sp_blog_health));
                break;
            case 1:
                bodyStatusLayout.setBackgroundResource(R.drawable.anylys_rentangle_yellow);
                bodyStatusIcon.setImageResource(R.drawable.icon_sub_health);
                statusProgress.setProgressDrawableTiled(getResources().getDrawable(R.drawable.pb_pd_sp_blog_subhealth));
                break;
            case 2:
                statusProgress.setProgressDrawableTiled(getResources().getDrawable(R.drawable.pb_pd_sp_blog_riskhealth));
                bodyStatusLayout.setBackgroundResource(R.drawable.anylys_rentangle_red);
                bodyStatusIcon.setImageResource(R.drawable.icon_risk_status);
                break;
        }
    }


    /**
     * Flattens systems, then diseases, into one list for healthyAdapter. Systems with no diseases
     * are skipped.
     */
    private void showDiseases(List<Anlys_Disease_Bean> diseaseBeanList) {
        for (int i = 0; i < diseaseBeanList.size(); i++) {
            Anlys_Disease_Bean anlys_disease_bean = diseaseBeanList.get(i);
            if (anlys_disease_bean.getSysDiseaseList() == null || anlys_disease_bean.getSysDiseaseList().size() <= 0) {
                continue;
            }
            sysDiseaseList.addAll(anlys_disease_bean.getSysDiseaseList());
            List<Anlys_Disease_Bean.SysDiseaseListBean> diseaseList = anlys_disease_bean.getSysDiseaseList();
            for (int sysIndex = 0; sysIndex < diseaseList.size(); sysIndex++) {
                Anlys_Disease_Bean.SysDiseaseListBean sysDiseaseListBean = diseaseList.get(sysIndex);
                // A diseaseType "0" disease becomes a single synthesized item carrying its name
                // and icdCode, with status "0" and recordType "disease".
                if ("0".equals(sysDiseaseListBean.getDiseaseType())) { //疾病
                    Anlys_Disease_Bean.SysDiseaseListBean.DiseaseItemListBean itemListBean = new
                            Anlys_Disease_Bean.SysDiseaseListBean.DiseaseItemListBean();
                    itemListBean.setRecordType("disease");
                    itemListBean.setDisease(sysDiseaseListBean.getDisease());
                    itemListBean.setStatus("0");
                    itemListBean.setName(sysDiseaseListBean.getDisease());
                    itemListBean.setIcdCode(sysDiseaseListBean.getIcdCode());
                    diseaseItems.add(itemListBean);
                } else {
                    // Other diseases contribute each of their existing items instead. The parent's
                    // disease name and icdCode are written onto those item objects in place.
                    List<Anlys_Disease_Bean.SysDiseaseListBean.DiseaseItemListBean> listBeans =
                            sysDiseaseListBean.getDiseaseItemList();
                    if (listBeans != null && listBeans.size() > 0) {
                        for (int itemIndex = 0; itemIndex < listBeans.size(); itemIndex++) {
                            Anlys_Disease_Bean.SysDiseaseListBean.DiseaseItemListBean itemListBean = listBeans.get(itemIndex);
                            itemListBean.setDisease(sysDiseaseListBean.getDisease());
                            itemListBean.setIcdCode(sysDiseaseListBean.getIcdCode());
                            diseaseSubItems.add(itemListBean);
                        }
                    }
                }
            }
        }
        // All diseaseType "0" entries come first, followed by every sub-item, whatever order the
        // systems had.
        allItems.addAll(diseaseItems);
        allItems.addAll(diseaseSubItems);
        healthyAdapter.setNewData(allItems);
    }

    @Override
    public void onClick(View v) {
        // The stored family_code is sent as the servantCode parameter of every risk page. The ut
        // value from UserManager is read fresh on each click.
        String oldcode = (String) SpUtils.get("family_code", "");
        switch (v.getId()) {
            case R.id.tv_evulate_nodata:
            // Both the header's evaluate button and the no-data prompt open the same assessment
            // screen.
            case R.id.tv_evaluate:
                startActivity(new Intent(_mActivity, HealthAssessmentWebActivity.class));
                break;
            case R.id.tv_more:
                // Logs an analytics event, closes the host activity, then posts
                // event_selected_page with 1 so that a subscriber can switch pages.
                MobclickAgent.onEvent(_mActivity,"app_JK_FX_jiankangfuwu");
                _mActivity.finish();
                EventBusUtils.post(new Event("event_selected_page", 1));
                break;
            case R.id.iv_moredata:

                Intent intent1 = new Intent(_mActivity, SelectedRolesActivity.class);
                startActivity(intent1);
                break;
            // The assess-now prompt opens the riskDetail page, always for type T2DM.
            case R.id.tv_assement_now:
                Intent intent = new Intent(_mActivity, CommonWhiteWebViewActivity.class);
                intent.putExtra("commonwebview_title", "");
                intent.putExtra("commonwebview_url", "https://web.example/html/dhealth-appx-front/riskDetail?ut=" + UserManager.getInstance().getUt() + "&type=T2DM&servantCode=" + oldcode);
                startActivity(intent);
                break;
            // Each ring's layout opens the riskResult page with the same model code used to fill
            // that ring in loadRiskModels.
            case R.id.rl_diabetes:
                Intent intent2 = new Intent(_mActivity, CommonWhiteWebViewActivity.class);
                intent2.putExtra("commonwebview_title", "");
                intent2.putExtra("commonwebview_url", "https://web.example/html/dhealth-appx-front/riskResult?ut=" + UserManager.getInstance().getUt() + "&type=T2DM&servantCode=" + oldcode);
                startActivity(intent2);
                break;
            case R.id.rl_hypertension:
                Intent intent3 = new Intent(_mActivity, CommonWhiteWebViewActivity.class);
                intent3.putExtra("commonwebview_title", "");
                intent3.putExtra("commonwebview_url", "https://web.example/html/dhealth-appx-front/riskResult?ut=" + UserManager.getInstance().getUt() + "&type=HTN&servantCode=" + oldcode);
                startActivity(intent3);
                break;
            case R.id.rl_Cardiovascular:
                Intent intent4 = new Intent(_mActivity, CommonWhiteWebViewActivity.class);
                intent4.putExtra("commonwebview_title", "");
                intent4.putExtra("commonwebview_url", "https://web.example/html/dhealth-appx-front/riskResult?ut=" + UserManager.getInstance().getUt() + "&type=ASCVD&servantCode=" + oldcode);
                startActivity(intent4);
                break;
            default:
                break;
        }
    }


    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The position indexes the clicked adapter's own data, which for sysAdapter is the
        // filtered analysisBeans list. Any reorder or filter must be applied to that one list, or
        // clicks will open the wrong system.
        if (sysAdapter == adapter) {
            // A system click logs an event and closes the host activity. It then posts event_tosys
            // with the clicked system's sysCode, leaving the navigation to that event's
            // subscriber.
            pop();
            MobclickAgent.onEvent(_mActivity,"app_JK_FX_xitong");
            _mActivity.finish();
            EventBusUtils.post(new Event("event_tosys", ((Anlys_Disease_Bean) adapter.getItem(position)).getSysCode()));
        } else {
            MobclickAgent.onEvent(_mActivity,"app_JK_FX_jibing");
            Anlys_Disease_Bean.SysDiseaseListBean.DiseaseItemListBean
                    listbeans = (Anlys_Disease_Bean.SysDiseaseListBean.DiseaseItemListBean) adapter.getItem(position);
            // Only items whose recordType is "disease" open the indicator screen, with from set to
            // 1. This covers the entries synthesized in showDiseases and any server item that
            // carries the same recordType. Other items only log the analytics event.
            if (listbeans.getRecordType().equals("disease")) {
                String icdCode = listbeans.getIcdCode();
                Intent intent = new Intent(_mActivity, AbnormalIndicatorActivity.class);
                intent.putExtra("icdCode", icdCode);
                intent.putExtra("from", 1);
                _mActivity.startActivity(intent);
            }
        }
    }

}
