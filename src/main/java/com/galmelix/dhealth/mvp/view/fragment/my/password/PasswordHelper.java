/*
 * Holds a lazily built PasswordApi client and sets an activity's status bar colour, picking dark
 * or light status bar icons from that colour's luminance.
 */
package com.galmelix.dhealth.mvp.view.fragment.my.password;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import androidx.core.graphics.ColorUtils;

import com.vellanor.common.net.common.IdeaApi;

public class PasswordHelper {
    private static PasswordApi apiService;

    /**
     * The first call builds the client against the fixed base URL; later calls return the same
     * instance.
     */
    public static PasswordApi getApiService() {
        if (apiService == null) {
            apiService = IdeaApi.getApiService(PasswordApi.class, "https://api.example/");
        }
        return apiService;
    }

    public static void setStatusBarColor2(int color, Activity context) {
        // Below API 23 nothing changes, since the light status bar flag exists only from that
        // level. The two window flags are needed for setStatusBarColor to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            context.getWindow().setStatusBarColor(color);
            if (isLightColor(color)) {
                context.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                context.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

    //判断颜色是亮色还是暗色，亮度不小于0.5视为亮色
    public static boolean isLightColor(int color){
        // White has luminance 1.0 and gives true; black has 0 and gives false.
        if (ColorUtils.calculateLuminance(color)>=0.5){
            return true;
        }else {
            return false;
        }
    }
}
