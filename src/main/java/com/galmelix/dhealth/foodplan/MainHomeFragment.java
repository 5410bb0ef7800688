/*
 * Hosts the main screen: a pager of four child fragments switched by a bottom navigation bar, a
 * side drawer of account links, and a Unity player view shown only over page 0. A bottom bar
 * selection goes through showCurrentPage, which toggles the Unity container and moves the pager.
 * The pager's page listener then checks the matching menu item, and selectedMenuItem keeps the two
 * in step. With regEvent returning true, onLoginOut receives bus events and reacts in one of
 * several ways: it forwards the family code and relation, a system code or the user token to Unity
 * through UnitySendMessage; it opens a disease dialog; or it refreshes the saved user profile.
 * familyCode and familyRelation are reread from SpUtils on each event and are read by
 * sendCodeAndRelation.
 */
package com.galmelix.dhealth.foodplan;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.EncylopeDataBean;
import com.galmelix.dhealth.data.bean.UserInfoData;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.mvp.view.activity.AddrecordActivity;
import com.galmelix.dhealth.mvp.view.activity.SettingsNewActivity;
import com.galmelix.dhealth.mvp.view.adapter.FragmentPagerListAdapter;
import com.galmelix.dhealth.mvp.view.fragment.home.v2.HealthFoundFragment;
import com.galmelix.dhealth.mvp.view.fragment.home.v2.MedicalServiceFragment2;
import com.galmelix.dhealth.mvp.view.fragment.home.v2.UnityMainFragment;
import com.galmelix.dhealth.mvp.view.fragment.login.LoginActivity;
import com.galmelix.dhealth.mvp.view.fragment.login.api.LoginHelper;
import com.galmelix.dhealth.mvp.view.fragment.my.CompanyIntroActivity;
import com.galmelix.dhealth.mvp.view.fragment.my.ContactUsActivity;
import com.galmelix.dhealth.mvp.view.fragment.my.FeedbackFragment;
import com.galmelix.dhealth.mvp.view.fragment.my.MyFragment;
import com.galmelix.dhealth.utils.AppUtils;
import com.galmelix.dhealth.utils.BottomNavUtils;
import com.galmelix.dhealth.utils.view.NoScrollViewPager;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.Event;
import com.vellanor.common.bean.User;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.net.interceptor.HttpHeaderInterceptor;
import com.vellanor.common.widget.BottomNavigationViewEx;
import com.umeng.analytics.MobclickAgent;
import com.galmelix.dhealth.AppApplication;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.vellanor.common.utils.EventBusUtils;
import com.vellanor.common.utils.SpUtils;
import com.vellanor.common.utils.RxLifecycleUtils;
import com.vellanor.common.utils.UserManager;

/**
 * 主页
 */
public class MainHomeFragment extends BaseMvpFragment implements View.OnClickListener {

    /**
     * The page index equals the bottom menu item index, and the page listener and showCurrentPage
     * both rely on that.
     */
    private NoScrollViewPager contentPager;
    private FragmentPagerListAdapter pagerAdapter;
    private DrawerLayout drawerLayout;
    private BottomNavigationViewEx bottomNav;
    /**
     * The last checked bottom item. While it is null, onPageSelected unchecks item 0 instead.
     */
    private MenuItem selectedMenuItem;
    private User currentUser;
    private FrameLayout unityContainer;
    private UnityPlayer unityPlayer;
    /**
     * Reloaded from SpUtils at the start of each onLoginOut call. sendCodeAndRelation sends it
     * joined with familyRelation as "code:relation".
     */
    private String familyCode;
    private String familyRelation = "";

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    public static MainHomeFragment newInstance() {

        MainHomeFragment fragment = new MainHomeFragment();

        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mainhome;
    }

    @Override
    protected boolean regEvent() {
        // Returning true opts this fragment into event delivery for its @Subscribe method
        // onLoginOut.
        return true;
    }


