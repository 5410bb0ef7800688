/*
 * Hosts HomeUnityFragment in fl_container. Instead of closing, the back key posts an
 * "event_homepageexit" bus event, so subscribers decide what happens.
 */
package com.galmelix.dhealth.v3.activity.unity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.vellanor.common.utils.EventBusUtils;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.utils.AppUtils;
import com.galmelix.dhealth.v3.fragment.HomeUnityFragment;
import com.vellanor.common.base.BaseMvpActivity;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.Event;

public class HomeUnityActivity extends BaseMvpActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_home;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.resetStatusBar(this);
        // After recreation, the fragment manager restores the existing fragment, so adding a new
        // one here would stack a duplicate.
        if (savedInstanceState == null) {
            loadRootFragment(R.id.fl_container, new HomeUnityFragment());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Skipping super means the default back handling never closes this activity; only
            // listeners of the event act on it.
            EventBusUtils.post(new Event("event_homepageexit"));
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
