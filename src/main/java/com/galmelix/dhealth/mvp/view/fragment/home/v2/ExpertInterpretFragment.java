/*
 * Shows the expert report-interpretation web page and runs the purchase of an interpretation for a
 * chosen medical report. On start the fragment loads the page, fetches the user's reports to pick
 * a default, and asks for the last interpretation order. If that order's status is "0" the
 * interpretation counts as purchased; otherwise the commodity list is fetched to get the price.
 * Tapping the purchase row either opens the question screen or creates an order, requests a WeChat
 * transaction and launches WeChat Pay. Report choices and payment results arrive as EventBus
 * events that update selectedReport, purchased and the button text.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.v2;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.config.AppConfig;
import com.galmelix.dhealth.data.bean.CommidtYFoodListBean;
import com.galmelix.dhealth.data.bean.MedicalReportBean;
import com.galmelix.dhealth.data.bean.WebviewReadBean;
import com.galmelix.dhealth.foodplan.AddPhotoReportFragment;
import com.galmelix.dhealth.network.api.DhealthApiService;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.Data;
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.wxinPayResp;
import com.galmelix.dhealth.utils.ClickUtils;
import com.galmelix.dhealth.utils.view.CommonWebView;
import com.google.gson.Gson;
import com.vellanor.common.bean.Event;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.net.common.IdeaApi;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import com.vellanor.common.utils.RxLifecycleUtils;
import com.vellanor.common.utils.SpUtils;
import com.vellanor.common.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ExpertInterpretFragment extends BaseMvpFragment implements View.OnClickListener {
    private CommonWebView webView;
    private TextView reportTimeText;
    private RelativeLayout reportLayout;

    /**
     * Holds only reports with status "1" and a null interpret status. loadReports rebuilds it from
     * scratch on each call.
     */
    private List<MedicalReportBean> reports;
    /**
     * Set from the arguments, or else the first filtered report, or else replaced by a selection
     * event. While null, the report row opens photo upload and the purchase row only shows a
     * toast.
     */
    private MedicalReportBean selectedReport;
    private TextView scaleText;
    private RelativeLayout limitFreeLayout;
    /**
     * Filled by loadPrice and reused for the button text after a failed payment. It stays null
     * until the price request succeeds.
     */
    private String price;
    /**
     * Set by loadPrice. createOrder sends every entry's id and does nothing while this is null, so
     * purchase taps before the price arrives are ignored.
     */
    private List<CommidtYFoodListBean.ListBean> foodList;
    /**
     * Order number from the last createOrder call, sent back to the server when a payment-success
     * event arrives.
     */
    private String orderNo;
    /**
     * Set true by a last order with status "0" or by a payment-success event. onClick uses it to
     * choose between opening the question screen and starting a new order.
     */
    private boolean purchased = false;

    /**
     * The report may be null, in which case initView falls back to the first eligible report
     * returned by loadReports.
     */
    public static ExpertInterpretFragment newInstance(MedicalReportBean medicalReportBean) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("expertinterpretatio", medicalReportBean);
        ExpertInterpretFragment medicalReportFragment = new ExpertInterpretFragment();
        medicalReportFragment.setArguments(bundle);
        return medicalReportFragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.expert_interpret_webview_fragment;
    }

    @Override
    protected void initView() {
        SpUtils.put("family_report_code", "");
        // Reads the report stored by newInstance under the same key, so the fragment must be
        // created through newInstance for getArguments() to be non-null.
        selectedReport = (MedicalReportBean) getArguments().getSerializable("expertinterpretatio");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        webView = (CommonWebView) findViewById(R.id.common_webview);
        reportTimeText = (TextView) findViewById(R.id.tv_report_time);
        reportLayout = (RelativeLayout) findViewById(R.id.rl_toreport);

        scaleText = (TextView) findViewById(R.id.tv_scale);
        limitFreeLayout = (RelativeLayout) findViewById(R.id.rl_limitTimeFree);
        // Both rows share this fragment as their listener, and onClick dispatches on the view id.
        limitFreeLayout.setOnClickListener(this);
        reportLayout.setOnClickListener(this);

        webView.loadUrl("https://health-server.example/html/dhealth-appx-front/reportExplain");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back through the web page history first and only closes the activity when
                // there is none, matching onBackPressedSupport.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    _mActivity.finish();
                }
            }
        });

        // Must run after the views are bound, because both request callbacks write into
        // reportTimeText and scaleText.
        loadReports();
    }

    @Override
    protected void initData() {

    }

    private void loadReports() {
        reports = new ArrayList<>();
        DhealthApiService mIdeaApiService = IdeaApi.getApiService(DhealthApiService.class, "https://health-server.example/");
        HashMap<String, Object> hashMap = new HashMap<>();
        // Sent as a JSON object carrying the type and version fields.
        hashMap.put("type", "0");
        hashMap.put("version", "4.0.6");
        String result = new Gson().toJson(hashMap);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), result);
        mIdeaApiService.getReportList(body).compose(RxLifecycleUtils.bindToLifecycle(this)).subscribe(new DefaultObserver<BasicResponse<List<MedicalReportBean>>>() {
            @Override
            public void onSuccess(BasicResponse<List<MedicalReportBean>> response) {
                List<MedicalReportBean> helist = response.getData();
                for (int i = 0; i < helist.size(); i++) {
                    MedicalReportBean medicalReportBean = helist.get(i);
                    // Example: with reports ("1", null), ("0", null) and ("1", "2") as status and
                    // interpret status, only the first is kept.
                    if (medicalReportBean.getStatus().equals("1") && medicalReportBean.getInterpretStatus() == null) {
                        reports.add(medicalReportBean);
                    }
                }

                if (reports.size() > 0) {
                    // A report passed to newInstance keeps priority; the first filtered report
                    // fills in only when none was given. The label joins agency name and report
                    // time with two spaces.
                    if (selectedReport == null) {
                        selectedReport = reports.get(0);
                    }
                    reportTimeText.setText(selectedReport.getAgencyName() + "  " + selectedReport.getReportTime());
                } else {
                    reportTimeText.setText("请添加报告");
                }
            }

            @Override
            public void onFinish(Throwable e) {
                super.onFinish(e);
            }
        });

        // Unlocked reading skips the price lookup
        HealthDataManager.getInstance().getLastInterpretOrder().compose(RxLifecycleUtils.applySchedulers()).subscribe(new DefaultObserver<BasicResponse<WebviewReadBean>>() {
            @Override
            public void onSuccess(BasicResponse<WebviewReadBean> response) {
                if (response.getData() != null) {
                    WebviewReadBean webviewReadBean = response.getData();
                    // Any status other than "0", or a response with no data, falls through to
                    // loadPrice, so the price button appears in both of those cases.
                    if ("0".equals(webviewReadBean.getStatus())) {
                        scaleText.setText("立即解读");
                        purchased = true;
                    }else {
                        loadPrice();
                    }
                }else {
                    loadPrice();
                }
            }
        });

    }

    /**
     * Copies the signed prepay fields from the server's transaction data into a PayReq and hands
     * it to the WeChat app. The outcome comes back later through recieveBean as the
     * wechatPay_success or wechatPay_failed action.
     */
    private void launchWechatPay(Data bean) {
        // Writes the app id into the shared AppConfig.userId before registering the app with that
        // same value.
        AppConfig.userId = bean.getAppid();
        IWXAPI api = WXAPIFactory.createWXAPI(_mActivity, null);
        api.registerApp(AppConfig.userId);

        com.tencent.mm.opensdk.modelpay.PayReq req = new PayReq();
        req.appId = bean.getAppid(); // 应用APPID
        req.partnerId = bean.getPartnerid(); // 商户号
        req.prepayId = bean.getPrepayid(); // 预支付订单号
        req.packageValue = bean.getPackage(); // 扩展字段
        req.nonceStr = bean.getNoncestr();
        req.timeStamp = bean.getTimestamp();
        req.sign = bean.getSign();// 签名

        api.sendReq(req);
    }

    @Override
    public boolean onBackPressedSupport() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            _mActivity.finish();
        }
        // Always returns true, so this fragment consumes every back press itself.
        return true;
    }

    @Override
    protected boolean regEvent() {
        return true;
    }

    /**
     * Delivered on the main thread, so the text views can be updated directly inside the handler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void recieveBean(Event event) {
        switch (event.getAction()) {
            case "event_selectreport":
                // Replaces the selected report with the event payload and redraws the label in the
                // same format as loadReports.
                selectedReport = (MedicalReportBean) event.getData();
                reportTimeText.setText(selectedReport.getAgencyName() + "  " + selectedReport.getReportTime());
                break;
            case "wechatPay_success":
                // The purchased state is shown at once; the response of the confirmation request
                // that follows is not inspected.
                scaleText.setText("立即解读");
                purchased = true;

                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("orderNo", orderNo);
                String result = new Gson().toJson(hashMap);
                RequestBody body = RequestBody.create(MediaType.parse("application/json"), result);
                HealthDataManager.getInstance().confirmOrderPaid(body).compose(RxLifecycleUtils.applySchedulers()).subscribe(new DefaultObserver<BasicResponse>() {
                    @Override
                    public void onSuccess(BasicResponse response) {

                    }
                });
                break;
            case "wechatPay_failed":
                // Restores the purchase label from the price loaded earlier by loadPrice.
                scaleText.setText("¥" + price + "   立即购买");
                purchased = false;
                break;
            default:
        }
    }

    @Override
    public void onClick(View v) {
        // A repeated fast tap on the same view id is dropped before any navigation or order
        // request starts.
        if (ClickUtils.isFastDoubleClick(v.getId())) {
            return;
        }

        switch (v.getId()) {
            case R.id.rl_toreport:
                // With a report selected, this row opens the report list; with none, it opens the
                // photo upload screen so the user can add one.
                if (selectedReport != null) {
                    start(MedicalReportFragment.newInstance());
                } else {
                    start(AddPhotoReportFragment.newInstance(0));
                }
                break;
            case R.id.rl_limitTimeFree:
                if (selectedReport != null) {
                    if (purchased) {
                        start(ExpertQuestionFragment.newInstance(selectedReport.getId()));
                    } else {
                        createOrder();
                    }
                } else {
                    ToastUtils.show("请先添加报告");
                }
                break;
            default:
                break;
        }
    }

    private void createOrder() {
        // Returns silently until loadPrice has filled foodList.
        if (foodList == null) {
            return;
        }
        HashMap<String, Object> map2 = new HashMap<>();
        List<Integer> cidList = new ArrayList<>();
        CommidtYFoodListBean.ListBean lBean;
        for (int i = 0; i < foodList.size(); i++) {
            lBean = foodList.get(i);
            // Each id goes through Integer.valueOf. Example: ids "12" and "15" give cidList [12,
            // 15], while a non-numeric id throws NumberFormatException.
            cidList.add(Integer.valueOf(lBean.getId()));
        }
        map2.put("type", 0);
        map2.put("cidList", cidList);
        map2.put("payType", "0");
        String resultOrder = new Gson().toJson(map2);
        RequestBody bodyOrder = RequestBody.create(MediaType.parse("application/json"), resultOrder);
        // Runs as a two-step chain: the order request returns the order number as its data, which
        // then feeds the transaction request, whose result launches the payment.
        HealthDataManager.getInstance().addInterpretOrder(bodyOrder).compose(RxLifecycleUtils.applySchedulers()).subscribe(new DefaultObserver<BasicResponse>() {
            @Override
            public void onSuccess(BasicResponse response) {
                // Kept in the field so the payment-success event can confirm this exact order.
                orderNo = (String) response.getData();
                HashMap<String, Object> map3 = new HashMap<>();
                map3.put("orderNo", orderNo);
                map3.put("sys", "dhealth-appx");
                // These channel and type values select payment through the WeChat app for the new
                // order number.
                map3.put("payChannel", "wechatKJ");
                map3.put("payType", "wechatApp");
                map3.put("productName", "数字人体-报告解读");
                String alipayResult = new Gson().toJson(map3);
                RequestBody alipayBody = RequestBody.create(MediaType.parse("application/json"), alipayResult);
                HealthDataManager.getInstance().createWechatTransaction(alipayBody).compose(RxLifecycleUtils.applySchedulers()).subscribe(new DefaultObserver<BasicResponse<wxinPayResp>>() {
                    @Override
                    public void onSuccess(BasicResponse<wxinPayResp> response) {
                        wxinPayResp wxinPayBean = response.getData();
                        // The nested Data object carries the signed parameters that
                        // launchWechatPay copies into the request.
                        launchWechatPay(wxinPayBean.getData());
                    }
                });
            }
        });
    }

    private void loadPrice() {
        HashMap<String, Object> map = new HashMap<>();
        // Requests the first page of up to 20 commodities with code "bgjd".
        map.put("pageSize", 20);
        map.put("pageNo", 1);
        map.put("code", "bgjd");
        String resultlicen = new Gson().toJson(map);
        RequestBody bodyLicene = RequestBody.create(MediaType.parse("application/json"), resultlicen);
        HealthDataManager.getInstance().listCommodityFoods(bodyLicene).compose(RxLifecycleUtils.applySchedulers()).subscribe(new DefaultObserver<BasicResponse<CommidtYFoodListBean>>() {
            @Override
            public void onSuccess(BasicResponse<CommidtYFoodListBean> response) {
                CommidtYFoodListBean commidtYFoodListBean = response.getData();
                foodList = commidtYFoodListBean.getList();
                // Only the first entry's price is shown, yet createOrder sends the ids of all
                // entries in the list.
                CommidtYFoodListBean.ListBean listBean = foodList.get(0);
                price = listBean.getPrice();

                // Example: a price of "9.9" gives the label "¥9.9   立即购买".
                scaleText.setText("¥" + price + "   立即购买");
            }
        });
    }

}
