/*
 * Shows a two-tab pager for binding family members, with the tabs driven by a SlidingTabLayout.
 * Two fragments are built once in initViewPager and kept in mFragments; the adapter serves pages
 * from that list and titles from the parallel mTitles array. No presenter is used.
 */
package com.galmelix.dhealth.mvp.view.activity;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.mvp.view.fragment.my.FamilyBindFragment;
import com.galmelix.dhealth.mvp.view.fragment.my.FastBindFragment;
import com.flyco.tablayout.SlidingTabLayout;
import com.vellanor.common.base.BaseMvpActivity;
import com.vellanor.common.base.mvp.BasePresenter;

import java.util.ArrayList;

public class BindingRolesActivity extends BaseMvpActivity {

    private SlidingTabLayout slidingTabLayout;
    private ViewPager vp_family;

    private ArrayList<Fragment> mFragments = new ArrayList<>();
    /**
     * Indexes match mFragments: index 0 is the fast-registration fragment and index 1 the
     * existing-account fragment.
     */
    private final String[] mTitles = {
            "快速注册绑定", "家人已有账号"
    };
    private MyPagerAdapter mAdapter;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bindroles;
    }


    @Override
    protected void initView() {
        initListiner();
    }

    private void initListiner() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        slidingTabLayout = (SlidingTabLayout) findViewById(R.id.sldtbl_family);
        vp_family = (ViewPager) findViewById(R.id.vp_family);

        initViewPager();
    }


    /**
     * 初始化ViewPage
     */
    private void initViewPager() {
        mFragments.add(FastBindFragment.newInstance());
        mFragments.add(FamilyBindFragment.newInstance());

        mAdapter = new MyPagerAdapter(getSupportFragmentManager());
        vp_family.setAdapter(mAdapter);

        // Must run after setAdapter, because the tab layout reads its titles and count from the
        // pager's adapter.
        slidingTabLayout.setViewPager(vp_family);
    }

    /**
     * The state adapter may discard and restore fragment state off-screen, but getItem always
     * returns the same instances kept in mFragments.
     */
    private class MyPagerAdapter extends FragmentStatePagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Safe for every position the pager requests, since getCount equals the two titles
            // here.
            return mTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }
}
