/*
 * Wraps an RxJava Observable so that a loading dialog is on screen while a request runs. The
 * dialog is created and shown as soon as applyProgressBar is called, not when the stream is
 * subscribed. Both the terminate and finally hooks dismiss it. Each hook first reads the Activity
 * through a weak reference and does nothing if it has been collected or destroyed.
 */
package com.vellanor.common.net.common;

import android.app.Activity;

import com.vellanor.common.widget.dialog.LoadingDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;

/**
 * 功能描述：接口请求Loading状态封装
 */
public class ProgressUtils {
    /**
     * 设置接口请求带进度dialog的弹框
     */
    public static <T> ObservableTransformer<T, T> applyProgressBar(final Activity activity, final String msg) {
        // The transformer's callbacks reach the Activity only through this weak reference, so
        // holding the transformer does not by itself keep the Activity alive.
        final WeakReference<Activity> activityWeakReference = new WeakReference<>(activity);
        // The dialog is built from the reference right after it is made, while the caller's strong
        // reference still keeps the Activity reachable.
        final LoadingDialog loadingDialog = new LoadingDialog(activityWeakReference.get());
        loadingDialog.show();
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                // The returned stream passes items through unchanged; only side-effect hooks are
                // added.
                return upstream
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                            }
                        })
                        .doOnTerminate(new Action() {
                            @Override
                            public void run() throws Exception {
                                Activity context = activityWeakReference.get();
                                // A finishing Activity's dialog is dismissed; a missing or
                                // destroyed one's window is already gone, so it is left alone.
                                if (context == null || context.isDestroyed()) {
                                    return;
                                }
                                loadingDialog.dismiss();
                            }
                        })
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                            }
                        })
                        .doFinally(new Action() {
                            @Override
                            public void run() throws Exception {
                                Activity context = activityWeakReference.get();
                                if (context == null || context.isDestroyed()) {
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
    public static <T> ObservableTransformer<T, T> applyProgressBar(final Activity activity) {
        // Delegates with an empty message.
        return applyProgressBar(activity,"");
    }

}
