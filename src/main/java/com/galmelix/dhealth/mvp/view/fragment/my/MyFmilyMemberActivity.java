/*
 * Hosts MyFamilyFragment in a fragmentation container after making the status bar translucent,
 * with dark status text or, where that cannot be set, a semi-transparent white bar color; the
 * fragment is loaded only on a fresh start, not on restore.
 */
package com.galmelix.dhealth.mvp.view.fragment.my;

import android.os.Bundle;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.utils.systemstatus.StatusBarUtils;

import me.yokeyword.fragmentation.SupportActivity;

public class MyFmilyMemberActivity extends SupportActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setTranslucentStatus(this);
        if (!StatusBarUtils.setDarkStatusBarText(this, true)) {
            StatusBarUtils.setStatusBarColor(this, 0x55FFFFFF);
        }

        setContentView(R.layout.activity_main_home);
        if (savedInstanceState == null) {
            loadRootFragment(R.id.fl_container, MyFamilyFragment.newInstance());
        }

    }


}
