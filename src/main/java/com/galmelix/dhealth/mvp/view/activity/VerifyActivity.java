/*
 * Shows a two-pane browser of medical test categories: a left list of lab (检验) and exam (检查)
 * categories, and a right list of the entries in the selected category. initView wires the views,
 * then loads all categories in one request. handleData flattens them into one list with lab
 * categories first and at once loads the first category's entries. Tapping a category records its
 * position and reloads the right list through initRetrofitData2, which picks the lab or exam
 * endpoint by which side of size1 the position falls on. Tapping an entry opens
 * DiseaseDetailsActivity, and the search icon opens VerifyCheckSearchActivity.
 */
package com.galmelix.dhealth.mvp.view.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.CheckCatergoryBean;
import com.galmelix.dhealth.data.bean.DepartmentBean2;
import com.galmelix.dhealth.data.bean.DepartmentDiseaseBean;
import com.galmelix.dhealth.data.bean.VerifyCheckSencondBean;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.mvp.view.adapter.DepartmentAdapter2;
import com.galmelix.dhealth.mvp.view.adapter.DepartmentDiseaseAdapter;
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

public class VerifyActivity extends BaseActivity implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener {
    private ImageView iv_search;

    /**
     * Left list: one row per category in recyList1, with the selected row highlighted through
     * setSelectedPosition.
     */
    private RecyclerView recy_verify;
    private DepartmentAdapter2 verifyAdapter;

    /**
     * Right list: entries of the currently selected category, backed by departBeanList.
     */
    private RecyclerView recy_verify_2;
    private DepartmentDiseaseAdapter verify2Adapter;

    //检验
    private List<DepartmentBean2> verifyBeanList = new ArrayList<>();
    //检查
    private List<DepartmentBean2> checkBeanList = new ArrayList<>();
    //全部
    private List<DepartmentBean2> recyList1 = new ArrayList<>();
    /**
     * size1 counts lab categories and size2 counts exam categories; size1 is the boundary in
     * recyList1, so positions below it are lab and the rest are exam.
     */
    int size1 = 0;
    int size2 = 0;
    /**
     * Entries shown in the right list; a page-1 load replaces the list and later pages append to
     * it.
     */
    private List<DepartmentDiseaseBean> departBeanList = new ArrayList<>();

