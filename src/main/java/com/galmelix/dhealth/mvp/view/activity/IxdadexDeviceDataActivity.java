/*
 * Shows the latest blood-pressure reading from a bound Bluetooth monitor and uploads it with a
 * measurement category chosen by the user. init turns the deviceType, deviceName, deviceId and
 * address extras into a DeviceType and connection details. The refresh label opens a picker whose
 * finish button records the chosen code and calls syncData. syncData asks the client for data
 * behind the mSyncFlag guard and a timed dialog, and the callback converts the readings, then
 * shows and uploads the last one through setNewBpInfo. onActivityResult swaps in a rebound device
 * or clears an unbound one.
 */
package com.galmelix.dhealth.mvp.view.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;


import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.galmelix.dhealth.R;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.data.bean.Pressure_SugarBean;
import com.galmelix.dhealth.greendao.beans.VitalSignsSink;
import com.galmelix.dhealth.utils.AppUtils;
import com.galmelix.dhealth.utils.JsonUtils;
import com.galmelix.dhealth.utils.view.TimedProgressDialog;
import com.ixdadex.lib.common.OMRONBLEErrMsg;
import com.ixdadex.lib.device.DeviceType;

import java.util.ArrayList;
import java.util.List;

import ixdadex.client.IxdadexBleClient;
import lib.omron.client.entity.BpResult;

public class IxdadexDeviceDataActivity extends AppCompatActivity {
    private static final String TAG = "IxdadexDeviceDataActivity";

    /**
     * Stays null when the deviceType extra matches none of the six names in init, and is set back
     * to null on unbind; syncData passes it on as it is.
     */
    private DeviceType mDeviceType = null;

    /**
     * Static so IxdadexDeviceBindActivity's handler can reach it. It is assigned in init and stays
     * null until this activity has been created.
     */
    public static IxdadexBleClient omronlib = null;

    private boolean mIsBondService = false;

    /**
     * Kept as the raw string because each converted reading is tagged with it through
     * setDeviceType.
     */
    private String mBindType = "";
    private String mBindName = "";
    private String mBindId = "";
    private String mBindAddress = "";
    /**
     * False while a read is running. It is reset by both read callbacks, the handler's message 1,
     * onResume and onPause.
     */
    private boolean mSyncFlag = true;

    private TimedProgressDialog mProgressDialog = null;

    /**
     * Compared against resultCode, not requestCode, in onActivityResult.
     */
    public static final int RESULT_BACK_ONE = 12;
    public static final int RESULT_BACK_TWO = 22;

    private TextView mTvSystolic;
    private TextView mTvDiastolic;
    private TextView mTvPulse;
    private TextView tv_refresh;

    /**
     * Holds the last reading of the most recent read; the UI runnable reads this field when it
     * runs, not when it was posted.
     */
    private BpResult mShowBp = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.resetStatusBar(this);
        setContentView(R.layout.activity_ormon_test);

        // init fills omronlib and the device fields that syncData reads before any listener can
        // fire.
        init();
        initListineer();

