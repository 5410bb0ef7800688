/*
 * Callback contract a blood-pressure device helper reports through, generic over the reading type
 * T: device info, connect, disconnect and connect-failure events, measuring start, error and
 * single results, and the start and end of a history sync that delivers a list of T.
 */
package com.galmelix.dhealth.v4.device.bloodPressure;

import java.util.List;

public interface BioCallback<T> {

    /**
     * 收到设备信息
     */
    void onReceiveDeviceInfo(BioDeviceInfo deviceInfo);

    /**
     * 连接成功回调
     */
    void onConnected(String mac);

    /**
     * 断开连接
     */
    void onDisConnected();


    /**
     * 连接失败
     */
    void onConnectFail();


    /**
     * 数据参数回调
     */
    void onMeasureResult(T t);


    /**
     * 开始测量
     */
    void onMeasuring();

    /**
     * 测量失败
     */
    void onMeasureErr();

    /**
     * 同步数据
     */
    void onDataSynchronizing();

    /**
     * 同步数据回调
     */
    void onDataSynchronized(List<T> list);

}
