/*
 * Shows and edits which body-fat scale is in use, covering only the first BOE device, with flags
 * kept in the BODYFAT_SP preferences file. initView loads those flags, wires the row and checkbox,
 * and sets the visibility of the device block, the MAC label and the empty-state view. It runs
 * again whenever one of six state tags arrives on RxBus. Checking the box marks BOE one as the
 * only device in use and posts its state tag, and onPause posts state tags so other screens
 * reload. The subscriptions are dropped in onDestroy.
 */
package com.galmelix.dhealth.v4.device.bodyfatscale.activity;

import static com.galmelix.dhealth.v4.device.bodyfatscale.ConstantValues.BODYFAT_SP;
import static com.galmelix.dhealth.v4.device.bodyfatscale.ConstantValues.BOE_MAC_ONE;
import static com.galmelix.dhealth.v4.device.bodyfatscale.ConstantValues.IS_BOE_ONE_ADD;
import static com.galmelix.dhealth.v4.device.bodyfatscale.ConstantValues.IS_BOE_ONE_CHECKED;
import static com.galmelix.dhealth.v4.device.bodyfatscale.ConstantValues.IS_BOE_THREE_CHECKED;
import static com.galmelix.dhealth.v4.device.bodyfatscale.ConstantValues.IS_BOE_TWO_CHECKED;
import static com.galmelix.dhealth.v4.device.bodyfatscale.ConstantValues.IS_INBODY_CHECKED;
import static com.galmelix.dhealth.v4.device.bodyfatscale.ConstantValues.IS_S5_CHECKED;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.blankj.rxbus.RxBus;
import com.galmelix.dhealth.R;
import com.galmelix.dhealth.utils.ActivityUtils;
import com.galmelix.dhealth.utils.AppUtils;
import com.galmelix.dhealth.utils.TextUtil;
import com.galmelix.dhealth.utils.log.LogUtil;
import com.galmelix.dhealth.v4.device.bodyfatscale.ConstantValues;
import com.vellanor.common.base.BaseActivity;

public class BodyFatSettingActivity extends BaseActivity {
    /**
     * These view fields are package-visible because BodyFatSettingActivity_ViewBinding assigns
     * them directly; they are null until that binding runs.
     */
    View bleBlock;
    CheckBox boeOneCheck;
    TextView boeOneUsing;
    RelativeLayout boeOneBlock;
    LinearLayout noDevice;
    TextView tvBoeOneMac;
    /**
     * BOE设备一是否已添加、是否已勾选使用
     */
    private boolean  isBoeOneAdd,isBoeOneChecked;

    /**
     * Guards initRxBusEvent, because initView, which calls it, runs again on each state event.
     */
    private boolean rxBusSubscribed;