    private int mPage = 1;
    /**
     * Sent as the pageSize of every entry request.
     */
    private int pageSize = 50;
    /**
     * Index in recyList1 of the selected category; it also decides the detailstype passed when an
     * entry is opened.
     */
    private int currentPosition = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.verify_check_activity_1;
    }

    @Override
    protected void initView() {
        AppUtils.setStatusBarLightMode(this);
        // Adapters must exist before the category request starts, because its success callback
        // fills verifyAdapter and triggers the entry request that fills verify2Adapter.
        initListiner();
        initRetrofitData();
    }

    private void initListiner() {
        Toolbar toolbar = this.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        this.findViewById(R.id.ll_search);
        iv_search = this.findViewById(R.id.iv_search);
        recy_verify = this.findViewById(R.id.recy_verify);
        recy_verify_2 = this.findViewById(R.id.recy_verify_2);

        verifyAdapter = new DepartmentAdapter2(this);
        verify2Adapter = new DepartmentDiseaseAdapter();

        verifyAdapter.setOnItemClickListener(this);
        verify2Adapter.setOnItemClickListener(this);
        recy_verify.setLayoutManager(new LinearLayoutManager(this));
        recy_verify.setAdapter(verifyAdapter);

        recy_verify_2.setLayoutManager(new LinearLayoutManager(this));
        recy_verify_2.setAdapter(verify2Adapter);

        iv_search.setOnClickListener(this);
    }

    private void initRetrofitData() {
        // Loads exam and lab categories in one call; only the success path is handled here, and it
        // hands the data to handleData.
        HealthDataManager.getService().listExamCategories("1").compose(RxLifecycleUtils.bindToLifecycle(this)).subscribe(new DefaultObserver<BasicResponse<CheckCatergoryBean>>() {
            @Override
            public void onSuccess(BasicResponse<CheckCatergoryBean> t) {
                CheckCatergoryBean diseaseEncyclopediaBean = t.getData();
                handleData(diseaseEncyclopediaBean);
            }
        });
    }

    /**
     * Copies each exam category into checkBeanList and each lab category into verifyBeanList as
     * DepartmentBean2 rows carrying name, icon, code and image, then builds the combined left
     * list. The lists are appended to and not cleared first.
     */
    private void handleData(CheckCatergoryBean diseaseEncyclopediaBean) {
        List<CheckCatergoryBean.ExamCategoryListBean> examCategoryListBeans = diseaseEncyclopediaBean.getExamCategoryList();
        List<CheckCatergoryBean.LabCategoryListBean> labCategoryList = diseaseEncyclopediaBean.getLabCategoryList();
        for (int i = 0; i < examCategoryListBeans.size(); i++) {
            CheckCatergoryBean.ExamCategoryListBean categoryListBean = examCategoryListBeans.get(i);
            DepartmentBean2 departVo = new DepartmentBean2();
            departVo.setName(categoryListBean.getName());
            departVo.setIcon(categoryListBean.getIcon());
            departVo.setCode(categoryListBean.getCode());
            departVo.setImage(categoryListBean.getImage());
            checkBeanList.add(departVo);
        }
        for (int i = 0; i < labCategoryList.size(); i++) {
            CheckCatergoryBean.LabCategoryListBean categoryListBean = labCategoryList.get(i);
            DepartmentBean2 departVo = new DepartmentBean2();
            departVo.setName(categoryListBean.getName());
            departVo.setIcon(categoryListBean.getIcon());
            departVo.setCode(categoryListBean.getCode());
            departVo.setImage(categoryListBean.getImage());
            verifyBeanList.add(departVo);
        }
        size1 = verifyBeanList.size();
        size2 = checkBeanList.size();
        // Lab categories go first and exam categories after them; onItemClick relies on this order
        // when it maps a position back through size1.
        recyList1.addAll(verifyBeanList);
        recyList1.addAll(checkBeanList);
        verifyAdapter.setNewData(recyList1);
        // Loads page 1 of the first row. That row is a lab category (type 0) when any lab
        // categories exist, and otherwise an exam category (type 1).
        initRetrofitData2(size1 > 0 ? 0 : 1, recyList1.get(0).getCode(),1);
        // Highlights the row whose entries were just requested; currentPosition is still 0 here.
        verifyAdapter.setSelectedPosition(currentPosition);
    }


    /**
     * Requests one page of entries for a category code. Type 0 uses the lab endpoint and any other
     * value uses the exam endpoint; both branches send the same JSON body and handle the reply the
     * same way.
     */
    private void initRetrofitData2(int type, String category, int page) {
        if (type == 0) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("category", category);
            params.put("pageNo", "" + page);
            params.put("pageSize", "" + pageSize);
            // The body is a JSON object with category, pageNo and pageSize, the last two sent as
            // strings such as "1" and "50".
            String result = new Gson().toJson(params);
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), result);
            HealthDataManager.getService().listLabEncyclopediaPage(body).compose(RxLifecycleUtils.bindToLifecycle(this)).subscribe(new DefaultObserver<BasicResponse<VerifyCheckSencondBean>>() {
                @Override
                public void onSuccess(BasicResponse<VerifyCheckSencondBean> response) {
                    if (response.getData() != null) {
                        List<DepartmentDiseaseBean> departmentBeanList = response.getData().getList();
                        // Page 1 takes the returned list as the new content, dropping the previous
                        // category's entries, while later pages append. A null data field leaves
                        // the current list unchanged.
                        if (1 == page) {
                            departBeanList = departmentBeanList;
                        } else {
                            departBeanList.addAll(departmentBeanList);
                        }
                        verify2Adapter.setNewData(departBeanList);
                    }
                }
            });
        }else{
            // Exam branch: same request shape as above, sent to the exam entry endpoint.
            HashMap<String, Object> params = new HashMap<>();
            params.put("category", category);
            params.put("pageNo","" + page);
            params.put("pageSize","" + pageSize);
            String result = new Gson().toJson(params);
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), result);
            HealthDataManager.getService().listExamEncyclopediaPage(body).compose(RxLifecycleUtils.bindToLifecycle(this)).subscribe(new DefaultObserver<BasicResponse<VerifyCheckSencondBean>>() {
                @Override
                public void onSuccess(BasicResponse<VerifyCheckSencondBean> response) {
                    if(response.getData()!=null){
                        List<DepartmentDiseaseBean> departmentBeanList = response.getData().getList();
                        if(1 == page){
                            departBeanList = departmentBeanList;
                        }else{
                            departBeanList.addAll(departmentBeanList);
                        }
                        verify2Adapter.setNewData(departBeanList);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_search:
                // Opens the search screen with type "2", which that screen sends with its
                // hot-word, recent-search and delete requests.
                MobclickAgent.onEvent(this, "app_FX_JBBK_sousuo");
                Intent it = new Intent(this, VerifyCheckSearchActivity.class);
                it.putExtra("type", "2");
                startActivity(it);
                break;
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Both adapters share this listener, so the adapter identity decides whether a category
        // row or an entry row was tapped.
        if (adapter.equals(verifyAdapter)) {
            currentPosition = position;
            verifyAdapter.setSelectedPosition(currentPosition);
           // Example: with 3 lab and 4 exam categories, position 5 is not below size1 = 3. The
           // type is therefore 1, and the code comes from checkBeanList.get(5 - 3), the third exam
           // category.
           int type1 = position >= size1 ? 1 : 0;   //0 检验    1  检查
            if (position < size1) {
                    initRetrofitData2(type1, verifyBeanList.get(position).getCode(), 1);
            } else {
                    initRetrofitData2(type1, checkBeanList.get(position - size1).getCode(), 1);
            }
        } else {
            Intent it = new Intent(this, DiseaseDetailsActivity.class);
            // Opens the entry's details. detailstype follows the side of the selected category, 1
            // for exam and 0 for lab, which matches the endpoint that loaded departBeanList.
            it.putExtra("detailsid", departBeanList.get(position).getId());
            it.putExtra("detailstitle", departBeanList.get(position).getName());
            it.putExtra("detailstype", currentPosition >= size1 ? 1 : 0);
            startActivity(it);
        }
    }


}
