/*
 * Hosts the app's shared UnityPlayer view for the high blood pressure scene and relays between
 * Unity and native screens. initView takes the player from AppApplication and sends Unity a
 * ChangeScene message built from the scene name, the type_hp extra and the manageId extra. It then
 * moves the player view into this layout. Unity-side actions arrive as EventBus events that set
 * the title, reveal the back button, send the user's token and family info once, open the
 * management screen or close the activity. The back arrow and the back key go through exit, which
 * does nothing until the scene-finished event marks the screen as shown.
 */
package com.galmelix.dhealth.v3.activity.unity;

import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellanor.common.utils.RxLifecycleUtils;
import com.vellanor.common.utils.SpUtils;
import com.vellanor.common.utils.UserManager;

import com.galmelix.dhealth.AppApplication;
import com.galmelix.dhealth.R;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.HighPressureFuncActivity;
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.UserHighPressureRecordBean;
import com.galmelix.dhealth.utils.TextUtil;
import com.galmelix.dhealth.utils.AppUtils;
import com.vellanor.common.base.BaseMvpActivity;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.Event;
import com.vellanor.common.bean.User;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.net.interceptor.HttpHeaderInterceptor;
import com.unity3d.player.UnityPlayer;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Activity_HighBloodPressure extends BaseMvpActivity {
    private UnityPlayer mUnityPlayer;
    /**
     * Overwritten in initView by the type_hp extra, which is 0 when that extra is absent.
     */
    private int type = 1;
    private String title;
    private TextView tv_title;
    private ImageView iv_back;
    /**
     * Set only by the event_unity_baike_finished event carrying data "2". Until then, exit ignores
     * back presses.
     */
    private boolean isShow = false;
    /**
     * Overwritten in initView by the manageId extra. getUserHighPressureRecord uses its own local
     * value, not this field.
     */
    private String manageId = "0";


    @Override
    protected int getLayoutId() {
        return R.layout.activity_high_bloodpresure;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void initView() {
        type = getIntent().getIntExtra("type_hp", 0);
        manageId = getIntent().getStringExtra("manageId");
        AppUtils.resetStatusBar(this);
        FrameLayout rl_container = findViewById(R.id.rl_container);
        findViewById(R.id.toolbar);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exit();
            }
        });
        mUnityPlayer = AppApplication.initPlaceholder().initConfig();
        // Fields are joined with colons. A missing manageId extra is null and is concatenated as
        // the text null.
        UnityPlayer.UnitySendMessage("Global", "ChangeScene", "gaoxueya" + ":" + type + ":" + manageId);
        //设置是否变换场景标记
        SpUtils.put("isInchangeSence", true);
        // get view from UnityPlayer
        View view = mUnityPlayer.getView();
        // remove parent view if existed
        ViewGroup parentViewGroup = (ViewGroup) view.getParent();
        // A view can have only one parent, so the player view is detached from any earlier
        // container before addView. removeAllViews clears every child of that old parent, not only
        // the player view.
        if (parentViewGroup != null) {
            parentViewGroup.removeAllViews();
        }
        rl_container.addView(view);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the title is "血压" the key gets default handling. For any other title exit runs
        // instead and the superclass call is skipped.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if (!TextUtil.isNullOrEmpty(title) && title.equals("血压")) {
                return super.onKeyDown(keyCode, event);
            } else {
                exit();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    private void exit() {
        if (isShow) {
            // Only the "慢病管理" title closes this activity and sets the isothersenceback flag. Any
            // other title is passed to Unity as a back click.
            if ("慢病管理".equals(title)) {
                finish();
                SpUtils.put("isothersenceback", true);
            } else {
                UnityPlayer.UnitySendMessage("Global", "OnCommonBackBtnClicked", "1");
            }
        }
    }

    @Override
    protected boolean regEvent() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginOut(Event event) {
        switch (event.getAction()) {
            case "event_unity_wherehurt":
                // The title comes from Unity and also decides the outcome of exit and onKeyDown.
                title = (String) event.getData();
                tv_title.setText(title);
                break;
            case "event_slowdiseasemanager":
                getUserHighPressureRecord();
                break;
            case "event_unity_baike_finished":
                // Clears the scene-change flag that initView set.
                SpUtils.put("isInchangeSence", false);
                String typeback = (String)event.getData();
                if("2".equals(typeback)){
                    isShow = true;
                    iv_back.setVisibility(View.VISIBLE);
                }
                break;
            case "event_unity_ut_usertagent":
                // Guarded by a stored flag, so once it is set, later events with this action skip
                // getUtAgent.
                boolean isushied = (boolean) SpUtils.get("unity_ut_usertagent", false);
                if (!isushied) {
                    getUtAgent();
                    SpUtils.put("unity_ut_usertagent", true);
                }

                break;
            case "event_slowdiseas_topay":
                finish();
                SpUtils.put("isothersenceback", true);
                break;
        }
    }

    /**
     * Sends nothing when no user is found. Otherwise the token, the user agent and a fixed 406
     * field go to Unity as one colon-joined message, followed by the family code and relation.
     */
    public void getUtAgent() {
        User user = UserManager.getUser();
        if (user != null) {
            String ut = user.getUt();
            String uAgent = HttpHeaderInterceptor.getUserAgent();
            try {
                UnityPlayer.UnitySendMessage("Global", "GetUTAndAgent", ut + ":" + uAgent + ":406");
                sendCodeAndRelation();
                SpUtils.put("isbaikecilck", false);
            } catch (Exception e) {
                // If either Unity call throws, the exception is printed and the isbaikecilck flag
                // is left unchanged.
                e.printStackTrace();
            }
        }
    }

    public void sendCodeAndRelation() {
        // Both values default to empty strings, so when nothing is stored the message is a single
        // colon.
        String code = (String) SpUtils.get("family_code", "");
        String relation = (String) SpUtils.get("family_relation", "");
        Log.e("TagRoles", code + ":" + relation);
        UnityPlayer.UnitySendMessage("Global", "UpdateUnityInfo", code + ":" + relation);
    }

    /**
     * Opens HighPressureFuncActivity with DiseaseType "0" and the manage id from the response. The
     * id falls back to "0" when the data or its id is null.
     */
    void getUserHighPressureRecord() {
        HealthDataManager.getInstance().getUserOrder()
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(new DefaultObserver<BasicResponse<UserHighPressureRecordBean>>() {
                    @Override
                    public void onSuccess(BasicResponse<UserHighPressureRecordBean> response) {
                        Intent it_disease = new Intent(Activity_HighBloodPressure.this, HighPressureFuncActivity.class);
                        String manageId = "0";
                        if (response.getData() != null) {
                            UserHighPressureRecordBean bean = response.getData();
                            if (bean != null && bean.getManageId() != null) {
                                manageId = bean.getManageId();
                            }
                        }
                        it_disease.putExtra("DiseaseType", "0");
                        it_disease.putExtra("manageId", manageId);
                        startActivity(it_disease);
                    }
                });
    }
}
