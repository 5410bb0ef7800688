/*
 * Shows the user's habit list from the server and lets each row be checked in or unchecked.
 * initData fetches the list, keeps it in habits and hands that same list to the adapter, so a
 * child-click position indexes both alike. A child click sends the opposite check state for that
 * habit's id. On success the list is fetched again through initData, and a refresh event is posted
 * on the event bus.
 */
package com.galmelix.dhealth.foodplan;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.HabitBean;
import com.galmelix.dhealth.data.bean.Healthy_HabitSumBean;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.mvp.view.adapter.Health_Habits_Adapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.Event;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;

import com.vellanor.common.utils.EventBusUtils;
import com.vellanor.common.utils.RxLifecycleUtils;
import com.vellanor.common.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class HealthyHabitFragment extends  BaseMvpFragment implements BaseQuickAdapter.OnItemChildClickListener {

    private RecyclerView recyclerView;
    /**
     * Starts empty in initView and is replaced by the server's list on each load. onItemChildClick
     * reads rows from it, so it must stay the list the adapter shows.
     */
    private List<HabitBean> habits;
    private Health_Habits_Adapter habitAdapter;
    private Toolbar toolbar;

    public static HealthyHabitFragment newInstance() {
        HealthyHabitFragment fragment = new HealthyHabitFragment();
        return fragment;
    }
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
        habits = new ArrayList<>();
        recyclerView = (RecyclerView) findViewById(R.id.recy_healthyrabit);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("健康习惯");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
        habitAdapter = new Health_Habits_Adapter();
        // Clicks on child views inside a row are routed to onItemChildClick on this fragment.
        habitAdapter.setOnItemChildClickListener(this);
        recyclerView.setAdapter(habitAdapter);
    }

    @Override
    protected void initData() {
        HealthDataManager.getService().listHabits().compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(new DefaultObserver<BasicResponse<Healthy_HabitSumBean>>() {
                    @Override
                    public void onSuccess(BasicResponse<Healthy_HabitSumBean> response) {
                        Healthy_HabitSumBean healthy_habitSumBean = response.getData();
                        // Replaces habits wholesale rather than merging, so after a toggle the
                        // list reflects the server's fresh state.
                        habits = healthy_habitSumBean.getUserHabitList();
                        habitAdapter.setNewData(habits);
                        // Posted after every successful load, including the reload that follows a
                        // toggle.
                        EventBusUtils.post(new Event("event_refresh_habit_service"));
                    }
                });
    }


    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // position comes from the adapter, whose data is habits, so this picks the clicked habit.
        HabitBean habitBean = habits.get(position);
        HashMap<String, Object> map = new HashMap<>();
        map.put("id",habitBean.getId());
        // Only the exact string "1" counts as checked; any other value, null included, takes the
        // check-in branch. Example: a habit with isCheck "1" sends {"id": its id, "isCheck": "0"}.
        if ("1".equals(habitBean.getIsCheck())){
            //已经打卡
            map.put("isCheck","0");
            // Gson serializes the map into the JSON body; since HashMap is unordered, the key
            // order in the JSON is not fixed.
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(map));
            HealthDataManager.getService().punchHabitCard(body).compose(RxLifecycleUtils.bindToLifecycle(this)).subscribe(new DefaultObserver<BasicResponse>() {
                @Override
                public void onSuccess(BasicResponse response) {
                    ToastUtils.showToast("取消打卡成功");
                    // Reloads the whole list to show the new state. initData posts the same
                    // refresh event again once that reload succeeds, so the event is posted twice
                    // per toggle.
                    initData();
                    EventBusUtils.post(new Event("event_refresh_habit_service"));
                }
            });
        }else {
            //未打卡
            map.put("isCheck","1");
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(map));
            HealthDataManager.getService().punchHabitCard(body).compose(RxLifecycleUtils.bindToLifecycle(this)).subscribe(new DefaultObserver<BasicResponse>() {
                @Override
                public void onSuccess(BasicResponse response) {
                    ToastUtils.showToast("打卡成功");
                    // Same reload and event as the undo branch; the two branches differ only in
                    // the isCheck value sent and the toast text.
                    initData();
                    EventBusUtils.post(new Event("event_refresh_habit_service"));
                }
            });
        }
    }
}
