package cn.galvilio.icdevicemanager.model.other;

import android.content.Context;

/** What DeviceManager.init needs: the app's context, and whether the SDK is enabled. */
public class SdkConfig {
    public Context context;
    public boolean enabled = true;
}
