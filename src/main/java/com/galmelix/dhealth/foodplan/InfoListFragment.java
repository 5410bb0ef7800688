/*
 * Shows one category of information items as a paged list with pull-to-refresh and pull-up
 * load-more, and opens a tapped item in a web view activity. The category id arrives through the
 * fragment arguments, and onCreate, onCreateView and onActivityCreated set up the id, the views,
 * and then the adapter and first request, in that order. Every fetch goes through loadInfos, whose
 * callbacks either replace the rows for page 1 or append a later page. They move the shared pageNo
 * field forward only when a later page returns rows. The host activity must be a BaseActivity,
 * because each request is bound to its lifecycle through a cast.
 */
package com.galmelix.dhealth.foodplan;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.InfoBean;
import com.galmelix.dhealth.network.api.ApiServiceProvider;
import com.galmelix.dhealth.mvp.view.activity.BaseWebviewActivity;
import com.galmelix.dhealth.mvp.view.adapter.InformationListViewAdapter;
import com.galmelix.dhealth.utils.NetworkUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.widget.HeaderScrollHelper;
import com.vellanor.common.base.BaseActivity;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.vellanor.common.utils.RxLifecycleUtils;
import com.vellanor.common.utils.ToastUtils;

import java.util.HashMap;
import java.util.List;

/**
 * Implements ScrollableContainer so HeaderScrollHelper receives the list as its scrolling content,
 * and handles item taps on the list itself.
 */
public class InfoListFragment extends Fragment implements HeaderScrollHelper.ScrollableContainer, BaseQuickAdapter.OnItemClickListener {
    private RecyclerView recyclerView;
    private ImageView emptyImage;
    private InformationListViewAdapter adapter;
    private String categoryId;
    private SmartRefreshLayout refreshLayout;
    /**
     * Pages start at 1. A refresh resets to 1, and loading more requests the next page and
     * advances only when that page arrives with rows.
     */
    private int pageNo = 1;
    /**
     * Every request asks for 10 rows; a later page that returns rows is appended and counted,
     * while an empty one closes load-more.
     */
    private int pageSize = 10;

