/*
 * Home-screen fragment that turns taps on five service tiles into navigation, each to a web page
 * or a hypertension management screen. On every tap, onClick first checks the saved login status
 * and sends logged-out users to the login screen. For logged-in users, each tile must pass the ID
 * card check before it opens its target. The blood pressure tile calls the server first, and the
 * answer, plus a cached research-period flag read by getManageMode, decides which activity opens
 * and with which extras. targetIntent and recordType are fragment fields that each server response
 * overwrites.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.v2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.mvp.view.activity.GdoctorWebActivity;
import com.galmelix.dhealth.mvp.view.activity.webview.CameraWebViewActivity;
import com.galmelix.dhealth.mvp.view.activity.webview.CommonNoTitleWebViewActivity;
import com.galmelix.dhealth.mvp.view.activity.webview.CommonWebViewActivity;
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.HighPressureFuncActivity;
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.HighPressureHomeActivity;
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.UserHighPressureRecordBean;
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.util.IdCardUtils;
import com.galmelix.dhealth.mvp.view.fragment.login.LoginActivity;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.v3.activity.unity.Activity_HighBloodPressure;
import com.vellanor.common.base.BaseApplication;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.config.Constants;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.utils.CacheUtils;
import com.vellanor.common.utils.RxLifecycleUtils;
import com.vellanor.common.utils.SpUtils;
import com.vellanor.common.utils.UserManager;
import com.umeng.analytics.MobclickAgent;

/**
 * 首页 -- 医疗服务
 */

public class MedicalServiceFragment extends BaseMvpFragment implements View.OnClickListener {
    /**
     * Tile views are found and given this fragment as click listener in initView, so they stay
     * null until that runs.
     */
    private RelativeLayout onlineDoctorLayout;
    private RelativeLayout preDoctorLayout;
    private RelativeLayout reservationLayout;
    private RelativeLayout healthAssessmentLayout;
    /**
     * Kept as a plain View because only its click listener is needed and it is never cast to a
     * layout type.
     */
    private View cd3Layout;

    /**
     * Puts the code in the arguments under "mscode", so it survives the fragment being recreated
     * and can be read back in initView.
     */
    public static MedicalServiceFragment newInstance(int mscode) {
        Bundle bundle = new Bundle();
        bundle.putInt("mscode", mscode);
        MedicalServiceFragment medicalServiceFragment = new MedicalServiceFragment();
        medicalServiceFragment.setArguments(bundle);
        return medicalServiceFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_premedical_service;
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter is created; the click and network logic runs directly in this fragment.
        return null;
    }


