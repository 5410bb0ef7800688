/*
 * Shows a modal loading dialog with a text label and an animated ring, and tracks its visibility
 * in a flag. Each show() first dismisses any current dialog and then builds a fresh one, so
 * repeated calls never stack dialogs; dismiss() stops the ring and drops the dialog. setCancelable
 * affects only the dialogs built by later show() calls.
 */
package com.vellanor.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellanor.common.base.R;
import com.vellanor.common.widget.LVCircularRing;

/**
 * 正在加载
 */
public class LoadingDialog {
    // 上下文
    private Context context;
    // 是否消失的控制
    private boolean cancelable = true;
    // 加载消息
    private String loadingMessage = "加载中···";
    // 对话框
    private Dialog dialog;
    private LVCircularRing loadingRing;
    /**
     * True between show() and dismiss(); it guards dismiss so the ring is stopped and the dialog
     * closed only once per show.
     */
    private boolean showing;

    public LoadingDialog(Context context) {
        this.context = context;
    }

    // 是否允许取消操作
    public LoadingDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public void show() {
        // Closes and stops any earlier dialog before it is replaced, so no dialog is left on
        // screen without a reference.
        dismiss();
        View view = View.inflate(context, R.layout.dialog_loading, null);
        LinearLayout layout = view.findViewById(R.id.dialog_view);
        loadingRing = view.findViewById(R.id.lvcr_loading);
        TextView loadingText = view.findViewById(R.id.loading_text);
        loadingText.setText(loadingMessage);

        dialog = new Dialog(context, R.style.LoadingDialog);
        dialog.setCancelable(cancelable);
        dialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        dialog.show();
        loadingRing.start();
        showing = true;
    }

    public void dismiss() {
        if (dialog != null && showing) {
            loadingRing.stop();
            dialog.dismiss();
            // The reference is cleared so a second dismiss() does nothing until the next show().
            dialog = null;
            showing = false;
        }
    }

    public boolean isShowing() {
        return showing;
    }

}
