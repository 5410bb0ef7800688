/*
 * Shows the mission list in a single scrolling list, using the same layout as the point record
 * screen. initView fetches the missions once with listMissions and hands the returned list to the
 * adapter in onSuccess. There is no presenter, no refresh and no paging, and the toolbar's
 * navigation button closes the screen.
 */
package com.galmelix.dhealth.mvp.view.activity;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellanor.common.utils.RxLifecycleUtils;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.IntegerGetBean;
import com.galmelix.dhealth.mvp.view.adapter.IntegeralGetAdapter;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.utils.systemstatus.StatusBarUtils;
import com.vellanor.common.base.BaseMvpActivity;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;

import java.util.List;

public class VitalityListActivity extends BaseMvpActivity {
    private RecyclerView recy_active_record;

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
        IntegeralGetAdapter adapter = new IntegeralGetAdapter();
        // The adapter is attached before the request starts, so onSuccess only has to replace its
        // data.
        recy_active_record.setAdapter(adapter);

        // Uses applySchedulers rather than bindLifecycle, so this subscription is not tied to the
        // screen's lifecycle.
        HealthDataManager.getService().listMissions().compose(RxLifecycleUtils.applySchedulers()).subscribe(new DefaultObserver<BasicResponse<List<IntegerGetBean>>>(){
            @Override
            public void onSuccess(BasicResponse<List<IntegerGetBean>> bean) {
                List<IntegerGetBean> list = bean.getData();
                adapter.setNewData(list);
            }
        });

    }


}
