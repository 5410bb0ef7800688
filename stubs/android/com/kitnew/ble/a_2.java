/* Stand-in for the QN body-fat scale SDK (com.kitnew.ble; a vendor device SDK, not served and not rebuilt): the members the app calls, under the SDK's own names. */
package com.kitnew.ble;

import android.content.Context;

/** Hands out the one scale API. */
public class a_2 {
    private static b_2 api;

    public static synchronized b_2 a(Context context) {
        if (api == null) api = new b_2();
        api.context = context.getApplicationContext();
        return api;
    }
}