    @Override
    protected void initView() {
        drawerLayout = findViewById(R.id.drawer_sliding);
        bottomNav = findViewById(R.id.bottomNavigationView);


        RelativeLayout rl_connact_us = findViewById(R.id.rl_connact_us);
        RelativeLayout rl_company_intru = findViewById(R.id.rl_company_intru);
        RelativeLayout rl_feedback = findViewById(R.id.rl_feedback);
        RelativeLayout rl_sys_settings = findViewById(R.id.rl_sys_settings);

        rl_connact_us.setOnClickListener(this);
        rl_company_intru.setOnClickListener(this);
        rl_feedback.setOnClickListener(this);
        rl_sys_settings.setOnClickListener(this);
        findViewById(R.id.fab).setOnClickListener(this);


        contentPager = findViewById(R.id.vp);
        unityContainer = findViewById(R.id.fragmen_unity);


        // Page 0 is current at start, so the Unity container starts visible.
        showUnity(true);

        // With four pages, a limit of 4 keeps every child fragment alive when the user moves
        // between tabs.
        contentPager.setOffscreenPageLimit(4);

        bottomNav.setOnNavigationItemSelectedListener(navItemListener);

        BottomNavUtils.configure(bottomNav);

        contentPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

                // Unchecks the previous item, then checks the item at the new page index. Example:
                // setCurrentItem(2) leads to menu item 2 being checked and stored.
                if (selectedMenuItem != null) {
                    selectedMenuItem.setChecked(false);
                } else {
                    bottomNav.getMenu().getItem(0).setChecked(false);
                }

                selectedMenuItem = bottomNav.getMenu().getItem(i);
                selectedMenuItem.setChecked(true);

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Adding order fixes page indices 0 to 3, which showCurrentPage, the nav listener and
        // "event_selected_page" use.
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(new UnityMainFragment());
        fragmentList.add(MedicalServiceFragment2.newInstance());
        fragmentList.add(new HealthFoundFragment());
        fragmentList.add(new MyFragment());

        pagerAdapter = new FragmentPagerListAdapter(getChildFragmentManager(), fragmentList);
        contentPager.setAdapter(pagerAdapter);


        // The Unity player comes from the application object, so its view may still be attached to
        // an earlier container. addView throws if the view already has a parent, so the old parent
        // is emptied first. That call removes every child of that parent, not only the Unity view.
        unityPlayer = AppApplication.getInstance().getUnityPlayer();
        View unityview = unityPlayer.getView();

        // The stored "isbaikecilck" flag is reset to false here and after each info update sent to
        // Unity.
        SpUtils.put("isbaikecilck", false);

        // Sends "ChangeScene" with an empty argument to the Unity object "PediaRoot".
        UnityPlayer.UnitySendMessage("PediaRoot", "ChangeScene", "");

        ViewGroup viewParent = (ViewGroup) unityview.getParent();

        if (viewParent != null) {

            viewParent.removeAllViews();

        }

        unityContainer.addView(unityview);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.fab:

                Intent it = new Intent(_mActivity, AddrecordActivity.class);
                // The intent for AddrecordActivity is passed to LoginHelper.openIfLoggedIn rather
                // than started here.
                LoginHelper.openIfLoggedIn(this, (SupportActivity) _mActivity, it);
                break;

            case R.id.rl_connact_us:

                // Each drawer row logs its analytics event before the login check, so the event
                // counts logged-out taps too. It then opens its target when logged in, or
                // LoginActivity otherwise.
                MobclickAgent.onEvent(_mActivity, "app_WD_lianxiwomen");

                if (UserManager.isLogin()) {
                    startActivity(new Intent(getActivity(), ContactUsActivity.class));
                } else {
                    Intent in = new Intent(getActivity(), LoginActivity.class);
                    startActivity(in);
                }

                break;

            case R.id.rl_company_intru:

                MobclickAgent.onEvent(_mActivity, "app_WD_gongsijieshao");

                if (UserManager.isLogin()) {
                    startActivity(new Intent(getActivity(), CompanyIntroActivity.class));
                } else {
                    Intent in = new Intent(getActivity(), LoginActivity.class);
                    startActivity(in);
                }
                break;
            case R.id.rl_feedback:

                MobclickAgent.onEvent(_mActivity, "app_WD_shiyongfankui");

                if (UserManager.isLogin()) {
                    // Feedback opens as a fragment on this navigation stack, while the other rows
                    // start activities.
                    start(FeedbackFragment.newInstance());
                } else {
                    Intent in = new Intent(getActivity(), LoginActivity.class);
                    startActivity(in);
                }

                break;
            case R.id.rl_sys_settings:

                MobclickAgent.onEvent(_mActivity, "app_WD_shezhi");

                if (UserManager.isLogin()) {
                    Intent in = new Intent(getActivity(), SettingsNewActivity.class);
                    startActivity(in);
                } else {
                    Intent in = new Intent(getActivity(), LoginActivity.class);
                    startActivity(in);
                }
                break;

            default:
                break;
        }

    }

    /**
     * 发送UTAgent信息到Unity
     */
    public void getUtAgent() {

        // With no stored user, nothing is sent. Otherwise Unity's "Global" object gets
        // "GetUTAndAgent" with "token:userAgent:406", followed by the family code and relation. An
        // exception is printed and skips the flag reset.
        currentUser = UserManager.getUser();

        if (currentUser != null) {

            String token = currentUser.getUt();
            String userAgegent = HttpHeaderInterceptor.getUserAgent();
            try {
                UnityPlayer.UnitySendMessage("Global", "GetUTAndAgent", token + ":" + userAgegent + ":406");


                sendCodeAndRelation();

                SpUtils.put("isbaikecilck", false);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * 显示或隐藏Unity容器
     *
     * @param visible 是否显示
     */
    public void showUnity(boolean visible) {
        // GONE, rather than INVISIBLE, so the container takes no layout space on pages 1 to 3.
        if (visible) {
            unityContainer.setVisibility(View.VISIBLE);
        } else {
            unityContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 监听底部按钮点击
     */
    private BottomNavigationView.OnNavigationItemSelectedListener navItemListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {

            // Stored before the switch so that onPageSelected can uncheck it on the next page
            // change.
            selectedMenuItem = menuItem;

            switch (menuItem.getItemId()) {

                // find maps to page 1, home to 0, mall to 2 and personal to 3. Returning true
                // marks the item selected, while an unknown id returns false and leaves the
                // selection unchanged.
                case R.id.navigation_find:

                    // Passing false locks the drawer closed, and every tab does this.
                    setDrawerLocked(false);

                    MobclickAgent.onEvent(_mActivity, "app_BK");

                    showCurrentPage(1);

                    return true;

                case R.id.navigation_home:

                    setDrawerLocked(false);

                    MobclickAgent.onEvent(_mActivity, "app_JK");

                    showCurrentPage(0);


                    return true;

                case R.id.navigation_mall:

                    setDrawerLocked(false);

                    MobclickAgent.onEvent(_mActivity, "app_SC");


                    showCurrentPage(2);

                    return true;
                case R.id.navigationm_personal:

                    setDrawerLocked(false);

                    MobclickAgent.onEvent(_mActivity, "app_WD");


                    showCurrentPage(3);
                    return true;
            }
            return false;
        }
    };


    private void showCurrentPage(int index) {


        // Only page 0 shows the Unity container, and every other index hides it.
        if (index == 0) {
            showUnity(true);
        } else {
            showUnity(false);
        }

        contentPager.setCurrentItem(index);

    }


    /**
     * Runs on the main thread for every Event and branches on getAction(). Family code and
     * relation are reloaded before the switch, with "" as the default, so every branch sends
     * current values.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginOut(Event ev) {

        familyCode = (String) SpUtils.get("family_code", "");
        familyRelation = (String) SpUtils.get("family_relation", "");

        switch (ev.getAction()) {

            case "event_devcie_result_data":
            case "event_familychanged":
            case "event_h5_torefresh":
            case "refreshHeadImage":

                sendCodeAndRelation();

                SpUtils.put("isbaikecilck", false);

                break;
            case "event_tosys":

                // This action's data must be a String, which is forwarded as "FocusSystem" to the
                // Unity object "MainRoot".
                String syscode = (String) ev.getData();

                UnityPlayer.UnitySendMessage("MainRoot", "FocusSystem", syscode);

                break;

            case "event_selected_page":

                // The data must be an Integer page index from 0 to 3, and it is unboxed here.
                int index = (int) ev.getData();

                showCurrentPage(index);

                break;
            case "event_unity_ut_usertagent":

                getUtAgent();
                break;

            case "event_details":


                // The data is "icdCode:type" and needs at least one colon, since with none data[1]
                // throws ArrayIndexOutOfBoundsException. A type of "0" fetches the atlas list
                // first and then shows the abnormal-indicator dialog. Any other type shows the
                // disease summary dialog directly.
                String[] data = ((String) ev.getData()).split(":");

                String icdCode = data[0];
                String type = data[1];


                if ("0".equals(type)) {

                    //首先先获取该病的描述
                    HealthDataManager.getService()
                            .listAtlasByIcdCode(icdCode, "406", "android")
                            .compose(RxLifecycleUtils.applySchedulers())
                            .subscribe(new DefaultObserver<BasicResponse<List<EncylopeDataBean>>>() {
                                @Override
                                public void onSuccess(BasicResponse<List<EncylopeDataBean>> response) {


                                    List<EncylopeDataBean> encylopeDataBeans = response.getData();

                                    // MainHomeFragment.this is needed because a plain "this"
                                    // inside the observer would refer to the observer.
                                    AppUtils.showAbnormalIndicatorDialog(_mActivity, icdCode, MainHomeFragment.this, encylopeDataBeans);
                                }
                            });

                } else {

                    AppUtils.showDiseaseSummaryDialog(_mActivity, icdCode, this);

                }

                break;

            // Refetches the profile. On success it copies birth, height, weight, gender and name
            // into the stored User and keeps the old avatar when the new one is empty. It then
            // saves the user and posts "refreshHeadImage", which this handler receives and which
            // sends the code and relation again.
            case "event_refresh_datamanage_weight":

                //重新刷新用户的年龄，性别身高体重等基本信息
                HealthDataManager.getService().getUserInfoDetail().compose(RxLifecycleUtils.applySchedulers())
                        .subscribe(new DefaultObserver<BasicResponse<UserInfoData>>() {
                            @Override
                            public void onSuccess(BasicResponse<UserInfoData> response) {
                                UserInfoData userInfoData = response.getData();
                                User user = UserManager.getUser();
                                user.setBirth(userInfoData.getBirth());
                                user.setHeight(userInfoData.getHeight());
                                user.setWeight(userInfoData.getWeight());
                                user.setGender(userInfoData.getGender());
                                if (userInfoData.getAvatar() != null && !TextUtils.isEmpty(userInfoData.getAvatar())) {
                                    user.setAvatar(userInfoData.getAvatar());
                                }
                                user.setName(userInfoData.getName());
                                UserManager.saveUser(user);

                                EventBusUtils.post(new Event("refreshHeadImage"));
                            }
                        });

                // These steps run right away, without waiting for the profile request above.
                EventBusUtils.post(new Event("event_refresh_food"));

                sendCodeAndRelation();

                SpUtils.put("isbaikecilck", false);
                break;

        }
    }

    /**
     * true unlocks the drawer and false locks it closed. Only false is passed within this class.
     */
    public void setDrawerLocked(boolean flag) {
        if (flag) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    public void sendCodeAndRelation() {

        Log.e("TagRoles", familyCode + ":" + familyRelation);
        // The message is "code:relation", so an empty relation leaves it ending in a colon.
        UnityPlayer.UnitySendMessage("Global", "UpdateUnityInfo", familyCode + ":" + familyRelation);

    }

}
