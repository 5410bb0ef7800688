/*
 * Holds the process-wide Android context and a service list, read by PrefsCache and SdkLogger;
 * both start null.
 */
package ble.util;

import android.content.Context;

import java.util.List;

public class SdkContext {

    public boolean enabled = false;

    private Context context;

    private List<String> services;

    private static SdkContext instance = null;

    private static final Integer lock = 1;

    public static SdkContext getInstance() {
        synchronized (lock) {
            if (null == instance) {
                instance = new SdkContext();
            }
        }

        return instance;
    }

    /**
     * Drops the instance, so the next getInstance() returns a new one with no context and enabled
     * false.
     */
    public static void reset() {
        instance = null;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public List<String> getServices() {
        return services;
    }

    public void setServices(List<String> services) {
        this.services = services;
    }
}
