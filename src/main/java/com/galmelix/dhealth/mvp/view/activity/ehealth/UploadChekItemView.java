/*
 * View callbacks that a presenter drives around one request: loading shown, then result or failure
 * delivered, then loading hidden.
 */
package com.galmelix.dhealth.mvp.view.activity.ehealth;

import java.util.List;

public interface UploadChekItemView {
    //网络请求开始；显示loading提示
    void showLoading();

    //网络请求成功；处理网络请求成功的结果
    void getResult(List<String> para);

    //网络请求失败，提示错误信息
    void getFailure(String msg);

    //网络请求完毕，关闭loading提示
    void hideLoading();



}
