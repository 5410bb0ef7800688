/*
 * Hosts HealthDataFragment, MediacalDataFragment and BaseInfoFragment as pages of a ViewPager
 * linked to a TabLayout, so tabs and swipes stay in step.
 */
package com.galmelix.dhealth.v4.fragment;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.v4.adapter.TitleFragmentPagerAdapter;
import com.google.android.material.tabs.TabLayout;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;

import java.util.ArrayList;
import java.util.List;

public class DataJavaFragment extends BaseMvpFragment {
    List<Fragment> fragments = new ArrayList<>();
    private TabLayout tab_data;
    private ViewPager vp_data;
    /**
     * Titles are matched to pages by index, so this order must follow the add order in initView.
     */
    String[] titles={"健康数据","医学数据","基本信息"};
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_data;
    }

    @Override
    protected void initView() {
        // Rebuilt on each initView so a repeated call does not stack a second set of three pages.
        fragments = new ArrayList<>();
        tab_data = (TabLayout) findViewById(R.id.tab_data);
        vp_data = (ViewPager) findViewById(R.id.vp_data);
        fragments.add(new HealthDataFragment());
        fragments.add(new MediacalDataFragment());
        fragments.add(new BaseInfoFragment());
        TitleFragmentPagerAdapter adapter = new TitleFragmentPagerAdapter(_mActivity, getChildFragmentManager(), fragments, titles);
        // With a limit of 4 and only three pages, every page stays within the offscreen range of
        // the current one, so all three are kept while swiping.
        vp_data.setOffscreenPageLimit(4);
        vp_data.setAdapter(adapter);
        tab_data.setupWithViewPager(vp_data);
    }

    @Override
    protected void initData() {

    }

}
