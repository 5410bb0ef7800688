/*
 * Shows a list of body-atlas entries that can be filtered by a "system" code and a "local" (body
 * part) code. The codes are picked from one two-column grid panel that drops down under two header
 * bars. initView builds the adapters, starts two requests that fill the system and local option
 * lists, and loads the unfiltered list. Header taps open or close the panel and swap which option
 * list the grid shows. A grid pick sets the matching code and label, closes the panel and reloads
 * the list, and a tap on a list row opens the detail activity with that row's atlas code. EventBus
 * events can close the panel or reload the list.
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
import com.galmelix.dhealth.mvp.view.activity.HumanStructorDetailsActivity;
import com.galmelix.dhealth.mvp.view.adapter.HumanSysAxapter;
import com.galmelix.dhealth.mvp.view.adapter.v2.HealthEncyclopediaAdapterFinal;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.utils.EmptyViewHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.Event;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;

import com.vellanor.common.utils.RxLifecycleUtils;
import com.vellanor.common.utils.SpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HumanBodyFragment extends BaseMvpFragment implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener {

    private RecyclerView localRecycler;//筛选
    private LinearLayout filterContainer;//筛选父容器可见不可见
    private HumanSysAxapter filterAdapter;
    /**
     * Option lists for the grid; the first element of each is a synthetic entry with an empty
     * code, and the status flag marks the selected entry.
     */
    private List<HumanSysBean> systemItems;
    private List<HumanSysBean> localItems;
    private TextView systemLabel;//系统
    private TextView localLabel;//局部
    private ImageView localArrow;
    private ImageView systemArrow;
    private View emptyView;
    private RecyclerView encyclopediaRecycler;//百科
    private List<EncylopeDataBean> encyclopediaItems;
    private HealthEncyclopediaAdapterFinal encyclopediaAdapter;
    /**
     * onClick sets one of these flags false whenever it sets the other true, so at most one panel
     * mode is open; onItemClick reads them to decide which option list a grid position indexes.
     */
    private boolean systemExpanded = false;
    private boolean localExpanded = false;
    /**
     * An empty code means no filter, and is sent as an empty "system" or "part" value in the list
     * request.
     */
    private String systemCode = "";
    private String localCode = "";

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_structor_humanbody;
    }

    @Override
    protected void initView() {
        RelativeLayout rl_sys = (RelativeLayout) findViewById(R.id.rl_sys);
        RelativeLayout rl_local = (RelativeLayout) findViewById(R.id.rl_local);
        localLabel = (TextView) findViewById(R.id.tv_local);
        systemLabel = (TextView) findViewById(R.id.tv_sysrl);
        localArrow = (ImageView) findViewById(R.id.iv_local);
        emptyView = findViewById(R.id.view_empty);
        systemArrow = (ImageView) findViewById(R.id.iv_sys);
        filterContainer = (LinearLayout) findViewById(R.id.rl_syslo_recy);
        localRecycler = (RecyclerView) findViewById(R.id.recy_syslocal);
        encyclopediaRecycler = (RecyclerView) findViewById(R.id.recy_humanencylopdia);
        rl_local.setOnClickListener(this);
        rl_sys.setOnClickListener(this);
        emptyView.setOnClickListener(this);
        // Must run before the loads below, because their callbacks add to the lists and use the
        // adapters created here.
        initAdapters();
        loadFilterData();
        loadEncyclopedia(systemCode, localCode);

    }

    @Override
    protected void initData() {

    }

    private void initAdapters() {
        encyclopediaItems = new ArrayList<>();
        systemItems = new ArrayList<>();
        localItems = new ArrayList<>();
        //筛选
        localRecycler.setLayoutManager(new GridLayoutManager(_mActivity, 2));
        filterAdapter = new HumanSysAxapter();
        filterAdapter.setOnItemClickListener(this);
        localRecycler.setAdapter(filterAdapter);
        //列表
        encyclopediaAdapter = new HealthEncyclopediaAdapterFinal();
        encyclopediaAdapter.setOnItemClickListener(this);
        // The list recycler gets its adapter only in loadEncyclopedia's success callback, so this
        // empty view shows only once a response has arrived.
        EmptyViewHelper.showEmptyView(this, encyclopediaAdapter, "抱歉，暂时没有相关的文件数据 敬请期待～", encyclopediaRecycler);
        encyclopediaRecycler.setLayoutManager(new LinearLayoutManager(_mActivity));
    }

    private void loadFilterData() {
        //系统数据
        HealthDataManager.getService().listAtlasSystems("atlas", "01")
                .compose(RxLifecycleUtils.applySchedulers())
                .subscribe(new DefaultObserver<BasicResponse<List<HumanSysBean>>>() {

                    @Override
                    public void onSuccess(BasicResponse<List<HumanSysBean>> response) {
                        // A synthetic first option with empty code and status true, so the panel
                        // starts with "系统" shown as selected and picking it clears the system
                        // filter.
                        HumanSysBean bean1 = new HumanSysBean();
                        bean1.setStatus(true);
                        bean1.setName("系统");
                        bean1.setCode("");
                        systemItems.add(bean1);
                        systemItems.addAll(response.getData());
                    }
                });
        //局部数据
        HealthDataManager.getService().listBodyParts("atlas", "01")
                .compose(RxLifecycleUtils.applySchedulers())
                .subscribe(new DefaultObserver<BasicResponse<List<HumanSysBean>>>() {
                    @Override
                    public void onSuccess(BasicResponse<List<HumanSysBean>> response) {
                        // Same synthetic first entry for the local list, labelled "局部".
                        HumanSysBean bean2 = new HumanSysBean();
                        bean2.setStatus(true);
                        bean2.setName("局部");
                        bean2.setCode("");
                        localItems.add(bean2);
                        localItems.addAll(response.getData());
                    }
                });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Opening the system panel first closes the local mode, because both modes share the
            // same grid and container.
            case R.id.rl_sys:
                localExpanded = false;
                localArrow.setImageResource(R.drawable.indicator_down_pull);
                // Tapping an already open header closes the panel; otherwise the grid is refilled
                // with this header's options and shown.
                if (systemExpanded) {
                    systemArrow.setImageResource(R.drawable.indicator_down_pull);
                    filterContainer.setVisibility(View.GONE);
                    systemExpanded = false;
                } else {
                    systemArrow.setImageResource(R.drawable.indicator_down_push);
                    systemExpanded = true;
                    filterAdapter.setNewData(systemItems);
                    filterContainer.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.rl_local:
                systemExpanded = false;
                systemArrow.setImageResource(R.drawable.indicator_down_pull);
                if (localExpanded) {
                    localArrow.setImageResource(R.drawable.indicator_down_pull);
                    filterContainer.setVisibility(View.GONE);
                    localExpanded = false;
                } else {
                    localArrow.setImageResource(R.drawable.indicator_down_push);
                    localExpanded = true;
                    filterAdapter.setNewData(localItems);
                    filterContainer.setVisibility(View.VISIBLE);
                }
                break;
            // A tap on the empty view closes whichever panel is open and resets both arrows.
            case R.id.view_empty:
                systemExpanded = false;
                systemArrow.setImageResource(R.drawable.indicator_down_pull);
                localExpanded = false;
                localArrow.setImageResource(R.drawable.indicator_down_pull);
                filterContainer.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The fragment listens to both adapters, so the adapter identity decides between a filter
        // pick and a list row tap.
        if (adapter.equals(filterAdapter)) {
            HumanSysBean item = (HumanSysBean) adapter.getData().get(position);
            // Status is read before the loop because the loop changes it; it is then inverted for
            // the tapped entry.
            boolean status = item.isStatus();
            // Position indexes systemItems directly, which matches the grid because the grid was
            // given systemItems when the panel opened.
            if (systemExpanded) {
                for (int i = 0; i < systemItems.size(); i++) {
                    HumanSysBean bean = systemItems.get(i);
                    // Single selection toggle, e.g. with [all(true), A, B], tapping position 2
                    // makes B true and the others false and sets systemCode to B's code; tapping 2
                    // again makes B false, resets the code to "" and the label to "系统", and leaves
                    // no entry marked.
                    if (i == position) {
                        bean.setStatus(!status);
                        if (bean.isStatus()) {
                            systemCode = item.getCode();
                            systemLabel.setText(item.getName());
                        } else {
                            systemCode = "";
                            systemLabel.setText("系统");
                        }
                    } else {
                        bean.setStatus(false);
                    }
                }
                filterAdapter.setNewData(systemItems);
            }
            // Same toggle for the local options, writing localCode and the local label.
            if (localExpanded) {
                for (int i = 0; i < localItems.size(); i++) {
                    HumanSysBean bean = localItems.get(i);
                    if (i == position) {
                        bean.setStatus(!status);
                        if (bean.isStatus()) {
                            localCode = item.getCode();
                            localLabel.setText(item.getName());
                        } else {
                            localCode = "";
                            localLabel.setText("局部");
                        }
                    } else {
                        bean.setStatus(false);
                    }
                }
                filterAdapter.setNewData(localItems);
            }
            // The panel closes after every pick, and the reload sends both codes, so system and
            // local filters combine.
            systemExpanded = false;
            localExpanded = false;
            filterContainer.setVisibility(View.GONE);
            loadEncyclopedia(systemCode, localCode);
        } else {
            // Writes false under this key each time a list row is tapped, before the size check.
            SpUtils.putBoolean("HumanStructor_During", false);
            // encyclopediaItems is emptied at the start of each reload, so taps made while a
            // request is pending open nothing.
            if (encyclopediaItems.size() > 0) {
                Intent intent = new Intent(_mActivity, HumanStructorDetailsActivity.class);
                // Position indexes the list given to the adapter by the last successful load.
                intent.putExtra("atlasCode", encyclopediaItems.get(position).getAtlasCode());
                startActivity(intent);
            }
        }
    }

    private void loadEncyclopedia(String sysCode, String localCode) {
        // Cleared before the request so a stale list is not used for row taps while the new one
        // loads.
        encyclopediaItems = new ArrayList<>();
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("appVersion", 406);
        hashMap.put("plat", "android");
        hashMap.put("category", "01");
        hashMap.put("system", sysCode);
        hashMap.put("part", localCode);
        hashMap.put("isDefault", "");
        // The filter is sent as a JSON body built from the map, with category "01" and the current
        // system and part codes.
        RequestBody data = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(hashMap));
        HealthDataManager.getService().listAtlas(data)
                .compose(RxLifecycleUtils.bindToLifecycle(HumanBodyFragment.this))
                .subscribe(new DefaultObserver<BasicResponse<List<EncylopeDataBean>>>() {
                    @Override
                    public void onSuccess(BasicResponse<List<EncylopeDataBean>> response) {
                        encyclopediaItems = response.getData();
                        // Attaching the adapter here, on each success, is what lets the empty view
                        // appear only after data has been fetched.
                        encyclopediaRecycler.setAdapter(encyclopediaAdapter);
                        encyclopediaAdapter.setNewData(encyclopediaItems);
                    }
                });
    }

    @Override
    protected boolean regEvent() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginOut(Event event) {
        switch (event.getAction()) {
            case "notify_other_closed"://其余关闭
                int data = (Integer) event.getData();
                // Only the value 1 closes an open panel; any other value leaves the panel as it
                // is.
                if (data == 1) {
                    if (systemExpanded) {
                        systemArrow.setImageResource(R.drawable.indicator_down_pull);
                        filterContainer.setVisibility(View.GONE);
                        systemExpanded = false;
                    }
                    if (localExpanded) {
                        localArrow.setImageResource(R.drawable.indicator_down_pull);
                        filterContainer.setVisibility(View.GONE);
                        localExpanded = false;
                    }
                }
                break;
            case "load_complete_torefresh"://百科加载完毕
                // Reloads with the current codes, so active filters are kept on refresh.
                loadEncyclopedia(systemCode, localCode);
                break;
        }
    }
}
