/*
 * Stand-in for Blankj's RxBus (com.blankj:rxbus, not served): tagged events on the main thread,
 * delivered to the callbacks subscribed under that tag.
 */
package com.blankj.rxbus;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class RxBus {

    private static final RxBus DEFAULT = new RxBus();
    private final List<Subscription> subscriptions = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static RxBus getDefault() {
        return DEFAULT;
    }

    public synchronized <T> void subscribe(Object subscriber, String tag, Callback<T> callback) {
        subscriptions.add(new Subscription(subscriber, tag, callback));
    }

    public synchronized void unregister(Object subscriber) {
        subscriptions.removeIf(s -> s.subscriber == subscriber);
    }

    @SuppressWarnings("unchecked")
    public void post(Object event, String tag) {
        List<Subscription> targets = new ArrayList<>();
        synchronized (this) {
            for (Subscription s : subscriptions) {
                // Only the tag is compared here; Blankj's RxBus also requires the event's class to
                // match the callback's type, so this stub can hand a callback an event of another
                // class.
                if (s.tag.equals(tag)) {
                    targets.add(s);
                }
            }
        }
        for (Subscription s : targets) {
            main.post(() -> ((Callback<Object>) s.callback).onEvent(event));
        }
    }

    public abstract static class Callback<T> {
        public abstract void onEvent(T t);
    }

    private static final class Subscription {
        final Object subscriber;
        final String tag;
        final Callback<?> callback;

        Subscription(Object subscriber, String tag, Callback<?> callback) {
            this.subscriber = subscriber;
            this.tag = tag;
            this.callback = callback;
        }
    }
}
