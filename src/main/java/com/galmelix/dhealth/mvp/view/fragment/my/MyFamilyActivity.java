/*
 * Shows family members in a horizontally snapping carousel and, for the member nearest the screen
 * middle, fetches and displays that member's details and four status lines. The member list and
 * the per-member info come from two separate service calls. currentFamilyCode tracks the member on
 * screen and is shared by the info callback, the unbind action and the feature entries. Opening a
 * feature first compares that code with the one persisted under "family_code". When they differ,
 * it asks for confirmation before switching the stored member and posting a change event.
 */
package com.galmelix.dhealth.mvp.view.fragment.my;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.FamilyMeInfoBean;
import com.galmelix.dhealth.data.bean.SelectedRoleBean;
import com.galmelix.dhealth.foodplan.MedicalReportFragment;
import com.galmelix.dhealth.mvp.view.activity.BindingRolesActivity;
import com.galmelix.dhealth.mvp.view.activity.webview.HealthAssessmentWebActivity;
import com.galmelix.dhealth.mvp.view.adapter.FamilyMemberAdapter;
import com.galmelix.dhealth.mvp.view.fragment.home.v2.ExpertInterpretFragment;
import com.galmelix.dhealth.mvp.view.fragment.home.v2.HealthyDataActivity;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.utils.AppUtils;
import com.galmelix.dhealth.utils.view.GalleryLayoutManager;
import com.google.gson.Gson;
import com.vellanor.common.base.BaseMvpActivity;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.Event;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import com.vellanor.common.utils.EventBusUtils;
import com.vellanor.common.utils.RxLifecycleUtils;
import com.vellanor.common.utils.SpUtils;
import com.vellanor.common.utils.ToastUtils;
import okhttp3.MediaType;
import okhttp3.RequestBody;

