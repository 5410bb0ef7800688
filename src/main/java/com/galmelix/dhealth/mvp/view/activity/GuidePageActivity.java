/*
 * Runs a four-page guide. initView styles the status bar, builds GuidePageFragment instances for
 * indices 0 to 3, hands them to a FragmentStateMutableAdapter on the support fragment manager, and
 * gives the adapter and page count to the SplashLayout. No presenter is created.
 */
package com.galmelix.dhealth.mvp.view.activity;

import androidx.fragment.app.Fragment;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.guide.GuidePageFragment;
import com.galmelix.dhealth.mvp.view.adapter.FragmentStateMutableAdapter;
import com.galmelix.dhealth.utils.systemstatus.StatusBarUtils;
import com.galmelix.dhealth.utils.view.SplashLayout;
import com.vellanor.common.base.BaseMvpActivity;
import com.vellanor.common.base.mvp.BasePresenter;

import java.util.ArrayList;
import java.util.List;

public class GuidePageActivity extends BaseMvpActivity {
    private SplashLayout splashLayout;
    private List<Fragment> fragments;
    private FragmentStateMutableAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide_page;
    }

    @Override
    protected void initView() {
        StatusBarUtils.setStatusBarLightMode(this);
        if (!StatusBarUtils.setStatusBarDarkFont(this, true)) {
            // fall back to a translucent white status bar (0x55FFFFFF)
            StatusBarUtils.setStatusBarColor(this, 1442840575);
        }
        splashLayout = findViewById(R.id.splash_layout);

        fragments = new ArrayList<>();
        // The page count is fixed at four here; setAdapter receives fragments.size(), so changing
        // this loop keeps the two in step.
        for (int i=0; i<4; i++) {
            fragments.add(GuidePageFragment.newInstance(i));
        }
        adapter = new FragmentStateMutableAdapter(getSupportFragmentManager());
        adapter.setFragments(fragments);
        splashLayout.setAdapter(adapter, fragments.size());
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }
}
