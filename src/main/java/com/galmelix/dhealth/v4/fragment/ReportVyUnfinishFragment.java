/*
 * Shows an unfinished report: the check name and report time come from the MedicalReportBean in
 * the arguments, and the report image comes from a detail request by reportId. photoUrls is shared
 * by the network callback and the click handler, so a tapped list position indexes the same URLs
 * the preview shows. initView reads the bean and finds the views, and initData uses both, so
 * initView must run first. Tapping an image opens a previewer with an indicator, starting at the
 * tapped position.
 */
package com.galmelix.dhealth.v4.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellanor.common.utils.RxLifecycleUtils;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.MedicalReportBean;
import com.galmelix.dhealth.data.bean.VerifyreportBeanv;
import com.galmelix.dhealth.mvp.view.adapter.Photos_Report_Adapter;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.widget.pager.ImagePreviewBuilder;

import java.util.ArrayList;
import java.util.List;

public class ReportVyUnfinishFragment extends BaseMvpFragment implements BaseQuickAdapter.OnItemClickListener {

    //检查结果 时间   数据
    private TextView tv_type, tv_checkName, tv_report_time;
    private RecyclerView recy_photos;
    /**
     * These three keys link newInstance to the reads in initView and must match on both sides.
     */
    private static final String REPORTID = "reportId";
    private static final String MEDICALREPORTBEAN = "medicalreportbean";
    private static final String REPORTSTATUS = "reportstatus";
    /**
     * Keeps -1 only until initView runs; after that it is whatever the Bundle holds, or 0 if the
     * key is missing.
     */
    private long reportId = -1;
    private Photos_Report_Adapter reportDedtailsAdapter;
    private int status;
    private MedicalReportBean bean;
    /**
     * The same list object is handed to the adapter and to the image previewer.
     */
    private List<String> photoUrls = new ArrayList<>();

    public static ReportVyUnfinishFragment newInstance(long reportId, MedicalReportBean bean, int status) {
        Bundle bundle = new Bundle();
        bundle.putLong(REPORTID, reportId);
        // The bean travels as a Serializable; initView casts it back to MedicalReportBean.
        bundle.putSerializable(MEDICALREPORTBEAN, bean);
        bundle.putInt(REPORTSTATUS, status);
        ReportVyUnfinishFragment reportDetailsFragment = new ReportVyUnfinishFragment();
        reportDetailsFragment.setArguments(bundle);
        return reportDetailsFragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.report_unfinish_newdetails;
    }

    @Override
    protected void initView() {
        // A null bean is stored as-is, and initData then dereferences it, so callers must pass a
        // non-null bean.
        bean = (MedicalReportBean) getArguments().getSerializable(MEDICALREPORTBEAN);
        tv_type = findViewById(R.id.tv_type);
        tv_checkName = findViewById(R.id.tv_checkName);
        recy_photos = findViewById(R.id.recy_photos);
        tv_report_time = findViewById(R.id.tv_report_time);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportVyUnfinishFragment.this.pop();
            }
        });

        reportId = getArguments().getLong(REPORTID);
        status = getArguments().getInt(REPORTSTATUS);


        recy_photos.setLayoutManager(new LinearLayoutManager(_mActivity, RecyclerView.HORIZONTAL, false));
        // The report status from the arguments goes to the adapter's constructor.
        reportDedtailsAdapter = new Photos_Report_Adapter(status);
        reportDedtailsAdapter.setOnItemClickListener(this);
        recy_photos.setAdapter(reportDedtailsAdapter);
    }

    @Override
    protected void initData() {
        tv_checkName.setText(bean.getCheckName());
        tv_report_time.setText(bean.getReportTime());

        // The request is bound to the fragment's lifecycle through the helper that also sets
        // schedulers; only onSuccess is handled.
        HealthDataManager.getService().getReportDetail(reportId).compose(RxLifecycleUtils.bindToLifecycleWithSchedulers(this)).subscribe(new DefaultObserver<BasicResponse<VerifyreportBeanv>>() {

            @Override
            public void onSuccess(BasicResponse<VerifyreportBeanv> response) {
                VerifyreportBeanv verifyreportBeanv = response.getData();
                // Each successful response appends its image URL, so photoUrls grows if this
                // request runs more than once. A null URL is not appended.
                if (verifyreportBeanv.getImageUrl() != null) {
                    photoUrls.add(verifyreportBeanv.getImageUrl());
                }
                reportDedtailsAdapter.setNewData(photoUrls);
            }
        });

    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        ImagePreviewBuilder builder = ImagePreviewBuilder.with(_mActivity);
        builder.setImageUrls(photoUrls);
        builder.setPosition(position);
        builder.setShowIndicator(true);
        builder.show();
    }
}
