/*
 * Hosts the shared Unity player view, tells Unity to switch to the scene for the code passed in
 * the intent, and then reacts to Unity-driven EventBus events. Those events reveal the navigation
 * panels once loading finishes, fill a three-tab pager for a selected point, and send user
 * credentials and family info back to Unity. onCreate binds views and registers on the bus before
 * fillUnity writes into tv_title and rl_container, so that order must be kept. Flags in SpUtils
 * are shared with other screens, and the back key only closes the screen after isPieda becomes
 * true.
 */
package com.galmelix.dhealth.v3.activity.unity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.vellanor.common.utils.SpUtils;
import com.vellanor.common.utils.UserManager;

import com.galmelix.dhealth.AppApplication;
import com.galmelix.dhealth.R;
import com.galmelix.dhealth.feature.human.ui.fragment.AcupointContentFragment;
import com.galmelix.dhealth.mvp.view.activity.Indincator_UserActivity;
import com.galmelix.dhealth.mvp.view.activity.MeridianListActivity;
import com.galmelix.dhealth.mvp.view.adapter.FragmentTitleAdapter;
import com.galmelix.dhealth.utils.AppUtils;
import com.flyco.tablayout.SlidingTabLayout;
import com.vellanor.common.bean.Event;
import com.vellanor.common.bean.User;
import com.vellanor.common.net.interceptor.HttpHeaderInterceptor;
import com.umeng.analytics.MobclickAgent;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CnMedicineUnityActivity extends AppCompatActivity implements View.OnClickListener {
    private UnityPlayer mUnityPlayer;
    private TextView tv_desc, tv_isocode, tv_title, tv_numName;
    private ImageView iv_back, iv_meridian_flow, iv_guide;
    private FrameLayout rl_container;
    private RelativeLayout rl_system, rl_local, rl_bottom;
    private CardView cd_whole_system, cd_local_system;
    private SlidingTabLayout tabLayout_2;
    private ViewPager vp;
    private String unity_code;
    private String unity_name;
    /**
     * Stays false until Unity reports status "1", and gates both the back icon and the hardware
     * back key.
     */
    private boolean isPieda = false;
    /**
     * Only picks which icon is shown; Unity receives the same message on every click and keeps its
     * own state.
     */
    private boolean ismeridianShow = true;
    private FragmentTitleAdapter adapter;
    /**
     * The same list object is handed to the adapter, so it is cleared and refilled in place for
     * each selection.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    /**
     * Tab order matches the fragments built from fields 3, 4 and 5 of the selection string.
     */
    private String[] mTitles = {"定位", "主治", "操作"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.human_cn_body_activity);
        initListiner();
        fillUnity();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    private void fillUnity() {
        // The player comes from the application, so the same instance can be reused across
        // screens.
        mUnityPlayer = AppApplication.initPlaceholder().initConfig();
        unity_name = getIntent().getStringExtra("unity_name");
        unity_code = getIntent().getStringExtra("unity_code");
        tv_title.setText(unity_name);
        // If the "unity_code" extra is missing, concatenation puts the text "null" into the
        // message.
        UnityPlayer.UnitySendMessage("Global", "ChangeScene", "pedia:" + unity_code + ":406:02");
        // The shared Unity view may still be attached to another screen
        View view = mUnityPlayer.getView();
        // A view can have only one parent; without detaching, addView below throws
        // IllegalStateException. removeAllViews clears every child of the old parent, not just the
        // Unity view.
        ViewGroup viewGroup = (ViewGroup) view.getParent();
        if (viewGroup != null) {
            viewGroup.removeAllViews();
        }
        rl_container.addView(view);
    }

    private void initListiner() {
        // Guards against registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        AppUtils.resetStatusBar(this);
        iv_back = findViewById(R.id.iv_back);
        rl_bottom = findViewById(R.id.rl_bottom);
        tv_title = findViewById(R.id.tv_title);
        tv_desc = findViewById(R.id.tv_desc);
        tv_numName = findViewById(R.id.tv_numName);
        tv_isocode = findViewById(R.id.tv_isocode);
        iv_meridian_flow = findViewById(R.id.iv_meridian_flow);
        iv_guide = findViewById(R.id.iv_guide);
        rl_container = findViewById(R.id.rl_container);
        rl_system = findViewById(R.id.rl_system);
        rl_local = findViewById(R.id.rl_local);
        cd_whole_system = findViewById(R.id.cd_whole_system);
        cd_local_system = findViewById(R.id.cd_local_system);
        vp = findViewById(R.id.vp);
        tabLayout_2 = findViewById(R.id.tl_2);
        iv_back.setOnClickListener(this);
        iv_guide.setOnClickListener(this);
        cd_whole_system.setOnClickListener(this);
        cd_local_system.setOnClickListener(this);
        rl_bottom.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // The back icon does nothing until the scene has reported it finished.
                if (isPieda) {
                    exit();
                }
                break;
            case R.id.iv_guide:
                MobclickAgent.onEvent(this, "app_FX_RTBK_yindao");
                // The panels hidden here are only shown again by a later finished event with
                // status "1".
                rl_system.setVisibility(View.INVISIBLE);
                rl_local.setVisibility(View.INVISIBLE);
                startActivity(new Intent(this, Indincator_UserActivity.class));
                break;
            case R.id.cd_whole_system:
                Intent it = new Intent(this, MeridianListActivity.class);
                it.putExtra("noun_name", unity_name);
                startActivity(it);
                break;
            case R.id.cd_local_system:
                if (ismeridianShow) {
                    ismeridianShow = false;
                    iv_meridian_flow.setImageResource(R.drawable.meridian_flow_close);
                } else {
                    ismeridianShow = true;
                    iv_meridian_flow.setImageResource(R.drawable.meridian_flow_open);
                }
                UnityPlayer.UnitySendMessage("PediaRoot", "JingMaiShow", "");
                break;
        }
    }

    /**
     * Every bus event arrives here on the main thread and is dispatched by its action string.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginOut(Event event) {
        // Serves as the value stored for "isInchangeSence" and as the default when reading
        // "unity_ut_usertagent".
        Boolean unity_ut_usertagent = false;
        switch (event.getAction()) {
            case "event_unity_zhongyi_adress":
                event.getData();
                break;
            case "event_unity_baike_finished":
                // The flag is cleared on every finished event, whatever the status.
                SpUtils.put("isInchangeSence", unity_ut_usertagent);
                String status = (String) event.getData();
                // Comparing from the literal avoids a NullPointerException when the data is null.
                if ("1".equals(status)) {
                    rl_system.setVisibility(View.VISIBLE);
                    rl_local.setVisibility(View.VISIBLE);
                    iv_back.setVisibility(View.VISIBLE);
                    isPieda = true;
                }
                break;
            case "event_cnhuman_torefresh":
                String iso_code = (String) event.getData();
                //重新触发定位
                UnityPlayer.UnitySendMessage("PediaRoot", "SearchAcupoint", iso_code);
                break;
            case "sennd_message_cnmedicine":
                String isoCodes = (String) event.getData();
                // A null or empty selection hides the bottom panel and resets the pager to the
                // first tab.
                if (TextUtils.isEmpty(isoCodes)) {
                    rl_bottom.setVisibility(View.GONE);
                    vp.setCurrentItem(0);
                } else {
                    mFragments.clear();
                    rl_bottom.setVisibility(View.VISIBLE);
                    // The code expects at least six colon-separated fields; fewer throw
                    // ArrayIndexOutOfBoundsException. For example, "A:B:C:D:E:F" shows "A" as the
                    // code and "C" as the name, and builds tabs from D, E and F. Field 1 is not
                    // used.
                    String[] splitstr = isoCodes.split(":");
                    tv_numName.setText(splitstr[2]);
                    tv_isocode.setText(splitstr[0]);
                    mFragments.add(AcupointContentFragment.newInstance(splitstr[3]));
                    mFragments.add(AcupointContentFragment.newInstance(splitstr[4]));
                    mFragments.add(AcupointContentFragment.newInstance(splitstr[5]));
                    // The adapter is built once around mFragments; later selections mutate that
                    // list and notify. The pager and tab strip are rebound every time.
                    if (adapter == null) {
                        adapter = new FragmentTitleAdapter(getSupportFragmentManager(), mFragments, mTitles);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    vp.setAdapter(adapter);
                    tabLayout_2.setViewPager(vp);
                }
                break;
            case "event_unity_ut_usertagent":
                // Credentials go to Unity only while the stored flag is false; once it is set
                // true, later events skip sending.
                unity_ut_usertagent = (Boolean) SpUtils.get("unity_ut_usertagent", unity_ut_usertagent);
                if (!unity_ut_usertagent) {
                    getUtAgent();
                    SpUtils.put("unity_ut_usertagent", true);
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning without calling super stops the default back handling from closing the screen,
        // so it only closes through exit().
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isPieda) {
                exit();
            }
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void exit() {
        // Records in SpUtils that the screen left through exit() before it finishes.
        SpUtils.put("isothersenceback", (boolean) true);
        finish();
    }

    public void getUtAgent() {
        User nocationBean = UserManager.getUser();
        // With no logged-in user nothing is sent, yet the event handler still stores the flag as
        // true afterwards.
        if (nocationBean != null) {
            String ut = nocationBean.getUt();
            String userAgegent = HttpHeaderInterceptor.getUserAgent();
            try {
                // The payload is colon-joined as ut, user agent and a fixed suffix. If this or
                // sendCodeAndRelation throws, the exception is printed and "isbaikecilck" is not
                // reset.
                UnityPlayer.UnitySendMessage("Global", "GetUTAndAgent", ut + ":" + userAgegent + ":406");
                sendCodeAndRelation();
                SpUtils.put("isbaikecilck", false);
            }catch (Exception e){
                e.printStackTrace();
            }

        }

    }

    public void sendCodeAndRelation() {
        // When nothing is stored, both defaults are empty and Unity receives just ":".
        String code = (String) SpUtils.get("family_code", "");
        String relation = (String) SpUtils.get("family_relation", "");
        Log.e("TagRoles", code + ":" + relation);
        UnityPlayer.UnitySendMessage("Global", "UpdateUnityInfo", code + ":" + relation);
    }
}
