/*
 * Shows a list of missions and their points. The list comes from HealthDataManager's listMissions
 * and fills an IntegeralGetAdapter when the view is built, and again each time the fragment is
 * shown after being hidden. Other actions arrive as Event objects through the @Subscribe method. A
 * claim action posts claimMissionPoint, reloads the list and then broadcasts
 * event_notify_getmissionpoint. A complete action uses the mission's code to open a chart
 * fragment, a report fragment or a web view activity. Every load path writes into the same adapter
 * field, and each successful response replaces its whole data set.
 */
package com.galmelix.dhealth.mvp.view.fragment.my;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellanor.common.utils.EventBusUtils;
import com.vellanor.common.utils.RxLifecycleUtils;
import com.vellanor.common.utils.UserManager;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.IntegerGetBean;
import com.galmelix.dhealth.foodplan.EChartDetailsFragment;
import com.galmelix.dhealth.foodplan.MedicalReportFragment;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.mvp.view.activity.webview.CameraWebViewActivity;
import com.galmelix.dhealth.mvp.view.activity.webview.CommonWebViewActivity;
import com.galmelix.dhealth.mvp.view.activity.webview.HealthAssessmentWebActivity;
import com.galmelix.dhealth.mvp.view.adapter.IntegeralGetAdapter;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.Event;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VitalityRecordFragment extends BaseMvpFragment {

    private RecyclerView recyclerView;
    private IntegeralGetAdapter adapter;
    private TextView titleView;

    public static VitalityRecordFragment newInstance() {
        VitalityRecordFragment healthyDataFragment = new VitalityRecordFragment();
        return healthyDataFragment;
    }

    /**
     * No presenter is used; network calls go straight from this fragment to HealthDataManager's
     * service.
     */
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.vitality_record_activity;
    }

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar's navigation icon closes this screen through pop().
        toolbar.setNavigationOnClickListener(v -> {
            pop();
        });
        recyclerView = findViewById(R.id.recy_active_record);
        titleView = findViewById(R.id.tv_title);
        titleView.setText("活力值");
        // The layout manager and adapter must be in place before fetchMissionList runs, because
        // the response is written straight into adapter.
        recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
        adapter = new IntegeralGetAdapter();
        recyclerView.setAdapter(adapter);
        fetchMissionList();
    }

    /**
     * Loads the mission list and hands it to the adapter with setNewData, which replaces whatever
     * rows it held; only the success callback is overridden here.
     */
    private void fetchMissionList() {
        HealthDataManager.getService().listMissions()
                .compose(RxLifecycleUtils.applySchedulers())
                .subscribe(new DefaultObserver<BasicResponse<List<IntegerGetBean>>>() {
                    @Override
                    public void onSuccess(BasicResponse<List<IntegerGetBean>> listBasicResponse) {
                        List<IntegerGetBean> list = listBasicResponse.getData();
                        adapter.setNewData(list);
                    }
                });
    }

    @Override
    protected void initData() {

    }

    /**
     * Handles mission events on the main thread, where the adapter updates and the screen launches
     * below must run.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribe(Event event) {

        // The payload is cast before the action is checked, so any Event delivered here must carry
        // an IntegerGetBean or null, and both branches then read that bean's fields.
        IntegerGetBean integerGetBean = (IntegerGetBean) event.getData();

        if (event.getAction().equals("event_notify_integeral")) {
            // Claims the points of the mission identified by its userMissionId.
            HealthDataManager.getService().claimMissionPoint(integerGetBean.getUserMissionId())
                    .compose(RxLifecycleUtils.applySchedulers())
                    .subscribe(new DefaultObserver<BasicResponse>() {
                        @Override
                        public void onSuccess(BasicResponse basicResponse) {

                            // The list is reloaded only after the claim succeeds, so the row shows
                            // its new state. The event_notify_getmissionpoint broadcast is sent
                            // after setNewData, once the fresh list is in place.
                            HealthDataManager.getService().listMissions()
                                    .compose(RxLifecycleUtils.applySchedulers())
                                    .subscribe(new DefaultObserver<BasicResponse<List<IntegerGetBean>>>() {
                                        @Override
                                        public void onSuccess(BasicResponse<List<IntegerGetBean>> listBasicResponse) {
                                            List<IntegerGetBean> integerGetlist = listBasicResponse.getData();
                                            adapter.setNewData(integerGetlist);
                                            EventBusUtils.sendEvent(new Event("event_notify_getmissionpoint"));
                                        }
                                    });
                        }
                    });
        } else if (event.getAction().equals("event_notify_integeral_tocomplete")) {

            // Each mission code opens the screen where that task is done; a code with no case here
            // does nothing.
            switch (integerGetBean.getCode()) {
                case "MP002":
                    // Chart pages are web URLs that carry the user's ut value as a query
                    // parameter. They open in EChartDetailsFragment with a colour string and a
                    // label.
                    String url = "https://web.example/html/app-front/steps?ut=" + UserManager.getUser().getUt();
                    start(EChartDetailsFragment.newInstance(url, "#febc5c", "步数"));
                    break;
                case "MP003":
                    start(MedicalReportFragment.newInstance());
                    break;
                case "MP005": {
                    startActivity(new Intent(_mActivity, HealthAssessmentWebActivity.class));
                    break;
                }
                case "MP008": {
                    Intent intent = new Intent(_mActivity, CommonWebViewActivity.class);
                    // An empty title is passed for the shop list page; the URL extra carries the
                    // ut value like the chart pages.
                    intent.putExtra("commonwebview_title", "");
                    intent.putExtra("commonwebview_url", "https://web.example/html/app-front/shopList?ut=" + UserManager.getUser().getUt());
                    startActivity(intent);
                    break;
                }
                case "MP009": {
                    Intent intent = new Intent(_mActivity, CameraWebViewActivity.class);
                    // The user's name goes through Uri.encode so that spaces or non-ASCII
                    // characters do not break the query string; ut is appended as is.
                    String postUrl = "https://web.example/html/app-front/posturePhoto?ut=" + UserManager.getUser().getUt() + "&name=" + Uri.encode(UserManager.getUser().getName());
                    intent.putExtra("weburl", postUrl);
                    startActivity(intent);
                    break;
                }
                case "MP010": {
                    String url1 = "https://web.example/html/app-front/weight?ut=" + UserManager.getUser().getUt();
                    start(EChartDetailsFragment.newInstance(url1, "#41C8FF", "体重"));
                    break;
                }
                case "MP011": {
                    String url2 = "https://web.example/html/app-front/detail2New?ut=" + UserManager.getUser().getUt();
                    start(EChartDetailsFragment.newInstance(url2, "#41C8FF", "血压"));
                    break;
                }
                case "MP012": {
                    String url6 = "https://web.example/html/app-front/temp?ut=" + UserManager.getUser().getUt();
                    start(EChartDetailsFragment.newInstance(url6, "#8BA5F0", "体温"));
                    break;
                }
                case "MP013": {
                    String url3 = "https://web.example/html/app-front/detail3New?ut=" + UserManager.getUser().getUt();
                    start(EChartDetailsFragment.newInstance(url3, "#8BA5F0", "血糖"));
                    break;
                }
                case "MP014": {
                    String url5 = "https://web.example/html/app-front/sleep?ut=" + UserManager.getUser().getUt();
                    start(EChartDetailsFragment.newInstance(url5, "#8BA5F0", "睡眠"));
                    break;
                }
                case "MP015": {
                    String url7 = "https://web.example/html/app-front/chest?ut=" + UserManager.getUser().getUt();
                    start(EChartDetailsFragment.newInstance(url7, "#febc5c", "胸围"));
                    break;
                }
                case "MP016": {
                    String url9 = "https://web.example/html/app-front/waist?ut=" + UserManager.getUser().getUt();
                    start(EChartDetailsFragment.newInstance(url9, "#febc5c", "腰围"));
                    break;
                }
                case "MP018": {
                    String url10 = "https://web.example/html/app-front/hip?ut=" + UserManager.getUser().getUt();
                    start(EChartDetailsFragment.newInstance(url10, "#febc5c", "臀围"));
                    break;
                }
                case "MP019": {
                    String url10 = "https://web.example/html/app-front/heart?ut=" + UserManager.getUser().getUt();
                    start(EChartDetailsFragment.newInstance(url10, "#febc5c", "心率"));
                    break;
                }

            }
        }
    }


    /**
     * Reloads the list each time the fragment goes from hidden to shown. initView does the first
     * load, so this covers a fragment that comes back into view without being created again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            fetchMissionList();
        }
    }
}
