/*
 * Shows the diseases of one department in a list fetched from the disease encyclopedia endpoint,
 * taking the department id and title from the launching intent. initView sets up the toolbar and
 * RecyclerView before it starts the request, so the adapter exists when the response arrives. A
 * response with data replaces both the adapter's contents and the list that item clicks read from.
 * Tapping a row opens the detail screen for that disease.
 */
package com.galmelix.dhealth.mvp.view.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellanor.common.utils.RxLifecycleUtils;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.DepartmentDiseaseBean;
import com.galmelix.dhealth.mvp.view.adapter.DepartmentDiseaseAdapter;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.utils.systemstatus.StatusBarUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.vellanor.common.base.BaseActivity;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 科系疾病
 */

public class DepartmentDiseaseActivity extends BaseActivity implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener {

    private RecyclerView recy_disease;
    private DepartmentDiseaseAdapter departmentAdapter;
    private List<DepartmentDiseaseBean> departmentBeanList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.disease_department_activity;
    }

    @Override
    protected void initView() {
        /**
         * 设置状态栏透明
         */
        StatusBarUtils.setTransparent(this);
        //修改字体颜色
        if (!StatusBarUtils.isDarkFontSupported(this, true)) {
            StatusBarUtils.setStatusBarColor(this, 0x55FFFFFF);
        }

        initListiner();

        // A missing "id" extra becomes -1, and that value is still sent as the department id.
        int department_id = getIntent().getIntExtra("id", -1);
        initRetrofitData(department_id);
    }

    private void initListiner() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        //设置标题要在显示标题前
        toolbar.setTitle("");
        //设置Toolbar,需要在setSupPortActionBar前设置
        setSupportActionBar(toolbar);

        String title = getIntent().getStringExtra("title");
        tv_title.setText(title);

        //设置导航图标
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recy_disease = (RecyclerView) findViewById(R.id.recy_disease);
        departmentAdapter = new DepartmentDiseaseAdapter();
        departmentAdapter.setOnItemClickListener(this);
        View notDataView = getLayoutInflater().inflate(R.layout.layout_nodata, (ViewGroup) recy_disease.getParent(), false);
        // The empty view shows until data arrives, and it stays if the response has no data.
        departmentAdapter.setEmptyView(notDataView);

        recy_disease.setLayoutManager(new LinearLayoutManager(this));
        recy_disease.setAdapter(departmentAdapter);
    }

    private void initRetrofitData(int department_id) {
        HashMap<String, Object> hashMap = new HashMap<>();
        // deptId is sent as a string; for example, id 3 becomes {"deptId":"3"}.
        hashMap.put("deptId", "" + department_id);

        Gson gson = new Gson();
        String result = gson.toJson(hashMap);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), result);

        HealthDataManager.getService().listDiseaseEncyclopedia(body)
                .compose(RxLifecycleUtils.applySchedulers())
                .subscribe(new DefaultObserver<BasicResponse<List<DepartmentDiseaseBean>>>() {
                    @Override
                    public void onSuccess(BasicResponse<List<DepartmentDiseaseBean>> baseBean) {
                        // A null data field leaves the current list and the adapter untouched.
                        if (baseBean.getData() != null) {
                            // The list is kept in this field so onItemClick can look up the tapped
                            // row by position.
                            departmentBeanList = baseBean.getData();
                            departmentAdapter.setNewData(departmentBeanList);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Intent it = new Intent(this, DiseaseDetailsActivity.class);
        // Passes the tapped disease's id and name, along with type -1, to DiseaseDetailsActivity.
        it.putExtra("detailsid", departmentBeanList.get(position).getId());
        it.putExtra("detailstitle", departmentBeanList.get(position).getName());
        it.putExtra("detailstype", -1);
        startActivity(it);
    }
}
