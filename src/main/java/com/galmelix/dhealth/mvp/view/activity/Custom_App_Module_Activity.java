/*
 * Lets the user choose and order home modules and saves the choice to the server. The current
 * selection arrives as the moudlelist intent extra and fills a drag-sortable four-column grid.
 * listAllModules then fills a second grid with three name-only group rows, each followed by
 * catalogue entries marked selected when their code was in the starting selection. Taps in either
 * grid edit the shared fuctionMyBeans list and the select flags, then reload both adapters;
 * removal refuses to drop the last module, and adding stops at 11. commitModule sends the list
 * order as sequence numbers, and leaving by toolbar or back key first asks whether to save.
 */
package com.galmelix.dhealth.mvp.view.activity;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellanor.common.utils.RxLifecycleUtils;
import com.vellanor.common.utils.ToastUtils;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.AllModuleBean;
import com.galmelix.dhealth.data.bean.Home_Defined_Bean;
import com.galmelix.dhealth.data.bean.UserModule;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.mvp.view.adapter.FunctionAdapter;
import com.galmelix.dhealth.mvp.view.adapter.MyFuctionAdapter;
import com.galmelix.dhealth.utils.SpaceItemDecoration;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.Gson;
import com.vellanor.common.base.BaseMvpActivity;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.widget.dialog.DialogBuilder;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener;
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class Custom_App_Module_Activity extends BaseMvpActivity implements View.OnClickListener {
    private TextView tv_complete;

    private RecyclerView recy_fuction;
    private SwipeRecyclerView recy_appfunction;
    private FunctionAdapter functionAdapter;
    /**
     * Catalogue rows for the lower grid: name-only group beans, each followed by its module beans.
     * Null until the first listAllModules response arrives.
     */
    private List<MultiItemEntity> fuctionBeans;

    private MyFuctionAdapter myFuctionAdapter;
    /**
     * Chosen modules in display order. Both grids' click handlers edit it, drag reorders it, and
     * commitModule numbers it. Beans added from the catalogue are the same objects shown there, so
     * one setSelect call marks both.
     */
    private List<MultiItemEntity> fuctionMyBeans;
    /**
     * Module codes of the starting selection only; used once to set the catalogue's initial select
     * flags and not updated by later taps.
     */
    private List<String> fuctionMyCodess;
    private Toolbar toolbar;

    /**
     * No presenter; the network calls go straight to HealthDataManager.
     */
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_custom_app_module;
    }

    @Override
    protected void initView() {
        recy_fuction = (RecyclerView) findViewById(R.id.recy_fuction);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar's navigation button goes through the same save-or-discard dialog as the back
        // key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
        tv_complete = (TextView) findViewById(R.id.tv_complete);
        tv_complete.setOnClickListener(this);
        recy_appfunction = (SwipeRecyclerView) findViewById(R.id.recy_appfunction);
        // The selection grid is built first so fuctionMyCodess is filled before handleMoudleData
        // reads it when the catalogue response arrives.
        initMyFunction();
        initAllFunction();
    }

    private void initMyFunction() {
        //我的功能
        fuctionMyCodess = new ArrayList<>();
        // The extra must hold Home_Defined_Bean items, since each is cast below; the list itself
        // becomes the upper grid's data.
        fuctionMyBeans = (List<MultiItemEntity>) getIntent().getSerializableExtra("moudlelist");
        for (int i = 0; i < fuctionMyBeans.size(); i++) {
            Home_Defined_Bean defined_bean = (Home_Defined_Bean) fuctionMyBeans.get(i);
            fuctionMyCodess.add(defined_bean.getModuleCode());
        }

        myFuctionAdapter = new MyFuctionAdapter();
        recy_appfunction.setLayoutManager(new GridLayoutManager(this, 4));
        recy_appfunction.addItemDecoration(new SpaceItemDecoration(9, 0));
        // SwipeRecyclerView handles the long-press drag and reports each step to
        // mItemMoveListener.
        recy_appfunction.setLongPressDragEnabled(true);
        recy_appfunction.addItemDecoration(new DefaultItemDecoration(getResources().getColor(R.color.transparent), recy_appfunction.getWidth(), 9));
        OnItemMoveListener mItemMoveListener = new OnItemMoveListener() {
            @Override
            public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
                int fromPosition = srcHolder.getAdapterPosition();
                int toPosition = targetHolder.getAdapterPosition();
                // Moves the dragged bean by adjacent swaps so the beans between shift by one.
                // Example: from 1 to 3 swaps (1,2) then (2,3); the bean ends at 3, and the former
                // 2 and 3 move to 1 and 2.
                if (fromPosition < toPosition) {
                    // 分别把中间所有的item的位置重新交换
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(fuctionMyBeans, i, i + 1);
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(fuctionMyBeans, i, i - 1);
                    }
                }

                myFuctionAdapter.notifyItemMoved(fromPosition, toPosition);
                // Returning true accepts the move; the resulting order is what commitModule
                // numbers.
                return true;
            }

            @Override
            public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {
            }
        };
        myFuctionAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {

                Home_Defined_Bean defined_bean = (Home_Defined_Bean) baseQuickAdapter.getData().get(i);
                // Only a selected bean is removed; tapping an unselected one just reloads the
                // grids.
                if (defined_bean.isSelect()) {
                    // Refuses to leave the selection empty.
                    if (fuctionMyBeans.size() <= 1) {
                        ToastUtils.show("最少选择1个功能");
                        return;
                    } else {

                        fuctionMyBeans.remove(defined_bean);
                        defined_bean.setSelect(false);
                        // Catalogue beans are separate instances built in handleMoudleData, so the
                        // match is by module code, and group rows without a code are skipped.
                        // Before the catalogue loads, fuctionBeans is null and the loop doesn't
                        // run.
                        for (int j = 0; fuctionBeans != null && j < fuctionBeans.size(); j++) {
                            Home_Defined_Bean defined_bean1 = (Home_Defined_Bean) fuctionBeans.get(j);
                            if (defined_bean1.getModuleCode() != null) {
                                if (defined_bean1.getModuleCode().equals(defined_bean.getModuleCode())) {
                                    defined_bean1.setSelect(false);
                                }
                            }


                        }
                    }
                }
                // Both grids (the catalogue once loaded) are reloaded and every group is re-expanded after each change.
                myFuctionAdapter.setNewData(fuctionMyBeans);
                if (functionAdapter != null) {
                    functionAdapter.setNewData(fuctionBeans);
                    functionAdapter.expandAll();
                }
            }
        });
        recy_appfunction.setOnItemMoveListener(mItemMoveListener);
        recy_appfunction.setAdapter(myFuctionAdapter);
        myFuctionAdapter.setNewData(fuctionMyBeans);


    }


    /**
     * Runs asynchronously, tied to this activity's lifecycle; only onSuccess is overridden here,
     * so the catalogue is built only from a successful response.
     */
    private void initAllFunction() {
        //拿到所有功能模块标识
        HealthDataManager.getService().listAllModules()
                .compose(RxLifecycleUtils.bindToLifecycle(this)) // 请求与View周期同步
                .subscribe(new DefaultObserver<BasicResponse<AllModuleBean>>() {

                    @Override
                    public void onSuccess(BasicResponse<AllModuleBean> basicResponse) {
                        basicResponse.getData();
                        AllModuleBean allModuleBean= basicResponse.getData();
                        handleMoudleData(allModuleBean);

                    }


                });
    }

    /**
     * allbean数据
     *
     * @param allModuleBean
     */
    private void handleMoudleData(AllModuleBean allModuleBean) {
        // A fresh list and adapter are made on every response, so rows are never appended to an
        // earlier catalogue.
        initAdapter();
        List<AllModuleBean.DataListBean> baseList = allModuleBean.getBaseList();
        List<AllModuleBean.DataListBean> dataList = allModuleBean.getDataList();
        List<AllModuleBean.DataListBean> reportList = allModuleBean.getReportList();


        // Group rows carry only a name and no module code.
        Home_Defined_Bean defined_bean1 = new Home_Defined_Bean();
        defined_bean1.setModuleName("数字人体基础数据");
        fuctionBeans.add(defined_bean1);
        // Each base entry copies code, name, id and type, and is marked selected when its code was
        // in the starting selection.
        for (int i = 0; i < baseList.size(); i++) {
            AllModuleBean.DataListBean dataListBean = baseList.get(i);
            Home_Defined_Bean defined_bean = new Home_Defined_Bean();
            defined_bean.setModuleCode(dataListBean.getModuleCode());
            defined_bean.setModuleName(dataListBean.getModuleName());
            defined_bean.setModuleId(dataListBean.getModuleId());
            defined_bean.setModuleType(dataListBean.getModuleType());
            if (fuctionMyCodess.contains(defined_bean.getModuleCode())) {
                //如果我的功能中包含这个模块，标识为true
                defined_bean.setSelect(true);
            } else {
                defined_bean.setSelect(false);
            }

            fuctionBeans.add(defined_bean);

        }

        Home_Defined_Bean defined_bean2 = new Home_Defined_Bean();
        defined_bean2.setModuleName("数字人体健康数据");
        fuctionBeans.add(defined_bean2);
        // Same copy and marking for the health-data group.
        for (int i = 0; i < dataList.size(); i++) {
            AllModuleBean.DataListBean dataListBean = dataList.get(i);
            Home_Defined_Bean defined_bean = new Home_Defined_Bean();
            defined_bean.setModuleCode(dataListBean.getModuleCode());
            defined_bean.setModuleName(dataListBean.getModuleName());
            defined_bean.setModuleId(dataListBean.getModuleId());
            defined_bean.setModuleType(dataListBean.getModuleType());
            if (fuctionMyCodess.contains(defined_bean.getModuleCode())) {
                //如果我的功能中包含这个模块，标识为true
                defined_bean.setSelect(true);
            } else {
                defined_bean.setSelect(false);
            }

            fuctionBeans.add(defined_bean);

        }

        Home_Defined_Bean defined_bean3 = new Home_Defined_Bean();
        defined_bean3.setModuleName("健康报告录入");
        fuctionBeans.add(defined_bean3);
        // Same copy and marking for the report-entry group.
        for (int i = 0; i < reportList.size(); i++) {
            AllModuleBean.DataListBean dataListBean = reportList.get(i);
            Home_Defined_Bean defined_bean = new Home_Defined_Bean();
            defined_bean.setModuleCode(dataListBean.getModuleCode());
            defined_bean.setModuleName(dataListBean.getModuleName());
            defined_bean.setModuleId(dataListBean.getModuleId());
            defined_bean.setModuleType(dataListBean.getModuleType());
            if (fuctionMyCodess.contains(defined_bean.getModuleCode())) {
                //如果我的功能中包含这个模块，标识为true
                defined_bean.setSelect(true);
            } else {
                defined_bean.setSelect(false);
            }

            fuctionBeans.add(defined_bean);

        }

        // Shows the rows with every group expanded.
        functionAdapter.setNewData(fuctionBeans);
        functionAdapter.expandAll();


    }

    private void initAdapter() {
        fuctionBeans = new ArrayList();
        functionAdapter = new FunctionAdapter(fuctionBeans, this);
        functionAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                Home_Defined_Bean bean = (Home_Defined_Bean) baseQuickAdapter.getData().get(i);
                // Deselecting removes the selection beans whose code matches, and is refused when
                // only one module is left.
                if (bean.isSelect()) {
                    if (fuctionMyBeans.size() <= 1) {
                        ToastUtils.show("最少选择1个功能");
                        return;
                    } else {
                        for (int j = 0; j < fuctionMyBeans.size(); j++) {
                            Home_Defined_Bean defined_bean =(Home_Defined_Bean) fuctionMyBeans.get(j);
                            if (defined_bean.getModuleCode().equals(bean.getModuleCode())) {
                                fuctionMyBeans.remove(j);
                            }

                        }
                        bean.setSelect(false);
                    }
                } else {
                    // Adding stops at 11 selected modules. The catalogue bean itself is appended,
                    // so it appears last in the upper grid and gets the highest sequence number.
                    if (fuctionMyBeans.size() >= 11) {
                        ToastUtils.show("最多选择11个功能");
                        return;
                    } else {
                        bean.setSelect(true);
                        fuctionMyBeans.add(bean);
                    }
                }

                // Both grids are reloaded after any change so their select flags and contents
                // agree.
                myFuctionAdapter.setNewData(fuctionMyBeans);
                functionAdapter.setNewData(fuctionBeans);
                functionAdapter.expandAll();
            }
        });
        GridLayoutManager manager = new GridLayoutManager(this, 4);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View type 1 takes one of the four columns; any other type spans the full row.
                return functionAdapter.getItemViewType(position) == 1 ? 1 : manager.getSpanCount();
            }
        });
        recy_fuction.setAdapter(functionAdapter);
        recy_fuction.setLayoutManager(manager);


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_complete:
                commitModule();
                break;

        }

    }

    /**
     * 提交模块功能
     */
    private void commitModule() {
        // Sequence numbers follow list order starting at 1, as strings; for example, three modules
        // become "1", "2", "3", each sent only with its module id.
        List<UserModule> userModuleList = new ArrayList<>();
        for (int i = 0; i < fuctionMyBeans.size(); i++) {
            Home_Defined_Bean defined_bean = (Home_Defined_Bean) fuctionMyBeans.get(i);
            UserModule userModule = new UserModule();
            userModule.setModuleId(defined_bean.getModuleId());
            userModule.setSequenceNo(i + 1 + "");//插入第i项，然后i的顺序+1其实是相对顺序
            userModuleList.add(userModule);

        }
        // The body is a JSON object whose single key userModuleList holds the UserModule list as
        // Gson serializes it.
        HashMap<String, Object> map = new HashMap<>();
        map.put("userModuleList", userModuleList);
        MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json");
        String json = new Gson().toJson(map);
        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, json);
        HealthDataManager.getService().addModulesBatch(body).compose(RxLifecycleUtils.bindToLifecycle(this)) // 请求与View周期同步
                .subscribe(new DefaultObserver<BasicResponse>() {

                    // The screen closes only here, after the server accepts the list.
                    @Override
                    public void onSuccess(BasicResponse basicResponse) {
                        ToastUtils.show("保存成功");
                        finish();

                    }


                });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 opens the save dialog and returns false without calling super, so the default
        // handling of that key is skipped.
        if (keyCode == 4) {
            exit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
    private void exit() {

        // Save closes only once the commit request succeeds; Cancel closes at once and discards
        // the edits.
        new DialogBuilder(this)
                .setContent("是否保存编辑内容")
                .setRightButton("保存", new DialogBuilder.OnTextClickListener() {
                    @Override
                    public void onClick(String val) {
                        commitModule();
                    }
                })
                .setLeftButton("取消", new DialogBuilder.OnTextClickListener() {
                    @Override
                    public void onClick(String val) {
                        finish();
                    }
                })
                .show();

    }
}
