/*
 * Runs a 20-second Bluetooth LE scan for devices whose advertised name contains the name passed in
 * the "device_name" extra, keeps each new address once in mDevices, and reveals up to five fixed
 * rows as results arrive. If the timer ends with nothing found, a no-device panel appears with an
 * image picked from the requested name, and the reset button scans again. Tapping a row stores
 * that address through EncryptedPrefs, opens the measurement activity chosen by substrings of the
 * device's name, passes it the device and its address, and closes this screen. onDestroy cancels
 * the pending timeout and stops the scan.
 */
package com.galmelix.dhealth.mvp.view.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.vellanor.common.utils.UserManager;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.mvp.view.activity.ehealth.BP88ABloodPressActivity;
import com.galmelix.dhealth.mvp.view.activity.ehealth.BeneCheckBloodSugarActivity;
import com.galmelix.dhealth.mvp.view.activity.ehealth.FatWeightMeastureActivity;
import com.galmelix.dhealth.mvp.view.activity.ehealth.OX100Activity;
import com.galmelix.dhealth.utils.EncryptedPrefs;
import com.galmelix.dhealth.utils.systemstatus.StatusBarUtils;
import com.vellanor.common.base.BaseMvpActivity;
import com.vellanor.common.base.mvp.BasePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索蓝牙设备并跳转到对应的测量页面
 */
