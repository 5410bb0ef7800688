/*
 * Stand-in for JPush's JPushInterface (the push service is not rebuilt; its SDK is not served):
 * it keeps the alias the app registers, so pushes would address the signed-in user.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    private static String alias;

    public static void setAlias(Context context, int sequence, String newAlias) {
        alias = newAlias;
    }

    public static void deleteAlias(Context context, int sequence) {
        alias = null;
    }

    /** The alias set last, or null. */
    public static String getAlias() {
        return alias;
    }
}
