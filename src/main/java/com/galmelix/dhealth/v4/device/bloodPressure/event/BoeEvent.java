/*
 * Marks an event that EventEmitter can deliver. getEventString supplies the text logged on each
 * emit.
 */
package com.galmelix.dhealth.v4.device.bloodPressure.event;

public interface BoeEvent {
    String getEventString();
}
