/*
 * Measures blood oxygen with a Bluetooth oximeter. onCreate connects a GATT client to the device
 * from the intent. The callback discovers services, turns on notifications of the continuous
 * measurement, and decodes each notification into SpO2 and pulse. The first decoded reading is
 * shown and uploaded, after which measured blocks later readings and the disconnect message. The
 * backend's verdict arrives as a bus event, and onDestroy disconnects and closes the client.
 */
package com.galmelix.dhealth.mvp.view.activity.ehealth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.utils.EncryptedPrefs;
import com.vellanor.common.bean.Event;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.UUID;

/**
 * Measuring screen of the 血氧仪 found by the device search: connects to the device it was handed,
 * takes its reading (Bluetooth SIG pulse oximeter service, continuous measurement: SpO2 and pulse
 * rate), shows it and uploads it; the backend's verdict is shown under it.
 */
public class OX100Activity extends AppCompatActivity {
    private static final UUID SERVICE = UUID.fromString("00001822-0000-1000-8000-00805f9b34fb");
    private static final UUID MEASUREMENT = UUID.fromString("00002a5f-0000-1000-8000-00805f9b34fb");
    /**
     * This descriptor is written with ENABLE_NOTIFICATION_VALUE to make the device send
     * measurement notifications.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private TextView tvStatus;
    private TextView tvValue;
    private TextView tvResult;
    private BluetoothGatt gatt;
    private String userId;
    private boolean measured;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_measure);
        EventBus.getDefault().register(this);
        ((TextView) findViewById(R.id.tv_title)).setText("血氧仪");
        tvStatus = findViewById(R.id.tv_status);
        tvValue = findViewById(R.id.tv_value);
        tvResult = findViewById(R.id.tv_result);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        userId = EncryptedPrefs.getDecrypted(this, "tz_info", "userId", "");
        BluetoothDevice device = getIntent().getParcelableExtra("device");
        tvStatus.setText("正在连接血氧仪...");
        // autoConnect false asks for a direct connection attempt now, rather than waiting for the
        // device to appear.
        gatt = device.connectGatt(this, false, callback);
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Services must be discovered before getService can find the oximeter service.
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED && !measured) {
                runOnUiThread(() -> tvStatus.setText("连接失败，请重新搜索设备"));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService service = g.getService(SERVICE);
            if (service == null || service.getCharacteristic(MEASUREMENT) == null) {
                runOnUiThread(() -> tvStatus.setText("不是可用的血氧仪"));
                return;
            }
            BluetoothGattCharacteristic c = service.getCharacteristic(MEASUREMENT);
            // Both steps are needed: setCharacteristicNotification only routes notifications to
            // this callback, while the descriptor write tells the device to start sending them.
            g.setCharacteristicNotification(c, true);
            BluetoothGattDescriptor d = c.getDescriptor(CLIENT_CONFIG);
            d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            g.writeDescriptor(d);
            runOnUiThread(() -> tvStatus.setText("已连接，请将手指放入血氧仪"));
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            // Older platform releases call this two-argument form and newer ones call the
            // three-argument form; forwarding keeps one parser for both.
            onCharacteristicChanged(g, c, c.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            // flags, then SpO2 and pulse rate as IEEE-11073 16-bit floats
            if (!MEASUREMENT.equals(c.getUuid()) || value.length < 5) {
                return;
            }
            float spo2 = sfloat(value[1], value[2]);
            float pulse = sfloat(value[3], value[4]);
            runOnUiThread(() -> onReading(spo2, pulse));
        }
    };

    /**
     * Decodes a little-endian IEEE-11073 16-bit float: the low 12 bits are a signed mantissa and
     * the high 4 bits a signed base-10 exponent. For bytes 0xCF, 0xF3 the raw value is 0xF3CF, the
     * mantissa is 0x3CF = 975, and the exponent 0xF = 15 becomes -1, giving 97.5.
     */
    private static float sfloat(byte low, byte high) {
        int raw = (low & 0xff) | ((high & 0xff) << 8);
        int mantissa = raw & 0x0fff;
        // Mantissas of 0x800 and above are negative in twelve-bit two's complement, e.g. 0xFFF
        // becomes -1.
        if (mantissa >= 0x0800) {
            mantissa -= 0x1000;
        }
        // raw is at most 0xFFFF, so the shift leaves a four-bit exponent with no sign to spread.
        int exponent = raw >> 12;
        if (exponent >= 0x08) {
            exponent -= 0x10;
        }
        return (float) (mantissa * Math.pow(10, exponent));
    }

    private void onReading(float spo2, float pulse) {
        if (measured) {
            return;
        }
        measured = true;
        tvStatus.setText("测量完成");
        tvValue.setText("血氧 " + text(spo2) + "%  脉率 " + text(pulse) + "次/分");
        // SpO2 and pulse are sent together as one comma-joined value, e.g. "97.5,72".
        HealthDataManager.uploadSingleData("0", userId, "spo2,heart", text(spo2) + "," + text(pulse));
    }

    //上传后后台给出的结果
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResultData(Event event) {
        if ("event_devcie_result_data".equals(event.getAction())) {
            tvResult.setText((String) event.getData());
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // disconnect ends the link and close frees the client; the null check covers a connectGatt
        // call that returned no client.
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
        super.onDestroy();
    }

    private static String text(float v) {
        // Whole numbers print without a decimal part, e.g. 98.0 gives "98", while 97.5 stays
        // "97.5".
        return v == Math.rint(v) ? String.valueOf((int) v) : String.valueOf(v);
    }
}
