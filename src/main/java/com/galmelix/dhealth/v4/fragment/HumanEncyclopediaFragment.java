/*
 * Shows two encyclopedia tabs, body structure and meridian points, in a segment tab bar kept in
 * step with a ViewPager in both directions. initView reads the starting page and an origin flag
 * from the arguments, asks for storage permissions and builds the two child fragments. It then
 * links the tab bar and the pager and opens both on the starting page. Back navigation may post a
 * home refresh event and then finishes the host activity. Every tab change also posts a
 * notify_other_closed event carrying the position.
 */
package com.galmelix.dhealth.v4.fragment;

import com.tbruyelle.rxpermissions2.RxPermissions;

import android.Manifest;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.vellanor.common.utils.EventBusUtils;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.mvp.view.adapter.FragmentPagerListAdapter;
import com.galmelix.dhealth.mvp.view.fragment.home.v2.HumanBodyFragment;
import com.galmelix.dhealth.mvp.view.fragment.home.v2.HumanCnDoctorFragment;
import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.Event;

import java.util.ArrayList;

public class HumanEncyclopediaFragment extends BaseMvpFragment {

    /**
     * Starting page index, 0 when absent; it is applied to both the tabs and the pager at the end
     * of initView.
     */
    private int postiton;

    /**
     * Origin flag; 0 makes back navigation post the home refresh event.
     */
    private int vphuman_from;
    /**
     * Titles are matched to mFragments by index, so both must keep the same order.
     */
    private String[] mTitles = {"人体构造", "经络腧穴"};
    private ViewPager vp_encylope;
    private ArrayList<Fragment> mFragments = new ArrayList<>();

    public static HumanEncyclopediaFragment newInstance(int vphuman_position, int vphuman_from) {

        Bundle args = new Bundle();
        args.putInt("vphuman_position", vphuman_position);
        args.putInt("vphuman_from", vphuman_from);
        HumanEncyclopediaFragment fragment = new HumanEncyclopediaFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.human_encylopdia_activity;
    }

    @Override
    @SuppressLint("CheckResult")
    protected void initView() {
        postiton = getArguments().getInt("vphuman_position", 0);
        vphuman_from = getArguments().getInt("vphuman_from", 0);

        RxPermissions rxPermissions = new RxPermissions(this);
        // The permission result is ignored; the call only shows the system prompt.
        rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(granted -> {
                });


        // Index 0 is the body page and index 1 the meridian page, matching mTitles.
        mFragments.add(new HumanBodyFragment());
        mFragments.add(new HumanCnDoctorFragment());

        SegmentTabLayout tl_layout = findViewById(R.id.tl_layout);
        vp_encylope = findViewById(R.id.vp_encylope);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The refresh event is posted only when the screen was opened with origin 0.
                if (vphuman_from == 0) {
                    EventBusUtils.post(new Event("tohome_baike_refresh"));
                }

                // Finishes the whole host activity rather than popping this fragment.
                _mActivity.finish();
            }
        });
        tl_layout.setTabData(mTitles);
        tl_layout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Moves the pager to the chosen tab, then posts the position so other listeners
                // can react to the switch.
                vp_encylope.setCurrentItem(position);
                EventBusUtils.post(new Event("notify_other_closed", position));
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        vp_encylope.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes in the pager update the tab bar, so both stay on the same page.
                tl_layout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        FragmentPagerListAdapter viewPagerAdapter = new FragmentPagerListAdapter(getChildFragmentManager(), mFragments);
        vp_encylope.setAdapter(viewPagerAdapter);
        // Both widgets are set to the same start page, so they agree before any user input.
        tl_layout.setCurrentTab(postiton);
        vp_encylope.setCurrentItem(postiton);
    }

    @Override
    protected void initData() {
    }
}
