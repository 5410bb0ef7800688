/*
 * Scans for nearby BOE scales over Bluetooth and lists each found device once, keyed by MAC. On
 * every resume it binds views, reads the type extra, and requests Bluetooth, location and storage
 * permissions as one combined result. When they are granted it asks to turn on Bluetooth and
 * location, configures the device SDK, rebuilds the list adapter and starts a scan. When they are
 * denied it opens the app settings page once before closing. Results arrive through onScanResult,
 * and both a 15 s timer and onPause stop the scan.
 */
package com.galmelix.dhealth.v4.device.bodyfatscale.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.DeviceListener;
import app.core.DeviceManager;
import app.model.device.Device;
import app.model.device.DeviceInfo;
import app.model.device.ScanDeviceInfo;
import app.model.device.UserInfo;
import app.model.measure.BodyFatData;
import app.model.measure.CoordData;
import app.model.measure.DualWeightData;
import app.model.measure.HistoryRecord;
import app.model.measure.KitchenScaleData;
import app.model.measure.RulerData;
import app.model.measure.SkipConfig;
import cn.galvilio.icdevicemanager.model.other.SdkConfig;
import device.scan.ScanListener;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.vellanor.common.utils.ToastUtils;


import cn.galvilio.icdevicemanager.model.other.ICConstant;
import com.galmelix.dhealth.R;
import com.galmelix.dhealth.utils.DeviceStatusUtils;
import com.galmelix.dhealth.v4.device.bodyfatscale.adapter.ScanBoeAdapter;
import com.vellanor.common.base.BaseActivity;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import io.reactivex.functions.Consumer;

public class BoeBindActivity extends BaseActivity implements ScanListener {



