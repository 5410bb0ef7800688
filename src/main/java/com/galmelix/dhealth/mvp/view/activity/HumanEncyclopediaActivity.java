/*
 * Hosts HumanEncyclopediaFragment in a container and passes it the start position and source read
 * from the intent extras, each 0 when absent. The back key finishes the activity, and when the
 * source is 0 it first posts an event asking for a refresh.
 */
package com.galmelix.dhealth.mvp.view.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.vellanor.common.utils.EventBusUtils;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.utils.AppUtils;
import com.galmelix.dhealth.v4.fragment.HumanEncyclopediaFragment;
import com.vellanor.common.base.BaseMvpActivity;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.Event;

public class HumanEncyclopediaActivity extends BaseMvpActivity {
    private int vphuman_from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.resetStatusBar(this);
        int vphuman_position = getIntent().getIntExtra("vphuman_position", 0);
        vphuman_from = getIntent().getIntExtra("vphuman_from", 0);
        // The fragment is added only on a fresh create. After recreation the saved fragment is
        // restored instead, so adding it again would give a second copy.
        if (savedInstanceState == null) {
            loadRootFragment(R.id.fl_container,
                    HumanEncyclopediaFragment.newInstance(vphuman_position, vphuman_from));
        }
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_home;
    }


    @Override
    protected void initView() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is handled here instead of by the superclass, and the refresh event is posted only
        // for source 0, before the activity finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (vphuman_from == 0) {
                Event event1 = new Event("tohome_baike_refresh");
                EventBusUtils.post(event1);
            }
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
