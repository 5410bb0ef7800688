/*
 * Shows a modal, non-cancelable progress dialog with a message and reports events to a Handler the
 * caller supplies. showWithTimeout starts a Timer that, after timeoutMillis, dismisses the dialog
 * and sends what=1. A touch-down outside the window sends what=2 without closing the dialog.
 * dismiss cancels any pending timer, so a timeout still waiting is dropped.
 */
package com.galmelix.dhealth.utils.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.galmelix.dhealth.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 设有超时处理的进度对话框
 * Title:TimedProgressDialog
 */
public class TimedProgressDialog extends Dialog {
    /**
     * 进度样式
     */
    private static int progressDialogTheme = R.style.progress_dialog;
    private String message;
    private Handler handler;

    private TextView messageView;

    /**
     * The timer is created only by showWithTimeout; after a plain show it stays null, and dismiss
     * has nothing to cancel.
     */
    private Timer timer = null;

    /**
     * 超时时间，单位毫秒
     */
    private int timeoutMillis = 31000;

    public TimedProgressDialog(Context context, String msg, Handler handler) {
        super(context, progressDialogTheme);
        this.message = msg;
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        this.handler = handler;

        // A transparent window background leaves only the layout's own drawing visible.
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myprogressdialog);
        // The message view exists only after setContentView, so the text is applied here.
        messageView = (TextView) findViewById(R.id.define_progress_msg);
        messageView.setText(message);
    }

    @Override
    public void dismiss() {
        if(timer != null){
            timer.cancel();
            timer.purge();
        }
        super.dismiss();
    }

    /**
     * 带超时控制的显示
     */
    public void showWithTimeout(){
        timer = new Timer();
        TimerTask tt = new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer's thread; the handler then delivers what=1 on its own
                // looper.
                TimedProgressDialog.this.dismiss();
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);

                if(timer != null){
                    timer.cancel();
                    timer.purge();
                }
            }
        };

        // The first run comes after timeoutMillis, which is 31 seconds by default.
        timer.schedule(tt, timeoutMillis, 1);
        this.show();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && isOutsideTouch(getContext(), event)) {
            Message msg = new Message();
            msg.what = 2;
            handler.sendMessage(msg);
        }
        // The default handling still runs, and since outside-touch canceling was turned off in the
        // constructor, the dialog stays open.
        return super.onTouchEvent(event);
    }

    private boolean isOutsideTouch(Context context, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int slop = 0;
        if (Build.VERSION.SDK_INT >= 3) {
            ViewConfiguration vc = ViewConfiguration.get(context);
            slop = vc.getScaledWindowTouchSlop();
        }
        View decorView = getWindow().getDecorView();
        // slop widens the window bounds, so touches just past the edge still count as inside; for
        // example, with width 300 and slop 16, x must exceed 316.
        return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop)) || (y > (decorView.getHeight() + slop));
    }

}
