/*
 * Shows the sections of one category as a vertical list. Unlike the media list, the RecyclerView
 * and its adapter are set up in initView. initData then reads the category id from the arguments
 * and requests the sections. A non-null result replaces the adapter's data.
 */
package com.galmelix.dhealth.ui.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmelix.dhealth.utils.log.LogUtil;
import com.vellanor.common.utils.RxUtil;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.SectionListBean;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.mvp.view.adapter.Section_List_Adapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;

import java.util.List;

public class SectionListFragment extends BaseMvpFragment implements BaseQuickAdapter.OnItemChildClickListener {
    private String categoryId;
    private RecyclerView sectionRecyclerView;
    private Section_List_Adapter sectionAdapter;
    /**
     * Stores both values in the arguments Bundle under the keys "categoryId" and "param2".
     */
    public static SectionListFragment newInstance(String param1, String param2) {
        SectionListFragment fragment = new SectionListFragment();
        Bundle args = new Bundle();
        args.putString("categoryId", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter; sections are loaded directly through the service in loadSections.
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_vp_category_list;
    }

    @Override
    protected void initView() {
        sectionRecyclerView = (RecyclerView)findViewById(R.id.rcylr_section_list);
        // The adapter is attached here so it exists before initData starts the request whose
        // callback fills it.
        initRecyclerView();
    }

    @Override
    protected void initData() {
        // Requires creation through newInstance, which sets the arguments.
        categoryId = getArguments().getString("categoryId");
        loadSections(categoryId);
    }

    private void initRecyclerView() {
        sectionRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        sectionAdapter = new Section_List_Adapter(getActivity());
        sectionAdapter.setOnItemChildClickListener(this);
        sectionRecyclerView.setAdapter(sectionAdapter);

    }
    private void loadSections(String categoryId ){
        // Called with fixed arguments "dhealth", "1" and "5" besides the category id; only this
        // one request is made.
        HealthDataManager.getService().listSections("dhealth", categoryId,"1", "5")
                .compose(RxUtil.bindLifecycle())
                .subscribe(new DefaultObserver<BasicResponse<List<SectionListBean>>>() {
                    @Override
                    public void onSuccess(BasicResponse<List<SectionListBean>> response) {
                        LogUtil.debug("DAIR--");
                        List<SectionListBean> list = response.getData();
                        // A null data list leaves whatever the adapter already shows.
                        if(list!=null){
                            sectionAdapter.setNewData(list);
                        }

                    }
                });

    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

    }
}
