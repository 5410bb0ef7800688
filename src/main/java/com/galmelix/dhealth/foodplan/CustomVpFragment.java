/*
 * Shows one page of home function tiles in a four-column grid, and a tap on a tile opens a screen
 * chosen by the tile's module code. The list comes in through newInstance as a serialized fragment
 * argument. initView reads it back and gives the same list to both the adapter and functionList,
 * so a click position indexes the list the grid shows. Each new screen is started on the parent
 * fragment, which must be a SupportFragment, so it goes onto the parent's stack and not this
 * page's.
 */
package com.galmelix.dhealth.foodplan;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.Home_Function_Bean;
import com.galmelix.dhealth.mvp.view.adapter.Custom_Vp_Adapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;

import com.vellanor.common.utils.UserManager;
import me.yokeyword.fragmentation.SupportFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 自定义的viewpager的数据
 */

public class CustomVpFragment extends BaseMvpFragment implements BaseQuickAdapter.OnItemClickListener {
    private RecyclerView recyclerView;
    /**
     * initView replaces this with the argument list, and onItemClick reads it by position, so it
     * must hold the same items as the adapter.
     */
    private List<Home_Function_Bean> functionList=new ArrayList<>();
    private Custom_Vp_Adapter adapter;
    /**
     * The cast needs the runtime list to be Serializable (an ArrayList is). It is stored under
     * "custom_list", the key initView reads back.
     */
    public static CustomVpFragment newInstance(List<Home_Function_Bean> datas) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("custom_list", (Serializable) datas);
        CustomVpFragment custom_vp_fragment = new CustomVpFragment();
        custom_vp_fragment.setArguments(bundle);
        return custom_vp_fragment;
    }
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return  R.layout.fragment_vp_custom;
    }

    @Override
    protected void initView() {
        // Needs the arguments set by newInstance, because getArguments() returns null for an
        // instance built any other way.
        functionList=(List<Home_Function_Bean>) getArguments().getSerializable("custom_list");

        recyclerView=findViewById(R.id.recy_custom);
        // Four tiles per row, so six items fill one row of four and a second row of two.
        recyclerView.setLayoutManager(new GridLayoutManager(_mActivity,4));
        adapter=new Custom_Vp_Adapter();
        adapter.setOnItemClickListener(this);
        adapter.setNewData(functionList);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData() {

    }



    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position the adapter reports is also an index into functionList, because
                // both hold the same list.
                Home_Function_Bean bean=functionList.get(position);
        // A code that matches no case does nothing. Chart codes open EChartDetailsFragment with a
        // page address carrying the login token, a toolbar color string and a title; the other
        // codes open their own fragments.
        switch (bean.getModuleCode()) {
            case "base_00":
                //体重
                String url1 = "https://h5.example/html/dhealth-appx-front/weight?ut=" + UserManager.getUserInfo().getUt();
                ((SupportFragment) getParentFragment()).start(EChartDetailsFragment.newInstance(url1, "#41C8FF", "体重"));
                break;
            case "base_01":
                //睡眠
                String url2 = "https://h5.example/html/dhealth-appx-front/sleep?ut=" + UserManager.getUserInfo().getUt();
                ((SupportFragment) getParentFragment()).start(EChartDetailsFragment.newInstance(url2, "#8BA5F0", "睡眠"));
                break;
            case "base_02":
                ((SupportFragment) getParentFragment()).start(HealthyHabitFragment.newInstance());
                break;
            case "base_03":
                ((SupportFragment) getParentFragment()).start(HealthSportFragment.newInstance());
                break;
            case "data_00":
                //心率
                String url3 = "https://h5.example/html/dhealth-appx-front/heart?ut=" + UserManager.getUserInfo().getUt();
                ((SupportFragment) getParentFragment()).start(EChartDetailsFragment.newInstance(url3, "#febc5c", "心率"));
                break;
            case "data_01":
                //血压
                String url4 = "https://h5.example/html/dhealth-appx-front/detail2New?ut=" + UserManager.getUserInfo().getUt();
                ((SupportFragment) getParentFragment()).start(EChartDetailsFragment.newInstance(url4, "#41C8FF", "血压"));
                break;
            case "data_02":
                //血糖
                String url5 = "https://h5.example/html/dhealth-appx-front/detail3New?ut=" + UserManager.getUserInfo().getUt();
                ((SupportFragment) getParentFragment()).start(EChartDetailsFragment.newInstance(url5, "#8BA5F0", "血糖"));
                break;
            case "data_03":
                //腰围
                String url6 = "https://h5.example/html/dhealth-appx-front/waist?ut=" + UserManager.getUserInfo().getUt();
                ((SupportFragment) getParentFragment()).start(EChartDetailsFragment.newInstance(url6, "#febc5c", "腰围"));
                break;
            case "data_04":
                //体温
                String url7 = "https://h5.example/html/dhealth-appx-front/temp?ut=" + UserManager.getUserInfo().getUt();
                ((SupportFragment) getParentFragment()).start(EChartDetailsFragment.newInstance(url7, "#8BA5F0", "体温"));
                break;
            case "report_00":
                ((SupportFragment) getParentFragment()).start(AddPhotoReportFragment.newInstance(2));

                break;
            case "report_01":
                ((SupportFragment) getParentFragment()).start(HealthySelfEvaluateFragment.newInstance());

                break;
            case "report_02":
                ((SupportFragment) getParentFragment()).start(PdfListFragment.newInstance(4));

                break;
        }

    }

}
