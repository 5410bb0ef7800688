/*
 * Static publish-subscribe hub keyed by tag strings and shared across the process. subscribe
 * appends a callback to its tag's list, and emit calls that tag's callbacks in subscription order
 * on the caller's thread. unregister drops one entry. The map is created on the first subscribe,
 * and no locking is done around it.
 */
package com.galmelix.dhealth.v4.device.bloodPressure.event;

import com.galmelix.dhealth.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventEmitter {

    private static final String TAG = "EventEmitter";

    /**
     * Stays null until the first subscribe. emit and unregister treat null as having no
     * subscribers.
     */
    private static Map<String, List<BoeEventCallback>> subscriberMap;

    public static void emit(String eventTag, BoeEvent event) {
        // event must be non-null, because getEventString is called here even when nobody listens.
        LogUtils.logInfoTagged(TAG, "emit, eventTag:" + eventTag + ", event:" + event.getEventString());

        if (subscriberMap != null) {
            List<BoeEventCallback> subscriberList = subscriberMap.get(eventTag);

            if (subscriberList != null) {
                // A callback that subscribes or unregisters on the same tag during this loop
                // changes the list being iterated. ArrayList answers that with
                // ConcurrentModificationException.
                for (BoeEventCallback callback : subscriberList) {
                    callback.onEvent(event);
                }
            }
        }
    }

    public static void subscribe(String eventTag, BoeEventCallback callback) {
        LogUtils.logInfoTagged(TAG, "subscribe, eventTag:" + eventTag);
        if (subscriberMap == null) {
            subscriberMap = new HashMap<>();
        }

        if (!subscriberMap.containsKey(eventTag)) {
            subscriberMap.put(eventTag, new ArrayList<>());
        }

        // Duplicates are not checked. Subscribing the same callback twice makes it run twice per
        // emit.
        subscriberMap.get(eventTag).add(callback);
    }

    public static void unregister(String eventTag, BoeEventCallback callback) {
        LogUtils.logInfoTagged(TAG, "unregister, eventTag:" + eventTag);
        if (subscriberMap != null) {
            List<BoeEventCallback> callbackList = subscriberMap.get(eventTag);

            if (callbackList != null) {
                // List.remove(Object) drops only the first equal entry, and the tag's list stays
                // in the map even when empty.
                callbackList.remove(callback);
            }
        }
    }
}
