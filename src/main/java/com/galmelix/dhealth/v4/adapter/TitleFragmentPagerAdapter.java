package com.galmelix.dhealth.v4.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.galmelix.dhealth.mvp.view.adapter.FragmentTitleAdapter;

import java.util.List;

/**
 * FragmentTitleAdapter, made with the screen's context as the v4 pages do.
 */
public class TitleFragmentPagerAdapter extends FragmentTitleAdapter {

    public TitleFragmentPagerAdapter(Context context, FragmentManager fm, List<Fragment> fragments, String[] titles) {
        super(fm, fragments, titles);
    }
}
