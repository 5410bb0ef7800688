/*
 * Pager whose fragment list can be swapped after construction: setFragments stores the new list
 * and notifies the pager, and getItemPosition makes every existing page be rebuilt.
 */
package com.galmelix.dhealth.mvp.view.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class FragmentStateMutableAdapter extends FragmentStatePagerAdapter {

    /**
     * Stays null until setFragments is called, and getCount reports zero pages until then.
     */
    private List<Fragment> fragments;

    public void setFragments(List<Fragment> fragments) {
        this.fragments = fragments;
        notifyDataSetChanged();
    }

    public FragmentStateMutableAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return (null != fragments ? fragments.size() : 0);
    }
}