public class MyFamilyActivity  extends BaseMvpActivity implements View.OnClickListener{
    private RecyclerView familyList;
    private FamilyMemberAdapter familyAdapter;
    private TextView unbindButton;
    private TextView genderAgeText;
    private RelativeLayout healthDataLayout;
    private TextView phoneText;
    private TextView healthDataStatusText;
    private TextView healthSurveyStatusText;
    private TextView reportUploadStatusText;
    private TextView reportInterpretStatusText;
    private RelativeLayout healthEvaluateLayout;
    private RelativeLayout reportUploadLayout;
    private RelativeLayout reportReadLayout;
    private TextView familyNameText;
    /**
     * Members from the last successful list call; replaced with an empty list at the start of each
     * load, so confirmAndOpen searches an empty list until the reply arrives.
     */
    private List<SelectedRoleBean> roleList;
    /**
     * Armed by a drag and consumed by the next idle state, so each drag gesture triggers at most
     * one info load; it starts true so the first idle after any scroll also loads.
     */
    private boolean autoSelectPending = true;
    /**
     * Code of the member whose info was last requested; it is set before the request goes out and
     * is then used to drop late replies and as the target of unbind and member switching.
     */
    private String currentFamilyCode = "";
    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_family;
    }

    @Override
    protected void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageView iv_add = (ImageView) findViewById(R.id.iv_add);
        iv_add.setOnClickListener(this);
        familyList = (RecyclerView)findViewById(R.id.recy_family);
        unbindButton = findViewById(R.id.tv_unbind);
        genderAgeText = findViewById(R.id.tv_genderAge);
        healthDataLayout = findViewById(R.id.rl_hedata);
        phoneText = findViewById(R.id.tv_phone);
        familyNameText = findViewById(R.id.tv_famername);
        healthEvaluateLayout = findViewById(R.id.rl_heevalute);
        reportUploadLayout = findViewById(R.id.rl_reportup);
        reportReadLayout = findViewById(R.id.report_read);
        healthDataStatusText = findViewById(R.id.tvhe1);
        healthSurveyStatusText = findViewById(R.id.tvhe2);
        reportUploadStatusText = findViewById(R.id.tvhe3);
        reportInterpretStatusText = findViewById(R.id.tvhe4);
        unbindButton.setOnClickListener(this);
        healthDataLayout.setOnClickListener(this);
        healthEvaluateLayout.setOnClickListener(this);
        reportUploadLayout.setOnClickListener(this);
        reportReadLayout.setOnClickListener(this);
        familyList.setLayoutManager(new GalleryLayoutManager());
        familyAdapter = new FamilyMemberAdapter();
        // Half the screen width, the horizontal middle that item positions are measured against.
        final  int width = AppUtils.getScreenWidth((Context) this) /2;
        familyList.addOnScrollListener(new  RecyclerView.OnScrollListener() {

            //当滑动状态发生改变时调用此方法
            //参数newState的取值:
            //SCROLL_STATE_IDLE(0:停止滑动)、SCROLL_STATE_DRAGGING(1:手指拖动)、SCROLL_STATE_SETTLING(2:惯性滑动)
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Once scrolling has stopped and the snap has settled, the child closest to the
                // middle is picked and its info loaded.
                if(newState == 0){
                    Log.d("scroll", "SCROLL_STATE_IDLE");
                    if (autoSelectPending) {
                        autoSelectPending = false;
                        List<Integer> list = new ArrayList<>();

                        // Only children currently laid out are measured, and list index i matches
                        // child index i so the second loop can map a distance back to its view.
                        for (int i = 0; i < recyclerView.getChildCount(); i++) {
                            View view2 = recyclerView.getChildAt(i);
                            //获取每个item控件的x,y坐标()
                            int[] location = new int[2];
                            // Distance uses the child's left edge x, not its center; e.g. with a
                            // 1080-pixel screen width is 540, and children at x 120, 500 and 880
                            // give 420, 40 and 340, so the second child is chosen.
                            view2.getLocationOnScreen(location);
                            Log.e("x,y", location[0] + ":" + location[1]);
                            //与中间位置的距离
                            int res = Math.abs(location[0] - width);
                            //将与中间位置的距离保存到list
                            list.add(res);
                        }

                        //获取最小的数，就是距离中间位置最近的那个
                        int num = Collections.min(list);
                        // On a tie the first child in layout order wins because the loop breaks on
                        // the first match.
                        for (int i = 0; i < list.size(); i++) {
                            //找到item控件
                            if (list.get(i) == num) {
                                View view2 = recyclerView.getChildAt(i);
                                //获取item的位置
                                int postiton = recyclerView.getChildAdapterPosition(view2);
                                SelectedRoleBean  roleBean = familyAdapter.getItem(postiton);
                                loadFamilyInfo(roleBean.getCode());
                                break;
                            }
                        }

                    }
                }
                if(newState == 2){
                    Log.d("scroll", "SCROLL_STATE_SETTLING");
                }
                if(newState == 1){
                    Log.d("scroll", "SCROLL_STATE_DRAGGING");
                    // A new drag re-arms selection for the next idle state.
                    autoSelectPending = true;
                }
            }
        });

        familyList.setAdapter(familyAdapter);
        // LinearSnapHelper settles the item nearest the center onto the center after a fling,
        // which is what the idle-state measurement then finds.
        new androidx.recyclerview.widget.LinearSnapHelper().attachToRecyclerView(familyList);
        loadRoles();
        // This info request is issued independently of loadRoles and does not wait for the member
        // list to arrive.
        loadFamilyInfo("");

    }

    /**
     * Fetches the member list and hands it to the adapter; only onSuccess is handled here, and any
     * other outcome is left to DefaultObserver.
     */
    private void loadRoles() {
        roleList = new ArrayList<>();
        HealthDataManager.getService().listFamilyMembers()
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(new DefaultObserver<BasicResponse<List<SelectedRoleBean>>>() {
                    @Override
                    public void onSuccess(BasicResponse<List<SelectedRoleBean>> response) {
                        roleList = response.getData();
                        familyAdapter.setNewData(roleList);
                    }
                });
    }

    /**
     * Posts {"code": code} as a JSON body and fills the detail views from the reply;
     * currentFamilyCode is updated immediately, before the reply, so a later call supersedes an
     * earlier one.
     */
    private void loadFamilyInfo(String code) {
        currentFamilyCode = code;
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("code", code);
        String result = new Gson().toJson(hashMap);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), result);
        HealthDataManager.getService().getFamilyMemberInfo(body)
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(new DefaultObserver<BasicResponse<FamilyMeInfoBean>>() {
                    @Override
                    public void onSuccess(BasicResponse<FamilyMeInfoBean> response) {
                        // Replies are matched against the latest requested code; if the user
                        // scrolled to another member while this request was in flight, the stale
                        // reply is discarded instead of overwriting newer data.
                        if (!code.equals(currentFamilyCode)) return;
                        FamilyMeInfoBean bean = response.getData();
                        familyNameText.setText("家人信息： " + bean.getName());
                        if (bean.getRelationType().equals("-1")) {
                            unbindButton.setVisibility(View.GONE);
                        } else {
                            unbindButton.setVisibility(View.VISIBLE);
                        }
                        phoneText.setText(bean.getAccount());
                        // Gender "0" selects the first label; every other value, including null,
                        // falls to the second, since the constant is the receiver of equals.
                        if ("0".equals(bean.getGender())) {
                            genderAgeText.setText("男 / " + bean.getAge());
                        } else {
                            genderAgeText.setText("女 / " + bean.getAge());
                        }
                        healthDataStatusText.setText(bean.getHealthDataStatus());
                        healthSurveyStatusText.setText(bean.getHealthSurveyStatus());
                        reportUploadStatusText.setText(bean.getReportUploadStatus());
                        reportInterpretStatusText.setText(bean.getReportInterpretStatus());
                    }
                });
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter is supplied; network calls go directly to the service from this activity.
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add:
                startActivity(new Intent(this, BindingRolesActivity.class));
                break;
            case R.id.tv_unbind:
                // Unbinds whichever member is current at click time; on success both the list and
                // the details are reloaded, and the details call with an empty code also resets
                // currentFamilyCode.
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("code", currentFamilyCode);
                String result = new Gson().toJson(hashMap);
                RequestBody body = RequestBody.create(MediaType.parse("application/json"), result);
                HealthDataManager.getService().unbindFamily(body)
                        .compose(RxLifecycleUtils.bindToLifecycle(this))
                        .subscribe(new DefaultObserver<BasicResponse>() {
                            @Override
                            public void onSuccess(BasicResponse response) {
                                ToastUtils.show("解绑成功");
                                loadRoles();
                                loadFamilyInfo("");
                            }
                        });
                break;
            case R.id.rl_hedata:
                // The numbers passed here are the selectors that openFeature switches on.
                confirmAndOpen(0);
                break;
            case R.id.rl_heevalute:
                confirmAndOpen(1);
                break;
            case R.id.rl_reportup:
                confirmAndOpen(2);
                break;
            case R.id.report_read:
                confirmAndOpen(3);
                break;
        }
    }

    /**
     * When the persisted member equals the current one, the feature opens directly; otherwise a
     * dialog showing the old and new member must be accepted first.
     */
    private void confirmAndOpen(int from) {
        String oldcode = (String) SpUtils.get("family_code", "");
        if (!oldcode.equals(currentFamilyCode)) {
            SelectedRoleBean oldBean = null;
            SelectedRoleBean newBean = null;
            for (int i = 0; i < roleList.size(); i++) {
                SelectedRoleBean roleBean = roleList.get(i);
                // Both lookups run in one pass; a code not present in roleList leaves its bean
                // null when passed to the dialog.
                if (roleBean.getCode().equals(oldcode)) oldBean = roleBean;
                if (roleBean.getCode().equals(currentFamilyCode)) newBean = roleBean;
            }
            AppUtils.showChangeMemberDialog(this, oldBean, newBean, new AppUtils.AgreeListener() {
                @Override
                public void onagree() {
                    // Persisting and posting happen before the feature starts, so the stored code
                    // already matches the current member when the new screen opens.
                    SpUtils.put("family_code", currentFamilyCode);
                    EventBusUtils.post(new Event("event_familychanged"));
                    openFeature(from);
                }

                @Override
                public void disagree() {

                }
            });
        } else {
            openFeature(from);
        }
    }

    /**
     * Values 0 and 1 start activities, while 2 and 3 record an analytics event and then push a
     * fragment via start; any other value does nothing.
     */
    private void openFeature(int from) {
        switch (from) {
            case 0:
                startActivity(new Intent(this, HealthyDataActivity.class));
                break;
            case 1:
                startActivity(new Intent(this, HealthAssessmentWebActivity.class));
                break;
            case 2:
                MobclickAgent.onEvent(this, "app_JK_SJ_tijianbaogao");
                start(MedicalReportFragment.newInstance());
                break;
            case 3:
                MobclickAgent.onEvent(this, "app_FW_baogaojiedu");
                start(ExpertInterpretFragment.newInstance(null));
                break;
        }
    }
}
