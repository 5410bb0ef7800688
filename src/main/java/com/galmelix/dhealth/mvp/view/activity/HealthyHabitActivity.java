/*
 * Lists the user's habits and lets a child view in each row toggle that habit's check-in. initView
 * wires the toolbar back action and the recycler. initData then fetches the habit summary, hands
 * its habit list to the adapter and posts a refresh event over the event bus. A child click sends
 * the flipped check state for that habit; on success it shows a toast, reloads the list through
 * initData and posts the refresh event again.
 */
package com.galmelix.dhealth.mvp.view.activity;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellanor.common.utils.EventBusUtils;
import com.vellanor.common.utils.RxLifecycleUtils;
import com.vellanor.common.utils.ToastUtils;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.HabitBean;
import com.galmelix.dhealth.data.bean.Healthy_HabitSumBean;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.mvp.view.adapter.Health_Habits_Adapter;
import com.galmelix.dhealth.utils.AppUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.vellanor.common.base.BaseMvpActivity;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.Event;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class HealthyHabitActivity extends BaseMvpActivity implements BaseQuickAdapter.OnItemChildClickListener {
    private RecyclerView recy_healthyrabit;
    private Health_Habits_Adapter adapter;
    /**
     * Holds the same list given to the adapter on the last load. Click positions index into it, so
     * it is replaced together with the adapter data.
     */
    private List<HabitBean> healthHabitBeans;
    private Toolbar toolbar;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_health_habit;
    }

    @Override
    protected void initView() {
        AppUtils.setStatusBarLightMode(this);
        healthHabitBeans = new ArrayList<>();
        recy_healthyrabit = (RecyclerView) findViewById(R.id.recy_healthyrabit);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("健康习惯");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recy_healthyrabit.setLayoutManager(new LinearLayoutManager(this));
        adapter = new Health_Habits_Adapter();
        adapter.setOnItemChildClickListener(this);
        recy_healthyrabit.setAdapter(adapter);
        // Loading starts only after the adapter and its click listener are attached, so the
        // response has an adapter to fill.
        initData();

    }

    protected void initData() {
        HealthDataManager.getService().listHabits().compose(RxLifecycleUtils.bindToLifecycle(this)).subscribe(new DefaultObserver<BasicResponse<Healthy_HabitSumBean>>() {
            @Override
            public void onSuccess(BasicResponse<Healthy_HabitSumBean> response) {
                Healthy_HabitSumBean healthy_habitSumBean = response.getData();
                // The rows come from getUserHabitList of the response data, and this field and the
                // adapter are updated together.
                healthHabitBeans = healthy_habitSumBean.getUserHabitList();
                adapter.setNewData(healthHabitBeans);
                // Posted on every successful load, including each reload after a check-in.
                EventBusUtils.post(new Event("event_refresh_habit_service"));
            }
        });


    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // The adapter position matches the index in healthHabitBeans, since both hold the last
        // loaded list.
        HabitBean habitBean = healthHabitBeans.get(position);
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("id", habitBean.getId());
        // Only an isCheck of "1" counts as checked and is sent back as "0"; any other value,
        // including null, sends "1". The body is JSON such as {"id": <habit id>, "isCheck": "0"}.
        if ("1".equals(habitBean.getIsCheck())) {
            hashMap.put("isCheck", "0");
            RequestBody body = RequestBody.create(okhttp3.MediaType.parse("application/json"), new Gson().toJson(hashMap));
            HealthDataManager.getService().punchHabitCard(body).compose(RxLifecycleUtils.bindToLifecycle(this)).subscribe(new DefaultObserver<BasicResponse>() {
                @Override
                public void onSuccess(BasicResponse response) {
                    ToastUtils.show("取消打卡成功");
                    // The list is fetched again rather than edited in place, so the row shows the
                    // server's state after the change.
                    initData();
                    EventBusUtils.post(new Event("event_refresh_habit_service"));
                }
            });
        } else {
            hashMap.put("isCheck", "1");
            RequestBody body = RequestBody.create(okhttp3.MediaType.parse("application/json"), new Gson().toJson(hashMap));
            HealthDataManager.getService().punchHabitCard(body).compose(RxLifecycleUtils.bindToLifecycle(this)).subscribe(new DefaultObserver<BasicResponse>() {
                @Override
                public void onSuccess(BasicResponse response) {
                    ToastUtils.show("打卡成功");
                    initData();
                    EventBusUtils.post(new Event("event_refresh_habit_service"));
                }
            });
        }
    }
}
