/*
 * Embeds a shared Unity player view in this screen and lets the user drive a standard human body
 * model from Android controls. onCreate first binds the views and registers with EventBus. It then
 * reads the name and code from the launching Intent, puts the Unity view into rl_container and
 * asks Unity to change scene. Finally it loads the system and part lists from the network for the
 * side list. Button and list taps become UnitySendMessage calls, while Unity answers through Event
 * objects on the EventBus; these show the body info panel, ask about downloads or reveal the
 * controls once the scene is ready. The two item lists, the gender flag and isPieda are the state
 * these paths share, and isPieda gates leaving the screen.
 */
package com.galmelix.dhealth.v3.activity.unity;

import android.annotation.SuppressLint;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmelix.dhealth.AppApplication;
import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.CnDataBean;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.mvp.view.activity.Indincator_UserActivity;
import com.galmelix.dhealth.mvp.view.activity.StandardBodySearchActivity;
import com.galmelix.dhealth.mvp.view.adapter.StandardBodySysAdapter;
import com.galmelix.dhealth.mvp.view.adapter.WhereHurtItem;
import com.galmelix.dhealth.utils.AppUtils;
import com.galmelix.dhealth.utils.waveview.WaveProgress;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.vellanor.common.bean.Event;
import com.vellanor.common.bean.User;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.net.interceptor.HttpHeaderInterceptor;
import com.vellanor.common.widget.dialog.DialogBuilder;
import com.umeng.analytics.MobclickAgent;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.vellanor.common.utils.RxUtil;
import com.vellanor.common.utils.SpUtils;
import com.vellanor.common.utils.UserManager;

/**
 * 标准人体
 */
public class StandardHumanBodyActivity extends AppCompatActivity implements View.OnClickListener , BaseQuickAdapter.OnItemChildClickListener {

