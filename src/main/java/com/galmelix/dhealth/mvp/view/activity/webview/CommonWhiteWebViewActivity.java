/*
 * Hosts a web page whose URL and optional toolbar title come in as intent extras, and links that
 * page to native code. Page script calls methods on an object registered as "android" to close the
 * screen, start a WeChat payment, or open other screens. Payment outcomes arrive as EventBus
 * events and are passed back into the page by calling its JavaScript functions. When the page asks
 * for a file, the chrome client stores the page's callback in one of two fields and takePhoto
 * opens an image chooser. onActivityResult then hands the picked or captured image URI to
 * whichever callback is set, and clears it.
 */
package com.galmelix.dhealth.mvp.view.activity.webview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.vellanor.common.utils.EventBusUtils;
import com.vellanor.common.utils.RxLifecycleUtils;
import com.vellanor.common.utils.SpUtils;
import com.vellanor.common.utils.UserManager;
import com.vellanor.common.utils.PermissionRequest;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.config.AppConfig;
import com.galmelix.dhealth.data.bean.OrderPayCofigBean;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.mvp.view.activity.DiseaseBodyActivity;
import com.galmelix.dhealth.mvp.view.activity.HumanEncyclopediaActivity;
import com.galmelix.dhealth.mvp.view.activity.VerifyActivity;
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.UserHighPressureRecordBean;
import com.galmelix.dhealth.utils.AppUtils;
import com.vellanor.common.utils.DensityUtils;
import com.galmelix.dhealth.utils.SoftKeyboardResizer;
import com.galmelix.dhealth.utils.view.CommonWebView;
import com.galmelix.dhealth.v3.activity.unity.WhereHurtActivity;
import com.galmelix.dhealth.v4.activity.DiseaseManageActivity;
import com.vellanor.common.base.BaseMvpActivity;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.Event;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Started with COMMONWEBVIEW_URL as the page to load and, optionally, COMMONWEBVIEW_TITLE. A
 * missing or empty title hides the toolbar and gives the web view top padding instead.
 */
public class CommonWhiteWebViewActivity extends BaseMvpActivity {

    public static final String COMMONWEBVIEW_TITLE = "commonwebview_title";
    public static final String COMMONWEBVIEW_URL = "commonwebview_url";

    /**
     * Read later by both back handlers and by onPaySuccess, which injects JavaScript through it.
     */
    private CommonWebView common_webview;
    private String url;

    /**
     * Target URI handed to the camera app as EXTRA_OUTPUT. It is also the fallback result when the
     * chooser returns no data URI.
     */
    private Uri imageUri;
    /**
     * The file behind imageUri; updatePhotos uses it in preference to imageUri.
     */
    private File imageFile;
    /**
     * Pending array-style callback from onShowFileChooser. It receives a one-element array, or
     * null on cancel, exactly once per request.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL = null;
    /**
     * Pending single-URI callback from the openFileChooser overloads. onActivityResult checks it
     * before mUploadCallbackAboveL.
     */
    private ValueCallback<Uri> mUploadCallbackBelow = null;
    /**
     * Shared by startActivityForResult in takePhoto and the check in onActivityResult; other
     * request codes are passed over.
     */
    private int REQUEST_CODE = 1234;

