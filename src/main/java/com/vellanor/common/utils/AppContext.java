package com.vellanor.common.utils;

import android.app.Application;
import android.content.Context;

import com.vellanor.common.base.BaseApplication;

/**
 * The application context, for code that has none at hand.
 */
public class AppContext {

    public static Context getContext() {
        return BaseApplication.getContext();
    }

    public static Application getApp() {
        return BaseApplication.getInstance();
    }
}
