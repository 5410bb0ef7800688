/*
 * Shows extra home entries from a HomeV3DataBean passed in the arguments: an ad banner on top and
 * a four-column grid of shortcut items below it. newInstance stores the bean; initView reads it,
 * fills the grid adapter and sets up the banner. The fragment itself handles clicks on the close
 * button, the banner and the grid. A banner click opens a web view for the ad's link. A grid click
 * switches on the item's code to open an assessment page, a report-upload fragment, a risk screen,
 * or a chart page built from the user token and the stored family code.
 */
package com.galmelix.dhealth.v3.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellanor.common.utils.SpUtils;
import com.vellanor.common.utils.UserManager;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.HomeV3DataBean;
import com.galmelix.dhealth.foodplan.AddPhotoReportFragment;
import com.galmelix.dhealth.foodplan.PdfListFragment;
import com.galmelix.dhealth.mvp.view.activity.webview.CommonWebViewActivity;
import com.galmelix.dhealth.mvp.view.activity.webview.HealthAssessmentWebActivity;
import com.galmelix.dhealth.utils.GlideImageLoader;
import com.galmelix.dhealth.v3.activity.DataChartDetailsActivity;
import com.galmelix.dhealth.v3.activity.ThreeHignRiskActivity;
import com.galmelix.dhealth.v3.adapter.Home_Add_Expand_Adapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is the listener for the close button, the banner and the grid, so every click comes
 * back to the methods below.
 */
public class HomeAddFragment extends BaseMvpFragment implements View.OnClickListener , OnBannerListener, BaseQuickAdapter.OnItemClickListener {
    private Banner banner;
    private ImageView closeButton;
    private RecyclerView expandRecycler;
    private Home_Add_Expand_Adapter expandAdapter;
    /**
     * Grid entries and banner ads, both taken from the bean's expand section; click positions
     * index straight into these lists.
     */
    private List<HomeV3DataBean.WhatUpBean> expandItems;
    private List<HomeV3DataBean.WhatUpBean> adItems;
    private ConstraintLayout bannerContainer;

    /**
     * Puts the bean into the arguments under the key initView reads; the bean must carry an expand
     * section holding both lists.
     */
    public static HomeAddFragment newInstance(HomeV3DataBean homeV3DataBean) {

        Bundle args = new Bundle();
        args.putSerializable("homeV3DataBean", homeV3DataBean);
        HomeAddFragment homeAddFragment = new HomeAddFragment();
        homeAddFragment.setArguments(args);
        return homeAddFragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_layout_addhome;
    }

    @Override
    protected void initView() {
        // Needs the arguments set by newInstance, because the bean and its expand section are
        // dereferenced without checks.
        HomeV3DataBean homeV3DataBean = (HomeV3DataBean) getArguments().getSerializable("homeV3DataBean");
        expandItems = homeV3DataBean.getExpand().getExpand();
        adItems = homeV3DataBean.getExpand().getAd();

        banner = findViewById(R.id.home_vp);
        expandRecycler = findViewById(R.id.recy_home_add);
        bannerContainer = findViewById(R.id.constraintLayout);
        closeButton = findViewById(R.id.iv_close_add);
        closeButton.setOnClickListener(this);
        banner.setIndicatorGravity(6);

        expandAdapter = new Home_Add_Expand_Adapter();
        expandAdapter.setOnItemClickListener(this);
        expandAdapter.setNewData(expandItems);
        // The grid shows four items per row.
        expandRecycler.setLayoutManager(new GridLayoutManager(_mActivity, 4));
        expandRecycler.setAdapter(expandAdapter);


        // Runs after adItems is set, since initBanner reads it both for visibility and for the
        // image URLs.
        initBanner();


    }

    @Override
    protected void initData() {

    }

    private void initBanner() {

        // With no ads the whole banner area is hidden, though the banner is still started with an
        // empty URL list.
        if (adItems.size() > 0) {
            bannerContainer.setVisibility(View.VISIBLE);
        } else {
            bannerContainer.setVisibility(View.GONE);
        }


        // URLs keep the order of adItems, so a banner position is also an index into adItems in
        // OnBannerClick.
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < adItems.size(); i++) {
            urls.add(adItems.get(i).getImageUrl());
        }

