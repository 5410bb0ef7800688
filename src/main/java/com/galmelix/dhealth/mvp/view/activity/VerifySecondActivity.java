/*
 * Shows a paged list of encyclopedia entries for the category passed in the intent, with a title
 * also taken from the intent. Type 1 fetches from the exam endpoint and any other type from the
 * lab endpoint. Pull-to-refresh reloads page 1, and scrolling to the end asks for the next page
 * through the adapter's load-more callback. Both paths share mPage and departBeanList, and
 * onLoadMoreFailed rolls mPage back after a failed page. Tapping a row opens
 * DiseaseDetailsActivity with that row's id, name and the same type.
 */
package com.galmelix.dhealth.mvp.view.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellanor.common.utils.RxLifecycleUtils;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.DepartmentDiseaseBean;
import com.galmelix.dhealth.data.bean.VerifyCheckSencondBean;
import com.galmelix.dhealth.mvp.view.adapter.DepartmentDiseaseAdapter;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.utils.systemstatus.StatusBarUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.vellanor.common.base.BaseActivity;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class VerifySecondActivity extends BaseActivity implements  View.OnClickListener,BaseQuickAdapter.OnItemClickListener{
    private DepartmentDiseaseAdapter departmentAdapter;
    /**
     * Holds the rows the adapter shows, and onItemClick indexes into it. Page 1 replaces it with
     * the list from the response, and later pages are appended to that list.
     */
    private List<DepartmentDiseaseBean> departBeanList = new ArrayList<>();
    private SmartRefreshLayout smart_refresh;

    private RecyclerView recy_disease;
    /**
     * The page last requested. Refresh sets it to 1, load-more adds 1 before requesting, and
     * onLoadMoreFailed steps it back when that page fails.
     */
    private int mPage = 1;

    private String category;
    private int type;

    /**
     * Sent in the body as the string "20", together with pageNo, on every request.
     */
    private int pageSize = 20;


    @Override
    protected int getLayoutId() {
        return R.layout.disease_department_activity;
    }

    @Override
    protected void initView() {
        StatusBarUtils.setTransparentStatusBar(this);
        if (!StatusBarUtils.setStatusBarLightMode(this, true)) {
            StatusBarUtils.setStatusBarColor(this, 0x55FFFFFF);
        }
        initListiner();
        // A missing "type" extra reads as 0, so the lab endpoint is used.
        type = getIntent().getIntExtra("type",0);
        category = getIntent().getStringExtra("category");
        // The first load runs only after initListiner, because its callbacks use smart_refresh and
        // departmentAdapter, which initListiner assigns.
        initRetrofitData(type,category, mPage);
    }

    private void initListiner() {
        Toolbar toolbar= (Toolbar)findViewById(R.id.toolbar);
        smart_refresh= (SmartRefreshLayout)findViewById(R.id.smart_refresh);
        smart_refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resetting to 1 makes onSuccess replace the rows instead of appending to them.
                mPage = 1;
                initRetrofitData(type,category, mPage);
            }
        });
        TextView tv_title = (TextView)findViewById(R.id.tv_title);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        String title = getIntent().getStringExtra("title");
        tv_title.setText(title);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        recy_disease = (RecyclerView)findViewById(R.id.recy_disease);

        departmentAdapter = new DepartmentDiseaseAdapter();
        departmentAdapter.setOnItemClickListener(this);
        // Inflated with the recycler's parent only for layout params and not attached. The adapter
        // shows it while the list is empty.
        View     notDataView = getLayoutInflater().inflate(R.layout.layout_nodata, (ViewGroup)recy_disease.getParent(), false);
        departmentAdapter.setEmptyView(notDataView);
        recy_disease.setLayoutManager(new LinearLayoutManager(this));
        recy_disease.setAdapter(departmentAdapter);

        // Load-more adds 1 to mPage before the request. For example, after page 2 the next call
        // asks for page 3, and if that fails onLoadMoreFailed sets mPage back to 2.
        departmentAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                mPage += 1;
                initRetrofitData(type,category, mPage);
            }
        },recy_disease);
    }

    /**
     * Builds a JSON body from a map, for example category "blood" and page 2 give pageNo "2" and
     * pageSize "20". Type 1 posts it to the exam endpoint and anything else to the lab endpoint.
     * Both branches handle the response the same way.
     */
    private void initRetrofitData(int type, String category, int page) {
        if(type == 1) { // 1 检查, 0 检验 (as the encyclopedia grid and the detail page count them)
            Map<String, Object> json = new HashMap<String, Object>();
            json.put("category", category);
            json.put("pageNo",  "" + page);
            json.put("pageSize",  "" + pageSize);
            //转换称json格式
            String strEntity = new Gson().toJson(json);
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), strEntity);
            HealthDataManager.getService().listExamEncyclopediaPage(body)
                    .compose(RxLifecycleUtils.applySchedulers())
                    .subscribe(new DefaultObserver<BasicResponse<VerifyCheckSencondBean>>() {
                        @Override
                        public void onSuccess(BasicResponse<VerifyCheckSencondBean> bean) {
                            // Null data leaves the list untouched; a later page is marked as failed.
                            if (bean.getData() != null) {
                                List<DepartmentDiseaseBean> departmentBeanList = bean.getData().getList();
                                // Page 1 replaces the rows, so a refresh discards what earlier
                                // pages loaded. Any other page is appended after them.
                                if (1 == page) {
                                    departBeanList = departmentBeanList;
                                } else {
                                    departBeanList.addAll(departmentBeanList);
                                }
                                departmentAdapter.setNewData(departBeanList);
                                //更新adapter上拉加载后的数据源,如果没有数据展示空布局
                                if (departmentBeanList.size() > 0) {
                                    departmentAdapter.loadMoreComplete();
                                } else {
                                    departmentAdapter.loadMoreEnd(true);
                                }
                            } else {
                                onLoadMoreFailed(page);
                            }
                        }

                        @Override
                        public void onFinish(Throwable throwable) {
                            super.onFinish(throwable);
                            // onFinish runs after both success and error, and a non-null throwable
                            // marks an error. finishRefresh runs in both cases, so the refresh
                            // spinner always stops.
                            if (throwable != null) {
                                onLoadMoreFailed(page);
                            }
                            smart_refresh.finishRefresh();
                        }
                    });
        }else{
            Map<String, Object> json = new HashMap<String, Object>();
            json.put("category", category);
            json.put("pageNo",  "" + page);
            json.put("pageSize",  "" + pageSize);
            //转换称json格式
            String strEntity = new Gson().toJson(json);
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), strEntity);
            // Same body and same response handling as the exam branch, sent to the lab endpoint.
            HealthDataManager.getService().listLabEncyclopediaPage(body)
                    .compose(RxLifecycleUtils.applySchedulers())
                    .subscribe(new DefaultObserver<BasicResponse<VerifyCheckSencondBean>>() {
                        @Override
                        public void onSuccess(BasicResponse<VerifyCheckSencondBean> bean) {
                            if (bean.getData() != null) {
                                List<DepartmentDiseaseBean> departmentBeanList = bean.getData().getList();
                                if (1 == page) {
                                    departBeanList = departmentBeanList;
                                } else {
                                    departBeanList.addAll(departmentBeanList);
                                }
                                departmentAdapter.setNewData(departBeanList);
                                //更新adapter上拉加载后的数据源,如果没有数据展示空布局
                                if (departmentBeanList.size() > 0) {
                                    departmentAdapter.loadMoreComplete();
                                } else {
                                    departmentAdapter.loadMoreEnd(true);
                                }
                            } else {
                                onLoadMoreFailed(page);
                            }
                        }

                        @Override
                        public void onFinish(Throwable throwable) {
                            super.onFinish(throwable);
                            if (throwable != null) {
                                onLoadMoreFailed(page);
                            }
                            smart_refresh.finishRefresh();
                        }
                    });
        }
    }

    /**
     * Page 1 failures change nothing here. For a later page, mPage is stepped back only if it
     * still equals the failed page. If a refresh has already reset mPage to 1, it stays 1.
     */
    private void onLoadMoreFailed(int page) {
        if (page > 1) {
            if (mPage == page) {
                mPage = page - 1;
            }
            departmentAdapter.loadMoreFail();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The position matches departBeanList because that same list was handed to the adapter
        // through setNewData.
        Intent it = new Intent(this, DiseaseDetailsActivity.class);
        it.putExtra("detailsid",departBeanList.get(position).getId());
        it.putExtra("detailstitle",departBeanList.get(position).getName());
        // The type is passed on so the details page treats the entry as the same kind as the list
        // it came from.
        it.putExtra("detailstype",type);
        startActivity(it);
    }
}