    private SharedPreferences sp;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_bodyfat_setting;
    }


    /**
     * An added BOE one is forced to checked before IS_BOE_ONE_CHECKED is read, so isBoeOneChecked
     * is true whenever isBoeOneAdd is true and can be false only when the device is not added.
     */
    private void initData() {
        sp = getSharedPreferences(BODYFAT_SP, Context.MODE_PRIVATE);
        isBoeOneAdd=sp.getBoolean(IS_BOE_ONE_ADD,false);

        if (isBoeOneAdd){
           checkOnlyBoeOne();
        }

        isBoeOneChecked=sp.getBoolean(IS_BOE_ONE_CHECKED,false);

    }

    /**
     * Writes all five CHECKED flags in a single apply, so BOE one ends up as the only device in
     * use and S5, InBody and BOE two and three are cleared even if they were never set.
     */
    private void checkOnlyBoeOne() {
        sp.edit()
                .putBoolean(IS_S5_CHECKED, false)
                .putBoolean(IS_INBODY_CHECKED, false)
                .putBoolean(IS_BOE_ONE_CHECKED, true)
                .putBoolean(IS_BOE_TWO_CHECKED, false)
                .putBoolean(IS_BOE_THREE_CHECKED, false)
                .apply();
    }

    @Override
    protected void initView() {
        LogUtil.logError("BodyFatSettingActivity","initView");
        ButterKnife.bind(this);
        AppUtils.resetStatusBar(this);
        initData();
        initRxBusEvent();
        // Tapping the row toggles the box, except that a checked box stays checked when BOE one is
        // added. Checked and added returns early, checked and not added unchecks, and unchecked
        // checks. The checkbox listener then does the preference work.
        boeOneBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (boeOneCheck.isChecked()){
                    if (isBoeOneAdd) return;
                    boeOneCheck.setChecked(false);
                }else {
                    boeOneCheck.setChecked(true);
                }
            }
        });

        // This listener fires only when the checked state actually changes, so the setChecked call
        // near the end of initView triggers it only if the stored flag differs from the box.
        boeOneCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkOnlyBoeOne();

                    // This activity also subscribes to this tag, so checking the box leads to
                    // initView running again.
                    RxBus.getDefault().post(ConstantValues.MESSAGE_UPDATE_BOE_ONE_STATE, ConstantValues.MESSAGE_UPDATE_BOE_ONE_STATE);
                    boeOneUsing.setVisibility(View.VISIBLE);
                }else{
                    boeOneUsing.setVisibility(View.GONE);
                    // Unchecking clears only BOE one's flag and leaves the other devices' flags
                    // alone, so no device may be marked in use afterwards.
                    sp.edit()
                            .putBoolean(IS_BOE_ONE_CHECKED, false)
                            .apply();
                }
            }
        });

        if (!isBoeOneAdd){
           bleBlock.setVisibility(View.GONE);

        }else {
            bleBlock.setVisibility(View.VISIBLE);
        }

        if (isBoeOneAdd){
            boeOneBlock.setVisibility(View.VISIBLE);
            // The stored MAC is read with an empty default. A stored 12:34:56 is shown as MAC:
            // 123456, while an empty or missing value hides the label.
            if (!TextUtil.isNullOrEmpty(sp.getString(BOE_MAC_ONE,""))){
              tvBoeOneMac.setVisibility(View.VISIBLE);
              tvBoeOneMac.setText("MAC: "+sp.getString(BOE_MAC_ONE,"").replace(":",""));
            }else {
              tvBoeOneMac.setVisibility(View.GONE);
            }
        }else {
            boeOneBlock.setVisibility(View.GONE);
        }

        // This runs after the listener is attached, so a change here goes through
        // onCheckedChanged, which updates preferences and the in-use label.
        boeOneCheck.setChecked(isBoeOneChecked);




        if (!isBoeOneAdd){

            noDevice.setVisibility(View.VISIBLE);
        }else {
            noDevice.setVisibility(View.GONE);
        }



    }


    private void initRxBusEvent() {
        // Every state tag leads to a full initView: view binding and preference reload run
        // again; these subscriptions are made only once.
        if (rxBusSubscribed) return;
        rxBusSubscribed = true;
        RxBus.getDefault().subscribe(this, ConstantValues.MESSAGE_UPDATE_INBODY_STATE, new RxBus.Callback<String>() {
            @Override
            public void onEvent(String s) {
                initView();
            }
        });

        RxBus.getDefault().subscribe(this, ConstantValues.MESSAGE_UPDATE_S7_STATE, new RxBus.Callback<String>() {
            @Override
            public void onEvent(String s) {

                    initView();
            }

        });

        RxBus.getDefault().subscribe(this, ConstantValues.MESSAGE_UPDATE_S5_STATE, new RxBus.Callback<String>() {
            @Override
            public void onEvent(String s) {

                    initView();

            }
        });

        RxBus.getDefault().subscribe(this,ConstantValues.MESSAGE_UPDATE_BOE_ONE_STATE , new RxBus.Callback<String>() {
            @Override
            public void onEvent(String s) {
                initView();
            }
        });

        RxBus.getDefault().subscribe(this,ConstantValues.MESSAGE_UPDATE_BOE_TWO_STATE , new RxBus.Callback<String>() {
            @Override
            public void onEvent(String s) {
                initView();
            }
        });

        RxBus.getDefault().subscribe(this,ConstantValues.MESSAGE_UPDATE_BOE_THREE_STATE , new RxBus.Callback<String>() {
            @Override
            public void onEvent(String s) {
                initView();
            }
        });

    }

    /**
     * Reached from the click listeners that BodyFatSettingActivity_ViewBinding installs; an id
     * with no case here does nothing.
     */
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.to_bodyfat_manage:
                ActivityUtils.startActivity(this, BodyFatDeviceListActivity.class);
                break;
            case R.id.rl_bodyfat_help:
                ActivityUtils.startActivity(this,BodyFatHelpActivity.class);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every subscription made with this activity as subscriber, which ends the
        // initView callbacks.
        RxBus.getDefault().unregister(this);

    }
    @Override
    public void onPause(){
        super.onPause();
        //发不同标识，让相关页面修改相关状态

        RxBus.getDefault().post(ConstantValues.MESSAGE_UPDATE_INBODY_STATE, ConstantValues.MESSAGE_UPDATE_INBODY_STATE);
        // InBody and S5 tags are posted on every pause. Only one BOE tag is posted, with BOE one
        // taking precedence over BOE two, and none when neither flag is set. This activity stays
        // subscribed until onDestroy, so it is among the receivers.
        RxBus.getDefault().post(ConstantValues.MESSAGE_UPDATE_S5_STATE, ConstantValues.MESSAGE_UPDATE_S5_STATE);

        if (sp.getBoolean(IS_BOE_ONE_CHECKED,false)){
            RxBus.getDefault().post(ConstantValues.MESSAGE_UPDATE_BOE_ONE_STATE, ConstantValues.MESSAGE_UPDATE_BOE_ONE_STATE);
        }else if (sp.getBoolean(IS_BOE_TWO_CHECKED,false)){
            RxBus.getDefault().post(ConstantValues.MESSAGE_UPDATE_BOE_TWO_STATE, ConstantValues.MESSAGE_UPDATE_BOE_TWO_STATE);
        }
    }
}
