/*
 * Shows the user's bound family members as a horizontal snapping carousel, with a details panel
 * for the selected member and entries into the health modules. initView wires the views, then
 * starts loadRoles for the carousel and loadFamilyInfo for the panel. When a scroll comes to rest,
 * the child nearest the screen centre is chosen, its relation code becomes a label, and
 * loadFamilyInfo records it as currentCode. Before the health data or survey module opens,
 * switchFamily compares currentCode with the stored "family_code" and may ask to switch. Unbinding
 * and the bind-success event both reset the state and reload the list and the panel.
 */
package com.galmelix.dhealth.mvp.view.fragment.my;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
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
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.mvp.view.activity.BindingRolesActivity;
import com.galmelix.dhealth.mvp.view.activity.webview.HealthAssessmentWebActivity;
import com.galmelix.dhealth.mvp.view.adapter.FamilyMemberAdapter;
import com.galmelix.dhealth.mvp.view.fragment.home.v2.ExpertInterpretFragment;
import com.galmelix.dhealth.mvp.view.fragment.home.v2.HealthyDataActivity;
import com.galmelix.dhealth.utils.AppUtils;
import com.galmelix.dhealth.utils.view.GalleryLayoutManager;
import com.google.gson.Gson;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.Event;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.vellanor.common.utils.EventBusUtils;
import com.vellanor.common.utils.RxLifecycleUtils;
import com.vellanor.common.utils.SpUtils;
import com.vellanor.common.utils.ToastUtils;

/**
 * 我的家人
 */
public class MyFamilyFragment extends BaseMvpFragment implements View.OnClickListener {


    private RecyclerView familyRecycler;
    private FamilyMemberAdapter adapter;

    private TextView unbindButton;
    private TextView phoneText;
    private TextView genderAgeText;

    private RelativeLayout healthDataLayout;
    private TextView healthDataStatusText;

    private RelativeLayout healthSurveyLayout;
    private TextView healthSurveyStatusText;

    private TextView reportUploadStatusText;
    private TextView reportInterpretStatusText;
    private TextView nameText;
    private RelativeLayout reportUploadLayout;
    private RelativeLayout reportReadLayout;
    /**
     * Starts empty and is replaced by the server list; switchFamily searches it to find the stored
     * member and the displayed member.
     */
    private List<SelectedRoleBean> roles;
    /**
     * Lets the carousel pick a member only once per drag: it is cleared when scrolling goes idle
     * and set again when a new drag starts.
     */
    private boolean allowSnap = true;
    /**
     * Code of the member shown in the panel. loadFamilyInfo sets it before its request returns,
     * and unbind and switchFamily read it.
     */
    private String currentCode = "";
    /**
     * Relation label of the carousel selection, saved as "family_relation" together with the code
     * when the user agrees to switch.
     */
    private String currentRelation = "";

