/*
 * Filterable atlas list with two dropdown headers, a system filter and a gender filter, that share
 * one two-column filter grid. Filter options are fetched once into sysList and genderList, each
 * prefixed with a synthetic "no filter" entry. sysStatus and localStatus track which dropdown is
 * open, and picking a grid item updates code or code2 before the list is reloaded with both.
 * Event-bus actions can trigger a reload or collapse an open dropdown.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.v2;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.EncylopeDataBean;
import com.galmelix.dhealth.data.bean.HumanSysBean;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.mvp.view.activity.HumanStructorDetailsActivity;
import com.galmelix.dhealth.mvp.view.adapter.HumanSysAxapter;
import com.galmelix.dhealth.mvp.view.adapter.v2.HealthEncyclopediaAdapterFinal;
import com.galmelix.dhealth.utils.EmptyViewHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.Event;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;

import com.vellanor.common.utils.RxLifecycleUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HumanCnDoctorFragment extends BaseMvpFragment implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener {
    /**
     * sysStatus and localStatus are true while the system or gender dropdown is open; onClick and
     * onItemClick keep at most one of them true.
     */
    private boolean sysStatus,localStatus = false;
    private TextView tvSys,tvLocal;
    private RecyclerView recyHumanEncyclopedia,recyFilter;
    private LinearLayout rlSyslo;
    private View viewEmpty;
    private HumanSysAxapter adapter;
    private ImageView ivSys,ivLocal;
    private HealthEncyclopediaAdapterFinal encyclopediaAdapter;
    private List<HumanSysBean> sysList,genderList;
    private List<EncylopeDataBean> encyclopediaList;
    /**
     * code is the system filter and code2 the part/gender filter, sent as "system" and "part". An
     * empty string means no filter.
     */
    private String code="";
    private String code2="";

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_human_cndoctor;
    }

    /**
     * initAdapters must run before loadFilterData, because the filter callbacks append to lists
     * created there and would otherwise hit null.
     */
    @Override
    protected void initView() {
        RelativeLayout rl_sys = findViewById(R.id.rl_sys);
        RelativeLayout rl_local = findViewById(R.id.rl_local);

        tvLocal = findViewById(R.id.tv_local);
        tvSys = findViewById(R.id.tv_sysrl);
        ivLocal = findViewById(R.id.iv_local);
        viewEmpty = findViewById(R.id.view_empty);
        ivSys = findViewById(R.id.iv_sys);
        rlSyslo = findViewById(R.id.rl_syslo_recy);
        recyFilter = findViewById(R.id.recy_syslocal);
        recyHumanEncyclopedia = findViewById(R.id.recy_humanencylopdia);
        rl_local.setOnClickListener(this);
        rl_sys.setOnClickListener(this);
        viewEmpty.setOnClickListener(this);
        //初始化Adapter
        initAdapters();
        //加载筛选器数据
        loadFilterData();
        //加载科普列表数据数据
        loadEncyclopedia(code,code2);
    }

    @Override
    protected void initData() {

    }

    private void initAdapters() {
        encyclopediaList = new ArrayList<>();
        sysList = new ArrayList<>();
        genderList = new ArrayList<>();
        //筛选器Adapter
        recyFilter.setLayoutManager(new GridLayoutManager(_mActivity,2));
        adapter = new HumanSysAxapter();
        adapter.setOnItemClickListener(this);
        recyFilter.setAdapter(adapter);
        //科普Adapter
        encyclopediaAdapter = new HealthEncyclopediaAdapterFinal();
        encyclopediaAdapter.setOnItemClickListener(this);
        EmptyViewHelper.showEmptyView(this,encyclopediaAdapter,"抱歉，暂时没有相关的文件数据 敬请期待～",recyHumanEncyclopedia);
        recyHumanEncyclopedia.setLayoutManager(new LinearLayoutManager(_mActivity));
        recyHumanEncyclopedia.setAdapter(encyclopediaAdapter);
    }
    //加载筛选器数据
    private void loadFilterData() {
        HealthDataManager.getService()
                .listAtlasSystems("atlas", "02")
                .compose(RxLifecycleUtils.applySchedulers())
                .subscribe(new DefaultObserver<BasicResponse<List<HumanSysBean>>>() {
                    @Override
                    public void onSuccess(BasicResponse<List<HumanSysBean>> listBasicResponse) {
                        HumanSysBean all = new HumanSysBean();
                        all.setStatus(true);
                        all.setName("经络系统");
                        all.setCode("");
                        sysList.add(all);
                        sysList.addAll(listBasicResponse.getData());
                    }
                });
        HealthDataManager.getService()
                .listBodyParts("atlas", "02")
                .compose(RxLifecycleUtils.applySchedulers())
                .subscribe(new DefaultObserver<BasicResponse<List<HumanSysBean>>>() {
                    @Override
                    public void onSuccess(BasicResponse<List<HumanSysBean>> listBasicResponse) {
                        HumanSysBean all = new HumanSysBean();
                        all.setStatus(true);
                        all.setName("性别");
                        all.setCode("");
                        genderList.add(all);
                        genderList.addAll(listBasicResponse.getData());
                    }
                });
    }

    /**
     * The two headers share one grid. Opening one first marks the other closed and resets its
     * arrow, then loads its own list into the grid. Example: with the system dropdown open,
     * tapping the gender header clears sysStatus, sets localStatus and shows genderList. Tapping
     * the empty overlay closes both.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_sys:
                localStatus = false;
                ivLocal.setImageResource(R.drawable.indicator_down_pull);
                if (sysStatus) {
                    ivSys.setImageResource(R.drawable.indicator_down_pull);
                    rlSyslo.setVisibility(View.GONE);
                    sysStatus = false;
                } else {
                    ivSys.setImageResource(R.drawable.indicator_down_push);
                    sysStatus = true;
                    adapter.setNewData(sysList);
                    rlSyslo.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.rl_local:
                sysStatus = false;
                ivSys.setImageResource(R.drawable.indicator_down_pull);
                if (localStatus) {
                    ivLocal.setImageResource(R.drawable.indicator_down_pull);
                    rlSyslo.setVisibility(View.GONE);
                    localStatus = false;
                } else {
                    ivLocal.setImageResource(R.drawable.indicator_down_push);
                    localStatus = true;
                    adapter.setNewData(genderList);
                    rlSyslo.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.view_empty:
                sysStatus = false;
                ivSys.setImageResource(R.drawable.indicator_down_pull);
                localStatus = false;
                ivLocal.setImageResource(R.drawable.indicator_down_pull);
                rlSyslo.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * The two adapters are told apart by identity; only the filter grid triggers filtering, and
     * any other adapter is the atlas list.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (adapter.equals(this.adapter)) {
            // position indexes the grid's current data, which is whichever of sysList or
            // genderList was last set. Because only one status flag is true, only one of the loops
            // below runs.
            HumanSysBean sysCode = (HumanSysBean) adapter.getData().get(position);
            boolean isSelect = sysCode.isStatus();
            if (sysStatus) {
                // Toggles the tapped entry and clears all others. Example: sysList [all(true), A,
                // B], tap 2: B becomes true, all and A false, code becomes B's code and tvSys
                // shows B's name. Tapping B again sets it false, code back to "" and the label to
                // "经络系统", leaving no entry selected.
                for (int i = 0; i < sysList.size(); i++) {
                    HumanSysBean humanSysBean = sysList.get(i);
                    if (i == position) {
                        humanSysBean.setStatus(!isSelect);
                        if (humanSysBean.isStatus()) {
                            code = sysCode.getCode();
                            tvSys.setText(sysCode.getName());
                        }else{
                            code = "";
                            tvSys.setText("经络系统");
                        }
                    } else {
                        humanSysBean.setStatus(false);
                    }
                }
                this.adapter.setNewData(sysList);
            }
            if (localStatus) {
                for (int i = 0; i < genderList.size(); i++) {
                    HumanSysBean humanSysBean = genderList.get(i);
                    if (i == position) {
                        humanSysBean.setStatus(!isSelect);
                        if (humanSysBean.isStatus()) {
                            code2 = sysCode.getCode();
                            tvLocal.setText(sysCode.getName());
                        }else{
                            code2 = "";
                            tvLocal.setText("性别");
                        }
                    } else {
                        humanSysBean.setStatus(false);
                    }
                }
                this.adapter.setNewData(genderList);
            }
            // After any selection, both dropdowns are collapsed and the list is reloaded with the
            // current pair of codes.
            sysStatus = false;
            ivSys.setImageResource(R.drawable.indicator_down_pull);
            localStatus = false;
            ivLocal.setImageResource(R.drawable.indicator_down_pull);
            rlSyslo.setVisibility(View.GONE);
            loadEncyclopedia(code,code2);
        } else {
            Intent it=new Intent(getActivity(), HumanStructorDetailsActivity.class);
            it.putExtra("atlasCode",((EncylopeDataBean) adapter.getData().get(position)).getAtlasCode());
            startActivity(it);
        }
    }
    //加载科普列表
    private void loadEncyclopedia(String code,String code2) {
        encyclopediaList = new ArrayList<>();
        HashMap<String,Object> hashMap=new HashMap<>();
        hashMap.put("appVersion",406);
        hashMap.put("plat","android");
        hashMap.put("category","02");
        hashMap.put("system",code);
        hashMap.put("part",code2);
        hashMap.put("isDefault","");
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(hashMap));
        HealthDataManager.getService()
                .listAtlas(body)
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(new DefaultObserver<BasicResponse<List<EncylopeDataBean>>>() {
                    @Override
                    public void onSuccess(BasicResponse<List<EncylopeDataBean>> listBasicResponse) {
                        encyclopediaList = listBasicResponse.getData();
                        encyclopediaAdapter.setNewData(encyclopediaList);
                    }
                });
    }

    @Override
    protected boolean regEvent() {
        return true;
    }

    /**
     * "load_complete_torefresh" reloads with the current filters. "notify_other_closed" expects an
     * Integer payload, and a value of 0 collapses whichever dropdown is open; other values are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginOut(Event event) {
        String action = event.getAction();
        switch (action) {
            case "load_complete_torefresh":
                loadEncyclopedia(code,code2);
                break;
            case "notify_other_closed":
                int position = (int) event.getData();
                if(position == 0){
                    if (sysStatus) {
                        ivSys.setImageResource(R.drawable.indicator_down_pull);
                        rlSyslo.setVisibility(View.GONE);
                        sysStatus = false;
                    }
                    if (localStatus) {
                        ivLocal.setImageResource(R.drawable.indicator_down_pull);
                        rlSyslo.setVisibility(View.GONE);
                        localStatus = false;
                    }
                    break;
                }
                break;
        }
    }
}
