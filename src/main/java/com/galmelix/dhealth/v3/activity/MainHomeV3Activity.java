/*
 * Main home screen built on the Unity player activity. It gives the Unity player to the
 * application and loads the home fragment into its container. It then asks for permissions and,
 * when the saved login date differs from today, syncs step data. Its public methods that take a
 * string mostly repost the argument as an EventBus Event under a fixed action or open another
 * screen. The back key pops fragments until one is left, after which two presses within two
 * seconds end the process.
 */
package com.galmelix.dhealth.v3.activity;

import com.tbruyelle.rxpermissions2.RxPermissions;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.vellanor.common.utils.EventBusUtils;
import com.vellanor.common.utils.UserManager;

import com.galmelix.dhealth.AppApplication;
import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.UnityProgressBean;
import com.galmelix.dhealth.foodplan.AddPhotoReportFragment;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.mvp.view.activity.DiseaseBodyActivity;
import com.galmelix.dhealth.mvp.view.activity.HumanEncyclopediaActivity;
import com.galmelix.dhealth.mvp.view.activity.HumanStructorDetailsActivity;
import com.galmelix.dhealth.mvp.view.activity.VerifyActivity;
import com.galmelix.dhealth.mvp.view.activity.webview.CommonWebViewActivity;
import com.galmelix.dhealth.mvp.view.fragment.home.v2.HealthyAnylsActivity;
import com.galmelix.dhealth.mvp.view.fragment.home.v2.HealthyDataActivity;
import com.vellanor.common.utils.DensityUtils;
import com.galmelix.dhealth.v3.activity.unity.WhereHurtActivity;
import com.galmelix.dhealth.v4.fragment.MainHomeAddV4Fragment;
import com.vellanor.common.bean.Event;
import com.umeng.analytics.MobclickAgent;
import com.unity3d.player.UnityPlayerActivity;

