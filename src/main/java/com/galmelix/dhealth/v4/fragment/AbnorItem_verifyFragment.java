/*
 * Lists the lab entries linked to one disease code. It uses the same layout, adapter and request
 * as AbnorItem_CheckFragment but takes the lab half of the response. It also gives the adapter an
 * inflated empty view. initView must run before initData because the request reads the icdCode
 * field that initView fills from the arguments.
 */
package com.galmelix.dhealth.v4.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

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

public class AbnorItem_verifyFragment extends BaseMvpFragment {
    private AbnorVerifyAdapter abnorVerifyAdapter;
    private List<ExamLabBean.ExamBean> listexam;
    private String icdCode;

    /**
     * Writes the code under the key that initView reads back.
     */
    public static AbnorItem_verifyFragment newInstance(String icdCode) {
        Bundle bundle = new Bundle();
        bundle.putString("icdCode", icdCode);
        AbnorItem_verifyFragment healthyDataFragment = new AbnorItem_verifyFragment();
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
        listexam = new ArrayList<>();
        this.icdCode = getArguments().getString("icdCode");
        RecyclerView recy_verify = (RecyclerView) findViewById(R.id.recy_verify);
        abnorVerifyAdapter = new AbnorVerifyAdapter();
        // Inflating against the RecyclerView's parent with attachToRoot false gives the empty view
        // layout params from that parent without adding it there. The view is handed to the
        // adapter instead.
        View notDataView = getLayoutInflater().inflate(R.layout.empty_layout_verify, (ViewGroup) recy_verify.getParent(), false);
        abnorVerifyAdapter.setEmptyView(notDataView);
        recy_verify.setLayoutManager(new LinearLayoutManager(_mActivity));
        recy_verify.setAdapter(abnorVerifyAdapter);
    }

    @Override
    protected void initData() {
        HealthDataManager.getService().getIcdLabExam(icdCode)
                .compose(RxLifecycleUtils.ioToMain())
                .subscribe(new DefaultObserver<BasicResponse<ExamLabBean>>() {
                    @Override
                    public void onSuccess(BasicResponse<ExamLabBean> response) {
                        ExamLabBean bean = response.getData();
                        // getLab rather than getExam is the one difference in loaded data from the
                        // exam fragment.
                        listexam = bean.getLab();
                        abnorVerifyAdapter.setNewData(listexam);
                    }
                });
    }
}
