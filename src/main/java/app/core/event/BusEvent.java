package app.core.event;

/** Base of every event the scale SDK's modules exchange on the EventBus. */
public abstract class BusEvent {
}
