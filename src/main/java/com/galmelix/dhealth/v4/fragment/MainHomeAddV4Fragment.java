/*
 * Hosts four tab pages in a pager that cannot be swiped, driven by a bottom navigation bar, plus
 * an embedded Unity player view that is shown only for page index 2. Taps on the bar and on the
 * add button go through showCurrentPage, which shows or hides the Unity container, restarts the
 * loading-sentence rotation until Unity reports completion, and switches the pager. The mall item
 * queries a server switch config, and mHandler then opens either a native mall activity or a web
 * page. Main-thread EventBus events push the user token, the family code and relation, and scene
 * changes into Unity, and they also update the loading overlay and open dialogs. State shared
 * across these paths is the code/relation fields, the isAready flag and the "isInchangeSence"
 * preference, which is set true when a scene change is requested and false on "unity_complete".
 */
package com.galmelix.dhealth.v4.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.vellanor.common.utils.LogUtils;
import com.vellanor.common.utils.RxLifecycleUtils;
import com.vellanor.common.utils.SpUtils;
import com.vellanor.common.utils.UserManager;

import com.galmelix.dhealth.AppApplication;
import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.EncylopeDataBean;
import com.galmelix.dhealth.data.bean.SwitchConfigEntity;
import com.galmelix.dhealth.data.bean.SwitchConfigEntityItem;
import com.galmelix.dhealth.data.bean.UnityProgressBean;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.mvp.view.activity.webview.CommonWebViewActivity;
import com.galmelix.dhealth.mvp.view.adapter.FragmentPagerListAdapter;
import com.galmelix.dhealth.utils.AppUtils;
import com.galmelix.dhealth.utils.BottomNavUtils;
import com.galmelix.dhealth.utils.TextUtil;
import com.galmelix.dhealth.utils.log.LogUtil;
import com.galmelix.dhealth.utils.view.NoScrollViewPager;
import com.galmelix.dhealth.v4.activity.YouzanMallActivity;
import com.galmelix.dhealth.v4.fragm.MainHomeV4Fragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.Event;
import com.vellanor.common.bean.User;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.net.interceptor.HttpHeaderInterceptor;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainHomeAddV4Fragment extends BaseMvpFragment implements View.OnClickListener {
    private BottomNavigationView bottomNavigationView;
    private FrameLayout fragmen_unity;
    private RelativeLayout rl_unitybody;
    private NoScrollViewPager viewPager;
    private UnityPlayer unityPlayer;
    /**
     * Family code and relation as last read from preferences; getUtAgent sends these without
     * refreshing them, so they change only in initView and sendCodeAndRelation.
     */
    private String code;
    private String relation;
    private FragmentPagerListAdapter viewPagerAdapter;
    /**
     * The bottom-bar item currently checked; it is set both on a tap and on a pager page change,
     * so onPageSelected can uncheck it before checking the new one.
     */
    private MenuItem menuItem;
    private User user;
    private boolean isOtherBack = false;
    private ImageView iv_scan;
    private RelativeLayout rl_progress;
    private ProgressBar progressBar;
    private TextView tv_progress;
    private TextView tv_unity_desc;
    private TextView tv_desc;
    /**
     * Index into descs of the next sentence to show; it wraps back to 0 so it stays inside the ten
     * entries.
     */
    private int count = 0;
    /**
     * Created with the looper of the thread that builds the fragment; it carries only the
     * sentence-rotation runnable.
     */
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Example: after the tenth tick count is 10, so this tick resets it to 0 and shows
            // descs[0] again.
            if (count > 9) {
                count = 0;
            }
            // The next tick is queued before the text is set, so the rotation keeps going every 8
            // seconds until removeCallbacks(runnable) runs on "unity_complete" or in onDestroy.
            handler.postDelayed(this, 1000 * 8);
            tv_desc.setText("“" + descs[count] + "”");
            count++;
        }
    };
    private String[] descs = {"中国成人糖尿病患者数量居世界第一，达1.14亿", "高血压患者发生冠心病的风险是血压正常人的 2.6 倍", "BMI每增加5，会增加56%的胆道肿瘤风险", "据预测2025年前，全球将有15.6亿高血压患者", "我国高血压患病率32.5%，总体控制率不足5%", "全国65岁以上慢性病患病率已达51.8%", "因慢性病导致的死亡人数占总死亡人数的85%", "在健康管理上花1元钱，可节省8.59元药费、100元的抢救费", "每10个中国成年人，就有1个糖尿病人", "癌症的发生风险，会随肥胖程度增加而增加",};

    private boolean isSencondPage = false;
    /**
     * Set on "unity_complete" and never cleared in this class; once true, showCurrentPage no
     * longer restarts the rotation.
     */
    private boolean isAready = false;

    public static MainHomeAddV4Fragment newInstance() {
        MainHomeAddV4Fragment fragment = new MainHomeAddV4Fragment();
        return fragment;
    }

    /**
     * Posts a one-key JSON body to the switch-config service, with the subscription bound to the
     * fragment lifecycle; outcomes are not acted on here but are sent as messages to mHandler.
     */
    private void getConfig() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("userMessage", "youzan");
        Gson gson = new Gson();
        String result = gson.toJson(map);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), result);
        HealthDataManager.getService().querySwitchConfig(requestBody)
                .compose(RxLifecycleUtils.bindFragment(this))
                .subscribe(new DefaultObserver<BasicResponse<SwitchConfigEntity>>() {
                    @Override
                    public void onSuccess(BasicResponse<SwitchConfigEntity> switchConfigEntityBasicResponse) {
                        if (switchConfigEntityBasicResponse != null) {
                            SwitchConfigEntity dataList = switchConfigEntityBasicResponse.getData();
                            if (dataList != null) {
                                // An empty list sends no message, so nothing opens. Each item with
                                // a matching code sends its own message: status "1" gives what=1
                                // and any other non-empty status gives what=0.
                                if (!dataList.isEmpty() && dataList.size() > 0) {
                                    for (int i = 0; i < dataList.size(); i++) {
                                        SwitchConfigEntityItem switchItemconfig = dataList.get(i);
                                        if (switchItemconfig != null) {
                                            if (!TextUtil.isNullOrEmpty(switchItemconfig.getCode()) && !TextUtil.isNullOrEmpty(switchItemconfig.getStatus())) {
                                                String code = switchItemconfig.getCode();
                                                String status = switchItemconfig.getStatus();
                                                if ("youzan".equals(code)) {
                                                    if ("1".equals(status)) {
                                                        Message message = new Message();
                                                        message.what = 1;
                                                        mHandler.sendMessage(message);
                                                    } else {
                                                        Message message = new Message();
                                                        message.what = 0;
                                                        mHandler.sendMessage(message);
                                                    }

                                                }
                                            }
                                        }

                                    }
                                }
                            } else {
                                // A null data payload, like a null response below, falls back to
                                // what=1, the native mall activity.
                                Message message = new Message();
                                message.what = 1;
                                mHandler.sendMessage(message);
                            }
                        } else {
                            Message message = new Message();
                            message.what = 1;
                            mHandler.sendMessage(message);
                        }

                    }
                });

    }

    /**
     * what=0 opens the web shop page and what=1 the native mall activity; any other value is
     * ignored.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    pageInWeb();
                    break;
                case 1:
                    startActivity(new Intent(getActivity(), YouzanMallActivity.class));
                    break;

            }
        }
    };

    /**
     * Appends the current user's ut to a fixed page address as the ut query value and passes an
     * empty title; UserManager.getUser() must return a user here.
     */
    private void pageInWeb() {
        Intent intent = new Intent(getActivity(), CommonWebViewActivity.class);
        intent.putExtra("commonwebview_title", "");
        intent.putExtra("commonwebview_url", "https://app.example/html/dhealth-appx-front/shopList?ut=" + UserManager.getUser().getUt());
        startActivity(intent);
    }

    /**
     * Returning true checks the tapped item. The mall case breaks to return false, so the bar
     * keeps its previous selection while the mall opens in another screen.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            menuItem = item;
            switch (item.getItemId()) {
                // Pages 0 to 3 below follow the order of the fragments list built in initView.
                case R.id.navigation_mall:
                    getConfig();
                    break;
                case R.id.navigation_home:
                    showCurrentPage(0);
                    return true;
                case R.id.navigation_find:
                    showCurrentPage(1);
                    return true;
                case R.id.navigation_ss:
                    showCurrentPage(2);
                    return true;
                case R.id.navigationm_personal:
                    showCurrentPage(3);
                    return true;
            }
            return false;
        }
    };

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mainhome_add;
    }

    @Override
    protected boolean regEvent() {
        return true;
    }

    @Override
    protected void initView() {
        // These overlay views are looked up on the host activity, not on this fragment's view, so
        // they must exist in the activity layout.
        rl_progress = _mActivity.findViewById(R.id.rl_progress);
        progressBar = _mActivity.findViewById(R.id.progress);
        tv_progress = _mActivity.findViewById(R.id.tv_progress);
        iv_scan = _mActivity.findViewById(R.id.iv_scan);
        tv_unity_desc = _mActivity.findViewById(R.id.tv_unity_desc);
        tv_desc = _mActivity.findViewById(R.id.tv_desc);
        // Must run after iv_scan is found, because the animator targets that view.
        initAnimation();
        bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottomNavigationView);
        fragmen_unity = (FrameLayout) findViewById(R.id.fragmen_unity);
        rl_unitybody = (RelativeLayout) findViewById(R.id.rl_unitybody);
        viewPager = (NoScrollViewPager) findViewById(R.id.vp);
        ImageView iv_tabadd = (ImageView) findViewById(R.id.iv_tabadd);
        iv_tabadd.setOnClickListener(this);

        // With four pages, a limit of 4 keeps every page alive when the selected tab changes.
        viewPager.setOffscreenPageLimit(4);
        bottomNavigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        BottomNavUtils.disableShiftMode(bottomNavigationView);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int x) {
                // On the first page change no item has been stored yet, so item 0 is unchecked
                // instead.
                if (menuItem != null) {
                    menuItem.setChecked(false);
                } else {
                    bottomNavigationView.getMenu().getItem(0).setChecked(false);
                }
                // Keeps the bar in step with pager changes that do not come from a tap, such as
                // setCurrentItem(0) on "login_to_main".
                menuItem = bottomNavigationView.getMenu().getItem(x);
                menuItem.setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        List<Fragment> fragments = new ArrayList<>();
        MainHomeV4Fragment tab1 = new MainHomeV4Fragment();
        DataJavaFragment tab2 = new DataJavaFragment();
        HomeUnityV4Fragment tab3 = HomeUnityV4Fragment.newInstance();
        MyV4Fragment tab4 = new MyV4Fragment();
        fragments.add(tab1);
        fragments.add(tab2);
        fragments.add(tab3);
        fragments.add(tab4);
        // The child fragment manager makes the four pages belong to this fragment.
        viewPagerAdapter = new FragmentPagerListAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(viewPagerAdapter);
        // Both fall back to "" when nothing is stored. They are read here, when the view is
        // created, and again in sendCodeAndRelation.
        code = (String) SpUtils.get("family_code", "");
        relation = (String) SpUtils.get("family_relation", "");
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_tabadd:
                showCurrentPage(2);
                break;
        }
    }

    private void initAnimation() {
        // Moves iv_scan's vertical translation from 150 to -250 pixels over each 2.5 second cycle
        // and repeats with no end.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(iv_scan, "translationY", 150, -250);
        AnimatorSet animatorSet = new AnimatorSet();
        objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        animatorSet.setDuration(2500);
        animatorSet.play(objectAnimator);
        animatorSet.start();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            LogUtil.debug("tigers", "hidden_true");
        } else {
            LogUtil.debug("tigers", "hidden_false");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            LogUtil.debug("tigers", "isVisibleToUser_true");
        } else {
            LogUtil.debug("tigers", "isVisibleToUser_false");

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.debug("tigers", "onPause");
    }

    @Override
    public void onDestroy() {
        // Removes any queued rotation tick so it stops posting text into this fragment's views
        // after destruction.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginOut(Event event) {
        switch (event.getAction()) {
            case "tohome_baike_refresh":
                setUnityPlayer();
                break;
            case "refreshName":
                sendCodeAndRelation();
                break;
            case "login_to_main":
                // Returns to page 0 and then pushes the new login's ut and user agent to Unity.
                viewPager.setCurrentItem(0);
                getUtAgent();
                break;
            //刷新积分数据
            case "tohome_refresh_score":
                UnityPlayer.UnitySendMessage("Global", "UpdateSurveyUI", "");
                break;
            //刷新usertagent
            case "event_unity_ut_usertagent":
                getUtAgent();
                break;
            case "unity_complete":
                // Clears the flag that sendCodeAndRelation and setUnityPlayer set, hides the
                // overlay, and marks Unity ready so later page switches skip the rotation.
                SpUtils.put("isInchangeSence", false);
                rl_progress.setVisibility(View.GONE);
                isAready = true;
                handler.removeCallbacks(runnable);
                break;
            case "unity_progress":
                // The data must be a UnityProgressBean; one value feeds both the bar and the
                // label, so progress 42 sets the bar to 42 and the label to the loading text
                // followed by 42%.
                UnityProgressBean unityProgressBean = (UnityProgressBean) event.getData();
                int progress = unityProgressBean.getProgress();
                progressBar.setProgress(progress);
                tv_progress.setText("加载中" + progress + "%");
                tv_unity_desc.setText(unityProgressBean.getDesc());
                break;
            case "event_familychanged":
                sendCodeAndRelation();
                break;
            case "event_refresh_datamanage_weight":
                sendCodeAndRelation();
                break;
            case "refreshHeadImage":
                sendCodeAndRelation();
                break;
            //跳转到对应系统
            case "event_tosys":
                String syscode = (String) event.getData();
                UnityPlayer.UnitySendMessage("MainRoot", "FocusSystem", syscode);
                break;
            case "event_details":
                // The data must be a string of the form "icdCode:type". For example, "E11:0" takes
                // the atlas branch with icdCode E11 and shows the fetched list in a dialog; any
                // type other than "0" shows the summary dialog instead.
                String[] arr = ((String) event.getData()).split(":");
                String icdCode = arr[0];
                String type = arr[1];
                if ("0".equals(type)) {
                    // Unlike getConfig, this request applies schedulers but is not bound to the
                    // fragment lifecycle.
                    HealthDataManager.getService().listAtlasByIcdCode(icdCode, "406", "android")
                            .compose(RxLifecycleUtils.applySchedulers())
                            .subscribe(new DefaultObserver<BasicResponse<List<EncylopeDataBean>>>() {
                                @Override
                                public void onSuccess(BasicResponse<List<EncylopeDataBean>> response) {
                                    List<EncylopeDataBean> encylopeDataBeans = response.getData();
                                    AppUtils.showAbnormalIndicatorListDialog(_mActivity, icdCode, encylopeDataBeans);

                                }
                            });
                } else {
                    // Here this refers to the anonymous-free handler method's fragment, which is
                    // passed to the summary dialog.
                    AppUtils.showDiseaseSummaryDialog(_mActivity, icdCode, this);
                }
                break;
            case "refreshQuez":
                showCurrentPage(2);
                break;
            default:
                break;
        }
    }

    /**
     * Re-attaches the Unity view and requests the individual scene on every show, not only the
     * first time.
     */
    public void showUnity(boolean b) {
        if (b) {
            setUnityPlayer();//每次显示数字人时
            rl_unitybody.setVisibility(View.VISIBLE);

        } else {
            rl_unitybody.setVisibility(View.GONE);
        }
    }

    private void showCurrentPage(int i) {
        // Each call restarts the single rotation with no delay, until "unity_complete" stops it.
        handler.removeCallbacks(runnable);
        if (!isAready) {
            handler.postDelayed(runnable, 0);
        }
        // Page 2 is the only page that shows the Unity container; every other index hides it.
        if (2 == i) {
            showUnity(true);
        } else {
            showUnity(false);
        }
        viewPager.setCurrentItem(i);

    }

    //getut 拼接
    public void getUtAgent() {
        // Nothing is sent when no user is stored. Exceptions from the Unity calls are caught and
        // printed, so they do not escape into the event handler.
        this.user = UserManager.getUser();
        if (user != null) {
            String ut = user.getUt();
            String userAgegent = HttpHeaderInterceptor.getUserAgent();
            try {
                // Unity receives a single colon-joined string "ut:userAgent:406". The code and
                // relation sent next are the values last read; they are not re-read here.
                UnityPlayer.UnitySendMessage("Global", "GetUTAndAgent", ut + ":" + userAgegent + ":406");
                Log.e("TagRoles", code + ":" + relation);
                UnityPlayer.UnitySendMessage("Global", "UpdateUnityInfo", code + ":" + relation);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    //传入code与relation,切换到individual场景
    public void sendCodeAndRelation() {
        // Re-reads both values before sending, so the fields also hold the latest values for later
        // getUtAgent calls. Afterwards isInchangeSence stays true until "unity_complete" clears
        // it.
        code = (String) SpUtils.get("family_code", "");
        relation = (String) SpUtils.get("family_relation", "");
        UnityPlayer.UnitySendMessage("Global", "UpdateUnityInfo", code + ":" + relation);
        UnityPlayer.UnitySendMessage("Global", "ChangeScene", "individual");
        SpUtils.put("isInchangeSence", true);
    }

    public void setUnityPlayer() {
        // Gets the player from the application object and takes its view, which must have at most
        // one parent before it can be added here.
        unityPlayer = AppApplication.initPlaceholder().initConfig();

        View unityView = unityPlayer.getView();
        UnityPlayer.UnitySendMessage("Global", "ChangeScene", "individual");

        SpUtils.put("isInchangeSence", true);
        LogUtils.logTagged("tigers", "individual");

        // removeAllViews clears every child of the old parent, not only the Unity view. If that
        // parent is fragmen_unity itself, the view is simply removed and added back.
        ViewGroup parent = (ViewGroup) unityView.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        fragmen_unity.addView(unityView);
        // Reset to false each time the Unity view is attached.
        SpUtils.put("isothersenceback", false);

    }

}
