package com.vellanor.common.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.greenrobot.eventbus.EventBus;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * Base of the app's fragments: inflates getLayoutId() into rootView, registers with EventBus when
 * regEvent() says so, then runs initView() and initData().
 */
public abstract class BaseFragment2 extends SupportFragment {

    /** The name a screen gives itself (LoginActivity reads it of the top fragment). */
    public String mName;
    protected Context mContext;
    protected View rootView;

    protected abstract int getLayoutId();

    protected abstract void initView();

    /** Loads the page's data; a fragment overrides this one or initData(Bundle). */
    protected void initData() {
    }

    /** Loads the page's data from its arguments. */
    protected void initData(Bundle bundle) {
    }

    /** Runs once, the first time the fragment is shown. */
    protected void lazyLoad() {
    }

    private boolean lazyLoaded;

    protected boolean regEvent() {
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (regEvent() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        onViewReady();
        initView();
        initData();
        initData(getArguments());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!lazyLoaded && !isHidden()) {
            lazyLoaded = true;
            lazyLoad();
        }
    }

    /** Runs before initView. */
    void onViewReady() {
    }

    public <T extends View> T findViewById(int id) {
        return rootView.findViewById(id);
    }

    @Override
    public void onDestroyView() {
        if (regEvent()) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }
}
