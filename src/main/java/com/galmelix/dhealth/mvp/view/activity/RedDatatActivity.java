/*
 * Loads one report's details from the report service and shows its body lesion entries and summary
 * entries in two vertical lists. initView reads the report id and type from the intent, sets up
 * both lists with empty adapters and then calls initData, whose response replaces the adapters'
 * data.
 */
package com.galmelix.dhealth.mvp.view.activity;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellanor.common.utils.RxLifecycleUtils;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.network.api.DhealthApiService;
import com.galmelix.dhealth.data.bean.ReportDetailsBean;
import com.galmelix.dhealth.mvp.view.adapter.ReportReadAdapter;
import com.galmelix.dhealth.mvp.view.adapter.ReportReadTitleAdapter;
import com.vellanor.common.base.BaseMvpActivity;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.net.common.IdeaApi;

import java.util.ArrayList;
import java.util.List;

public class RedDatatActivity extends BaseMvpActivity implements View.OnClickListener {

    /**
     * Defaults to -1 when the medicalreportid extra is absent; it is sent to the service
     * unchanged.
     */
    private int reportId;
    private String type;
    private RecyclerView recy_readData;
    private RecyclerView recy_detailsData;
    private ReportReadAdapter readAdapter;
    private List<ReportDetailsBean.SummaryListBean> summaryListBeans = new ArrayList<>();
    private ReportReadTitleAdapter readTitleAdapter;
    private List<ReportDetailsBean.BodyLesionListBean> bodyLesionList = new ArrayList<>();
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.read_result_data;
    }

    @Override
    protected void initView() {
        reportId = getIntent().getIntExtra("medicalreportid",-1);
        type = getIntent().getStringExtra("medicaltype");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        recy_readData = findViewById(R.id.recy_readData);
        recy_detailsData = findViewById(R.id.recy_detailsData);
        recy_readData.setLayoutManager(new LinearLayoutManager(this));
        recy_detailsData.setLayoutManager(new LinearLayoutManager(this));
        readAdapter = new ReportReadAdapter();
        readTitleAdapter = new ReportReadTitleAdapter();
        // The list named for read data gets the title adapter, which is fed body lesions. The
        // details list gets the adapter fed with summaries, and initData fills them in the same
        // pairing.
        recy_readData.setAdapter(readTitleAdapter);
        recy_detailsData.setAdapter(readAdapter);
        initData();
    }

    @Override
    public void onClick(View view) {

    }

    protected void initData() {
        // A service is built for its own base address on each call.
        DhealthApiService mIdeaApiService = IdeaApi.getNewApiService(DhealthApiService.class,
                "https://report.example/");
        // bindToLifecycle ties the subscription to this activity, so a response that arrives after
        // the activity is gone does not reach the adapters.
        mIdeaApiService.getReportDetail(reportId,type).compose(RxLifecycleUtils.bindToLifecycle(this)).subscribe(new DefaultObserver<BasicResponse<ReportDetailsBean>>() {
            @Override
            public void onSuccess(BasicResponse<ReportDetailsBean> response) {
                ReportDetailsBean reportDetailsBean = response.getData();
                // A response without data leaves both lists empty, and no message is shown.
                if (reportDetailsBean == null) {
                    return;
                }
                summaryListBeans = reportDetailsBean.getSummaryList();
                bodyLesionList = reportDetailsBean.getBodyLesionList();
                readAdapter.setNewData(summaryListBeans);
                readTitleAdapter.setNewData(bodyLesionList);
            }
        });
    }
}
