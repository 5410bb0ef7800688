/*
 * Shows a verified report: it fetches the report detail by reportId, loads the report image into
 * iv_ocr, and lists the detail items with DetailsReportAdapter. The url field is shared by the
 * network callback and the image's click listener, which opens a one-image preview. initView must
 * run before initData, because initData needs reportId and the adapter from initView.
 */
package com.galmelix.dhealth.v4.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellanor.common.utils.ImageLoader2;
import com.vellanor.common.utils.RxLifecycleUtils;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.VerfyDetailsBean;
import com.galmelix.dhealth.data.bean.VerifyreportBeanv;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.v4.adapter.DetailsReportAdapter;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.widget.pager.ImagePreviewBuilder;

import java.util.List;

public class VerifyReportDetailsFragment extends BaseMvpFragment{
    private ImageView iv_ocr;
    private RecyclerView recy_details;
    private DetailsReportAdapter detailsReportAdapter;
    private long reportId;
    /**
     * Holds the last non-empty image URL from a response; it is null until one arrives.
     */
    private String url;
    private List<VerfyDetailsBean> listVerfy;
    private Toolbar toolbar;

    public static VerifyReportDetailsFragment newInstance(long reportId) {
        Bundle bundle = new Bundle();
        // The key "reportIdVer" must match the read in initView.
        bundle.putLong("reportIdVer", reportId);
        VerifyReportDetailsFragment reportDetailsFragment = new VerifyReportDetailsFragment();
        reportDetailsFragment.setArguments(bundle);
        return reportDetailsFragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_details_addcamera;
    }

    @Override
    protected void initView() {
        toolbar = findViewById(R.id.toolbar);
        iv_ocr = findViewById(R.id.iv_ocr);
        recy_details = findViewById(R.id.recy_details);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VerifyReportDetailsFragment.this.pop();
            }
        });
        reportId = getArguments().getLong("reportIdVer");

        detailsReportAdapter = new DetailsReportAdapter();
        recy_details.setLayoutManager(new LinearLayoutManager(_mActivity));
        recy_details.setAdapter(detailsReportAdapter);

        iv_ocr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns early when there is no host activity or it is finishing, so no preview
                // is opened then.
                if (_mActivity == null || _mActivity.isFinishing()) {
                    return;
                }
                ImagePreviewBuilder builder = ImagePreviewBuilder.with(_mActivity);
                builder.setImageUrl(url);
                // Only one URL is set, so the preview always starts at index 0.
                builder.setPosition(0);
                builder.setShowIndicator(true);
                builder.show();
            }
        });
    }

    @Override
    protected void initData() {
        HealthDataManager.getService().getReportDetail(reportId).compose(RxLifecycleUtils.bindToLifecycleWithSchedulers(this)).subscribe(new DefaultObserver<BasicResponse<VerifyreportBeanv>>() {

            @Override
            public void onSuccess(BasicResponse<VerifyreportBeanv> response) {
                VerifyreportBeanv verifyreportBeanv = response.getData();
                // TextUtils.isEmpty is true for both null and "". In that case url and the image
                // keep their previous state.
                if (!TextUtils.isEmpty(verifyreportBeanv.getImageUrl())){
                    url = verifyreportBeanv.getImageUrl();
                    ImageLoader2.loadImage(iv_ocr, verifyreportBeanv.getImageUrl());
                }
               // The detail list is set whether or not an image URL came back.
               detailsReportAdapter.setNewData(verifyreportBeanv.getReportCeIteam());
            }
        });

    }

}
