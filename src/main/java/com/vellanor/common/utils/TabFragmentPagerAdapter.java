/*
 * Backs a ViewPager with a fixed list of fragments: position n shows fragments.get(n) with the
 * title titles.get(n).getTitle(). The page count comes from the fragment list alone. The title
 * list must be at least as long, or getPageTitle throws IndexOutOfBoundsException.
 */
package com.vellanor.common.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.vellanor.common.bean.HorizontalTabTitle;

import java.util.List;

/**
 * Pages of fragments with the tab titles given beside them, in the same order.
 */
public class TabFragmentPagerAdapter extends FragmentPagerAdapter {

    private final List<? extends HorizontalTabTitle> titles;
    private final List<? extends Fragment> fragments;

    public TabFragmentPagerAdapter(FragmentManager fm, List<? extends HorizontalTabTitle> titles, List<? extends Fragment> fragments) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position).getTitle();
    }
}
