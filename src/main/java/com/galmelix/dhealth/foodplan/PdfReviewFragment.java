/*
 * Shows one local PDF in a com.tencent.smtt WebView through the pdf.js viewer bundled in the app's
 * assets, and offers a next button that sends the file on for import; the size string and path
 * arrive as arguments from newInstance.
 */
package com.galmelix.dhealth.foodplan;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.galmelix.dhealth.R;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import com.vellanor.common.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class PdfReviewFragment extends BaseMvpFragment {

    private String pdfSize;
    private String pdfUrl;
    private Toolbar toolbar;

    public static PdfReviewFragment newInstance(String pdfsize, String pdfurl) {
        Bundle bundle = new Bundle();
        bundle.putString("pdfsize",pdfsize);
        bundle.putString("pdfurl",pdfurl);
        PdfReviewFragment addPhotoReportFragment = new PdfReviewFragment();
        addPhotoReportFragment.setArguments(bundle);
        return addPhotoReportFragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pdfreview;
    }

    @Override
    protected void initView() {
        pdfSize = getArguments().getString("pdfsize");
        pdfUrl = getArguments().getString("pdfurl");
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        TextView tv_Next=(TextView)findViewById(R.id.tv_Next);
        WebView webView = (WebView)findViewById(R.id.web);

        tv_Next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pdfSize is the megabyte string built by the list screens: above 20 a toast is
                // shown, otherwise ReportInfoFragment is pushed with type 0 and this viewer stays
                // on the back stack under it; a null or non-numeric size makes Double.valueOf
                // throw.
                if (Double.valueOf(pdfSize) > 20) {
                    ToastUtils.showToast("文件大小不超过20M");
                } else {
                    List<String> urls = new ArrayList<>();
                    urls.add(pdfUrl);
                    start(ReportInfoFragment.newInstance(urls, 0, 1));
                }
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);

        webSettings.setAllowContentAccess(true); // 是否可访问Content Provider的资源
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);//是否允许在file url下执行脚本
        webSettings.setAllowUniversalAccessFromFileURLs(false);//是否允许通过file url加载的JavaScript读取其他的本地文件

        // the bundled pdf.js viewer renders the local file
        webView.loadUrl("file:///android_asset/pdfjs/web/viewer.html?file=" + Uri.encode(pdfUrl, "/"));
    }

    @Override
    protected void initData() {

    }
}
