/*
 * Starts a Bluetooth bind of a U32J monitor when the bind label is tapped, shows a timed progress
 * dialog while it runs, and reacts to the client's callbacks. mBindingflag is the one guard shared
 * by startBind, all three callbacks, onResume and handler message 1: it goes false when a bind
 * starts and back to true on success, data read, failure, resume or that message. The dialog is
 * built with myHandler, and onStop disconnects through getInstance2.
 */
package com.galmelix.dhealth.mvp.view.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.utils.AppUtils;
import com.galmelix.dhealth.utils.view.TimedProgressDialog;
import com.ixdadex.lib.common.OMRONBLEErrMsg;
import com.ixdadex.lib.device.DeviceType;
import com.vellanor.common.base.BaseMvpActivity;
import com.vellanor.common.base.mvp.BasePresenter;

import java.util.List;

import ixdadex.client.IxdadexBleClient;
import lib.omron.client.entity.BpResult;

/**
 * Binds a U32J blood-pressure monitor, passes the bound device's name, id and address to
 * IxdadexDeviceDataActivity, and then closes itself.
 */
public class IxdadexDeviceBindActivity extends BaseMvpActivity {

    /**
     * True while no bind is in progress; while it is false, startBind starts no second bind and
     * only shows a warning toast.
     */
    private boolean mBindingflag = true;

    private boolean mIsBondService = false;

    /**
     * Created in initView; every dismiss first checks isShowing, so a dialog that was never shown
     * or is already closed is left alone.
     */
    private TimedProgressDialog mProgressDialog = null;

    private DeviceType mDeviceType;
    private String mTypeTemp;

    @Override
    protected BasePresenter createPresenter() {
        // No presenter is used; this screen calls IxdadexBleClient directly.
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ixdadex_bind;
    }

    @Override
    protected void initView() {
        AppUtils.resetStatusBar(this);
        initlistineer();
        // The extra is read, but the device type below is fixed regardless of its value.
        mTypeTemp = getIntent().getStringExtra("mTypeTemp");
        //绑定U32J的血压计
        mDeviceType = DeviceType.U32J;
        // The dialog receives myHandler, so any message it sends is handled by the handler at the
        // end of this class.
        mProgressDialog = new TimedProgressDialog(this, "设备绑定中...",myHandler);
    }

    private void initlistineer() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView tv_bind = findViewById(R.id.tv_bind);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tv_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startBind();
            }
        });
    }

    private void startBind(){
        // Clearing the flag before calling bindDevice2 means a second tap during the bind only
        // shows the toast. One of the callbacks, onResume or handler message 1 must set it back,
        // or binding stays blocked.
        if(mBindingflag){
            mBindingflag = false;
            if (null != mProgressDialog) {
                mProgressDialog.showWithTimeout();
            }
            IxdadexBleClient.getInstance2().bindDevice2(this, mDeviceType, mIxdadexBleCallBack);
        }else{
            Toast.makeText(this,"正在绑定设备，请勿重复点击",Toast.LENGTH_LONG).show();
        }
    }

    //使用BLE功能
    private IxdadexBleClient.ResultCallback mIxdadexBleCallBack = new IxdadexBleClient.ResultCallback(){
        public void onBindComplete(final String deviceName, final String deviceId, final String address) {

            // Only the toast is posted to the main thread; the rest of this method runs on
            // whichever thread the client calls back on.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(IxdadexDeviceBindActivity.this,"绑定成功",Toast.LENGTH_LONG).show();
                }
            });
            Log.i("BindBpListActivity","onBindComplete deviceName:"+deviceName+",deviceId:"+deviceId);
            mBindingflag = true;
            if (null != mProgressDialog && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            Intent intent = new Intent(IxdadexDeviceBindActivity.this, IxdadexDeviceDataActivity.class);
            intent.putExtra("deviceName", deviceName);
            intent.putExtra("deviceId", deviceId);
            intent.putExtra("address", address);
            // The type goes out as the string "U32J", and IxdadexDeviceDataActivity.init maps it
            // back to DeviceType.U32J. Both sides must use the same spelling.
            intent.putExtra("deviceType", "U32J");
            startActivity(intent);
            finish();
        }

        // Resets the guard and closes the dialog without using the readings.
        public void onDataReadComplete(List<BpResult> data) {
            mBindingflag = true;
            if (null != mProgressDialog && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }

        @Override
        public void onFailure(OMRONBLEErrMsg errMsg) {
            final OMRONBLEErrMsg fErrMsg = errMsg;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(IxdadexDeviceBindActivity.this,fErrMsg.getErrMsg(),Toast.LENGTH_LONG).show();
                    Log.i("BindBpListActivity","onFailure errcode:"+ fErrMsg.getErrCode()+",errMsg:"+fErrMsg.getErrMsg());

                    // Error code 1 leads to the system prompt to turn Bluetooth on, requested with
                    // RESULT_FIRST_USER as its request code.
                    if(fErrMsg.getErrCode() == 1){
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, Activity.RESULT_FIRST_USER);
                    }
                }
            });

            // These lines run on the callback thread, possibly before the toast runnable. They
            // free the guard so the user can tap bind again after a failure.
            mBindingflag = true;
            if (null != mProgressDialog && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    };
    @Override
    protected void onStop() {
        super.onStop();
        // Disconnects through getInstance2 whenever the screen stops. This also happens just after
        // finish following a successful bind.
        IxdadexBleClient.getInstance2().disconnect();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the screen, for example after the Bluetooth prompt, abandons any bind
        // state: the guard is freed and the dialog closed.
        mBindingflag = true;
        if (null != mProgressDialog && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 断开连接的Handler
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 disconnects the data screen's static client if that screen has set it,
            // closes the dialog and frees the guard; message 2 only disconnects.
            if (msg.what == 1) {
                if (null != IxdadexDeviceDataActivity.omronlib) {
                    IxdadexDeviceDataActivity.omronlib.disconnect();
                }
                if (null != mProgressDialog && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                mBindingflag = true;
            }
            if (msg.what == 2) {
                if (null != IxdadexDeviceDataActivity.omronlib) {
                    IxdadexDeviceDataActivity.omronlib.disconnect();
                }
            }
        }
    };
}
