package com.galmelix.dhealth.mvp.view.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager over a fragment list with one title per page; a list refilled with new fragments shows them.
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

    /** Each fragment its own page, so the pager does not keep showing the ones it made for that position before. */
    @Override
    public long getItemId(int position) {
        return System.identityHashCode(fragments.get(position));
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
