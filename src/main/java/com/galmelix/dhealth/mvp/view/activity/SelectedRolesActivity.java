/*
 * Shows the family member list returned by listFamilyMembers, with the member whose code equals
 * the stored "family_code" marked as selected. Tapping a row makes it the only selected entry and
 * records its code and a relation label derived from its relation type. Confirming writes both to
 * SpUtils and posts "event_familychanged" only when the code differs from the stored one, then
 * closes the screen. The add entry opens BindingRolesActivity, and an "event_familybind_sucess"
 * event reloads the list; regEvent returning true registers this screen for events.
 */
package com.galmelix.dhealth.mvp.view.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellanor.common.utils.EventBusUtils;
import com.vellanor.common.utils.RxLifecycleUtils;
import com.vellanor.common.utils.SpUtils;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.SelectedRoleBean;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.mvp.view.adapter.SelectedRolesAdapter;
import com.galmelix.dhealth.utils.AppUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.vellanor.common.base.BaseMvpActivity;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.Event;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 选择角色的activity
 */
public class SelectedRolesActivity extends BaseMvpActivity implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener {


    private RecyclerView recy_selectroles;
    private LinearLayout ll_addfamily;
    private SelectedRolesAdapter rolesAdapter;
    private List<SelectedRoleBean> roleBeanList;
    /**
     * Starts as the stored code and changes only when a row is tapped, so confirming without a tap
     * changes nothing.
     */
    private String code;
    /**
     * Empty until a row is tapped; it is written only together with a changed code.
     */
    private String relation="";

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_selectroles;
    }

    @Override
    protected void initView() {
        AppUtils.setStatusBarLightMode(this);
        recy_selectroles = findViewById(R.id.recy_selectroles);
        ll_addfamily = findViewById(R.id.ll_addfamily);
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView tv_confirm = findViewById(R.id.tv_confirm);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recy_selectroles.setLayoutManager(new LinearLayoutManager(this));
        rolesAdapter = new SelectedRolesAdapter();
        recy_selectroles.setAdapter(rolesAdapter);
        ll_addfamily.setOnClickListener(this);
        rolesAdapter.setOnItemClickListener(this);
        code = (String) SpUtils.get("family_code", "");
        tv_confirm.setOnClickListener(this);

        initRetrofit();
    }

    private void initRetrofit() {
        // Reset to an empty list before the request, so a tap before the response arrives loops
        // over nothing.
        roleBeanList = new ArrayList<>();
        HealthDataManager.getService().listFamilyMembers()
                .compose(RxLifecycleUtils.bindLifecycle(this))
                .subscribe(new DefaultObserver<BasicResponse<List<SelectedRoleBean>>>() {
                    @Override
                    public void onSuccess(BasicResponse<List<SelectedRoleBean>> response) {
                        // The response replaces the list, so onItemClick later works on the same
                        // objects the adapter shows.
                        roleBeanList = response.getData();
                        for (int i = 0; i < roleBeanList.size(); i++) {
                            SelectedRoleBean selectedRoleBean = roleBeanList.get(i);
                            // Only an exact code match is selected; if no member matches the
                            // stored code, no row starts selected.
                            if (selectedRoleBean.getCode().equals(code)){
                                selectedRoleBean.setSelected(true);
                            }else {
                                selectedRoleBean.setSelected(false);
                            }
                        }
                        rolesAdapter.setNewData(roleBeanList);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_addfamily://添加家庭角色
                startActivity(new Intent(this, BindingRolesActivity.class));
                break;
            case R.id.tv_confirm://选择完毕
                String oldCode = (String) SpUtils.get("family_code", "");
                // For example, with "A" stored and "B" chosen, both values are saved and the event
                // is posted; choosing "A" again just closes.
                if(!oldCode.equals(code)){
                    SpUtils.put("family_code",code);
                    SpUtils.put("family_relation",relation);
                    EventBusUtils.post(new Event("event_familychanged"));
                }
                finish();
                break;
        }
    }


    @Override
    protected boolean regEvent() {
        return true;
    }

    /**
     * Runs on the main thread because it reloads the list and updates the adapter; other event
     * actions are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginOut(Event event) {
        switch (event.getAction()) {
            case "event_familybind_sucess":
                //重新刷新一下角色列表
                initRetrofit();
                break;
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Sets exactly one selected flag; tapping position 2 of four rows sets only index 2 to
        // true and clears the other three.
        for (int i = 0; i < roleBeanList.size(); i++) {
            SelectedRoleBean selectedRoleBean = roleBeanList.get(i);
            if (position==i){
                selectedRoleBean.setSelected(true);
                code=selectedRoleBean.getCode();
                // Cleared first so a member with a null or empty relation type does not keep the
                // label of the member chosen before.
                relation = "";
                if(!TextUtils.isEmpty(selectedRoleBean.getRelationType())){
                    // An unknown type gives an empty relation. A null or empty type also
                    // gives an empty relation.
                    switch (selectedRoleBean.getRelationType()) {
                        case "-1":
                            relation = "本人";
                            break;
                        case "1":
                            relation = "父母";

                            break;
                        case "2":
                            relation = "配偶";

                            break;
                        case "3":
                            relation = "子女";

                            break;
                        case "4":
                            relation = "长辈";
                            break;
                        case "0":
                            relation = "其他";
                            break;
                        default:
                            relation = "";
                            break;
                    }

                }
            }else {
                selectedRoleBean.setSelected(false);
            }
        }
        // Redraws every row because the old selection and the new selection both changed.
        rolesAdapter.notifyDataSetChanged();
    }
}
