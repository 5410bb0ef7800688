/*
 * Full-screen overlay that closes on any tap or on the back key. On either path it first stores
 * false under the SpUtils key "isfrist_anlyslogin", so the flag is cleared however the user
 * leaves.
 */
package com.galmelix.dhealth.mvp.view.activity;

import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.vellanor.common.utils.SpUtils;

import com.galmelix.dhealth.R;
import com.vellanor.common.base.BaseMvpActivity;
import com.vellanor.common.base.mvp.BasePresenter;

public class Anlys_UserActivity extends BaseMvpActivity {

    private RelativeLayout rl_all;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.anlys_user_indicator;
    }

    @Override
    protected void initView() {
        rl_all = (RelativeLayout) findViewById(R.id.rl_all);
        rl_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }

    /**
     * 返回
     */
    private void back() {
        // The flag is written before finish, so it is stored even though the activity is closing.
        SpUtils.put("isfrist_anlyslogin", false);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through back() rather than the base handler, which keeps the flag
        // update on this exit path too.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
