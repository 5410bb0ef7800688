/*
 * Shows a full-screen indicator page dismissed by a tap anywhere or the back key. Either way
 * back() stores a false flag in preferences, posts an "event_to_dital" event so listeners can
 * react, then finishes.
 */
package com.galmelix.dhealth.mvp.view.activity;

import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.vellanor.common.utils.EventBusUtils;
import com.vellanor.common.utils.SpUtils;

import com.galmelix.dhealth.R;
import com.vellanor.common.base.BaseMvpActivity;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.Event;

public class Digital_UserActivity extends BaseMvpActivity {

    private RelativeLayout rl_all;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.digtal_user_indicator;
    }

    @Override
    protected void initView() {
        rl_all=findViewById(R.id.rl_all);
        rl_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }

    private void back(){
        // Marks the page as already shown.
        SpUtils.putBoolean("isfrist_digtallogin",false);
        EventBusUtils.post(new Event("event_to_dital"));
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:

                back();

                // Bypasses super so the default back handling does not run; back() has already
                // finished the activity.
                return false;

            default:

                break;

        }


        return super.onKeyDown(keyCode, event);
    }
}
