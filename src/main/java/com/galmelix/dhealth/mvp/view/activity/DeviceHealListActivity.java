/*
 * Lists health-measuring Bluetooth devices built from a string resource and, when one is tapped,
 * opens the screen that searches for or selects that device. initView requests Bluetooth and
 * location permissions, sets up the toolbar and list, then initDeviceList fills the adapter with
 * every entry or only the one chosen by the "deviceIndex" extra. A tap stores its row in
 * devicePosition. If Bluetooth is off, the system enable dialog is shown and onActivityResult
 * continues with the stored row; otherwise gotoDevice runs at once.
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
import com.galmelix.dhealth.mvp.view.adapter.SmartHeadDeviceAdapter;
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
public class DeviceHealListActivity extends BaseMvpActivity implements BaseQuickAdapter.OnItemClickListener{

    private RecyclerView recy_active_record;
    /**
     * Rows shown by the adapter; gotoDevice indexes it with the position the adapter reports, so
     * it must be the same list passed to setNewData.
     */
    private List<DeviceInfo> mDevicesInfos;
    private BluetoothAdapter mBluetoothAdapter;
    private SmartHeadDeviceAdapter adapter;
    /**
     * Row tapped last, kept across the Bluetooth-enable round trip so onActivityResult can open
     * it; being static, it is shared by every instance of this activity.
     */
    static int devicePosition = -1;
    /**
     * Icon per device, matched to the string array entry by position, so it needs at least as many
     * items as entries used.
     */
    int[] mIconList = {R.drawable.icon_blood_pressure, R.drawable.icon_blood_oxygen
            , R.drawable.icon_body_fat, R.drawable.icon_blood_sugar};

    /**
     * Background per device, indexed in step with mIconList.
     */
    int[] mbGList = {R.drawable.check_press, R.drawable.check_o2
            , R.drawable.check_weight, R.drawable.chek_sugar};

    /**
     * -1 means every device is listed; 0 to 3 list only that entry.
     */
    private int device_Index = -1;
    @Override
    protected BasePresenter createPresenter() {
        // No presenter is used; the activity holds all its logic itself.
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.vitality_record_activity;
    }

    @Override
    protected void initView() {
        // Without the extra the field keeps -1 and the full list is shown.
        if (getIntent().hasExtra("deviceIndex")) {
            device_Index = getIntent().getIntExtra("deviceIndex", -1);
        }

        // Starts before the views are set up; its callback may later finish the activity.
        requestPermissions();
        StatusBarUtils.setTransparentStatusBar(this);
        // If light status-bar mode cannot be applied, the bar gets a translucent white color
        // instead.
        if (!StatusBarUtils.setStatusBarLightMode(this, true)) {
            StatusBarUtils.setStatusBarColor(this, Color.parseColor("#55ffffff"));
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        recy_active_record=findViewById(R.id.recy_active_record);
        TextView tv_title=findViewById(R.id.tv_title);
        tv_title.setText("我要检测");
        recy_active_record.setLayoutManager(new LinearLayoutManager(this));
        adapter=new SmartHeadDeviceAdapter();
        // Row clicks are routed to onItemClick below.
        adapter.setOnItemClickListener(this);
        recy_active_record.setAdapter(adapter);
        // Must run after the adapter is created, since initDeviceList hands its data to it.
        initDeviceList(device_Index);
    }

    private void startBluetoothActivity() {
        // 引导用户打开蓝牙
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // Request code 1000 is matched in onActivityResult to continue with the stored row.
        startActivityForResult(enableBtIntent, 1000);
    }

    private void initDeviceList(int index) {
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // getAdapter returns null when the device has no Bluetooth; the screen then ends before
        // any data reaches the adapter.
        mBluetoothAdapter = bluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "设备不支持蓝牙", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Each entry is a comma-separated record: fields 0, 2, 3 and 4 become id, name, nick and
        // detail, and field 1 is skipped; for example "a,b,c,d,e" gives id a, name c, nick d,
        // detail e.
        String[] device_Conten_Array = getApplicationContext().getResources().getStringArray(R.array.devices_info_smart);

        DeviceInfo devicesInfo;
        // Full list: icon and background are taken at the entry's position, so the array must not
        // have more entries than mIconList and mbGList.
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
                devicesInfo.setDeiveBg(mbGList[i]);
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
            devicesInfo.setDeiveBg(mbGList[index]);
            mDevicesInfos.add(devicesInfo);
        }
        adapter.setNewData(mDevicesInfos);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result does nothing, so the user has to tap the row again.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1000://请求打开BT
                    // Even after RESULT_OK the adapter state decides; if Bluetooth is still off
                    // the tap is dropped.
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
        // Routing by name: "QN-Scale" opens the search screen with a fixed name and no user id,
        // "RBP" opens the blood-pressure selection screen, and any other name opens the search
        // screen with the name plus the current user's id.
        if("QN-Scale".equals(deviceInfo.getDeviceName())){
            Intent intent=new Intent(getApplicationContext(),SeachDeviceBaseActivity.class);
            intent.putExtra("device_name","QN-Scale");
            startActivity(intent);
        }else if("RBP".equals(deviceInfo.getDeviceName())){
            Intent intent=new Intent(getApplicationContext(),SelectBloodPressureActivity.class);
            intent.putExtra("device_name",deviceInfo.getDeviceName());
            startActivity(intent);
        } else {
            Intent intent = new Intent(getApplicationContext(), SeachDeviceBaseActivity.class);
            intent.putExtra("device_name", deviceInfo.getDeviceName());
            // Concatenating with an empty string turns the id into a String, so the receiver reads
            // a String extra.
            intent.putExtra("userId", "" + UserManager.getUser().getUserId());
            startActivity(intent);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Stored before the Bluetooth check so the value survives the enable dialog.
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

        // The Disposable returned by subscribe is not kept, which is why the CheckResult lint
        // warning is suppressed.
        final PermissionRequest request = new PermissionRequest(this);
        // Asks for both Bluetooth permissions and both location permissions; the callback acts
        // only on a result that is not granted.
        request.requestEach(Manifest.permission.BLUETOOTH
                , Manifest.permission.BLUETOOTH_ADMIN
                , Manifest.permission.ACCESS_FINE_LOCATION
                , Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(permission -> {

                    if(!permission.granted){
                        // Denied but asking is still allowed: explain in a bottom sheet and let
                        // the user retry or leave.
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
                                    // Declining closes this screen as well.
                                    finish();
                                }
                            });
                            tv_open.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Starts a fresh request round, then dismisses the sheet.
                                    requestPermissions();
                                    dialog.dismiss();

                                }
                            });

                            dialog.setContentView(view);

                            dialog.show();
                        } else {


                            // 用户勾选了不再询问，提供用户手动打开权限
                            ToastUtils.show("请手动开启权限");

                            // Opens this app's details page in system settings, then closes this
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
