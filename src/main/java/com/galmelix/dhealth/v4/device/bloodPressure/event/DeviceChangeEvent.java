/*
 * Immutable event naming a meter number and one of the TYPE_ constants; getEventString renders
 * both as text for BoeEvent.
 */
package com.galmelix.dhealth.v4.device.bloodPressure.event;

/**
 * A meter was added, removed or chosen for measuring.
 */
public class DeviceChangeEvent implements BoeEvent {
    /**
     * The constructor does not check that type is one of these three values.
     */
    public static final int TYPE_ADD = 1;
    public static final int TYPE_REMOVE = 2;
    public static final int TYPE_SWITCH = 3;

    private final int deviceNumber;
    private final int type;

    public DeviceChangeEvent(int deviceNumber, int type) {
        this.deviceNumber = deviceNumber;
        this.type = type;
    }

    public int getDeviceNumber() {
        return deviceNumber;
    }

    public int getType() {
        return type;
    }

    @Override
    public String getEventString() {
        return "DeviceChangeEvent{deviceNumber=" + deviceNumber + ", type=" + type + "}";
    }
}
