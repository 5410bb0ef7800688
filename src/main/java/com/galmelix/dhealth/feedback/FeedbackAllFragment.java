/*
 * Shows one page of feedback entries in a pull-to-refresh list, filtered by a type string passed
 * in through the fragment arguments. newInstance stores the type under the "Type" key. initData
 * reads it back into the type field, builds the list and sends the first request, and a pull
 * gesture repeats the same request. loadFeedback sends page number, page size and type as a JSON
 * body through HealthDataManager's service, replaces the adapter data with the returned list, and
 * ends the refresh animation when the call finishes. No presenter is created, so the network call
 * is made directly from the fragment.
 */
package com.galmelix.dhealth.feedback;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellanor.common.utils.RxLifecycleUtils;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.FeedbackListItemBean;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.mvp.view.adapter.Feedback_List_Adapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class FeedbackAllFragment extends BaseMvpFragment implements BaseQuickAdapter.OnItemChildClickListener {
    private RecyclerView recyclerView;
    private Feedback_List_Adapter adapter;
    /**
     * Stays "0" until initData overwrites it from the arguments. The refresh listener reads this
     * field when it fires, so it sends whatever value initData stored.
     */
    private String type = "0";
    private SmartRefreshLayout refreshLayout;

    public static FeedbackAllFragment newInstance(String type) {
        FeedbackAllFragment fragment = new FeedbackAllFragment();
        Bundle args = new Bundle();
        // The "Type" key must match the one read back with getArguments().getString("Type") in
        // initData.
        args.putString("Type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_feedback_all;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }


    @Override
    protected void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.rcy_feedback_list_all);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.smart_refresh);
        // A refresh requests page "1" with size "100", the same as the first load, so it reloads
        // the whole list rather than fetching a further page.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadFeedback("1", "100", type);
            }
        });
    }

    @Override
    protected void initData() {
        // getArguments() is read without a null check, so this fragment is expected to be created
        // through newInstance.
        type = getArguments().getString("Type");
        // Must run before loadFeedback, because onSuccess writes into the adapter that is created
        // here.
        setupRecyclerView();
        loadFeedback("1", "100", type);
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new Feedback_List_Adapter(getActivity());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
    }

    /**
     * All three values go out as strings. For the first load with type "0", the body is a JSON
     * object holding pageNo "1", pageSize "100" and type "0".
     */
    private void loadFeedback(String pageNo, String pageSize, String type) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("pageNo", pageNo);
        hashMap.put("pageSize", pageSize);
        hashMap.put("type", type);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(hashMap));

        // Composed with RxLifecycleUtils.bindToLifecycle(this), which ties the request to this
        // fragment's lifecycle.
        HealthDataManager.getService().listFeedbackPage(body).compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(new DefaultObserver<BasicResponse<FeedbackListItemBean>>() {
                    @Override
                    public void onSuccess(BasicResponse<FeedbackListItemBean> response) {
                        FeedbackListItemBean feedbackListItemBean = response.getData();
                        List<FeedbackListItemBean.ListBean> listBeans = feedbackListItemBean.getList();
                        // setNewData replaces the shown entries instead of appending them, which
                        // fits a caller that only ever requests page 1.
                        adapter.setNewData(listBeans);
                    }

                    @Override
                    public void onFinish(Throwable e) {
                        // Runs with the throwable handed in. refreshLayout.finishRefresh() is called here
                        // whether or not e is null.
                        super.onFinish(e);
                        refreshLayout.finishRefresh();
                    }
                });
    }
}
