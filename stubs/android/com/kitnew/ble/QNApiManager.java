/* Stand-in for the QN body-fat scale SDK (com.kitnew.ble; a vendor device SDK, not served and not rebuilt): the members the app calls, under the SDK's own names. */
package com.kitnew.ble;

import android.content.Context;

/** Hands out the one scale API. */
public class QNApiManager {
    private static QNBleApi api;

    public static synchronized QNBleApi getApi(Context context) {
        if (api == null) api = new QNBleApi();
        api.context = context.getApplicationContext();
        return api;
    }
}
