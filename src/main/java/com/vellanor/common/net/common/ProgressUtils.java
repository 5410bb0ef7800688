package com.vellanor.common.net.common;

import android.app.Activity;

import com.vellanor.common.widget.dialog.LoadingDialog;

import io.reactivex.disposables.b_2;
import io.reactivex.o;
import io.reactivex.p;
import io.reactivex.q;
import io.reactivex.y.a_2;
import io.reactivex.y.g_2;

import java.lang.ref.WeakReference;

/**
 * 功能描述：接口请求Loading状态封装
 */
public class ProgressUtils {
    /**
     * 设置接口请求带进度dialog的弹框
     */
    public static <T> q<T, T> applyProgressBar(final Activity activity, final String msg) {
        // The dismiss callbacks read the Activity through this reference and skip dismissing when
        // it is gone.
        final WeakReference<Activity> activityWeakReference = new WeakReference<>(activity);
        final LoadingDialog loadingDialog = new LoadingDialog(activityWeakReference.get());
        // The dialog shows as soon as the transformer is built, before any subscription, even if
        // apply is never called.
        loadingDialog.show();
        return new q<T, T>() {
            @Override
            public p<T> apply(o<T> upstream) {
                return upstream
                        .b(new g_2<b_2>() {
                            @Override
                            public void accept(b_2 disposable) throws Exception {
                            }
                        })
                        .b(new a_2() {
                            @Override
                            public void run() throws Exception {
                                Activity context = activityWeakReference.get();
                                // A missing or finishing Activity leaves the dialog alone instead
                                // of dismissing it.
                                if (context == null || context.isFinishing()) {
                                    return;
                                }
                                loadingDialog.dismiss();
                            }
                        })
                        .b(new g_2<b_2>() {
                            @Override
                            public void accept(b_2 disposable) throws Exception {
                            }
                        })
                        .a(new a_2() {
                            @Override
                            public void run() throws Exception {
                                Activity context = activityWeakReference.get();
                                if (context == null || context.isFinishing()) {
                                    return;
                                }
                                loadingDialog.dismiss();
                            }
                        });
            }
        };
    }

    /**
     * 设置接口请求带进度dialog的弹框
     */
    public static <T> q<T, T> applyProgressBar(final Activity activity) {
        // Passes an empty message to the overload above.
        return applyProgressBar(activity,"");
    }

}