    @Override
    protected void initView() {
        getArguments().getInt("mscode");

        // All five lookups must finish before the listener calls below, because onClick tells the
        // tiles apart only by view id.
        onlineDoctorLayout = (RelativeLayout) findViewById(R.id.rl_online_doctoing);
        preDoctorLayout = (RelativeLayout) findViewById(R.id.rl_predoctoing);
        reservationLayout = (RelativeLayout) findViewById(R.id.rl_reservation);
        healthAssessmentLayout = (RelativeLayout) findViewById(R.id.rl_health_assessment);
        cd3Layout = findViewById(R.id.ll_cd3);

        onlineDoctorLayout.setOnClickListener(this);
        preDoctorLayout.setOnClickListener(this);
        reservationLayout.setOnClickListener(this);
        healthAssessmentLayout.setOnClickListener(this);
        cd3Layout.setOnClickListener(this);
    }


    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {


        // Defaults to "1" when nothing is stored, which never matches the logged-in value, so a
        // user with no saved status is treated as logged out.
        String loginFlag = (String) SpUtils.get("user_status", "1");
        if (loginFlag.equals("USER_STATUS_LOGIN")) {
            // Built before the switch but only the appointment tile uses it; the other tiles build
            // their own intents.
            Intent it = new Intent(_mActivity, GdoctorWebActivity.class);

            String weburl;

            // Every case first calls the ID card check and returns without navigating when it
            // gives false, so a tile opens nothing until that check passes.
            switch (v.getId()) {
                case R.id.rl_online_doctoing:

                    if (!IdCardUtils.showIdCardDailog()) {
                        return;
                    }
                    // The camera web view gets the full page address in the "weburl" extra, built
                    // from the session token, the user name and the stored phone number.
                    Intent intent1 = new Intent(_mActivity, CameraWebViewActivity.class);
                    String phone2 =(String)SpUtils.get("userPhone","");
                    String wh = "health-app.example";
                     // Example: with ut "abc", name "Li" and no stored phone, this yields
                     // ".../posturePhoto?ut=abc&name=Li&userKey=". The name and phone are
                     // percent-encoded before they are joined in.
                     weburl = "https://"+wh+"/html/dhealth-appx-front/posturePhoto" + "?ut=" + UserManager.getUserInfo().getUt()
                            +"&name="+ Uri.encode(UserManager.getUserInfo().getName())
                            +"&userKey="+Uri.encode(phone2);
                    intent1.putExtra("weburl", weburl);
                    startActivity(intent1);

                break;

                case R.id.rl_predoctoing:

                    if (!IdCardUtils.showIdCardDailog()) {
                        return;
                    }
                    MobclickAgent.onEvent(_mActivity, "app_JKFX_XT_guahao");
                    // An external appointment page is opened in the in-app browser activity, with
                    // a blue toolbar and a fixed title passed as extras.
                    String url1 = "https://m.haodf.com/menzhen/";
                    it.putExtra(GdoctorWebActivity.GCDOCTOR, url1);
                    it.putExtra("toolbarcolor", "#0164C8");
                    it.putExtra("title", "预约挂号");
                    startActivity(it);
                    break;
                case R.id.rl_reservation:
                    if (!IdCardUtils.showIdCardDailog()) {
                        return;
                    }
                    // Logs an analytics event before opening the shop list page, whose address
                    // carries only the session token, for example shopList?ut=abc for token "abc".
                    MobclickAgent.onEvent(_mActivity, "app_FW_tijianyuyue");
                    Intent intent = new Intent(_mActivity, CommonWebViewActivity.class);
                    intent.putExtra("commonwebview_title", "");
                    String wh2 = "health-app.example";
                    String url = "https://"+wh2+"/html/dhealth-appx-front/shopList?ut=" + UserManager.getUserInfo().getUt();
                    intent.putExtra("commonwebview_url", url);
                    startActivity(intent);
                    break;
                case R.id.rl_health_assessment:
                    if (!IdCardUtils.showIdCardDailog()) {
                        return;
                    }
                    // Starts the no-title web view with no extras, so that activity must choose
                    // its own page.
                    startActivity(new Intent(_mActivity, CommonNoTitleWebViewActivity.class));
                    break;

                case R.id.ll_cd3:
                    if (!IdCardUtils.showIdCardDailog()) {
                        return;
                    }
                    // Navigation for this tile waits for the server response, so nothing opens if
                    // the request fails.
                    getUserHighPressureRecordNew();
                    break;
                default:
                    break;
            }


        } else {

            // Any tile tapped while logged out leads here, whatever its id.
            startActivity(new Intent(_mActivity, LoginActivity.class));


        }

    }


    Intent targetIntent;
    /**
     * 0 means no open record, 1 a record not yet filed, 2 regular management and 3 the research
     * period; the chosen value is sent as the "type" extra.
     */
    int recordType = 0;

