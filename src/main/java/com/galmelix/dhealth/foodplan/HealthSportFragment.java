/*
 * Shows the user's daily sport plan from the server in a list and lets each row be checked in,
 * checked out or swapped for another sport. initData loads the list into sportList and the
 * adapter, and onItemChildClick later reads that same list by the adapter position, so the two
 * must stay aligned. Each successful server change first updates the local bean or list entry and
 * then posts "event_refresh_sport_service" so other screens can reload. No presenter is used, and
 * every request is bound to this fragment's lifecycle through RxLifecycleUtils.
 */
package com.galmelix.dhealth.foodplan;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.HealthySportBean;
import com.galmelix.dhealth.data.bean.HealthySportSumBean;
import com.galmelix.dhealth.data.bean.SportResultBean;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.mvp.view.adapter.Health_Sports_Adapter;
import com.galmelix.dhealth.utils.AgeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.Event;
import com.vellanor.common.bean.User;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import com.vellanor.common.utils.EventBusUtils;
import com.vellanor.common.utils.RxLifecycleUtils;
import com.vellanor.common.utils.ToastUtils;
import com.vellanor.common.utils.UserManager;

public class HealthSportFragment extends BaseMvpFragment implements BaseQuickAdapter.OnItemChildClickListener{

    private RecyclerView sportRecycler;

    private Health_Sports_Adapter sportAdapter;

    /**
     * Rows shown by the adapter. It starts empty, is replaced by the server's list in initData,
     * and is then changed in place by the click callbacks.
     */
    private List<HealthySportBean> sportList;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    public static HealthSportFragment newInstance() {

        HealthSportFragment fragment = new HealthSportFragment();

        return fragment;

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_health_sport;
    }

    @Override
    protected void initView() {

        sportList = new ArrayList<>();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });

        sportRecycler = findViewById(R.id.recy_healthyrabit);

        sportRecycler.setLayoutManager(new LinearLayoutManager(_mActivity));

        sportAdapter = new Health_Sports_Adapter();
        // Child-view clicks inside a row go to onItemChildClick, which branches on the clicked
        // view's id.
        sportAdapter.setOnItemChildClickListener(this);
        sportRecycler.setAdapter(sportAdapter);

    }

    @Override
    protected void initData() {

        HealthDataManager.getService().listDailySport()
                .compose(RxLifecycleUtils.bindLifecycle(this))
                .subscribe(new DefaultObserver<BasicResponse<HealthySportSumBean>>() {
                    @Override
                    public void onSuccess(BasicResponse<HealthySportSumBean> response) {
                        HealthySportSumBean healthySportSumBean = response.getData();
                        // The field now refers to the server's list, and later clicks index into
                        // it with adapter positions.
                        sportList = healthySportSumBean.getUserSportList();
                        sportAdapter.setNewData(sportList);

                        EventBusUtils.post(new Event("event_refresh_sport_service"));
                    }
                });

    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

        // The clicked row index, kept so each callback refreshes the same row.
        final int p = position;

        final HealthySportBean healthHabitBean = sportList.get(position);
        switch (view.getId()) {
            case R.id.iv_clockin:

                // The body is a JSON object {"id": ..., "status": ...}. A row whose status is
                // exactly "1" sends "0". Any other status, including null, sends "1".
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("id", healthHabitBean.getId());

                if ("1".equals(healthHabitBean.getStatus())) { //已经打卡了，取消打卡
                    hashMap.put("status", "0");

                    RequestBody body = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(hashMap));

                    HealthDataManager.getService().updateSport(body)
                            .compose(RxLifecycleUtils.bindLifecycle(this))
                            .subscribe(new DefaultObserver<BasicResponse>() {
                                @Override
                                public void onSuccess(BasicResponse response) {

                                    ToastUtils.show("取消打卡成功");

                                    // The local status changes only after the server confirms, so
                                    // a failed request leaves the row as it was. Example: status
                                    // "1" is sent as "0", set to "0" on success, and only row p is
                                    // redrawn.
                                    healthHabitBean.setStatus("0");
                                    adapter.notifyItemChanged(p);

                                    EventBusUtils.post(new Event("event_refresh_sport_service"));

                                }
                            });

                } else { //未打卡，执行打卡
                    hashMap.put("status", "1");

                    RequestBody body = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(hashMap));

                    HealthDataManager.getService().updateSport(body)
                            .compose(RxLifecycleUtils.bindLifecycle(this))
                            .subscribe(new DefaultObserver<BasicResponse>() {
                                @Override
                                public void onSuccess(BasicResponse response) {

                                    ToastUtils.show("打卡成功");

                                    healthHabitBean.setStatus("1");
                                    adapter.notifyItemChanged(p);

                                    EventBusUtils.post(new Event("event_refresh_sport_service"));
                                }
                            });

                }
                break;
            case R.id.tv_habitname:

                // Only rows with status exactly "0" can be swapped. Any other status, including
                // null, only shows the toast in the else branch.
                if ("0".equals(healthHabitBean.getStatus())){

                    final HashMap<String, Object> hashMap1 = new HashMap<>();
                    final User user = UserManager.getUser();
                    try {
                        // An exception from the age calculation or from the numeric parsing below
                        // (for example a non-numeric id in Integer.valueOf) is caught and printed,
                        // and then no request is sent.
                        final int age = AgeUtils.getAge(user.getBirth());


                        // The body combines the user's height, weight and age (as a string) with a
                        // "sport" object built from the row's string fields converted to Integer
                        // or Double.
                        hashMap1.put("height", user.getHeight());
                        hashMap1.put("weight", user.getWeight());
                        hashMap1.put("age",age+"");

                        SportResultBean sportResultBean = new SportResultBean();
                        sportResultBean.setId(Integer.valueOf(healthHabitBean.getId()));
                        sportResultBean.setMaxCost(Double.valueOf(healthHabitBean.getMaxCost()));
                        sportResultBean.setMaxTime(Integer.valueOf(healthHabitBean.getMaxTime()));
                        sportResultBean.setMinCost(Double.valueOf(healthHabitBean.getMinCost()));
                        sportResultBean.setMinTime(Integer.valueOf(healthHabitBean.getMinTime()));
                        sportResultBean.setStrength(healthHabitBean.getStrength());
                        sportResultBean.setSport(healthHabitBean.getSport());
                        hashMap1.put("sport",sportResultBean);


                        RequestBody body = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(hashMap1));
                        HealthDataManager.getService().changeSportPlan(body).compose(RxLifecycleUtils.bindLifecycle(this))
                                .subscribe(new DefaultObserver<BasicResponse<HealthySportBean>>() {
                                           @Override
                                           public void onSuccess(BasicResponse<HealthySportBean> response) {

                                               HealthySportBean sportBean = response.getData();

                                               // The server returns the replacement sport, which
                                               // takes the old row's position. The whole list is
                                               // then passed back to the adapter to redraw.
                                               sportList.set(p,sportBean);

                                               adapter.setNewData(sportList);

                                               ToastUtils.show("运动更换成功");

                                               EventBusUtils.post(new Event("event_refresh_sport_service"));


                                           }
                                       }
                                );

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else {
                    ToastUtils.show("已打卡运动无法更换");
                }




        }

    }
}
