/*
 * Fetches one report's details from DhealthApiService and fills the header views of the report
 * view screen. newInstance stores the report id, details type and status in the arguments, and
 * initView binds the views and reads the id and type. initData then requests the details. On
 * success it sets the checked-name row, agency, report time and the first photo's name.
 */
package com.galmelix.dhealth.foodplan;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.ReportDetailsBean;
import com.galmelix.dhealth.network.api.DhealthApiService;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.net.common.IdeaApi;

import com.vellanor.common.utils.RxLifecycleUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 报告查看界面
 */
public class ReportDetailsFragment extends BaseMvpFragment {

    private LinearLayout checkNameLayout;
    private TextView checkNameView;
    private TextView pdfNameView;
    private TextView agencyNameView;
    private TextView reportTimeView;
    private ImageView backButton;
    private View checkNameLine;

    /**
     * Starts at -1 and is replaced in initView by the reportId argument; initData sends whatever
     * value it holds when it runs, so initView has to run first.
     */
    private long reportId = -1;
    private int detailsType;

    public ReportDetailsFragment() {
        new ArrayList<>();
    }

    public static ReportDetailsFragment newInstance(long reportId,int detailstype,int reportstatus) {
        Bundle bundle = new Bundle();
        bundle.putLong("reportId",reportId);
        bundle.putInt("detailstype",detailstype);
        bundle.putInt("reportstatus",reportstatus);
        ReportDetailsFragment reportDetailsFragment = new ReportDetailsFragment();
        reportDetailsFragment.setArguments(bundle);
        return reportDetailsFragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.report_unfinish_pdfdetails;
    }

    @Override
    protected void initView() {
        TextView reportTypeView = (TextView) findViewById(R.id.tv_type);
        checkNameLayout = (LinearLayout) findViewById(R.id.ll_orcheckname);
        checkNameLine = findViewById(R.id.view_line2);
        checkNameView = (TextView) findViewById(R.id.tv_checkName);
        pdfNameView = (TextView) findViewById(R.id.tv_pdfName);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recy_photos);
        reportTimeView = (TextView) findViewById(R.id.tv_report_time);
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });
        agencyNameView = (TextView) findViewById(R.id.tv_checkOrg);
        reportId = getArguments().getLong("reportId");
        detailsType=getArguments().getInt("detailstype");
        getArguments().getInt("reportstatus");

    }

    @Override
    protected void initData() {
        // The service is built on each initData call against a fixed base URL; detailsType goes
        // over as a string, so type 2 is sent as "2".
        final DhealthApiService mIdeaApiService = IdeaApi.getApiService(DhealthApiService.class, "https://api.example/");
        // The request is composed with RxLifecycleUtils.bindToLifecycle(this), and its result
        // arrives in onSuccess of the DefaultObserver below.
        mIdeaApiService.getReportDetail(reportId,""+detailsType).compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(new DefaultObserver<BasicResponse<ReportDetailsBean>>() {
                    @Override
                    public void onSuccess(BasicResponse<ReportDetailsBean> response) {
                        ReportDetailsBean reportDetailsBean = response.getData();
                        // The report type string picks the layout: "0" hides the checked-name row
                        // and its divider, "1" fills in the name and shows both, and any other
                        // value leaves them as the layout defined them; a null type throws
                        // NullPointerException in this string switch.
                        switch (reportDetailsBean.getType()) {
                            case "0":
                                checkNameLayout.setVisibility(View.GONE);
                                checkNameLine.setVisibility(View.GONE);
                                break;
                            case "1":
                                checkNameView.setText(reportDetailsBean.getCheckName());
                                checkNameLayout.setVisibility(View.VISIBLE);
                                checkNameLine.setVisibility(View.VISIBLE);
                                break;
                            default:
                                break;
                        }
                        agencyNameView.setText(reportDetailsBean.getAgencyName());
                        reportTimeView.setText(reportDetailsBean.getReportTime());
                        List<ReportDetailsBean.PhotoListBean> listBeans = reportDetailsBean.getPhotoList();
                        // The file name shown comes from the first entry of the photo list; an
                        // empty list makes get(0) throw IndexOutOfBoundsException, and a null list
                        // throws NullPointerException.
                        pdfNameView.setText(listBeans.get(0).getName());
                    }
                });
    }
}
