/*
 * Hosts the shared Unity player view and covers it with a loading overlay that has a scanning
 * animation and a health tip rotating every 8 seconds, until Unity reports completion. Event-bus
 * actions drive everything else: progress updates fill the bar, "unity_complete" hides the overlay
 * and stops the tips, and other actions forward the user token, family code and relation, or a
 * system code to Unity through UnitySendMessage, or open detail dialogs. lazyLoad attaches the
 * player view after detaching it from any former parent. homeUnityActive records that Unity
 * switched to a sub-view, so a back event first asks Unity to go back instead of finishing the
 * activity.
 */
package com.galmelix.dhealth.v3.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellanor.common.utils.RxLifecycleUtils;
import com.vellanor.common.utils.SpUtils;
import com.vellanor.common.utils.UserManager;

import com.galmelix.dhealth.AppApplication;
import com.galmelix.dhealth.R;
import com.vellanor.common.base.BaseFragment2;
import com.galmelix.dhealth.data.bean.EncylopeDataBean;
import com.galmelix.dhealth.data.bean.UnityProgressBean;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.utils.AppUtils;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.bean.Event;
import com.vellanor.common.bean.User;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.net.interceptor.HttpHeaderInterceptor;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeUnityFragment extends BaseFragment2 {

    private TextView descText;
    private FrameLayout unityContainer;
    private RelativeLayout progressLayout;
    private ImageView scanImage;
    private ProgressBar progressBar;
    private TextView progressText;
    private TextView titleText;
    private TextView unityDescText;
    private UnityPlayer unityPlayer;
    private User user;
    /**
     * Set by "event_changehomeunity" and cleared by the back event in dispatchLazyLoad.
     */
    private boolean homeUnityActive = false;
    /**
     * Position in descriptions for the next tip; reset to 0 once it passes 9.
     */
    private int descIndex = 0;
    /**
     * The tip Runnable is posted to and removed from this one handler, which is created with the
     * fragment.
     */
    Handler handler = new Handler();

    public static HomeUnityFragment newInstance() {
        HomeUnityFragment healthyDataFragment = new HomeUnityFragment();
        return healthyDataFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_unity;
    }

    @Override
    protected void initView() {
        // These views are looked up in the activity, not the fragment root, so their ids must be
        // in the activity's current hierarchy; only titleText comes from the fragment.
        unityContainer = (FrameLayout) _mActivity.findViewById(R.id.fragmen_unity);
        progressLayout = (RelativeLayout) _mActivity.findViewById(R.id.rl_progress);
        progressBar = (ProgressBar) _mActivity.findViewById(R.id.progress);
        progressText = (TextView) _mActivity.findViewById(R.id.tv_progress);
        scanImage = (ImageView) _mActivity.findViewById(R.id.iv_scan);
        unityDescText = (TextView) _mActivity.findViewById(R.id.tv_unity_desc);
        descText = (TextView) _mActivity.findViewById(R.id.tv_desc);
        titleText = (TextView) findViewById(R.id.tv_title);
        // Must follow the lookups, since the animation targets scanImage and the first tip writes
        // to descText.
        initAnimation();
    }

    @Override
    protected void initData(Bundle bundle) {
    }

    @Override
    protected boolean regEvent() {
        return true;
    }

    @Override
    protected void lazyLoad() {
        unityPlayer = AppApplication.initPlaceholder().initConfig();
        UnityPlayer.UnitySendMessage("Global", "ChangeScene", "individual");
        View view = unityPlayer.getView();
        // A View can have only one parent and addView throws if it already has one. The old parent
        // is cleared entirely, which removes its other children too.
        ViewGroup vp = (ViewGroup) view.getParent();
        if (vp != null) {
            vp.removeAllViews();
        }
        unityContainer.addView(view);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginOut(Event event) {
        switch (event.getAction()) {
            case "unity_progress":
                UnityProgressBean unityProgressBean = (UnityProgressBean) event.getData();
                int progress = unityProgressBean.getProgress();
                progressBar.setProgress(progress);
                // Progress 40 shows "加载中40%".
                progressText.setText("加载中" + progress + "%");
                unityDescText.setText(unityProgressBean.getDesc());
                break;
            case "unity_complete":
                progressLayout.setVisibility(View.GONE);
                // Stops the tip rotation once loading is done, alongside the removal in
                // onDestroyView.
                handler.removeCallbacks(descRotator);
                break;
            case "event_unity_ut_usertagent":
                getUtAgent();
                break;
            case "event_homepageexit":
                dispatchLazyLoad();
                break;

            // These three actions all resend the stored family code and relation.
            case "event_familychanged":
                sendCodeAndRelation();
                break;
            case "event_refresh_datamanage_weight":
                sendCodeAndRelation();
                break;

            case "refreshHeadImage":
                sendCodeAndRelation();
                break;

            case "event_tosys":
                String syscode = (String) event.getData();
                UnityPlayer.UnitySendMessage("MainRoot", "FocusSystem", syscode);
                break;

            case "event_changehomeunity":

                homeUnityActive = true;
                titleText.setText((String) event.getData());

                break;

            // Data must be "icdCode:type" with at least one colon, or arr[1] throws. "X:0" fetches
            // the atlas list for X and shows it in a list dialog; any other type shows the summary
            // dialog, which requires the parent fragment to be a BaseMvpFragment.
            case "event_details":

                String str = (String) event.getData();
                String[] arr = str.split(":");
                String icdCode = arr[0];
                String type = arr[1];
                if ("0".equals(type)) {
                    HealthDataManager
                            .getService()
                            .listAtlasByIcdCode(icdCode, "406", "android")
                            .compose(RxLifecycleUtils.applySchedulers())
                            .subscribe(new DefaultObserver<BasicResponse<List<EncylopeDataBean>>>() {
                                @Override
                                public void onSuccess(BasicResponse<List<EncylopeDataBean>> basicResponse) {
                                    List<EncylopeDataBean> encylopeDataBeans = basicResponse.getData();
                                    AppUtils.showAbnormalIndicatorListDialog(_mActivity,
                                            icdCode, encylopeDataBeans);
                                }

                            });
                } else {
                    AppUtils.showDiseaseSummaryDialog(_mActivity, icdCode, (BaseMvpFragment) getParentFragment());
                }
                break;

            default:
                break;
        }
    }

    /**
     * Does nothing when no user is stored. Otherwise it sends "ut:agent:406", then the family
     * info, then stores false under "isbaikecilck". An exception from any step is printed and the
     * later steps are skipped.
     */
    public void getUtAgent() {
        user = UserManager.getUser();
        if (user != null) {
            String ut = user.getUt();
            String userAgegent = HttpHeaderInterceptor.getUserAgent();

            try {

                UnityPlayer.UnitySendMessage("Global", "GetUTAndAgent", ut + ":" + userAgegent + ":406");

                sendCodeAndRelation();

                SpUtils.put("isbaikecilck", false);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Missing preferences default to "", so with nothing stored Unity receives ":".
     */
    public void sendCodeAndRelation() {
        String code = (String) SpUtils.get("family_code", "");
        String relation = (String) SpUtils.get("family_relation", "");
        Log.e("TagRoles", code + ":" + relation);
        UnityPlayer.UnitySendMessage("Global", "UpdateUnityInfo", code + ":" + relation);


    }

    /**
     * Moves the scan image from 450 to -450 on the Y translation over 2500 ms, repeating
     * indefinitely; the set's duration is applied to the child animator. The first tip appears
     * after 8000 ms.
     */
    private void initAnimation() {

        ObjectAnimator scan = ObjectAnimator.ofFloat(scanImage, "translationY", 450, -450);


        AnimatorSet set = new AnimatorSet();

        scan.setRepeatCount(ObjectAnimator.INFINITE);
        set.play(scan);
        set.setDuration(2500).start();



        handler.postDelayed(descRotator, 8000);

    }

    /**
     * A back event while Unity shows a sub-view sends "3" to OnCommonBackBtnClicked and clears the
     * flag; otherwise the hosting activity is finished.
     */
    private void dispatchLazyLoad() {
        if (homeUnityActive) {
            homeUnityActive = false;
            UnityPlayer.UnitySendMessage("Global", "OnCommonBackBtnClicked", "3");
        }else {
            _mActivity.finish();
        }
    }

    /**
     * Drops any pending tip so the Runnable cannot write to descText after the view is gone.
     */
    @Override
    public void onDestroyView() {
        handler.removeCallbacks(descRotator);
        super.onDestroyView();
    }

    // Shows the next health tip every 8 seconds, wrapping around after the last one.
    Runnable descRotator = new Runnable() {
        @Override
        public void run() {
            // The index is checked before use, so the ten tips cycle through indices 0 to 9.
            if (descIndex > 9)
                descIndex = 0;
            descText.setText(descriptions[descIndex]);
            // Re-posting comes before the increment, so the chain continues until removeCallbacks
            // cancels it.
            handler.postDelayed(this, 8000);
            descIndex++;

        }
    };

    /**
     * Holds ten entries, matching the reset bound in descRotator; changing the count needs that
     * bound changed too.
     */
    private String[] descriptions = {
            "中国成人糖尿病患者数量居世界第一，达1.14亿",
            "高血压患者发生冠心病的风险是血压正常人的 2.6 倍",
            "BMI每增加5，会增加56%的胆道肿瘤风险",
            "据预测2025年前，全球将有15.6亿高血压患者",
            "我国高血压患病率32.5%，总体控制率不足5%",
            "全国65岁以上慢性病患病率已达51.8%",
            "因慢性病导致的死亡人数占总死亡人数的85%",
            "在健康管理上花1元钱，可节省8.59元药费、100元的抢救费",
            "每10个中国成年人，就有1个糖尿病人",
            "癌症的发生风险，会随肥胖程度增加而增加"};
}
