/*
 * Runs one blood pressure reading over Bluetooth and submits it for assessment. BluetoothService,
 * started with the device address, holds the link. This activity talks to it only by broadcasts:
 * it receives state and readings through MyReceiver and writes commands through sendData. Each
 * broadcast triggers the next command in turn: connect, second handshake, battery query, start if
 * the battery value is high enough, and stop once a result arrives. The reading is shown and, if a
 * type was picked, uploaded with that type's code. The assessment text returns through getResult
 * or an EventBus event.
 */
package com.galmelix.dhealth.mvp.view.activity.ehealth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.Pressure_SugarBean;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.utils.EncryptedPrefs;
import com.galmelix.dhealth.utils.JsonUtils;
import com.galmelix.dhealth.v4.device.bloodPressure.ble.iknetbluetoothlibrary.BluetoothService;
import com.galmelix.dhealth.v4.device.bloodPressure.ble.iknetbluetoothlibrary.MeasurementResult;
import com.kitnew.ble.QNResultCallback;
import com.vellanor.common.bean.Event;

import com.vellanor.common.utils.EventBusUtils;
import com.vellanor.common.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BP88ABloodPressActivity extends BaseEhealthyActivity<UploadChekItemView, UploadChekPresenter> implements UploadChekItemView {

    IndicatorsProgressView idTeIndicatorsProgress;
    TextView tvHint;
    TextView tvResult;
    RelativeLayout rlTeValue;
    RelativeLayout rlWaitingB;

    private String FAT_WEIGHT_APP_KEY = "YOUR_APP_KEY";
    private static final String TAG = "BluetoothConnActivity";
    private MyReceiver myReceiver;
    Intent intent2;

    /**
     * The default adapter, taken when the activity is constructed. Both exit paths switch
     * Bluetooth off through it if it is on.
     */
    private BluetoothAdapter _bluetooth = BluetoothAdapter.getDefaultAdapter();
    private String userId, mAddress;
    /**
     * Set by the second-handshake branch of MyReceiver. The first-connect branch declares a local
     * of the same name and leaves this field unchanged.
     */
    private boolean connect = false;

    private OptionsPickerView pvCustomOptions;
    private ArrayList<String> cardItem = new ArrayList<>();
    private List<Pressure_SugarBean.TypeArrBean> arrBeans;
    /**
     * Code of the type chosen in the picker. While it is empty, readings are shown but not
     * uploaded.
     */
    private String currentCode = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 判断是否支持BLE、初始化适配器
        com.kitnew.ble.QNApiManager.getApi(BP88ABloodPressActivity.this).initSDK(FAT_WEIGHT_APP_KEY, true, new QNResultCallback() {
            @Override
            public void onCompete(int i) {
                Log.d(TAG, "onCompete: i=" + i);
                switch (i) {
                    case 0:
                        Log.d(TAG, "onCompete: 执行成功");
                        break;
                    case 1:
                        Log.d(TAG, "onCompete: APPID无效");
                        break;
                    case 2:
                        Log.d(TAG, "onCompete: 网络没开");
                        break;
                    case 3:
                        Log.d(TAG, "onCompete: 网络超时");
                        break;
                    case 4:
                        Log.d(TAG, "onCompete: 没有底功耗蓝牙");
                        break;
                    case 5:
                        Log.d(TAG, "onCompete: 蓝牙错误");
                        break;
                    case 6:
                        Log.d(TAG, "onCompete: 蓝牙版本太低");
                        break;
                    case 7:
                        Log.d(TAG, "onCompete: 蓝牙未开启");
                        break;

                }
            }
        });
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_ll_tooth_bp88a;
    }

    @Override
    protected void initView() {
        //EventBus注册
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Same cleanup as the back key in onKeyDown. Nulling myReceiver makes onDestroy skip a
        // second unregisterReceiver, which would throw IllegalArgumentException.
        findViewById(R.id.iv_back).setOnClickListener(v -> {
            com.kitnew.ble.QNApiManager.getApi(BP88ABloodPressActivity.this).disconnectDevice();
            if (intent2 != null) stopService(intent2);
            unregisterReceiver(myReceiver);
            myReceiver = null;
            SubscribeManager.unSubscribe(BP88ABloodPressActivity.this);
            if (_bluetooth.isEnabled()) {
                _bluetooth.disable();
            }
            finish();
        });
        idTeIndicatorsProgress = (IndicatorsProgressView) findViewById(R.id.id_te_indicators_progress);
        tvHint = findViewById(R.id.tv_hint);
        tvResult = findViewById(R.id.tv_result);
        rlTeValue = findViewById(R.id.rl_te_value);
        rlWaitingB = findViewById(R.id.rl_waiting_b);
        // getExtras() must be non-null here. With an empty address the service is never started,
        // so no connection broadcasts arrive and the tips never change.
        mAddress = getIntent().getExtras().getString("device_address");
        userId = EncryptedPrefs.getDecrypted(this, "tz_info", "userId", "");

        // The receiver is registered before the service is started, so the service's first
        // connection broadcast has a listener.
        initReceiver();

        intent2 = new Intent(getApplicationContext(), BluetoothService.class);
        if (!TextUtils.isEmpty(mAddress)) {
            //保存MAC地址供Service连接使用
            intent2.putExtra("PREFS_BLUETOOTH_PRE_ADDR_STRING", mAddress);
            //开启蓝牙连接服务
            startService(intent2);
        }

        // cardItem holds the names in arrBeans order, so the picker's first-column index in
        // onOptionsSelect picks the matching bean and its code.
        arrBeans = JsonUtils.getTypeArrBeans(this, 0);

        for (int i = 0; i < arrBeans.size(); i++) {
            cardItem.add(arrBeans.get(i).getName());
        }

        //条件选择器
        OptionsPickerBuilder pickerBuilder = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                currentCode = arrBeans.get(options1).getCode();
            }
        });
        // The custom layout's finish button calls returnData, which delivers the current selection
        // to onOptionsSelect, and then closes the dialog.
        pickerBuilder.setLayoutRes(R.layout.dialog_selected_pressure, new CustomListener() {
            @Override
            public void customLayout(View v) {
                TextView tvSubmit = v.findViewById(R.id.tv_finish);
                tvSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pvCustomOptions.returnData();
                        pvCustomOptions.dismiss();
                    }
                });
            }
        });

        pickerBuilder.isDialog(true);
        // The picker opens as soon as the view is set up, and tapping outside does not close it.
        // Only the finish button sets currentCode.
        pickerBuilder.setOutSideCancelable(false);
        pvCustomOptions = pickerBuilder.build();
        pvCustomOptions.setPicker(cardItem);
        pvCustomOptions.show();


    }


    /**
     * 监听返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key runs the same cleanup as the back icon and returns true, so super never
        // handles it.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            //关闭蓝牙连接的Srevice服务
            if (intent2 != null) stopService(intent2);
            com.kitnew.ble.QNApiManager.getApi(BP88ABloodPressActivity.this).disconnectDevice();
            unregisterReceiver(myReceiver);
            myReceiver = null;
            SubscribeManager.unSubscribe(BP88ABloodPressActivity.this);
            if (_bluetooth.isEnabled()) {
                _bluetooth.disable();
            }
            finish();


            return true;
        }
        return super.onKeyDown(keyCode, event);

    }


    /**
     * 初始化广播
     */
    private void initReceiver() {
        myReceiver = new MyReceiver();
        //注册广播
        IntentFilter filter = new IntentFilter("com.action.ACTION_BLUETOOTH_CONNECT");
        filter.addAction("com.action.ACTION_BLUETOOTH_CONNECT2");
        filter.addAction("com.action.ACTION_BLUETOOTH_DATA_READ");
        filter.addAction("com.action.ACTION_BLUETOOTH_RUNNING");
        filter.addAction("com.action.ACTION_BLUETOOTH_POWER");
        filter.addAction("com.action.ACTION_ERROR_MEASURE");
        filter.addAction(BluetoothDevice.ACTION_FOUND); //搜索发现设备
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);    //搜索结束
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        registerReceiver(myReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * 血压计连接成功后发送查询电量指令
     *
     * @param connect 是否已连接
     */
    private void addView(boolean connect) {
        // Only a successful second handshake sends the battery query. Its answer comes back as the
        // power broadcast handled by setPower. On failure nothing more is sent.
        if (connect) {
            Log.d(TAG, "addView:血压计已经连接");
            sendData(hex2byte("cc80020304040001".getBytes()));
            Log.v(TAG, "发送查询电量指令：cc80020304040001");
        }

    }

    /**
     * 发送数据指令
     */
    private void sendData(byte[] bytes) {
        //发送数据
        Intent intent = new Intent("com.action.ACTION_BLUETOOTH_DATA_WRITE");
        intent.putExtra("com.action.ACTION_BLUETOOTH_DATA_EXTRA_BYTEARRAY", bytes);
        sendBroadcast(intent);
    }


    @Override
    protected UploadChekPresenter createPresenter() {
        return new UploadChekPresenter();
    }

    @Override
    public void showLoading() {
        LoadingUIHelper.getsIntance().showDialogForLoading(BP88ABloodPressActivity.this, "评估中...", true);
    }

    @Override
    public void hideLoading() {
        LoadingUIHelper.getsIntance().hideDialogForLoading();
    }

    @Override
    public void getResult(List<String> reslut) {
        // Only the first string is shown. A null or empty list leaves the previous text in place.
        if (reslut != null && reslut.size() > 0) {
            tvResult.setText(reslut.get(0));
        }
    }

    @Override
    public void getFailure(String msg) {
        ToastUtils.show(msg);

    }


    @Override
    protected void onPause() {
        // This runs on every pause, so the refresh event also fires when another screen covers
        // this one, not only on exit.
        super.onPause();
        //EventBus 发送刷新事件
        EventBusUtils.post(new Event("event_refresh_datamanage_other"));
    }

    @Override
    protected void onDestroy() {
        // myReceiver is null when a back path has already unregistered it, and the check avoids a
        // second unregister.
        if (myReceiver != null) {
            unregisterReceiver(myReceiver);
            myReceiver = null;
        }
        if (intent2 != null) stopService(intent2);
        super.onDestroy();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, so
     * handleMessage runs there. Message what 1 carries a MeasurementResult.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                MeasurementResult rs = (MeasurementResult) msg.obj;
                // Shows the two readings joined by a slash; for example, 120 and 80 show as
                // "120/80".
                idTeIndicatorsProgress.setValue(rs.getCheckShrink() + "/" + rs.getCheckDiastole());

                rlWaitingB.setVisibility(View.VISIBLE);

                // Uploading needs a type code from the picker. Without one, the reading is still
                // displayed.
                if (!TextUtils.isEmpty(currentCode)) {
                    //未评估的血压计数据，进行评估
                    HealthDataManager.uploadBloodPressureHeart(rs.getCheckShrink(), rs.getCheckDiastole(),
                            rs.getCheckHeartRate(), currentCode, BP88ABloodPressActivity.this);

                }

                // The stop command is sent again here; postDataReadAction already sent it before
                // queuing this message.
                sendData(hex2byte("cc80020301030003".getBytes()));

            }
        }


    };


    /**
     * 测量结果
     *
     * @param intent
     */
    public void postDataReadAction(Intent intent) {
        Bundle b = intent.getExtras();
        MeasurementResult rs = (MeasurementResult) b.getSerializable("result");
        sendData(hex2byte("cc80020301030003".getBytes()));
        Log.v(TAG, "发送停止测量指令：cc80020301030003");
        handler.sendMessage(handler.obtainMessage(1, rs));
    }


    /**
     * 设置电量值
     *
     * @param power
     */
    private void setPower(String power) {
        // Power arrives as a decimal string: "600" starts a measurement, while "500" or lower
        // shows the low-battery tip and sends nothing. A null or non-numeric value throws
        // NumberFormatException.
        if (Integer.valueOf(power) > 500) {
            idTeIndicatorsProgress.setTvTips("启动测量", false);
            sendData(hex2byte("cc80020301020002".getBytes()));
            Log.v(TAG, "发送启动测量指令：cc80020301020002");
        } else {
            idTeIndicatorsProgress.setTvTips("设备电量不足", true);
            Toast.makeText(getApplication(), "电量不足，请充电后使用。", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Reads the input as ASCII hex digit pairs and packs each pair into one byte. For example,
     * "cc80" becomes 0xCC and 0x80, so a 16-character command becomes 8 bytes. The cast wraps
     * values above 0x7F to negatives, so 0xCC is stored as -52. A non-hex pair throws
     * NumberFormatException.
     */
    public static byte[] hex2byte(byte[] b) {
        if ((b.length % 2) != 0) {
            System.out.println("ERROR: 转化失败  le= " + b.length + " b:" + b.toString());
            return null;
        }
        byte[] b2 = new byte[b.length / 2];
        for (int n = 0; n < b.length; n += 2) {
            String item = new String(b, n, 2);
            b2[n / 2] = (byte) Integer.parseInt(item, 16);
        }
        return b2;
    }


    class MyReceiver extends BroadcastReceiver {
        /**
         * 接收数据
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // First handshake: on true, sends the connect command and updates the tip. On false,
            // nothing is sent and the tip stays as it was.
            if ("com.action.ACTION_BLUETOOTH_CONNECT".equals(action)) {
                boolean connect = intent.getBooleanExtra("com.action.ACTION_BLUETOOTH_CONNECT_EXTRA_BOOLEAN", false);
                if (connect) {
                    idTeIndicatorsProgress.setTvTips("连接血压计...", false);
                    sendData(hex2byte("cc80020301010001".getBytes()));
                    Log.v(TAG, "发送连接血压计指令：cc80020301010001");
                }
            } else if ("com.action.ACTION_ERROR_MEASURE".equals(action)) {
                Toast.makeText(BP88ABloodPressActivity.this, "测量失败", Toast.LENGTH_SHORT).show();
                idTeIndicatorsProgress.setTvTips("测量失败", true);
                BP88ABloodPressActivity.this.sendData(hex2byte("cc80020301030003".getBytes()));
                Log.v(TAG, "发送停止测量指令：cc80020301030003");
            } else if ("com.action.ACTION_BLUETOOTH_CONNECT2".equals(action)) {
                connect = intent.getBooleanExtra("com.action.ACTION_BLUETOOTH_CONNECT_EXTRA_BOOLEAN", false);
                if (connect) {
                    idTeIndicatorsProgress.setTvTips("连接成功", false);
                    Log.v(TAG, "第二次握手成功（连接血压计）");
                } else {
                    idTeIndicatorsProgress.setTvTips("连接失败", true);
                    Log.v(TAG, "第二次握手失败（连接血压计）");
                }
                addView(connect);
            } else if ("com.action.ACTION_BLUETOOTH_RUNNING".equals(action)) {
                idTeIndicatorsProgress.setTvTips("正在测量中", false);
                String data = intent.getStringExtra("running");
            } else if ("com.action.ACTION_BLUETOOTH_POWER".equals(action)) {
                String power = intent.getStringExtra("power");
                setPower(power);
            } else if ("com.action.ACTION_BLUETOOTH_DATA_READ".equals(action)) {
                // The tip changes before postDataReadAction, so it updates even though the reading
                // itself is handled later on the handler.
                idTeIndicatorsProgress.setTvTips("测量结束", true);
                postDataReadAction(intent);
            } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                idTeIndicatorsProgress.setTvTips("连接断开", true);
                ToastUtils.show("血压计断开连接");
            }
        }
    }


    //获取事件，更新数据
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginOut(Event event) {
        // Only this action is handled. Its data must be a String, or the cast throws
        // ClassCastException.
        if (event.getAction().equals("event_devcie_result_data")) {
            String data = (String) event.getData();
            tvResult.setText(data);
        }
    }


}
