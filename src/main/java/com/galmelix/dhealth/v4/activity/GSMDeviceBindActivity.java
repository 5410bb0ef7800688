/*
 * Shows whether a blood pressure monitor and a body fat scale are bound, and lets the user bind or
 * unbind each one. initView binds the views and calls initData. initData fetches the device list,
 * keeps the serial for device type "0" in sNoNumber1 and for type "1" in sNoNumber2, and then
 * setWeAndPressure draws both slots from those two fields. A click on a slot's button either
 * deletes the bound device and reloads, or opens that device's binding screen. An event with
 * action "event_refresh_devicestatus" also triggers a reload.
 */
package com.galmelix.dhealth.v4.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.vellanor.common.utils.RxLifecycleUtils;
import com.vellanor.common.utils.ToastUtils;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.WE_Pre_DeviceBean;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.utils.systemstatus.StatusBarUtils;
import com.vellanor.common.base.BaseMvpActivity;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.Event;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 设备绑定 血压计 体脂秤
 */
public class GSMDeviceBindActivity extends BaseMvpActivity implements View.OnClickListener {


    private Toolbar toolbar;
    private TextView tv_snonumber_pre;
    private TextView tv_bind_pressure;
    private TextView tv_sugar_desc;
    private TextView tv_snonumber_weight;
    private TextView tv_bind_weight;
    private TextView tv_weightfat_desc;
    /**
     * Serial of the type "0" device (blood pressure), or empty when none is bound. Whether it is
     * empty decides both how the slot is drawn and what a click on tv_bind_pressure does.
     */
    private String sNoNumber1="";
    /**
     * Holds the serial of the type "1" device (body fat scale), in the same way that sNoNumber1
     * does for blood pressure; it drives tv_bind_weight.
     */
    private String sNoNumber2="";
    /**
     * Set to the latest device list on each successful load. It is only read inside that success
     * callback.
     */
    private List<WE_Pre_DeviceBean> listfweBeans;

