/*
 * Checks location and Bluetooth state for an activity and reacts by showing a prompt or finishing
 * that activity.
 */
package com.galmelix.dhealth.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

public class DeviceStatusUtils {
    /**
     * 是否启动定位服务
     */
    public static boolean isGpsEnabled(Activity activity) {
        boolean gpsEnabled;
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Either the GPS or the network provider being on counts as location enabled.
        gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gpsEnabled;
    }

    /**
     * 是否打开蓝牙
     */
    public static boolean isBluetoothEnabled(Activity activity) {
        boolean bluetooth = false;
        final BluetoothManager bluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        final BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
        // Without BLE support or without an adapter, a toast is shown, the calling activity is
        // finished and the method returns false.
        if (activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) && mBluetoothAdapter != null) {
            // 蓝牙存在
            bluetooth = mBluetoothAdapter.isEnabled();
        } else {
            // 不存在
            Toast.makeText(activity, "不支持蓝牙", Toast.LENGTH_SHORT).show();
            activity.finish();
        }
        return bluetooth;
    }

    /**
     * 方法说明：弹出提示开启定位服务
     */
    public static void promptEnableLocation(Activity activity) {
        // Below API 23 no prompt is shown. The dialog returns nothing to the caller, so location
        // has to be checked again after the user comes back from settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!isGpsEnabled(activity)) {
                new AlertDialog.Builder(activity).setMessage("请开启系统定位服务")
                        .setPositiveButton("确定", (dialog1, arg1) -> {
                            Intent enableLocate = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            activity.startActivity(enableLocate);
                        }).setNegativeButton("取消", (dialog1, arg1) -> {
                    dialog1.dismiss();
                    // Cancelling finishes the calling activity as well as dismissing the dialog.
                    activity.finish();
                }).show();
            }
        }
    }
}
