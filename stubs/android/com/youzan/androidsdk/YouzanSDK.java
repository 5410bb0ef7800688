/*
 * Stand-in for the Youzan mall SDK (a shop service that is not rebuilt): it keeps the mall login
 * that the app syncs, until the user logs out.
 */
package com.youzan.androidsdk;

import android.content.Context;

public final class YouzanSDK {

    private static YouzanToken token;

    public static void sync(Context context, YouzanToken youzanToken) {
        token = youzanToken;
    }

    public static void userLogout(Context context) {
        token = null;
    }

    /** The mall login last synced, or null. */
    public static YouzanToken currentToken() {
        return token;
    }
}
