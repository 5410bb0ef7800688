/*
 * Shows the details of one disease, picked by an ICD code taken from the fragment arguments. The
 * screen has a title, an introduction, a list of indicator items, a horizontal strip of atlas
 * entries and three tabbed child pages. initView binds the views, builds the tabs and pager, and
 * then calls loadData. loadData fires three independent requests whose responses may arrive in any
 * order, and each response updates only its own views. The atlas response sets encyclopediaList,
 * which onItemClick later indexes. The disease-unity response sets diseaseUnity, which the disease
 * click handler needs before it does anything.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.v2;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.Anlys_Disease_Bean;
import com.galmelix.dhealth.data.bean.DiseaseUnityBean;
import com.galmelix.dhealth.data.bean.EncylopeDataBean;
import com.galmelix.dhealth.data.bean.TabEntity;
import com.galmelix.dhealth.mvp.view.activity.DiseaseDetailsActivity;
import com.galmelix.dhealth.mvp.view.activity.HumanStructorDetailsActivity;
import com.galmelix.dhealth.mvp.view.adapter.FragmentPagerListAdapter;
import com.galmelix.dhealth.mvp.view.adapter.v2.Health3DEncyclopediaAdapter;
import com.galmelix.dhealth.mvp.view.adapter.v2.HealthyAnyLysisAdapterNew;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.utils.AutoHeightViewPager;
import com.galmelix.dhealth.v4.fragment.AbnorItem_AdviceFragment;
import com.galmelix.dhealth.v4.fragment.AbnorItem_CheckFragment;
import com.galmelix.dhealth.v4.fragment.AbnorItem_verifyFragment;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.flyco.tablayout.CommonTabLayout;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.utils.RxLifecycleUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 指标异常
 */
public class AbnormalIndicatorFragment extends BaseMvpFragment implements BaseQuickAdapter.OnItemClickListener {

    private RecyclerView abnormalList;

    /**
     * Starts empty and is handed to itemAdapter at setup. showDiseases later swaps in the matched
     * disease's items and pushes them with setNewData.
     */
    List<Anlys_Disease_Bean.SysDiseaseListBean.DiseaseItemListBean> diseaseItemList = new ArrayList<>();
    private HealthyAnyLysisAdapterNew itemAdapter;

    /**
     * The first catalogue entry whose ICD code equals icdCode. It stays null when nothing matches.
     */
    private Anlys_Disease_Bean.SysDiseaseListBean selectedDisease;
    private TextView titleView;
    private TextView contentView;
    private TextView questionPointView;
    private Toolbar toolbar;
    private RelativeLayout threeDBodyLayout;
    private RecyclerView threeDBodyRecycler;
    /**
     * Holds the rows of encyclopediaAdapter in the same order, so an adapter position indexes it
     * directly.
     */
    private List<EncylopeDataBean> encyclopediaList;
    private Health3DEncyclopediaAdapter encyclopediaAdapter;

    /**
     * Read from the arguments in initView. The child pages and all three requests depend on it,
     * and showDiseases calls equals on it, so it must be non-null.
     */
    private String icdCode;

    /**
     * Puts icdCode and from into the arguments Bundle, which initView reads back. A fragment made
     * without this factory has no arguments.
     */
    public static AbnormalIndicatorFragment newInstance(String icdCode, int from) {
        Bundle args = new Bundle();
        args.putString("icdCode", icdCode);
        args.putInt("from", from);
        AbnormalIndicatorFragment fragment = new AbnormalIndicatorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_abnormal_indicator;
    }

