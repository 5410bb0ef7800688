/*
 * Plain mutable holder for one BLE advertisement: type, payload bytes, code, service UUIDs and
 * broadcast timing.
 */
package cn.galvilio.icdevicemanager.manager.ble;

import android.os.ParcelUuid;

import java.util.List;

public class AdvertisementInfo {
    public int type;  // 广告类型
    public byte[] payload;  // 数据部分
    public int code;
    public List<ParcelUuid> serviceUuids;
    public long startTime;  // 开始广播的时间（秒），0 表示未开始
    public long duration;  // 广播时长（毫秒）

}
