/*
 * Health discovery screen: a nested scroll view hosts a two-page encyclopedia pager, a
 * recommended-course list and a default atlas list. initView wires the views, the pager with its
 * sliding indicator and a scroll listener that swaps between two header bars; initData then builds
 * both lists and starts their requests. Each request's success handler replaces the backing list
 * field and pushes it into its adapter, so item clicks index the same list the adapter shows.
 * Clicks and item taps mostly open other activities with extras, and an event-bus action reloads
 * the atlas list.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.v2;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.EncylopeDataBean;
import com.galmelix.dhealth.data.bean.HomeInfo;
import com.galmelix.dhealth.data.bean.RecommnedScoreBean;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.mvp.view.activity.BaseWebviewActivity;
import com.galmelix.dhealth.mvp.view.activity.EncyclopediaSearchActivity;
import com.galmelix.dhealth.mvp.view.activity.HealthInfoActivity;
import com.galmelix.dhealth.mvp.view.activity.HumanEncyclopediaActivity;
import com.galmelix.dhealth.mvp.view.activity.HumanStructorDetailsActivity;
import com.galmelix.dhealth.mvp.view.activity.LessonDetailActivity;
import com.galmelix.dhealth.mvp.view.activity.MyCoursesActivity;
import com.galmelix.dhealth.mvp.view.adapter.FoundScoreAdapter;
import com.galmelix.dhealth.mvp.view.adapter.FragmentStateListAdapter;
import com.galmelix.dhealth.mvp.view.adapter.v2.HealthEncyclopediaAdapterFinal;
import com.galmelix.dhealth.mvp.view.fragment.my.MessageNotificationFragment;
import com.vellanor.common.utils.DensityUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.Event;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.umeng.analytics.MobclickAgent;
import com.youth.banner.listener.OnBannerListener;

import com.vellanor.common.utils.RxLifecycleUtils;
import com.vellanor.common.utils.SpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HealthFoundFragment extends BaseMvpFragment implements
        OnBannerListener, View.OnClickListener, AdapterView.OnItemClickListener, BaseQuickAdapter.OnItemClickListener {
    private ArrayList<HomeInfo> homeInfoList = new ArrayList<>();
    private RecyclerView recyFound;
    private FoundScoreAdapter scoreAdapter;
    /**
     * Replaced by the response list on success and handed to the adapter, so the click handler's
     * position lookup matches what is displayed.
     */
    private List<RecommnedScoreBean> scoreList;
    private NestedScrollView scrollView;
    private ViewPager foundPager;
    private RelativeLayout llGoToScroll;
    private LinearLayout llGoToTop;
    private ImageView ivGotoTop,infoMoreIcon,ivHumanStructor,ivCnMedicine;
    private LinearLayout llSelectAll;
    private RecyclerView recyEncyclopedia;
    private ImageView courseMoreIcon;
    private View viewIndicator;
    private HealthEncyclopediaAdapterFinal encyclopediaAdapter;
    /**
     * Null until the first atlas request succeeds; then it is the same list the encyclopedia
     * adapter holds.
     */
    private List<EncylopeDataBean> encyclopediaList;
    private RelativeLayout rlSearch;
    private ImageView ivSearchScroll;
    private View viewBg;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.healthy_found_fragment;
    }

    @Override
    protected void initView() {
        scrollView = findViewById(R.id.netscroll);
        rlSearch = findViewById(R.id.rl_search);
        ivSearchScroll = findViewById(R.id.iv_search_scroll);
        llGoToScroll = findViewById(R.id.ll_gotoscroll);
        viewBg = findViewById(R.id.view_bg);
        llGoToTop = findViewById(R.id.ll_gototop);
        recyFound = findViewById(R.id.recy_found);
        foundPager = findViewById(R.id.vp_found);
        ivHumanStructor = findViewById(R.id.iv_humanstructor);
        ivCnMedicine = findViewById(R.id.iv_cnmedcine);
        ivGotoTop = findViewById(R.id.iv_gototop);
        recyEncyclopedia = findViewById(R.id.recy_Encyclopedia);
        llSelectAll = findViewById(R.id.ll_selectall);
        ivGotoTop.setOnClickListener(this);
        llSelectAll.setOnClickListener(this);
        courseMoreIcon = findViewById(R.id.iv_more_content);
        viewIndicator = findViewById(R.id.view_indicator);
        ivHumanStructor.setOnClickListener(this);
        ivCnMedicine.setOnClickListener(this);

        ImageView redDot = findViewById(R.id.iv_red_dot);
        RelativeLayout fl_message = findViewById(R.id.fl_message);
        RelativeLayout fl_message_scroll = findViewById(R.id.fl_message_scroll);
        infoMoreIcon = findViewById(R.id.iv_more_content3);
        infoMoreIcon.setOnClickListener(this);
        fl_message.setOnClickListener(this);
        fl_message_scroll.setOnClickListener(this);
        rlSearch.setOnClickListener(this);
        ivSearchScroll.setOnClickListener(this);
        courseMoreIcon.setOnClickListener(this);
        // 适配viewPager
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(DiseaseEncyclopediaFragment.newInstance());
        fragments.add(EncyclopediaFragment.newInstance());
        // 设置Adapter
        FragmentStateListAdapter vAdapter = new FragmentStateListAdapter(getChildFragmentManager(), fragments);
        foundPager.setAdapter(vAdapter);

        foundPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // With two pages, every position other than 1 maps back to the indicator's left
                // slot.
                if (position == 1) {
                    animateIndicator(1);
                } else {
                    animateIndicator(0);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The header switch has hysteresis at 220dp converted to pixels. For example, on a screen
        // where that is 660px, scrolling down from 650 to 670 shows the compact bar. Scrolling up
        // from 670 to 665 keeps it, and it is only restored once scrollY drops below 660 while
        // moving up.
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                Log.e("scrollY", scrollY + "");
                if (scrollY > oldScrollY) { //y值大于oldY就是手指上滑，反之下滑
                    // A rising scrollY means the content moved up, so only downward reading can
                    // reveal the compact header.
                    if (scrollY > DensityUtils.dp2px(_mActivity, 220.0F)) {
                        llGoToScroll.setVisibility(View.VISIBLE);
                        llGoToTop.setVisibility(View.GONE);
                        viewBg.setBackgroundResource(R.drawable.gradient_foundtop_white);
                    }
                } else {
                    if (scrollY < DensityUtils.dp2px(_mActivity, 220.0F)) {
                        llGoToScroll.setVisibility(View.GONE);
                        llGoToTop.setVisibility(View.VISIBLE);
                        viewBg.setBackgroundResource(R.drawable.gradient_found_top);
                    }
                }
            }
        });
    }
    /**
     * Slides the indicator by exactly its own width, so it needs a laid-out view whose width is
     * non-zero. Because translationX is absolute (width or 0), selecting the same page twice
     * leaves it in place.
     */
    private void animateIndicator(int position) {
        int width = viewIndicator.getWidth();
        ObjectAnimator animator;
        if (position == 1) {
            animator = ObjectAnimator.ofFloat(viewIndicator, "translationX", width);
        } else {
            animator = ObjectAnimator.ofFloat(viewIndicator, "translationX", 0);
        }
        animator.start();
    }

    // 轮播点击
    @Override
    public void OnBannerClick(int position) {

    }

    /**
     * The score list uses an anonymous listener, while the encyclopedia adapter reports to this
     * fragment's BaseQuickAdapter onItemClick overload. Both requests start only after the
     * adapters exist, because their callbacks call setNewData on them.
     */
    @Override
    protected void initData() {
        String userStatus = (String) SpUtils.get("user_status", "1");
        new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(_mActivity);
        recyFound.setLayoutManager(linearLayoutManager);
        scoreList = new ArrayList<>();
        scoreAdapter = new FoundScoreAdapter(scoreList);
        recyFound.setAdapter(scoreAdapter);
        scoreAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                RecommnedScoreBean recommnedScoreBean = scoreList.get(position);
                // Lesson details receive the id and lesson count as strings and a fixed
                // sectionType of "3".
                Intent intent = new Intent(mContext, LessonDetailActivity.class);
                intent.putExtra("sectionId", recommnedScoreBean.getId() + "");
                intent.putExtra("sectionType", "3");
                intent.putExtra("sectionLessonCount", recommnedScoreBean.getLessonCount() + "");
                startActivity(intent);
            }
        });

        recyEncyclopedia.setLayoutManager(new LinearLayoutManager(_mActivity));
        encyclopediaAdapter = new HealthEncyclopediaAdapterFinal();
        encyclopediaAdapter.setOnItemClickListener(this);
        recyEncyclopedia.setAdapter(encyclopediaAdapter);
        //请求接口数据
        loadScores();
        loadEncyclopedia();
    }

    // 获取数据
    private void loadScores() {
        // Asks for the first page of ten recommended items; binding to the fragment lifecycle ties
        // the subscription to this fragment so its callback does not outlive it.
        HealthDataManager.getService()
                .listRecommendScores("dhealth", 1, 10)
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(new DefaultObserver<BasicResponse<List<RecommnedScoreBean>>>() {
                    @Override
                    public void onSuccess(BasicResponse<List<RecommnedScoreBean>> listBasicResponse) {
                        scoreList = listBasicResponse.getData();
                        scoreAdapter.setNewData(scoreList);
                    }
                });
    }
    private void loadEncyclopedia() {
        // Builds a JSON body with category "01", empty system and part filters and isDefault "1",
        // which requests the default, unfiltered atlas list. HumanCnDoctorFragment calls the same
        // endpoint with category "02" and its own filters.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("appVersion", 406);
        hashMap.put("plat", "android");
        hashMap.put("category", "01");
        hashMap.put("system", "");
        hashMap.put("part", "");
        hashMap.put("isDefault", "1");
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

    /**
     * Each branch matches one clickable view registered in initView; views that share a case lead
     * to the same destination.
     */
    @Override
    public void onClick(View v) {
        Intent it;
        switch (v.getId()) {
            case R.id.fl_message:
            case R.id.fl_message_scroll:
                // Both message entries (top header and compact header) log the same analytics
                // event. They push the notification screen through the parent fragment, which
                // therefore has to be a SupportFragment for the cast to succeed.
                MobclickAgent.onEvent(_mActivity, "app_WD_xiaoxi");
                ((SupportFragment) getParentFragment()).start(MessageNotificationFragment.newInstance());
                break;
            case R.id.iv_more_content3:
                MobclickAgent.onEvent(_mActivity, "app_BK_zixun");
                it = new Intent(_mActivity, HealthInfoActivity.class);
                startActivity(it);
                break;
            case R.id.iv_gototop:
                // Jumping to the top also fires the scroll listener with a smaller scrollY below
                // the threshold, which restores the full header.
                scrollView.scrollTo(0, 0);
                break;
            case R.id.iv_more_content:
                MobclickAgent.onEvent(_mActivity, "app_BK_kecheng");
                it = new Intent(_mActivity, MyCoursesActivity.class);
                startActivity(it);
                break;
            case R.id.iv_humanstructor:
                // The human-structure icon and the select-all row both open the encyclopedia
                // activity on page 0, and the medicine icon opens it on page 1.
                it = new Intent(_mActivity, HumanEncyclopediaActivity.class);
                it.putExtra("vphuman_position",0);
                startActivity(it);
                break;
            case R.id.iv_cnmedcine:
                it = new Intent(_mActivity, HumanEncyclopediaActivity.class);
                it.putExtra("vphuman_position",1);
                startActivity(it);
                break;
            case R.id.ll_selectall:
                it = new Intent(_mActivity, HumanEncyclopediaActivity.class);
                it.putExtra("vphuman_position",0);
                startActivity(it);
                break;
            case R.id.rl_search:
            case R.id.iv_search_scroll:
                it = new Intent(_mActivity, EncyclopediaSearchActivity.class);
                startActivity(it);
                break;
        }
    }

    /**
     * Opens a web view for the tapped HomeInfo, passing its head image, title as summary, id and
     * url along with a fixed "详情" title and webViewType 1.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MobclickAgent.onEvent(_mActivity, "app_BK_zixun");
        HomeInfo homeInfo = homeInfoList.get(position);
        Intent intent = new Intent(getActivity(), BaseWebviewActivity.class);
        intent.putExtra("title", "详情");
        intent.putExtra("iconHead", homeInfo.getHead());
        intent.putExtra("summary", homeInfo.getTitle());
        intent.putExtra("infoId", homeInfo.getInfoId());
        intent.putExtra("url", homeInfo.getUrl());
        intent.putExtra("webViewType", 1);
        startActivity(intent);
    }

    @Override
    protected boolean regEvent() {
        return true;
    }

    /**
     * Runs on the main thread, so it may touch adapters directly. Only "load_complete_torefresh"
     * is handled, and it reloads just the atlas list, not the scores. The action must be non-null,
     * since switching on a null String throws.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginOut(Event event) {
        String action = event.getAction();
        switch (action) {
            case "load_complete_torefresh":
                loadEncyclopedia();
                break;
        }
    }

    /**
     * Reached only from the encyclopedia adapter; it passes the tapped entry's atlas code to the
     * structure detail screen.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Intent it = new Intent(_mActivity, HumanStructorDetailsActivity.class);
        it.putExtra("atlasCode", encyclopediaList.get(position).getAtlasCode());
        startActivity(it);
    }
}
