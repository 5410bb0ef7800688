/*
 * Every method ends in one short toast built on the application context. The int forms first
 * resolve the string resource, so an unknown id throws Resources.NotFoundException.
 */
package com.vellanor.common.utils;

import android.widget.Toast;

/**
 * Short toasts on the application context.
 */
public class ToastUtils {

    public static void show(CharSequence message) {
        Toast.makeText(AppContext.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(CharSequence message) {
        show(message);
    }

    public static void show(int resId) {
        show(AppContext.getContext().getString(resId));
    }

    public static void showToast(int resId) {
        show(resId);
    }

    public static void showResource(int resId) {
        show(resId);
    }

    public static void showRes(int resId) {
        show(resId);
    }
}
