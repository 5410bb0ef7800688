/*
 * Shows a shop page in an embedded browser view and sends both the on-screen back icon and the
 * system back press through the browser's history. initView loads a fixed URL, then wires the back
 * icon. The icon steps back only when there is history and otherwise does nothing.
 */
package com.galmelix.dhealth.v4.fragment;

import android.view.View;
import android.widget.ImageView;

import com.galmelix.dhealth.R;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.youzan.androidsdk.basic.YouzanBrowser;

public class MallFragment extends BaseMvpFragment {
    private YouzanBrowser youzan_browser;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mall;
    }

    @Override
    protected void initView() {
        String url = "https://j.youzan.com/pCEcz9";
        youzan_browser = findViewById(R.id.youzan_browser);
        youzan_browser.loadUrl(url);

        initWeb();
        ImageView ivBack = findViewById(R.id.iv_mall_back);
        // Unlike onBackPressedSupport, a tap with no history does nothing, so the icon never
        // leaves the fragment.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (youzan_browser.canGoBack()) {
                    youzan_browser.goBack();
                }
            }
        });
    }

    @Override
    public boolean onBackPressedSupport() {
        // A web back step consumes the press; otherwise the base handling runs, and its result
        // decides whether the press is consumed.
        if (youzan_browser.canGoBack()) {
            youzan_browser.goBack();
            return true;
        }
        return super.onBackPressedSupport();
    }

    @Override
    protected void initData() {

    }

    private void initWeb() {
    }
}