        mProgressDialog = new TimedProgressDialog(this, "同步数据中...",myHandler);
    }

    /**
     * 断开连接的Handler
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 disconnects, frees the sync guard and closes the dialog; message 2 only
            // disconnects.
            if (msg.what == 1) {
                if (null != omronlib) {
                    omronlib.disconnect();
                }
                mSyncFlag = true;
                if (null != mProgressDialog && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
            if (msg.what == 2) {
                if (null != omronlib) {
                    omronlib.disconnect();
                }
            }
        }
    };
    private OptionsPickerView pvCustomOptions;
    private List<Pressure_SugarBean.TypeArrBean> arrBeans;
    private ArrayList<String> cardItem = new ArrayList<>();
    /**
     * Empty until the user confirms a choice in the picker; it is the code sent with each upload.
     */
    private String currentCode = "";

    private void initListineer() {
        mTvSystolic = findViewById(R.id.tv_preesure_high);
        mTvDiastolic = findViewById(R.id.tv_preesure_low);
        mTvPulse = findViewById(R.id.tv_maibo_value);
        tv_refresh = findViewById(R.id.tv_refresh);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        arrBeans = JsonUtils.getTypeArrBeans(this,0);
        // arrBeans and cardItem are filled in the same order, so the picker's first-column index
        // selects the matching bean and its code.
        for (int i =0;i<arrBeans.size();i++){
            cardItem.add(arrBeans.get(i).getName());
        }
        //条件选择器
        OptionsPickerBuilder Builder = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {

            // For example, picking the third name gives options1 = 2 and sets currentCode from
            // arrBeans.get(2).
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //这里对选中的数据进行获取
                currentCode = arrBeans.get(options1).getCode();
            }
        });
        Builder.setLayoutRes(R.layout.dialog_selected_pressure, new CustomListener() {
            @Override
            public void customLayout(View v) {
                //自定义布局中的控件初始化及事件处理
                final TextView tvSubmit = (TextView) v.findViewById(R.id.tv_finish);
                tvSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // returnData pushes the current selection into onOptionsSelect, so
                        // currentCode is set before syncData starts the read whose result is
                        // uploaded with it.
                        pvCustomOptions.returnData();
                        pvCustomOptions.dismiss();
                        syncData();
                    }
                });
            }
        });
        Builder.isDialog(true);
        // Tapping outside cannot close the picker; its finish button is the only path to syncData.
        Builder.setOutSideCancelable(false);
        pvCustomOptions = Builder.build();

        pvCustomOptions.setPicker(cardItem);

        // Refresh does not read the device directly; it only opens the picker.
        tv_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pvCustomOptions.show();
            }
        });


    }

    private void syncData() {
        // A second confirm while a read runs only shows the toast, since mSyncFlag is already
        // false. mBindId and mBindAddress come from the launch extras or the last rebind.
        if(mSyncFlag) {
            mSyncFlag = false;
            if (null != mProgressDialog) {
                mProgressDialog.showWithTimeout();
            }
            IxdadexBleClient.getInstance2().getDeviceData2(this, mDeviceType, mBindId, mIxdadexBleCallBack, mBindAddress);
        }else{
            Toast.makeText(this,"正在同步数据，请勿重复点击",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the type string to a DeviceType. The bind screen's "U32J" gives DeviceType.U32J, and a
     * string matching none of the six names leaves mDeviceType null.
     */
    private void init() {
        omronlib = IxdadexBleClient.getInstance2();
        mBindType = getIntent().getStringExtra("deviceType");
        mBindName = getIntent().getStringExtra("deviceName");
        mBindId = getIntent().getStringExtra("deviceId");
        mBindAddress = getIntent().getStringExtra("address");
        if("HEM-9200T".equals(mBindType)){
            mDeviceType = DeviceType.BLOOD_9200T;
        }else if("HEM-9200L".equals(mBindType)){
            mDeviceType = DeviceType.BLOOD_9200L;
        }else if("U32J".equals(mBindType)){
            mDeviceType = DeviceType.U32J;
        }else if("J750".equals(mBindType)){
            mDeviceType = DeviceType.J750;
        }else if("J730".equals(mBindType)){
            mDeviceType = DeviceType.J730;
        }else if("J761".equals(mBindType)){
            mDeviceType = DeviceType.J761;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On a rebind the four extras replace the current ones. The type chain only assigns on a
        // match, so an unknown type keeps the previous mDeviceType. The shown values are cleared
        // until the next sync.
        if (RESULT_BACK_ONE == resultCode) {//换绑
            tv_refresh.setText("刷新");
            mBindType = data.getStringExtra("deviceType");
            mBindName = data.getStringExtra("deviceName");
            mBindId = data.getStringExtra("deviceId");
            mBindAddress = data.getStringExtra("address");
            if("HEM-9200T".equals(mBindType)){
                mDeviceType = DeviceType.BLOOD_9200T;
            }else if("HEM-9200L".equals(mBindType)){
                mDeviceType = DeviceType.BLOOD_9200L;
            }else if("U32J".equals(mBindType)){
                mDeviceType = DeviceType.U32J;
            }else if("J750".equals(mBindType)){
                mDeviceType = DeviceType.J750;
            }else if("J730".equals(mBindType)){
                mDeviceType = DeviceType.J730;
            }else if("J761".equals(mBindType)){
                mDeviceType = DeviceType.J761;
            }
            clearInfo();
         }
        // Unbinding blanks every device field, so a later sync passes a null type and an empty id
        // and address.
        if(RESULT_BACK_TWO == resultCode) {//解绑
            mDeviceType = null;
            mBindType = "";
            mBindName = "";
            mBindId = "";
            mBindAddress = "";
            clearInfo();
        }
    }

    //使用BLE功能
    private IxdadexBleClient.ResultCallback mIxdadexBleCallBack = new IxdadexBleClient.ResultCallback(){
        // Left empty; this screen only starts reads.
        public void onBindComplete(String deviceName, String deviceId, String address) {
        }

        // Releases the guard and closes the dialog first, then converts every BpResult into a
        // VitalSignsSink tagged with mBindType.
        public void onDataReadComplete(List<BpResult> data) {
            mSyncFlag = true;
            if (null != mProgressDialog && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            List<VitalSignsSink> bpDataInfos = new ArrayList<>();
            // Reset before the loop. An empty list leaves it null, posts no runnable and uploads
            // nothing.
            mShowBp = null;
            for(int i = 0; i< data.size(); i++){
                VitalSignsSink info = new VitalSignsSink();
                BpResult bp = data.get(i);
                info.setSystolic(bp.getSystolic());
                info.setDiastolic(bp.getDiastolic());
                info.setPulse(bp.getPulse());
                info.setArrhythmiaFlg(bp.getArrhythmiaFlg());
                info.setBmFlg(bp.getBmFlg());
                info.setCwsFlg(bp.getCwsFlg());
                info.setMeasureTime(bp.getMeasureTime());
                info.setDeviceType(mBindType);
                ((List) bpDataInfos).add(info);

                // Only the last element is shown and uploaded: with three readings, i equals 2 on
                // the last pass.
                if(i == data.size()-1){
                    mShowBp = bp;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setNewBpInfo(mShowBp);
                        }
                    });
                }

                Log.i(TAG, "高压 ： " + bp.getSystolic());
                Log.i(TAG, "低压 ： " + bp.getDiastolic());
                Log.i(TAG, "脉搏 ： " + bp.getPulse());
                Log.i(TAG, "心率不齐状态 ： " + bp.getArrhythmiaFlg());
                Log.i(TAG, "身体移动状态 ： " + bp.getBmFlg());
                Log.i(TAG, "臂带宽松状态 ： " + bp.getCwsFlg());
                Log.i(TAG, "测量时间 ： " + bp.getMeasureTime());
            }
        }

        @Override
        public void onFailure(OMRONBLEErrMsg errMsg) {
            mSyncFlag = true;
            if (null != mProgressDialog && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            final OMRONBLEErrMsg fErrMsg = errMsg;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Error code 1 opens the system Bluetooth enable prompt before the toast is
                    // shown.
                    if(fErrMsg.getErrCode() == 1){
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, Activity.RESULT_FIRST_USER);
                    }

                    Toast.makeText(IxdadexDeviceDataActivity.this, fErrMsg.getErrMsg(), Toast.LENGTH_LONG).show();
                    Log.i(TAG, "onFailure errcode:" + fErrMsg.getErrCode() + ",errMsg:" + fErrMsg.getErrMsg());
                }
            });
        }
    };

    /**
     * Reached on the main thread from the read callback. It writes the three values and uploads
     * them with the code picked just before this read.
     */
    private void setNewBpInfo(BpResult bp){
        mTvSystolic.setText("" + bp.getSystolic());
        mTvDiastolic.setText("" + bp.getDiastolic());
        mTvPulse.setText("" + bp.getPulse());
        HealthDataManager.uploadBloodPressureHeart(bp.getSystolic(),bp.getDiastolic(),bp.getPulse(),currentCode, this);
    }
    /**
     * Dashes show that no reading is displayed after a rebind or unbind.
     */
    private void clearInfo(){
        mTvSystolic.setText("-");
        mTvDiastolic.setText("-");
        mTvPulse.setText("-");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSyncFlag = true;
        if (null != mProgressDialog && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        // Leaving the screen disconnects the client and resets the guard and dialog, so any read
        // in progress must be started again from the picker.
        super.onPause();
        if(null != omronlib){
            omronlib.disconnect();
        }
        mSyncFlag = true;
        if (null != mProgressDialog && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    ImageView ivBpBack;

}
