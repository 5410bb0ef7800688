/*
 * Subscriber base for EventEmitter. onEvent runs on the emitting thread during emit.
 */
package com.galmelix.dhealth.v4.device.bloodPressure.event;

public abstract class BoeEventCallback<T extends BoeEvent> {
    public abstract void onEvent(T event);
}
