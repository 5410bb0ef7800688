/*
 * All three methods hand the event to the single default EventBus, so subscribers registered there
 * receive it whichever name is called.
 */
package com.vellanor.common.utils;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts app events on the default EventBus.
 */
public class EventBusUtils {

    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }

    public static void sendEvent(Object event) {
        post(event);
    }

    public static void postEvent(Object event) {
        post(event);
    }
}
