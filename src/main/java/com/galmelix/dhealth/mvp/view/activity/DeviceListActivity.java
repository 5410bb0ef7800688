/*
 * Shows the smart-hardware list built from a string resource and opens the device search screen
 * for the tapped entry. initView requests Bluetooth and location permissions, sets up the toolbar
 * and list, then initDeviceList fills the adapter either with every entry or with the single one
 * named by the "deviceIndex" extra. Each tap saves its row in devicePosition; when Bluetooth is
 * off the system enable dialog appears and onActivityResult picks the saved row up again,
 * otherwise gotoDevice is called directly.
 */
package com.galmelix.dhealth.mvp.view.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellanor.common.utils.ToastUtils;
import com.vellanor.common.utils.UserManager;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.DeviceInfo;
import com.galmelix.dhealth.mvp.view.adapter.SmartDeviceAdapter;
import com.galmelix.dhealth.utils.systemstatus.StatusBarUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.vellanor.common.base.BaseMvpActivity;
import com.vellanor.common.base.mvp.BasePresenter;

import com.vellanor.common.utils.PermissionRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备接入
 */
public class DeviceListActivity extends BaseMvpActivity implements BaseQuickAdapter.OnItemClickListener{

    private RecyclerView recy_active_record;
    /**
     * Data behind the adapter; positions from clicks index straight into it.
     */
    private List<DeviceInfo> mDevicesInfos;
    private BluetoothAdapter mBluetoothAdapter;
    private SmartDeviceAdapter adapter;
    /**
     * Static so the tapped row outlives the trip to the Bluetooth dialog; every instance of this
     * activity shares it.
     */
    static int devicePosition = -1;
    /**
     * One icon per device entry, read by the same position as the string array.
     */
    int[] mIconList = {R.drawable.bg_device_01, R.drawable.bg_device_02, R.drawable.bg_device_06, R.drawable.bg_device_07};

    /**
     * -1 lists all devices, 0 to 3 list only that one.
     */
    private int device_Index = -1;
    @Override
    protected BasePresenter createPresenter() {
        // The activity runs without a presenter.
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.vitality_record_activity;
    }

