/*
 * Shows the disease encyclopedia as a four-column grid of department tiles, followed by one extra
 * tile that opens the body-part disease screen. initView sets up the grid and its click routing.
 * initData fetches the first page of up to seven departments and appends the extra tile. The same
 * list then feeds both the adapter and the click listener. Clicks read from that shared list, so
 * the routing depends on the appended tile staying the final entry.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.v2;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.DiseaseEncyclopediaBean;
import com.galmelix.dhealth.mvp.view.activity.DepartmentDiseaseActivity;
import com.galmelix.dhealth.mvp.view.activity.DiseaseBodyActivity;
import com.galmelix.dhealth.mvp.view.adapter.v2.EncyclopediaAdapter;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

import com.vellanor.common.utils.RxLifecycleUtils;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Has no presenter; it calls the health service directly and keeps the department list itself.
 */
public class DiseaseEncyclopediaFragment extends BaseMvpFragment {
    private TextView titleView;
    private RecyclerView recyclerView;
    private EncyclopediaAdapter adapter;
    /**
     * The department list from the last successful fetch, plus the appended tile. It stays null
     * until onSuccess runs, and the click listener reads it by position.
     */
    private List<DiseaseEncyclopediaBean.ListBean> items;

    /**
     * Takes no arguments, so the fragment carries no Bundle.
     */
    public static DiseaseEncyclopediaFragment newInstance() {
        DiseaseEncyclopediaFragment fragment = new DiseaseEncyclopediaFragment();
        return fragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        // Returning null means no MVP presenter is attached; all loading happens in initData.
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_encylopedia;
    }

    @Override
    protected void initView() {
        recyclerView = findViewById(R.id.recy_encylopeList);
        titleView = findViewById(R.id.tv_title);

        titleView.setText("疾病百科");

        // Four columns fit the seven departments plus the extra tile as two full rows of four.
        recyclerView.setLayoutManager(new GridLayoutManager(_mActivity,4));
        adapter = new EncyclopediaAdapter(0);
        // Positions 0–6 open DepartmentDiseaseActivity with that row's id and name, and position 7
        // opens DiseaseBodyActivity. The appended tile is always the last row; with fewer than
        // seven entries (pageSize 7) it takes a lower position, so the last position is mapped
        // to case 7 before the switch.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // This intent is built before the key is known. The department cases fill and
                // start it, while case 7 builds its own intent and leaves this one unused.
                Intent itdisease =new Intent(_mActivity,DepartmentDiseaseActivity.class);
                // Example: if the server returns five departments, the list holds six. Position 5
                // (the appended tile) becomes key 7, and position 4 stays 4 and reads
                // items.get(4).
                int key = position == items.size() - 1 ? 7 : position;
                switch (key) {
                    case 0: {
                        //儿科
                        MobclickAgent.onEvent(DiseaseEncyclopediaFragment.this._mActivity,"app_FX_erke");
                        // For cases 0 to 6 the key equals the position, so the id and the name
                        // come from the same row the user tapped.
                        itdisease.putExtra("id", items.get(0).getId());
                        itdisease.putExtra("title", items.get(0).getName());
                        startActivity(itdisease);

                        break;
                    }
                    case 1:{
                        //妇科

                        MobclickAgent.onEvent(DiseaseEncyclopediaFragment.this._mActivity,"app_FX_fuke");
                        itdisease.putExtra("id", items.get(1).getId());
                        itdisease.putExtra("title", items.get(1).getName());
                        startActivity(itdisease);
                        break;
                    }
                    case 2:{
                        //脑神经外科


                        MobclickAgent.onEvent(DiseaseEncyclopediaFragment.this._mActivity,"app_FX_shenjingwaike");
                        itdisease.putExtra("id", items.get(2).getId());
                        itdisease.putExtra("title", items.get(2).getName());
                        startActivity(itdisease);
                        break;
                    }
                    case 3:{
                        //内科


                        MobclickAgent.onEvent(DiseaseEncyclopediaFragment.this._mActivity,"app_FX_neike");
                        itdisease.putExtra("id", items.get(3).getId());
                        itdisease.putExtra("title", items.get(3).getName());
                        startActivity(itdisease);
                        break;
                    }
                    case 4:{
                        //急诊科


                        MobclickAgent.onEvent(DiseaseEncyclopediaFragment.this._mActivity,"app_FX_jizhenke");
                        itdisease.putExtra("id", items.get(4).getId());
                        itdisease.putExtra("title", items.get(4).getName());
                        startActivity(itdisease);
                        break;
                    }
                    case 5:{
                        //外科


                        MobclickAgent.onEvent(DiseaseEncyclopediaFragment.this._mActivity,"app_FX_waike");
                        itdisease.putExtra("id", items.get(5).getId());
                        itdisease.putExtra("title", items.get(5).getName());
                        startActivity(itdisease);
                        break;

                    }
                    case 6:{

                        //消化科

                        MobclickAgent.onEvent(DiseaseEncyclopediaFragment.this._mActivity,"app_FX_xiaohuake");
                        itdisease.putExtra("id", items.get(6).getId());
                        itdisease.putExtra("title", items.get(6).getName());
                        startActivity(itdisease);
                        break;
                    }

                    case 7:{
                        //查看全部，跳转疾病部位页面
                        MobclickAgent.onEvent(DiseaseEncyclopediaFragment.this._mActivity,"app_FX_chakanquanbu");
                        // The extra tile has no id, so nothing is put on the intent; the body-part
                        // screen is opened with no extras.
                        Intent it4 = new Intent(_mActivity, DiseaseBodyActivity.class);
                        startActivity(it4);
                        break;
                    }
                }

            }
        });
        recyclerView.setAdapter(adapter);
    }


    @Override
    protected void initData() {


        // Both paging values are put in as strings, so the JSON body carries "1" and "7" as text,
        // not numbers.
        HashMap<String, Object> rawParameters = new HashMap<String, Object>();
        rawParameters.put("pageNo", "1");
        rawParameters.put("pageSize", "7");
        String json = new Gson().toJson(rawParameters);
        // The map is serialized with Gson and sent as an application/json body.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), json);


        // The call is composed with RxLifecycleUtils.bindToLifecycle(this) before subscribing,
        // tying the callback to this fragment.
        HealthDataManager.getService()
                .listDiseaseDeptPage(requestBody)
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(new DefaultObserver<BasicResponse<DiseaseEncyclopediaBean>>() {
                    @Override
                    public void onSuccess(BasicResponse<DiseaseEncyclopediaBean> diseaseEncyclopediaBeanBasicResponse) {
                        DiseaseEncyclopediaBean f = diseaseEncyclopediaBeanBasicResponse.getData();
                        // Keeps a reference to the response's own list, so the add below changes
                        // that list in place.
                        items = f.getList();
                        // The extra tile has only a name and an empty icon, and it is added after
                        // the server rows so it always lands at the last position the click
                        // mapping expects.
                        DiseaseEncyclopediaBean.ListBean listBean = new DiseaseEncyclopediaBean.ListBean();
                        listBean.setName("查看全部");
                        listBean.setIcon("");
                        items.add(listBean);

                        // setNewData replaces whatever the adapter held. The grid and the items
                        // field therefore show the same list.
                        adapter.setNewData(items);
                    }
                });
    }

}