    /**
     * No presenter is used; every request goes straight through HealthDataManager in this class.
     */
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    public static MyFamilyFragment newInstance() {
        MyFamilyFragment fragment = new MyFamilyFragment();
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_family;
    }

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _mActivity.finish();
            }
        });
        ImageView iv_add = findViewById(R.id.iv_add);
        iv_add.setOnClickListener(this);


        familyRecycler = findViewById(R.id.recy_family);

        unbindButton = findViewById(R.id.tv_unbind);

        genderAgeText = findViewById(R.id.tv_genderAge);
        healthDataLayout = findViewById(R.id.rl_hedata);

        phoneText = findViewById(R.id.tv_phone);



        nameText = findViewById(R.id.tv_famername);

        healthSurveyLayout = findViewById(R.id.rl_heevalute);
        reportUploadLayout = findViewById(R.id.rl_reportup);
        reportReadLayout = findViewById(R.id.report_read);

        healthDataStatusText = findViewById(R.id.tvhe1);
        healthSurveyStatusText = findViewById(R.id.tvhe2);
        reportUploadStatusText = findViewById(R.id.tvhe3);
        reportInterpretStatusText = findViewById(R.id.tvhe4);

        unbindButton.setOnClickListener(this);
        healthDataLayout.setOnClickListener(this);
        healthSurveyLayout.setOnClickListener(this);
        reportUploadLayout.setOnClickListener(this);
        reportReadLayout.setOnClickListener(this);

        familyRecycler.setLayoutManager(new GalleryLayoutManager());
        adapter = new FamilyMemberAdapter();
        // Half the screen width serves as the x coordinate of the screen centre. On a 1080 px
        // screen it is 540, so a child whose left edge is at 500 gets a distance of 40.
        int width = AppUtils.getScreenWidth((Context) _mActivity) / 2;

        familyRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Log.d("scroll", "SCROLL_STATE_IDLE");
                    // The snap helper's settle scroll ends in another idle state, and this flag
                    // makes that later idle do nothing unless a new drag has started.
                    if (allowSnap) {
                        allowSnap = false;
                        // Pick the child whose left edge is closest to the screen centre
                        List<Integer> list = new ArrayList<>();
                        // Distances are added in child order, so index i in the list maps back to
                        // getChildAt(i).
                        for (int i = 0; i < recyclerView.getChildCount(); i++) {
                            View view = recyclerView.getChildAt(i);
                            int[] location = new int[2];
                            view.getLocationOnScreen(location);
                            Log.e("x,y", location[0] + ":" + location[1]);
                            int res = Math.abs(location[0] - width);
                            list.add(res);
                        }
                        int minValue = Collections.min(list);
                        // When two children are equally close, the break below makes the first one
                        // in child order win.
                        for (int i = 0; i < list.size(); i++) {
                            int distance = list.get(i);
                            if (distance == minValue) {
                                View view = recyclerView.getChildAt(i);
                                // The child index is turned into an adapter position, because the
                                // adapter holds the beans by position, not by visible child.
                                int postiton = recyclerView.getChildAdapterPosition(view);
                                SelectedRoleBean roleBean = adapter.getItem(postiton);

                                // An unknown relation code or an empty relation type leaves the
                                // label empty.
                                currentRelation = "";
                                if (!TextUtils.isEmpty(roleBean.getRelationType())) {
                                    String value = "";
                                    String relationType = roleBean.getRelationType();
                                    // Maps the server relation code to the label that is stored
                                    // later; for example "2" gives 配偶.
                                    switch (relationType) {
                                        case "-1":
                                            value = "本人";
                                            break;
                                        case "1":
                                            value = "父母";
                                            break;
                                        case "2":
                                            value = "配偶";
                                            break;
                                        case "3":
                                            value = "子女";
                                            break;
                                        case "4":
                                            value = "长辈";
                                            break;
                                        case "0":
                                            value = "其他";
                                            break;
                                        default:
                                            break;
                                    }
                                    currentRelation = value;
                                }
                                // Shows the chosen member's details and makes that code current.
                                loadFamilyInfo(roleBean.getCode());
                                break;
                            }
                        }
                    }
                }
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    Log.d("scroll", "SCROLL_STATE_SETTLING");
                }
                // A new touch drag lets the next idle state pick a member again.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    Log.d("scroll", "SCROLL_STATE_DRAGGING");
                    allowSnap = true;
                }
            }
        });

        familyRecycler.setAdapter(adapter);
        // The snap helper settles a child at the centre after a fling, which produces the idle
        // state the listener above reacts to.
        new androidx.recyclerview.widget.LinearSnapHelper().attachToRecyclerView(familyRecycler);


        // The two requests run independently; the panel may fill before the carousel has any
        // items.
        loadRoles();

        loadFamilyInfo("");
    }

    @Override
    protected void initData() {


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_unbind:

                HashMap<String, Object> params = new HashMap<>();
                // The code is captured now because a scroll can change currentCode before the
                // response arrives.
                final String unbindCode = currentCode;
                params.put("code", unbindCode);
                String json = (new Gson()).toJson(params);
                RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
                HealthDataManager.getService().unbindFamily(body)
                        .compose(RxLifecycleUtils.bindToLifecycle(this))
                        .subscribe(new DefaultObserver<BasicResponse>() {
                            @Override
                            public void onSuccess(BasicResponse response) {
                                ToastUtils.show("解绑成功");
                                String code = (String) SpUtils.get("family_code", "");
                                // Clears the stored selection and notifies subscribers only when
                                // the unbound member was the stored one.
                                if (unbindCode.equals(code)) {
                                    SpUtils.put("family_code", "");
                                    SpUtils.put("family_relation", "");
                                    EventBusUtils.post(new Event("event_familychanged"));
                                }
                                // Resets the relation and reloads both the carousel and the panel
                                // from the server after the unbind.
                                currentRelation = "";
                                loadRoles();
                                loadFamilyInfo("");
                            }
                        });

                break;
            // Health data and survey go through switchFamily, so the stored member matches the one
            // on screen before the module opens.
            case R.id.rl_hedata:
                switchFamily(0);
                break;
            case R.id.rl_heevalute:
                switchFamily(1);
                break;
            // Report upload and interpretation open directly, without checking or changing the
            // stored member.
            case R.id.rl_reportup:
                openModule(2);
                break;
            case R.id.report_read:
                openModule(3);

                break;
            case R.id.iv_add:


                // Bind results come back through the "event_familybind_sucess" event handled in
                // onLoginOut, not through an activity result.
                startActivity(new Intent(_mActivity, BindingRolesActivity.class));


                break;
        }
    }

    /**
     * roles is emptied at once, so switchFamily called before the response arrives finds no
     * matching beans and passes nulls to the dialog.
     */
    private void loadRoles() {
        roles = new ArrayList<>();

        HealthDataManager.getService().listFamilyMembers().compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(new DefaultObserver<BasicResponse<List<SelectedRoleBean>>>() {
                    @Override
                    public void onSuccess(BasicResponse<List<SelectedRoleBean>> response) {
                        roles = response.getData();
                        // The same list object becomes the adapter data, so roles and the carousel
                        // positions refer to the same beans.
                        adapter.setNewData(roles);
                    }


                });
    }

    /**
     * Records the code before the request, so clicks made before the response still act on the
     * newly selected member.
     */
    private void loadFamilyInfo(String code) {
        currentCode = code;
        HashMap<String, Object> params = new HashMap<>();
        params.put("code", code);
        String json = (new Gson()).toJson(params);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
        HealthDataManager.getService().getFamilyMemberInfo(body)
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(new DefaultObserver<BasicResponse<FamilyMeInfoBean>>() {
                    @Override
                    public void onSuccess(BasicResponse<FamilyMeInfoBean> response) {
                        final FamilyMeInfoBean bean = response.getData();
                        nameText.setText("家人信息： " + bean.getName());
                        // A relation type of "-1" (labelled 本人 in the carousel mapping) hides the
                        // unbind button; any other value shows it.
                        if (bean.getRelationType().equals("-1")) {
                            unbindButton.setVisibility(View.GONE);
                        } else {
                            unbindButton.setVisibility(View.VISIBLE);
                        }
                        phoneText.setText(bean.getAccount());
                        // Gender "0" shows 男; any other value, null included, shows 女, and the
                        // constant-first equals avoids a NullPointerException on null.
                        if("0".equals(bean.getGender())){
                            genderAgeText.setText("男 / " + bean.getAge());
                        }else {
                            genderAgeText.setText("女 / " + bean.getAge());
                        }

                        // The four status texts are shown exactly as the server sends them, with
                        // no mapping.
                        healthDataStatusText.setText(bean.getHealthDataStatus());
                        healthSurveyStatusText.setText(bean.getHealthSurveyStatus());
                        reportUploadStatusText.setText(bean.getReportUploadStatus());
                        reportInterpretStatusText.setText(bean.getReportInterpretStatus());
                    }
                });
    }

    /**
     * If the stored code differs from the displayed one, the matching beans are looked up and a
     * confirm dialog is shown; otherwise the module opens at once. For example, with "A" stored
     * and "B" displayed, the dialog gets A's and B's beans, and either one stays null if it is not
     * in roles.
     */
    private void switchFamily(int from) {
        String oldcode = (String) SpUtils.get("family_code", "");
        if (!oldcode.equals(currentCode)) {
            SelectedRoleBean oldBean = null;
            SelectedRoleBean newBean = null;
            for (int i = 0; i < roles.size(); i++) {
                final SelectedRoleBean roleBean = roles.get(i);
                if (roleBean.getCode().equals(oldcode)) {
                    oldBean = roleBean;
                }
                if (roleBean.getCode().equals(currentCode)) {
                    newBean = roleBean;
                }
            }
            AppUtils.showChangeMemberDialog(_mActivity, oldBean, newBean, new AppUtils.AgreeListener() {
                @Override
                public void onagree() {
                    // On agreement the displayed member becomes the stored one, subscribers are
                    // told through "event_familychanged", and only then does the module open.
                    SpUtils.put("family_code", currentCode);
                    SpUtils.put("family_relation", currentRelation);
                    EventBusUtils.post(new Event("event_familychanged"));
                    openModule(from);
                }

                // Declining keeps the stored member and opens nothing.
                @Override
                public void disagree() {

                }
            });
        } else {
            openModule(from);
        }
    }

    /**
     * Values 0 and 1 start activities, while 2 and 3 log an analytics event and push a fragment
     * onto this fragment's stack; any other value does nothing.
     */
    private void openModule(int i) {
        switch (i) {
            case 0:
                startActivity(new Intent(_mActivity, HealthyDataActivity.class));
                break;
            case 1:
                startActivity(new Intent(_mActivity, HealthAssessmentWebActivity.class));
                break;
            case 2:
                MobclickAgent.onEvent(_mActivity, "app_JK_SJ_tijianbaogao");
                start(MedicalReportFragment.newInstance());
                break;
            case 3:
                MobclickAgent.onEvent(_mActivity, "app_FW_baogaojiedu");
                start(ExpertInterpretFragment.newInstance(null));
                break;
        }
    }

    @Override
    protected boolean regEvent() {
        return true;
    }

    /**
     * Runs on the main thread and reacts only to a successful bind: it clears the selection and
     * reloads the carousel and the panel, and it ignores every other action.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginOut(Event event) {
        String action = event.getAction();
        switch (action){
            case "event_familybind_sucess":
                currentCode = "";
                currentRelation = "";
                loadRoles();
                loadFamilyInfo("");
                break;
        }

    }
}
