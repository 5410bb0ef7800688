/*
 * Shows a health information screen: an image banner sits above a tab strip whose pages are list
 * fragments, all inside a header-collapsing scroll layout. initView sizes the banner, reads the
 * stored token and user id, then starts two independent requests. The banner request fills the
 * banner and the shared list field. The tab request builds one InfoListFragment per returned
 * category. Banner taps look up the tapped item in that list and open a web page, or send the user
 * to login for one kind of item when no token is stored.
 */
package com.galmelix.dhealth.mvp.view.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.vellanor.common.utils.RxLifecycleUtils;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.HealthInfoBean;
import com.galmelix.dhealth.data.bean.TitleInfo;
import com.galmelix.dhealth.foodplan.InfoListFragment;
import com.galmelix.dhealth.network.api.ApiServiceProvider;
import com.galmelix.dhealth.mvp.view.fragment.login.LoginActivity;
import com.galmelix.dhealth.mvp.view.fragment.my.StatusBarColorUtils;
import com.galmelix.dhealth.utils.ActivityUtils;
import com.galmelix.dhealth.utils.CommonUtils;
import com.galmelix.dhealth.utils.GlideImageLoader;
import com.galmelix.dhealth.utils.JsonUtils;
import com.galmelix.dhealth.utils.PrefsUtils;
import com.galmelix.dhealth.utils.TextUtil;
import com.google.android.material.tabs.TabLayout;
import com.lzy.widget.HeaderScrollHelper;
import com.lzy.widget.HeaderViewPager;
import com.vellanor.common.base.BaseMvpActivity;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HealthInfoActivity extends BaseMvpActivity implements View.OnClickListener, OnBannerListener {

    private TabLayout  tabLayout;
    private ViewPager viewPager;
    private Banner banner;
    private ImageView iv_back;
    private HeaderViewPager scrollableLayout;
    /**
     * Index of the page last selected in the pager; a page listener updates it, and it is passed
     * to setCurrentItem when the tabs are built.
     */
    private int lastIndex;
    /**
     * Banner items from the latest banner response, replaced rather than appended. OnBannerClick
     * indexes it by banner position, so it must keep the order the image urls were built from.
     */
    private List<HealthInfoBean> list = new ArrayList<>();
    private String token;
    private String userId;
    private RelativeLayout rlTitle;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_health_info;
    }

    @Override
    protected void initView() {
        StatusBarColorUtils.setStatusBarColor2(getResources().getColor(R.color.bg_white), this);
        // Views must be looked up here before the banner is sized on the next line, since banner
        // is null until then.
        innitListinner();
        // Banner height is 37% of the screen width, truncated to an int: a width of 1080 gives
        // 399.
        banner.getLayoutParams().height= (int) (CommonUtils.getScreenWidth(this)*0.37);
        banner.setBannerStyle(1);
        // An empty string is the fallback when nothing is stored, and the banner click treats an
        // empty token as not signed in.
        token = PrefsUtils.getString(this, "token", "");
        userId = PrefsUtils.getString(this, "userId", "");
        initData();
    }

    private void innitListinner() {
        rlTitle = findViewById(R.id.rl_info_title);
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tabLayout = (TabLayout) findViewById(R.id.tab_info);
        viewPager = (ViewPager) findViewById(R.id.vp_info);
        banner = (Banner) findViewById(R.id.info_banner);
        scrollableLayout = findViewById(R.id.scrollableLayout);
    }

    private void initData() {
        getBanner();
        getTab();
    }

    /**
     * Requests the category list and, on success, builds one titled InfoListFragment per category
     * in response order, so tab i and fragment i share index i.
     */
    private void getTab() {
        ApiServiceProvider.getMobileApiService().getCategorySelect("mhealth").compose(RxLifecycleUtils.bindToLifecycle(this)).subscribe(new DefaultObserver<BasicResponse<List<TitleInfo>>>() {
            @Override
            public void onSuccess(BasicResponse<List<TitleInfo>> response) {
                final List<Fragment> mFragments = new ArrayList<>();
                List<String> mTitles = new ArrayList<>();
                // Titles and fragments are appended in step, so the two lists stay the same
                // length; the adapter counts pages from the titles and fetches fragments by the
                // same index.
                for (int i = 0; i < response.getData().size(); i++) {
                    mTitles.add(response.getData().get(i).getName());
                    String id = response.getData().get(i).getId();
                    mFragments.add(InfoListFragment.newInstance(id));
                }
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        lastIndex = position;
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
                MyPagerAdapter mAdapter = new MyPagerAdapter(getSupportFragmentManager(), mFragments, mTitles);
                // On the first load lastIndex is still its default 0, because no page has been
                // selected yet.
                viewPager.setCurrentItem(lastIndex);
                viewPager.setOffscreenPageLimit(mTitles.size());
                viewPager.setAdapter(mAdapter);

                viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        // Selecting a page hands the header layout the visible fragment as its
                        // scroll container, so header collapse follows the current list. Every
                        // fragment must implement ScrollableContainer, or this cast throws.
                        scrollableLayout.setCurrentScrollableContainer((HeaderScrollHelper.ScrollableContainer) mFragments.get(position));
                    }
                });

                // This call comes after the adapter is set and replaces the limit set above,
                // keeping two pages on each side of the current one.
                viewPager.setOffscreenPageLimit(2);
                // Page 0 is shown first, so its fragment is the initial scroll container when the
                // title list is not empty.
                if (!mFragments.isEmpty()) {
                    scrollableLayout.setCurrentScrollableContainer((HeaderScrollHelper.ScrollableContainer) mFragments.get(0));
                }
                tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(HealthInfoActivity.this, R.color.three_three));
                // setupWithViewPager creates one tab per adapter page, titled by getPageTitle, so
                // the tab count equals the title count.
                tabLayout.setupWithViewPager(viewPager);
                //设置第一个索引为选中状态
                if (tabLayout.getTabCount() > 0) {
                    tabLayout.getTabAt(0).select();
                }
            }
        });
    }

    /**
     * Requests banner items and, when data is present, feeds their icon urls to the banner in list
     * order, with Glide loading and this activity as the click listener. A null data field leaves
     * the banner unstarted.
     */
    private void getBanner() {
        ApiServiceProvider.getMobileApiService().getHealthBannerList("mhealth-info").compose(RxLifecycleUtils.bindToLifecycle(this)).subscribe(new DefaultObserver<BasicResponse<List<HealthInfoBean>>>() {
            @Override
            public void onSuccess(BasicResponse<List<HealthInfoBean>> response) {
                list = response.getData();
                if (list != null) {
                    List<String> urls = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        urls.add(list.get(i).getIcon());
                    }
                    banner.setImages(urls).setImageLoader(new GlideImageLoader()).setOnBannerListener(HealthInfoActivity.this).start();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back icon is registered with this listener.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * No presenter is used; requests are made directly from the activity.
     */
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }


    @Override
    public void OnBannerClick(final int position) {
        int i = position;
        if (i < list.size()) {
            String type = list.get(i).getType();
            if ("3".equals(type)) {
                String url = list.get(i).getUrl();
                Intent intent = new Intent(HealthInfoActivity.this, BaseWebviewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", "详情");
                intent.putExtra("webViewType", 1);
                startActivity(intent);
            } else if ("4".equals(type)) {
                String code = list.get(i).getCode();
                String args = list.get(i).getArgs();
                Map<String, String> map = JsonUtils.jsonToMap(args);
                if ("2".equals(code)) {
                    if (TextUtil.isNullOrEmpty(token)) {
                        ActivityUtils.startActivity(HealthInfoActivity.this, LoginActivity.class);
                    } else {
                        String url = map.get("url");
                        Intent intent = new Intent(HealthInfoActivity.this, BaseWebviewActivity.class);
                        intent.putExtra("userId", userId);
                        intent.putExtra("url", url);
                        intent.putExtra("title", "详情");
                        intent.putExtra("webViewType", 2);
                        startActivity(intent);
                    }
                }
            }
        }

    }


    /**
     * Serves prebuilt fragments by index, and the page count comes from the title list, so both
     * lists must have the same length. getItem returns the held instance for a position each time
     * it is asked, even after the state adapter has dropped an off-screen page.
     */
    private class MyPagerAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> tabFragments;
        private List<String> tabIndicators;

        public MyPagerAdapter(FragmentManager fm, List<Fragment> tabFragments, List<String> tabIndicators) {
            super(fm);
            this.tabFragments = tabFragments;
            this.tabIndicators = tabIndicators;
        }

        @Override
        public Fragment getItem(int position) {
            return tabFragments.get(position);
        }

        @Override
        public int getCount() {
            return tabIndicators.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabIndicators.get(position);
        }
    }

}
