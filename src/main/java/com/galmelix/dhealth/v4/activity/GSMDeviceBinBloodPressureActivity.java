/*
 * Binds a blood pressure device to the user's account by its device code. The code comes either
 * from the QR scanner, started for result, or from a manual-entry dialog. Both paths write it into
 * tv_saoma and switch the scan area to its filled look, so that label is the only store for the
 * code. bindDevice reads the label back, adds a level from two mutually exclusive checkboxes and
 * posts the JSON body to bindGmsDevice. On success the screen closes and an event asks listeners
 * to refresh device status.
 */
package com.galmelix.dhealth.v4.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

public class GSMDeviceBinBloodPressureActivity extends BaseMvpActivity implements View.OnClickListener {

    private CheckBox cb_select_a,cb_select_b;
    private TextView tv_saoma;
    private RelativeLayout rl_saoma_add;
    private ImageView iv_scan_left,iv_scan_right;
    /**
     * Links the scanner launch in onClick to its result in onActivityResult.
     */
    private static final int REQUEST_CODE_SCAN = 1001;
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
       return R.layout.activity_gsm_send_devicebind;
    }

    @Override
    protected void initView() {
        StatusBarUtils.setStatusBarMode(this, true);
        Toolbar toolbar=findViewById(R.id.toolbar);
        rl_saoma_add=findViewById(R.id.rl_saoma_add);
        cb_select_a=findViewById(R.id.cb_select_a);
        cb_select_b=findViewById(R.id.cb_select_b);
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

        // These two listeners keep at most one box checked, because checking one clears the other.
        // Both can still be unchecked at the same time.
        cb_select_a.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    cb_select_b.setChecked(false);
                }
            }
        });
        cb_select_b.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    cb_select_a.setChecked(false);
                }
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
                bindDevice();
                break;
        }
    }

    //手动输入设备码弹窗
    private AlertDialog dialog2;
    /**
     * Builds a new dialog on every call. dialog2 is assigned before either button can be pressed,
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
                // The input is trimmed before the empty check. Whitespace-only input is rejected
                // with a toast, and the dialog stays open.
                if (TextUtils.isEmpty(edt_gname.getText().toString().trim())) {
                    ToastUtils.show("不能为空");
                } else {
                    String gname=edt_gname.getText().toString().trim();
                    dialog2.dismiss();
                    iv_scan_right.setVisibility(View.VISIBLE);
                    iv_scan_left.setVisibility(View.GONE);
                    // Writes the code into the same label the scanner uses, so bindDevice reads it
                    // the same way for both sources.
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
        // If the label still equals this prompt text, no code has been set, and no request is
        // sent.
        if ("扫描设备编码".equals(tv_saoma.getText().toString().trim())) {
            ToastUtils.show("请先扫描设备编码");
            return;
        }
        HashMap<String,Object>params=new HashMap<>();
        params.put("deviceType","0");//设备类型 0:血压计 1：体脂称
        params.put("deviceSN",tv_saoma.getText().toString().trim());
        // level is "1" when box A is checked and "2" otherwise, including when neither box is
        // checked.
        if(cb_select_a.isChecked()){
            params.put("level","1");
        }else {
            params.put("level","2");
        }

        // Gson turns the map into a JSON object such as
        // {"deviceType":"0","deviceSN":"AB12","level":"1"}. Key order follows HashMap iteration
        // and is not fixed.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(params));
        // The request is composed with RxLifecycleUtils.bindToLifecycle(this) before subscribing,
        // and only the success callback is overridden here.
        HealthDataManager.getService()
                .bindGmsDevice(body)
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(new DefaultObserver<BasicResponse>() {
                    @Override
                    public void onSuccess(BasicResponse result) {
                        ToastUtils.show("绑定成功");
                        finish();
                        // finish does not end this method, so the refresh event is still posted
                        // after the close is requested.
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
                // The scanned text is split on single spaces, and the second token becomes the
                // code, so "BP 12345" shows "12345". With no space the label keeps its earlier
                // text.
                String[]split_list=content.split(" ");
                if(split_list.length>1){
                    tv_saoma.setText(split_list[1]);
                }

                // Applies the filled look for any non-null result, whether or not the label
                // changed above.
                iv_scan_right.setVisibility(View.VISIBLE);
                iv_scan_left.setVisibility(View.GONE);
                tv_saoma.setTextColor(Color.parseColor("#008FFF"));
                rl_saoma_add.setBackgroundResource(R.drawable.renctangle_bluelight_v3);
            }
        }
    }
}
