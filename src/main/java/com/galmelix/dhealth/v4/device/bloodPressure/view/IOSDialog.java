/*
 * Thin wrapper over AlertDialog.Builder: builder() must be called first, since every other method
 * uses the builder it creates, and the dialog cannot be closed by back or an outside tap.
 */
package com.galmelix.dhealth.v4.device.bloodPressure.view;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

/**
 * A confirm dialog with a message and two buttons; an empty button text shows "取消".
 */
public class IOSDialog {
    private final Context context;
    private AlertDialog.Builder builder;

    public IOSDialog(Context context) {
        this.context = context;
    }

    public IOSDialog builder() {
        builder = new AlertDialog.Builder(context).setCancelable(false);
        return this;
    }

    public IOSDialog setMsg(String msg) {
        builder.setMessage(msg);
        return this;
    }

    public IOSDialog setNegativeButton(String text, View.OnClickListener listener) {
        // Each button calls its listener with a null view, so listeners must not use their
        // argument; the dialog closes itself after the tap.
        builder.setNegativeButton(TextUtils.isEmpty(text) ? "取消" : text, (d, w) -> listener.onClick(null));
        return this;
    }

    public IOSDialog setPositiveButton(String text, View.OnClickListener listener) {
        builder.setPositiveButton(TextUtils.isEmpty(text) ? "确定" : text, (d, w) -> listener.onClick(null));
        return this;
    }

    public void show() {
        builder.show();
    }
}
