/*
 * Shows the user's point records in a single list. initView sets up the status bar, the toolbar
 * and the adapter, then fillData fetches the records once with listPointRecords and replaces the
 * adapter's data in onSuccess. The request is bound to this screen's lifecycle, and there is no
 * presenter, refresh or paging.
 */
package com.galmelix.dhealth.mvp.view.activity;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellanor.common.utils.RxLifecycleUtils;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.VitalityRecordBean;
import com.galmelix.dhealth.mvp.view.adapter.v2.VitalityRecordAdapter;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.utils.systemstatus.StatusBarUtils;
import com.vellanor.common.base.BaseMvpActivity;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;

import java.util.List;

public class VitalityRecordActivity extends BaseMvpActivity {
    private RecyclerView recy_active_record;
    private VitalityRecordAdapter adapter;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }
    @Override
    protected int getLayoutId() {
        return R.layout.vitality_record_activity;
    }

    @Override
    protected void initView() {
        StatusBarUtils.setTransparentStatusBar(this);
        if (!StatusBarUtils.setStatusBarLightMode(this, true)) {
            StatusBarUtils.setStatusBarColor(this, 0x55FFFFFF);
        }

        Toolbar toolbar= (Toolbar)findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());

        recy_active_record = (RecyclerView)findViewById(R.id.recy_active_record);
        recy_active_record.setLayoutManager(new LinearLayoutManager(this));
        adapter = new VitalityRecordAdapter();
        recy_active_record.setAdapter(adapter);
        // Must follow the adapter setup, because onSuccess writes into the adapter field and would
        // find it null otherwise.
        fillData();
    }

    private void fillData(){
        // bindLifecycle ties the subscription to this activity, unlike the list screen's
        // applySchedulers call.
        HealthDataManager.getService().listPointRecords().compose(RxLifecycleUtils.bindLifecycle(this)).subscribe(new DefaultObserver<BasicResponse<List<VitalityRecordBean>>>(){
            @Override
            public void onSuccess(BasicResponse<List<VitalityRecordBean>> bean) {
                List<VitalityRecordBean> recordBeans = bean.getData();
                adapter.setNewData(recordBeans);
            }
        });
    }

}