    @Override
    protected int getLayoutId() {
        return R.layout.common_webview_activity;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @SuppressLint("CheckResult")
    @Override
    protected void initView() {
        // The subscriber body is empty, so setup below carries on at once, whatever the user
        // answers.
        PermissionRequest rxPermissions = new PermissionRequest(this);
        rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe((Consumer<Boolean>) aBoolean -> {

                });

        AppUtils.resetStatusBar(this);
        SoftKeyboardResizer.attach(this).addLayoutListener();
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The title is used twice below: to decide toolbar visibility and to decide the extra web
        // view padding.
        String title = getIntent().getStringExtra(COMMONWEBVIEW_TITLE);
        if (TextUtils.isEmpty(title)) {
            toolbar.setVisibility(View.GONE);
        } else {
            toolbar.setVisibility(View.VISIBLE);
        }
        url = getIntent().getStringExtra(COMMONWEBVIEW_URL);


        TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        common_webview = findViewById(R.id.common_webview);
        // Makes JSInterface visible to page script as window.android. For example,
        // android.jumpModule("bodyBook") reaches the method of that name below.
        common_webview.addJavascriptInterface(new JSInterface(), "android");
        common_webview.setFitsSystemWindows(true);
        // Lets the page use DOM storage (localStorage and sessionStorage).
        common_webview.getSettings().setDomStorageEnabled(true);
        if (TextUtils.isEmpty(title)) {
            // Only when the toolbar is hidden, the web view gets 10 dp of top padding, converted
            // to pixels by DensityUtils.
            common_webview.setPadding(0, DensityUtils.dp2px(this, 10), 0, 0);
        }
        // onJsAlert, onProgressChanged and onReceivedTitle only call the superclass. The
        // file-chooser hooks are what this client adds.
        common_webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            // Every openFileChooser overload ends here. It keeps the single-URI callback and opens
            // the same chooser as onShowFileChooser.
            private void openFileChooser(com.tencent.smtt.sdk.ValueCallback<Uri> uploadMsg) {
                Log.e("Robin", "运行方法 openFileChooser-1");
                mUploadCallbackBelow = uploadMsg;
                takePhoto();
            }

            public void openFileChooser(com.tencent.smtt.sdk.ValueCallback<Uri> uploadMsg, String acceptType) {
                Log.e("Robin", "运行方法 openFileChooser-2 (acceptType: " + acceptType + ")");
                openFileChooser(uploadMsg);
            }

            @Override
            public void openFileChooser(com.tencent.smtt.sdk.ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                Log.e("Robin", "运行方法 openFileChooser-3 (acceptType: " + acceptType + "; capture: " + capture + ")");
                openFileChooser(uploadMsg);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, com.tencent.smtt.sdk.ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
                Log.e("Robin", "运行方法 onShowFileChooser");
                // Stored before takePhoto so that onActivityResult can find it when the chooser
                // returns.
                mUploadCallbackAboveL = valueCallback;
                takePhoto();
                // Returning true tells the web view that the callback has been taken over, so
                // chooseAbove must answer it.
                return true;
            }
        });
        // The page loads only after the interface and chrome client are attached, so the first
        // page already has both.
        common_webview.loadUrl(url);
        common_webview.requestFocus(View.FOCUS_DOWN);
        toolbar_title.setText(title);
        // The toolbar arrow walks back through web history first. It closes the activity only when
        // there is no history left, just as onBackPressedSupport does.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (common_webview.canGoBack()) {
                    common_webview.goBack();
                } else {
                    finish();
                }
            }
        });
    }

    private void takePhoto() {
        // The file name is "IMG_" plus a timestamp in yyyyMMdd_hhmmss format plus ".jpg", placed
        // in the public Pictures directory. imageFile and imageUri keep it for onActivityResult.
        String photoName = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)).toString();
        String url = Environment.getExternalStorageDirectory() + File.separator
                + Environment.DIRECTORY_PICTURES + File.separator;
        String fileName = "IMG_" + photoName + ".jpg";
        File out = new File(url + fileName);
        imageFile = out;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(
                    this,
                    "com.galmelix.dhealth.fileprovider",
                    out);
        } else {
            imageUri = Uri.fromFile(out);
        }
        // 自定义照相机拍照得到的图片
        Intent passIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        passIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // 调用系统方法拿到处理的
        Intent getIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // One dialog serves both sources. The gallery pick intent is the main chooser target, and
        // the camera capture intent is added as an extra initial option.
        Intent chooseIntent = Intent.createChooser(getIntent, "Image Chooser");
        // 将拍照得到的图片传给下一个Intent中
        chooseIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{passIntent});
        // The result returns to onActivityResult under REQUEST_CODE.
        startActivityForResult(chooseIntent, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If both callbacks are set, only the single-URI one is served. If neither is set, no page
        // request is waiting, and a toast is shown instead.
        if (requestCode == REQUEST_CODE) {
            if (mUploadCallbackBelow != null) {
                chooseBelow(resultCode, data);
            } else if (mUploadCallbackAboveL != null) {
                chooseAbove(resultCode, data);
            } else {
                Toast.makeText(this, "发生错误", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * With RESULT_OK, a gallery pick supplies its URI in data. When data or its URI is absent, the
     * camera's imageUri is delivered instead. Any other result code delivers null, which the page
     * sees as a cancel.
     */
    private void chooseBelow(int resultCode, Intent data) {
        Log.e("Robin", "返回调用方法--chooseBelow");
        if (Activity.RESULT_OK == resultCode) {
            updatePhotos();
            if (data != null) {
                // 得到从系统相册中返回的图片地址
                Uri result = data.getData();
                if (result != null) {
                    Log.e("Robin", "系统返回URI：" + result.toString());
                    mUploadCallbackBelow.onReceiveValue(result);
                } else {
                    mUploadCallbackBelow.onReceiveValue(imageUri);
                }
            } else {
                // 直接将拍照返回的图片地址传进去
                Log.e("Robin", "自定义结果：" + imageUri.toString());
                mUploadCallbackBelow.onReceiveValue(imageUri);
            }
        } else {
            mUploadCallbackBelow.onReceiveValue(null);
        }
        // Cleared so that a later chooser round cannot be routed to this used callback.
        mUploadCallbackBelow = null;
    }

    /**
     * Follows the same decision path as chooseBelow, but wraps each answer in a one-element array.
     * With no data URI and a null imageUri, it passes null.
     */
    private void chooseAbove(int resultCode, Intent data) {
        Log.e("Robin", "返回调用方法--chooseAbove");
        if (Activity.RESULT_OK == resultCode) {
            updatePhotos();
            if (data != null) {
                Uri result = data.getData();
                if (result != null) {
                    Uri[] datas = new Uri[]{result};
                    for (Uri d : datas) {
                        Log.e("Robin", "系统返回URI：" + d.toString());
                    }
                    mUploadCallbackAboveL.onReceiveValue(datas);
                } else {
                    mUploadCallbackAboveL.onReceiveValue(imageUri != null ? new Uri[]{imageUri} : null);
                }
            } else {
                Log.e("Robin", "自定义结果：" + imageUri.toString());
                mUploadCallbackAboveL.onReceiveValue(new Uri[]{imageUri});
            }
        } else {
            mUploadCallbackAboveL.onReceiveValue(null);
        }
        // Cleared after its single delivery, as in chooseBelow.
        mUploadCallbackAboveL = null;
    }

    // 更新照相机照片以显示
    private void updatePhotos() {
        // Runs on every OK result before the callback is answered.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(imageFile != null ? Uri.fromFile(imageFile) : imageUri);
        sendBroadcast(intent);
    }

    private final class JSInterface {

        private BaseMvpActivity _mActivity;

        JSInterface() {
            _mActivity = CommonWhiteWebViewActivity.this;
        }

        // 返回
        @JavascriptInterface
        public void goBack(String form) {
            // The argument is unused; the activity just closes.
            finish();
        }

        // 关闭
        @JavascriptInterface
        public void wedDismiss(String form) {
            finish();
        }

        @JavascriptInterface
        public void updateRisk(String form) {
            // Posts the event through EventBus before finish, so subscribers get it as this screen
            // closes.
            EventBusUtils.post(new Event("event_notify_refersh_threeehigh"));
            finish();
        }

        @JavascriptInterface
        public void wechatPay(String form) {
            Log.e("pay", form);
            // The page passes the payment parameters as a JSON string. fastjson maps it onto
            // OrderPayCofigBean, whose getters towechatPay copies into a PayReq.
            final OrderPayCofigBean orderPayCofigBean = com.alibaba.fastjson.JSON.parseObject(form, OrderPayCofigBean.class);
            CommonWhiteWebViewActivity.this.towechatPay(orderPayCofigBean);
        }

        @JavascriptInterface
        public void jumpModule(String m) {
            // The saved family code, empty by default. It is appended as servantCode to the three
            // risk-result URLs below.
            String oldcode = (String) SpUtils.get("family_code", "");
            Log.e("jumpModule", m);
            Intent intent;
            // Unknown names, personalDoctor and threeHighsAsk all do nothing. The three plan cases
            // (healthPlan, dailyClock, hypertensionManage) all call getUserHighPressureRecordNew,
            // which picks a screen from the server's answer.
            switch (m) {
                case "personalDoctor":

                    break;
                case "healthPlan":
                    getUserHighPressureRecordNew();
                    break;
                case "dailyClock":
                    getUserHighPressureRecordNew();
                    break;
                case "hypertensionManage":
                    getUserHighPressureRecordNew();
                    break;
                case "threeHighsAsk":

                    break;
                case "highBloodEstimate":
                    // The three estimate cases reopen this activity with an empty title, so the
                    // toolbar is hidden. Their URLs differ only in the type parameter: HTN, T2DM
                    // or ASCVD.
                    Intent it3 = new Intent(_mActivity, CommonWhiteWebViewActivity.class);
                    it3.putExtra(COMMONWEBVIEW_TITLE, "");
                    it3.putExtra(COMMONWEBVIEW_URL, "https://h5.example/html/dhealth-appx-front/riskResult?ut=" + UserManager.getInstance().getUt() + "&type=HTN&servantCode=" + oldcode);
                    startActivity(it3);
                    break;
                case "highSugerEstimate":
                    Intent intent2 = new Intent(_mActivity, CommonWhiteWebViewActivity.class);
                    intent2.putExtra(COMMONWEBVIEW_TITLE, "");
                    intent2.putExtra(COMMONWEBVIEW_URL, "https://h5.example/html/dhealth-appx-front/riskResult?ut=" + UserManager.getInstance().getUt() + "&type=T2DM&servantCode=" + oldcode);
                    startActivity(intent2);
                    break;
                case "highFatEstimate":
                    Intent it4 = new Intent(_mActivity, CommonWhiteWebViewActivity.class);
                    it4.putExtra(COMMONWEBVIEW_TITLE, "");
                    it4.putExtra(COMMONWEBVIEW_URL, "https://h5.example/html/dhealth-appx-front/riskResult?ut=" + UserManager.getInstance().getUt() + "&type=ASCVD&servantCode=" + oldcode);
                    startActivity(it4);
                    break;
                case "userEstimate":
                    startActivity(new Intent(_mActivity, HealthAssessmentWebActivity.class));
                    break;
                case "bodyEstimate":
                    // The posture page opens in CameraWebViewActivity through a "weburl" extra.
                    // The user's name is URI-encoded, and the stored phone number is sent as
                    // userKey.
                    intent = new Intent(_mActivity, CameraWebViewActivity.class);
                    String userPhone = (String) SpUtils.get("userPhone", "");
                    String url = "https://h5.example/html/dhealth-appx-front/postureList?ut=" + UserManager.getInstance().getUt() + "&name=" + Uri.encode(UserManager.getInstance().getName()) + "&userKey=" + userPhone;
                    intent.putExtra("weburl", url);
                    startActivity(intent);
                    break;
                case "bodyBook":
                    // bodyBook and chineseDoctorBook both open HumanEncyclopediaActivity and
                    // differ only in vphuman_position, 0 or 1.
                    Intent it7 = new Intent(_mActivity, HumanEncyclopediaActivity.class);
                    it7.putExtra("vphuman_position", 0);
                    it7.putExtra("vphuman_from", 1);
                    startActivity(it7);
                    break;
                case "chineseDoctorBook":
                    Intent it8 = new Intent(_mActivity, HumanEncyclopediaActivity.class);
                    it8.putExtra("vphuman_position", 1);
                    it8.putExtra("vphuman_from", 1);
                    startActivity(it8);
                    break;
                case "diseaseBook":
                    Intent it5 = new Intent(_mActivity, DiseaseBodyActivity.class);
                    startActivity(it5);
                    break;
                case "examineBook":
                    Intent it6 = new Intent(_mActivity, VerifyActivity.class);
                    startActivity(it6);
                    break;
                case "AIdiagnose":
                    startActivity(new Intent(_mActivity, WhereHurtActivity.class));
                    break;
            }
        }
    }

    private void getUserHighPressureRecordNew() {
        // Fetches the user's order record, bound to this activity's lifecycle, and opens
        // DiseaseManageActivity with one of three page URLs.
        HealthDataManager
                .getService()
                .getUserOrder()
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(new DefaultObserver<BasicResponse<UserHighPressureRecordBean>>() {
                    @Override
                    public void onSuccess(BasicResponse<UserHighPressureRecordBean> response) {
                        if (response != null) {
                            UserHighPressureRecordBean userHighPressureRecordBean = response.getData();
                            // Worked cases: isFinish "0" with isInputMsg "0" opens
                            // supplementaryInfo, and with isInputMsg "1" opens planManage. A null
                            // record, or isFinish "1", opens buyService. Any other isFinish value,
                            // or any other isInputMsg, opens nothing. A null response also opens
                            // nothing.
                            if (userHighPressureRecordBean != null && !"1".equals(userHighPressureRecordBean.isFinish())) {
                                if ("0".equals(userHighPressureRecordBean.isFinish())) {
                                    if ("0".equals(userHighPressureRecordBean.isInputMsg())) {
                                        Intent intent2 = new Intent(CommonWhiteWebViewActivity.this, DiseaseManageActivity.class);
                                        intent2.putExtra("url", "https://h5.example/html/dhealth-appx-front/supplementaryInfo?isNative=true&ut=" + UserManager.getInstance().getUt());
                                        startActivity(intent2);
                                    } else if ("1".equals(userHighPressureRecordBean.isInputMsg())) {
                                        Intent intent2 = new Intent(CommonWhiteWebViewActivity.this, DiseaseManageActivity.class);
                                        intent2.putExtra("url", "https://h5.example/html/dhealth-appx-front/planManage?isNative=true&ut=" + UserManager.getInstance().getUt());
                                        startActivity(intent2);
                                    }
                                }
                            } else {
                                Intent intent2 = new Intent(CommonWhiteWebViewActivity.this, DiseaseManageActivity.class);
                                intent2.putExtra("url", "https://h5.example/html/dhealth-appx-front/buyService?isNative=true&update=true&ut=" + UserManager.getInstance().getUt());
                                startActivity(intent2);
                            }

                        }
                    }
                });
    }

    private void towechatPay(final OrderPayCofigBean bean) {
        // The app id is stored in AppConfig.userId and registered with a new IWXAPI before the
        // request is sent. Each PayReq field is copied directly from the bean.
        AppConfig.userId = bean.getAppid();
        IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
        msgApi.registerApp(AppConfig.userId);
        PayReq request = new PayReq();
        request.appId = bean.getAppid();
        request.partnerId = bean.getPartnerid();
        request.prepayId = bean.getPrepayid();
        request.packageValue = bean.getPackageStr();
        request.nonceStr = bean.getNoncestr();
        request.timeStamp = bean.getTimestamp();
        request.sign = bean.getSign();
        msgApi.sendReq(request);

    }

    @Override
    protected boolean regEvent() {
        return true;
    }

    @Override
    public void onBackPressedSupport() {
        // The hardware back key behaves the same as the toolbar arrow.
        if (common_webview.canGoBack()) {
            common_webview.goBack();
        } else {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaySuccess(Event event) {

        // Runs on the main thread, as web view calls need. The success and failure actions each
        // call a page function, and all other actions are ignored.
        if ("wechatPay_success".equals(event.getAction())) {
            common_webview.loadUrl("javascript:toPaySucess()");
        } else if ("wechatPay_failed".equals(event.getAction())) {
            common_webview.loadUrl("javascript:toPayFailed()");
        }

    }


}
