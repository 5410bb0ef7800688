/*
 * Shows physical-exam reports for a family member picked from a snapping carousel, with add,
 * camera, interpretation, open and delete actions. initView clears "family_report_code" and builds
 * both lists. When the carousel comes to rest after a drag, the child nearest the screen centre is
 * chosen, its code is stored under that key and initData reloads. initData posts type "0" with a
 * version to getReportList and replaces reportList. canSnap links the drag and idle scroll states
 * so each drag yields one selection, and reportList is shared by the adapter and every click
 * handler.
 */
package com.galmelix.dhealth.foodplan;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.MedicalReportBean;
import com.galmelix.dhealth.data.bean.SelectedRoleBean;
import com.galmelix.dhealth.network.api.DhealthApiService;
import com.galmelix.dhealth.mvp.view.activity.webview.CommonWebViewActivity;
import com.galmelix.dhealth.mvp.view.adapter.FamilyMemberAdapter;
import com.galmelix.dhealth.mvp.view.adapter.MedicalReportAdapter;
import com.galmelix.dhealth.utils.AppUtils;
import com.galmelix.dhealth.utils.view.GalleryLayoutManager;
import com.galmelix.dhealth.v4.activity.ExpertInterpretatiActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.Gson;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.Event;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.net.common.IdeaApi;
import com.vellanor.common.widget.dialog.DialogBuilder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;

