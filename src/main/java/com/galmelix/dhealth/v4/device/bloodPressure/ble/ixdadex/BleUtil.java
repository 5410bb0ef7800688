/*
 * Static helpers for a Bluetooth blood pressure meter. They check whether a matching meter is
 * already bonded, check whether the adapter is on, and turn a comma-separated reading string into
 * a MeasureData record.
 */
package com.galmelix.dhealth.v4.device.bloodPressure.ble.ixdadex;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.galmelix.dhealth.utils.TextUtil;
import com.galmelix.dhealth.v4.device.bloodPressure.entity.MeasureData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;

public class BleUtil {
    /**
     * Scans bonded devices and returns true at the first one whose upper-cased name contains one
     * of four model markers and whose address contains deviceId. A null or empty deviceId becomes
     * "", which every address contains, so any bonded matching model returns true.
     */
    public static boolean isBindDrive(String deviceId) {
        boolean result = false;
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = "";
        }
        BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> pairedDevices = mAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                // A null name stays null, so TextUtils.isEmpty skips the device instead of the
                // call throwing.
                String blueToathName = device.getName() == null ? null : device.getName().toUpperCase();
                if (!TextUtils.isEmpty(blueToathName) && (blueToathName.contains("U32J") || blueToathName.contains("9200T") || blueToathName.contains(ConstantValues.BLE_9200T) || blueToathName.contains(ConstantValues.BLE_U32J))) {
                    if (device.getAddress().contains(deviceId)) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    public static boolean isOpenBt() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || (!adapter.isEnabled())) return false;
        return true;
    }

    /**
     * Expects field 0 to be a "yyyy-MM-dd HH:mm:ss" time, field 1 systolic, field 2 diastolic and
     * field 4 pulse; field 3 is never read. For example, "<time>,120 ,80,0,72" gives BPS 120, BPD
     * 80 and pulse 72, with spaces trimmed before parsing.
     */
    public static MeasureData getBloodData(String data, String MG) {
        String[] split_data = data.split(",");
        String time = "";
        try {

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            // Parsing and then formatting with the same pattern normalises the time text; if
            // parsing fails, time stays "".
            Date da = simpleDateFormat.parse(split_data[0]);//通过simpleDateFormat 解析字符串 获得date日期对象

            time = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(da);//通过date对象 获得yyyy-MM-dd HH:mm:ss格式的字符串
        } catch (ParseException e) {
            e.printStackTrace();
        }
        MeasureData bloodData = new MeasureData();
        if (!TextUtil.isNullOrEmpty(split_data[1])) bloodData.setBPS(Integer.parseInt(split_data[1].trim()));
        if (!TextUtil.isNullOrEmpty(split_data[2])) bloodData.setBPD(Integer.parseInt(split_data[2].trim()));
        if (!TextUtil.isNullOrEmpty(split_data[4])) bloodData.setPulseRate(Integer.parseInt(split_data[4].trim()));
        bloodData.setCreateTime(time);
        // Source, device number and the history flag are fixed on every record; the device id is
        // set only when MG is non-empty.
        bloodData.setSource(2);
        bloodData.setDeviceNo("XYJ-2");

        if (!TextUtils.isEmpty(MG)) {
            bloodData.setDeviceId(MG);
        }
        bloodData.setIsHistory(1);
        return bloodData;
    }
}
