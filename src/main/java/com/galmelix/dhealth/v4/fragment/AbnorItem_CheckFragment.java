/*
 * Lists the exam entries linked to one disease code. newInstance stores the code in the arguments,
 * and initView reads it and wires an AbnorVerifyAdapter into a vertical RecyclerView. initData
 * then requests the code's lab and exam data and hands the exam part to the adapter. initData
 * reads the icdCode field, so initView has to have run first.
 */
package com.galmelix.dhealth.v4.fragment;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellanor.common.utils.RxLifecycleUtils;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.ExamLabBean;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.v4.adapter.AbnorVerifyAdapter;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;

import java.util.ArrayList;
import java.util.List;

public class AbnorItem_CheckFragment extends BaseMvpFragment {
    private AbnorVerifyAdapter abnorVerifyAdapter;
    private List<ExamLabBean.ExamBean> listexam;
    private String icdCode;

    /**
     * Uses the same argument key that initView reads back; changing one without the other leaves
     * icdCode null.
     */
    public static AbnorItem_CheckFragment newInstance(String icdCode) {
        Bundle bundle = new Bundle();
        bundle.putString("icdCode", icdCode);
        AbnorItem_CheckFragment healthyDataFragment = new AbnorItem_CheckFragment();
        healthyDataFragment.setArguments(bundle);
        return healthyDataFragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_abnor_item_verlist;
    }

    @Override
    protected void initView() {
        // Starts as an empty list and is replaced wholesale by the response; the adapter is never
        // given this empty list.
        listexam = new ArrayList<>();
        this.icdCode = getArguments().getString("icdCode");
        RecyclerView recy_verify = (RecyclerView) findViewById(R.id.recy_verify);
        abnorVerifyAdapter = new AbnorVerifyAdapter();
        recy_verify.setLayoutManager(new LinearLayoutManager(_mActivity));
        recy_verify.setAdapter(abnorVerifyAdapter);
    }

    @Override
    protected void initData() {
        HealthDataManager.getService().getIcdLabExam(icdCode)
                .compose(RxLifecycleUtils.ioToMain())
                .subscribe(new DefaultObserver<BasicResponse<ExamLabBean>>() {
                    @Override
                    public void onSuccess(BasicResponse<ExamLabBean>  response) {
                        ExamLabBean bean = response.getData();
                        // Only the exam list is used. The lab list from the same response is what
                        // AbnorItem_verifyFragment shows.
                        listexam = bean.getExam();
                        abnorVerifyAdapter.setNewData(listexam);
                    }
                });
    }
}
