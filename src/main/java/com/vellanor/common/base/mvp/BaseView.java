package com.vellanor.common.base.mvp;

/**
 * 功能描述：View基类 处理UI显示和加载
 */
public interface BaseView {


}
