/*
 * Shows a two-pane disease catalogue: departments in the left list and, in the right list, the
 * diseases of the selected department. initView wires both lists to their adapters first, then
 * fetches the departments; a non-empty result auto-selects the first department and requests its
 * diseases. Tapping a department requests that department's diseases and moves the highlight.
 * Tapping a disease opens DiseaseDetailsActivity in encyclopedia mode (type -1). The field
 * selectedDeptId is shared between each disease request and its response handler, so only the
 * response for the latest department updates the right list.
 */
package com.galmelix.dhealth.mvp.view.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.DepartmentBean;
import com.galmelix.dhealth.data.bean.DepartmentDiseaseBean;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.mvp.view.adapter.DepartmentAdapter1;
import com.galmelix.dhealth.mvp.view.adapter.DepartmentDiseaseAdapter2;
import com.galmelix.dhealth.utils.AppUtils;
import com.vellanor.common.utils.RxLifecycleUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.vellanor.common.base.BaseActivity;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * One onItemClick serves both adapters and tells them apart by reference, and one onClick serves
 * the search and back views.
 */
public class DiseaseBodyActivity extends BaseActivity implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener {


    private RecyclerView recy_disease;
    private RecyclerView recy_disease_2;
    private DepartmentAdapter1 departmentAdapter;
    private DepartmentDiseaseAdapter2 departmentAdapter2;
    /**
     * Replaced wholesale by each department response and indexed by adapter position in
     * onItemClick, so it must stay the list last given to departmentAdapter.
     */
    private List<DepartmentBean> departmentBeanList = new ArrayList<>();
    /**
     * Same contract as departmentBeanList, for the disease list shown by departmentAdapter2.
     */
    private List<DepartmentDiseaseBean> departmentBeanList2 = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.disease_body_activity;
    }

    @Override
    protected void initView() {
        AppUtils.setStatusBarLightMode(this);
        // Views and adapters must exist before the request starts, because its callback writes
        // into departmentAdapter.
        initListiner();
        initRetrofitData();
    }

    private void initListiner() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        ImageView iv_search = findViewById(R.id.iv_search);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageView ivBack = findViewById(R.id.iv_back);
        LinearLayout ll_search = findViewById(R.id.ll_search);
        recy_disease = findViewById(R.id.recy_disease);
        departmentAdapter = new DepartmentAdapter1(this);
        departmentAdapter.setOnItemClickListener(this);
        recy_disease.setLayoutManager(new LinearLayoutManager(this));
        recy_disease.setAdapter(departmentAdapter);
        recy_disease_2 = findViewById(R.id.recy_disease_2);
        departmentAdapter2 = new DepartmentDiseaseAdapter2();
        departmentAdapter2.setOnItemClickListener(this);
        recy_disease_2.setLayoutManager(new LinearLayoutManager(this));
        recy_disease_2.setAdapter(departmentAdapter2);
        ll_search.setOnClickListener(this);
        iv_search.setOnClickListener(this);
        ivBack.setOnClickListener(this);

    }

    private void initRetrofitData() {
        // When the data is null, nothing changes and both panes stay empty.
        HealthDataManager.getService().listDepartments()
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(new DefaultObserver<BasicResponse<List<DepartmentBean>>>() {
                    @Override
                    public void onSuccess(BasicResponse<List<DepartmentBean>> response) {
                        if (response.getData() != null) {
                            departmentBeanList = response.getData();
                            departmentAdapter.setNewData(departmentBeanList);
                            recy_disease_Size = departmentBeanList.size();
                            if (!departmentBeanList.isEmpty()) {
                                // Example: departments [A id 3, B id 7] request the diseases of id
                                // 3 and highlight row 0.
                                initRetrofitData2(departmentBeanList.get(0).getId());
                                departmentAdapter.setSelectedPosition(0);
                            }
                        }
                    }

                });
    }

    int recy_disease_Size = 0;

    /**
     * Id of the most recently requested department, checked by the disease callback to drop stale
     * replies.
     */
    private int selectedDeptId;

    /**
     * recyclerNum: 科室id
     */
    private void initRetrofitData2(int recyclerNum) {
        HashMap<String, Object> map = new HashMap<>();
        // The id is sent as a string, so id 7 becomes the body {"deptId":"7"}.
        map.put("deptId", recyclerNum + "");
        Gson gson = new Gson();
        String json = gson.toJson(map); // 根据所需将map类型的请求参数格式化为json
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), json);
        // Set before subscribing, so after quick taps it holds the last tapped department's id.
        selectedDeptId = recyclerNum;
        // This request is scheduled and bound to the activity lifecycle as the department
        // request is.
        HealthDataManager.getService().listDiseaseEncyclopedia(requestBody)
                .compose(RxLifecycleUtils.applySchedulers())
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(new DefaultObserver<BasicResponse<List<DepartmentDiseaseBean>>>() {
                    @Override
                    public void onSuccess(BasicResponse<List<DepartmentDiseaseBean>> response) {
                        // Example: tap id 3, then id 7. If the reply for 3 arrives last, 3 != 7
                        // and it is ignored, so the list keeps the diseases of 7.
                        if (response.getData() != null && recyclerNum == selectedDeptId) {
                            departmentBeanList2 = response.getData();
                            departmentAdapter2.setNewData(departmentBeanList2);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Clicks from other views fall through and do nothing. The toolbar navigation icon has its
        // own listener in initListiner.
        switch (v.getId()) {
            // ll_search and iv_search open the same search screen with type "0" and log the same
            // analytics event.
            case R.id.ll_search:
                MobclickAgent.onEvent(this, "app_FX_JBBK_sousuo");
                Intent it = new Intent(this, DiseaseBodySearchActivity.class);
                it.putExtra("type", "0");
                startActivity(it);
                return;
            case R.id.iv_search:
                gotoSearchPage();
                return;
            case R.id.iv_back:
                finish();
                return;
        }
    }

    private void gotoSearchPage() {
        MobclickAgent.onEvent(this, "app_FX_JBBK_sousuo");
        Intent it = new Intent(this, DiseaseBodySearchActivity.class);
        it.putExtra("type", "0");
        startActivity(it);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (adapter == departmentAdapter) {
            // The right list keeps its old content until the new department's reply arrives.
            initRetrofitData2(departmentBeanList.get(position).getId());
            departmentAdapter.setSelectedPosition(position);
        } else if (adapter == departmentAdapter2) {
            // 跳转到科室的某个具体疾病的详情 H5
            Intent it = new Intent(this, DiseaseDetailsActivity.class);
            it.putExtra(DiseaseDetailsActivity.DETAILSID, departmentBeanList2.get(position).getId());
            it.putExtra(DiseaseDetailsActivity.DETAILSTITLE, departmentBeanList2.get(position).getName());
            // -1 makes DiseaseDetailsActivity build the encyclopedia URL, which carries no user
            // token.
            it.putExtra(DiseaseDetailsActivity.DETAILSTYPE, -1);
            startActivity(it);
        }
    }

}
