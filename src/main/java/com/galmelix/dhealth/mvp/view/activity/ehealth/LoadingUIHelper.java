/*
 * Keeps a single loading dialog for the ehealth screens through one shared instance.
 */
package com.galmelix.dhealth.mvp.view.activity.ehealth;

import android.app.Activity;

import com.vellanor.common.widget.dialog.LoadingDialog;

/**
 * One loading dialog at a time for the ehealth screens.
 */
public class LoadingUIHelper {
    private static final LoadingUIHelper sInstance = new LoadingUIHelper();
    private LoadingDialog dialog;

    public static LoadingUIHelper getsIntance() {
        return sInstance;
    }

    public void showDialogForLoading(Activity activity, String msg, boolean cancelable) {
        // Any dialog still showing is closed first, so a second call replaces the dialog rather
        // than stacking a new one.
        hideDialogForLoading();
        dialog = new LoadingDialog(activity).setCancelable(cancelable);
        dialog.show();
    }

    public void hideDialogForLoading() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The reference is dropped even when the dialog was already dismissed, so the next hide
        // does nothing.
        dialog = null;
    }
}
