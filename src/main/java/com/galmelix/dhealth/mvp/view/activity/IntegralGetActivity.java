/*
 * Hosts IntegralGetFragment as the root fragment of a Fragmentation SupportActivity, inside
 * fl_container of the home layout, after making the status bar transparent and tinting it a fixed
 * color.
 */
package com.galmelix.dhealth.mvp.view.activity;

import android.os.Bundle;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.mvp.view.fragment.home.v2.IntegralGetFragment;
import com.galmelix.dhealth.utils.systemstatus.StatusBarUtils;

import me.yokeyword.fragmentation.SupportActivity;

public class IntegralGetActivity extends SupportActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setTransparent(this);
        StatusBarUtils.setColor(this, 0xff3077db);
        setContentView(R.layout.activity_main_home);
        // The root fragment is loaded only on a fresh start, so a recreated activity does not add
        // a second root fragment.
        if (savedInstanceState == null) {
            loadRootFragment(R.id.fl_container, IntegralGetFragment.newInstance());
        }
    }
}
