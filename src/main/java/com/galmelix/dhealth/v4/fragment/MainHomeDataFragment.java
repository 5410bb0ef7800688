/*
 * Runs a home data screen that shows a web trend page for the signed-in user above two horizontal
 * lists, and fetches the user's latest health target. initView reads manageId and nUsm from the
 * arguments, sets up the web view, loads the trend page, then builds both lists and their
 * adapters. initData sends manageId to the service and relies on nUsm, so it depends on initView
 * having run first. The response fills a local list of attribute values and rebuilds homePlanList
 * from the returned entity.
 */
package com.galmelix.dhealth.v4.fragment;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;

import com.vellanor.common.utils.RxLifecycleUtils;
import com.vellanor.common.utils.UserManager;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.HomePlanEntity;
import com.galmelix.dhealth.data.bean.UserAttributeValue;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.utils.log.LogUtil;
import com.galmelix.dhealth.utils.view.CommonWebView;
import com.galmelix.dhealth.v4.adapter.BloodTargetAdapter;
import com.galmelix.dhealth.v4.adapter.BloodWeightAdapter;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;
import java.util.List;

public class MainHomeDataFragment extends BaseMvpFragment {
    /**
     * Starts as "-1"; initView appends the "&isExample=1" query parameter only when this equals
     * "1".
     */
    private String isExample = "-1";
    private CommonWebView wv_home_trend;
    private RecyclerView recy_bp, rv_target;
    private ArrayList<HomePlanEntity> homePlanList = null;

    /**
     * Stores both values in the arguments Bundle under "manageId" and "nUsm". initView reads them
     * back through getArguments() with no null check, so the fragment needs a Bundle holding these
     * keys.
     */
    public static MainHomeDataFragment newInstance(String manageId, int nUsm) {
        MainHomeDataFragment healthyHabitFragment = new MainHomeDataFragment();
        Bundle bundle = new Bundle();
        bundle.putString("manageId", manageId);
        bundle.putInt("nUsm", nUsm);
        healthyHabitFragment.setArguments(bundle);
        return healthyHabitFragment;
    }

    /**
     * Key sent to the latest-target request in initData.
     */
    private String manageId;
    /**
     * Chooses the switch case in initData; 0 when the key is absent, because getInt defaults to 0.
     */
    private int nUsm;