import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MainHomeV3Activity extends UnityPlayerActivity {
    /**
     * Time of the last back press that showed the exit hint. It starts at 0, so the first press
     * always shows the hint.
     */
    private long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_home);
        // Stores the activity's Unity player on the application object so other code can reach the
        // running Unity view.
        AppApplication.getInstance().setUnityPlayer(mUnityPlayer);

        // The home fragment is loaded only on first creation; after recreation the restored
        // fragment is used.
        if (savedInstanceState == null) {
            loadRootFragment(R.id.fl_container, MainHomeAddV4Fragment.newInstance());
        }
        permissiongen();
        isTodayFirstLogin();
    }

    @SuppressLint("CheckResult")
    private void permissiongen() {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION).subscribe((Consumer<Boolean>) aBoolean -> {
            // 授权结果不做处理
        });
    }

    /**
     * Compares the stored date string with today's date in yyyy-MM-dd format. Today's date is
     * saved before the check, so the comparison depends only on the value read first. For example,
     * a stored value from a previous day triggers a step sync, while a value equal to today does
     * nothing.
     */
    private void isTodayFirstLogin() {
        String lastTime =
                this.getSharedPreferences("LastLoginTime", Activity.MODE_PRIVATE).getString("LoginTime", "2017-04-08");
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String todayTime = df.format(new Date());
        HealthDataManager.saveLastLoginTime(todayTime, this);
        if (!lastTime.equals(todayTime)) {
            //是当天第一次登陆
            HealthDataManager.syncSteps();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With more than one back-stack entry, the top fragment is popped; otherwise exit()
        // decides between the hint and quitting. Super is not called, so the back key never takes
        // its default action here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            int count = getSupportFragmentManager().getBackStackEntryCount();
            if (count > 1) {
                pop();
            } else {
                exit();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The NounBean table is cleared on every call, even when only the hint is shown. A press more
     * than 2000 ms after the last hint shows the hint again and resets the timer. For example,
     * presses 1500 ms apart quit, while presses 2500 ms apart show the hint twice. Quitting
     * finishes the activity and then ends the process with System.exit(0).
     */
    public void exit() {
        AppApplication.getInstance().getDaoSession().getNounBeanDao().deleteAll();
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            this.finish();
            System.exit(0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 只能用于"友盟+"的统计
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // 只能用于"友盟+"的统计
        MobclickAgent.onPause(this);
    }


    public void CallDetail(String id) {
        EventBusUtils.post(new Event("event_details", id));
    }

    /**
     * Opens the shared web view on the activity page. The URL carries the user token, the user ID
     * and a status-bar height of 10 dp converted to pixels.
     */
    public void OnActivityClick(String arg){
        Intent intent = new Intent(this, CommonWebViewActivity.class);
        intent.putExtra("commonwebview_title", "title_fathers_day");
        String ut = UserManager.getInstance().getUt();
        String userId = String.valueOf(UserManager.getInstance().getUserId());
        String url = "https://portal.example/html/dhealth-appx-front/activityIndex?ut=" + ut + "&userId=" + userId +
                "&statusHeight=" + DensityUtils.dp2px(this,10f);

        intent.putExtra("commonwebview_url", url);
        startActivity(intent);
    }

    public void OnSceneFinish(String name) {
        EventBusUtils.post(new Event("event_unity_baike_finished", name));
    }

    public void SendJsonAddr(String name) {
    }

    public void SendJsonAddrZhongYi(String name) {
        EventBusUtils.post(new Event("event_unity_zhongyi_adress", name));
    }

    public void ShowTopBarTitle(String title) {
        EventBusUtils.post(new Event("event_unity_wherehurt", title));
    }

    public void OnDguidBodyClick(String name) {
        EventBusUtils.post(new Event("event_unity_wherehurt_parts_title", name));
    }

    public void ShowFullBodyPedia(String value) {
        Intent it = new Intent(this, HumanStructorDetailsActivity.class);
        it.putExtra("atlasCode", value);
        it.putExtra("isFromHome", true);
        startActivity(it);
    }

    public void OnDiseasePediaClick(String value) {
        Intent it4 = new Intent(this, DiseaseBodyActivity.class);
        startActivity(it4);
    }

    public void OnCheckPediaClick(String value) {
        Intent it4 = new Intent(this, VerifyActivity.class);
        startActivity(it4);
    }

    public void OnBodyPediaClick(String value) {
        Intent it7 = new Intent(this, HumanEncyclopediaActivity.class);
        it7.putExtra("vphuman_position", 0);
        startActivity(it7);
    }

    public void OnDguidClick(String value) {
        Intent it = new Intent(this, WhereHurtActivity.class);
        startActivity(it);
    }

    public void SendAdaData(String data) {
        EventBusUtils.post(new Event("event_unity_ada_report", data));
    }

    public void OnIndividualSceneFinish(String name) {
        EventBusUtils.post(new Event("unity_complete", name));
    }

    /**
     * Wraps the percentage and its identifier in one bean so that a single "unity_progress" event
     * carries both.
     */
    public void NotifyProgressPercent(int progress, String guid) {
        UnityProgressBean unityProgressBean = new UnityProgressBean();
        unityProgressBean.setDesc(guid);
        unityProgressBean.setProgress(progress);
        EventBusUtils.post(new Event("unity_progress", unityProgressBean));
    }

    public void ShowIndividualTopBarTitle(String name) {
        EventBusUtils.post(new Event("event_changehomeunity", name));
    }

    public void SendMessage(String name) {
        EventBusUtils.post(new Event("event_unity_bodyinfo", name));
    }

    public void SendMessageZhongYi(String name) {
        EventBusUtils.post(new Event("sennd_message_cnmedicine", name));
    }

    public void OnIconClick(String icon) {
    }
    public void Awake(String args){
        EventBusUtils.post(new Event("event_unity_ut_usertagent"));
    }

    public void AddReport(String args) {
        // Pushes the photo-report fragment onto this activity's own fragment stack instead of
        // starting a new activity.
        start(AddPhotoReportFragment.newInstance(2));
    }

    public void ShowManBingGuanLi(String value) {
        EventBusUtils.post(new Event("event_slowdiseasemanager"));
    }

    public void OnHealthDataClick(String value) {
        // Records an analytics event before opening the health data screen.
        MobclickAgent.onEvent(this, "app_SY_shuju");
        startActivity(new Intent(this, HealthyDataActivity.class));
    }

    public void OnVirusClick(String value) {
        // Opens the same activity page as OnActivityClick, but with an empty title and without the
        // status-bar height parameter.
        Intent intent = new Intent(this, CommonWebViewActivity.class);
        intent.putExtra("commonwebview_title", "");
        String ut = UserManager.getInstance().getUt();
        String userId = String.valueOf(UserManager.getInstance().getUserId());
        String url = "https://portal.example/html/dhealth-appx-front/activityIndex?ut=" + ut + "&userId=" + userId;
        intent.putExtra("commonwebview_url", url);
        startActivity(intent);
    }

    public void OnHealthAnalysisClick(String value) {
        MobclickAgent.onEvent(this, "app_SY_fenxi");
        startActivity(new Intent(this, HealthyAnylsActivity.class));
    }

    public void SendFileSize(String size) {
        EventBusUtils.post(new Event("event_unity_sendfile", size));
    }

    /**
     * The path argument is not used; only the pay event is posted.
     */
    public void ShowBuyServicePage(String path) {
        EventBusUtils.post(new Event("event_slowdiseas_topay"));
    }
}
