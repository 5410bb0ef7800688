/*
 * Measures blood sugar with a glucose meter. onCreate registers for bus events, reads the user id
 * from "tz_info", and connects the glucose controller to the intent's device address; the
 * controller's listener reports connection progress and readings. The first strip reading is
 * rounded, shown and uploaded, after which measured stays true and blocks later readings and
 * connection messages. The backend's verdict arrives as a bus event and fills the result line.
 */
package com.galmelix.dhealth.mvp.view.activity.ehealth;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.ble.listener.BleStateListener;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.utils.EncryptedPrefs;
import com.lorrorix.blecontroller.core.GlucoseBleController;
import com.lorrorix.blecontroller.state.BleState;
import com.lorrorix.blecontroller.state.BleStateCodeOrder;
import com.lorrorix.blecontroller.state.BleStateCodeState;
import com.vellanor.common.bean.Event;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Measuring screen of the 血糖仪 (BeneCheck) found by the device search: connects to it through the
 * app's glucose controller, takes the blood-sugar strip's reading, shows it and uploads it as a
 * random blood sugar; the backend's verdict is shown under it.
 */
public class BeneCheckBloodSugarActivity extends AppCompatActivity {
    private TextView tvStatus;
    private TextView tvValue;
    private TextView tvResult;
    private GlucoseBleController controller;
    private String userId;
    /**
     * Set by the first accepted reading and never cleared while this screen lives.
     */
    private boolean measured;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_measure);
        EventBus.getDefault().register(this);
        ((TextView) findViewById(R.id.tv_title)).setText("血糖仪");
        tvStatus = findViewById(R.id.tv_status);
        tvValue = findViewById(R.id.tv_value);
        tvResult = findViewById(R.id.tv_result);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        // Empty when BaseIndexActivity never saved an id; the upload then carries an empty user
        // id.
        userId = EncryptedPrefs.getDecrypted(this, "tz_info", "userId", "");
        tvStatus.setText("正在连接血糖仪...");
        controller = new GlucoseBleController(this);
        controller.setBleDataListener(new BleStateListener() {
            @Override
            public void onConnectStateChange(BleState state) {
                // Only connect-step states matter here, and none of them once a reading is in.
                if (state.order != BleStateCodeOrder.CS_BLE_CONNECT || measured) {
                    return;
                }
                if (state.state == BleStateCodeState.FINISH) {
                    // Listener calls are passed to the main thread because views may only be
                    // changed there.
                    runOnUiThread(() -> tvStatus.setText("已连接，请插入血糖试纸并滴血"));
                } else if (state.state == BleStateCodeState.ERROR || state.state == BleStateCodeState.FAILURE
                        || state.state == BleStateCodeState.TIME_OUT || state.state == BleStateCodeState.OUTAGES) {
                    runOnUiThread(() -> tvStatus.setText("连接失败，请重新搜索设备"));
                }
            }

            @Override
            public void onReceive(int year, int month, int day, int hour, int minute, int second, double value, int type) {
                if (type == 0x41) { // a blood-sugar strip
                    // The double is rounded half up to one decimal before use, e.g. 6.27 becomes
                    // "6.3", and that text is both shown and uploaded.
                    runOnUiThread(() -> onReading(new BigDecimal(value).setScale(1, RoundingMode.HALF_UP).toPlainString()));
                }
            }
        });
        controller.connect(getIntent().getStringExtra("device_address"));
    }

    private void onReading(String mmol) {
        if (measured) {
            return;
        }
        measured = true;
        tvStatus.setText("测量完成");
        tvValue.setText("血糖 " + mmol + "mmol/L");
        HealthDataManager.uploadSingleData("0", userId, "bg-random", mmol);
    }

    //上传后后台给出的结果
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResultData(Event event) {
        // Any other event action is ignored; the data is expected to be the verdict text.
        if ("event_devcie_result_data".equals(event.getAction())) {
            tvResult.setText((String) event.getData());
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering here pairs with the register in onCreate, so the bus no longer delivers to
        // a destroyed screen.
        EventBus.getDefault().unregister(this);
        controller.reset2(true);
        super.onDestroy();
    }
}
