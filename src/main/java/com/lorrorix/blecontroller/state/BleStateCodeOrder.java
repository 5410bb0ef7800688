package com.lorrorix.blecontroller.state;

/**
 * Tells which step a BleState reports on.
 */
public enum BleStateCodeOrder {
    CS_BLE_SEARCH ,//搜索
    CS_BLE_CONNECT , //连接
    CS_BLE_DISCOVERED_SERVICES,//发现服务
    CS_TZ体脂_TBSJ同步数据,//同步数据
}
