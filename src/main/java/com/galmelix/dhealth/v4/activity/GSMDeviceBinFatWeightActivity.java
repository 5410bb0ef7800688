/*
 * Binds a body fat scale to the user's account, with the same flow as the blood pressure screen
 * but without the level choice. The device code is placed in tv_saoma either by the QR scanner,
 * started for result, or by a manual-entry dialog, and that label is the only store for it.
 * Pressing bind checks the label in onClick. bindDevice then sends deviceType "1" and the code as
 * JSON to bindGmsDevice. On success the screen closes and a device-status refresh event is posted.
 */
package com.galmelix.dhealth.v4.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.vellanor.common.utils.EventBusUtils;
import com.vellanor.common.utils.RxLifecycleUtils;
import com.vellanor.common.utils.ToastUtils;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.utils.systemstatus.StatusBarUtils;
import com.google.gson.Gson;
import com.vellanor.common.base.BaseMvpActivity;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.Event;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.yzq.zxinglibrary.android.CaptureActivity;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class GSMDeviceBinFatWeightActivity extends BaseMvpActivity implements View.OnClickListener {

    private TextView tv_saoma;
    private RelativeLayout rl_saoma_add;
    private ImageView iv_scan_left,iv_scan_right;
    /**
     * Links the scanner launch below to its result in onActivityResult.
     */
    private static final int REQUEST_CODE_SCAN = 1001;
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
       return R.layout.activity_fat_weight_send_devicebind;
    }

    @Override
    protected void initView() {
        StatusBarUtils.setStatusBarMode(this, true);
        Toolbar toolbar=findViewById(R.id.toolbar);
        rl_saoma_add=findViewById(R.id.rl_saoma_add);

        TextView tv_handinput=findViewById(R.id.tv_handinput);
        tv_saoma=findViewById(R.id.tv_saoma);
        iv_scan_right=findViewById(R.id.iv_scan_right);
        iv_scan_left=findViewById(R.id.iv_scan_left);
        TextView tv_bind=findViewById(R.id.tv_bind);

        tv_handinput.setOnClickListener(this);
        rl_saoma_add.setOnClickListener(this);
        tv_bind.setOnClickListener(this);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_handinput:
                showAddDialog();
                break;
            case R.id.rl_saoma_add:
                Intent i=new Intent(this, CaptureActivity.class);
                startActivityForResult(i, REQUEST_CODE_SCAN);
                break;
            case R.id.tv_bind:
                // The empty-code check lives here rather than in bindDevice, so bindDevice assumes
                // a code is already set.
                if ("扫描设备编码".equals(tv_saoma.getText().toString().trim())) {
                    ToastUtils.show("请先扫描设备编码");
                    return;
                }
                bindDevice();
                break;
        }
    }

    //手动输入设备码弹窗
    private AlertDialog dialog2;
    /**
     * Creates a new dialog on every call. dialog2 is assigned before the buttons can be pressed,
     * so both listeners can dismiss it.
     */
    private void showAddDialog() {
        View view1 = getLayoutInflater().inflate(R.layout.dialog_addgroup, null);
        TextView tv_groupcancle=view1.findViewById(R.id.tv_groupcancle);
        TextView tv_title=view1.findViewById(R.id.tv_title);
        tv_title.setText("请输入设备码");
        EditText edt_gname = view1.findViewById(R.id.edt_gname);
        tv_groupcancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dialog2.dismiss();
            }
        });

        TextView tv_confirm = view1.findViewById(R.id.tv_confirm);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is trimmed before the check. Blank or whitespace-only input shows a
                // toast and leaves the dialog open.
                if (TextUtils.isEmpty(edt_gname.getText().toString().trim())) {
                    ToastUtils.show("不能为空");
                } else {
                    String gname=edt_gname.getText().toString().trim();
                    dialog2.dismiss();
                    iv_scan_right.setVisibility(View.VISIBLE);
                    iv_scan_left.setVisibility(View.GONE);
                    // Manual entry ends like a scan: the code goes into the label, and the scan
                    // area switches to its filled look.
                    tv_saoma.setText(gname);
                    tv_saoma.setTextColor(Color.parseColor("#008FFF"));
                    rl_saoma_add.setBackgroundResource(R.drawable.renctangle_bluelight_v3);
                }
            }
        });

        dialog2 = new AlertDialog.Builder(this)
                .setView(view1)
                .create();
        dialog2.show();
    }

    private void bindDevice(){
        HashMap<String,Object>params=new HashMap<>();
        params.put("deviceType","1");//设备类型 0:血压计 1：体脂称
        params.put("deviceSN",tv_saoma.getText().toString().trim());
        // The body is a JSON object such as {"deviceType":"1","deviceSN":"FW001"}, with no level
        // field on this screen.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(params));
        HealthDataManager.getService()
                .bindGmsDevice(body)
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(new DefaultObserver<BasicResponse>() {
                    @Override
                    public void onSuccess(BasicResponse result) {
                        ToastUtils.show("绑定成功");
                        // finish does not stop this method, so the refresh event is posted after
                        // the close is requested.
                        finish();
                        EventBusUtils.post(new Event("event_refresh_devicestatus"));
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String content = data.getStringExtra("codedContent");
                // Unlike the blood pressure screen, the whole scanned text becomes the code with
                // no splitting, so "FW 001" stays "FW 001".
                tv_saoma.setText(content);
                iv_scan_right.setVisibility(View.VISIBLE);
                iv_scan_left.setVisibility(View.GONE);
                tv_saoma.setTextColor(Color.parseColor("#008FFF"));
                rl_saoma_add.setBackgroundResource(R.drawable.renctangle_bluelight_v3);
            }
        }
    }
}