    /**
     * ButterKnife.bind assigns these fields, and this class calls it in onResume.
     */
    @BindView(R.id.tv_tishi_devicescan)
    TextView tvTishiDevicescan;
    @BindView(R.id.refresh_equipmentlist)
    ImageView refreshEquipmentlist;
    @BindView(R.id.rv_device_list)
    RecyclerView rvDeviceList;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.home_page_title_layout)
    FrameLayout homePageTitleLayout;


    /**
     * Each initView call creates this adapter again, which drops every device listed so far.
     * onScanResult and the timeout both read it, so it must exist before the first scan.
     */
    ScanBoeAdapter scanBoeAdapter;

    /**
     * Carries only the scan timeout; removeCallbacksAndMessages(null) clears it in searchDevice
     * and in onPause.
     */
    private final Handler scanTimeoutHandler = new Handler();

    /**
     * Read from the launching intent's type extra in onResume, before initView passes it to the
     * adapter; it is null if the extra is missing.
     */
    private String type;
    /**
     * Never reset, so it lasts for the life of this activity instance.
     */
    private boolean appSettingsShown;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_devices_list;
    }

    @Override
    protected void initView() {
        rvDeviceList.setVisibility(View.VISIBLE);
        scanBoeAdapter = new ScanBoeAdapter(BoeBindActivity.this, type);
        LinearLayoutManager layoutManager = new LinearLayoutManager(BoeBindActivity.this);
        rvDeviceList.setLayoutManager(layoutManager);
        rvDeviceList.setNestedScrollingEnabled(false);
        // setHasFixedSize tells the RecyclerView that its own size does not depend on the adapter
        // contents.
        rvDeviceList.setHasFixedSize(true);
        rvDeviceList.setAdapter(scanBoeAdapter);

    }



    @Override
    protected void onResume() {
        super.onResume();

        // Binding and the permission request run on each resume, including returns from the
        // Bluetooth enable dialog and the settings page. A grant there therefore repeats the SDK
        // setup, the adapter rebuild and the scan.
        ButterKnife.bind(this);

        type = getIntent().getStringExtra("type");
        initBleAndPermissions();



    }

    @Override
    protected void onPause() {
        super.onPause();
        scanTimeoutHandler.removeCallbacksAndMessages(null);
        DeviceManager.getInstance().stopScan();
    }

    private void initBleAndPermissions() {
        RxPermissions permissions = new RxPermissions(this);
        // requestEachCombined emits one Permission for all four. It is granted only when every
        // permission is granted, and shouldShowRequestPermissionRationale is set when a denied one
        // can still be asked for again.
        permissions.requestEachCombined(
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        ).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permission) {
                if (permission.granted) {
                    boolean isOpen = DeviceStatusUtils.isBluetoothEnabled(BoeBindActivity.this);
                    // The enable request is only started and its result is not awaited, so setup
                    // and scanning continue right away whether or not the user turns Bluetooth on.
                    if (isOpen == false) {
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, 1);
                    }
                    DeviceStatusUtils.promptEnableLocation(BoeBindActivity.this);
                    // Order matters here: the SDK is configured first, and initView creates the
                    // adapter that onScanResult and the timeout use, so it must come before
                    // searchDevice.
                    initSDK();

                    initView();

                    searchDevice();

                } else if (permission.shouldShowRequestPermissionRationale) {
                    // Both denial branches do the same thing: a toast, then the settings page, or
                    // finish on the second time.
                    ToastUtils.show("请开启蓝牙和定位权限");
                    startAppSettings();
                } else {
                    ToastUtils.show("请开启蓝牙和定位权限");
                    startAppSettings();
                }
            }
        });
    }

    public void startAppSettings() {
        // Opens this app's system details page so the user can grant permissions there, once: back
        // from it with a permission still denied, the screen closes instead of opening it again.
        if (appSettingsShown) {
            finish();
            return;
        }
        appSettingsShown = true;
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI selects this app's own details page.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, 102);
    }

    @OnClick({R.id.iv_back, R.id.refresh_equipmentlist})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.refresh_equipmentlist:

                searchDevice();

                break;
        }
    }

    /**
     * A refresh tap comes here without initView, so devices found earlier stay in the adapter and
     * the new scan adds to them.
     */
    private void searchDevice() {

        // 开始扫描
        rvDeviceList.setVisibility(View.VISIBLE);
        DeviceManager.getInstance().startScan(this);

        // Every scan, including each refresh tap, posts a new 15 s timer and cancels any earlier
        // one. The check uses the adapter as it is when the timer runs.
        scanTimeoutHandler.removeCallbacksAndMessages(null);
        // If the list already holds at least one device when the 15000 ms delay ends, the timer
        // does nothing and scanning continues until onPause stops it.
        scanTimeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Once hidden here, the list shows again when the next scan starts.
                if (scanBoeAdapter != null &&scanBoeAdapter.getDataList().size() == 0) {
                    rvDeviceList.setVisibility(View.GONE);
                    DeviceManager.getInstance().stopScan();
                }
            }
        }, 15000);


    }


    /**
     * Gives the shared DeviceManager the application context, a fixed user profile and a listener.
     * setDelegate and setUserInfo are called before init, and this runs again on every resume
     * where permissions are granted.
     */
    void initSDK() {

        SdkConfig config = new SdkConfig();
        config.context = getApplicationContext();

        UserInfo userInfo = new UserInfo();
        userInfo.kitchenUnit = ICConstant.ICKitchenScaleUnit.ICKitchenScaleUnitOz;
        userInfo.rulerUnit = ICConstant.ICRulerUnit.ICRulerUnitInch;

        // The profile uses literal values rather than the user's data, with kitchen units in
        // ounces and ruler units in inches.
        userInfo.age = 28;
        userInfo.weight = 70.0;
        userInfo.height = 171;
        userInfo.sex = ICConstant.ICSexType.ICSexTypeMale;


        // Every callback in this listener is empty, so connection, measurement and info events are
        // ignored here; this screen uses only scan results through ScanListener.
        DeviceManager.getInstance().setDelegate(new DeviceListener() {
            @Override
            public void onInitFinish(boolean b) {

            }

            @Override
            public void onBleState(ICConstant.ICBleState blueToothState) {

            }

            @Override
            public void onDeviceConnectionChanged(Device icDevice, ICConstant.ICDeviceConnectState deviceConnectionState) {

            }

            @Override
            public void onReceiveWeightData(Device icDevice, BodyFatData icWeightData) {

            }

            @Override
            public void onReceiveKitchenScaleData(Device icDevice, KitchenScaleData icKitchenScaleData) {

            }

            @Override
            public void onReceiveKitchenScaleUnitChanged(Device icDevice, ICConstant.ICKitchenScaleUnit icKitchenScaleUnit) {

            }

            @Override
            public void onReceiveCoordData(Device icDevice, CoordData icCoordData) {

            }

            @Override
            public void onReceiveRulerData(Device icDevice, RulerData icRulerData) {

            }

            @Override
            public void onReceiveRulerHistoryData(Device icDevice, RulerData icRulerData) {

            }

            @Override
            public void onReceiveWeightCenterData(Device icDevice, DualWeightData icWeightCenterData) {

            }

            @Override
            public void onReceiveWeightUnitChanged(Device icDevice, ICConstant.ICWeightUnit icWeightUnit) {

            }

            @Override
            public void onReceiveRulerUnitChanged(Device icDevice, ICConstant.ICRulerUnit icRulerUnit) {

            }

            @Override
            public void onReceiveRulerMeasureModeChanged(Device icDevice, ICConstant.ICRulerMeasureMode icRulerMeasureMode) {

            }

            @Override
            public void onReceiveMeasureStepData(Device icDevice, ICConstant.ICMeasureStep icMeasureStep, Object o) {

            }

            @Override
            public void onReceiveWeightHistoryData(Device icDevice, HistoryRecord icWeightHistoryData) {

            }

            @Override
            public void onReceiveSkipData(Device icDevice, SkipConfig icSkipData) {

            }

            @Override
            public void onReceiveHistorySkipData(Device icDevice, SkipConfig icSkipData) {

            }

            @Override
            public void onReceiveSkipBattery(Device icDevice, int i) {

            }

            @Override
            public void onReceiveUpgradePercent(Device icDevice, ICConstant.ICUpgradeStatus upgradeStatus, int i) {

            }

            @Override
            public void onReceiveDeviceInfo(Device icDevice, DeviceInfo icDeviceInfo) {

            }

            @Override
            public void onReceiveDebugData(Device icDevice, int i, Object o) {

            }
        });
        DeviceManager.getInstance().setUserInfo(userInfo);
        DeviceManager.getInstance().init(config);


    }

    @Override
    public void onScanResult(ScanDeviceInfo device) {
        boolean isExist = false;

        // Entries are matched on the MAC address ignoring case, so the same device in different letter case is
        // not listed twice.
        for (ScanDeviceInfo deviceInfo1 : scanBoeAdapter.getDataList()) {
            if (deviceInfo1.getMac().equalsIgnoreCase(device.getMac())) {
                // An existing entry gets its new RSSI in place without notifying the adapter; only
                // a newly added device calls notifyDataSetChanged.
                deviceInfo1.setRssi(device.getRssi());
                isExist = true;
                break;
            }

        }

        if (!isExist) {
            // The device is appended straight to the adapter's backing list, the same list the
            // timeout checks for emptiness.
            scanBoeAdapter.getDataList().add(device);
            scanBoeAdapter.notifyDataSetChanged();
        }


    }

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
    }


}
