/*
 * Abstract presenter typed by model and view, whose subclasses implement attaching and detaching.
 */
package com.vellanor.common.base.mvp;

/**
 * 功能描述：Presenter基类 管理V、M
 */
public abstract class BasePresenter<M, V extends BaseView> {

    public abstract void attachView(V mRootView);
    public abstract void detachView();

}