import com.vellanor.common.utils.EventBusUtils;
import com.vellanor.common.utils.RxLifecycleUtils;
import com.vellanor.common.utils.SpUtils;
import com.vellanor.common.utils.ToastUtils;
import com.vellanor.common.utils.UserManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MedicalReportFragment extends BaseMvpFragment implements View.OnClickListener, BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemLongClickListener {
    /**
     * Rows shown by reportAdapter and indexed by position in the item handlers. A successful load
     * swaps in a new list.
     */
    private List<MultiItemEntity> reportList;
    private MedicalReportAdapter reportAdapter;
    private Toolbar toolbar;
    private TextView titleView;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView medicalRecyclerView, familyRecyclerView;
    private ImageView cameraView;
    /**
     * Items are read as SelectedRoleBean; the centred item's code becomes the stored report code.
     */
    private FamilyMemberAdapter familyAdapter;
    private View bgView;

    public static MedicalReportFragment newInstance() {
        MedicalReportFragment fragment = new MedicalReportFragment();
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_medical_report_new;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void initView() {
        //清空报告使用的家属编码
        SpUtils.put("family_report_code","");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = findViewById(R.id.tv_title);
        cameraView = findViewById(R.id.iv_camera);
        refreshLayout = findViewById(R.id.smart_refresh);
        titleView.setText("体检报告");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });
        TextView tv_addreport = findViewById(R.id.tv_addreport);
        medicalRecyclerView = findViewById(R.id.recy_medical);
        familyRecyclerView = findViewById(R.id.recy_family);
        bgView = findViewById(R.id.view_bg);
        tv_addreport.setOnClickListener(this);
        cameraView.setOnClickListener(this);
        // The report list scrolls vertically; familyRecyclerView gets its own layout manager
        // further down.
        medicalRecyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
        reportAdapter = new MedicalReportAdapter(reportList);
        // Inflated with the recycler's parent for layout params but left unattached; the adapter
        // shows it when there are no rows.
        View notDataView = getLayoutInflater().inflate(R.layout.empty_view, (ViewGroup) medicalRecyclerView.getParent(), false);
        reportAdapter.setEmptyView(notDataView);
        reportAdapter.setOnItemChildClickListener(this);
        reportAdapter.setOnItemClickListener(this);
        reportAdapter.setOnItemLongClickListener(this);
        medicalRecyclerView.setAdapter(reportAdapter);
        // A pull reruns initData, whose onFinish stops the spinner.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                initData();
            }
        });
        // The carousel combines GalleryLayoutManager with the LinearSnapHelper attached at the end
        // of initView.
        familyRecyclerView.setLayoutManager(new GalleryLayoutManager());

        familyAdapter = new FamilyMemberAdapter();


        // The target x coordinate is half the screen width in pixels; for a 1080-pixel-wide screen
        // it is 540.
        int width = AppUtils.getScreenWidth(_mActivity) / 2;

        //停止滚动后选中离屏幕中央最近的家属并刷新报告
        familyRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only the idle state picks a member, and only when a drag has re-armed canSnap. A
                // later idle without a new drag changes nothing.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                    Log.d("scroll", "SCROLL_STATE_IDLE");
                    if (canSnap) {
                        canSnap = false;
                        List<Integer> list = new ArrayList<>();
                        // For each visible child, the distance is measured from its left edge on
                        // screen (location[0]) to the centre value. With width 540 and children at
                        // x 100, 420 and 760, the distances are 440, 120 and 220.
                        for (int i = 0; i < recyclerView.getChildCount(); i++) {
                            View view = recyclerView.getChildAt(i);
                            int[] location = new int[2];
                            view.getLocationOnScreen(location);
                            Log.e("x,y", location[0] + ":" + location[1]);
                            int res = Math.abs(location[0] - width);
                            list.add(res);
                        }
                        // The smallest distance marks the chosen child. In the example it is 120,
                        // the second child.
                        int s = Collections.min(list);
                        // Scans in child order, so on a tie the leftmost child wins. The return
                        // stops after one selection and one reload.
                        for (int i = 0; i < list.size(); i++) {
                            int value = list.get(i);
                            if (value == s) {
                                View view = recyclerView.getChildAt(i);
                                // A child index is converted to an adapter position, because the
                                // visible children rarely start at position 0.
                                int postiton = recyclerView.getChildAdapterPosition(view);
                                SelectedRoleBean roleBean = (SelectedRoleBean) familyAdapter.getItem(postiton);
                                SpUtils.put("family_report_code", roleBean.getCode());
                                // The code is stored before the reload so everything after this
                                // point sees the newly chosen member.
                                initData();
                                return;
                            }

                        }
                    }

                }
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    Log.d("scroll", "SCROLL_STATE_SETTLING");
                }
                // Only a drag re-arms selection; settling is just logged.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    Log.d("scroll", "SCROLL_STATE_DRAGGING");
                    canSnap = true;
                }

            }

        });
        bgView.setOnClickListener(this);
        familyRecyclerView.setAdapter(familyAdapter);
        // Settles the carousel on an item once a fling ends, which is the idle state the listener
        // above reacts to.
        LinearSnapHelper  mRecycleViewSnaoHeapHelper = new LinearSnapHelper();
        mRecycleViewSnaoHeapHelper.attachToRecyclerView(familyRecyclerView);
    }

    @Override
    protected void initData() {
        List<MultiItemEntity> newList = new ArrayList<>();
        DhealthApiService mIdeaApiService = IdeaApi.getApiService(DhealthApiService.class, "https://health-service.example/");
        HashMap<String, Object> hashMap = new HashMap<>();
        // The disease screen sends type "1" to the same call; this body also carries a version
        // field.
        hashMap.put("type", "0");
        hashMap.put("version", "4.0.6");
        String result = new Gson().toJson(hashMap);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), result);
        mIdeaApiService.getReportList(body)
                .compose(RxLifecycleUtils.bindToLifecycle(MedicalReportFragment.this))
                .subscribe(new DefaultObserver<BasicResponse<List<MedicalReportBean>>>() {
                    @Override
                    public void onSuccess(BasicResponse<List<MedicalReportBean>> response) {
                        // Every result replaces the rows; only a non-empty result posts the two
                        // refresh events.
                        newList.addAll(response.getData());
                        reportList = newList;
                        reportAdapter.setNewData(reportList);
                        if (response.getData().size() > 0) {

                            EventBusUtils.post(new Event("event_h5_torefresh"));
                            EventBusUtils.post(new Event("event_report_todata"));
                        }
                    }

                    @Override
                    public void onFinish(Throwable throwable) {
                        super.onFinish(throwable);
                        // Called from the finish callback rather than onSuccess, so stopping the
                        // spinner does not depend on the success branch.
                        refreshLayout.finishRefresh();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_addreport://增加报告
                // The text button opens the PDF list and the camera icon opens photo capture. Both
                // pass 0, the same number this screen sends as its report type.
                start(PdfListFragment.newInstance(0));
                break;
            case R.id.iv_camera://拍照按钮
                start(AddPhotoReportFragment.newInstance(0));
                break;
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Taps on child views inside a row are handled here; the row index points into reportList.
        MedicalReportBean bean = (MedicalReportBean) reportList.get(position);
        // A null interpretStatus sends the report to ExpertInterpretatiActivity with the bean as
        // an extra. A non-null value other than "0" opens the interpretation web page. A status of
        // exactly "0" does nothing.
        if (bean.getInterpretStatus() != null) {
            if (!"0".equals(bean.getInterpretStatus())) {
                Intent intent = new Intent(_mActivity, CommonWebViewActivity.class);
                intent.putExtra("commonwebview_title", "体检报告解读");
                // The query carries the user's ut value and the report id; for id 57 the URL ends
                // with "&id=57".
                intent.putExtra("commonwebview_url", "https://health-service.example/html/dhealth-appx-front/reportDetail?ut="
                        + UserManager.getUserInfo().getUt() + "&id=" + bean.getId());
                startActivity(intent);
            }
        } else {
            MobclickAgent.onEvent(_mActivity, "app_JK_SJ_jiedu");
            Intent it = new Intent(_mActivity, ExpertInterpretatiActivity.class);
            it.putExtra("expertinterpretatio", bean);
            startActivity(it);
        }
    }

    /**
     * Starts true, so the first time the carousel goes idle it selects a member; after that only a
     * drag re-arms it.
     */
    private boolean canSnap = true;

    @Override
    protected boolean regEvent() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updataReport(Event event) {
        // All three actions trigger the same reload; other actions are ignored.
        if (event.getAction().equals("event_refresh_report")) {
            initData();
        } else if (event.getAction().equals("event_closefragment")) {
            initData();
        } else if (event.getAction().equals("expert_read_topop")) {
            initData();
        }
    }

    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        // The bean and its id are read before the dialog, so confirming deletes this row even if
        // the list is replaced meanwhile.
        MedicalReportBean bean = (MedicalReportBean) reportList.get(position);
        int reportId = bean.getId();

        new DialogBuilder(_mActivity).setTitle("确认删除该条记录?").setRightButton("确认", new DialogBuilder.OnTextClickListener() {
            @Override
            public void onClick(String val) {
                // The row is removed locally first so it vanishes at once; a successful delete
                // reloads the server list.
                reportList.remove(bean);
                reportAdapter.notifyDataSetChanged();
                DhealthApiService mIdeaApiService = IdeaApi.getApiService(DhealthApiService.class, "https://health-service.example/");
                mIdeaApiService.deleteReport("" + reportId)
                        .compose(RxLifecycleUtils.bindToLifecycle(MedicalReportFragment.this))
                        .subscribe(new DefaultObserver<BasicResponse>() {
                            @Override
                            public void onSuccess(BasicResponse response) {
                                ToastUtils.show("删除成功");
                                initData();
                            }
                        });
            }
        }).setLeftButton("取消", null).show();
        // Returning true consumes the long press, so the dialog is the only response.
        return true;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The analytics event is logged before the type check, so even rows of an unmatched type
        // are counted.
        MobclickAgent.onEvent(_mActivity, "app_JK_SJ_baogaoxinxi");
        MedicalReportBean bean = (MedicalReportBean) reportList.get(position);
        // Types 0 and 2 open UnfinishedReportFragment when source is "0" and ReportDetailsFragment
        // otherwise, passing the type as the third argument. Type 1 opens ReportDetailsFragment2.
        // The 0 or "0" argument matches this list's type, and any other type does nothing.
        switch (bean.getItemType()) {
            case 0:
                if ("0".equals(bean.getSource())) {
                    start(UnfinishedReportFragment.newInstance(bean.getId(), 0, 0));
                } else {
                    start(ReportDetailsFragment.newInstance(bean.getId(), 0, 0));
                }
                break;
            case 1:
                start(ReportDetailsFragment2.newInstance(bean.getId(), "0"));
                break;
            case 2:
                if ("0".equals(bean.getSource())) {
                    start(UnfinishedReportFragment.newInstance(bean.getId(), 0, 2));
                } else {
                    start(ReportDetailsFragment.newInstance(bean.getId(), 0, 2));
                }
                break;
        }
    }


}
