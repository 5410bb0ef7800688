/* Stand-in for the body-fat scale vendor SDK (not served; a device is not rebuilt): the public API the app calls, under the names it imports. */
package cn.galvilio.icdevicemanager.model.other;

import android.content.Context;

/** SDK config: the context it runs in. */
public class c_2 {
    public Context b;
}
