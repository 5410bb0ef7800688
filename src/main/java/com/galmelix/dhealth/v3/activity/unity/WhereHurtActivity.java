/*
 * Hosts the app-wide Unity player view in this screen, tells Unity to switch to the self-diagnosis
 * scene, and turns events raised from Unity into native actions. EventBus events can change the
 * title, open the symptom-type screen, request a report URL and show it in a web view, or mark the
 * scene as loaded. User info fetched at start is kept in a field and must arrive before any report
 * request is made. Back, from the toolbar icon or the hardware key, is held until the scene-loaded
 * event arrives, then closes the page or hands the step to Unity. Messages go to Unity's "Global"
 * object as colon-joined strings.
 */
package com.galmelix.dhealth.v3.activity.unity;

import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellanor.common.utils.RxLifecycleUtils;
import com.vellanor.common.utils.SpUtils;
import com.vellanor.common.utils.ToastUtils;
import com.vellanor.common.utils.UserManager;

import com.galmelix.dhealth.AppApplication;
import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.LeftHandBean;
import com.galmelix.dhealth.data.bean.LeftResultBean;
import com.galmelix.dhealth.data.bean.UserInfoData;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.mvp.view.activity.ada.AdaReportListActivity;
import com.galmelix.dhealth.mvp.view.activity.ada.WhereHurtSymTypeActivity;
import com.galmelix.dhealth.mvp.view.activity.webview.CommonWebViewActivity;
import com.galmelix.dhealth.utils.AppUtils;
import com.galmelix.dhealth.utils.ClickUtils;
import com.google.gson.Gson;
import com.vellanor.common.base.BaseMvpActivity;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.Event;
import com.vellanor.common.bean.User;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.net.interceptor.HttpHeaderInterceptor;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WhereHurtActivity extends BaseMvpActivity implements View.OnClickListener {

    /**
     * Starts as the top-level scene title, and exit() compares against this exact text: while it
     * matches, back closes the page, and once an event sets another title, back is passed to
     * Unity.
     */
    private String title = "哪疼点哪-AI自诊";
    /**
     * Obtained from the application in fillUnity, so it is shared and is neither created nor
     * destroyed here.
     */
    private UnityPlayer mUnityPlayer;
    private ImageView iv_guide;
    private RelativeLayout rl_guide;
    private TextView tv_title;
    /**
     * Stays null until getUserInfoDetail succeeds, and report events that arrive before that are
     * dropped.
     */
    private UserInfoData userInfoData;
    //场景加载完成后置为true，此后才允许退出
    private boolean isBack = false;

    @Override
    protected BasePresenter createPresenter() {
        // There is no presenter, so this screen calls HealthDataManager directly.
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_where_hurt;
    }

    @Override
    protected void initView() {
        fillUnity();
    }

    private ImageView iv_back;

    private LinearLayout ll_serach;


    /**
     * 初始化控件，并把共用的Unity视图挂到当前页面
     */
    private void fillUnity() {

        AppUtils.resetStatusBar(this);
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        iv_guide = findViewById(R.id.iv_guide);
        rl_guide = findViewById(R.id.rl_guide);

        ll_serach = findViewById(R.id.ll_serach);
        iv_back.setOnClickListener(this);
        rl_guide.setOnClickListener(this);
        ll_serach.setOnClickListener(this);
        iv_guide.setOnClickListener(this);

        FrameLayout rl_container = findViewById(R.id.rl_container);
        // The player comes from the application, so its view may still be attached to the page
        // that showed it last.
        mUnityPlayer = AppApplication.getInstance().getUnityPlayer();
        //告诉现在是切换到自诊页面,然后让unity做处理 外部一级目录进入之后是 哪疼点哪-AI自诊
        UnityPlayer.UnitySendMessage("Global", "ChangeScene", "natengdianna");
        // This stays true until the scene-loaded event sets it back to false.
        SpUtils.put("isInchangeSence", true);
        View v = mUnityPlayer.getView();
        ViewGroup parent = (ViewGroup) v.getParent();
        // A view can have only one parent, and addView throws if it is still attached elsewhere;
        // removeAllViews clears every child of that old parent, not just the player view.
        if (parent != null) {
            parent.removeAllViews();
        }
        rl_container.addView(v);
        initRegister();
    }


    private void initRegister() {
        // The request is bound to this activity's lifecycle, and only onSuccess stores the data.
        HealthDataManager.getInstance().getUserInfoDetail()
                .compose(RxLifecycleUtils.bindLifecycle(this))
                .subscribe(new DefaultObserver<BasicResponse<UserInfoData>>() {

                    @Override
                    public void onSuccess(BasicResponse<UserInfoData> response) {
                        userInfoData = response.getData();
                    }
                });
    }


    @Override
    protected boolean regEvent() {
        // Returning true registers this activity with EventBus so that onLoginOut receives events.
        return true;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginOut(Event event) {
        // Every Event is dispatched by its action string on the main thread, whatever the method
        // name says, and unknown actions do nothing.
        switch (event.getAction()) {
            case "event_unity_ut_usertagent":
                getUtAgent();
                break;
            case "event_familychanged":
                sendCodeAndRelation();
                break;
            case "event_unity_wherehurt":
                // The data must be a String, and it becomes the title that exit() checks.
                title = (String) event.getData();
                tv_title.setText(title);
                break;
            case "event_unity_wherehurt_parts_title":
                Intent intent = new Intent(this, WhereHurtSymTypeActivity.class);
                // The part name comes from Unity and is passed on through toString().
                intent.putExtra("PARTS_NAME", event.getData().toString());
                startActivity(intent);
                break;
            case "event_unity_ada_report":
                if (userInfoData == null) {
                    break;
                }
                String args = (String) event.getData();
                LeftHandBean.AttachmentBean attachmentBean = new LeftHandBean.AttachmentBean();
                attachmentBean.setRaw_sentence(args);
                String gender;
                // A gender of "0" maps to 男 and any other value maps to 女.
                if (userInfoData.getGender().equals("0")) {
                    //表示男
                    gender = "男";
                }else {
                    gender = "女";
                }
                LeftHandBean leftHandBean = new LeftHandBean();
                // The age gets the suffix 岁, the timestamp is the current milliseconds as text,
                // and the sentence from Unity is used both as the message and as the attachment's
                // raw sentence.
                LeftHandBean.UserMessageBean userMessageBean = new LeftHandBean.UserMessageBean(userInfoData.getAge()
                        + "岁", gender, args, userInfoData.getUserId(), System.currentTimeMillis() + "", attachmentBean);
                leftHandBean.setUserMessage(userMessageBean);
                HashMap<String, Object> hashMap = new HashMap<String, Object>();
                // userMessage is serialised to a JSON string and nested inside the outer object,
                // so the body looks like {"userMessage":"{\"...\"}"}.
                hashMap.put("userMessage", new Gson().toJson(userMessageBean));
                String result = new Gson().toJson(hashMap);
                RequestBody body = RequestBody.create(MediaType.parse("application/json"), result);
                HealthDataManager.getInstance().getZuoshouSkipUrl(body)
                        .compose(RxLifecycleUtils.bindLifecycleWithLoading(this))
                        .subscribe(new DefaultObserver<BasicResponse<LeftResultBean>>() {
                            @Override
                            public void onSuccess(BasicResponse<LeftResultBean> response) {
                                // The returned URL opens in a web view titled with the user's
                                // sentence.
                                String url = response.getData().getUrl();
                                Intent it = new Intent(WhereHurtActivity.this, CommonWebViewActivity.class);
                                it.putExtra("commonwebview_title", args);
                                it.putExtra("commonwebview_url", url);
                                startActivity(it);
                            }
                        });
                break;
            case "event_unity_baike_finished":
                // This is the scene-loaded signal: the flag is cleared, back is unlocked and the
                // back icon appears.
                SpUtils.put("isInchangeSence", false);
                isBack = true;
                iv_back.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Taps are debounced per view id, so a fast second tap on the same control is ignored.
        if (ClickUtils.isFastDoubleClick(v.getId())) return;
        switch (v.getId()) {
            case R.id.iv_back:
                exit();
                break;
            case R.id.iv_guide:
                startActivity(new Intent(this, AdaReportListActivity.class));
                //获取用户列表的报告
                break;
            case R.id.rl_guide:
                Intent it_guide = new Intent(this, CommonWebViewActivity.class);
                it_guide.putExtra("commonwebview_title", "");
                // This opens a fixed guide page with an empty title.
                it_guide.putExtra("commonwebview_url", "https://app.example/html/front/guide");
                startActivity(it_guide);
                break;
        }
    }

    //给unity发消息，某某用户的UT:user-agent
    public void getUtAgent() {
        // Nothing is sent without a logged-in user. Unity receives "ut:userAgent:406", then the
        // family info, and then "isbaikecilck" is reset; if a send throws, the exception is
        // printed and the later steps are skipped.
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
        // Both values default to empty, so with nothing stored Unity receives just ":".
        String code = (String) SpUtils.get("family_code", "");
        String relation = (String) SpUtils.get("family_relation", "");
        Log.e("TagRoles", code + ":" + relation);
        UnityPlayer.UnitySendMessage("Global", "UpdateUnityInfo", code + ":" + relation);
    }

    /**
     * 拦截手机上的返回按键，交给exit处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            // The key is not passed to super, so the default back handling does not run here and
            // exit() alone decides what back does.
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 退出页面方法的封装
     */
    private void exit() {
        //表示已经出现了退出图标，说明场景加载完毕
        if (isBack) {
            // With the top-level title, back marks "isothersenceback" and closes the page.
            if (title.equals("哪疼点哪-AI自诊")) {
                SpUtils.put("isothersenceback", true);
                finish();
            } else {
                // With a nested title, Unity handles the back step and may later send a new title.
                UnityPlayer.UnitySendMessage("Global", "OnCommonBackBtnClicked", "0");
            }
        } else {
            // Before the scene-loaded event, back only shows a wait message.
            ToastUtils.show("请等待场景加载完成");
        }

    }
}
