package com.galmelix.dhealth.mvp.view.fragment.my;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;

import com.vellanor.common.utils.RxLifecycleUtils;
import com.vellanor.common.utils.SpUtils;
import com.vellanor.common.utils.UserManager;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.MedicalReportBean;
import com.galmelix.dhealth.data.bean.SelectedRoleBean;
import com.galmelix.dhealth.network.api.DhealthApiService;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.mvp.view.activity.webview.CommonWebViewActivity;
import com.galmelix.dhealth.mvp.view.adapter.FamilyMemberAdapter;
import com.galmelix.dhealth.mvp.view.adapter.v2.MyReadReportAdapter;
import com.galmelix.dhealth.utils.AppUtils;
import com.galmelix.dhealth.utils.view.GalleryLayoutManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.net.common.IdeaApi;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class MyReadFragment extends BaseMvpFragment implements BaseQuickAdapter.OnItemClickListener {
    private RecyclerView familyRecycler, medicalRecycler;
    private View bgView;
    private MyReadReportAdapter reportAdapter;
    private FamilyMemberAdapter familyAdapter;
    private SmartRefreshLayout refreshLayout;
    private List<MedicalReportBean> reportList = new ArrayList<>();
    private boolean snapEnabled = true;//是否允许滑动  true表示滑动listview会居中选择

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragmnet_myread;
    }

    @Override
    protected void initView() {
        SpUtils.put("family_report_code", "");
        Toolbar toolbar = findViewById(R.id.toolbar);
        refreshLayout = findViewById(R.id.smart_refresh);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                initData();
            }
        });
        medicalRecycler = findViewById(R.id.recy_medical);
        familyRecycler = findViewById(R.id.recy_family);
        bgView = findViewById(R.id.view_bg);
        bgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 仅拦截点击
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });
        reportAdapter = new MyReadReportAdapter();
        reportAdapter.setOnItemClickListener(this);
        medicalRecycler.setLayoutManager(new LinearLayoutManager(_mActivity));
        View notDataView = getLayoutInflater().inflate(R.layout.empty_view, (ViewGroup) medicalRecycler.getParent(), false);
        TextView tv_nodataNotice = notDataView.findViewById(R.id.tv_nodataNotice);
        tv_nodataNotice.setText(getString(R.string.no_data));
        reportAdapter.setEmptyView(notDataView);
        medicalRecycler.setAdapter(reportAdapter);
        GalleryLayoutManager galleryLayoutManager = new GalleryLayoutManager();
        familyRecycler.setLayoutManager(galleryLayoutManager);
        familyAdapter = new FamilyMemberAdapter();
        final int width = AppUtils.getScreenWidth(_mActivity) / 2;
        familyRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Log.d("scroll", "SCROLL_STATE_IDLE");
                    if (snapEnabled) {
                        snapEnabled = false;
                        int updown;
                        List<Integer> list = new ArrayList<>();
                        for (int i = 0; i < recyclerView.getChildCount(); i++) {
                            View view = recyclerView.getChildAt(i);
                            int locaX[] = new int[2];
                            view.getLocationOnScreen(locaX);

                            Log.e("x,y", locaX[0] + ":" + locaX[1]);

                            updown = Math.abs(locaX[0] - width);
                            list.add(updown);
                        }
                        int minIndex = Collections.min(list);
                        for (int i = 0; i < list.size(); i++) {
                            int a = list.get(i);
                            if (a == minIndex) {
                                View view = recyclerView.getChildAt(i);
                                final int postiton = recyclerView.getChildAdapterPosition(view);
                                SelectedRoleBean selectedRoleBean = familyAdapter.getItem(postiton);
                                SpUtils.put("family_report_code", selectedRoleBean.getCode());//切换角色刷新list
                                initData();
                                break;
                            }
                        }
                    }
                }
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    Log.d("scroll", "SCROLL_STATE_SETTLING");
                }
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    Log.d("scroll", "SCROLL_STATE_DRAGGING");
                    snapEnabled = true;
                }
            }
        });
        familyRecycler.setAdapter(familyAdapter);
        LinearSnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(familyRecycler);
        HealthDataManager.getService().listFamilyMembers().compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(new DefaultObserver<BasicResponse<List<SelectedRoleBean>>>() {
                    @Override
                    public void onSuccess(BasicResponse<List<SelectedRoleBean>> response) {
                        familyAdapter.setNewData(response.getData());
                    }
                });
    }

    public static MyReadFragment newInstance() {
        MyReadFragment medicalServiceFragment = new MyReadFragment();
        return medicalServiceFragment;
    }

    @Override
    protected void initData() {
        reportList = new ArrayList<>();
        DhealthApiService mIdeaApiService = IdeaApi.getApiService(DhealthApiService.class, "https://app.example/");

        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("type", "0");
        hashMap.put("version", "4.0.6");
        String result = new Gson().toJson(hashMap);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), result);
        mIdeaApiService.getReportList(body).compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(new DefaultObserver<BasicResponse<List<MedicalReportBean>>>() {
                    @Override
                    public void onSuccess(BasicResponse<List<MedicalReportBean>> response) {
                        List<MedicalReportBean> list = response.getData();
                        for (int i = 0; i < list.size(); i++) {
                            MedicalReportBean bean = list.get(i);
                            if ("1".equals(bean.getInterpretStatus()) &&
                                    "2".equals(bean.getAuditStatus())) {
                                reportList.add(bean);
                            }
                        }
                        reportAdapter.setNewData(reportList);
                    }

                    @Override
                    public void onFinish(Throwable e) {
                        super.onFinish(e);
                        refreshLayout.finishRefresh();
                    }
                });
    }


    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        String reportcode = (String) SpUtils.get("family_report_code", "");
        Intent intent = new Intent(_mActivity, CommonWebViewActivity.class);
        intent.putExtra("commonwebview_title", "体检报告解读");
        intent.putExtra("commonwebview_url", "https://app.example/html/dhealth-appx-front/reportDetail?ut=" + UserManager.getUser().getUt() + "&id=" + reportAdapter.getData().get(position).getId()+"&&servantCode="+reportcode);
        startActivity(intent);

    }

}
