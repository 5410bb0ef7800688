/*
 * Shows the treatment and precaution text for one disease code. newInstance puts the code into the
 * fragment arguments. initView reads it back, binds the two text views and starts the request, and
 * the success callback fills both views from the first record returned. initData does nothing
 * here, so all loading happens during view setup.
 */
package com.galmelix.dhealth.v4.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.DiseaseUnityBean;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.utils.AppUtils;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;

import com.vellanor.common.utils.RxLifecycleUtils;

import java.util.List;

public class AbnorItem_AdviceFragment extends BaseMvpFragment {
    private TextView tv_easypre, tv_easytreat;
    private DiseaseUnityBean diseaseUnityBean;
    private String icdCode;

    /**
     * The "icdCode" key written here must match the one initView reads. A null code is stored as
     * is and passed on to the request.
     */
    public static AbnorItem_AdviceFragment newInstance(String icdCode) {
        Bundle bundle = new Bundle();
        bundle.putString("icdCode", icdCode);
        AbnorItem_AdviceFragment healthyDataFragment = new AbnorItem_AdviceFragment();
        healthyDataFragment.setArguments(bundle);
        return healthyDataFragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_abnor_item_advice;
    }

    @Override
    protected void initView() {
        tv_easytreat = (TextView) findViewById(R.id.tv_easytreat);
        tv_easypre = (TextView) findViewById(R.id.tv_easypre);
        // Arguments must be present, which means the fragment has to be built through newInstance
        // or given arguments some other way.
        this.icdCode = getArguments().getString("icdCode");

        HealthDataManager.getService().getDiseaseUnityByCode(icdCode)
                .compose(RxLifecycleUtils.bindLifecycle(this))
                .subscribe(new DefaultObserver<BasicResponse<List<DiseaseUnityBean>>>() {
                    @Override
                    public void onSuccess(BasicResponse<List<DiseaseUnityBean>> responese) {
                        // A null or empty list leaves both views untouched, so they keep whatever
                        // the layout shows. When several records come back, only the first is
                        // used.
                        if (responese.getData() != null && responese.getData().size() > 0) {
                            List<DiseaseUnityBean> list = responese.getData();
                            diseaseUnityBean = list.get(0);
                            if (diseaseUnityBean!=null){
                                // Each field falls back to the placeholder 暂无 on its own when it
                                // is null or empty, so one view can show text while the other
                                // shows the placeholder.
                                if (!TextUtils.isEmpty(diseaseUnityBean.getTreatment())){
                                    tv_easytreat.setText(AppUtils.replaceHtmlTags(diseaseUnityBean.getTreatment()));
                                }else {
                                    tv_easytreat.setText("暂无");
                                }
                                if (!TextUtils.isEmpty(diseaseUnityBean.getPrecaution())){
                                    tv_easypre.setText(AppUtils.replaceHtmlTags(diseaseUnityBean.getPrecaution()));
                                }else {
                                    tv_easypre.setText("暂无");
                                }

                            }else {
                                // A null first element puts the placeholder in both views.
                                tv_easytreat.setText("暂无");
                                tv_easypre.setText("暂无");
                            }
                        }
                    }
                });
    }

    /**
     * Left empty because the request is already started from initView.
     */
    @Override
    protected void initData() {

    }
}