    /**
     * No presenter; this screen calls HealthDataManager directly.
     */
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gsm_devicebind;
    }

    @Override
    protected void initView() {
        StatusBarUtils.setStatusBarMode(this, true);
        toolbar = findViewById(R.id.toolbar);
        tv_snonumber_pre = findViewById(R.id.tv_snonumber_pre);
        tv_bind_pressure = findViewById(R.id.tv_bind_pressure);
        tv_sugar_desc = findViewById(R.id.tv_sugar_desc);
        tv_bind_pressure.setOnClickListener(this);
        tv_snonumber_weight = findViewById(R.id.tv_snonumber_weight);
        tv_bind_weight = findViewById(R.id.tv_bind_weight);
        tv_weightfat_desc = findViewById(R.id.tv_weightfat_desc);
        tv_bind_weight.setOnClickListener(this);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The first render happens only when the list request succeeds, because setWeAndPressure
        // is called only from onSuccess.
        initData();
    }

    /**
     * Both serials are cleared before the request is sent, so a device removed on the server
     * disappears from the screen once the new list arrives. Until onSuccess runs, a click on
     * either button is handled as the unbound case.
     */
    private void initData() {
        sNoNumber1="";
        sNoNumber2="";
        HealthDataManager.getInstance().listGmsDevices().compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(new DefaultObserver<BasicResponse<List<WE_Pre_DeviceBean>>>() {
                    @Override
                    public void onSuccess(BasicResponse<List<WE_Pre_DeviceBean>> response) {
                        listfweBeans = response.getData();
                        // Every device is checked. A later entry of the same type overwrites an
                        // earlier one. For example, with two type "0" devices, "A" followed by
                        // "B", sNoNumber1 ends as "B".
                        if (listfweBeans.size() > 0) {
                            for (int i = 0; i < listfweBeans.size(); i++) {
                                WE_Pre_DeviceBean deviceBean = listfweBeans.get(i);
                                if(deviceBean.getDeviceType().equals("0")){
                                    //血压
                                    sNoNumber1=deviceBean.getDeviceSN();
                                }
                                if(deviceBean.getDeviceType().equals("1")){
                                    //体脂称
                                    sNoNumber2=deviceBean.getDeviceSN();
                                }
                                deviceBean.getDeviceType();
                            }
                        }

                        // Called even for an empty list, which leaves both serials empty so both
                        // slots are drawn as unbound.
                        setWeAndPressure();
                    }
                });
    }

    /**
     * Draws each slot from its serial alone. A non-empty serial shows the serial text, the unbind
     * label, the bound description and the white-background style. An empty serial hides the
     * serial view with GONE and shows the bind label, the unbound description and the gray style.
     * Both branches set every property, so a slot drawn again after unbinding is fully reset.
     */
    private void setWeAndPressure() {
        if (!TextUtils.isEmpty(sNoNumber1)) {
            tv_snonumber_pre.setText(sNoNumber1);
            tv_snonumber_pre.setVisibility(View.VISIBLE);
            tv_bind_pressure.setText("点击解绑");
            tv_sugar_desc.setText("血压计已绑定");
            tv_bind_pressure.setTextColor(Color.parseColor("#ffffff"));
            tv_bind_pressure.setBackgroundResource(R.drawable.renctangle_trans_white);
        } else {
            tv_snonumber_pre.setText("");
            tv_snonumber_pre.setVisibility(View.GONE);
            tv_bind_pressure.setText("点击绑定");
            tv_sugar_desc.setText("血压计未绑定");
            tv_bind_pressure.setTextColor(Color.parseColor("#007DFF"));
            tv_bind_pressure.setBackgroundResource(R.drawable.renctangle_trans_gray);
        }
        if (!TextUtils.isEmpty(sNoNumber2)){
            tv_snonumber_weight.setText(sNoNumber2);
            tv_snonumber_weight.setVisibility(View.VISIBLE);
            tv_bind_weight.setText("点击解绑");
            tv_weightfat_desc.setText("体脂秤已绑定");
            tv_bind_weight.setTextColor(Color.parseColor("#ffffff"));
            tv_bind_weight.setBackgroundResource(R.drawable.renctangle_trans_white);
        }else {
            tv_snonumber_weight.setText("");
            tv_snonumber_weight.setVisibility(View.GONE);
            tv_bind_weight.setText("点击绑定");
            tv_weightfat_desc.setText("体脂秤未绑定");
            tv_bind_weight.setTextColor(Color.parseColor("#6D6BFF"));
            tv_bind_weight.setBackgroundResource(R.drawable.renctangle_trans_gray);
        }
    }

    /**
     * What each button does depends on the current serial. When it is bound, the button deletes
     * that serial and, on success, shows a toast and calls initData to redraw. When it is unbound,
     * the button opens the matching binding screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_bind_pressure:
                // Unbinds using the serial read at click time. The delete uses
                // bindToLifecycleForAction, while the list load uses bindToLifecycle.
                if (!TextUtils.isEmpty(sNoNumber1)) {//解绑
                    //实现解绑功能
                    HealthDataManager.getInstance().deleteGmsDevice(sNoNumber1).compose(RxLifecycleUtils.bindToLifecycleForAction(this)).subscribe(new DefaultObserver<BasicResponse>() {
                        @Override
                        public void onSuccess(BasicResponse response) {
                                ToastUtils.show("解绑成功");
                                initData();
                        }
                    });

                } else {
                    // No blood pressure device is bound, so the blood pressure binding screen
                    // opens. This screen updates again on initData, which the refresh event below
                    // also calls.
                    startActivity(new Intent(this,GSMDeviceBinBloodPressureActivity.class));
                }

                break;
            case R.id.tv_bind_weight:
                if (!TextUtils.isEmpty(sNoNumber2)) {//解绑
                    HealthDataManager.getInstance().deleteGmsDevice(sNoNumber2).compose(RxLifecycleUtils.bindToLifecycleForAction(this)).subscribe(new DefaultObserver<BasicResponse>() {
                        @Override
                        public void onSuccess(BasicResponse response) {
                            ToastUtils.show("解绑成功");
                            initData();
                        }
                    });
                }else {
                    // No scale is bound, so the body fat scale binding screen opens.
                    startActivity(new Intent(this,GSMDeviceBinFatWeightActivity.class));
                }
            break;
        }
    }
    /**
     * Returns true to opt this activity into event handling, which onLoginOut depends on.
     */
    @Override
    protected boolean regEvent() {
        return true;
    }

    /**
     * Handles only the device-status refresh action, by reloading both slots on the main thread.
     * Any other action is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginOut(Event event) {
        switch (event.getAction()) {
            case "event_refresh_devicestatus":
                initData();
                break;
        }
    }


}
