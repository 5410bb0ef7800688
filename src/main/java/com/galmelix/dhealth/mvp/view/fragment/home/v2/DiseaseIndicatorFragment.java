/*
 * Lists the indicator items of one disease, picked by an ICD code from the fragment arguments. It
 * uses the same approach as AbnormalIndicatorFragment: fetch the full catalogue, flatten its
 * groups and keep the first matching disease. Two text views act as buttons. "More" starts
 * MainHomeFragment and posts a page-selection event, and "special" starts ExpertInterpretFragment.
 * The toolbar's navigation icon pops this fragment.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.v2;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.Anlys_Disease_Bean;
import com.galmelix.dhealth.mvp.view.adapter.v2.HealthyAnyLysisAdapterNew;
import com.galmelix.dhealth.foodplan.MainHomeFragment;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.Event;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.utils.EventBusUtils;
import com.vellanor.common.utils.RxLifecycleUtils;

import java.util.ArrayList;
import java.util.List;

// 疾病指标
public class DiseaseIndicatorFragment extends BaseMvpFragment implements View.OnClickListener {

    private RecyclerView recyclerView;

    /**
     * Starts empty and is given to the adapter at setup. It is replaced only when a matching
     * disease with items is found.
     */
    private List<Anlys_Disease_Bean.SysDiseaseListBean.DiseaseItemListBean> diseaseItemList = new ArrayList<>();
    private HealthyAnyLysisAdapterNew adapter;

    private Anlys_Disease_Bean.SysDiseaseListBean selectedDisease;
    private Toolbar toolbar;
    private TextView specialView;
    private TextView moreView;

    private String icdCode;

    public static DiseaseIndicatorFragment newInstance(String icdCode, int from) {
        Bundle args = new Bundle();
        args.putString("icdCode", icdCode);
        args.putInt("from", from);
        DiseaseIndicatorFragment fragment = new DiseaseIndicatorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_disease_indicator;
    }

    @Override
    protected void initView() {
        // The arguments must be present, which newInstance guarantees, and icdCode must be
        // non-null for the equals call in showDiseases.
        icdCode = getArguments().getString("icdCode");
        getArguments().getInt("from");

        recyclerView = (RecyclerView) findViewById(R.id.recy_abnormal);


        moreView = (TextView) findViewById(R.id.tv_more);
        specialView = (TextView) findViewById(R.id.tv_special);
        moreView.setOnClickListener(this);
        specialView.setOnClickListener(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
        adapter = new HealthyAnyLysisAdapterNew(diseaseItemList);
        recyclerView.setAdapter(adapter);

        loadDiseases();
    }


    @Override
    protected void initData() {

    }

    /**
     * 设置疾病
     *
     * @param diseaseBeanList
     */
    private void showDiseases(List<Anlys_Disease_Bean> diseaseBeanList) {
        // Merges the disease lists of every group, skipping null or empty ones, into a single list
        // to search.
        List<Anlys_Disease_Bean.SysDiseaseListBean> sysDiseaseListBeans = new ArrayList<>();
        for (int i = 0; i < diseaseBeanList.size(); i++) {
            Anlys_Disease_Bean anlys_disease_bean = diseaseBeanList.get(i);
            if (anlys_disease_bean.getSysDiseaseList() != null && anlys_disease_bean.getSysDiseaseList().size() > 0) {
                sysDiseaseListBeans.addAll(anlys_disease_bean.getSysDiseaseList());
            }
        }
        // The first matching entry wins. Later entries with the same ICD code are ignored.
        for (int i = 0; i < sysDiseaseListBeans.size(); i++) {
            Anlys_Disease_Bean.SysDiseaseListBean sbean = sysDiseaseListBeans.get(i);
            if (icdCode.equals(sbean.getIcdCode())) {
                selectedDisease = sbean;
                break;
            }
        }

        // All three conditions must hold. Otherwise the adapter keeps its empty list and nothing
        // on screen changes.
        if (selectedDisease != null && selectedDisease.getDiseaseItemList() != null && selectedDisease.getDiseaseItemList().size() > 0) {

            diseaseItemList = selectedDisease.getDiseaseItemList();
            for (int j = 0; j < diseaseItemList.size(); j++) {
                // Each item gets the parent disease's name, so every row object carries it.
                diseaseItemList.get(j).setDisease(selectedDisease.getDisease());
            }
            adapter.setNewData(diseaseItemList);
        }
    }


    private void loadDiseases() {
        HealthDataManager.getService().getDiseases_old()
                .compose(RxLifecycleUtils.bindLifecycle(this))
                .subscribe(new DefaultObserver<BasicResponse<List<Anlys_Disease_Bean>>>() {
                    @Override
                    public void onSuccess(BasicResponse<List<Anlys_Disease_Bean>> response) {
                        List<Anlys_Disease_Bean> diseaseBeanList = response.getData();
                        if (diseaseBeanList != null && diseaseBeanList.size() > 0) {
                            showDiseases(diseaseBeanList);
                        }
                    }

                    @Override
                    public void onFinish(Throwable e) {
                        super.onFinish(e);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_more:
                // After starting MainHomeFragment, an Event named "event_selected_page" with value
                // 1 is posted through EventBusUtils for any registered listener.
                start(MainHomeFragment.newInstance(), 2);
                EventBusUtils.post(new Event("event_selected_page", 1));
                break;
            case R.id.tv_special:
                // ExpertInterpretFragment is created with a null argument.
                start(ExpertInterpretFragment.newInstance(null));
                break;
        }
    }



}