        banner.setImages(urls).setImageLoader(new GlideImageLoader()).setOnBannerListener(this).start();
        // Five seconds between banner pages.
        banner.setDelayTime(5000);

    }


    @Override
    public void onClick(View view) {
        // The close button is the only view wired to this listener, so any click here finishes the
        // host activity.
        _mActivity.finish();
    }


    @Override
    public void OnBannerClick(int position) {
        HomeV3DataBean.WhatUpBean foundBean = adItems.get(position);
        // An ad without a link opens nothing; otherwise its name and link go to the web view as
        // the title and URL extras.
        if (foundBean.getSkipUrl() != null && !TextUtils.isEmpty(foundBean.getSkipUrl())) {
            Intent intent = new Intent(_mActivity, CommonWebViewActivity.class);
            intent.putExtra("commonwebview_title", adItems.get(position).getName());
            intent.putExtra("commonwebview_url", adItems.get(position).getSkipUrl());
            startActivity(intent);
        }
    }

    @Override
    public void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
        // Family code saved in preferences, or an empty string when none is stored; the chart
        // pages send it as servantCode.
        String oldcode = (String) SpUtils.get("family_code", "");
        HomeV3DataBean.WhatUpBean whatUpBean = expandItems.get(position);

        // Built up front but started only by the four chart cases; the other cases ignore it.
        Intent dataIntent = new Intent(_mActivity, DataChartDetailsActivity.class);
        String url;
        // Codes not listed here fall through to default and do nothing.
        switch (whatUpBean.getCode()) {
            case "menu-health":

                //健康评估
                startActivity(new Intent(_mActivity, HealthAssessmentWebActivity.class));
                break;

            // PDF and photo reports open as fragments through start, not as activities.
            case "menu-pdf":
                //上传PDF报告 pdf上传
                start(PdfListFragment.newInstance(4));
                break;
            case "menu-photo":
                start(AddPhotoReportFragment.newInstance(0));
                break;
            case "menu-thigh":
                // 三高风险筛查
                startActivity(new Intent(_mActivity, ThreeHignRiskActivity.class));
                break;


            // The four chart cases share one pattern: a page URL with the user token as ut and the
            // family code appended, then a toolbar color and title for DataChartDetailsActivity.
            case "menu-wight":

                //体重
                url = "https://portal.example/html/dhealth-appx-front/weight" + "?ut=" + UserManager.getUser().getUt() +
                        "&&servantCode=" + oldcode;
                dataIntent.putExtra("urldata", url);
                dataIntent.putExtra("toolbarcolor", "#41C8FF");
                dataIntent.putExtra("title", "体重");
                startActivity(dataIntent);
                break;
            case "menu-bg":

                //血糖
                url = "https://portal.example/html/dhealth-appx-front/detail3New" + "?ut=" + UserManager.getUser().getUt() +
                        "&&servantCode=" + oldcode;
                dataIntent.putExtra("urldata", url);
                dataIntent.putExtra("toolbarcolor", "#8BA5F0");
                dataIntent.putExtra("title", "血糖");
                startActivity(dataIntent);
                break;
            case "menu-bp":

                //血压
                url = "https://portal.example/html/dhealth-appx-front/detail2New" + "?ut=" + UserManager.getUser().getUt() +
                        "&&servantCode=" + oldcode;
                dataIntent.putExtra("urldata", url);
                dataIntent.putExtra("toolbarcolor", "#41C8FF");
                dataIntent.putExtra("title", "血压");
                startActivity(dataIntent);
                break;
            case "menu-heart":

                //心率
                url = "https://portal.example/html/dhealth-appx-front/heart" + "?ut=" + UserManager.getUser().getUt() +
                        "&&servantCode=" + oldcode;
                dataIntent.putExtra("urldata", url);
                dataIntent.putExtra("toolbarcolor", "#febc5c");
                dataIntent.putExtra("title", "心率");
                startActivity(dataIntent);
                break;
            default:
                break;
        }

    }
}
