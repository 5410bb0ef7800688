package com.galmelix.dhealth.mvp.view.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager over a fixed fragment list with one title per page.
 */
public class FragmentTitleAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    private String[] titles;

    public FragmentTitleAdapter(FragmentManager fm, List<Fragment> fragments, String[] mTitles) {
        super(fm);
        this.fragments = fragments;
        this.titles = mTitles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives zero pages.
        return (null != fragments ? fragments.size() : 0);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles must have an entry for every fragment index, or this throws.
        return titles[position];
    }
}