    @Override
    protected void initView() {
        if (getIntent().hasExtra("deviceIndex")) {
            device_Index = getIntent().getIntExtra("deviceIndex", -1);
        }

        // Its callback can finish the activity if permissions stay denied.
        requestPermissions();
        StatusBarUtils.setTransparentStatusBar(this);
        // When light mode is not applied, a translucent white bar color is set instead.
        if (!StatusBarUtils.setStatusBarLightMode(this, true)) {
            StatusBarUtils.setStatusBarColor(this, Color.parseColor("#55ffffff"));
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        recy_active_record=findViewById(R.id.recy_active_record);
        TextView tv_title=findViewById(R.id.tv_title);
        tv_title.setText("智能硬件");
        recy_active_record.setLayoutManager(new LinearLayoutManager(this));
        // Created before initDeviceList, which passes its data to this adapter.
        adapter=new SmartDeviceAdapter();
        adapter.setOnItemClickListener(this);
        recy_active_record.setAdapter(adapter);
        initDeviceList(device_Index);
    }

    private void startBluetoothActivity() {
        // 引导用户打开蓝牙
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // 1000 is the code onActivityResult checks to resume the stored tap.
        startActivityForResult(enableBtIntent, 1000);
    }

    private void initDeviceList(int index) {
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // A null adapter means no Bluetooth hardware; the screen closes and no data is loaded.
        mBluetoothAdapter = bluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "设备不支持蓝牙", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Records are split on commas; field 1 is not used, so "a,b,c,d,e" yields id a, name c,
        // nick d, detail e.
        String[] device_Conten_Array = getApplicationContext().getResources().getStringArray(R.array.devices_info);

        DeviceInfo devicesInfo;
        // Icons are looked up by entry position, so the array may hold at most as many entries as
        // mIconList.
        if (index == -1) {
            mDevicesInfos = new ArrayList<>();
            for (int i = 0; i < device_Conten_Array.length; i++) {
                String devices_info = device_Conten_Array[i];
                String[] arrays = devices_info.split(",");
                devicesInfo = new DeviceInfo();
                devicesInfo.setDeviceId(arrays[0]);
                devicesInfo.setDeviceName(arrays[2]);
                devicesInfo.setDeviceNick(arrays[3]);
                devicesInfo.setDeviceDetail(arrays[4]);
                devicesInfo.setDeiveIcon(mIconList[i]);
                mDevicesInfos.add(devicesInfo);
            }
        } else if (index > -1 && index < 4) {
            mDevicesInfos = new ArrayList<>();
            String devices_info = device_Conten_Array[index];
            String[] arrays = devices_info.split(",");
            devicesInfo = new DeviceInfo();
            devicesInfo.setDeviceId(arrays[0]);
            devicesInfo.setDeviceName(arrays[2]);
            devicesInfo.setDeviceNick(arrays[3]);
            devicesInfo.setDeviceDetail(arrays[4]);
            devicesInfo.setDeiveIcon(mIconList[index]);
            mDevicesInfos.add(devicesInfo);
        }
        adapter.setNewData(mDevicesInfos);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result continues; on cancel nothing opens.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1000://请求打开BT
                    // Bluetooth state is checked again and the tap is dropped if it is still off.
                    if (!mBluetoothAdapter.isEnabled()) {
                        return;
                    }
                    gotoDevice(devicePosition);
                    break;
            }
        }
    }

    private void gotoDevice(int position){
        DeviceInfo deviceInfo = mDevicesInfos.get(position);
        // "QN-Scale" gets a fixed name and no user id; every other name is passed through together
        // with the current user's id.
        if("QN-Scale".equals(deviceInfo.getDeviceName())){
            Intent intent=new Intent(getApplicationContext(),SeachDeviceBaseActivity.class);
            intent.putExtra("device_name","QN-Scale");
            startActivity(intent);
        } else{
            Intent intent = new Intent(getApplicationContext(), SeachDeviceBaseActivity.class);
            intent.putExtra("device_name", deviceInfo.getDeviceName());
            // The user id goes out as a String, built by concatenating with an empty string.
            intent.putExtra("userId", "" + UserManager.getUser().getUserId());
            startActivity(intent);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Saved first so onActivityResult can find it after the enable dialog.
        devicePosition=position;
        if (!mBluetoothAdapter.isEnabled()) {
            startBluetoothActivity();
            return;
        }
        gotoDevice(devicePosition);
    }
    /**
     * 请求基础功能权限
     */
    @SuppressLint("CheckResult")
    final void requestPermissions() {

        // subscribe's Disposable is discarded, hence the CheckResult suppression.
        final PermissionRequest request = new PermissionRequest(this);
        // Requests both Bluetooth and both location permissions; only results that are not granted
        // are handled.
        request.requestEach(Manifest.permission.BLUETOOTH
                , Manifest.permission.BLUETOOTH_ADMIN
                , Manifest.permission.ACCESS_FINE_LOCATION
                , Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(permission -> {

                    if(!permission.granted){
                        // Rationale allowed: a bottom sheet lets the user retry or leave.
                        if (permission.shouldShowRequestPermissionRationale) {
                            final BottomSheetDialog dialog = new BottomSheetDialog(this);

                            View view = LayoutInflater.from(this).inflate(R.layout.layout_request_permission, null);

                            TextView tv_title = view.findViewById(R.id.tv_title);
                            tv_title.setText("应用需要获取蓝牙、定位、存储权限，如果不授予可能无法正常使用。");

                            TextView tv_cancel = view.findViewById(R.id.tv_cancel);
                            TextView tv_open = view.findViewById(R.id.tv_open);

                            tv_cancel.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    dialog.dismiss();
                                    // Cancelling the sheet also closes this screen.
                                    finish();
                                }
                            });
                            tv_open.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Asks again, then closes the sheet.
                                    requestPermissions();
                                    dialog.dismiss();

                                }
                            });

                            dialog.setContentView(view);

                            dialog.show();
                        } else {


                            // 用户勾选了不再询问，提供用户手动打开权限
                            ToastUtils.show("请手动开启权限");

                            // Sends the user to this app's page in system settings and closes this
                            // screen.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", getPackageName(), null));
                            startActivity(intent);
                            finish();
                        }
                    }

                });
    }
}