public class SeachDeviceBaseActivity extends BaseMvpActivity implements View.OnClickListener {
    private static final String TAG = SeachDeviceBaseActivity.class.getName();
    private ImageView imgSearchWaiting1;
    private Toolbar toolbar;
    private TextView tvHint;
    private RelativeLayout rlSearchStep1;
    private TextView tvHint1;
    private RelativeLayout rlSearchStep2;
    private ImageView ivRestartSearch;
    private RelativeLayout rlSearchStep3;
    private Button btnResetScan;
    private Button btnHistory1;
    private int REQUEST_ENABLE_BT = 1;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Order matters: the device at index n is the one behind row n+1, and onClick reads it back by
     * that index.
     */
    private List<BluetoothDevice> mDevices = new ArrayList<>();// 设备缓存
    private AnimationDrawable animationDrawable;
    private Handler mHandler;
    /**
     * Only a fallback; initView overwrites it with the "device_name" extra before any scan starts.
     */
    private String mDeviceName = "iCho";
    private int deviceImg;
    private LinearLayout llDeviceOne;
    private ImageView ivDeviceOne;
    private TextView tvDeviceOne;
    private LinearLayout llDeviceTwo;
    private ImageView ivDeviceTwo;
    private TextView tvDeviceTwo;
    private LinearLayout llDeviceThree;
    private ImageView ivDeviceThree;
    private TextView tvDeviceThree;
    private LinearLayout llDeviceFour;
    private ImageView ivDeviceFour;
    private TextView tvDeviceFour;
    private LinearLayout llDeviceFive;
    private ImageView ivDeviceFive;
    private TextView tvDeviceFive;
    private String oldAddress = null;
    /**
     *搜索结果回调
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(final BluetoothDevice device, int rssi,
                                     byte[] scanRecord) {
                    // In "iCho" mode a name that contains "Quintic" is also accepted; other modes
                    // need the requested name as a substring of the advertised one.
                    if ("iCho".equals(mDeviceName)) {
                        //血氧
                        if (!TextUtils.isEmpty(device.getName()) && (device.getName().contains(mDeviceName) || device.getName().contains("Quintic"))) {
                            if (device != null && device.getAddress() != null) {
                                Log.d(TAG, "onLeScan: " + device.getName());
                                // Scans report the same device many times, so an address already
                                // listed is ignored and the rows are left unchanged.
                                boolean b = checkDeviceisList(device.getAddress());
                                if (b) {
                                    return;
                                }
                                // Appending and then refreshing means notificationChangeList sees
                                // the new size and reveals only the row for this newest device.
                                mDevices.add(device);
                                notificationChangeList();
                            }
                        }
                    } else {
                        // A device with no advertised name is skipped here because the substring
                        // test cannot be made.
                        if (!TextUtils.isEmpty(device.getName()) && device.getName().contains(mDeviceName)) {
                            if (device != null && device.getAddress() != null) {
                                //去除重复的设备
                                boolean b = checkDeviceisList(device.getAddress());
                                if (b) {
                                    return;
                                }
                                mDevices.add(device);
                                notificationChangeList();
                            }
                        }
                    }
                }
            };

    /**
     * Returns true when any cached device has this exact address, using a linear search over
     * mDevices.
     */
    private boolean checkDeviceisList(String address) {
        //去除重复的设备
        for (BluetoothDevice device : mDevices) {
            if (address.equals(device.getAddress())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 搜索结果列表
     */
    private void notificationChangeList() {
        // The size is also the 1-based row to reveal, so three cached devices show row three.
        int size = mDevices.size();
        Log.d(TAG, "notificationChangeList: size " + size);
        // The first result swaps the searching panel for the result list.
        if (size > 0) {
            rlSearchStep1.setVisibility(View.GONE);
            rlSearchStep2.setVisibility(View.VISIBLE);
        }
        // Sizes above five match no case, so a sixth device is cached but never gets a row and
        // cannot be tapped.
        switch (size) {
            case 1:
                // Adds the "recent" suffix to the row text when this device's address equals
                // oldAddress.
                if (mDevices.get(0).getAddress().equals(oldAddress)) {
                    tvDeviceOne.setText(tvDeviceOne.getText().toString() + "（最近）");
                }
                llDeviceOne.setVisibility(View.VISIBLE);
                break;
            case 2:
                if (mDevices.get(1).getAddress().equals(oldAddress)) {
                    tvDeviceTwo.setText(tvDeviceTwo.getText().toString() + "（最近）");
                }
                llDeviceTwo.setVisibility(View.VISIBLE);
                break;
            case 3:
                if (mDevices.get(2).getAddress().equals(oldAddress)) {
                    tvDeviceThree.setText(tvDeviceThree.getText().toString() + "（最近）");
                }
                ivDeviceThree.setImageResource(deviceImg);
                llDeviceThree.setVisibility(View.VISIBLE);
                break;
            case 4:
                if (mDevices.get(3).getAddress().equals(oldAddress)) {
                    tvDeviceFour.setText(tvDeviceFour.getText().toString() + "（最近）");
                }
                ivDeviceFour.setImageResource(deviceImg);
                llDeviceFour.setVisibility(View.VISIBLE);
                break;
            case 5:
                if (mDevices.get(4).getAddress().equals(oldAddress)) {
                    tvDeviceFive.setText(tvDeviceFive.getText().toString() + "（最近）");
                }
                ivDeviceFive.setImageResource(deviceImg);
                llDeviceFive.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_seach_device_base;
    }

    @Override
    protected void initView() {
        StatusBarUtils.setTranslucentStatus(this);
        if (!StatusBarUtils.setStatusBarDarkFont(this, true))
            StatusBarUtils.setStatusBarColor(this, 0x55FFFFFF);
        // Needs the launching intent to carry extras; SelectBloodPressureActivity supplies
        // "device_name".
        mDeviceName = getIntent().getExtras().getString("device_name");
        userId = UserManager.getInstance().getUserId() + "";
        init();
    }

    private String userId;

    private void init() {
        /**
         *动画
         */
        imgSearchWaiting1 = (ImageView) findViewById(R.id.img_search_waiting_1);
        /**
         *toolbar
         */
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvHint = (TextView) findViewById(R.id.tv_hint);
        rlSearchStep1 = (RelativeLayout) findViewById(R.id.rl_search_step_1);
        tvHint1 = (TextView) findViewById(R.id.tv_hint1);
        rlSearchStep2 = (RelativeLayout) findViewById(R.id.rl_search_step_2);
        ivRestartSearch = (ImageView) findViewById(R.id.iv_restart_search);
        rlSearchStep3 = (RelativeLayout) findViewById(R.id.rl_search_step_3);
        btnResetScan = (Button) findViewById(R.id.btn_reset_scan);

        /**
         * 设备
         */
        llDeviceOne = findViewById(R.id.ll_device_one);
        llDeviceTwo = findViewById(R.id.ll_device_two);
        llDeviceThree = findViewById(R.id.ll_device_three);
        llDeviceFour = findViewById(R.id.ll_device_four);
        llDeviceFive = findViewById(R.id.ll_device_five);
        ivDeviceOne = findViewById(R.id.iv_device_one);
        tvDeviceOne = findViewById(R.id.tv_device_one);
        ivDeviceTwo = findViewById(R.id.iv_device_two);
        tvDeviceTwo = findViewById(R.id.tv_device_two);
        ivDeviceThree = findViewById(R.id.iv_device_three);
        tvDeviceThree = findViewById(R.id.tv_device_three);
        ivDeviceFour = findViewById(R.id.iv_device_four);
        tvDeviceFour = findViewById(R.id.tv_device_four);
        ivDeviceFive = findViewById(R.id.iv_device_five);
        tvDeviceFive = findViewById(R.id.tv_device_five);

        llDeviceOne.setOnClickListener(this);
        llDeviceTwo.setOnClickListener(this);
        llDeviceThree.setOnClickListener(this);
        llDeviceFour.setOnClickListener(this);
        llDeviceFive.setOnClickListener(this);

        btnResetScan.setOnClickListener(this);


        //蓝牙管理者
        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // Without an adapter the screen closes before the animation, the Handler and the scan are
        // set up, so mHandler stays null and onDestroy checks for that.
        mBluetoothAdapter = bluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "设备不支持蓝牙", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        imgSearchWaiting1.setImageResource(R.drawable.wait_frame);
        // The cast depends on wait_frame being a frame-animation drawable.
        animationDrawable = (AnimationDrawable) imgSearchWaiting1.getDrawable();
        animationDrawable.start();
        mHandler = new Handler();
        scanLeDevice();

    }

    private void scanLeDevice() {
        // The timeout is posted before the scan starts, so every scan ends after 20000 ms even
        // when nothing is found.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Stopping with the same callback instance that started the scan is what ends it.
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
                if (animationDrawable.isRunning())
                    animationDrawable.stop();
                // Once at least one device is found, the result list stays on screen and only the
                // animation stops.
                if (mDevices.size() == 0) {
                    if (!TextUtils.isEmpty(mDeviceName)) {
                        // Checked in this order; a name that matches none of these keeps the
                        // layout's default image, while the no-device panel is still shown.
                        if (mDeviceName.contains("iCho") || mDeviceName.contains("Quintic")) {
                            ivRestartSearch.setImageResource(R.drawable.img_no_search_device_06);
                        } else if (mDeviceName.contains("BeneCheck")) {
                            ivRestartSearch.setImageResource(R.drawable.img_no_search_device_03);
                        } else if (mDeviceName.contains("RBP")) {//血压
                            ivRestartSearch.setImageResource(R.drawable.img_no_search_device_07);
                        } else if (mDeviceName.contains("QN-Scale")) {
                            ivRestartSearch.setImageResource(R.drawable.img_no_search_device_04);
                            Log.d(TAG, mDevices.size() + "a");
                        }
                    }
                    rlSearchStep1.setVisibility(View.GONE);
                    rlSearchStep3.setVisibility(View.VISIBLE);
                }
            }
        }, 20000);
        mBluetoothAdapter.startLeScan(mLeScanCallback);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // mDevices is not cleared, so devices from the earlier scan are still filtered out as
        // duplicates and still count toward the timeout's size check.
        if (i == R.id.btn_reset_scan) {
            animationDrawable.start();
            scanLeDevice();
            rlSearchStep1.setVisibility(View.VISIBLE);
            rlSearchStep2.setVisibility(View.GONE);
            rlSearchStep3.setVisibility(View.GONE);
        }
        BluetoothDevice device;
        // A row becomes visible only after its list entry exists, so the index here is always
        // within the list.
        if (i == R.id.ll_device_one) {
            device = mDevices.get(0);
            // Saves the chosen address under the key "oldAddress", paired with the requested
            // device name.
            EncryptedPrefs.saveEncrypted(this, "oldAddress", new String[]{mDeviceName}, new String[]{device.getAddress()});
            skipConnectDevice(device, device.getName());
        } else if (i == R.id.ll_device_two) {
            device = mDevices.get(1);
            EncryptedPrefs.saveEncrypted(this, "oldAddress", new String[]{mDeviceName}, new String[]{device.getAddress()});
            skipConnectDevice(device, device.getName());
        } else if (i == R.id.ll_device_three) {
            device = mDevices.get(2);
            EncryptedPrefs.saveEncrypted(this, "oldAddress", new String[]{mDeviceName}, new String[]{device.getAddress()});
            skipConnectDevice(device, device.getName());
        } else if (i == R.id.ll_device_four) {
            device = mDevices.get(3);
            EncryptedPrefs.saveEncrypted(this, "oldAddress", new String[]{mDeviceName}, new String[]{device.getAddress()});
            skipConnectDevice(device, device.getName());
        } else if (i == R.id.ll_device_five) {
            device = mDevices.get(4);
            EncryptedPrefs.saveEncrypted(this, "oldAddress", new String[]{mDeviceName}, new String[]{device.getAddress()});
            skipConnectDevice(device, device.getName());
        }
    }

    /**
     * Stops the animation, picks the target activity from substrings of the device name, then
     * hands over the device and closes this screen.
     */
    private void skipConnectDevice(BluetoothDevice device, String name) {
        if (animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
        Intent intent = null;
        Class clazz = null;
        if (!TextUtils.isEmpty(name)) {
            Log.d(TAG, TextUtils.isEmpty(name)+"");
            // Tested in this order, so a name containing both "iCho" and "BeneCheck" opens the
            // blood oxygen screen.
            if (name.contains("iCho") || name.contains("Quintic")) {
                clazz = OX100Activity.class;
            } else if (name.contains("BeneCheck")) {
                clazz = BeneCheckBloodSugarActivity.class;
            } else if (name.contains("RBP")) {
                clazz = BP88ABloodPressActivity.class;
            } else if (name.contains("QN-Scale")) {
                clazz = FatWeightMeastureActivity.class;
            }
        }
        intent = new Intent(this.getApplicationContext(), clazz);
        intent.putExtra("device_address", device.getAddress());
        // BluetoothDevice is Parcelable, so the target receives the whole device object as well as
        // its address string.
        intent.putExtra("device", device);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so going back from the measurement
        // screen skips the search.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Drops the pending 20-second timeout so it cannot touch views after the activity is gone.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mBluetoothAdapter != null) {
            // Stops any scan still running so the callback stops receiving results once the screen
            // is destroyed.
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
        super.onDestroy();
    }
}
