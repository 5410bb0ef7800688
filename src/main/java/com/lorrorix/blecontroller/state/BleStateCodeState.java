package com.lorrorix.blecontroller.state;

/**
 * Outcome of a step. BleTimer itself sets only ING and TIME_OUT.
 */
public enum BleStateCodeState {
    ING ,//进行中
    RESPONSE,//有响应
    TIME_OUT , //超时
    FINISH,//完成
    FAILURE,//失败
    ERROR,//错误
    OUTAGES,//断开
    CANCEL,//取消
}
