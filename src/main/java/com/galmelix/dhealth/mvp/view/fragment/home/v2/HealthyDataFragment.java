/*
 * Shows a health dashboard for the currently selected family member: a profile header, a survey
 * score, the latest medical report summary, and two draggable lists of data tiles that open
 * add-data or chart web pages. Setup binds the step-counting service and starts a polling loop
 * through the handler, then loads the member profile and the reports, while initData loads the
 * tiles into healthItems and bodyItems. Those two lists are shared by the adapters, the drag
 * listeners, the click handlers and the step updater, so a reorder or rebuild is seen by all of
 * them. Pull-to-refresh and EventBus actions re-run the same loaders, and onDestroyView stops
 * polling and unbinds the service.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.v2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galmelix.dhealth.AppApplication;
import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.HealthResultBean;
import com.galmelix.dhealth.data.bean.MedicalReportBean;
import com.galmelix.dhealth.data.bean.SelectedRoleBean;
import com.galmelix.dhealth.data.bean.SeqNoBean;
import com.galmelix.dhealth.data.bean.SurveyScoreBean;
import com.galmelix.dhealth.foodplan.AddPhotoReportFragment;
import com.galmelix.dhealth.foodplan.MedicalReportFragment;
import com.galmelix.dhealth.foodplan.PdfListFragment;
import com.galmelix.dhealth.network.api.DhealthApiService;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.mvp.view.activity.AddDataWebviewActivity;
import com.galmelix.dhealth.mvp.view.activity.DeviceHealListActivity;
import com.galmelix.dhealth.mvp.view.activity.SelectedRolesActivity;
import com.galmelix.dhealth.mvp.view.activity.webview.CameraWebViewActivity;
import com.galmelix.dhealth.mvp.view.activity.webview.HealthAssessmentWebActivity;
import com.galmelix.dhealth.mvp.view.adapter.v2.HealthyDataAdapter;
import com.galmelix.dhealth.utils.ClickUtils;
import com.vellanor.common.utils.DensityUtils;
import com.galmelix.dhealth.utils.CalorieCalculator;
import com.galmelix.dhealth.v3.activity.DataChartDetailsActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.Event;
import com.vellanor.common.bean.User;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.net.common.IdeaApi;
import com.today.step.lib.ISportStepInterface;
import com.today.step.lib.TodayStepService;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener;

import com.vellanor.common.utils.ImageLoader2;
import com.vellanor.common.utils.RxLifecycleUtils;
import com.vellanor.common.utils.SpUtils;
import com.vellanor.common.utils.ToastUtils;
import com.vellanor.common.utils.UserManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import me.yokeyword.fragmentation.SupportFragment;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Handles its own view clicks, and for both tile adapters also item clicks and child-view clicks;
 * which list a tile click refers to is decided by comparing the calling adapter against
 * healthAdapter.
 */
public class HealthyDataFragment extends BaseMvpFragment implements View.OnClickListener, BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener {


    private NestedScrollView scrollView;
    private TextView titleText, smartDeviceText, startEvaluateText;
    private ImageView scrollHeadImage, moreDataImage;

    private ImageView headImage;
    private TextView nameText, genderText, ageText, rolesText;
    private RelativeLayout medicalBodyLayout;

    private RelativeLayout healthyEvaluateLayout;
    private TextView evaluateCountText;

    private TextView evaluateTimeText;
    private RelativeLayout medicalReportLayout;
    private TextView medicalReportCountText, checkTimeText;
    private ImageView pdfReportImage, cameraReportImage;

    private SwipeRecyclerView healthDataRecycler, bodyDataRecycler;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Code of the selected family member, set only in loadRoleInfo from storage; loadHealthResults
     * checks whether it is empty to decide if the locally counted steps and energy are shown.
     */
    private String familyCode;

    /**
     * Modules whose type is "3" go here and all other types go to bodyItems. Both lists are
     * cleared and refilled in place by showHealthResults, so the drag listeners and click handlers
     * keep indexing the same list objects.
     */
    private List<HealthResultBean> healthItems = new ArrayList<>();
    private List<HealthResultBean> bodyItems = new ArrayList<>();
    /**
     * Recreated on every showHealthResults call; the drag listeners, click handlers and step
     * updater read these fields when they run, so they reach the adapter currently on screen.
     */
    private HealthyDataAdapter healthAdapter, bodyAdapter;

    private ISportStepInterface stepService;
    /**
     * stepCount and energyCost fill the STEP and COST tiles and are seeded from storage; calories
     * is computed in updateStepCount and stored under the key that later seeds energyCost.
     */
    private int stepCount, energyCost, calories;
    /**
     * Milliseconds between step polls; each poll schedules the next one with this delay.
     */
    private long stepPollDelay = 2000;

    /**
     * The Handler constructor without a Looper argument binds to the Looper of the thread that
     * constructs the fragment; every message it receives is handled by StepCountCallback.
     */
    private Handler handler = new Handler(new StepCountCallback());