    /*判断是否是新版本数据*/
    void getUserHighPressureRecordNew() {

        // Bound to the fragment lifecycle so that a response arriving after the fragment is gone
        // does not start an activity.
        HealthDataManager.getInstance().getUserOrder().compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(new DefaultObserver<BasicResponse<UserHighPressureRecordBean>>() {
                    @Override
                    public void onSuccess(BasicResponse<UserHighPressureRecordBean> userHighPressureRecordResponseBasicResponse) {

                        // Example: no data, or isFinish "1", opens the hypertension home screen
                        // with type 0; any other value, such as isFinish "0", goes on to the
                        // filing check below.
                        if (userHighPressureRecordResponseBasicResponse.getData() == null || userHighPressureRecordResponseBasicResponse.getData().isFinish().equals("1")) {

                            targetIntent = new Intent(_mActivity, HighPressureHomeActivity.class);
                            recordType = 0;
                            targetIntent.putExtra("type", recordType);
                            startActivity(targetIntent);

                        } else {
                            recordType = 1;
                            UserHighPressureRecordBean bean = userHighPressureRecordResponseBasicResponse.getData();
                            String diseaseType=bean.getType();
                            //匹配过 获取新版（是否建档）
                            if (userHighPressureRecordResponseBasicResponse.getData().isInputMsg() != null
                                    && userHighPressureRecordResponseBasicResponse.getData().isInputMsg().equals("1")) {
                                //已经建档:判断是否在研期间
                                recordType = getManageMode();
                                // With a filed record and the research flag set, the user goes to
                                // the blood pressure screen, or to the function screen when the
                                // disease type is "1".
                                if (recordType == 3) {
                                    //研究期间
                                    targetIntent = new Intent(_mActivity, Activity_HighBloodPressure.class);
                                    //血糖管理
                                    if(diseaseType.equals("1")){
                                        targetIntent = new Intent(_mActivity, HighPressureFuncActivity.class);
                                    }
                                    targetIntent.putExtra("type_hp", 0);
                                    targetIntent.putExtra("manageId", bean.getManageId());
                                } else if (recordType == 2) {
                                    //非研究期间--常规
                                    targetIntent = new Intent(_mActivity, HighPressureHomeActivity.class);
                                    // Only this branch passes manageId through Integer.valueOf, so
                                    // the regular home screen gets it as an Integer.
                                    targetIntent.putExtra("manageId", Integer.valueOf(bean.getManageId()));
                                    targetIntent.putExtra("type_hp", 0);
                                } else {
                                    // Reached only if getManageMode returns something other than 2
                                    // or 3; it builds the same target as the research-period
                                    // branch.
                                    targetIntent = new Intent(_mActivity, Activity_HighBloodPressure.class);
                                    //血糖管理
                                    if(diseaseType.equals("1")){
                                        targetIntent = new Intent(_mActivity, HighPressureFuncActivity.class);
                                    }
                                    targetIntent.putExtra("type_hp", 0);
                                    targetIntent.putExtra("manageId", bean.getManageId());
                                }


                            } else {
                                //未建档/继续建档
                                targetIntent = new Intent(_mActivity, HighPressureHomeActivity.class);
                                // With this value fixed at 1, the check that follows is false, so
                                // an unfiled record always opens the hypertension home screen with
                                // type 1.
                                recordType = 1;
                                if (recordType == 3) {
                                    targetIntent.putExtra("type_hp", 0);

                                    targetIntent = new Intent(_mActivity, Activity_HighBloodPressure.class);
                                    if(diseaseType.equals("1")){
                                        targetIntent = new Intent(_mActivity, HighPressureFuncActivity.class);
                                    }
                                }


                            }
                            // Added to whichever target was chosen above, so every screen reached
                            // through this path gets the record type and the disease type.
                            targetIntent.putExtra("type", recordType);
                            targetIntent.putExtra("DiseaseType",diseaseType);
                            startActivity(targetIntent);
                        }
                    }
                });
    }

    private int getManageMode() {

        String complete2 = CacheUtils.get(BaseApplication.getContext()).getAsString(Constants.IS_COMPLETE);
        // Only the exact string "true" selects the research period; a missing entry or any other
        // text, such as "false", falls through to regular management.
        if (!(complete2==null) && "true".equals(complete2)) {
            return 3;  //研究期间
        }

        return 2;
    }
}
