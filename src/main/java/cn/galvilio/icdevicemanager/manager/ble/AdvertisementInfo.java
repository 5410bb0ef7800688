package cn.galvilio.icdevicemanager.manager.ble;

import android.os.ParcelUuid;

import java.util.List;

/**
 * Public holder for one advertisement record; nothing here validates or fills the fields.
 */
public class AdvertisementInfo {
    public int type;  // 广告类型
    public byte[] payload;  // 数据部分
    public int code;
    public List<ParcelUuid> serviceUuids;

}
