/*
 * Application base that stores itself in a static field on creation and registers lifecycle
 * callbacks, so AppManager gains each activity when it is created and loses it when it is
 * destroyed; the other five callbacks do nothing. getInstance and getContext read that static, so
 * they need onCreate to have run.
 */
package com.vellanor.common.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.galmelix.dhealth.utils.AppManager;

/**
 * The application's base: holds the instance for static access and keeps the list of open
 * activities in the AppManager.
 */
public class BaseApplication extends Application {

    /**
     * Set once in onCreate and null before it.
     */
    private static BaseApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Covers every activity of the process, not only BaseActivity subclasses.
                getAppManager().addActivity(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                getAppManager().removeActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        // Throws NullPointerException if called before onCreate has set the instance.
        return instance.getApplicationContext();
    }

    public AppManager getAppManager() {
        return AppManager.getInstance();
    }
}
