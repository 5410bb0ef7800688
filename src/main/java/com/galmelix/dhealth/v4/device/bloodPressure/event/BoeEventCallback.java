package com.galmelix.dhealth.v4.device.bloodPressure.event;

/**
 * Receives events of type T for a tag it subscribed to.
 */
public interface BoeEventCallback<T extends BoeEvent> {
    void onEvent(T event);
}
