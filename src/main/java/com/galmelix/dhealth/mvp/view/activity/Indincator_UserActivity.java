/*
 * Shows a one-time indicator screen. Dismissing it by the image or the back key sets
 * "isfrist_stblogin" to false in SpUtils, finishes, and posts an "event_to_stb" event.
 */
package com.galmelix.dhealth.mvp.view.activity;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.vellanor.common.utils.EventBusUtils;
import com.vellanor.common.utils.SpUtils;

import com.galmelix.dhealth.R;
import com.vellanor.common.base.BaseMvpActivity;
import com.vellanor.common.bean.Event;

public class Indincator_UserActivity extends BaseMvpActivity {
   private ImageView   iv_iknow;
    @Override
    protected int getLayoutId() {
        return R.layout.human_body_indicator;
    }

    @Override
    protected com.vellanor.common.base.mvp.BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void initView() {
        iv_iknow=findViewById(R.id.iv_iknow);
        iv_iknow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }

    /**
     * The flag is written before the event is posted, so any receiver already sees it false.
     */
    private void back(){
        SpUtils.put("isfrist_stblogin",false);

        finish();
        EventBusUtils.post(new Event("event_to_stb"));
    }

    /**
     * Back goes through back() and returns false, skipping the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
