/*
 * Shows exam and lab test categories from the health service as a four-column grid, followed by a
 * final "查看全部" entry. initData requests the categories, and populateList turns each exam category
 * (type 1) and each lab category (type 0) into a ListBean. It appends them in that order to the
 * shared items list, adds the final entry, and gives the list to the adapter. The click listener
 * set up in initView looks up that same items list by position, so the list order must match what
 * the adapter shows.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.v2;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.CheckCatergoryBean;
import com.galmelix.dhealth.data.bean.DiseaseEncyclopediaBean.ListBean;
import com.galmelix.dhealth.mvp.view.activity.VerifyActivity;
import com.galmelix.dhealth.mvp.view.activity.VerifySecondActivity;
import com.galmelix.dhealth.mvp.view.adapter.v2.EncyclopediaAdapter;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;

import java.util.ArrayList;
import java.util.List;

import com.vellanor.common.utils.RxLifecycleUtils;

/**
 * 检验检查百科分类列表
 */
public class EncyclopediaFragment extends BaseMvpFragment {

    private RecyclerView recyclerView;
    private TextView titleView;
    private EncyclopediaAdapter adapter;
    /**
     * Shared by populateList, which only appends to it, and the click listener, which reads it by
     * adapter position; an index here must be the same item the grid shows at that position.
     */
    private List<ListBean> items = new ArrayList<>();

    public static EncyclopediaFragment newInstance() {
        EncyclopediaFragment healthyDataFragment = new EncyclopediaFragment();
        return healthyDataFragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_encylopedia;
    }

    @Override
    protected void initView() {
        titleView = findViewById(R.id.tv_title);
        titleView.setText("检验检查百科");
        recyclerView = findViewById(R.id.recy_encylopeList);
        // A span count of 4 lays the items out four per row, with the final "查看全部" entry at the
        // end of the last row.
        recyclerView.setLayoutManager(new GridLayoutManager(_mActivity, 4));
        adapter = new EncyclopediaAdapter(1);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The last index (the "查看全部" entry) opens VerifyActivity with no extras.
                // Every other index passes that item's type, category and name to
                // VerifySecondActivity.
                if (items.size() - 1 != position) {
                    Intent intent = new Intent(_mActivity, VerifySecondActivity.class);
                    intent.putExtra("type", items.get(position).getType());
                    intent.putExtra("category", items.get(position).getCategory());
                    intent.putExtra("title", items.get(position).getName());
                    startActivity(intent);
                } else {
                    Intent verifyIntent = new Intent(_mActivity, VerifyActivity.class);
                    startActivity(verifyIntent);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        // Requests the category lists with the argument "0" and ties the subscription to this
        // fragment's lifecycle; populateList runs only when the response is successful.
        HealthDataManager.getService().listExamCategories("0")
                .compose(RxLifecycleUtils.bindToLifecycle(EncyclopediaFragment.this))
                .subscribe(new DefaultObserver<BasicResponse<CheckCatergoryBean>>() {
            @Override
            public void onSuccess(BasicResponse<CheckCatergoryBean> response) {
                CheckCatergoryBean diseaseEncyclopediaBean = response.getData();
                populateList(diseaseEncyclopediaBean);

            }
        });
    }

    /**
     * Builds the grid in three steps: all exam categories, then all lab categories, then one
     * closing entry. For example, 2 exam and 3 lab categories give 6 items; indexes 0–1 have type
     * 1, indexes 2–4 have type 0, and index 5 is the final entry that opens VerifyActivity.
     */
    private void populateList(CheckCatergoryBean diseaseEncyclopediaBean) {
        List<CheckCatergoryBean.ExamCategoryListBean> examCategoryListBeans = diseaseEncyclopediaBean.getExamCategoryList();
        List<CheckCatergoryBean.LabCategoryListBean> labCategoryList = diseaseEncyclopediaBean.getLabCategoryList();
        for (CheckCatergoryBean.ExamCategoryListBean categoryListBean : examCategoryListBeans) {
            ListBean listBean = new ListBean();
            listBean.setName(categoryListBean.getName());
            listBean.setIcon(categoryListBean.getIcon());
            // Type 1 marks an exam category; the click listener passes this as the "type" extra,
            // and the category code as the "category" extra, to VerifySecondActivity.
            listBean.setType(1);
            listBean.setCategory(categoryListBean.getCode());
            items.add(listBean);
        }

        for (CheckCatergoryBean.LabCategoryListBean categoryListBean : labCategoryList) {
            ListBean listBean = new ListBean();
            listBean.setName(categoryListBean.getName());
            listBean.setIcon(categoryListBean.getIcon());
            // Type 0 marks a lab category, so VerifySecondActivity can tell the two kinds apart
            // even when their codes overlap.
            listBean.setType(0);
            listBean.setCategory(categoryListBean.getCode());
            items.add(listBean);
        }

        // The closing entry gets only a name and an empty icon, with no type or category; the
        // click listener sends its index to VerifyActivity and never reads those fields.
        ListBean listBean = new ListBean();
        listBean.setName("查看全部");
        listBean.setIcon("");
        items.add(listBean);

        // Hands the adapter this same items list instance, so adapter positions and the indexes
        // the click listener uses refer to the same entries.
        adapter.setNewData(items);
    }
}