    @Override
    protected void initView() {
        icdCode = getArguments().getString("icdCode");
        getArguments().getInt("from");

        abnormalList = (RecyclerView) findViewById(R.id.recy_abnormal);
        diseaseClickView = (TextView) findViewById(R.id.tv_disease_click);
        tabLayout = (CommonTabLayout) findViewById(R.id.tl_layout);
        viewPager = (AutoHeightViewPager) findViewById(R.id.vp_disease_evalute);
        // The tap opens disease details only after getDiseaseUnityByCode has returned at least one
        // entry. Before that, or when the list is empty, the tap does nothing.
        diseaseClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (diseaseUnity!=null){
                    Intent it2 = new Intent(_mActivity, DiseaseDetailsActivity.class);
                    it2.putExtra("detailsid",diseaseUnity.getId());
                    it2.putExtra("detailstitle",diseaseUnity.getName());
                    it2.putExtra("detailstype",-1);
                    startActivity(it2);
                }
            }
        });


        contentView = (TextView) findViewById(R.id.tv_content);
        questionPointView = (TextView) findViewById(R.id.tv_question_point);
        RelativeLayout rlDiseaseName = (RelativeLayout) findViewById(R.id.rl_diseaName);
        threeDBodyLayout = (RelativeLayout) findViewById(R.id.rl_3dbody);
        threeDBodyRecycler = (RecyclerView) findViewById(R.id.recy_3dbody);
        titleView = (TextView) findViewById(R.id.tv_title);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The navigation icon finishes the whole host activity rather than popping only this
        // fragment.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _mActivity.finish();
            }
        });
        introduceView = (TextView) findViewById(R.id.tv_easyintroduce);
        abnormalList.setLayoutManager(new LinearLayoutManager(_mActivity));
        itemAdapter = new HealthyAnyLysisAdapterNew(diseaseItemList);
        abnormalList.setAdapter(itemAdapter);

        threeDBodyRecycler.setLayoutManager(new LinearLayoutManager(_mActivity, LinearLayoutManager.HORIZONTAL, false));
        encyclopediaAdapter = new Health3DEncyclopediaAdapter();
        // Taps on atlas entries are routed to this fragment's onItemClick.
        encyclopediaAdapter.setOnItemClickListener(this);
        threeDBodyRecycler.setAdapter(encyclopediaAdapter);



        // These run last because the tabs, the pager and every response callback use views and
        // icdCode that are bound above.
        setupTabsAndPager();
        loadData();
    }


    private TextView diseaseClickView;
    private DiseaseUnityBean diseaseUnity;
    private TextView introduceView;
    private CommonTabLayout tabLayout;
    private AutoHeightViewPager viewPager;
    /**
     * The titles and the two icon arrays are indexed in parallel. The loop in setupTabsAndPager
     * runs over tabTitles.length, so the icon arrays must be at least that long.
     */
    private String[] tabTitles = {"健康建议", "相关检验", "相关检查"};
    private int[] unselectedTabIcons = {R.drawable.img_health_advice_une, R.drawable.img_health_verify_unse, R.drawable.img_health_check_unse};
    private int[] selectedTabIcons = {R.drawable.img_health_advice_se, R.drawable.img_health_verify_se, R.drawable.img_health_check_se};
    private ArrayList<com.flyco.tablayout.listener.CustomTabEntity> tabEntities = new ArrayList<>();
    private ArrayList<Fragment> fragments = new ArrayList<>();

    /**
     * Creates the three child fragments in the same order as the tab titles, so tab i always maps
     * to page i. Listeners in both directions keep the tab strip and the pager in step.
     */
    private void setupTabsAndPager() {
        fragments = new ArrayList<>();
        fragments.add(AbnorItem_AdviceFragment.newInstance(icdCode));
        fragments.add(AbnorItem_verifyFragment.newInstance(icdCode));
        fragments.add(AbnorItem_CheckFragment.newInstance(icdCode));

        for (int i = 0; i < tabTitles.length; i++) {
            tabEntities.add(new TabEntity(tabTitles[i], selectedTabIcons[i], unselectedTabIcons[i]));
        }
        tabLayout.setTabData(tabEntities);
        tabLayout.setOnTabSelectListener(new com.flyco.tablayout.listener.OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Selecting a tab moves the pager to the page with the same index.
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A swipe updates the tab strip, and requestLayout asks for the pager to be
                // measured and laid out again for the newly shown page.
                tabLayout.setCurrentTab(position);
                viewPager.requestLayout();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The child fragment manager is used because these pages are nested inside this fragment.
        FragmentPagerListAdapter viewPagerAdapter = new FragmentPagerListAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(viewPagerAdapter);

        // With three pages, an offscreen limit of three keeps every page alive, so swiping back
        // and forth never recreates one.
        viewPager.setOffscreenPageLimit(3);
    }


    @Override
    protected void initData() {


    }

    /**
     * 设置疾病
     *
     * @param diseaseBeanList
     */
    private void showDiseases(List<Anlys_Disease_Bean> diseaseBeanList) {
        // Flattens the sysDiseaseList of every group, skipping null or empty lists, and then takes
        // the first entry whose ICD code matches. For example, groups A:[x,y], B:null and C:[z]
        // flatten to [x,y,z]; if only z carries icdCode, selectedDisease becomes z.
        List<Anlys_Disease_Bean.SysDiseaseListBean> sysDiseaseListBeans = new ArrayList<>();
        for (int i = 0; i < diseaseBeanList.size(); i++) {
            Anlys_Disease_Bean anlys_disease_bean = diseaseBeanList.get(i);
            if (anlys_disease_bean.getSysDiseaseList() != null && anlys_disease_bean.getSysDiseaseList().size() > 0) {
                sysDiseaseListBeans.addAll(anlys_disease_bean.getSysDiseaseList());
            }
        }
        for (int i = 0; i < sysDiseaseListBeans.size(); i++) {
            Anlys_Disease_Bean.SysDiseaseListBean sbean = sysDiseaseListBeans.get(i);
            if (icdCode.equals(sbean.getIcdCode())){
                selectedDisease = sbean;
                break;
            }
        }

        // When no entry matches, the title, the question text and the item list keep whatever they
        // showed before.
        if (selectedDisease == null) {
            return;
        }
        titleView.setText(selectedDisease.getDisease());
        contentView.setText("什么是"+selectedDisease.getDisease()+"？");
        if (selectedDisease.getDiseaseItemList() != null && selectedDisease.getDiseaseItemList().size() > 0) {
            questionPointView.setVisibility(View.VISIBLE);
            // Each item is stamped with its parent disease's name, so every row object carries
            // that name. This changes the response objects themselves.
            diseaseItemList = selectedDisease.getDiseaseItemList();
            for (int j = 0; j < diseaseItemList.size(); j++) {
                diseaseItemList.get(j).setDisease(selectedDisease.getDisease());
            }
            itemAdapter.setNewData(diseaseItemList);
        } else {
            // The question header is hidden when the matched disease has no items.
            questionPointView.setVisibility(View.GONE);
        }
    }

    private void loadData() {
        encyclopediaList = new ArrayList<>();
        // The atlas section is shown only when the response holds at least one entry. The adapter
        // gets the data even when it is null or empty, so stale rows are replaced.
        HealthDataManager.getService().listAtlasByIcdCode(icdCode, "406", "android").compose(RxLifecycleUtils.bindLifecycle())
                .subscribeWith(new DefaultObserver<BasicResponse<List<EncylopeDataBean>>>() {
                    @Override
                    public void onSuccess(BasicResponse<List<EncylopeDataBean>> response) {
                        encyclopediaList = response.getData();
                        if(encyclopediaList!=null&&encyclopediaList.size()>0){
                            threeDBodyLayout.setVisibility(View.VISIBLE);
                        }else{
                            threeDBodyLayout.setVisibility(View.GONE);
                        }
                        encyclopediaAdapter.setNewData(encyclopediaList);
                    }
                });

        // The whole disease catalogue is fetched and then filtered on the client by icdCode in
        // showDiseases. Null or empty data leaves the views untouched.
        HealthDataManager.getService().getDiseases_old()
                .compose(RxLifecycleUtils.bindLifecycle(this))
                .subscribe(new DefaultObserver<BasicResponse<List<Anlys_Disease_Bean>>>() {
                    @Override
                    public void onSuccess(BasicResponse<List<Anlys_Disease_Bean>> response) {
                        List<Anlys_Disease_Bean> diseaseBeanList = response.getData();
                        if (diseaseBeanList != null && diseaseBeanList.size() > 0) {
                            showDiseases(diseaseBeanList);
                        }
                    }

                    @Override
                    public void onFinish(Throwable e) {
                        super.onFinish(e);
                    }
                });

        // Only the first DiseaseUnityBean is used. Its description is converted to plain text, and
        // the placeholder text is shown when the description is empty or no entry comes back.
        HealthDataManager.getService().getDiseaseUnityByCode(icdCode).compose(RxLifecycleUtils.bindLifecycle(this))
                .subscribeWith(new DefaultObserver<BasicResponse<List<DiseaseUnityBean>>>() {

                    @Override
                    public void onSuccess(BasicResponse<List<DiseaseUnityBean>> response) {

                       if (response.getData()!=null&&response.getData().size()>0){
                           List<DiseaseUnityBean> list = response.getData();
                           diseaseUnity = list.get(0);
                           if (!TextUtils.isEmpty(diseaseUnity.getDescription())) {
                               introduceView.setText(convertHtmlToText(diseaseUnity.getDescription()));
                           } else {
                               introduceView.setText("暂无");
                           }
                       } else {
                           introduceView.setText("暂无");
                       }
                    }


                });
    }

    /**
     * Rewrites a fixed set of tags and entities with plain String.replace calls rather than an
     * HTML parser, so any other markup passes through unchanged. For example, "<p>A<br/>B</p>"
     * first loses "<p>", then "<br/>" becomes a newline, then "</p>" becomes a newline, which
     * gives "A\nB\n".
     */
    private String convertHtmlToText(String content) {
        content = content.replace("<em>", "");
        content = content.replace("</em>", "");
        content = content.replace("<br>", "\n");
        content = content.replace("</br>", "");
        content = content.replace("<br/>", "\n");
        content = content.replace("&nbsp;", " ");
        content = content.replace("<div>", "\n");
        content = content.replace("</div>", "");
        content = content.replace("<p>", "");
        content = content.replace("</p>", "\n");
        return content;
    }

    /**
     * The position indexes encyclopediaList, which was given to the adapter in the same callback,
     * so the indices line up. The atlas code is passed along with isFromHome set to true.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Intent it = new Intent(_mActivity, HumanStructorDetailsActivity.class);
        it.putExtra("atlasCode", encyclopediaList.get(position).getAtlasCode());
        it.putExtra("isFromHome", true);
        startActivity(it);
    }


}
