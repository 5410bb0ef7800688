/*
 * Serves a ViewPager from a fragment list supplied by the caller; FragmentStatePagerAdapter
 * removes fragments that leave the offscreen range and keeps only their saved state.
 */
package com.galmelix.dhealth.mvp.view.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class FragmentStateListAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragments;

    public FragmentStateListAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages rather than throwing.
        return (null != fragments ? fragments.size() : 0);
    }
}
