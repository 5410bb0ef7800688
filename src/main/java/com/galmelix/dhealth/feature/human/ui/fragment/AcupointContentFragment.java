/*
 * Keeps its text in the fragment's arguments Bundle under the "content" key, which the platform
 * restores whenever it recreates the fragment, so instances must come from newInstance for
 * initView to find the text.
 */
package com.galmelix.dhealth.feature.human.ui.fragment;

import android.os.Bundle;
import android.widget.TextView;

import com.galmelix.dhealth.R;
import com.vellanor.common.base.BaseFragment;

/**
 * One tab of the acupoint panel: the text Unity sent for it.
 */
public class AcupointContentFragment extends BaseFragment {
    public static AcupointContentFragment newInstance(String content) {
        AcupointContentFragment fragment = new AcupointContentFragment();
        Bundle args = new Bundle();
        args.putString("content", content);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_acupoint_content;
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.tv_content)).setText(getArguments().getString("content"));
    }
}