    /**
     * Stores the category id under the "id" key that onCreate reads back; a fragment built without
     * these arguments fails in onCreate because getArguments() returns null.
     */
    public static InfoListFragment newInstance(String args) {
        InfoListFragment newFragment = new InfoListFragment();
        Bundle args1 = new Bundle();
        args1.putString("id", args);
        newFragment.setArguments(args1);
        return newFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A value of "0" later routes every request to the hot list endpoint instead of the
        // category endpoint.
        categoryId = getArguments().getString("id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_single, null);
        recyclerView = view.findViewById(R.id.lv_single_lesson);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        emptyImage = view.findViewById(R.id.iv_no_data);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        // Load-more runs only on an explicit pull-up gesture, not automatically when the list
        // reaches its end.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableOverScrollBounce(false);
        //刷新监听
        refreshLayout.setOnRefreshLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
                // Without a connection the indicator is closed at once and the current rows stay
                // in place.
                if (NetworkUtils.isNetworkConnected(getActivity())) {
                    // Resetting to page 1 and clearing the rows first lets the page-1 callback
                    // treat the reply as a full replacement.
                    pageNo = 1;
                    adapter.getData().clear();
                    adapter.notifyDataSetChanged();
                    refreshLayout.setEnableLoadMore(true);
                    loadInfos("mhealth", categoryId, pageNo,pageSize);
                    // The indicator closes immediately rather than waiting for the reply; the
                    // page-1 callback calls finishRefresh again when data arrives.
                    refreshLayout.finishRefresh(0);
                } else {
                    refreshLayout.finishRefresh(0);
                    ToastUtils.show("请连接网络重试");
                }
            }

            @Override
            public void onLoadMore(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
                // Asks for the page after the last one that returned rows without advancing pageNo
                // yet, so an empty or failed request is retried with the same number on the next
                // pull.
                loadInfos("mhealth", categoryId, pageNo + 1, pageSize);
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the RecyclerView exists when initData attaches the adapter;
        // the refresh listener also reads the adapter that is assigned here.
        initData();
    }

    private void initData() {
        adapter = new InformationListViewAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        // The field still holds its starting value of 1, so this reply goes through the page-1
        // branch.
        loadInfos("mhealth", categoryId,pageNo,pageSize);
    }

    @Override
    public View getScrollableView() {
        return recyclerView;
    }

    /**
     * The pageNo and pageSize parameters shadow the fields; the callbacks read the parameter, the
     * page this call requested, and write the field only through InfoListFragment.this. Example:
     * with the field at 2, load-more requests 3; if page 3 has 10 rows the field becomes 3 and the
     * rows are appended, and if it is empty the field stays 2 and load-more closes with no more
     * data.
     */
    private void loadInfos(String sys, String id , int pageNo, int pageSize) {
        HashMap<String,Object> map = new HashMap<>();
        map.put("sys", sys);
        map.put("pageNo", pageNo);
        map.put("pageSize", pageSize);
        if ("0".equals(id)) {   //热门
            // The "0" id sends no categoryId and uses a different endpoint, but both branches
            // handle the reply the same way.
            ApiServiceProvider.getMobileApiService().getHotInfoList(map)
                    .compose(RxLifecycleUtils.bindToLifecycle((BaseActivity) getActivity()))
                    .subscribe(new DefaultObserver<BasicResponse<List<InfoBean>>>() {
                        @Override
                        public void onSuccess(BasicResponse<List<InfoBean>> response) {
                            final List<InfoBean> beans = response.getData();
                            // For page 1 an empty reply only shows the empty image and leaves
                            // existing rows alone, which is why onRefresh clears them before
                            // requesting.
                            if (pageNo == 1) {
                                if (beans.isEmpty()) {
                                    emptyImage.setVisibility(View.VISIBLE);
                                } else {
                                    adapter.setNewData(beans);
                                    emptyImage.setVisibility(View.GONE);
                                }
                                refreshLayout.finishRefresh(0);
                            } else {
                                if (beans.isEmpty()) {
                                    // Closes load-more as successful and marks that no more data
                                    // exists, so the footer stops offering further pages.
                                    refreshLayout.finishLoadMore(0, true, true);
                                } else {
                                    // Only here does the field advance to the requested page.
                                    InfoListFragment.this.pageNo = pageNo;
                                    adapter.addData(beans);
                                    refreshLayout.finishLoadMore(0, true, false);
                                }
                            }
                        }
                    });
        } else {    //分类
            map.put("categoryId", id);
            ApiServiceProvider.getMobileApiService().getInfoList(map)
                    .compose(RxLifecycleUtils.bindToLifecycle((BaseActivity) getActivity()))
                    .subscribe(new DefaultObserver<BasicResponse<List<InfoBean>>>() {
                        @Override
                        public void onSuccess(BasicResponse<List<InfoBean>> response) {
                            final List<InfoBean> beans = response.getData();
                            if (pageNo == 1) {
                                if (beans.isEmpty()) {
                                    emptyImage.setVisibility(View.VISIBLE);
                                } else {
                                    adapter.setNewData(beans);
                                    emptyImage.setVisibility(View.GONE);
                                }
                                refreshLayout.finishRefresh(0);
                            } else {
                                if (beans.isEmpty()) {
                                    refreshLayout.finishLoadMore(0, true, true);
                                } else {
                                    InfoListFragment.this.pageNo = pageNo;
                                    adapter.addData(beans);
                                    refreshLayout.finishLoadMore(0, true, false);
                                }
                            }
                        }
                    });
        }

    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // position indexes the adapter's own data, which holds the InfoBean rows set or appended
        // by loadInfos.
        InfoBean bean = (InfoBean) adapter.getData().get(position);
        Intent intent = new Intent(getActivity(), BaseWebviewActivity.class);
        intent.putExtra("infoId", bean.getId());
        intent.putExtra("summary", bean.getSummary());
        intent.putExtra("title", "详情");
        intent.putExtra("iconHead", bean.getIcon());
        intent.putExtra("url", bean.getUrl());
        intent.putExtra("webViewType", 1);
        startActivity(intent);
    }

}