    /**
     * Taken from the application rather than built here, so its view may already sit in another
     * parent; fillUnity detaches it before adding it.
     */
    private UnityPlayer mUnityPlayer;
    private ImageView iv_back, iv_guide, iv_search, iv_autohide;
    private FrameLayout rl_container;
    private RelativeLayout rl_system, rl_local, rl_hide, rl_isolated, rl_transparent, rl_reset,
            rl_backlast, rl_bottom, rl_bottom_info;
    private RelativeLayout rl_boinfo_hide, rl_bodyinfo;
    private FloatingActionButton fl_gender;
    private RecyclerView recy_sys_local;
    private CardView cd_hide_iso_trans, cd_reset_back, cd_whole_system, cd_local_system;
    private StandardBodySysAdapter adapter;
    /**
     * One item per system, carrying its level list; the adapter is pointed at this list or at
     * localTemBeans by the two cards in onClick.
     */
    private List<WhereHurtItem> sysTemBeans;
    /**
     * One item per body part, each a single on/off choice whose progress is 0 or 100.
     */
    private List<WhereHurtItem> localTemBeans;
    private boolean isplus = false;
    /**
     * Mirrors the gender last sent to Unity; it starts true, so the first tap on fl_gender
     * switches to female.
     */
    private boolean isMale = true;    //标示性别
    /**
     * Set from the tapped item's count in onItemChildClick; it is the number of steps the wave bar
     * is split into.
     */
    private int defaultMuscleNum;  //肌肉级别数量
    private int currentMuscleNum;
    private TextView tv_title;
    /**
     * Becomes true only when Unity reports event_unity_baike_finished with type "0"; until then
     * the back icon and the back key leave the screen open.
     */
    private boolean isPieda = false;
    /**
     * Both come from Intent extras in fillUnity; unity_code also keys the network request in
     * initSysData.
     */
    private String unity_name, unity_code;
    private TextView tv_body_info, tv_body_info_en, tv_body_details;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initListiner must bind the views before fillUnity writes tv_title and
        // rl_container, and fillUnity must set unity_code before fillData sends it to the server.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.human_body_activity);
        initListiner();
        //加载Unity
        fillUnity();
        fillData();

    }


    private void fillData() {
        // Reads the first-login flag, which defaults to true when nothing is stored yet, so a
        // fresh install hides the system and part cards and opens the guide screen.
        boolean isfirst = (boolean) SpUtils.get("isfrist_stblogin", true);
        if (isfirst) {
            rl_system.setVisibility(View.INVISIBLE);
            rl_local.setVisibility(View.INVISIBLE);
            startActivity(new Intent(this, Indincator_UserActivity.class));
        } else {
            rl_system.setVisibility(View.VISIBLE);
            rl_local.setVisibility(View.VISIBLE);
        }
        // The list request runs in both branches, so the data is loaded even while the guide is
        // shown.
        initSysData();
    }

    private void initSysData() {
        // Fresh lists replace any earlier ones; the adapter keeps whatever list it was last given
        // until a card tap calls setNewData.
        sysTemBeans = new ArrayList<>();
        localTemBeans = new ArrayList<>();
        HealthDataManager.getService().getAtlasPedia(unity_code).compose(RxUtil.applySchedulers()).subscribe(new DefaultObserver<BasicResponse<CnDataBean>>() {
            @Override
            public void onSuccess(BasicResponse<CnDataBean> response) {
                // Fills both lists from one response; the system list and the part list each come
                // from the same CnDataBean.
                CnDataBean cnDataBean = response.getData();
                List<CnDataBean.SystemListBean> systemListBeans = cnDataBean.getSystemList();
                for (int i = 0; i < systemListBeans.size(); i++) {
                    CnDataBean.SystemListBean systemListBean = systemListBeans.get(i);
                    WhereHurtItem bodyBean = new WhereHurtItem();
                    bodyBean.setCode(systemListBean.getCode());
                    bodyBean.setLevelList(systemListBean.getLevelList());
                    // The count equals the number of levels; with 4 levels each tap in
                    // onItemChildClick moves the bar by 100 / 4 = 25.
                    bodyBean.setCount(systemListBean.getLevelList().size());
                    bodyBean.setType("sys");
                    // Systems start full at 100 and parts empty at 0; the reset button restores
                    // exactly these values.
                    bodyBean.setProgress(100.0F);
                    sysTemBeans.add(bodyBean);
                }
                List<String> partList = cnDataBean.getPartList();
                for (int i = 0; i < partList.size(); i++) {
                    WhereHurtItem bodyBean = new WhereHurtItem();
                    bodyBean.setCode(partList.get(i));
                    bodyBean.setCount(1);
                    bodyBean.setType("lo");
                    bodyBean.setProgress(0.0F);
                    localTemBeans.add(bodyBean);
                }
                // Refreshes only the list the adapter holds now; since the adapter starts with its
                // own empty list, the loaded items appear once a card passes one of them in.
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void fillUnity() {
        unity_name = getIntent().getStringExtra("unity_name");
        unity_code = getIntent().getStringExtra("unity_code");
        // If the extra is missing, getStringExtra gives null and the title is empty.
        tv_title.setText(unity_name);

        mUnityPlayer = AppApplication.initPlaceholder().initConfig();
        // String concatenation turns a missing code into the text "null" inside the scene message.
        UnityPlayer.UnitySendMessage("Global", "ChangeScene", "pedia:" + unity_code + ":406:01");
        View view = mUnityPlayer.getView();
        // A View can have only one parent, and addView throws IllegalStateException otherwise, so
        // the old parent is cleared first.
        ViewGroup viewGroup = (ViewGroup) view.getParent();
        if (viewGroup != null) {
            viewGroup.removeAllViews();
        }
        rl_container.addView(view);
    }

    private void initListiner() {
        // EventBus throws if the same subscriber is registered twice, so the check keeps a
        // repeated call harmless.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        AppUtils.resetStatusBar(this);
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        // Hidden until Unity reports that the scene finished; the event handler makes it visible
        // again.
        iv_back.setVisibility(View.GONE);
        iv_guide = findViewById(R.id.iv_guide);
        iv_search = findViewById(R.id.iv_search);
        rl_container = findViewById(R.id.rl_container);
        rl_system = findViewById(R.id.rl_system);
        rl_local = findViewById(R.id.rl_local);
        cd_hide_iso_trans = findViewById(R.id.cd_hide_iso_trans);
        cd_reset_back = findViewById(R.id.cd_reset_back);
        rl_bottom = findViewById(R.id.rl_bottom);
        rl_bottom_info = findViewById(R.id.rl_bottom_info);
        fl_gender = findViewById(R.id.fl_gender);
        recy_sys_local = findViewById(R.id.recy_sys_local);
        iv_autohide = findViewById(R.id.iv_autohide);
        fl_gender.show();
        //初始化adapter
        adapter = new StandardBodySysAdapter(this, new ArrayList<>());
        adapter.setOnItemChildClickListener(this);
        recy_sys_local.setLayoutManager(new LinearLayoutManager(this));
        recy_sys_local.setAdapter(adapter);

        cd_whole_system = findViewById(R.id.cd_whole_system);
        cd_local_system = findViewById(R.id.cd_local_system);

        rl_hide = findViewById(R.id.rl_hide);
        rl_isolated = findViewById(R.id.rl_isolated);
        rl_transparent = findViewById(R.id.rl_transparent);
        rl_reset = findViewById(R.id.rl_reset);
        rl_backlast = findViewById(R.id.rl_backlast);
        rl_bodyinfo = findViewById(R.id.rl_bodyinfo);
        tv_body_info = findViewById(R.id.tv_body_info);
        tv_body_info_en = findViewById(R.id.tv_body_info_en);
        rl_boinfo_hide = findViewById(R.id.rl_boinfo_hide);
        tv_body_details = findViewById(R.id.tv_body_details);

        iv_back.setOnClickListener(this);
        iv_guide.setOnClickListener(this);
        iv_search.setOnClickListener(this);
        cd_whole_system.setOnClickListener(this);
        cd_local_system.setOnClickListener(this);
        rl_hide.setOnClickListener(this);
        rl_isolated.setOnClickListener(this);
        rl_transparent.setOnClickListener(this);
        rl_reset.setOnClickListener(this);
        rl_backlast.setOnClickListener(this);
        fl_gender.setOnClickListener(this);
        rl_bodyinfo.setOnClickListener(this);
        rl_boinfo_hide.setOnClickListener(this);
        iv_autohide.setOnClickListener(this);
        rl_bottom.setOnClickListener(this);
        rl_bottom_info.setOnClickListener(this);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onClick(View v) {
        // Every view registered in initListiner lands here; the id picks the action. Most branches
        // only forward a command to the Unity object "PediaRoot".
        switch (v.getId()) {

            case R.id.cd_local_system:
                // Both cards show the same RecyclerView and only swap the list behind it.
                recy_sys_local.setVisibility(View.VISIBLE);
                iv_autohide.setVisibility(View.VISIBLE);
                adapter.setNewData(localTemBeans);
                break;
            case R.id.cd_whole_system:
                recy_sys_local.setVisibility(View.VISIBLE);
                iv_autohide.setVisibility(View.VISIBLE);
                adapter.setNewData(sysTemBeans);
                break;
            case R.id.fl_gender:
                // Flips the flag, the icon and the model gender together so the three stay in
                // step.
                if (isMale) {
                    isMale = false;
                    fl_gender.setImageResource(R.drawable.icon_women);
                    UnityPlayer.UnitySendMessage("PediaRoot", "ChangePediaGender", "female");
                } else {
                    isMale = true;
                    fl_gender.setImageResource(R.drawable.icon_man);
                    UnityPlayer.UnitySendMessage("PediaRoot", "ChangePediaGender", "male");
                }
                break;
            case R.id.iv_autohide:
                // Hides the list together with its own hide button; a card tap brings both back.
                iv_autohide.setVisibility(View.GONE);
                recy_sys_local.setVisibility(View.GONE);
                break;
            case R.id.iv_back:
                // Does nothing until isPieda is true.
                if (isPieda) {
                    exit();
                }
                break;
            case R.id.iv_guide:
                MobclickAgent.onEvent(this, "app_FX_RTBK_yindao");
                // Same path as a first login: the cards are hidden while the guide screen runs,
                // and event_to_stb shows them again.
                rl_system.setVisibility(View.INVISIBLE);
                rl_local.setVisibility(View.INVISIBLE);
                startActivity(new Intent(this, Indincator_UserActivity.class));
                break;
            case R.id.iv_search:
                MobclickAgent.onEvent(this, "app_FX_RTBK_sousuo");
                startActivity(new Intent(this, StandardBodySearchActivity.class));
                break;
            case R.id.rl_backlast:
                UnityPlayer.UnitySendMessage("PediaRoot", "RollBack", "");
                break;
            case R.id.rl_bodyinfo:
                rl_bottom_info.setVisibility(View.VISIBLE);
                break;
            case R.id.rl_boinfo_hide:
                rl_bottom_info.setVisibility(View.GONE);
                break;
            case R.id.rl_hide:
                UnityPlayer.UnitySendMessage("PediaRoot", "HideCurrentBody", "");
                break;
            case R.id.rl_isolated:
                UnityPlayer.UnitySendMessage("PediaRoot", "DisappearOtherBody", "");
                break;
            case R.id.rl_reset:
                // Hides every panel, tells Unity to reset, then returns systems to 100 with plus
                // off and parts to 0.
                rl_bottom.setVisibility(View.GONE);
                rl_bottom_info.setVisibility(View.GONE);
                recy_sys_local.setVisibility(View.GONE);
                iv_autohide.setVisibility(View.GONE);
                UnityPlayer.UnitySendMessage("PediaRoot", "PediaReset", "");

                //重置进度
                for (int i = 0; i < sysTemBeans.size(); i++) {
                    sysTemBeans.get(i).setProgress(100.0F);
                    // With plus off, the next tap on a system steps it down again, matching a full
                    // bar.
                    sysTemBeans.get(i).setPlus(false);
                }
                for (int i = 0; i < localTemBeans.size(); i++) {
                    localTemBeans.get(i).setProgress(0.0F);
                }
                // Of the two calls, the last one wins, so after a reset the adapter holds
                // localTemBeans.
                adapter.setNewData(sysTemBeans);
                adapter.setNewData(localTemBeans);

                break;
            case R.id.rl_transparent:
                UnityPlayer.UnitySendMessage("PediaRoot", "ToTransparent", "");
                break;
        }
    }


    //向Unity发送UT和UserAgent
    public void getUtAgent() {
        // Runs only when a user is stored. The message is "ut:agent:406" and is followed by the
        // family code. If sending throws, the exception is printed and isbaikecilck keeps its old
        // value.
        User user = UserManager.getUser();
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


    public void sendCodeAndRelation() {
        // Both values default to empty strings, so with nothing stored Unity receives just ":".
        String code = (String) SpUtils.get("family_code", "");
        String relation = (String) SpUtils.get("family_relation", "");
        Log.e("TagRoles", code + ":" + relation);
        UnityPlayer.UnitySendMessage("Global", "UpdateUnityInfo", code + ":" + relation);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginOut(Event event) {
        String action = event.getAction();
        switch (action) {
            case "event_unity_ut_usertagent":
                // Sends the token only once: after a successful pass the stored flag is true and
                // later events skip it.
                boolean unity_ut_usertagent = (boolean) SpUtils.get("unity_ut_usertagent", false);
                if (!unity_ut_usertagent && UserManager.getUser() != null) {
                    getUtAgent();
                    SpUtils.put("unity_ut_usertagent", true);
                }
                break;
            case "event_unity_bodyinfo":
                //body的点击信息
                String args = (String) event.getData();
                if (TextUtils.isEmpty(args)) {
                    rl_bottom.setVisibility(View.GONE);
                    rl_bottom_info.setVisibility(View.GONE);
                } else {
                    rl_bottom.setVisibility(View.VISIBLE);
                    cd_hide_iso_trans.setVisibility(View.VISIBLE);
                    cd_reset_back.setVisibility(View.VISIBLE);
                    String[] arr = args.split(":");
                    tv_body_info.setText(arr[1]);
                    tv_body_info_en.setText(arr[2]);
                    tv_body_details.setText(arr[3]);
                }
                break;
            case "event_unity_sendfile":
                String data = (String) event.getData();
                // The data is a size in MB; -1 skips the dialog, and any other value asks before
                // Unity gets ConfirmDownloadFile. Either way the same string is then sent as
                // SearchConcretePart.
                float siez = Float.valueOf(data);
                if (-1 != siez) {
                    new DialogBuilder(this)
                            .setTitle("切换模型")
                            .setContent("切换模型需要下载" + data + "M文件， 是否下载")
                            .setRightButton("确认", new DialogBuilder.OnTextClickListener() {
                                @Override
                                public void onClick(String content) {
                                    UnityPlayer.UnitySendMessage("PediaRoot", "ConfirmDownloadFile", "");
                                }
                            })
                            .setLeftButton("取消", null)
                            .show();
                }
                UnityPlayer.UnitySendMessage("PediaRoot", "SearchConcretePart", (String) event.getData());
                break;
            case "event_unity_search":
                UnityPlayer.UnitySendMessage("PediaRoot", "SearchConcretePart", (String) event.getData());
                break;
            case "event_unity_baike_finished":
                //百科完成
                SpUtils.put("isInchangeSence", false);
                String type = (String) event.getData();
                // Only type "0" shows the cards and the back icon and lets back leave the screen.
                if ("0".equals(type)) {
                    rl_system.setVisibility(View.VISIBLE);
                    rl_local.setVisibility(View.VISIBLE);
                    iv_back.setVisibility(View.VISIBLE);
                    isPieda = true;
                }
                break;

            case "event_to_stb":
                // Shows the cards hidden while the guide screen ran.
                rl_system.setVisibility(View.VISIBLE);
                rl_local.setVisibility(View.VISIBLE);

                break;

        }


    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // The item's type was set to "sys" or "lo" in initSysData and picks the branch.
        WhereHurtItem bodyBean = (WhereHurtItem) adapter.getItem(position);
        String type = bodyBean.getType();
        switch (type) {
            case "sys":
                List<String> list = bodyBean.getLevelList();
                // The tapped child is used as the WaveProgress bar itself.
                WaveProgress waveProgress = (WaveProgress) view;
                defaultMuscleNum = bodyBean.getCount();
                float unit = 100.0F / defaultMuscleNum;
                float value = waveProgress.getValue();
                // Adding 0.5 rounds to the nearest level so float error does not drop a step; with
                // 3 levels the unit is 33.33 and 66.66 / 33.33 + 0.5 gives 2.
                currentMuscleNum = (int) (value / unit + 0.5);
                //非加号状态时减少一级，否则增加一级
                if (!bodyBean.isPlus()) {
                    if (1 == currentMuscleNum) {
                        bodyBean.setPlus(true);
                    }
                    waveProgress.setValue(value - unit);
                    bodyBean.setProgress(value - unit);
                    --currentMuscleNum;
                    Log.e("PediaRoot", "" + currentMuscleNum);
                    if (currentMuscleNum == 0) {
                        UnityPlayer.UnitySendMessage("PediaRoot", "MobileDisplaySystemByLevel", bodyBean.getCode() + ":0");
                    } else {
                        UnityPlayer.UnitySendMessage("PediaRoot", "MobileDisplaySystemByLevel", bodyBean.getCode() + ":" + list.get(currentMuscleNum - 1));
                    }
                } else {
                    // Plus mode climbs back: from 0 it sends list.get(0), list.get(1),
                    // list.get(2); at level 3 it clears plus and reaches 100 with list.get(3).
                    if (defaultMuscleNum - 1 == currentMuscleNum) {
                        bodyBean.setPlus(false);
                    }
                    waveProgress.setValue(value + unit);
                    bodyBean.setProgress(value + unit);
                    ++currentMuscleNum;
                    Log.e("PediaRoot", "" + currentMuscleNum);
                    if (currentMuscleNum == 0) {
                        UnityPlayer.UnitySendMessage("PediaRoot", "MobileDisplaySystemByLevel", bodyBean.getCode() + ":0");
                    } else {
                        UnityPlayer.UnitySendMessage("PediaRoot", "MobileDisplaySystemByLevel", bodyBean.getCode() + ":" + list.get(currentMuscleNum - 1));
                    }
                }
                break;
            case "lo":
                // Asks Unity to show the part, then marks only the tapped row at 100 and all
                // others at 0, so one part at a time looks selected.
                UnityPlayer.UnitySendMessage("PediaRoot", "ShowPart", bodyBean.getCode());
                for (int i = 0; i < localTemBeans.size(); i++) {
                    WhereHurtItem sbean = localTemBeans.get(i);
                    if (position == i) {
                        sbean.setProgress(100.0F);
                    } else {
                        sbean.setProgress(0.0F);
                    }
                }
                // Refreshes through this.adapter; the parameter named adapter hides the field
                // here.
                this.adapter.setNewData(localTemBeans);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Balances the registration done in initListiner so the finished activity stops getting
        // events.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns false without calling super, so it closes the screen only through exit()
        // once isPieda is true.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isPieda) {
                exit();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exit() {
        // Stores a flag that this screen was left, then finishes it.
        SpUtils.put("isothersenceback", true);
        finish();
    }
}
