package com.vellanor.common.base;

import android.content.Context;
import android.os.Bundle;

import com.vellanor.common.widget.dialog.LoadingDialog;

import butterknife.ButterKnife;

import org.greenrobot.eventbus.EventBus;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * Base of the app's screens: sets the layout of getLayoutId(), binds its views (ButterKnife), registers with EventBus when
 * regEvent() says so, then runs initView().
 */
public abstract class BaseActivity extends SupportActivity {

    protected Context mContext;
    private LoadingDialog loadingDialog;

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected boolean regEvent() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(getLayoutId());
        ButterKnife.bind(this); // the screens' @BindView fields are read from initView on
        if (regEvent()) {
            EventBus.getDefault().register(this);
        }
        onViewReady();
        initView();
    }

    /** Runs between setContentView and initView. */
    void onViewReady() {
    }

    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        dismissLoading();
        if (regEvent()) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
