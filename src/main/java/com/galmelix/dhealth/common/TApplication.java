package com.galmelix.dhealth.common;

import android.app.Application;

/**
 * Process-wide Application subclass; Android runs onCreate once per process, before any activity
 * is created.
 */
public class TApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        getApplicationContext();
    }
}