    private BloodWeightAdapter bloodWeightAdapter;
    private BloodTargetAdapter bloodTargetAdapter;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mainhome_data_fragment;
    }

    @Override
    protected void initView() {
        wv_home_trend = findViewById(R.id.wv_home_trend);
        // Settings and clients are applied before loadUrl, so the first page load already uses
        // them.
        initWeb();
        // The user token from UserManager goes in the ut query parameter; with isExample "1" the
        // URL ends in "?ut=<token>&isExample=1".
        String url = "https://health-portal.example/html/dhealth-appx-front/BPline?ut=" + UserManager.getInstance().getUt();
        if ("1".equals(isExample)) {
            url += "&isExample=1";
        }
        wv_home_trend.loadUrl(url);
        manageId = getArguments().getString("manageId");
        nUsm = getArguments().getInt("nUsm");
        recy_bp = findViewById(R.id.recy_bp);
        rv_target = findViewById(R.id.rv_target);
        wv_home_trend = findViewById(R.id.wv_home_trend);

        // This subclass returns true from canScrollHorizontally in every state, so the list always
        // accepts horizontal scrolls.
        recy_bp.setLayoutManager(new LinearLayoutManager(_mActivity, RecyclerView.HORIZONTAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return true;
            }
        });

        rv_target.setLayoutManager(new LinearLayoutManager(_mActivity, RecyclerView.HORIZONTAL, false));

        bloodWeightAdapter = new BloodWeightAdapter();
        bloodTargetAdapter = new BloodTargetAdapter(_mActivity);

        recy_bp.setAdapter(bloodWeightAdapter);
        rv_target.setAdapter(bloodTargetAdapter);

        // After a fling, the snap helper settles the recy_bp item closest to the centre.
        LinearSnapHelper linearSnapHelper = new LinearSnapHelper();
        linearSnapHelper.attachToRecyclerView(recy_bp);
    }

    @Override
    protected void initData() {

        // The request is bound to this fragment's lifecycle through RxLifecycleUtils, and only
        // onSuccess is overridden here.
        HealthDataManager.getService().getLatestHealthTargetData(manageId).compose(com.vellanor.common.utils.RxLifecycleUtils.bindToLifecycle(this)).subscribe(new DefaultObserver<BasicResponse<HomePlanEntity>>() {
            @Override
            public void onSuccess(BasicResponse<HomePlanEntity> response) {
                // A fresh list is made on every successful response, so a repeated request
                // replaces the entries instead of adding to them.
                homePlanList = new ArrayList<>();
                HomePlanEntity homePlanEntity = response.getData();
                List<UserAttributeValue> userAttributeValueList = homePlanEntity.getUserAttributeValueList();

                // Filled only when the target code is "bp", and then only with entries whose
                // attribute code is weight, bmi or heart. For example, codes [weight, sbp, heart]
                // give [weight, heart]. The target code and each attribute code are dereferenced
                // directly, so they must be non-null.
                ArrayList<UserAttributeValue> bpList = new ArrayList<>();
                if (homePlanEntity.getTargetCode().equals("bp")) {
                    for (int i = 0; i < userAttributeValueList.size(); i++) {
                        UserAttributeValue entity = userAttributeValueList.get(i);
                        if (entity.getAttributeCode().equals("weight") || entity.getAttributeCode().equals("bmi") || entity.getAttributeCode().equals("heart")) {
                            bpList.add(entity);
                        }
                    }
                }


                // Every case adds the entity, then a copy of it for each of the target codes "blo"
                // and "we". Any nUsm other than 1, 2 or 3 leaves the list empty.
                switch (nUsm) {
                    case 1:
                        homePlanList.add(homePlanEntity);
                        // Each copy takes a new target code but keeps the original's target value,
                        // use time and attribute list. With nUsm 2 the list holds [original, "blo"
                        // copy, "we" copy], and the three entries differ only in target code.
                        homePlanList.add(homePlanEntity.copy("blo", homePlanEntity.getTargetValue(), homePlanEntity.getUseTime(), userAttributeValueList));
                        homePlanList.add(homePlanEntity.copy("we", homePlanEntity.getTargetValue(), homePlanEntity.getUseTime(), userAttributeValueList));
                        break;
                    case 2:
                        homePlanList.add(homePlanEntity);
                        homePlanList.add(homePlanEntity.copy("blo", homePlanEntity.getTargetValue(), homePlanEntity.getUseTime(), userAttributeValueList));
                        homePlanList.add(homePlanEntity.copy("we", homePlanEntity.getTargetValue(), homePlanEntity.getUseTime(), userAttributeValueList));
                        break;
                    case 3:
                        homePlanList.add(homePlanEntity);
                        homePlanList.add(homePlanEntity.copy("blo", homePlanEntity.getTargetValue(), homePlanEntity.getUseTime(), userAttributeValueList));
                        homePlanList.add(homePlanEntity.copy("we", homePlanEntity.getTargetValue(), homePlanEntity.getUseTime(), userAttributeValueList));
                        break;
                }
            }
        });


    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWeb() {
        // Configures the web view used for the trend page; initView calls it once, before the
        // first load.
        WebSettings webSettings = wv_home_trend.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed content is never allowed, so the page cannot load plain-HTTP resources. The
            // SDK guard limits the call to API 21 and later.
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setJavaScriptEnabled(true);//支持js

        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDisplayZoomControls(false);
        // With no-cache loading and app cache turned off, each load fetches the page from the
        // network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setSaveFormData(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(false);
        wv_home_trend.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // cancel() runs after the base handling, so a certificate error stops the page
                // load.
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                sslErrorHandler.cancel();
            }
        });
        wv_home_trend.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Every page console message is logged at error level under one tag; the return
                // value still comes from the base class.
                LogUtil.logErrorTagged("Health_V4TrendFragment", "consoleMessage===" + consoleMessage.toString() + ", message===" + consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }
        });
    }
}