    /**
     * Kept so onDestroyView unbinds exactly the connection bound in initStepData, and cleared
     * afterwards so a second call does not unbind again.
     */
    private ServiceConnection stepConnection;




    /**
     * No presenter is used; all loading goes directly through HealthDataManager and the API
     * service.
     */
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_healthy_data_new;
    }

    @Override
    protected void initView() {

        // Copies the stored member code into a second key before anything loads, so whatever reads
        // that key sees the member selected when this view was built.
        String oldcode = (String) SpUtils.get("family_code", "");
        SpUtils.put("family_report_code", oldcode);
        Toolbar toolbar = findViewById(R.id.toolbar);

        headImage = findViewById(R.id.iv_headImgage);
        refreshLayout = findViewById(R.id.swp_refresh);
        moreDataImage = findViewById(R.id.iv_moredata);
        rolesText = findViewById(R.id.tv_roles);
        // Pull-to-refresh reloads both the tiles and the reports; the spinner is turned off only
        // in the report-list request's onFinish, not by the tile request.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadHealthResults();
                refreshReports();
            }
        });
        nameText = findViewById(R.id.tv_name);
        medicalBodyLayout = findViewById(R.id.rl_medical_body);
        titleText = findViewById(R.id.tv_title);
        scrollHeadImage = findViewById(R.id.iv_scrooHeadImg);
        scrollView = findViewById(R.id.netscroll);
        startEvaluateText = findViewById(R.id.tv_start_evluate);
        genderText = findViewById(R.id.tv_gender);
        smartDeviceText = findViewById(R.id.tv_smart_device);
        ageText = findViewById(R.id.tv_age);
        healthyEvaluateLayout = findViewById(R.id.rl_healthy_evaluate);
        evaluateCountText = findViewById(R.id.tv_count_evalute);
        evaluateTimeText = findViewById(R.id.tv_evulate_time);
        TextView scoreText = findViewById(R.id.tv_score);
        medicalReportLayout = findViewById(R.id.rl_medical_report);
        medicalReportCountText = findViewById(R.id.tv_count_mereport);
        checkTimeText = findViewById(R.id.tv_check_time);
        pdfReportImage = findViewById(R.id.rl_pdf_report);
        cameraReportImage = findViewById(R.id.rl_camera_report);
        healthDataRecycler = findViewById(R.id.recy_healthdata);
        bodyDataRecycler = findViewById(R.id.recy_bodydata);

        healthyEvaluateLayout.setOnClickListener(this);
        medicalReportLayout.setOnClickListener(this);
        pdfReportImage.setOnClickListener(this);
        cameraReportImage.setOnClickListener(this);
        smartDeviceText.setOnClickListener(this);
        startEvaluateText.setOnClickListener(this);
        medicalBodyLayout.setOnClickListener(this);
        moreDataImage.setOnClickListener(this);
        // Switches the toolbar between an opaque and a transparent style around a 71dp scroll
        // offset. The check depends on direction: moving down past 71dp turns it opaque, moving up
        // to below 71dp turns it back, so scrolling down while still under 71dp changes nothing.
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                int scrollViewMeasuredHeight = scrollView.getChildAt(0).getMeasuredHeight();//获取scrollview的高度
                int distance = scrollViewMeasuredHeight - scrollView.getMeasuredHeight();//内部布局高度与scrollview高度差值
                Log.e("scrollY", scrollY + "" );
                if (scrollY > oldScrollY) {

                    // Example: if 71dp is 213px on a 3x screen, scrolling down from 200 to 220
                    // switches to the white style, while scrolling down from 100 to 150 leaves the
                    // style as it was.
                    if (scrollY > DensityUtils.dp2px(_mActivity, 71.0F)) {
                        toolbar.setBackgroundColor(getResources().getColor(R.color.white));
                        titleText.setTextColor(getResources().getColor(R.color.three_three));
                        smartDeviceText.setTextColor(getResources().getColor(R.color.three_three));
                        scrollHeadImage.setImageResource(R.color.white);

                    }
                } else {

                    if (scrollY < DensityUtils.dp2px(_mActivity, 71.0F)) {
                        toolbar.setBackgroundColor(getResources().getColor(R.color.transparent));
                        titleText.setTextColor(getResources().getColor(R.color.white));
                        smartDeviceText.setTextColor(getResources().getColor(R.color.white));
                        scrollHeadImage.setImageResource(R.drawable.data_any_bg);
                    }

                }
            }
        });



        // Drag sorting only needs the RecyclerViews, and its listeners read the adapter fields
        // when a move happens, so it can be wired before the tiles arrive.
        initStepData();
        setupDragSort();
        loadRoleInfo();


        refreshReports();


    }

    /**
     * Fires two independent requests: the survey score, which goes to showScore, and the report
     * list, whose first entry with status "1" fills the medical report summary.
     */
    private void refreshReports() {
        //综合评分
        HealthDataManager.getInstance().getSurveyResult("dhealth").compose(RxLifecycleUtils.applySchedulers(this)).subscribe(new DefaultObserver<BasicResponse<SurveyScoreBean>>() {
            @Override
            public void onSuccess(BasicResponse<SurveyScoreBean> response) {
                SurveyScoreBean bean = response.getData();
                showScore(bean);
            }
        });


        // A separate API service is built on each call for the fixed base address given here; the
        // request body is a JSON object carrying a type of "0" and a version field.
        DhealthApiService mIdeaApiService = IdeaApi.getApiService(DhealthApiService.class, "https://health-app.example/");
        HashMap<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("type", "0");
        bodyMap.put("version", "4.0.6");

        String strEntity = new Gson().toJson(bodyMap);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), strEntity);

        mIdeaApiService.getReportList(body).compose(RxLifecycleUtils.bindSchedulers(this)).subscribe(new DefaultObserver<BasicResponse<List<MedicalReportBean>>>() {
            @Override
            public void onSuccess(BasicResponse<List<MedicalReportBean>> response) {
                List<MedicalReportBean> helist = response.getData();
                // Scans in list order and stops at the first report with status "1". If none
                // matches, or the list is null or empty, the summary keeps its previous text.
                // Example: statuses 0, 1, 1 show only the second entry.
                if(helist!=null&&helist.size()>0){
                    for (int i = 0; i <helist.size() ; i++) {
                        MedicalReportBean bean =helist.get(i);
                        if (bean.getStatus().equals("1")){

                            medicalReportCountText.setText(bean.getAbnormalCount() + "项异常");
                            checkTimeText.setText(bean.getReportTime());
                            return;
                        }
                    }

                }
            }

            // Stops the pull-to-refresh spinner when the report-list request finishes; the score
            // request has no such hook, so the end of the spinner follows this request alone.
            @Override
            public void onFinish(Throwable e) {
                super.onFinish(e);
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * An isEmpty value of "0" shows the no-score label and clears the time. Otherwise a non-zero
     * total replaces the label with the total score, and a zero total leaves the previous label.
     * In both of those cases a non-empty creation time is then written to the time text, and an
     * empty one leaves it as it was.
     */
    private void showScore(SurveyScoreBean bean) {

        if (bean.getIsEmpty().equals("0")) {
            evaluateCountText.setText("暂无评分");
            evaluateTimeText.setText("");
        } else {
            if (bean.getTotal() == 0) {
            } else {
                evaluateCountText.setText("综合评分" + bean.getTotal() + "分");
                evaluateTimeText.setText("");
            }
            if (!TextUtils.isEmpty(bean.getCreateTime())) {
                evaluateTimeText.setText(bean.getCreateTime());
            }
        }
    }

    /**
     * Enables long-press dragging on both lists. Each listener moves the dragged item one
     * neighbour at a time and swaps seqNo values along the way, so seqNo keeps following list
     * position, then uploads the full order. Example: A(1), B(2), C(3) dragged from 0 to 2 becomes
     * B(1), C(2), A(3).
     */
    private void setupDragSort() {
        healthDataRecycler.setLongPressDragEnabled(true);
        bodyDataRecycler.setLongPressDragEnabled(true);

        OnItemMoveListener mItemMoveListener = new OnItemMoveListener() {
            @Override
            public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
                int fromPosition = srcHolder.getAdapterPosition();
                int toPosition = targetHolder.getAdapterPosition();
                // Stepping one neighbour at a time shifts every item in between by one and lets
                // swapSeqNo trade numbers pairwise, so the run of seqNo values stays in position
                // order.
                if (fromPosition < toPosition) {
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(healthItems, i, i + 1);
                        swapSeqNo(i, i+1,healthItems);
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(healthItems, i, i - 1);
                        swapSeqNo(i, i-1,healthItems);
                    }
                }
                // Only the data list was changed by hand, so the adapter is told about the single
                // move and shifts the items in between on screen.
                healthAdapter.notifyItemMoved(fromPosition, toPosition);

                // Sends the seqNo of every tile in both lists, not only the moved ones, each time
                // this listener fires.
                uploadSortOrder();



                // Returning true reports the move as accepted to the drag library.
                return true;
            }

            @Override
            public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {
            }
        };
        // Same stepwise swap as the first listener but on bodyItems and bodyAdapter; the upload
        // still includes both lists.
        OnItemMoveListener mItemMoveListener2 = new OnItemMoveListener() {
            @Override
            public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
                // 当Item被拖拽的时候。
                int fromPosition = srcHolder.getAdapterPosition();
                int toPosition = targetHolder.getAdapterPosition();
                if (fromPosition < toPosition) {
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(bodyItems, i, i + 1);
                        swapSeqNo(i, i+1, bodyItems);
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(bodyItems, i, i - 1);
                        swapSeqNo(i, i-1, bodyItems);
                    }
                }
                bodyAdapter.notifyItemMoved(fromPosition, toPosition);
                uploadSortOrder();

                return true;
            }

            @Override
            public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {
            }
        };

        healthDataRecycler.setOnItemMoveListener(mItemMoveListener);
        bodyDataRecycler.setOnItemMoveListener(mItemMoveListener2);

    }

    @Override
    protected void initData() {
        // Only the tiles load here; the profile and reports are started from initView.
        loadHealthResults();
    }

    /**
     * Chooses the STEP and COST values before requesting the module list: with no member code the
     * stored local counts are used, otherwise both are 0. familyCode is assigned only in
     * loadRoleInfo, so the outcome depends on whether that has already run.
     */
    private void loadHealthResults() {
        if (TextUtils.isEmpty(familyCode)) {
            energyCost = (Integer) SpUtils.get("dhealth_coast", 0);
            stepCount = (Integer) SpUtils.get("dhealth_steps", 0);
        } else {
            energyCost = 0;
            stepCount = 0;
        }
        // The response list goes straight to showHealthResults, which rebuilds both lists and both
        // adapters.
        HealthDataManager.getInstance().listHealthDataModules().compose(RxLifecycleUtils.bindSchedulers(this)).subscribe(new DefaultObserver<BasicResponse<List<HealthResultBean>>>() {
            @Override
            public void onSuccess(BasicResponse<List<HealthResultBean>> response) {
                List<HealthResultBean> resultBeanList = response.getData();
                showHealthResults(resultBeanList);
            }
        });
    }


    /**
     * Splits modules by type and sets a display status per tile: for type "3", STEP and COST get
     * status 1 and one attribute holding the local count, BG gets 3, and any other code gets 2;
     * every other type gets 2 and goes to the body list. Incoming order is kept within each list.
     */
    private void showHealthResults(List<HealthResultBean> resultBeanList) {
        // Clearing in place rather than reassigning keeps the same list objects that the drag
        // listeners and click handlers index into.
        healthItems.clear();
        bodyItems.clear();


        for (int i = 0; i < resultBeanList.size(); i++) {
            HealthResultBean resultBean = resultBeanList.get(i);
            if ("3".equals(resultBean.getType())) {
                switch (resultBean.getCode()) {
                    case "STEP":
                        resultBean.setTypeStatus(1);
                        // Any attributes sent by the server are replaced by a single one holding
                        // the count as text; for example a stepCount of 4210 gives the value
                        // "4210".
                        List<HealthResultBean.AttributeListBean> attributeListBeans = new ArrayList<>();
                        HealthResultBean.AttributeListBean attributeListBean = new HealthResultBean.AttributeListBean();
                        attributeListBean.setValue(stepCount + "");
                        attributeListBeans.add(attributeListBean);
                        resultBean.setAttributeList(attributeListBeans);
                        break;
                    case "COST":
                        resultBean.setTypeStatus(1);
                        List<HealthResultBean.AttributeListBean> attributeListBeans2 = new ArrayList<>();
                        HealthResultBean.AttributeListBean attributeListBean2 = new HealthResultBean.AttributeListBean();
                        attributeListBean2.setValue(energyCost + "");
                        attributeListBeans2.add(attributeListBean2);
                        resultBean.setAttributeList(attributeListBeans2);
                        break;
                    case "BG":
                        resultBean.setTypeStatus(3);
                        break;
                    default:
                        resultBean.setTypeStatus(2);
                        break;

                }
                healthItems.add(resultBean);
            } else {
                resultBean.setTypeStatus(2);
                bodyItems.add(resultBean);
            }


        }


        // New adapters and layout managers are built on every load, and the fields are overwritten
        // so later notify calls reach the adapter now attached.
        healthAdapter = new HealthyDataAdapter(healthItems);
        healthAdapter.setOnItemChildClickListener(this);
        healthAdapter.setOnItemClickListener(this);
        healthDataRecycler.setLayoutManager(new LinearLayoutManager(_mActivity));
        healthDataRecycler.setAdapter(healthAdapter);

        bodyAdapter = new HealthyDataAdapter(bodyItems);
        bodyAdapter.setOnItemChildClickListener(this);
        bodyAdapter.setOnItemClickListener(this);
        bodyDataRecycler.setLayoutManager(new LinearLayoutManager(_mActivity));
        bodyDataRecycler.setAdapter(bodyAdapter);


    }


    @Override
    public void onClick(View v) {
        // When ClickUtils reports a fast repeat for this view id, only a toast is shown and
        // nothing is opened.
        if (ClickUtils.isFastDoubleClick(v.getId())) {
            ToastUtils.show("请勿重复点击");
        } else {
            switch (v.getId()) {
                case R.id.iv_moredata:
                    Intent it = new Intent(_mActivity, SelectedRolesActivity.class);
                    startActivity(it);
                    break;
                case R.id.rl_healthy_evaluate:
                    startActivity(new Intent(_mActivity, HealthAssessmentWebActivity.class));
                    break;
                case R.id.rl_medical_report:
                    // The three report entries push fragments onto the parent fragment's stack, so
                    // the parent must be a SupportFragment; each logs an analytics event first.
                    MobclickAgent.onEvent(_mActivity, "app_JK_SJ_tijianbaogao");
                    ((SupportFragment) getParentFragment()).start(MedicalReportFragment.newInstance());
                    break;
                case R.id.rl_pdf_report:
                    MobclickAgent.onEvent(_mActivity, "app_JK_SJ_pdf");
                    ((SupportFragment) getParentFragment()).start(PdfListFragment.newInstance(4));
                    break;
                case R.id.rl_camera_report:
                    MobclickAgent.onEvent(_mActivity, "app_JK_SJ_photo");
                    ((SupportFragment) getParentFragment()).start(AddPhotoReportFragment.newInstance(0));
                    break;
                case R.id.tv_smart_device:
                    startActivity(new Intent(_mActivity, DeviceHealListActivity.class));
                    break;
                case R.id.tv_start_evluate:
                    // The posture page gets the user's token, the URI-encoded user name and the
                    // value stored under userPhone as query parameters; that stored value is
                    // appended without encoding.
                    Intent intent = new Intent(_mActivity, CameraWebViewActivity.class);
                    String phones = (String) SpUtils.get("userPhone", "");
                    String url = "https://health-app.example/html/dhealth-appx-front/posturePhoto?ut=" + UserManager.getUser().getUt() + "&name=" + Uri.encode(UserManager.getUser().getName()) + "&userKey=" + phones;

                    intent.putExtra("weburl", url);
                    startActivity(intent);
                    break;
                case R.id.rl_medical_body:
                    // Same page host and parameters as the case above, but the list page instead
                    // of the photo page.
                    Intent intent2 = new Intent(_mActivity, CameraWebViewActivity.class);
                    String phones2 = (String) SpUtils.get("userPhone", "");
                    String url2 = "https://health-app.example/html/dhealth-appx-front/postureList?ut=" + UserManager.getUser().getUt() + "&name=" + Uri.encode(UserManager.getUser().getName()) + "&userKey=" + phones2;
                    intent2.putExtra("weburl", url2);
                    startActivity(intent2);
                    break;
            }
        }
    }


    /**
     * Reads the member code from storage, fetches all family members and fills the header from the
     * one whose code matches; if none matches, the header keeps its earlier values.
     */
    private void loadRoleInfo() {
        familyCode = (String) SpUtils.get("family_code", "");
        HealthDataManager.getInstance().listFamilyMembers().compose(RxLifecycleUtils.bindSchedulers(this)).subscribe(new DefaultObserver<BasicResponse<List<SelectedRoleBean>>>() {
            @Override
            public void onSuccess(BasicResponse<List<SelectedRoleBean>> response) {
                List<SelectedRoleBean> roleBeanList = response.getData();
                for (int i = 0; i < roleBeanList.size(); i++) {
                    SelectedRoleBean selectedRoleBean = roleBeanList.get(i);
                    if (selectedRoleBean.getCode().equals(familyCode)) {
                        ageText.setText("" + selectedRoleBean.getAge());
                        nameText.setText(selectedRoleBean.getName());
                        // Gender "1" shows the female label; "0" and any other value show the male
                        // label.
                        switch (selectedRoleBean.getGender()) {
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
                        // A missing or empty avatar falls back to a default drawable chosen by
                        // gender: "0" gets img_male_normal and every other value, unknown ones
                        // included, gets img_femal_normal.
                        if (selectedRoleBean.getAvatar() != null && !TextUtils.isEmpty(selectedRoleBean.getAvatar())) {
                            ImageLoader2.loadImage(headImage, selectedRoleBean.getAvatar());
                        } else {
                            if ("0".equals(selectedRoleBean.getGender())) {
                                headImage.setImageResource(R.drawable.img_male_normal);
                            } else {
                                headImage.setImageResource(R.drawable.img_femal_normal);
                            }
                        }

                        // An unrecognised relation code sets an empty label, and an empty relation
                        // code leaves the previous label text in place.
                        if (!TextUtils.isEmpty(selectedRoleBean.getRelationType())) {
                            String relationType = "";
                            switch (selectedRoleBean.getRelationType()) {
                                case "-1":
                                    relationType = "本人";
                                    break;
                                case "1":
                                    relationType = "父母";
                                    break;
                                case "2":
                                    relationType = "配偶";
                                    break;
                                case "3":
                                    relationType = "子女";
                                    break;
                                case "4":
                                    relationType = "长辈";
                                    break;
                                case "0":
                                    relationType = "其他";
                                    break;
                            }
                            rolesText.setText(relationType);
                        }
                        // Styling is chosen separately from the label: "-1" gets one text color
                        // and background, and every other value, null or empty included, gets the
                        // other pair.
                        if ("-1".equals(selectedRoleBean.getRelationType())) {
                            rolesText.setTextColor(Color.parseColor("#FF10A8E5"));
                            rolesText.setBackgroundResource(R.drawable.renctangle_blue_roles_default);
                        } else {
                            rolesText.setTextColor(Color.parseColor("#FFF5A623"));
                            rolesText.setBackgroundResource(R.drawable.renctangle_yellow_roles_default);
                        }
                    }
                }
            }
        });


    }


    /**
     * Polling loop for the step service: each message with what 0 reads the current count, calls
     * updateStepCount only when it differs from stepCount, and always schedules the next message,
     * even while the service is null. The loop stops only when onDestroyView removes the pending
     * messages.
     */
    class StepCountCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            // 这里获取步数
            if (msg.what == 0) {
                if (stepService != null) {

                    int steps = 0; //int類型，當前的步數
                    // If the remote call fails, steps stays 0, so a non-zero stepCount counts as a
                    // change and the tiles are set to 0.
                    try {
                        steps = stepService.getCurrentTimeSportStep();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    if (stepCount != steps) { //步數更新
                        stepCount = steps;
                        updateStepCount();
                    }
                }

                handler.sendEmptyMessageDelayed(0, stepPollDelay);
            }
            // Returning false lets the Handler go on to its own handleMessage, which does nothing
            // for a plain Handler.
            return false;
        }
    }

    /**
     * Refreshed from UserManager on every step update and read inside the posted block for height,
     * weight, gender and birth.
     */
    private User user;

    /**
     * Stores the new step count, then on the UI thread rewrites the STEP tile and recomputes the
     * COST tile. Calories come from CalorieCalculator with a distance of 0.0 and the user's height
     * and weight parsed as floats; any exception there, such as an unparsable height, skips the
     * calorie part after the STEP tile has already been updated.
     */
    private void updateStepCount() {
        user = UserManager.getUser();
        SpUtils.put("dhealth_steps", stepCount);
        // runOnUiThread runs the block at once on the main thread and posts it otherwise, so the
        // list and adapter changes happen on the main thread whichever thread calls this.
        _mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < healthItems.size(); i++) {
                    HealthResultBean beanm = healthItems.get(i);
                    if ("STEP".equals(beanm.getCode())) {
                        List<HealthResultBean.AttributeListBean> attributeListBeans = new ArrayList<>();
                        HealthResultBean.AttributeListBean attributeListBean = new HealthResultBean.AttributeListBean();
                        attributeListBean.setValue(stepCount + "");
                        attributeListBeans.add(attributeListBean);
                        beanm.setAttributeList(attributeListBeans);
                        healthAdapter.notifyItemChanged(i);
                    }
                }
                try {
                    calories = CalorieCalculator.calculateDailyCost(stepCount, 0.0f, Float.valueOf(user.getHeight()), Float.valueOf(user.getWeight()), user.getGender(), user.getBirth());
                    for (int i = 0; i < healthItems.size(); i++) {
                        // Stored under the key that initStepData and loadHealthResults read back
                        // into energyCost.
                        SpUtils.put("dhealth_coast", calories);
                        HealthResultBean beanm = healthItems.get(i);
                        if ("COST".equals(beanm.getCode())) {
                            List<HealthResultBean.AttributeListBean> attributeListBeans = new ArrayList<>();
                            HealthResultBean.AttributeListBean attributeListBean = new HealthResultBean.AttributeListBean();
                            attributeListBean.setValue(calories + "");
                            attributeListBeans.add(attributeListBean);
                            beanm.setAttributeList(attributeListBeans);
                            healthAdapter.notifyItemChanged(i);
                        }
                    }
                } catch (Exception ex) {

                }
            }
        });

    }

    /**
     * Seeds the counts from storage so the tiles have values before the service answers,
     * initializes the step library, and binds the step service with BIND_AUTO_CREATE so it is
     * created if not already running. Polling starts only once the connection arrives.
     */
    private void initStepData() {
        energyCost = (Integer) SpUtils.get("dhealth_coast", 0);
        stepCount = (Integer) SpUtils.get("dhealth_steps", 0);
        com.today.step.lib.TodayStepManager.init(AppApplication.getInstance());
        Intent stepservice = new Intent(getActivity(), TodayStepService.class);
        // requireNonNull throws here when the fragment has no activity, before bindService is
        // reached.
        Objects.requireNonNull(getActivity()).bindService(stepservice, stepConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                stepService = ISportStepInterface.Stub.asInterface(service);
                try {
                    // This read changes stepCount without touching the tiles, so the first poll
                    // refreshes them only if the count moves after this point.
                    stepCount = stepService.getCurrentTimeSportStep();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                handler.sendEmptyMessageDelayed(0, stepPollDelay);
            }

            @Override
            public void onServiceDisconnected(android.content.ComponentName name) {

            }
        }, Context.BIND_AUTO_CREATE);


    }


    /**
     * Opens the add-data web page for the tile whose child view was tapped. The list is chosen by
     * adapter identity and the tile code picks a page carrying the user's token; a code with no
     * case, such as STEP, COST or a body code other than the three listed, still starts the
     * activity with an empty URL.
     */
    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        String urladddata = "";
        Intent addDataIntent = new Intent(_mActivity, AddDataWebviewActivity.class);
        if (adapter == healthAdapter) {
            HealthResultBean bean = healthItems.get(position);
            switch (bean.getCode()) {
                case "SLEEP":
                    //睡眠时长
                    MobclickAgent.onEvent(_mActivity, "app_SJGL_shuimian");
                    urladddata = "https://health-app.example/html/dhealth-appx-front/sleepAdd?ut=" + UserManager.getUser().getUt();
                    break;
                case "HEART":
                    //心率
                    MobclickAgent.onEvent(_mActivity, "app_SJGL_xinlv");
                    urladddata = "https://health-app.example/html/dhealth-appx-front/heartAdd?ut=" + UserManager.getUser().getUt();

                    break;
                case "BG":
                    //血糖
                    MobclickAgent.onEvent(_mActivity, "app_SJGL_xuetang");
                    urladddata = "https://health-app.example/html/dhealth-appx-front/detail3Add?ut=" + UserManager.getUser().getUt();
                    break;
                case "BP":
                    //血压
                    MobclickAgent.onEvent(_mActivity, "app_SJGL_xueya");
                    urladddata = "https://health-app.example/html/dhealth-appx-front/detail2Add?ut=" + UserManager.getUser().getUt();
                    break;
                case "TEMP":
                    //体温
                    MobclickAgent.onEvent(_mActivity, "app_SJGL_tiwen");
                    urladddata = "https://health-app.example/html/dhealth-appx-front/tempAdd?ut=" + UserManager.getUser().getUt();
                    break;
                case "WE":
                    //体重
                    MobclickAgent.onEvent(_mActivity, "app_SJGL_tizhong");
                    urladddata = "https://health-app.example/html/dhealth-appx-front/weightAdd?ut=" + UserManager.getUser().getUt();
                    break;
            }
        } else {
            HealthResultBean bean = bodyItems.get(position);
            switch (bean.getCode()) {
                case "CHEST":
                    //胸围
                    MobclickAgent.onEvent(_mActivity, "app_SJGL_xiongwei");
                    urladddata = "https://health-app.example/html/dhealth-appx-front/chestAdd?ut=" + UserManager.getUser().getUt();
                    break;
                case "WAIST":
                    //腰围
                    MobclickAgent.onEvent(_mActivity, "app_SJGL_yaowei");
                    urladddata = "https://health-app.example/html/dhealth-appx-front/waistAdd?ut=" + UserManager.getUser().getUt();
                    break;
                case "HIP":
                    //臀围
                    MobclickAgent.onEvent(_mActivity, "app_SJGL_tunwei");
                    urladddata = "https://health-app.example/html/dhealth-appx-front/hipAdd?ut=" + UserManager.getUser().getUt();
                    break;


            }
        }


        addDataIntent.putExtra("urladddata", urladddata);
        startActivity(addDataIntent);
    }

    /**
     * Opens the chart detail screen with a page URL, toolbar color and title chosen by tile code.
     * The member code is read from storage at click time and sent as servantCode, so the chart
     * follows the stored value rather than familyCode. A code with no case passes three empty
     * strings.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        String urldata = "";
        String toolbarcolor = "";
        String title = "";
        String oldcode = (String) SpUtils.get("family_code", "");
        Intent dataIntent = new Intent(_mActivity, DataChartDetailsActivity.class);


        if (adapter == healthAdapter) {
            HealthResultBean bean = healthItems.get(position);
            switch (bean.getCode()) {
                case "STEP":
                    //步数
                    MobclickAgent.onEvent(_mActivity, "app_SJGL_bushu");
                    urldata = "https://health-app.example/html/dhealth-appx-front/steps?ut=" + UserManager.getUser().getUt() + "&&servantCode=" + oldcode;
                    toolbarcolor = "#febc5c";
                    title = "步数";
                    break;
                case "COST":
                    //消耗
                    MobclickAgent.onEvent(_mActivity, "app_SJGL_xiaohao");
                    urldata = "https://health-app.example/html/dhealth-appx-front/energy?ut=" + UserManager.getUser().getUt() + "&&servantCode=" + oldcode;
                    toolbarcolor = "#41C8FF";
                    title = "消耗";
                    break;
                case "SLEEP":
                    //睡眠时长
                    urldata = "https://health-app.example/html/dhealth-appx-front/sleep?ut=" + UserManager.getUser().getUt() + "&&servantCode=" + oldcode;
                    toolbarcolor = "#8BA5F0";
                    title = "睡眠";
                    break;
                case "HEART":
                    //心率
                    urldata = "https://health-app.example/html/dhealth-appx-front/heart?ut=" + UserManager.getUser().getUt() + "&&servantCode=" + oldcode;

                    toolbarcolor = "#febc5c";
                    title = "心率";

                    break;
                case "BG":
                    //血糖
                    urldata = "https://health-app.example/html/dhealth-appx-front/detail3New?ut=" + UserManager.getUser().getUt() + "&&servantCode=" + oldcode;

                    toolbarcolor = "#8BA5F0";
                    title = "血糖";
                    break;
                case "BP":
                    //血压
                    urldata = "https://health-app.example/html/dhealth-appx-front/detail2New?ut=" + UserManager.getUser().getUt() + "&&servantCode=" + oldcode;

                    toolbarcolor = "#41C8FF";
                    title = "血压";

                    break;
                case "TEMP":
                    //体温
                    toolbarcolor = "#8BA5F0";
                    title = "体温";
                    urldata = "https://health-app.example/html/dhealth-appx-front/temp?ut=" + UserManager.getUser().getUt() + "&&servantCode=" + oldcode;

                    break;
                case "WE":
                    //体重
                    MobclickAgent.onEvent(_mActivity, "app_SJGL_tizhong");
                    urldata = "https://health-app.example/html/dhealth-appx-front/weight?ut=" + UserManager.getUser().getUt() + "&&servantCode=" + oldcode;

                    toolbarcolor = "#41C8FF";
                    title = "体重";
                    break;
            }
        } else {
            HealthResultBean bean = bodyItems.get(position);
            switch (bean.getCode()) {
                case "CHEST":
                    //胸围

                    toolbarcolor = "#febc5c";
                    title = "胸围";
                    urldata = "https://health-app.example/html/dhealth-appx-front/chest?ut=" + UserManager.getUser().getUt() + "&&servantCode=" + oldcode;

                    break;
                case "WAIST":
                    //腰围


                    urldata = "https://health-app.example/html/dhealth-appx-front/waist?ut=" + UserManager.getUser().getUt() + "&&servantCode=" + oldcode;

                    toolbarcolor = "#febc5c";
                    title = "腰围";
                    break;
                case "HIP":
                    //臀围
                    toolbarcolor = "#febc5c";
                    title = "臀围";
                    urldata = "https://health-app.example/html/dhealth-appx-front/hip?ut=" + UserManager.getUser().getUt() + "&&servantCode=" + oldcode;
                    break;


            }
        }

        dataIntent.putExtra("urldata", urldata);
        dataIntent.putExtra("toolbarcolor", toolbarcolor);
        dataIntent.putExtra("title", title);

        startActivity(dataIntent);

    }

    /**
     * Builds one id and seqNo pair per tile, health tiles first and body tiles after, and posts
     * them as a moduleList JSON body. The success callback does nothing, so the screen keeps its
     * own order whatever the server replies.
     */
    private void uploadSortOrder() {
        List<SeqNoBean> seqNoBeans = new ArrayList<>();
        for (int i = 0; i < healthItems.size(); i++) {
            SeqNoBean seqNoBean = new SeqNoBean();
            seqNoBean.setId(healthItems.get(i).getId());
            seqNoBean.setSeqNo(healthItems.get(i).getSeqNo());
            seqNoBeans.add(seqNoBean);
        }
        for (int i = 0; i < bodyItems.size(); i++) {
            SeqNoBean seqNoBean = new SeqNoBean();
            seqNoBean.setId(bodyItems.get(i).getId());
            seqNoBean.setSeqNo(bodyItems.get(i).getSeqNo());
            seqNoBeans.add(seqNoBean);
        }

        HashMap<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("moduleList", seqNoBeans);
        String strEntity = new Gson().toJson(bodyMap);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), strEntity);
        HealthDataManager.getInstance().updateHealthDataSeq(body).compose(RxLifecycleUtils.bindSchedulers(this)).subscribe(new DefaultObserver<BasicResponse>() {
            @Override
            public void onSuccess(BasicResponse response) {

            }
        });


    }

    /**
     * Trades the seqNo values of two positions while leaving the beans in place; called right
     * after Collections.swap so each number stays with its position. Example: after a swap gives
     * B(2), A(1), this yields B(1), A(2).
     */
    private void swapSeqNo(int i, int toindex, List<HealthResultBean> lists) {
        HealthResultBean bean1 = lists.get(i);
        HealthResultBean bean2 = lists.get(toindex);
        int tempflag=bean1.getSeqNo();
        bean1.setSeqNo(bean2.getSeqNo());
        bean2.setSeqNo(tempflag);
    }

    @Override
    public void onDestroyView() {
        // Removing every pending message ends the polling loop, which would otherwise keep
        // scheduling itself; this happens before the service is unbound and nulled.
        handler.removeCallbacksAndMessages(null);
        if (stepConnection != null && getActivity() != null) {
            getActivity().unbindService(stepConnection);
            stepConnection = null;
        }
        stepService = null;
        super.onDestroyView();
    }

    @Override
    protected boolean regEvent() {
        return true;
    }

    /**
     * Handles several refresh actions on the main thread: a family change reloads the header,
     * reports and tiles; the report action reloads only the reports; the three datamanage actions
     * reload only the tiles. Any other action is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginOutMessage(Event event) {

        switch (event.getAction()) {
            case "event_familychanged":
                loadRoleInfo();
                refreshReports();
                loadHealthResults();
                break;
            case "event_report_todata":
                refreshReports();
                break;
            case "event_refresh_datamanage_other":
                loadHealthResults();
                break;
            case "event_refresh_datamanage_weight":
                loadHealthResults();
                break;
            case "event_refresh_datamanage_pressure":
                loadHealthResults();
                break;

        }
    }
}
