/*
 * Helpers for the status bar. setStatusBarColor, setTransparentStatusBar and setStatusBarDarkFont
 * do the work, applyFullScreen only adds a window flag, and the other methods only forward. The
 * dark-text forwarders all change the decor view's system UI flags, including those named is…,
 * isSupported and hasColor.
 */
package com.galmelix.dhealth.utils.systemstatus;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar colour and text colour. The dark-text calls return whether the system could show dark
 * status bar text (Android 6 and later).
 */
public class StatusBarUtils {

    public static void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        // The window draws the status bar background itself only with this flag added. Without it,
        // the colour set on the next line is not shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    public static void setStatusBarColor(int color, Activity activity) {
        setStatusBarColor(activity, color);
    }

    public static void setColor(Activity activity, int color) {
        setStatusBarColor(activity, color);
    }

    /** Content under a transparent status bar. */
    public static void setTransparentStatusBar(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // The new flags are ORed into the existing ones, so a flag such as LIGHT_STATUS_BAR that
        // was set earlier is kept. LAYOUT_FULLSCREEN lets content reach under the bar, and
        // LAYOUT_STABLE keeps the insets steady.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // Colour 0 has alpha 0, so the bar becomes fully transparent and the content under it
        // shows through.
        setStatusBarColor(activity, 0);
    }

    public static void setTransparent(Activity activity) {
        setTransparentStatusBar(activity);
    }

    public static void setTranslucentStatus(Activity activity) {
        setTransparentStatusBar(activity);
    }

    public static void transparentStatusBar(Activity activity) {
        setTransparentStatusBar(activity);
    }

    public static void setStatusBar(Activity activity) {
        setTransparentStatusBar(activity);
    }

    public static void applyFullScreen(Activity activity) {
        // Hides the status bar entirely. It does not change the colour or the text mode.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** Dark status bar text when dark is true; false where the system can't. */
    public static boolean setStatusBarDarkFont(Activity activity, boolean dark) {
        // Below API 23 nothing is changed and the result is false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Only the LIGHT_STATUS_BAR bit is set or cleared, so flags such as those set by
        // setTransparentStatusBar stay in place.
        decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        return true;
    }

    public static boolean setStatusBarLightMode(Activity activity) {
        // Always asks for dark text.
        return setStatusBarDarkFont(activity, true);
    }

    public static boolean setStatusBarLightMode(Activity activity, boolean dark) {
        return setStatusBarDarkFont(activity, dark);
    }

    public static boolean setStatusBarMode(Activity activity, boolean dark) {
        return setStatusBarDarkFont(activity, dark);
    }

    public static boolean setStatusBarDarkTheme(Activity activity, boolean dark) {
        return setStatusBarDarkFont(activity, dark);
    }

    public static boolean setLightStatusBar(Activity activity, boolean dark) {
        return setStatusBarDarkFont(activity, dark);
    }

    public static boolean setDarkStatusBarText(Activity activity, boolean dark) {
        return setStatusBarDarkFont(activity, dark);
    }

    public static boolean isDarkFontSupported(Activity activity, boolean dark) {
        // Despite the name, this does not only check support. It sets or clears the dark-text flag
        // exactly as setStatusBarDarkFont does and returns that method's result.
        return setStatusBarDarkFont(activity, dark);
    }

    public static boolean isDarkModeSupported(Activity activity, boolean dark) {
        return setStatusBarDarkFont(activity, dark);
    }

    public static boolean isSupported(Activity activity, boolean dark) {
        return setStatusBarDarkFont(activity, dark);
    }

    public static boolean isStatusBarLightModeSupported(Activity activity, boolean dark) {
        return setStatusBarDarkFont(activity, dark);
    }

    public static boolean isStatusBarLightMode(Activity activity, boolean dark) {
        return setStatusBarDarkFont(activity, dark);
    }

    public static boolean hasColor(Activity activity, boolean dark) {
        return setStatusBarDarkFont(activity, dark);
    }
}
