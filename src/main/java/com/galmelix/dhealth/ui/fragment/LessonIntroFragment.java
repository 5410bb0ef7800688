package com.galmelix.dhealth.ui.fragment;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galmelix.dhealth.R;
import com.vellanor.common.base.BaseFragment;

/**
 * The "课程详情" page of a lesson: the intro page found in the lesson's content, or nothing when
 * the content has none.
 */
public class LessonIntroFragment extends BaseFragment {
    private static final String ARG_URL = "url";

    public static LessonIntroFragment newInstance(String url) {
        LessonIntroFragment fragment = new LessonIntroFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_lesson_intro;
    }

    @Override
    protected void initView() {
        WebView webView = findViewById(R.id.web_lesson_intro);
        webView.setWebViewClient(new WebViewClient());
        String url = getArguments() == null ? null : getArguments().getString(ARG_URL);
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
