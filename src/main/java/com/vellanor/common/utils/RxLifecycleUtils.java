/*
 * Builds ObservableTransformers that subscribe on the io scheduler and deliver on the Android main
 * thread. Given a LifecycleOwner, each composed stream also gets its own CompletableSubject, which
 * completes on ON_DESTROY; takeUntil ends the stream there and disposes the upstream call. The
 * lifecycle observer is added and later removed on the main thread, as Lifecycle requires. Every
 * other public method forwards to one of these two builders.
 */
package com.vellanor.common.utils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.CompletableSubject;

/**
 * Transformers for backend calls: the work runs on the io scheduler and the answer comes on the main
 * thread; bound to a screen (a LifecycleOwner), the call is dropped when that screen is destroyed.
 */
public class RxLifecycleUtils {

    /**
     * Nothing here ends the stream early, so callbacks still arrive after a screen is gone.
     */
    public static <T> ObservableTransformer<T, T> applySchedulers() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> ObservableTransformer<T, T> bindToLifecycle(Object owner) {
        // Any other owner, null included, gets the plain schedulers with no lifecycle binding.
        if (!(owner instanceof LifecycleOwner)) {
            return applySchedulers();
        }
        Lifecycle lifecycle = ((LifecycleOwner) owner).getLifecycle();
        // This body runs once per compose call, so every stream gets its own subject and its own
        // observer.
        return upstream -> {
            CompletableSubject destroyed = CompletableSubject.create();
            LifecycleEventObserver observer = (source, event) -> {
                // Only ON_DESTROY ends the stream; events such as ON_PAUSE or ON_STOP leave it
                // running.
                if (event == Lifecycle.Event.ON_DESTROY) {
                    destroyed.onComplete();
                }
            };
            // addObserver is posted to the main thread because compose may run on any thread and
            // LifecycleRegistry rejects calls from other threads. A destroy event that comes
            // before this post runs is not seen.
            AndroidSchedulers.mainThread().scheduleDirect(() -> lifecycle.addObserver(observer));
            // takeUntil sits after observeOn, so the cut is made on the main thread, where
            // ON_DESTROY arrives, and it disposes everything above it, the io work included.
            // doFinally runs on completion, error or disposal and posts removeObserver, so the
            // lifecycle keeps no observer for finished calls.
            return upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .takeUntil(destroyed.toObservable())
                    .doFinally(() -> AndroidSchedulers.mainThread().scheduleDirect(() -> lifecycle.removeObserver(observer)));
        };
    }

    /**
     * From here down each method is only another name: those that take an owner forward to
     * bindToLifecycle, and those that take none forward to applySchedulers.
     */
    public static <T> ObservableTransformer<T, T> applySchedulers(Object owner) {
        return bindToLifecycle(owner);
    }

    public static <T> ObservableTransformer<T, T> requestTransformer(Object owner) {
        return bindToLifecycle(owner);
    }

    public static <T> ObservableTransformer<T, T> bindLifecycle(Object owner) {
        return bindToLifecycle(owner);
    }

    /**
     * With no owner there is nothing to bind to, so this is the plain applySchedulers.
     */
    public static <T> ObservableTransformer<T, T> bindLifecycle() {
        return applySchedulers();
    }

    public static <T> ObservableTransformer<T, T> bindToLifecycle() {
        return applySchedulers();
    }

    public static <T> ObservableTransformer<T, T> lifecycleTransformer(Object owner) {
        return bindToLifecycle(owner);
    }

    public static <T> ObservableTransformer<T, T> bindSchedulers(Object owner) {
        return bindToLifecycle(owner);
    }

    public static <T> ObservableTransformer<T, T> applyLifecycle(Object owner) {
        return bindToLifecycle(owner);
    }

    public static <T> ObservableTransformer<T, T> bind(Object owner) {
        return bindToLifecycle(owner);
    }

    public static <T> ObservableTransformer<T, T> ioToMain() {
        return applySchedulers();
    }

    public static <T> ObservableTransformer<T, T> ioToMainScheduler() {
        return applySchedulers();
    }

    public static <T> ObservableTransformer<T, T> schedulerTransformer() {
        return applySchedulers();
    }

    public static <T> ObservableTransformer<T, T> defaultTransformer() {
        return applySchedulers();
    }

    public static <T> ObservableTransformer<T, T> bindToMain() {
        return applySchedulers();
    }

    public static <T> ObservableTransformer<T, T> bindIo() {
        return applySchedulers();
    }

    public static <T> ObservableTransformer<T, T> bindToLifecycleWithSchedulers(Object owner) {
        return bindToLifecycle(owner);
    }

    /**
     * No loading indicator is shown here; the owner is only bound, as in bindToLifecycle.
     */
    public static <T> ObservableTransformer<T, T> bindToLifecycleWithLoading(Object owner) {
        return bindToLifecycle(owner);
    }

    public static <T> ObservableTransformer<T, T> bindLifecycleWithLoading(Object owner) {
        return bindToLifecycle(owner);
    }

    public static <T> ObservableTransformer<T, T> bindToLifecycleForAction(Object owner) {
        return bindToLifecycle(owner);
    }

    public static <T> ObservableTransformer<T, T> bindToActivity(Object owner) {
        return bindToLifecycle(owner);
    }

    public static <T> ObservableTransformer<T, T> bindToFragment(Object owner) {
        return bindToLifecycle(owner);
    }

    public static <T> ObservableTransformer<T, T> bindFragment(Object owner) {
        return bindToLifecycle(owner);
    }

    public static <T> ObservableTransformer<T, T> attachLifecycle(Object owner) {
        return bindToLifecycle(owner);
    }

    public static <T> ObservableTransformer<T, T> bindUntilDestroy(Object owner) {
        return bindToLifecycle(owner);
    }

    public static <T> ObservableTransformer<T, T> bindToLifecycleDestroy(Object owner) {
        return bindToLifecycle(owner);
    }

    public static <T> ObservableTransformer<T, T> applyLifecycleSchedulers(Object owner) {
        return bindToLifecycle(owner);
    }

    public static <T> ObservableTransformer<T, T> bindLifecycleConverter(Object owner) {
        return bindToLifecycle(owner);
    }

    /**
     * Unlike the no-argument ioToMain, this overload also ends the stream when the owner is
     * destroyed.
     */
    public static <T> ObservableTransformer<T, T> ioToMain(Object owner) {
        return bindToLifecycle(owner);
    }

    /**
     * This overload takes no owner, so unlike lifecycleTransformer(owner) it binds nothing.
     */
    public static <T> ObservableTransformer<T, T> lifecycleTransformer() {
        return applySchedulers();
    }

    public static <T> ObservableTransformer<T, T> applySchedulersForPage(Object owner) {
        return bindToLifecycle(owner);
    }

    public static <T> ObservableTransformer<T, T> applySchedulersForView(Object owner) {
        return bindToLifecycle(owner);
    }
}
